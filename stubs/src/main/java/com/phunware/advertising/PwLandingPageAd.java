// Stand-in for Phunware Advertising (not the real SDK): a landing page ad.
package com.phunware.advertising;

import android.content.Context;

public class PwLandingPageAd extends PwAd {
    public interface PwPageAdListener {
        void pageDidLoad(PwLandingPageAd ad);

        void pageDidClose(PwLandingPageAd ad);

        void pageDidFail(PwLandingPageAd ad, String error);

        /**
         * Never called here, as no page here leaves the app.
         */
        void pageActionWillLeaveApplication(PwLandingPageAd ad);
    }

    private PwPageAdListener listener;

    private PwLandingPageAd(String zone) {
        super(zone);
    }

    public static PwLandingPageAd getInstance(Context context, String zone) {
        return new PwLandingPageAd(zone);
    }

    public void setListener(PwPageAdListener listener) {
        this.listener = listener;
    }

    void didLoad() {
        listener.pageDidLoad(this);
    }

    void didFail(String error) {
        listener.pageDidFail(this, error);
    }

    void didClose() {
        listener.pageDidClose(this);
    }
}
