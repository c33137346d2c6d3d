/*
 * Shows a list dialog of platform names on the main thread and reports the user's pick to native
 * code through PluginShareEvent. A tapped entry sends a Selected event carrying that name, and the
 * cancel button sends SelectCancelled with an empty platform. The title and cancel labels default
 * to "ShareTo" and "Cancel" and can be replaced before the panel is shown.
 */
package com.aldelia.plugin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

public class PluginSocialShare implements PluginListener {
  private Context mContext;
  private String mPanelTitle;
  private String mPanelCancel;
  private String[] mPlatforms;

  public PluginSocialShare(Context ctx) {
    mContext = ctx;
    AldeLia.addListener(this);
    mPanelTitle = "ShareTo";
    mPanelCancel = "Cancel";
  }

  public void setSharePanelTitle(String title) {
    mPanelTitle = title;
  }

  public void setSharePanelCancel(String cancel) {
    mPanelCancel = cancel;
  }

  public void showSharePanel(String[] platforms) {
    // The click handler reads this field when tapped, so the index is looked up in whatever array
    // the latest call stored.
    mPlatforms = platforms;

    AldeLia.runOnMainThread(new Runnable() {
          @Override
          public void run() {
            try{
              new AlertDialog.Builder(mContext)
                  .setTitle(mPanelTitle)
                  .setItems(mPlatforms, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int index) {
                      // index is the position in mPlatforms; for example, tapping the second entry
                      // of {"Twitter","Mail"} reports "Mail".
                      PluginShareEvent.sendEventToNative(
                          SocialShareResponse.SocialShareState.SocialShareStateSelected, "", mPlatforms[index]);
                      dialog.dismiss();
                    }
                  })
                  .setNegativeButton(mPanelCancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                      PluginShareEvent.sendEventToNative(
                          SocialShareResponse.SocialShareState.SocialShareStateSelectCancelled, "", "");
                      dialog.dismiss();
                    }
                  })
                  .show();
            }catch(Exception e){
              AldeliaLog.d("PluginShare", "show social share panel fail:" + e.toString());
            }
          }
        }
    );
  }

  @Override
  public void onStart() {}

  @Override
  public void onStop() {}

  @Override
  public void onPause() {}

  @Override
  public void onResume() {}

  @Override
  public void onDestroy() {}

  @Override
  public boolean onBackPressed()
  {
    return false;
  }

  @Override
  public boolean onActivityResult(int requestCode, int resultCode, Intent data)
  {
    return false;
  }
}
