package com.altania.tdcommonmodel.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the wearable SDK's request helpers.
 */
public class CommonUtil {

    public static int parseIntByRadix(String hex) {
        return Integer.parseInt(hex, 16);
    }

    /**
     * A JSON object as a map; null, empty or malformed text gives an empty map.
     */
    public static Map<String, Object> parseReqInfoMap(String reqInfo) {
        try {
            Map<String, Object> map = new Gson().fromJson(reqInfo, new TypeToken<Map<String, Object>>() {}.getType());
            return map != null ? map : new HashMap<>();
        } catch (JsonParseException e) {
            return new HashMap<>();
        }
    }

    /**
     * The key's number, or defaultValue when it is absent or not a number.
     */
    public static int getParamInt(String key, Map<String, Object> map, int defaultValue) {
        Object value = map.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value != null ? Integer.parseInt(value.toString()) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
