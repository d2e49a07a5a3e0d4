/*
 * Stand-in for eu.amirs.JSON (amirdew/JSON on JitPack, not served): a wrapper over one org.json value
 * (object, array, string, number, boolean or nothing) that never throws. key() and index() of
 * something missing give an empty JSON; the *Value() getters convert between text, numbers and
 * booleans, and fall back to "", 0 or false. put(key, value) adds or replaces a key (the app's own
 * addition), turning an empty JSON (or a plain value) into an object.
 */
package eu.amirs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSON {
    private Object value;

    /** Object/array text is parsed ("" gives an empty JSON); JSON, org.json and plain values are wrapped. */
    public JSON(Object source) {
        if (source instanceof JSON) {
            value = ((JSON) source).value;
        } else if (source instanceof String) {
            value = parse((String) source);
        } else if (source == JSONObject.NULL) {
            value = null;
        } else {
            value = source;
        }
    }

    // Object or array text only; any other text (a number like "0812", a word) stays the string it is.
    private static Object parse(String text) {
        String trimmed = text.trim();
        if (trimmed.isEmpty()) {
            return null;
        }
        if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
            try {
                JSONTokener tokener = new JSONTokener(trimmed);
                Object parsed = tokener.nextValue();
                if (tokener.nextClean() == 0) {
                    return parsed;
                }
            } catch (JSONException e) {
                // not JSON after all: kept as text below
            }
        }
        return text;
    }

    public JSON key(String key) {
        return new JSON(value instanceof JSONObject ? ((JSONObject) value).opt(key) : null);
    }

    public JSON index(int index) {
        return new JSON(value instanceof JSONArray ? ((JSONArray) value).opt(index) : null);
    }

    /** Items of an array or keys of an object; 0 otherwise. */
    public int count() {
        if (value instanceof JSONArray) {
            return ((JSONArray) value).length();
        }
        return value instanceof JSONObject ? ((JSONObject) value).length() : 0;
    }

    public String stringValue() {
        return value == null ? "" : value.toString();
    }

    public int intValue() {
        return (int) longValue();
    }

    public long longValue() {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                return (long) doubleValue();
            }
        }
        return value instanceof Boolean && (Boolean) value ? 1 : 0;
    }

    public double doubleValue() {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            try {
                return Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return value instanceof Boolean && (Boolean) value ? 1 : 0;
    }

    /** true, "true" (any case), or a number other than 0. */
    public boolean booleanValue() {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        return value instanceof String && ("true".equalsIgnoreCase(((String) value).trim()) || doubleValue() != 0);
    }

    /** Adds or replaces a key; a JSON value goes in as its content. Returns this JSON. */
    public JSON put(String key, Object newValue) {
        if (!(value instanceof JSONObject)) {
            value = new JSONObject();
        }
        Object content = newValue instanceof JSON ? ((JSON) newValue).value : newValue;
        try {
            ((JSONObject) value).put(key, content == null ? JSONObject.NULL : content);
        } catch (JSONException e) {
            // only a non-finite number lands here; the key is left as it was
        }
        return this;
    }

    /** JSON text of an object or array, the text of a plain value, "" when empty. */
    @Override
    public String toString() {
        return stringValue();
    }
}
