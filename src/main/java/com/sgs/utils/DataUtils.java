/*
 * Flattens the top level of a JSON object into a string table.
 */
package com.sgs.utils;

import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DataUtils {
    /**
     * The JSON object's keys with their values as text. Text that is not a JSON object gives an
     * empty table.
     */
    public static Hashtable<String, String> convertJsonToTable(String json) {
        Hashtable<String, String> table = new Hashtable<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString gives nested objects and arrays as their JSON text and numbers as
                // text, so {"a":1,"b":{"c":2}} yields a=1 and b={"c":2}.
                table.put(key, jsonObject.optString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return table;
    }
}
