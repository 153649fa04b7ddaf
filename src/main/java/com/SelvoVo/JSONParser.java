/*
 * Thin wrappers over org.json lookups. parseCode turns a whole response body into the status code
 * that the SDK's listeners receive.
 */
package com.SelvoVo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the cloud API's JSON answers.
 */
public class JSONParser {

    /** True when json holds key with a non-null value. */
    public static boolean checkValue(JSONObject json, String key) {
        return json.has(key) && !json.isNull(key);
    }

    /**
     * These getters throw JSONException when the key is absent or will not convert, so most
     * callers test checkValue first.
     */
    public static int getInt(JSONObject json, String key) throws JSONException {
        return json.getInt(key);
    }

    public static long getLong(JSONObject json, String key) throws JSONException {
        return json.getLong(key);
    }

    public static String getValue(JSONObject json, String key) throws JSONException {
        return json.getString(key);
    }

    /** The body's "code" (1 = success), or 0 when the body is not JSON or holds no code. */
    public static int parseCode(String body) {
        // {"code":1} gives 1; a non-JSON body or {"code":null} falls through to 0.
        try {
            JSONObject json = new JSONObject(body);
            if (checkValue(json, "code")) {
                return getInt(json, "code");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
