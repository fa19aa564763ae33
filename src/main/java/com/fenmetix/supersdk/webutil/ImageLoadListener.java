/*
 * Callback receiving a downloaded Bitmap, possibly null, or a cancellation.
 */
package com.fenmetix.supersdk.webutil;

import android.graphics.Bitmap;

public interface ImageLoadListener {
    void onResponse(Bitmap response);
    void onCancelled();
}
