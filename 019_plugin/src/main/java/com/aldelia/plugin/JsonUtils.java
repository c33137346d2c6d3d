/*
 * Recursively converts an org.json object tree into the plugin's JSON type. JSONObjects go through
 * toMap, JSONArrays through toList, and any other value through JSON.initializeFromObject, so
 * nesting of any depth is rebuilt.
 */
package com.aldelia.plugin;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static JSON jsonToAldeLiaJson(JSONObject json) throws JSONException {
        JSON ret = new JSON();
        // Converts json unless it is the JSONObject.NULL sentinel, in which case an empty JSON is
        // returned.
        if (JSONObject.NULL != json) {
            ret = toMap(json);
        }

        return ret;
    }

    public static JSON toMap(JSONObject object) throws JSONException {
        JSON ret = new JSON();
        Iterator<String> keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);

            JSON v;
            if (value instanceof JSONArray) {
                v = toList((JSONArray) value);
            }
            else if (value instanceof JSONObject) {
                v = toMap((JSONObject) value);
            }
            else {
                v = JSON.initializeFromObject(value);
            }
            // Keys arrive in the JSONObject's iteration order, and each is stored once.
            ret.put(key, v);
        }
        return ret;
    }

    public static JSON toList(JSONArray array) throws JSONException {
        ArrayList<JSON> list = new ArrayList<>();
        for(int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            JSON v;
            if (value instanceof JSONArray) {
                v = toList((JSONArray) value);
            }
            else if (value instanceof JSONObject) {
                v = toMap((JSONObject) value);
            }
            else {
                v = JSON.initializeFromObject(value);
            }
            list.add(v);
        }
        // Elements keep their array index order in the resulting JSON array.
        return new JSON(list.toArray(new JSON[list.size()]));
    }
}
