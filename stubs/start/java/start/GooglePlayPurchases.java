/*
 * Stand-in for Google Play's record of purchases, which a real OpenSDK server asks about a purchase token before it
 * marks an order paid. Nothing here buys anything: only a test records a purchase (as Google Play would after a real
 * payment), so only a test can make a paid one. OpenSDKServer hands open/payments/{id} to verify().
 */
package start;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class GooglePlayPurchases {
    private static final Gson GSON = new Gson();
    /** purchase token -> product id, for the purchases Google Play made and no order has used yet. */
    private static final Map<String, String> purchases = new HashMap<>();

    /** Google Play's side of a purchase: the token it gave for one unit of the product. */
    public static synchronized void record(String purchaseToken, String productId) {
        purchases.put(purchaseToken, productId);
    }

    /**
     * An unpaid order becomes paid when the purchase token it brings was given for the order's product; the token is
     * then used up. Any other request fails and leaves the order unpaid.
     */
    static synchronized String verify(Map<String, Object> payment, Map<String, String> request) {
        String token = request.get("purchase_token");
        Object product = payment.get("product_id");
        if (!"WAIT".equals(payment.get("pay_status")) || token == null || product == null
                || !product.equals(purchases.get(token)) || !product.equals(request.get("product_id"))) {
            return "{\"status\":\"fail\",\"error_msg\":\"the purchase could not be verified\"}";
        }
        purchases.remove(token);
        payment.put("pay_status", "SUCCESS");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "ok");
        answer.put("extra", new HashMap<String, String>());
        answer.put("payment", payment);
        return GSON.toJson(answer);
    }
}
