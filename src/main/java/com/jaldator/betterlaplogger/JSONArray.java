package com.jaldator.betterlaplogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A JSON array. Values are read and written the same way as in JSONObject.
 */
public class JSONArray {

    private final List<Object> list = new ArrayList<>();

    public JSONArray() {
    }

    public JSONArray(String text) {
        JSONObject.Parser parser = new JSONObject.Parser(text);
        list.addAll(parser.readArray().list);
        parser.end();
    }

    public JSONArray(Collection<?> values) {
        for (Object value : values) {
            put(value);
        }
    }

    public int length() {
        return list.size();
    }

    public JSONObject getJSONObject(int index) {
        Object value = index >= 0 && index < list.size() ? list.get(index) : null;
        if (!(value instanceof JSONObject)) {
            throw new JSONException("JSONArray[" + index + "] is not a JSONObject");
        }
        return (JSONObject) value;
    }

    /**
     * Returns 0 when there is no number at index.
     */
    public long optLong(int index) {
        try {
            return JSONObject.toNumber(index, index >= 0 && index < list.size() ? list.get(index) : null).longValue();
        } catch (JSONException e) {
            return 0;
        }
    }

    public JSONArray put(Object value) {
        list.add(value == null ? JSONObject.NULL : JSONObject.checkNumber(value));
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            JSONObject.write(sb, list.get(i));
        }
        return sb.append(']').toString();
    }
}
