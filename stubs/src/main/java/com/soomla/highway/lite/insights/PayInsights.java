// Stand-in for SOOMLA Grow (not the real SDK): pay insights computed from the purchases this Highway saw finish.
package com.soomla.highway.lite.insights;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

public class PayInsights {
    private static final int TOP_RANK = 6;
    public HashMap<Genre, Integer> PayRankByGenre = new HashMap<Genre, Integer>();
    public HashMap<DayQuarter, Double> TimeOfPurchase = new HashMap<DayQuarter, Double>();

    PayInsights(List<Integer> purchaseHours) {
        // With no spending seen on other games, every genre ranks by this game's purchase count.
        int rank = Math.min(purchaseHours.size(), TOP_RANK);
        for (Genre genre : Genre.values()) {
            PayRankByGenre.put(genre, rank);
        }
        for (DayQuarter quarter : DayQuarter.values()) {
            TimeOfPurchase.put(quarter, 0.0);
        }
        for (int hour : purchaseHours) {
            DayQuarter quarter = DayQuarter.values()[hour / 6];
            TimeOfPurchase.put(quarter, TimeOfPurchase.get(quarter) + 1.0 / purchaseHours.size());
        }
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject ranks = new JSONObject();
        for (Genre genre : PayRankByGenre.keySet()) {
            ranks.put(genre.name(), PayRankByGenre.get(genre));
        }
        JSONObject times = new JSONObject();
        for (DayQuarter quarter : TimeOfPurchase.keySet()) {
            times.put(quarter.name(), TimeOfPurchase.get(quarter));
        }
        return new JSONObject().put("payRankByGenre", ranks).put("timeOfPurchase", times);
    }
}
