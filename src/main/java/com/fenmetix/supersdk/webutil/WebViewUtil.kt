/*
 * Stateless helpers for Tencent apps and images. They check whether WeChat or QQ is installed,
 * with WeChat first asked through its SDK and then by package name. They also build a time-stamped
 * transaction tag and turn a Bitmap into low-quality JPEG bytes or a re-decoded compressed Bitmap.
 */
package com.fenmetix.supersdk.webutil

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.fenmetix.libsupersdk.util.AndroidUtil
import com.fenmetix.libsupersdk.util.LogUtil
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.ByteArrayOutputStream

object WebViewUtil {
    /**
     * 判断微信是否安装
     */
    fun isWeChatAppInstalled(context: Activity): Boolean {
        // The WeChat app ID is read from app meta-data under the WX_APPID name. The SDK check
        // comes first, and the package scan below is only the fallback.
        val appId = AndroidUtil.getAppMetaData(context, WebViewKeys.WX_APPID)
        val api = WXAPIFactory.createWXAPI(context, appId)
        if (api.isWXAppInstalled) {
            return true
        }
        // 在已安装的应用中查找微信包名
        val installedPackages = context.packageManager.getInstalledPackages(0)
        if (installedPackages != null) {
            val size = installedPackages.size
            for (i in 0 until size) {
                // This match ignores case, while the QQ check below compares the package name
                // exactly.
                if (installedPackages[i].packageName.equals("com.tencent.mm", ignoreCase = true)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 判断QQ是否安装
     */
    fun isQQInstalled(context: Activity): Boolean {
        val packageManager = context.packageManager
        val installedPackages = packageManager.getInstalledPackages(0)
        if (installedPackages != null) {
            val size = installedPackages.size
            for (i in 0 until size) {
                if (installedPackages[i].packageName == "com.tencent.mobileqq") {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 生成交易标识：类型 + 时间戳
     */
    fun buildTransaction(type: String?): String {
        // Example: type "img" at time 1234 ms gives "img1234", and null gives "1234". Two calls in
        // the same millisecond give the same tag.
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }

    /**
     * bitmap转换为byte[]
     */
    fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        // JPEG quality 30 of 100 trades visible detail for small size, and any alpha channel is
        // lost.
        bmp.compress(Bitmap.CompressFormat.JPEG, 30, output)
        // The bitmap is recycled only after its bytes are written, so callers passing true must
        // not use bmp again.
        if (needRecycle) {
            bmp.recycle()
        }
        val result = output.toByteArray()
        try {
            output.close()
        } catch (e: Exception) {
            LogUtil.d(e.message)
        }
        return result
    }

    /**
     * Bitmap 压缩
     */
    fun bmpCompress(bmp: Bitmap): Bitmap {
        val output = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.JPEG, 30, output)
        val result = output.toByteArray()
        try {
            output.close()
        } catch (e: Exception) {
            LogUtil.d(e.message)
        }
        // Decoding the JPEG bytes gives a new Bitmap that carries the compression loss. The input
        // bmp is left unrecycled.
        return BitmapFactory.decodeByteArray(result, 0, result.size)
    }
}
