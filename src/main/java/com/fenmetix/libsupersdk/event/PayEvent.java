package com.fenmetix.libsupersdk.event;

import java.util.Map;

/**
 * The order that the game asks to pay, e.g. product_id, product_name, order_amount, currency_type.
 */
public class PayEvent extends BaseEvent {
    public PayEvent(Map<String, String> paymentData) {
        this.values = paymentData;
    }

    public Map<String, String> getPaymentData() {
        return values;
    }
}
