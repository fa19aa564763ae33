package com.fenmetix.libopensdk.architecture.network;

import com.fenmetix.libopensdk.util.ErrorUtil;
import com.fenmetix.libopensdk.util.LogUtil;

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

/**
 * Blocking HTTP client: "get" and "delete" send the params in the query string, "post" as a form body.
 */
public class HttpBuilder {

    private static final int TIMEOUT = 15000;

    private final String baseURL;
    private final boolean debug;
    private final Map<String, String> headers;

    private HttpBuilder(Builder builder) {
        baseURL = builder.baseURL;
        debug = builder.debug;
        headers = builder.headers;
    }

    public void doRequest(String method, String apiCode, Map<String, Object> params, ICallback callback) {
        String query = encode(params);
        boolean body = "post".equals(method);
        HttpURLConnection connection = null;
        try {
            URL url = new URL(baseURL + apiCode + (body || query.isEmpty() ? "" : "?" + query));
            if (debug) {
                LogUtil.d(method + " " + url);
            }
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method.toUpperCase());
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                try (OutputStream os = connection.getOutputStream()) {
                    os.write(query.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                callback.onFailure(ErrorUtil.INSTANCE.responseError("http " + code));
                return;
            }
            callback.onSuccess(read(connection.getInputStream()));
        } catch (IOException e) {
            callback.onFailure(ErrorUtil.INSTANCE.responseError(e.toString()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String encode(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private static String read(InputStream is) throws IOException {
        try (InputStream in = is) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    public static class Builder {
        private String baseURL = "";
        private boolean debug;
        private final Map<String, String> headers = new HashMap<>();

        public Builder baseURL(String baseURL) {
            this.baseURL = baseURL;
            return this;
        }

        public Builder isDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public HttpBuilder build() {
            return new HttpBuilder(this);
        }
    }
}
