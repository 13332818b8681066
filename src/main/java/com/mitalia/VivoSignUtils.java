/*
 * Builds the signature sent with a vivo payment order from the order's parameters and the store's
 * key, hashing with MD5 twice; RulesTest pins one worked value.
 */
package com.mitalia;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class VivoSignUtils {

    /**
     * vivo的订单签名：去掉空值及signature、signMethod，按key排序拼成key=value&...，
     * 再接上&与密钥的MD5，整体取MD5（小写十六进制）。
     */
    public static String getVivoSign(Map<String, String> params, String key) {
        // TreeMap sorts keys in case-sensitive String order, so "appId" comes before
        // "orderAmount", and a key with an upper-case first letter would sort ahead of every
        // lower-case one.
        TreeMap<String, String> sorted = new TreeMap<String, String>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String name = entry.getKey();
            String value = entry.getValue();
            // The name test ignores case, so a "SignMethod" key is dropped as well; null and empty
            // values are both left out.
            if (value == null || value.isEmpty()
                    || "signature".equalsIgnoreCase(name) || "signMethod".equalsIgnoreCase(name)) {
                continue;
            }
            sorted.put(name, value);
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            // The '&' goes only between pairs, never before the first one.
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        // The '&' and the key's hash are appended even when no pair is left, so an empty map signs
        // "&" followed by the key's hash.
        sb.append('&').append(md5(key));
        return md5(sb.toString());
    }

    private static String md5(String s) {
        try {
            // Hashing UTF-8 bytes keeps non-ASCII values such as "5000金币" the same on every
            // platform, whatever its default charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes negative bytes print as two hex digits, so a 16-byte
                // digest always gives 32 lower-case characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path is not expected to run; if it
            // does, the error is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
