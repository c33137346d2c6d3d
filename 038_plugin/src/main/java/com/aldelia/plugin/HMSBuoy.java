/*
 * Shows or hides the HMS games floating buoy window on request and keeps the wanted state in
 * mShow. The BuoyClient is created on the first show, and onResume shows the window again whenever
 * mShow is true.
 */
package com.aldelia.plugin;

import android.content.Context;

import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.buoy.BuoyClient;

public class HMSBuoy extends HMSBase {
    private BuoyClient mClient;
    private boolean mShow;

    public HMSBuoy(Context ctx) {
      super(ctx);
    }

    public void setShowFlag(boolean show) {
       mShow = show;
       if (mShow) {
         showBuoy();
       }
       else {
         hideBuoy();
       }
    }

    private void showBuoy() {
        if (!mShow) {
          return;
        }

        if (null == mClient) {
          mClient =  Games.getBuoyClient(getActivity());
        }

        if (null == mClient) {
          return;
        }

        mClient.showFloatWindow();
    }

    /**
     * Before the first show the client is null, so hiding does nothing.
     */
    private void hideBuoy() {
      if (null == mClient) {
        return;
      }

      mClient.hideFloatWindow();
    }

    @Override
    public void onResume() {
      super.onResume();
      showBuoy();
    }
}
