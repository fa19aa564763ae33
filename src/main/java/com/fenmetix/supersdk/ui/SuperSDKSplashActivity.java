/*
 * Plays full-screen splash images from the supersdk_splash assets folder, each for a fixed time.
 * When done, it closes and, if the Intent named a Unity object and callback, sends "finish"
 * through SuperSDKMessager. Each image and its timing animation are built together and pushed onto
 * two parallel stacks in reverse order, so popping yields image 1 first. Each animation's end
 * callback hides its image and pops the next pair, chaining the whole show from a single start in
 * onCreate.
 */
package com.fenmetix.supersdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenmetix.libsupersdk.util.AndroidUtil;
import com.fenmetix.libsupersdk.util.TypeCheckUtil;
import com.fenmetix.supersdk.SuperSDKMessager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

/**
 * 闪屏界面
 */
public class SuperSDKSplashActivity extends Activity {
    /**
     * Meta-data key whose integer value, in ms, replaces the 2000 ms default shown per image.
     */
    private static final String SPLASH_DURATION = "SSDK_SPLASH_DURATION";
    private FrameLayout frameLayout;
    private int duration = 2000;
    private int splashCount = 0;
    /**
     * imageViews and alphaAnimations are filled in lockstep, so their tops belong to the same
     * image; every pop takes one from each to keep them paired.
     */
    private Stack<ImageView> imageViews;
    private Stack<AlphaAnimation> alphaAnimations;
    /**
     * When true, the final close fades in and out; otherwise it has no transition.
     */
    private boolean hasAnim;
    private String unityObj;
    private String unityPluginCallback;

    public SuperSDKSplashActivity(){
        imageViews = new Stack<>();
        alphaAnimations = new Stack<>();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /**隐藏标题*/
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null){
            hasAnim = intent.getBooleanExtra("hasAnim", false);
            unityObj = intent.getStringExtra("unityObj");
            unityPluginCallback = intent.getStringExtra("unityPluginCallback");
        }
        String sDuration = AndroidUtil.getAppMetaData(this, SPLASH_DURATION);
        if (!TextUtils.isEmpty(sDuration) && TypeCheckUtil.checkIsInt(sDuration)){
            // A missing or non-integer value keeps 2000 ms.
            duration = Integer.valueOf(sDuration);
        }
        frameLayout = createFrameLayout();
        // Must run after createFrameLayout, since it adds views to that layout. It must also
        // follow the duration lookup, which autoSlide reads when building each timer.
        getImagesFromAssets("supersdk_splash");
        setContentView(frameLayout);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Starts the first image; each end callback starts the next one. With no image, the
        // screen closes at once and tells Unity, as after the last image.
        if (!imageViews.isEmpty() && !alphaAnimations.isEmpty()) {
            // setAnimation attaches the animation to the view; its start callback makes the image
            // visible.
            imageViews.pop().setAnimation(alphaAnimations.pop());
        } else {
            finish();
            overridePendingTransition(0, 0);
            if (!TextUtils.isEmpty(unityObj) && !TextUtils.isEmpty(unityPluginCallback)) {
                SuperSDKMessager.sendMessage(SuperSDKMessager.TYPE_PLUGIN, unityObj, unityPluginCallback, "finish");
            }
        }
    }

    /**
     * 创建根布局
     * @return 根布局
     */
    private FrameLayout createFrameLayout(){
        FrameLayout layout = new FrameLayout(this);
        layout.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    /**
     * 根据路径，获取assets中图片
     * @param path assets中的目录
     */
    private void getImagesFromAssets(String path){
        try{
            String[] fileNames = getAssets().list(path);
            if (fileNames.length > 0) {
                splashCount = fileNames.length;
                String newPath;
                InputStream is;
                // File names are built from the count, counting down, so the folder must hold
                // supersdk_splash_1.png to supersdk_splash_N.png. With 3 files, images 3, 2, 1 are
                // pushed, then popped as 1, 2, 3.
                for (int i = fileNames.length; i > 0; i--) {
                    newPath = path + "/supersdk_splash_" + String.valueOf(i) + ".png";
                    is = getAssets().open(newPath);
                    Log.d("supersdk", newPath);
                    ImageView imageView = createImageView(BitmapFactory.decodeStream(is));
                    // Later views sit above earlier ones, but all start GONE, so only the running
                    // image shows.
                    frameLayout.addView(imageView);
                    imageViews.add(imageView);
                    is.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建ImageView
     * @param bitmap 要显示的图片
     * @return 创建的ImageView
     */
    private ImageView createImageView(Bitmap bitmap){
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setImageBitmap(bitmap);
        // FIT_XY stretches the image over the whole screen without keeping its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The timing animation is pushed in the same call that creates this view, which keeps the
        // two stacks paired.
        autoSlide(imageView);
        imageView.setVisibility(View.GONE);
        return imageView;
    }

    /**
     * 定时器，显示指定时长后自动切换到下一张
     * @param image 要显示的图片控件
     */
    private void autoSlide(final ImageView image){
        // Alpha stays at 1, so this only times how long the image shows, duration ms.
        AlphaAnimation animation = new AlphaAnimation(1, 1);
        animation.setDuration(duration);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                image.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                image.setVisibility(View.GONE);
                // After the last image both stacks are empty: the activity closes and notifies
                // Unity, and the pop below is skipped.
                if (imageViews.isEmpty()) {
                    frameLayout.setVisibility(View.GONE);
                    finish();
                    if (hasAnim){
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }else {
                        overridePendingTransition(0, 0);
                    }
                    if(!TextUtils.isEmpty(unityObj) && !TextUtils.isEmpty(unityPluginCallback)) {
                        Log.d("supersdk", "闪屏播放结束");
                        SuperSDKMessager.sendMessage(SuperSDKMessager.TYPE_PLUGIN, unityObj, unityPluginCallback, "finish");
                    }
                }
                if (!imageViews.isEmpty() && !alphaAnimations.isEmpty()) {
                    imageViews.pop().setAnimation(alphaAnimations.pop());
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        alphaAnimations.add(animation);
    }
}
