/*
 * Sends form-encoded POSTs to the SuperSDK server and returns the answers on the main thread.
 * requestServer signs the params with the app secret, joins the manifest base address to the path,
 * and calls doSubmitRequest. That method runs post on a background thread, then posts to the main
 * looper either the body or, when post returned null, a cancel. getSubmitConfig is one such
 * request, and it stores an ok answer in DataHelper before the caller's listener runs.
 */
package com.fenmetix.libsupersdk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenmetix.libsupersdk.common.IInfoListener;
import com.fenmetix.libsupersdk.manager.i.IHttpListener;
import com.fenmetix.libsupersdk.model.AResData;
import com.fenmetix.libsupersdk.util.DataHelper;
import com.fenmetix.libsupersdk.util.EncryptUtil;
import com.fenmetix.libsupersdk.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Form POSTs to the SuperSDK server, made on a background thread and answered on the main thread.
 */
public class HttpManager {
    /**
     * A single worker thread, so requests run one at a time in the order they were submitted, and
     * one request stuck until its timeouts delays all the rest.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void doSubmitRequest(Context context, final String url, final Map<String, String> params,
                                       final Map<String, String> headers, final IHttpListener listener) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final String body = post(url, params, headers);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // post returns null for an I/O error, a timeout or a non-2xx status, and
                        // each of these reaches the listener as onCancelled.
                        if (body == null) {
                            listener.onCancelled();
                        } else {
                            listener.onResponse(body);
                        }
                    }
                });
            }
        });
    }

    /**
     * Asks the SuperSDK server for the app's submit config (privacySwitch, share switches), keeps
     * it in DataHelper when the answer is ok, and hands the answer to the listener (may be null).
     */
    public static void getSubmitConfig(final IInfoListener listener) {
        DataManager dm = DataManager.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("app_id", dm.getAppId());
        params.put("channel_id", dm.getAppChannelId());
        requestServer("config/submit", params, new IInfoListener() {
            @Override
            public void onGotInfo(AResData data) {
                // setSubmitConfig is called only on an ok answer, while the listener gets the
                // answer either way.
                if (data.isOk()) {
                    DataHelper.instance().setSubmitConfig(data.getDataMap());
                }
                if (listener != null) {
                    listener.onGotInfo(data);
                }
            }
        });
    }

    /**
     * Signs the parameters with the app secret and posts them to path under the server address;
     * the listener always gets an AResData (a failed one when no answer came).
     */
    public static void requestServer(String path, Map<String, String> params, final IInfoListener listener) {
        DataManager dm = DataManager.getInstance();
        // Adds sign to the caller's map after computing it from the entries already there, so the
        // map passed in must be mutable.
        params.put("sign", EncryptUtil.generateSign(params, dm.getAppSecret()));
        String base = dm.getSUrl();
        // Puts exactly one slash between base and path: "x/api" or "x/api/" with "config/submit"
        // both give "x/api/config/submit". With no activity set the base is "", so the URL
        // "/config/submit" fails to parse in post and the listener gets a failed answer.
        String url = base.endsWith("/") ? base + path : base + "/" + path;
        doSubmitRequest(dm.getActivity(), url, params, null, new IHttpListener() {
            @Override
            public void onResponse(String result) {
                LogUtil.d("SuperSDK server answer: " + result);
                listener.onGotInfo(new AResData(result));
            }

            @Override
            public void onCancelled() {
                // AResData(null) has ok false and msg "no response", so listeners check isOk and
                // never need to check for null.
                listener.onGotInfo(new AResData(null));
            }
        });
    }

    /**
     * The answer body, or null when no 2xx answer came.
     */
    private static String post(String url, Map<String, String> params, Map<String, String> headers) {
        HttpURLConnection conn = null;
        try {
            StringBuilder form = new StringBuilder();
            // Keys and values are URL-encoded as UTF-8 and joined with & in the map's iteration
            // order; a null value is sent as empty, so {a=1, b=null} gives "a=1&b=".
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                String value = e.getValue() == null ? "" : e.getValue();
                form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Integer division keeps only the status class: 200 or 204 pass, while 302, 404, 500
            // or -1 return null.
            if (conn.getResponseCode() / 100 != 2) {
                LogUtil.e("HTTP " + conn.getResponseCode() + " from " + url);
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                // Reads 4096-byte chunks until read returns -1 at the end of the stream; the body
                // is then decoded as UTF-8 whatever charset the server names.
                for (int n; (n = in.read(b)) > 0; ) {
                    buf.write(b, 0, n);
                }
                return buf.toString("UTF-8");
            }
        } catch (IOException e) {
            LogUtil.e("HTTP request to " + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
