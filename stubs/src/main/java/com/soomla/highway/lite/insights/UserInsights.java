// Stand-in for SOOMLA Grow (not the real SDK): the user's insights, here only the pay insights.
package com.soomla.highway.lite.insights;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInsights {
    final PayInsights payInsights;

    UserInsights(PayInsights payInsights) {
        this.payInsights = payInsights;
    }

    public JSONObject toJSONObject() throws JSONException {
        return new JSONObject().put("payInsights", payInsights.toJSONObject());
    }
}
