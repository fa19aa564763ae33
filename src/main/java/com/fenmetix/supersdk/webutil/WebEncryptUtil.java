/*
 * Builds a request signature from a string map. The keys are sorted, the values are Base64-encoded
 * in URL-safe form and joined as key=value pairs, and the result is wrapped in the secret key on
 * both sides before hashing with MD5Util.
 */
package com.fenmetix.supersdk.webutil;

import com.fenmetix.libsupersdk.util.Base64Util;
import com.fenmetix.libsupersdk.util.LogUtil;
import com.fenmetix.libsupersdk.util.MD5Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class WebEncryptUtil {
    /**
     * generate sign string.
     * sign  = MD5(Key + normalizedParams + Key).
     *
     * @param params  add params here
     * @param secretKey  secretKey
     * @return sign string
     */
    public static String generateSign(Map<String, String> params, String secretKey) {
        // The "sign" entry is skipped, so a map already holding a signature yields the same
        // string.
        String normalizedString = generateNormalizedString(params, "sign");
        LogUtil.d(normalizedString);
        String md5Str = MD5Util.MD5(secretKey + normalizedString + secretKey);
        LogUtil.d(md5Str);
        return md5Str;
    }

    /**
     * sort the params, parse the value with key=value&key=value...
     */
    public static String generateNormalizedString(Map<String, String> params, String ignore) {
        List<String> keyList = new ArrayList<String>(params.keySet());
        Collections.sort(keyList);
        StringBuilder sb = new StringBuilder();
        for (String key : keyList) {
            if (key.equals(ignore)) {
                continue;
            }
            String value = params.get(key);
            sb.append(key);
            sb.append('=');
            // Null values become empty; otherwise '+' and '/' become '-' and '_' and the '='
            // padding is dropped.
            String encodedValue = value == null ? "" : Base64Util
                    .encode(value.getBytes()).replace("+", "-")
                    .replace("/", "_").replace("=", "");
            sb.append(encodedValue);
            sb.append("&");
        }
        // Removes the trailing '&'; for an empty map, or one holding only the ignored key, the
        // builder is empty and deleteCharAt(-1) throws StringIndexOutOfBoundsException.
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }
}
