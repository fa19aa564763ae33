/*
 * Stand-in for the SuperSDK server: verifies channel users (gives the SuperSDK uid), creates and
 * checks orders, gives an app's submit config (privacySwitch) and makes short URLs. It keeps
 * everything in memory and checks each request's sign with the app's secret.
 */
package start;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class SuperSDKServer {
    public static final int PORT = 18081;
    public static final String APP_ID = "1001";
    public static final String APP_SECRET = "ssdk-secret-1001";
    /** Key that the share plugin signs its short-URL requests with. */
    static final String SHARE_SIGN_KEY = "YOUR_SIGN_KEY";

    private static HttpServer server;
    private static final Map<String, String> apps = new HashMap<>();
    private static final Map<String, String> uids = new HashMap<>();
    private static final Map<String, Map<String, String>> orders = new HashMap<>();
    private static final Map<String, String> shortUrls = new HashMap<>();

    static {
        apps.put(APP_ID, APP_SECRET);
    }

    /**
     * Starts the server once; later calls do nothing. A port already taken is taken to be this
     * server started by another class loader of the same run (each Robolectric sandbox has its own).
     */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        HttpServer s;
        try {
            s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException e) {
            System.err.println("SuperSDKServer: port " + PORT + " already serving");
            return;
        }
        s.createContext("/", SuperSDKServer::handle);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "supersdk-server");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        server = s;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> fields = form(ex);
        String answer;
        synchronized (SuperSDKServer.class) {
            if (path.equals("/api/add")) {
                answer = shortUrl(fields);
            } else if (path.startsWith("/s/") && shortUrls.containsKey(path.substring(3))) {
                ex.getResponseHeaders().add("Location", shortUrls.get(path.substring(3)));
                ex.sendResponseHeaders(302, -1);
                ex.close();
                return;
            } else {
                answer = app(path.substring(1), fields);
            }
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String app(String call, Map<String, String> fields) {
        String secret = apps.get(fields.get("app_id"));
        if (secret == null) {
            return fail("unknown app_id");
        }
        if (!sign(fields, secret).equals(fields.get("sign"))) {
            return fail("bad sign");
        }
        Map<String, String> data = new HashMap<>();
        switch (call) {
            case "user/verify": {
                if (empty(fields.get("open_id")) || empty(fields.get("token"))) {
                    return fail("open_id and token are required");
                }
                String key = fields.get("app_id") + "/" + fields.get("channel_id") + "/" + fields.get("open_id");
                if (!uids.containsKey(key)) {
                    uids.put(key, String.valueOf(100000001 + uids.size()));
                }
                data.put("supersdk_uid", uids.get(key));
                return ok(data);
            }
            case "order/create": {
                if (!uids.containsValue(fields.get("supersdk_uid"))) {
                    return fail("user not logged in");
                }
                if (empty(fields.get("product_id")) || empty(fields.get("order_amount"))) {
                    return fail("product_id and order_amount are required");
                }
                for (String k : new String[]{"supersdk_uid", "cp_order_id", "product_id", "product_name", "order_amount",
                        "currency_type", "ext"}) {
                    data.put(k, fields.get(k) == null ? "" : fields.get(k));
                }
                String orderId = "SS" + fields.get("app_id") + String.format("%08d", orders.size() + 1);
                data.put("order_id", orderId);
                data.put("app_id", fields.get("app_id"));
                data.put("status", "created");
                orders.put(orderId, data);
                return ok(data);
            }
            case "order/check": {
                Map<String, String> order = orders.get(fields.get("order_id"));
                if (order == null || !order.get("app_id").equals(fields.get("app_id"))) {
                    return fail("no such order");
                }
                if (empty(fields.get("sdk_order_id"))) {
                    return fail("sdk_order_id is required");
                }
                String known = order.get("sdk_order_id");
                if (known != null && !known.equals(fields.get("sdk_order_id"))) {
                    return fail("order already paid by another channel order");
                }
                order.put("sdk_order_id", fields.get("sdk_order_id"));
                order.put("status", "paid");
                return ok(order);
            }
            case "config/submit":
                data.put("privacySwitch", "true");
                data.put("share_display_switch", "true");
                data.put("is_show_qrcode", "1");
                return ok(data);
            default:
                return fail("unknown call " + call);
        }
    }

    private static String shortUrl(Map<String, String> fields) {
        if (!sign(fields, SHARE_SIGN_KEY).equals(fields.get("sign")) || empty(fields.get("url"))) {
            return fail("bad request");
        }
        String code = Integer.toString(shortUrls.size() + 1, 36);
        shortUrls.put(code, fields.get("url"));
        return "{\"status\":\"ok\",\"result\":" + quote("http://127.0.0.1:" + PORT + "/s/" + code) + "}";
    }

    /** lower-case MD5 of the sorted "k=v&..." (without sign) followed by the key. */
    static String sign(Map<String, String> fields, String key) {
        List<String> keys = new ArrayList<>(fields.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            if (!k.equals("sign")) {
                sb.append(sb.length() > 0 ? "&" : "").append(k).append('=').append(fields.get(k));
            }
        }
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest((sb + key).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : d) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The query's and the posted body's fields (OpenSDKServer reads its requests with it too). */
    static Map<String, String> form(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(buf);
        }
        String text = buf.toString(StandardCharsets.UTF_8);
        if (ex.getRequestURI().getRawQuery() != null) {
            text = ex.getRequestURI().getRawQuery() + (text.isEmpty() ? "" : "&" + text);
        }
        Map<String, String> fields = new HashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            fields.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String ok(Map<String, String> data) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : data.entrySet()) {
            sb.append(sb.length() > 0 ? "," : "").append(quote(e.getKey())).append(':').append(quote(e.getValue()));
        }
        return "{\"status\":\"ok\",\"msg\":\"\",\"data\":{" + sb + "}}";
    }

    private static String fail(String msg) {
        return "{\"status\":\"fail\",\"msg\":" + quote(msg) + "}";
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}
