/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer (the game engine's view): a plain view that
 * fills the screen, the current activity, and UnitySendMessage, which prints each message as one
 * line and records it.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends View {
    public static Activity currentActivity;
    private static final List<String> sentMessages = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
        setBackgroundColor(Color.rgb(24, 48, 96));
        setFocusable(true);
        setFocusableInTouchMode(true);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(48);
    }

    /**
     * Prints "UnitySendMessage(obj, method, message)" and keeps that line.
     */
    public static void UnitySendMessage(String obj, String method, String message) {
        String line = "UnitySendMessage(" + obj + ", " + method + ", " + message + ")";
        synchronized (sentMessages) {
            sentMessages.add(line);
        }
        System.out.println(line);
    }

    public static List<String> getSentMessages() {
        synchronized (sentMessages) {
            return new ArrayList<>(sentMessages);
        }
    }

    public static void clearSentMessages() {
        synchronized (sentMessages) {
            sentMessages.clear();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawText("Game", getWidth() / 2f, getHeight() / 2f, paint);
    }
}
