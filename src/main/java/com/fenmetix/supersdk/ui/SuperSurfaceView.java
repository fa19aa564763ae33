package com.fenmetix.supersdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.PixelCopy;
import android.view.SurfaceView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 可截图的SurfaceView：View.draw画不出Surface的内容，截屏时由getBitmap读取
 */
public class SuperSurfaceView extends SurfaceView {

    public SuperSurfaceView(Context context) {
        super(context);
    }

    public SuperSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A new bitmap with what the surface shows now, or null when there is no surface or the copy fails.
     */
    public Bitmap getBitmap() {
        if (getWidth() <= 0 || getHeight() <= 0 || !getHolder().getSurface().isValid()) {
            return null;
        }
        final Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        final int[] result = {PixelCopy.ERROR_UNKNOWN};
        final CountDownLatch latch = new CountDownLatch(1);
        // The copy answers on another thread, so this thread can wait for it.
        HandlerThread thread = new HandlerThread("SuperSurfaceView");
        thread.start();
        try {
            PixelCopy.request(this, bitmap, copyResult -> {
                result[0] = copyResult;
                latch.countDown();
            }, new Handler(thread.getLooper()));
            latch.await(2, TimeUnit.SECONDS);
        } catch (Exception e) {
            result[0] = PixelCopy.ERROR_UNKNOWN;
        } finally {
            thread.quitSafely();
        }
        if (result[0] != PixelCopy.SUCCESS) {
            bitmap.recycle();
            return null;
        }
        return bitmap;
    }
}
