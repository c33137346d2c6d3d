// Stand-in for Google Mobile Ads (not the real SDK): a banner view, drawn as a plain coloured box of
// its ad size; a load reports loaded to its listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * This stub is a plain View; the real AdView is a ViewGroup that holds the ad's content.
 */
public class AdView extends View {
    private final AdSlot slot = new AdSlot();
    private AdSize size = new AdSize(320, 50);

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(40, 90, 200));
    }

    public void setAdListener(AdListener listener) {
        slot.listener = listener;
    }

    public void setAdSize(AdSize size) {
        this.size = size;
    }

    /**
     * This stub allows the id to be set again; the real AdView throws IllegalStateException on a
     * second call.
     */
    public void setAdUnitId(String id) {
        slot.adUnitId = id;
    }

    public void loadAd(AdRequest request) {
        slot.load(request);
    }

    public boolean isLoading() {
        return slot.loading;
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(size.getWidthInPixels(getContext()), size.getHeightInPixels(getContext()));
    }
}
