package com.fenmetix.libsupersdk.asdk;

import com.fenmetix.libsupersdk.model.AResData;
import com.fenmetix.libsupersdk.util.JSONUtil;
import com.fenmetix.supersdk.SuperSDKMessager;

import java.util.Map;

/**
 * Tells the game the result of a pay request (pay results, JSON with "type").
 */
public class PaySDKCallback {
    private static final PaySDKCallback INSTANCE = new PaySDKCallback();

    public static PaySDKCallback getInstance() {
        return INSTANCE;
    }

    /**
     * data is the server's answer to the order check; its order_id goes to the game.
     */
    public void paySuccess(AResData data) {
        Map<String, String> msg = UserSDKCallback.result("pay_success", null);
        msg.put("order_id", data.getData("order_id"));
        SuperSDKMessager.sendMessage(SuperSDKMessager.TYPE_PAY, null, null, JSONUtil.mapToJsonStr(msg));
    }

    public void payFail(AResData error) {
        SuperSDKMessager.sendMessage(SuperSDKMessager.TYPE_PAY, null, null, JSONUtil.mapToJsonStr(UserSDKCallback.result("pay_fail", error)));
    }

    public void payCancel() {
        SuperSDKMessager.sendMessage(SuperSDKMessager.TYPE_PAY, null, null, JSONUtil.mapToJsonStr(UserSDKCallback.result("pay_cancel", null)));
    }
}
