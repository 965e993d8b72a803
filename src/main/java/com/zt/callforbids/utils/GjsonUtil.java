/*
 * Turns JSON text into Java maps and lists using org.json. Both methods throw JSONException on
 * malformed input, and key order is lost because the results go into HashMaps.
 */
package com.zt.callforbids.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * json解析
 */
public class GjsonUtil {

    /**
     * json对象转Map。嵌套的对象和数组保留为JSONObject/JSONArray，toString()仍是json，可以再解析
     */
    @SuppressWarnings("unchecked")
    public static <T> Map<String, T> toMap(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        Map<String, T> map = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // The cast is unchecked: values keep org.json's own types, including JSONObject.NULL,
            // and a caller that picks the wrong T only fails when it reads the value.
            map.put(key, (T) jsonObject.get(key));
        }
        return map;
    }

    /**
     * json数组转List，每一项是一个Map，数字一律为Double
     */
    public static List<Map<String, Object>> json2List(String json) throws JSONException {
        JSONArray jsonArray = new JSONArray(json);
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // Every element must be an object; a string or number element makes getJSONObject
            // throw.
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            Map<String, Object> map = new HashMap<>();
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = jsonObject.get(key);
                if (value instanceof Number) {
                    // For example, 3 and 3.5 come out as the Doubles 3.0 and 3.5.
                    value = ((Number) value).doubleValue();
                }
                map.put(key, value);
            }
            list.add(map);
        }
        return list;
    }
}
