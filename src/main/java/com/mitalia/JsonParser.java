/*
 * Reads one field of an order-service reply as text for the payment flow. A number such as 200
 * comes back as "200", which RulesTest pins.
 */
package com.mitalia;

import org.json.JSONObject;

public class JsonParser {

    // 取字段的字符串值；对象为空（无法解析的应答）或缺少该字段时返回""
    public static String getString(JSONObject json, String key) {
        if (json == null) {
            return "";
        }
        return json.optString(key, "");
    }
}
