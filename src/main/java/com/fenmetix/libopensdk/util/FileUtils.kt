package com.fenmetix.libopensdk.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream

/**
 * Picture files for upload.
 */
object FileUtils {

    private const val MAX_SIDE = 1280

    /**
     * Writes the picture at path, scaled down to MAX_SIDE at most, as a JPEG into dir (the picture's own folder when
     * dir is empty) and returns that file.
     */
    fun compressFile(path: String, dir: String): File {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        var sample = 1
        while (bounds.outWidth / sample > MAX_SIDE || bounds.outHeight / sample > MAX_SIDE) {
            sample *= 2
        }
        val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
        val source = File(path)
        val out = File(if (dir.isEmpty()) source.parentFile else File(dir), "compressed_${source.nameWithoutExtension}.jpg")
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        bitmap.recycle()
        return out
    }
}
