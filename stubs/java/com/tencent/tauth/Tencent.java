/*
 * Stand-in for Tencent QQ's Open SDK (com.tencent.tauth), which Maven Central does not serve: a plain share client.
 * A share is checked, then handed to the QQ app (package com.tencent.mobileqq) with startActivityForResult;
 * QQ's answer comes back through the activity's onActivityResult to onActivityResultData: RESULT_OK with
 * "key_error_code" 0 (and "key_response", JSON) is done, another code is an error ("key_error_msg",
 * "key_error_detail"), any other result code is a cancel.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

public class Tencent {
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;
    public static final int ERROR_PARAM = -6;
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION_SHARE_TO_QQ = "com.tencent.mobileqq.action.SHARE_TO_QQ";
    public static final String ACTION_SHARE_TO_QZONE = "com.tencent.mobileqq.action.SHARE_TO_QZONE";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    /** Null without an app id, as nothing can be shared then. */
    public static Tencent createInstance(String appId, Context context) {
        return TextUtils.isEmpty(appId) ? null : new Tencent(appId);
    }

    /** req_type 1: a web page (title, targetUrl); 5: a local image (imageLocalUrl). */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        int type = params.getInt("req_type", 1);
        String error = null;
        if (type == 5) {
            String path = params.getString("imageLocalUrl");
            if (path == null || !new File(path).isFile()) error = "imageLocalUrl is not a file";
        } else if (TextUtils.isEmpty(params.getString("title")) || TextUtils.isEmpty(params.getString("targetUrl"))) {
            error = "title and targetUrl are required";
        }
        share(activity, ACTION_SHARE_TO_QQ, REQUEST_QQ_SHARE, params, error, listener);
    }

    /** A web page (req_type 1: title, targetUrl) on Qzone. */
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        String error = TextUtils.isEmpty(params.getString("title")) || TextUtils.isEmpty(params.getString("targetUrl"))
                ? "title and targetUrl are required" : null;
        share(activity, ACTION_SHARE_TO_QZONE, REQUEST_QZONE_SHARE, params, error, listener);
    }

    /** Local images (req_type 3: imageUrl, a list of paths) published on Qzone. */
    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        ArrayList<String> images = params.getStringArrayList("imageUrl");
        String error = null;
        if (images == null || images.isEmpty()) {
            error = "imageUrl is required";
        } else {
            for (String path : images) {
                if (path == null || !new File(path).isFile()) error = "imageUrl is not a file: " + path;
            }
        }
        share(activity, ACTION_SHARE_TO_QZONE, REQUEST_QZONE_SHARE, params, error, listener);
    }

    private void share(Activity activity, String action, int requestCode, Bundle params, String error,
                       IUiListener listener) {
        if (error != null) {
            listener.onError(new UiError(ERROR_PARAM, "param error", error));
            return;
        }
        Intent intent = new Intent(action).setPackage(QQ_PACKAGE).putExtras(params).putExtra("appid", appId);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(ERROR_PARAM, "QQ is not installed", e.getMessage()));
        }
    }

    /** Hands QQ's answer to a share to the listener; false when the request code is no share of this SDK. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
            return true;
        }
        int code = data.getIntExtra("key_error_code", 0);
        if (code != 0) {
            listener.onError(new UiError(code, data.getStringExtra("key_error_msg"), data.getStringExtra("key_error_detail")));
            return true;
        }
        String response = data.getStringExtra("key_response");
        try {
            listener.onComplete(new JSONObject(TextUtils.isEmpty(response) ? "{}" : response));
        } catch (JSONException e) {
            listener.onError(new UiError(ERROR_PARAM, "bad response", response));
        }
        return true;
    }
}
