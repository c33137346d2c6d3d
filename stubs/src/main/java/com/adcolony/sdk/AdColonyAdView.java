// Stand-in for the AdColony SDK (not the real SDK): a banner, a plain coloured box of its size; a click reports a click.
package com.adcolony.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdColonyAdView extends View {
    private final String zoneId;

    AdColonyAdView(Context context, String zoneId, final AdColonyAdViewListener listener, AdColonyAdSize size) {
        super(context);
        this.zoneId = zoneId;
        float dp = context.getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (size.width * dp));
        setMinimumHeight((int) (size.height * dp));
        setBackgroundColor(Color.rgb(0, 120, 200));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClicked(AdColonyAdView.this);
            }
        });
    }

    public String getZoneId() {
        return zoneId;
    }

    public boolean destroy() {
        setOnClickListener(null);
        return true;
    }
}
