package com.fenmetix.supersdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenmetix.libsupersdk.util.AndroidUtil;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebSplashTest {
    @Test
    public void splashShowsEachAssetImageInTurnThenTellsTheGame() {
        UnityPlayer.clearSentMessages();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SuperSDKSplashActivity.class)
                .putExtra("unityObj", "Game").putExtra("unityPluginCallback", "OnSplash");
        SuperSDKSplashActivity splash = Robolectric.buildActivity(SuperSDKSplashActivity.class, intent).setup().get();
        ViewGroup frame = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        long duration = Long.parseLong(AndroidUtil.getAppMetaData(splash, "SSDK_SPLASH_DURATION"));

        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < frame.getChildCount(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(duration / 2));
            for (int c = 0; c < frame.getChildCount(); c++) {
                ImageView image = (ImageView) frame.getChildAt(c);
                if (image.getVisibility() == View.VISIBLE) {
                    shown.add(((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(duration / 2));
        }
        // supersdk_splash_1.png (red), _2 (green), _3 (blue), one at a time
        assertEquals(List.of(0xFFC0392B, 0xFF27AE60, 0xFF2980B9), shown);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        assertEquals(List.of("UnitySendMessage(Game, OnSplash, finish)"), UnityPlayer.getSentMessages());
    }
}
