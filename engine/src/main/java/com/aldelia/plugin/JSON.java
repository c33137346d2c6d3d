/*
 * Each instance pairs a Type tag with one Java value: a LinkedHashMap for an object, a JSON[] for
 * an array, and a Long or Double for a number. Only objects change; put on any other kind does
 * nothing. The getters convert across types instead of failing, so a missing or mistyped member
 * reads as "", false, 0, null or an empty map. toString writes the whole tree back as JSON text,
 * with object keys in insertion order.
 */
package com.aldelia.plugin;

import org.json.JSONObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The engine's JSON value: null, boolean, number, string, array or object. A missing key reads as
 * the one {@link #EmptyJSON}, so lookups can be chained and compared with it.
 */
public class JSON {
    private enum Type { NULL, BOOLEAN, NUMBER, STRING, ARRAY, OBJECT }

    /**
     * One shared NULL value that get and put put in place of anything missing. A null String also
     * makes a NULL value, but a different instance, so isNull is the check that covers both.
     */
    public static final JSON EmptyJSON = new JSON(Type.NULL, null);

    private final Type type;
    private final Object value;

    private JSON(Type type, Object value) {
        this.type = type;
        this.value = value;
    }

    public JSON() {
        this(Type.OBJECT, new LinkedHashMap<String, JSON>());
    }

    /**
     * Every value is stored as a string, e.g. {"count":"3"}, so numbers from the map read back
     * through the string conversions below; a null value becomes NULL.
     */
    public JSON(Map<String, String> params) {
        this();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                put(e.getKey(), e.getValue());
            }
        }
    }

    public JSON(String value) {
        this(value == null ? Type.NULL : Type.STRING, value);
    }

    public JSON(boolean value) {
        this(Type.BOOLEAN, value);
    }

    public JSON(long value) {
        this(Type.NUMBER, value);
    }

    public JSON(double value) {
        this(Type.NUMBER, value);
    }

    public JSON(JSON[] elements) {
        // The array itself is stored, not a copy, so later writes to it show through this value
        // and through getArrayElements.
        this(Type.ARRAY, elements);
    }

    /** A scalar as org.json gives it (String, Boolean, Integer, Long, Double, JSONObject.NULL). */
    public static JSON initializeFromObject(Object value) {
        // Integer and Long become integral numbers and any other Number a double, e.g. 2.5 stays
        // 2.5. Anything else, such as a nested JSONObject, becomes a STRING of its text, not an
        // object.
        if (value == null || value == JSONObject.NULL) {
            return EmptyJSON;
        }
        if (value instanceof Boolean) {
            return new JSON((Boolean) value);
        }
        if (value instanceof Integer || value instanceof Long) {
            return new JSON(((Number) value).longValue());
        }
        if (value instanceof Number) {
            return new JSON(((Number) value).doubleValue());
        }
        return new JSON(value.toString());
    }

    /**
     * Walks one key per step, and an empty path returns this. A missing key or a step into a
     * non-object ends at EmptyJSON; e.g. on {"a":{"b":1}}, get("a","b") gives 1 and
     * get("a","b","c") gives EmptyJSON.
     */
    public JSON get(String... path) {
        JSON current = this;
        for (String key : path) {
            JSON next = current.type == Type.OBJECT ? current.objectMap().get(key) : null;
            if (next == null) {
                return EmptyJSON;
            }
            current = next;
        }
        return current;
    }

    /**
     * Does nothing unless this is an OBJECT. A null value is stored as EmptyJSON, so get never
     * hands back null, and putting an existing key again replaces the value but keeps the key's
     * position.
     */
    public void put(String key, JSON value) {
        if (type == Type.OBJECT) {
            objectMap().put(key, value == null ? EmptyJSON : value);
        }
    }

    public void put(String key, String value) {
        put(key, new JSON(value));
    }

    public boolean isNull() {
        return type == Type.NULL;
    }

    /**
     * Unlike toString, NULL gives "" and a string comes back unquoted; arrays and objects fall
     * back to their JSON text.
     */
    public String getStringValue() {
        switch (type) {
            case NULL:
                return "";
            case STRING:
                return (String) value;
            case NUMBER:
                return numberText();
            case BOOLEAN:
                return value.toString();
            default:
                return toString();
        }
    }

    /**
     * A number is true when it is nonzero; a string is true only when it reads "true" ignoring
     * case, so "yes" and "1" are false.
     */
    public boolean getBooleanValue() {
        switch (type) {
            case BOOLEAN:
                return (Boolean) value;
            case NUMBER:
                return ((Number) value).doubleValue() != 0;
            case STRING:
                return Boolean.parseBoolean((String) value);
            default:
                return false;
        }
    }

    /**
     * The default applies only to NULL, which covers a missing key; a value that is present but
     * can't be parsed still converts.
     */
    public boolean getBooleanValue(boolean defaultValue) {
        return isNull() ? defaultValue : getBooleanValue();
    }

    /**
     * Fractions are cut toward zero, e.g. 3.9 and "3.9" both give 3 and -2.5 gives -2; text that
     * is not a number gives 0.
     */
    public int getIntValue() {
        switch (type) {
            case NUMBER:
                return ((Number) value).intValue();
            case BOOLEAN:
                return (Boolean) value ? 1 : 0;
            case STRING:
                try {
                    return (int) Double.parseDouble((String) value);
                } catch (NumberFormatException e) {
                    return 0;
                }
            default:
                return 0;
        }
    }

    /** The elements of an array; null for anything else. */
    public JSON[] getArrayElements() {
        return type == Type.ARRAY ? (JSON[]) value : null;
    }

    /** The members of an object; an empty map for anything else. */
    public Map<String, JSON> getObjectElements() {
        return type == Type.OBJECT ? objectMap() : Collections.<String, JSON>emptyMap();
    }

    public String[] asStringArray() {
        // A non-array reads as having no elements, so the result is an empty array, not null.
        JSON[] elements = type == Type.ARRAY ? (JSON[]) value : new JSON[0];
        String[] strings = new String[elements.length];
        for (int i = 0; i < elements.length; i++) {
            strings[i] = elements[i].getStringValue();
        }
        return strings;
    }

    /** JSON text. */
    @Override
    public String toString() {
        switch (type) {
            case NULL:
                return "null";
            case STRING:
                return JSONObject.quote((String) value);
            case NUMBER:
                return numberText();
            case BOOLEAN:
                return value.toString();
            case ARRAY: {
                StringBuilder sb = new StringBuilder("[");
                for (JSON element : (JSON[]) value) {
                    // A length over 1 means something follows the opening bracket, so a comma goes
                    // before every element but the first; a null element is written as null.
                    sb.append(sb.length() > 1 ? "," : "").append(element == null ? EmptyJSON : element);
                }
                return sb.append(']').toString();
            }
            default: {
                StringBuilder sb = new StringBuilder("{");
                for (Map.Entry<String, JSON> e : objectMap().entrySet()) {
                    sb.append(sb.length() > 1 ? "," : "").append(JSONObject.quote(e.getKey())).append(':').append(e.getValue());
                }
                return sb.append('}').toString();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, JSON> objectMap() {
        return (Map<String, JSON>) value;
    }

    /**
     * A Long always prints as an integer. A double does too when it is whole, finite and under
     * 1e15 in size, e.g. 3.0 gives "3", while 2.5 gives "2.5" and 1e20 gives "1.0E20". NaN fails
     * the whole-number test and prints as NaN.
     */
    private String numberText() {
        double d = ((Number) value).doubleValue();
        if (value instanceof Long || (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15)) {
            return Long.toString(((Number) value).longValue());
        }
        return Double.toString(d);
    }
}
