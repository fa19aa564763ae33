/*
 * Builds request signatures: the parameters are joined as a sorted query-style string, the key is
 * appended, and MD5Util hashes the result.
 */
package com.fenmetix.libsupersdk.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class EncryptUtil {
    /**
     * sign = lower-case MD5 of "k1=v1&k2=v2..." (keys sorted, "sign" left out, null as "") followed
     * by the key.
     */
    public static String generateSign(Map<String, String> params, String key) {
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            if ("sign".equals(k)) {
                continue;
            }
            // For example, {b=2, a=1, sign=x} with key K hashes "a=1&b=2K". No '&' comes before
            // the first pair or the key, and keys sort in String order, so upper-case keys come
            // before lower-case ones.
            if (sb.length() > 0) {
                sb.append('&');
            }
            String v = params.get(k);
            sb.append(k).append('=').append(v == null ? "" : v);
        }
        return MD5Util.MD5(sb + key).toLowerCase();
    }
}
