/*
 * Helpers for signing and encoding payment requests. They build URL-encoded query strings, an MD5
 * signature with its first and last hex characters swapped, and a pipe-joined MD5 signature. They
 * also hex-encode text and pass it to CryptoUtil's desede encrypt and decrypt calls.
 */
package com.lanrevan.util;

import com.lanrevan.data.Messages;
import com.lanrevan.data.ResultCode;
import com.lanrevan.sdk.exception.LanreVanException;
import com.lanrevan.sdk.log.LanreVanLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

public class PayCrypto {
    public static final String APP_KEY = "YOUR_APP_KEY";
    /**
     * Example: for a digest "a1...7f" the result is "f1...7a". The input is URL-decoded first, so
     * a '+' in it becomes a space before hashing.
     */
    public static String rotateDigest(String value) {
        String md5 = null;
        try {
            String str = URLDecoder.decode(value, "UTF-8");
            md5 = Md5Util.md5Hex(str);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // move the last character to the front and the first to the end
        String last = md5.substring(md5.length() - 1);
        String middle = md5.substring(1, md5.length() - 1);
        String first = md5.substring(0, 1);
        return new StringBuilder(last).append(middle).append(first).toString();
    }

    /**
     * Hex-encodes the first argument's default-charset bytes and right-pads the hex to 24
     * characters. That text goes to CryptoUtil.encryptDesede with the second argument as key. The
     * key is logged, and any exception yields an empty string.
     */
    public static String encryptText(String clear, String key) {
        String enc = "";
        LanreVanLog.info(key);
        try {
            String txt = CryptoUtil.toHex(clear.getBytes());
            txt = padTo24(txt);
            enc = CryptoUtil.encryptDesede(key, txt);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return enc;
    }

    /**
     * Joins non-null entries as &key=value, URL-encoding values as UTF-8 but not keys, then drops
     * the leading '&'. The order follows the map's iteration order, so callers that need a stable
     * order pass a LinkedHashMap. A null map, an empty map or one holding only null values leaves
     * the builder empty, and substring(1) throws StringIndexOutOfBoundsException.
     */
    public static String buildQueryString(Map<String,Object> map)
            throws LanreVanException {
        StringBuilder querySb = new StringBuilder();
        if (map != null) {
            Set<Map.Entry<String, Object>> entries = map.entrySet();
            String key = null;
            Object value = null;

            for (Map.Entry<String, Object> entry : entries) {
                key = entry.getKey();
                value = entry.getValue();
                if (value == null)
                    continue;
                try {
                    querySb.append("&")
                            .append(key)
                            .append("=")
                            .append(URLEncoder.encode(String.valueOf(value),
                                    "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new LanreVanException(e, ResultCode.ERROR,
                            Messages.get((byte) 29),
                            new Object[] { e.getMessage() });
                }
            }
        }
        return querySb.substring(1);
    }

    /**
     * Appends each argument followed by '|' and hashes the result. For example ("a", 1) hashes
     * "a|1|", and a null argument contributes "null|".
     */
    public static String buildSignature(Object... params) {
        StringBuilder sb = new StringBuilder();

        for (Object param : params) {
            sb.append(param + "|");
        }

        return Md5Util.md5Hex(sb.toString());
    }

    /**
     * Appends '0' until the length is 24. For example "414243" gets eighteen zeros; strings of 24
     * or more characters are returned unchanged.
     */
    private static String padTo24(String s) {
        if (s.length() < 24) {
            int paddingLen = 24 - s.length();
            for (int i = 1; i <= paddingLen; i++) {
                s += "0";
            }
        }
        return s;
    }

    /**
     * Mirrors encryptText but calls CryptoUtil.decryptDesede on the hex-encoded, padded first
     * argument. Failures here also yield an empty string.
     */
    public static String decryptText(String clear, String key) {
        String enc = "";
        LanreVanLog.info(key);
        try {
            String txt = CryptoUtil.toHex(clear.getBytes());
            txt = padTo24(txt);
            enc = CryptoUtil.decryptDesede(key, txt);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return enc;
    }
}
