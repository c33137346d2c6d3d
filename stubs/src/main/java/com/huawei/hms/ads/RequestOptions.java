// Stand-in for Huawei Ads Kit (not the real SDK): content rating, age and personalisation tags for ad requests.
package com.huawei.hms.ads;

public class RequestOptions {
    private final String adContentClassification;
    private final Integer tagForUnderAgeOfPromise;
    private final Integer tagForChildProtection;
    private final Integer nonPersonalizedAd;

    public RequestOptions() {
        this(new Builder());
    }

    private RequestOptions(Builder b) {
        adContentClassification = b.adContentClassification;
        tagForUnderAgeOfPromise = b.tagForUnderAgeOfPromise;
        tagForChildProtection = b.tagForChildProtection;
        nonPersonalizedAd = b.nonPersonalizedAd;
    }

    public Builder toBuilder() {
        Builder b = new Builder();
        b.adContentClassification = adContentClassification;
        b.tagForUnderAgeOfPromise = tagForUnderAgeOfPromise;
        b.tagForChildProtection = tagForChildProtection;
        b.nonPersonalizedAd = nonPersonalizedAd;
        return b;
    }

    public static class Builder {
        private String adContentClassification;
        private Integer tagForUnderAgeOfPromise;
        private Integer tagForChildProtection;
        private Integer nonPersonalizedAd;

        public Builder setAdContentClassification(String s) { adContentClassification = s; return this; }
        public Builder setTagForUnderAgeOfPromise(Integer i) { tagForUnderAgeOfPromise = i; return this; }
        public Builder setTagForChildProtection(Integer i) { tagForChildProtection = i; return this; }
        public Builder setNonPersonalizedAd(Integer i) { nonPersonalizedAd = i; return this; }
        public RequestOptions build() { return new RequestOptions(this); }
    }
}
