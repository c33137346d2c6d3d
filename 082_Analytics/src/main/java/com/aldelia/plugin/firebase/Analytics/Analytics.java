/*
 * Wraps one FirebaseAnalytics instance, obtained from a Context in the constructor, and forwards
 * user identity, user properties, collection toggling and data reset straight to it. logEvent
 * turns a string-to-string parameter map into a Bundle. When the event name matches one of the
 * library's recommended event constants, ignoring case, only a fixed set of keys for that event is
 * copied, and numeric keys are converted to floats by a helper. Any other event name has every
 * entry copied as a string. The PluginListener lifecycle callbacks have empty bodies, and the two
 * boolean callbacks return false.
 */
package com.aldelia.plugin.firebase.Analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldelia.plugin.PluginListener;

import java.util.Map;

/**
 * Each instance holds its own FirebaseAnalytics reference, set once at construction.
 */
public class Analytics implements PluginListener {
    private static final String TAG = "Firebase";
    /**
     * Assigned only in the constructor and dereferenced by every forwarding method, so all calls
     * depend on the constructor having run with a usable Context.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Holds the outgoing Bundle keys for recommended events. Each constant's value equals the
     * literal incoming key used beside it in logEvent, so a caller's "price" entry leaves as a
     * Bundle entry also named "price".
     */
    private static class Param {
        // event params
        static final String ACHIEVEMENT_ID = "achievement_id";
        static final String CHARACTER = "character";
        static final String TRAVEL_CLASS = "travel_class";
        static final String CONTENT_TYPE = "content_type";
        static final String CURRENCY = "currency";
        static final String COUPON = "coupon";
        static final String START_DATE = "start_date";
        static final String END_DATE = "end_date";
        static final String FLIGHT_NUMBER = "flight_number";
        static final String GROUP_ID = "group_id";
        static final String ITEM_CATEGORY = "item_category";
        static final String ITEM_ID = "item_id";
        static final String ITEM_LOCATION_ID = "item_location_id";
        static final String ITEM_NAME = "item_name";
        static final String LOCATION = "location";
        static final String LEVEL = "level";
        static final String SIGN_UP_METHOD = "sign_up_method";
        static final String NUMBER_OF_NIGHTS = "number_of_nights";
        static final String NUMBER_OF_PASSENGERS = "number_of_passengers";
        static final String NUMBER_OF_ROOMS = "number_of_rooms";
        static final String DESTINATION = "destination";
        static final String ORIGIN = "origin";
        static final String PRICE = "price";
        static final String QUANTITY = "quantity";
        static final String SCORE = "score";
        static final String SHIPPING = "shipping";
        static final String TRANSACTION_ID = "transaction_id";
        static final String SEARCH_TERM = "search_term";
        static final String TAX = "tax";
        static final String VALUE = "value";
        static final String VIRTUAL_CURRENCY_NAME = "virtual_currency_name";

        /**
         * Only static constants live here, and nothing in the file creates an instance.
         */
        protected Param() {
        }
    }

    /**
     * The analytics handle comes from FirebaseAnalytics.getInstance for the given Context rather
     * than being built here.
     */
    public Analytics(Context ctx) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
    }

    /**
     * Passes the id straight to the library. No checks on empty or null values are done at this
     * level.
     */
    public void setUserID(String userID) {
        mFirebaseAnalytics.setUserId(userID);
    }

    /**
     * Name and value reach the library unchanged. Any limits on them are enforced there, not here.
     */
    public void setUserProperty(String name, String value) {
        mFirebaseAnalytics.setUserProperty(name, value);
    }

    /**
     * Delegates the reset entirely. No state in this class needs clearing, because it keeps only
     * the handle.
     */
    public void resetAnalyticsData() {
        mFirebaseAnalytics.resetAnalyticsData();
    }

    /**
     * Forwards the flag as is. Events logged afterwards still go through logEvent unchanged, and
     * the library decides whether to record them.
     */
    public void setAnalyticsCollectionEnabled(boolean enabled) {
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(enabled);
    }

    /**
     * The event name is matched against each constant with equalsIgnoreCase, but the caller's
     * original spelling is what gets logged. For example, "Add_To_Cart" enters the ADD_TO_CART
     * branch yet is logged as "Add_To_Cart". Every branch except the no-parameter ones reads
     * params, so params must be non-null for those branches and for unknown events.
     */
    public void logEvent(String event, Map<String, String> params)
    {
        Bundle mBundle;

////////// recommended events ////////
        mBundle = new Bundle();
        // Events in no-parameter branches skip params entirely, so any supplied keys are dropped
        // and the Bundle stays empty.
        if (FirebaseAnalytics.Event.ADD_PAYMENT_INFO.equalsIgnoreCase(event))
        {
            /// no params
        }
        else if (FirebaseAnalytics.Event.ADD_TO_CART.equalsIgnoreCase(event))
        {
            /// optional params
            mapValue2BundleFloat(params, mBundle, "quantity", Param.QUANTITY);
            // Only keys listed in the branch are copied. For example, {"item_id":"A1","foo":"x"}
            // produces a Bundle holding just item_id="A1".
            mapValue2BundleString(params, mBundle, "item_id", Param.ITEM_ID);
            mapValue2BundleString(params, mBundle, "item_name", Param.ITEM_NAME);
            mapValue2BundleString(params, mBundle, "item_category", Param.ITEM_CATEGORY);
            mapValue2BundleString(params, mBundle, "item_location_id", Param.ITEM_LOCATION_ID);
            // Price goes through the float helper, so "9.99" becomes 9.99f, while "abc" becomes
            // 0.0f rather than being rejected.
            mapValue2BundleFloat(params, mBundle, "price", Param.PRICE);
            mapValue2BundleString(params, mBundle, "currency", Param.CURRENCY);
            mapValue2BundleFloat(params, mBundle, "value", Param.VALUE);
            mapValue2BundleString(params, mBundle, "origin", Param.ORIGIN);
            mapValue2BundleString(params, mBundle, "destination", Param.DESTINATION);
            mapValue2BundleString(params, mBundle, "start_date", Param.START_DATE);
            mapValue2BundleString(params, mBundle, "end_date", Param.END_DATE);
        }
        else if (FirebaseAnalytics.Event.ADD_TO_WISHLIST.equalsIgnoreCase(event))
        {
            /// optional params
            mapValue2BundleFloat(params, mBundle, "quantity", Param.QUANTITY);
            mapValue2BundleString(params, mBundle, "item_id", Param.ITEM_ID);
            mapValue2BundleString(params, mBundle, "item_name", Param.ITEM_NAME);
            mapValue2BundleString(params, mBundle, "item_category", Param.ITEM_CATEGORY);
            mapValue2BundleString(params, mBundle, "item_location_id", Param.ITEM_LOCATION_ID);
            mapValue2BundleFloat(params, mBundle, "price", Param.PRICE);
            mapValue2BundleString(params, mBundle, "currency", Param.CURRENCY);
            mapValue2BundleFloat(params, mBundle, "value", Param.VALUE);
        }
        else if (FirebaseAnalytics.Event.APP_OPEN.equalsIgnoreCase(event))
        {
            /// no params
        }
        else if (FirebaseAnalytics.Event.BEGIN_CHECKOUT.equalsIgnoreCase(event))
        {
            /// optional params
            mapValue2BundleFloat(params, mBundle, "value", Param.VALUE);
            mapValue2BundleString(params, mBundle, "currency", Param.CURRENCY);
            // Identifiers such as transaction_id stay strings, so leading zeros like "007" are
            // kept exactly.
            mapValue2BundleString(params, mBundle, "transaction_id", Param.TRANSACTION_ID);
            mapValue2BundleString(params, mBundle, "start_date", Param.START_DATE);
            mapValue2BundleString(params, mBundle, "end_date", Param.END_DATE);
            // Counts of nights, rooms and passengers are sent as floats, so "2" arrives as 2.0f,
            // not as an integer.
            mapValue2BundleFloat(params, mBundle, "number_of_nights", Param.NUMBER_OF_NIGHTS);
            mapValue2BundleFloat(params, mBundle, "number_of_rooms", Param.NUMBER_OF_ROOMS);
            mapValue2BundleFloat(params, mBundle, "number_of_passengers", Param.NUMBER_OF_PASSENGERS);
            mapValue2BundleString(params, mBundle, "origin", Param.ORIGIN);
            mapValue2BundleString(params, mBundle, "destination", Param.DESTINATION);
            mapValue2BundleString(params, mBundle, "travel_class", Param.TRAVEL_CLASS);
        }
        else if (FirebaseAnalytics.Event.ECOMMERCE_PURCHASE.equalsIgnoreCase(event))
        {
            /// optional params
            mapValue2BundleString(params, mBundle, "currency", Param.CURRENCY);
            // Value, tax and shipping are parsed independently. One malformed entry turns only
            // that key into 0.0f, and the others are unaffected.
            mapValue2BundleFloat(params, mBundle, "value", Param.VALUE);
            mapValue2BundleString(params, mBundle, "transaction_id", Param.TRANSACTION_ID);
            mapValue2BundleFloat(params, mBundle, "tax", Param.TAX);
            mapValue2BundleFloat(params, mBundle, "shipping", Param.SHIPPING);
            // Coupon and location are copied only when present, and each keeps the caller's string
            // unchanged.
            mapValue2BundleString(params, mBundle, "coupon", Param.COUPON);
            mapValue2BundleString(params, mBundle, "location", Param.LOCATION);
            mapValue2BundleString(params, mBundle, "start_date", Param.START_DATE);
            mapValue2BundleString(params, mBundle, "end_date", Param.END_DATE);
            mapValue2BundleFloat(params, mBundle, "number_of_nights", Param.NUMBER_OF_NIGHTS);
            mapValue2BundleFloat(params, mBundle, "number_of_rooms", Param.NUMBER_OF_ROOMS);
            mapValue2BundleFloat(params, mBundle, "number_of_passengers", Param.NUMBER_OF_PASSENGERS);
            mapValue2BundleString(params, mBundle, "origin", Param.ORIGIN);
            mapValue2BundleString(params, mBundle, "destination", Param.DESTINATION);
            mapValue2BundleString(params, mBundle, "travel_class", Param.TRAVEL_CLASS);
        }
        else if (FirebaseAnalytics.Event.GENERATE_LEAD.equalsIgnoreCase(event))
        {
            /// optional params
            mapValue2BundleString(params, mBundle, "currency", Param.CURRENCY);
            // As in every recommended branch, a missing key is skipped rather than defaulted, so
            // the Bundle may end up empty.
            mapValue2BundleFloat(params, mBundle, "value", Param.VALUE);
        }
        else if (FirebaseAnalytics.Event.JOIN_GROUP.equalsIgnoreCase(event))
        {
            /// optional params
            mapValue2BundleString(params, mBundle, "group_id", Param.GROUP_ID);
        }
        else if (FirebaseAnalytics.Event.LEVEL_UP.equalsIgnoreCase(event))
        {
            /// optional params
            mapValue2BundleFloat(params, mBundle, "level", Param.LEVEL);
            // Character is a string while level beside it is a float, so each key's type is fixed
            // by the helper chosen here, not by the value's content.
            mapValue2BundleString(params, mBundle, "character", Param.CHARACTER);
        }
        else if (FirebaseAnalytics.Event.LOGIN.equalsIgnoreCase(event))
        {
            /// no params
        }
        else if (FirebaseAnalytics.Event.POST_SCORE.equalsIgnoreCase(event))
        {
            // Score sits before the optional marker, but it uses the same helper as the rest. If
            // absent it is silently left out, and nothing here enforces its presence.
            mapValue2BundleFloat(params, mBundle, "score", Param.SCORE);
            /// optional params
            mapValue2BundleFloat(params, mBundle, "level", Param.LEVEL);
            mapValue2BundleString(params, mBundle, "character", Param.CHARACTER);
        }
        else if (FirebaseAnalytics.Event.PRESENT_OFFER.equalsIgnoreCase(event))
        {
            /// optional params
            mapValue2BundleFloat(params, mBundle, "quantity", Param.QUANTITY);
            // Same key set and conversions as the wishlist branch, duplicated rather than shared,
            // so a change to one branch does not carry over to the other.
            mapValue2BundleString(params, mBundle, "item_id", Param.ITEM_ID);
            mapValue2BundleString(params, mBundle, "item_name", Param.ITEM_NAME);
            mapValue2BundleString(params, mBundle, "item_category", Param.ITEM_CATEGORY);
            mapValue2BundleString(params, mBundle, "item_location_id", Param.ITEM_LOCATION_ID);
            mapValue2BundleFloat(params, mBundle, "price", Param.PRICE);
            mapValue2BundleString(params, mBundle, "currency", Param.CURRENCY);
            mapValue2BundleFloat(params, mBundle, "value", Param.VALUE);
        }
        else if (FirebaseAnalytics.Event.PURCHASE_REFUND.equalsIgnoreCase(event))
        {
            /// optional params
            mapValue2BundleString(params, mBundle, "currency", Param.CURRENCY);
            mapValue2BundleFloat(params, mBundle, "value", Param.VALUE);
            // Only currency, value and transaction_id are carried. Item keys sent with this event
            // are dropped.
            mapValue2BundleString(params, mBundle, "transaction_id", Param.TRANSACTION_ID);
        }
        else if (FirebaseAnalytics.Event.SEARCH.equalsIgnoreCase(event))
        {
            /// optional params
            mapValue2BundleString(params, mBundle, "search_term", Param.SEARCH_TERM);
            // Travel search keys mirror the checkout branch, except that search_term replaces
            // value, currency and transaction_id.
            mapValue2BundleString(params, mBundle, "start_date", Param.START_DATE);
            mapValue2BundleString(params, mBundle, "end_date", Param.END_DATE);
            mapValue2BundleFloat(params, mBundle, "number_of_nights", Param.NUMBER_OF_NIGHTS);
            mapValue2BundleFloat(params, mBundle, "number_of_rooms", Param.NUMBER_OF_ROOMS);
            mapValue2BundleFloat(params, mBundle, "number_of_passengers", Param.NUMBER_OF_PASSENGERS);
            mapValue2BundleString(params, mBundle, "origin", Param.ORIGIN);
            mapValue2BundleString(params, mBundle, "destination", Param.DESTINATION);
            mapValue2BundleString(params, mBundle, "travel_class", Param.TRAVEL_CLASS);
        }
        else if (FirebaseAnalytics.Event.SELECT_CONTENT.equalsIgnoreCase(event))
        {
            /// optional params
            mapValue2BundleString(params, mBundle, "content_type", Param.CONTENT_TYPE);
            // Content type and item id pass through as strings with no check that they are
            // non-empty.
            mapValue2BundleString(params, mBundle, "item_id", Param.ITEM_ID);
        }
        else if (FirebaseAnalytics.Event.SHARE.equalsIgnoreCase(event))
        {
            /// optional params
            mapValue2BundleString(params, mBundle, "content_type", Param.CONTENT_TYPE);
            // Identical mapping to select content. The two branches differ only in the event
            // constant they match.
            mapValue2BundleString(params, mBundle, "item_id", Param.ITEM_ID);
        }
        else if (FirebaseAnalytics.Event.SIGN_UP.equalsIgnoreCase(event))
        {
            /// optional params
            mapValue2BundleString(params, mBundle, "sign_up_method", Param.SIGN_UP_METHOD);
        }
        else if (FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY.equalsIgnoreCase(event))
        {
            /// optional params
            mapValue2BundleString(params, mBundle, "item_name", Param.ITEM_NAME);
            // Virtual currency name stays a string, while value becomes a float via the helper.
            mapValue2BundleString(params, mBundle, "virtual_currency_name", Param.VIRTUAL_CURRENCY_NAME);
            mapValue2BundleFloat(params, mBundle, "value", Param.VALUE);
        }
        else if (FirebaseAnalytics.Event.TUTORIAL_BEGIN.equalsIgnoreCase(event))
        {
            /// no params
        }
        else if (FirebaseAnalytics.Event.TUTORIAL_COMPLETE.equalsIgnoreCase(event))
        {
            /// no params
        }
        else if (FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT.equalsIgnoreCase(event))
        {
            /// optional params
            mapValue2BundleString(params, mBundle, "achievement_id", Param.ACHIEVEMENT_ID);
        }
        else if (FirebaseAnalytics.Event.VIEW_ITEM.equalsIgnoreCase(event))
        {
            /// optional params
            mapValue2BundleString(params, mBundle, "item_id", Param.ITEM_ID);
            mapValue2BundleString(params, mBundle, "item_name", Param.ITEM_NAME);
            mapValue2BundleString(params, mBundle, "item_category", Param.ITEM_CATEGORY);
            mapValue2BundleString(params, mBundle, "item_location_id", Param.ITEM_LOCATION_ID);
            // This branch carries the widest key set, including flight_number and search_term, and
            // price and quantity are both floats.
            mapValue2BundleFloat(params, mBundle, "price", Param.PRICE);
            mapValue2BundleFloat(params, mBundle, "quantity", Param.QUANTITY);
            mapValue2BundleString(params, mBundle, "currency", Param.CURRENCY);
            mapValue2BundleFloat(params, mBundle, "value", Param.VALUE);
            mapValue2BundleString(params, mBundle, "start_date", Param.START_DATE);
            mapValue2BundleString(params, mBundle, "end_date", Param.END_DATE);
            // Flight number stays a string, so values like "AB0123" keep their letters and zeros.
            mapValue2BundleString(params, mBundle, "flight_number", Param.FLIGHT_NUMBER);
            mapValue2BundleFloat(params, mBundle, "number_of_passengers", Param.NUMBER_OF_PASSENGERS);
            mapValue2BundleFloat(params, mBundle, "number_of_nights", Param.NUMBER_OF_NIGHTS);
            mapValue2BundleFloat(params, mBundle, "number_of_rooms", Param.NUMBER_OF_ROOMS);
            mapValue2BundleString(params, mBundle, "origin", Param.ORIGIN);
            mapValue2BundleString(params, mBundle, "destination", Param.DESTINATION);
            mapValue2BundleString(params, mBundle, "search_term", Param.SEARCH_TERM);
            mapValue2BundleString(params, mBundle, "travel_class", Param.TRAVEL_CLASS);
        }
        else if (FirebaseAnalytics.Event.VIEW_ITEM_LIST.equalsIgnoreCase(event))
        {
            /// optional params
            mapValue2BundleString(params, mBundle, "item_category", Param.ITEM_CATEGORY);
        }
        else if (FirebaseAnalytics.Event.VIEW_SEARCH_RESULTS.equalsIgnoreCase(event))
        {
            /// optional params
            mapValue2BundleString(params, mBundle, "search_term", Param.SEARCH_TERM);
        }
        else if (FirebaseAnalytics.Event.EARN_VIRTUAL_CURRENCY.equalsIgnoreCase(event))
        {
            /// optional params
            mapValue2BundleString(params, mBundle, "virtual_currency_name", Param.VIRTUAL_CURRENCY_NAME);
            // Earn and spend share the float conversion of value. A value of "-5" parses to -5.0f,
            // and nothing here rejects negatives.
            mapValue2BundleFloat(params, mBundle, "value", Param.VALUE);
        }
        else // NEW EVENT
        {
            // Unknown event names copy every entry as a string with no float conversion. For
            // example, {"price":"9.99"} under a custom event arrives as the string "9.99", and
            // entries are put in the map's iteration order.
            for (Map.Entry<String, String> mEntry : params.entrySet()) {
                mBundle.putString(mEntry.getKey(), mEntry.getValue());
            }
        }


        // Runs after any branch, so every call logs exactly one event with the Bundle built above.
        mFirebaseAnalytics.logEvent(event, mBundle);
    }

    /**
     * A missing key leaves the Bundle untouched. A key present with a null value passes
     * containsKey, so putString stores null under the target key.
     */
    private void mapValue2BundleString(Map<String, String> mParams, Bundle mBundle, String fromKey, String toKey) {
        if (!mParams.containsKey(fromKey)){
            return;
        }
        mBundle.putString(toKey, mParams.get(fromKey));
    }

    /**
     * Values that do not parse still produce an entry, so a key present in the map always yields a
     * float in the Bundle.
     */
    private void mapValue2BundleFloat(Map<String, String> mParams, Bundle mBundle, String fromKey, String toKey) {
        if (!mParams.containsKey(fromKey)){
            return;
        }
        // A key mapped to null reaches parseFloat, which throws NullPointerException. The broad
        // catch below turns this into 0.0f.
        String val = mParams.get(fromKey);

        Float valF;

        try{
            // Float.parseFloat trims surrounding whitespace and accepts exponents, so " 3 " gives
            // 3.0f and "1e3" gives 1000.0f.
            valF = Float.parseFloat(val);
        } catch (Exception e) {
            // Any parse failure becomes 0.0f, so a malformed value cannot be told apart from a
            // real zero once logged.
            valF = 0.0f;
        }

        // The boxed Float is unboxed here. It is never null at this point, because both paths
        // above assign it.
        mBundle.putFloat(toKey, valF);
    }

    /**
     * Lifecycle callbacks have empty bodies, so analytics keeps no per-activity state to start,
     * pause or release.
     */
    public void onStart() {
    }

    public void onStop() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /**
     * Always returns false, whatever the state.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Ignores all three arguments and always returns false.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
