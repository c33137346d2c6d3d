// Stand-in for the Fyber SDK 8 (not the real SDK): asks for the offer wall.
package com.fyber.requesters;

import com.fyber.ads.AdFormat;

public class OfferWallRequester extends Requester {
    private OfferWallRequester(RequestCallback callback) {
        super(callback, AdFormat.OFFER_WALL);
    }

    public static OfferWallRequester create(RequestCallback callback) {
        return new OfferWallRequester(callback);
    }

    /**
     * Ignored here, though the SDK's offer wall obeys it.
     */
    public OfferWallRequester closeOnRedirect(boolean close) {
        return this;
    }
}
