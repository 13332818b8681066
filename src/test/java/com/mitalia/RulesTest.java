/*
 * Pins two pure helpers the payment flow relies on. The first is the order signature for a fixed
 * parameter set and key. The second is how JSON reply fields read when they are present, missing,
 * or the reply could not be parsed.
 */
package com.mitalia;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class RulesTest {
    @Test
    public void orderSignatureLeavesOutEmptyValuesAndTheSignatureFields() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("storeId", "s1");
        params.put("orderTitle", "5000金币");
        params.put("appId", "app1");
        params.put("orderAmount", "1.00");
        // An empty value, a null value, "signature" and the mixed-case "SignMethod" must all be
        // left out of the signed string.
        params.put("orderDesc", "");
        params.put("uid", null);
        params.put("signature", "old");
        params.put("SignMethod", "MD5");
        // md5sum of "appId=app1&orderAmount=1.00&orderTitle=5000金币&storeId=s1&" + md5sum of "k1"
        assertEquals("6058dd56303f56c8b6633245b5601db5", VivoSignUtils.getVivoSign(params, "k1"));
    }

    @Test
    public void jsonFieldsReadAsEmptyWhenMissing() throws Exception {
        // Three cases are checked: a null reply, a numeric field and a missing field. The number
        // reads as its text, and the other two read as empty.
        assertEquals("", JsonParser.getString(null, "respCode"));
        JSONObject reply = new JSONObject("{\"respCode\":200}");
        assertEquals("200", JsonParser.getString(reply, "respCode"));
        assertEquals("", JsonParser.getString(reply, "vivoOrder"));
    }
}
