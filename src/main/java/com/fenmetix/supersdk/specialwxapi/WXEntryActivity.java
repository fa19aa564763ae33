/*
 * Handles callbacks from the WeChat OpenSDK: each time the activity starts or gets a new intent,
 * it builds an IWXAPI with the id from AndroidUtil.getAppMetaData under "WX_SHARE_APP_ID", passes
 * it the current intent, and forwards any response to ScreenShotUtil.doShareCallback, while
 * requests are ignored.
 */
package com.fenmetix.supersdk.specialwxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.fenmetix.libsupersdk.util.AndroidUtil;
import com.fenmetix.supersdk.util.ScreenShotUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI iwxapi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, otherwise Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(AndroidUtil.getLayoutIdentifier(this, "activity_wx_entry"));
        initData();
    }

    private void initData() {
        iwxapi = WXAPIFactory.createWXAPI(this, AndroidUtil.getAppMetaData(this, "WX_SHARE_APP_ID"), false);
        // The SDK reads this intent and calls back onReq or onResp on this activity.
        iwxapi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        ScreenShotUtil.doShareCallback(this, baseResp);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets initData's getIntent() see the new intent instead of
        // the one that first launched the activity.
        setIntent(intent);
        initData();
    }
}
