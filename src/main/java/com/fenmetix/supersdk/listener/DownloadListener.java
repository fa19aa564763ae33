/*
 * Callback for a download that ends with an error message or a Bitmap.
 */
package com.fenmetix.supersdk.listener;

import android.graphics.Bitmap;

public interface DownloadListener {
    void onError(String message);

    void onFinish(Bitmap bitmap);
}
