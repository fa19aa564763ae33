/*
 * Hosts the Unity player in a full-screen activity that keeps the screen on, and forwards each
 * event it overrides to SuperSDKWrapper. Lifecycle, result, permission and intent callbacks call
 * the wrapper after the superclass. Destroy, back, configuration, save, restore and focus
 * callbacks call the wrapper first. For key and touch input the wrapper goes first, and the
 * superclass only sees the event when the wrapper returns false.
 */
package com.fenmetix.supersdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.fenmetix.libsupersdk.SuperSDK;
import com.fenmetix.libsupersdk.SuperSDKWrapper;
import com.fenmetix.libsupersdk.util.LogUtil;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate, because requestWindowFeature
        // throws once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);     //保持常亮
        // The wrapper is initialized only after the player view is in place, so SDK setup runs
        // against a live content view.
        initUnityPlayer();
        SuperSDKWrapper.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SuperSDKWrapper.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SuperSDKWrapper.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SuperSDKWrapper.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SuperSDKWrapper.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SuperSDKWrapper.onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SuperSDKWrapper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SuperSDKWrapper.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // The wrapper is torn down and SuperSDK is released before super.onDestroy, while the
        // activity is still alive.
        LogUtil.d("supersdk", "destroy");
        SuperSDKWrapper.onDestroy();
        SuperSDK.release();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.d("onRequestPermissionResult");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SuperSDKWrapper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // The wrapper sees the back press before the default handling, which may finish the
        // activity.
        LogUtil.d("onBackPressed");
        SuperSDKWrapper.onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil.d("onConfigurationChanged");
        SuperSDKWrapper.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        LogUtil.d("onSaveInstance");
        SuperSDKWrapper.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        LogUtil.d("onRestoreInstance");
        SuperSDKWrapper.onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtil.d("onWindowFocusChanged");
        SuperSDKWrapper.onWindowFocusChanged(hasFocus);
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This short-circuits: a true result from the wrapper consumes the key, and
        // super.onKeyDown is then skipped.
        return SuperSDKWrapper.KeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return SuperSDKWrapper.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touch events follow the same short-circuit as keys, so a true result from the wrapper
        // hides the touch from the Unity player.
        return SuperSDKWrapper.dispatchTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    /**
     * This must run after super.onCreate. It assigns a GameControllerUnityPlayer to mUnityPlayer,
     * shows it, and requests focus so input reaches it.
     */
    private void initUnityPlayer() {
        mUnityPlayer = new GameControllerUnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }
}
