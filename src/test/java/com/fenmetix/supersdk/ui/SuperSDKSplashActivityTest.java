/*
 * Drives the splash activity on Robolectric's main looper one task at a time and records the
 * colour of each visible image whenever it changes. It then checks that the three splash images
 * appear in order, and that finishing sends one message to the game object and callback named in
 * the intent extras.
 */
package com.fenmetix.supersdk.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SuperSDKSplashActivityTest {
    @Test
    public void splashShowsEachAssetImageInTurnThenTellsTheGame() {
        // Clears messages recorded by earlier tests so the final check sees only this run's.
        UnityPlayer.clearSentMessages();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SuperSDKSplashActivity.class)
                .putExtra("unityObj", "Game").putExtra("unityPluginCallback", "OnSplash");
        SuperSDKSplashActivity splash = Robolectric.buildActivity(SuperSDKSplashActivity.class, intent).create().get();
        ViewGroup frame = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);

        // the colour of each image shown, in turn, frame by frame
        List<Integer> shown = new ArrayList<>();
        // Runs queued main-looper tasks one at a time until the activity finishes; the 100000 cap
        // ends the loop if it never does.
        for (int i = 0; i < 100000 && !splash.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            for (int c = 0; c < frame.getChildCount(); c++) {
                ImageView image = (ImageView) frame.getChildAt(c);
                // The top-left pixel stands for the colour of the whole image.
                int colour = ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
                // A colour is added only when its image is visible and the colour differs from the
                // last one recorded, so an image shown over many tasks counts once; red, red,
                // green gives [red, green].
                if (image.getVisibility() == View.VISIBLE && (shown.isEmpty() || shown.get(shown.size() - 1) != colour)) {
                    shown.add(colour);
                }
            }
        }
        // supersdk_splash_1.png (red), _2 (green), _3 (blue)
        assertEquals(List.of(0xFFC0392B, 0xFF27AE60, 0xFF2980B9), shown);
        assertEquals(List.of("UnitySendMessage(Game, OnSplash, finish)"), UnityPlayer.getSentMessages());
    }
}
