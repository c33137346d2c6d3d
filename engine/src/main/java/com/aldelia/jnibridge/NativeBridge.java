/*
 * Turns any event object into JSON text by hand and passes it, with a channel name, to one native
 * method. toJson recurses through values: scalars and strings are written directly, arrays and
 * collections as lists, and maps and other objects as JSON objects. Other objects are first read
 * by reflection into a TreeMap, so their keys come out sorted.
 */
package com.aldelia.jnibridge;

import android.util.Base64;

import com.aldelia.plugin.JSON;

import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * Hands plug-in events to the engine's native side: each event becomes JSON text (its public fields,
 * and its public getters getX/isX as x) sent on a named channel.
 */
public class NativeBridge {
    public static void emit(String channel, Object event) {
        // A String event is taken as ready JSON and sent as is, without quoting.
        nativeEmit(channel, event instanceof String ? (String) event : toJson(event));
    }

    private static native void nativeEmit(String channel, String json);

    static String toJson(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof Boolean || value instanceof Number) {
            return value.toString();
        }
        if (value instanceof CharSequence || value instanceof Enum || value instanceof Character) {
            // An enum is written by its toString, normally the constant name, e.g.
            // "SocialShareStateSuccess".
            return JSONObject.quote(value.toString());
        }
        if (value instanceof byte[]) {
            // A byte array becomes one base64 string instead of a list of numbers.
            return JSONObject.quote(Base64.encodeToString((byte[]) value, Base64.NO_WRAP));
        }
        if (value.getClass().isArray() || value instanceof Collection) {
            // Collections are copied to an array once. Other arrays, including primitive ones, are
            // read element by element through reflection.
            Object[] items = value instanceof Collection ? ((Collection<?>) value).toArray() : null;
            int length = items != null ? items.length : Array.getLength(value);
            StringBuilder sb = new StringBuilder("[");
            for (int i = 0; i < length; i++) {
                sb.append(i > 0 ? "," : "").append(toJson(items != null ? items[i] : Array.get(value, i)));
            }
            return sb.append(']').toString();
        }
        if (value instanceof Map) {
            return object((Map<?, ?>) value);
        }
        if (value instanceof JSON) {
            // A JSON value is inserted through its toString, without quoting.
            return value.toString();
        }
        Map<String, Object> members = new TreeMap<String, Object>();
        try {
            for (Field f : value.getClass().getFields()) {
                if (!f.isSynthetic() && !Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    // getFields returns only public fields, inherited ones included. For example,
                    // NBEvent(1, 0) gives {"error_code":0,"type":1}.
                    members.put(f.getName(), f.get(value));
                }
            }
            for (Method m : value.getClass().getMethods()) {
                String name = m.getName();
                int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
                // A method counts only if it takes no arguments, returns a value, and has an
                // upper-case letter after get or is. Example: getType becomes type and isReady
                // becomes ready, while getter and issue are skipped.
                if (prefix == 0 || name.length() == prefix || !Character.isUpperCase(name.charAt(prefix)) || m.getParameterTypes().length != 0 || m.isSynthetic()
                        || Modifier.isStatic(m.getModifiers()) || m.getReturnType() == void.class || name.equals("getClass")) {
                    continue;
                }
                m.setAccessible(true);
                // Getters are read after fields, so a getter replaces a field with the same
                // derived name.
                members.put(Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1), m.invoke(value));
            }
        } catch (Exception e) {
            // Any reflection failure, or an exception thrown by a getter, aborts the whole emit.
            throw new IllegalStateException("cannot read event " + value.getClass().getName(), e);
        }
        return object(members);
    }

    private static String object(Map<?, ?> members) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<?, ?> e : members.entrySet()) {
            // Keys are quoted through String.valueOf, so a null key becomes "null".
            sb.append(sb.length() > 1 ? "," : "").append(JSONObject.quote(String.valueOf(e.getKey()))).append(':').append(toJson(e.getValue()));
        }
        return sb.append('}').toString();
    }
}
