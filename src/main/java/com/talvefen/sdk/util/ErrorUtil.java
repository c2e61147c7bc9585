/*
 * Picks the msg field out of a JSON error body, e.g. {"msg":"x"} gives "x"; a body without msg, or
 * one that is not JSON, comes back unchanged.
 */
package com.talvefen.sdk.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class ErrorUtil {

    public static String getErrorMessage(String body) {
        try {
            JSONObject json = JSON.parseObject(body);
            if (json != null && json.containsKey("msg")) {
                return json.getString("msg");
            }
        } catch (RuntimeException e) {
            // not JSON
        }
        return body;
    }
}
