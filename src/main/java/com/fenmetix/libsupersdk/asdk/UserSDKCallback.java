/*
 * Singleton that reports init and account outcomes to the game as TYPE_USER JSON messages through
 * SuperSDKMessager. Each message is a map that result builds with type and, on failure, code and
 * msg. Init success and login success are also posted on the bus before the game message, with the
 * stored activity as context. PaySDKCallback reuses result.
 */
package com.fenmetix.libsupersdk.asdk;

import com.fenmetix.libsupersdk.bus.BusProvider;
import com.fenmetix.libsupersdk.event.InitSuccessEvent;
import com.fenmetix.libsupersdk.event.LoginSuccessEvent;
import com.fenmetix.libsupersdk.manager.DataManager;
import com.fenmetix.libsupersdk.manager.StatusManager;
import com.fenmetix.libsupersdk.model.AResData;
import com.fenmetix.libsupersdk.util.JSONUtil;
import com.fenmetix.supersdk.SuperSDKMessager;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the game the results of init, login, logout and account switch (as user results, JSON
 * with "type"), and tells the plugins of init and login success on the bus.
 */
public class UserSDKCallback {
    private static final UserSDKCallback INSTANCE = new UserSDKCallback();

    public static UserSDKCallback getInstance() {
        return INSTANCE;
    }

    public void initSuccess() {
        // The flag is set before the event is posted, so subscribers reading StatusManager see
        // init as done.
        StatusManager.setInitSuccess(true);
        InitSuccessEvent event = new InitSuccessEvent();
        event.setContext(DataManager.getInstance().getActivity());
        BusProvider.getInstance().post(event);
        send("init_success", null);
    }

    public void initFail(AResData error) {
        StatusManager.setInitSuccess(false);
        send("init_fail", error);
    }

    /**
     * The server's supersdk_uid becomes the current user; the answer's extras go to the game too.
     */
    public void loginSuccess(AResData data) {
        String uid = data.getData("supersdk_uid");
        // Stored before the event and the message, so both carry the new user; logoutSuccess
        // clears it to an empty string.
        DataManager.getInstance().setCurUID(uid);
        LoginSuccessEvent event = new LoginSuccessEvent(uid);
        event.setContext(DataManager.getInstance().getActivity());
        BusProvider.getInstance().post(event);
        // A copy of the extras, so adding type and uid leaves the answer's map alone; those two
        // keys overwrite extras of the same names.
        Map<String, String> msg = new HashMap<>(data.getExtras());
        msg.put("type", "login_success");
        msg.put("uid", uid);
        SuperSDKMessager.sendMessage(SuperSDKMessager.TYPE_USER, null, null, JSONUtil.mapToJsonStr(msg));
    }

    public void loginFail(AResData error) {
        send("login_fail", error);
    }

    public void loginCancel() {
        send("login_cancel", null);
    }

    public void logoutSuccess() {
        DataManager.getInstance().setCurUID("");
        send("logout_success", null);
    }

    public void accountSwitchFail(AResData error) {
        send("account_switch_fail", error);
    }

    private void send(String type, AResData error) {
        SuperSDKMessager.sendMessage(SuperSDKMessager.TYPE_USER, null, null, JSONUtil.mapToJsonStr(result(type, error)));
    }

    static Map<String, String> result(String type, AResData error) {
        Map<String, String> msg = new HashMap<>();
        msg.put("type", type);
        if (error != null) {
            // The code becomes a string, for example 1001 gives "1001", so the map and its JSON
            // stay all strings.
            msg.put("code", String.valueOf(error.getCode()));
            msg.put("msg", error.getMsg());
        }
        return msg;
    }
}
