package com.fenmetix.libsupersdk.util;

import com.fenmetix.libsupersdk.asdk.PaySDKCallback;
import com.fenmetix.libsupersdk.asdk.UserSDKCallback;
import com.fenmetix.libsupersdk.common.IInfoListener;
import com.fenmetix.libsupersdk.constants.ErrorAction;
import com.fenmetix.libsupersdk.interceptor.Interceptor;
import com.fenmetix.libsupersdk.manager.DataManager;
import com.fenmetix.libsupersdk.manager.HttpManager;
import com.fenmetix.libsupersdk.model.AResData;
import com.fenmetix.libsupersdk.model.ErrorInfo;
import com.fenmetix.libsupersdk.model.PayInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The SuperSDK server's user and order calls.
 */
public class SDKUtil {

    /**
     * Has the server verify the channel's user and answers the game with login success (the
     * server's supersdk_uid) or failure. The interceptor sees the answer first; when it returns
     * true nothing more is done.
     */
    public static void doVerifyUser(String openId, String token, String ext, Map<String, String> extra,
                                    final Interceptor<AResData> interceptor) {
        DataManager dm = DataManager.getInstance();
        Map<String, String> params = new HashMap<>(extra);
        params.put("app_id", dm.getAppId());
        params.put("channel_id", dm.getAppChannelId());
        params.put("open_id", openId);
        params.put("token", token);
        params.put("ext", ext);
        HttpManager.requestServer("user/verify", params, new IInfoListener() {
            @Override
            public void onGotInfo(AResData data) {
                if (interceptor != null && interceptor.intercept(data)) {
                    return;
                }
                if (data.isOk() && data.getData("supersdk_uid") != null) {
                    UserSDKCallback.getInstance().loginSuccess(data);
                } else {
                    UserSDKCallback.getInstance().loginFail(new ErrorInfo(ErrorAction.SDK_LOGIN_FAILED, data.getMsg()));
                }
            }
        });
    }

    /**
     * Has the server create an order for the current user from the game's pay data.
     */
    public static void createOrder(Map<String, String> paymentData, IInfoListener listener) {
        DataManager dm = DataManager.getInstance();
        Map<String, String> params = new HashMap<>(paymentData);
        params.put("app_id", dm.getAppId());
        params.put("channel_id", dm.getAppChannelId());
        params.put("supersdk_uid", dm.getCurUID());
        HttpManager.requestServer("order/create", params, listener);
    }

    /**
     * Has the server check the paid order (with the channel's order data) and answers the game
     * with pay success or failure.
     */
    public static void checkOrder(PayInfo payInfo, Map<String, String> extra) {
        Map<String, String> params = new HashMap<>(extra);
        params.put("app_id", DataManager.getInstance().getAppId());
        params.put("order_id", payInfo.getOrderId());
        HttpManager.requestServer("order/check", params, new IInfoListener() {
            @Override
            public void onGotInfo(AResData data) {
                if (data.isOk()) {
                    PaySDKCallback.getInstance().paySuccess(data);
                } else {
                    PaySDKCallback.getInstance().payFail(new ErrorInfo(ErrorAction.SDK_PAY_FAIL, data.getMsg()));
                }
            }
        });
    }
}
