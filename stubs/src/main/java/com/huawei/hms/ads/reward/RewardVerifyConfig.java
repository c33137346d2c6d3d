// Stand-in for Huawei Ads Kit (not the real SDK): custom data and user id sent along for server-side reward checks.
package com.huawei.hms.ads.reward;

public class RewardVerifyConfig {
    private final String data;
    private final String userId;

    private RewardVerifyConfig(String data, String userId) {
        this.data = data;
        this.userId = userId;
    }

    public static class Builder {
        private String data;
        private String userId;

        public Builder setData(String d) { data = d; return this; }
        public Builder setUserId(String u) { userId = u; return this; }
        public RewardVerifyConfig build() { return new RewardVerifyConfig(data, userId); }
    }
}
