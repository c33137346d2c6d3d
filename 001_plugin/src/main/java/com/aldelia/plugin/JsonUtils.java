/*
 * Converts org.json trees into the plugin's JSON type. toMap walks an object's keys and toList
 * walks an array's indices; nested objects and arrays recurse into these two methods, and any
 * other value goes to JSON.initializeFromObject. jsonToAldeLiaJson is the entry point, used by
 * nativeInit to parse its config string.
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
        // When passed the JSONObject.NULL sentinel, the method returns an empty JSON instead of
        // converting.
        if ( json != JSONObject.NULL ) {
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

            JSON v = null;
            if(value instanceof JSONArray) {
                v = toList((JSONArray) value);
            } else if(value instanceof JSONObject) {
                v = toMap((JSONObject) value);
            } else {
                // Strings, numbers, booleans and JSONObject.NULL all land here, since
                // JSONObject.NULL is neither a JSONArray nor a JSONObject.
                v = JSON.initializeFromObject(value);
            }
            ret.put(key, v);
        }
        return ret;
    }

    public static JSON toList(JSONArray array) throws JSONException {
        ArrayList<JSON> list = new ArrayList<JSON>();
        for(int i = 0; i < array.length(); i++) {
            Object value = array.get(i);

            JSON v = null;
            if(value instanceof JSONArray) {
                v = toList((JSONArray) value);
            } else if(value instanceof JSONObject) {
                v = toMap((JSONObject) value);
            } else {
                v = JSON.initializeFromObject(value);
            }
            list.add(v);
        }

        // Element order is kept: index i of the JSONArray becomes element i of the resulting JSON
        // array.
        return new JSON(list.toArray(new JSON[list.size()]));
    }

}
