/*
 * Stand-in for the OpenSDK server: init config (sign-in types, pay platforms, contract, countries, user center URL, all
 * from the settings below), email and mobile captchas (printed instead of mailed/texted), captcha sign-in, sign-in with
 * a stored token, email binding, user data, a Twitter-like authorize page, and orders. Each request's "q" is decrypted
 * with the private key that matches the manifest's OPENSDK_PUBLIC_KEY; users, codes and orders are kept in memory.
 */
package start;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

public class OpenSDKServer {
    public static final int PORT = 18082;
    public static final String BASE_URL = "http://127.0.0.1:" + PORT + "/";
    public static final String GRANT_APP = "10001";
    public static final String CHANNEL = "google";

    // Settings that open/sdk/init gives (tests may change them before the app's first init).
    public static final List<String> SIGN_IN_TYPES =
            new ArrayList<>(Arrays.asList("EmailCode", "Dynamic", "Google", "Facebook", "Twitter"));
    public static final List<String> PAY_PLATFORMS = new ArrayList<>(Arrays.asList("GooglePlay"));
    public static String contractSwitch = "true";
    /** Seconds before another captcha may be asked for. */
    public static final int CAPTCHA_INTERVAL = 60;

    /** PKCS#8, Base64: the private half of the key pair whose public half is the manifest's OPENSDK_PUBLIC_KEY. */
    private static final String PRIVATE_KEY =
            "MIIEvAIBADANBgkqhkiG9w0BAQEFAASCBKYwggSiAgEAAoIBAQDmE57rCd/lVKJ/TurIMUpRYRG8WlRkAfsw6ZazZlWbJCRO12wi" +
            "wHwFY2A8B7XPQljvcUbsqX5meebwp6uKDIHt8+/zvOv08S1A2K8yk+DFg7FQ5lr4qdV1ptQOqj8FqIczXj2UreN6NG0/RK4yWmvd" +
            "zPe12Sk9LqBmJwJZCkx8OEAAoXIVnkb2YIuVzVLbaV//EqKPWFd+pM7PTY8E5KtGVzijYVMWfCCezKn/nkynoSzqLBDDB6yMj53+" +
            "xN7franK3nVO5U8bFh7OgBRT3FYV6eBMAdByRqpzGCCxSjSv0aUGwtlcMxNPdEYMF6lUfBfzFGx5CRb5mW6j+qN7HTpvAgMBAAEC" +
            "ggEAVsYwqknzoU1d6jEL+MwqUO4Q396btIpQwF5hQbFHeTdU4E18UdESFYApBAsOZaiK3Wf2TX0RmLnCQaKjXnIgMOxPZDitL5kk" +
            "ra/rx+IhJK1qG25+Agof4Xs1wIAyO8KXl2akSCabRHRwfau8HW6f/yv2gyXv2Uz0HwL4bjelqDVhyXt12nb089bib2yF6SyTibwO" +
            "rV1DyJDADcs088l8O09vywJkZINzvepZN6jehdyYBa2j/N5oZwZcjUZW4hiSoTIjA1cSer/qNhEpIbVDS5OdM39GhmqSQobVGzCd" +
            "cyC3vSkj4Lbtz+26EQYNh+8Pa3PstU+jJem+0CFbn4qYoQKBgQD3E5sI1lSKDMTzSF9/WskTe16+6R+ETFynWlGJ3KOfS+EoT/ND" +
            "apOXQI866sHb0QtIxGooBaBg3juRVyzhcGh3vpGZZbX2ug3c28yyHfL0bx5OF8hjiiKnjB042DKjTSinroioNr2RV/HjHCqaO+x1" +
            "gdokhBEeA6RY23Z45MmNIQKBgQDuYtbD6dmCjYEemAAFyfrhGoapNznqhwMsz6RdsxiQ7bW+MKODz6RH9atTavKnm+gR/smU/NNs" +
            "6YbBtbIpGxK/zU+oj5nT6MMlQQrrUtRfRrlq4zY65AR/jFRGbvNs87a9bsFPOC/AthK7hgTX5KFE1yh0eBB870yET0UW4k3FjwKB" +
            "gEKEuLyMV35DKdMFrRAwdOoV0NA9GwsXM+qqWkFvcW21lAyyWZ/Q1aNm8ii+gyqXAR66Iopb2W265vaeLasUBEwYtkJCK9cdCBZp" +
            "5pYdkgdU0yfbJ0wFKIdLJaLkMd3dLBDY4FnJQwgaUTj/oEid0W9hYkVqeOFHwbtaem7ZyZmBAoGATGDyutbEUCYShsDg0PoEHfen" +
            "ybPeJJyZkdP9r9/gMR9YqdVfrq3qzvuRpyqPENDNLGbcI5ZWD4FLIembabw456darIFGIjVjwR3z564kSVqZsfuWtou0PUGzBtYp" +
            "vHDhzhQcb8tq0W4E1nx8NMgWO75MQfTuI3lwpLvZQRnFHVUCgYAhpleWLWAF8g7BzjYwTtSrlR+UBj4wiXsDqfb7ro4nnNr9rTWJ" +
            "iFZvSSc2Bk5BbhalubKhze2nuHJV4qKbTgGFeMgmvPeMmJF9LTP3Zy7bVNk7vOC5S3lz5oLgauV7wMbCJNLUoqsh4X/QtxBjO7I2" +
            "Lm1GC8qS71RjV+ZQ85S6eg==";

    /** need_bind: bind an email or skip (see BindType). */
    private static final int BIND_EMAIL_OPTIONAL = 2;

    private static HttpServer server;
    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, User> users = new LinkedHashMap<>();
    /** "email:<address>" or "mobile:<country>:<number>" -> the code last sent there. */
    private static final Map<String, String> codes = new HashMap<>();
    /** Twitter-like oauth_token -> verifier. */
    private static final Map<String, String> oauthTokens = new HashMap<>();
    private static final Map<String, Map<String, Object>> payments = new HashMap<>();

    static class User {
        String openId;
        String userId;
        String token;
        String email;
        String mobile;
        String nickname;
    }

    /** Starts the server once; later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        s.createContext("/", OpenSDKServer::handle);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "opensdk-server");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        server = s;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        Map<String, String> form = SuperSDKServer.form(ex);
        String answer;
        String type = "application/json; charset=utf-8";
        synchronized (OpenSDKServer.class) {
            if (path.startsWith("page/") || path.equals("twitter/authorize")) {
                answer = page(path, form);
                type = "text/html; charset=utf-8";
            } else {
                answer = api(path, form);
            }
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String api(String path, Map<String, String> form) {
        Map<String, String> request;
        try {
            request = decrypt(form.get("q"));
        } catch (Exception e) {
            return fail("bad request data");
        }
        if (!GRANT_APP.equals(request.get("grant_app")) || !GRANT_APP.equals(form.get("v"))) {
            return fail("unknown app");
        }
        if (path.startsWith("open/payments/")) {
            return verifyPayment(path.substring("open/payments/".length()), request);
        }
        switch (path) {
            case "open/sdk/init":
                return init();
            case "open/captcha/email":
                if (!validEmail(request.get("email"))) {
                    return fail("invalid email address");
                }
                return captcha("email:" + request.get("email"));
            case "open/login/email": {
                if (!checkCode("email:" + request.get("email"), request.get("code"))) {
                    return fail("wrong verification code");
                }
                User user = find("email", request.get("email"));
                if (user == null) {
                    user = newUser(request.get("email").split("@")[0]);
                    user.email = request.get("email");
                }
                return userResponse(user);
            }
            case "open/captcha/mobile":
                if (empty(request.get("mobile")) || empty(request.get("country_code"))) {
                    return fail("mobile and country_code are required");
                }
                return captcha("mobile:" + request.get("country_code") + ":" + request.get("mobile"));
            case "open/login/mobile": {
                if (!checkCode("mobile:" + request.get("country_code") + ":" + request.get("mobile"), request.get("code"))) {
                    return fail("wrong verification code");
                }
                String mobile = request.get("country_code") + ":" + request.get("mobile");
                User user = find("mobile", mobile);
                if (user == null) {
                    user = newUser("m" + request.get("mobile").substring(Math.max(0, request.get("mobile").length() - 4)));
                    user.mobile = mobile;
                }
                return userResponse(user);
            }
            case "open/bind/email": {
                User user = signedIn(request);
                if (user == null) {
                    return fail("please sign in again");
                }
                if (!checkCode("email:" + request.get("email"), request.get("code"))) {
                    return fail("wrong verification code");
                }
                if (find("email", request.get("email")) != null) {
                    return fail("this email is bound to another account");
                }
                user.email = request.get("email");
                return userResponse(user);
            }
            case "open/login/token": {
                User user = signedIn(request);
                return user == null ? fail("the sign-in has expired, please sign in again") : userResponse(user);
            }
            case "open/user": {
                User user = signedIn(request);
                if (user == null) {
                    return fail("please sign in again");
                }
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("status", "ok");
                answer.put("user_info", userInfo(user));
                return GSON.toJson(answer);
            }
            case "open/twitter/token": {
                String token = randomHex(16);
                String verifier = randomHex(8);
                oauthTokens.put(token, verifier);
                System.out.println("[OpenSDKServer] twitter verifier for oauth_token " + token + ": " + verifier);
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("status", "ok");
                answer.put("token", BASE_URL + "twitter/authorize?oauth_token=" + token);
                return GSON.toJson(answer);
            }
            case "open/login/twitter": {
                String verifier = oauthTokens.get(request.get("oauth_token"));
                if (verifier == null || !verifier.equals(request.get("oauth_verifier"))) {
                    return fail("twitter authorization failed");
                }
                oauthTokens.remove(request.get("oauth_token"));
                return userResponse(newUser("tw" + (users.size() + 1)));
            }
            case "open/login/google":
                return fail("the Google token can not be verified");
            case "open/login/facebook":
                return fail("the Facebook token can not be verified");
            case "open/payments":
                return createPayment(request);
            default:
                return fail("unknown api " + path);
        }
    }

    private static String init() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("sign_in", mapOf("types", SIGN_IN_TYPES));
        map.put("pay", mapOf("platform", PAY_PLATFORMS));
        Map<String, Object> contract = new LinkedHashMap<>();
        contract.put("switch", contractSwitch);
        contract.put("contract_url", BASE_URL + "page/contract");
        contract.put("privacy_url", BASE_URL + "page/privacy");
        map.put("contract", contract);
        map.put("user_center", mapOf("url", BASE_URL + "page/usercenter"));
        List<Map<String, String>> countries = new ArrayList<>();
        countries.add(country("China", "CN", "+86"));
        countries.add(country("Japan", "JP", "+81"));
        countries.add(country("United States", "US", "+1"));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "ok");
        answer.put("country", countries);
        answer.put("init_map", map);
        return GSON.toJson(answer);
    }

    private static String captcha(String target) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        codes.put(target, code);
        System.out.println("[OpenSDKServer] captcha for " + target.substring(target.indexOf(':') + 1) + ": " + code);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "ok");
        answer.put("interval", CAPTCHA_INTERVAL);
        return GSON.toJson(answer);
    }

    /** A code is good once. */
    private static boolean checkCode(String target, String code) {
        if (code == null || !code.equals(codes.get(target))) {
            return false;
        }
        codes.remove(target);
        return true;
    }

    private static User newUser(String nickname) {
        User user = new User();
        user.userId = String.valueOf(500001 + users.size());
        user.openId = "op" + randomHex(12);
        user.token = randomHex(24);
        user.nickname = nickname;
        users.put(user.openId, user);
        return user;
    }

    private static User find(String field, String value) {
        for (User user : users.values()) {
            if (value != null && value.equals("email".equals(field) ? user.email : user.mobile)) {
                return user;
            }
        }
        return null;
    }

    private static User signedIn(Map<String, String> request) {
        User user = users.get(request.get("open_id"));
        return user != null && user.token.equals(request.get("token")) ? user : null;
    }

    private static Map<String, Object> userInfo(User user) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("email", user.email);
        info.put("mobile", user.mobile);
        info.put("user_id", user.userId);
        return info;
    }

    private static String userResponse(User user) {
        Map<String, Object> login = new LinkedHashMap<>();
        login.put("user_info", userInfo(user));
        Map<String, Object> open = new LinkedHashMap<>();
        open.put("token", user.token);
        open.put("open_id", user.openId);
        login.put("open_info", open);
        login.put("extra", mapOf("nickname", user.nickname));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "ok");
        answer.put("is_visitor", false);
        answer.put("is_mobile", user.mobile != null);
        answer.put("need_bind", user.email == null ? BIND_EMAIL_OPTIONAL : 0);
        answer.put("user", login);
        return GSON.toJson(answer);
    }

    private static String createPayment(Map<String, String> request) {
        if (!users.containsKey(request.get("uid"))) {
            return fail("unknown user");
        }
        if (empty(request.get("product_id")) || empty(request.get("product_amount"))) {
            return fail("product_id and product_amount are required");
        }
        Map<String, Object> payment = new LinkedHashMap<>();
        payment.put("id", "OP" + String.format("%08d", payments.size() + 1));
        payment.put("uid", request.get("uid"));
        payment.put("currency", request.get("currency"));
        payment.put("product_id", request.get("product_id"));
        payment.put("pay_status", "WAIT");
        payment.put("payment_amount", request.get("product_amount"));
        payments.put((String) payment.get("id"), payment);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "ok");
        answer.put("extra", new HashMap<String, String>());
        answer.put("payment", payment);
        return GSON.toJson(answer);
    }

    /** Google Play's record (GooglePlayPurchases) decides whether the order's purchase is paid. */
    private static String verifyPayment(String id, Map<String, String> request) {
        return payments.containsKey(id) ? GooglePlayPurchases.verify(payments.get(id), request) : fail("unknown payment " + id);
    }

    private static String page(String path, Map<String, String> form) {
        switch (path) {
            case "page/contract":
                return html("User Agreement", "<p>The terms of use of this game.</p>");
            case "page/privacy":
                return html("Privacy Policy", "<p>How this game uses your data.</p>");
            case "page/usercenter":
                return html("User Center", "<p id='user'></p>"
                        + "<script>function onInit(s){document.getElementById('user').innerText=s;}"
                        + "Android.init(JSON.stringify({callback:'onInit'}));</script>"
                        + "<button onclick='Android.switchAccount()'>Switch account</button>"
                        + "<button onclick='Android.login()'>Sign in</button>"
                        + "<button onclick='Android.logout()'>Log out</button>"
                        + "<button onclick='Android.exit()'>Close</button>");
            default:
                String token = form.get("oauth_token");
                String verifier = oauthTokens.get(token);
                return html("Authorize", verifier == null ? "<p>Unknown request.</p>"
                        : "<p>Verifier: " + verifier + "</p><button onclick=\"router.onSuccess('" + token + "','"
                        + verifier + "')\">Authorize</button>");
        }
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + title + "</title></head><body><h3>" + title
                + "</h3>" + body + "</body></html>";
    }

    /** q: Base64 of the RSA blocks (PKCS#1 v1.5, one per key length) of the JSON map. */
    static Map<String, String> decrypt(String q) throws Exception {
        PrivateKey key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] data = Base64.getDecoder().decode(q);
        int block = 256;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += block) {
            out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
        }
        Map<String, Object> map = GSON.fromJson(out.toString("UTF-8"), new TypeToken<Map<String, Object>>() {
        }.getType());
        Map<String, String> request = new HashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            request.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
        }
        return request;
    }

    private static Map<String, Object> mapOf(String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }

    private static Map<String, String> country(String name, String code, String number) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("name", name);
        map.put("code", code);
        map.put("number", number);
        return map;
    }

    private static boolean validEmail(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String fail(String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "fail");
        answer.put("error_msg", msg);
        return GSON.toJson(answer);
    }
}
