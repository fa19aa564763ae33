package com.fenmetix.libsupersdk.model;

/**
 * The order that the SuperSDK server created for a pay request.
 */
public class PayInfo {
    private final AResData resData;

    public PayInfo(AResData resData) {
        this.resData = resData;
    }

    /**
     * Ok when the server answered ok with an order id.
     */
    public boolean isOk() {
        String orderId = getOrderId();
        return resData.isOk() && orderId != null && !orderId.isEmpty();
    }

    public String getOrderId() {
        return resData.getData("order_id");
    }

    public String getCurrencyType() {
        return resData.getData("currency_type");
    }

    public String getOrderAmount() {
        return resData.getData("order_amount");
    }

    public String getProductName() {
        return resData.getData("product_name");
    }

    public String getProductId() {
        return resData.getData("product_id");
    }
}
