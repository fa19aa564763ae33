package com.fenmetix.opensdk.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import java.io.File

object ImageUtils {

    /**
     * The picked picture as a file Uri where the media store knows its file, else the picked Uri itself.
     */
    fun getUri(data: Intent, context: Context): Uri {
        val uri = data.data ?: return Uri.EMPTY
        if (uri.scheme != "content") return uri
        context.contentResolver.query(uri, arrayOf(MediaStore.Images.ImageColumns.DATA), null, null, null)?.use {
            if (it.moveToFirst()) {
                val path = it.getString(0)
                if (!path.isNullOrEmpty()) return Uri.fromFile(File(path))
            }
        }
        return uri
    }
}
