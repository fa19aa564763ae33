/*
 * Fingerprints the installed APK by combining an MD5 of its AndroidManifest.xml entry with an MD5
 * of the first signing certificate, then hashing that concatenation again. initMetaInfoMd5
 * computes the fingerprint once per app version code and caches it in the "SuperSDK" shared
 * preferences. getMetaInfoMd5 only reads that cache, so it returns "" until initMetaInfoMd5 has
 * run for the current version code.
 */
package com.fenmetix.libsupersdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.fenmetix.libsupersdk.manager.DataManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class MetaInfMd5Util {

    private static final String SP_NAME = "SuperSDK";
    private static String computerMd5(Activity context) {
        String packageSourcePath = context.getApplicationInfo().sourceDir; //获取APK的绝对路径
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(packageSourcePath);
            Enumeration<? extends ZipEntry> enumerationEntries = zipFile.entries();
            String androidManifestName = "";
            String sign = "";
            while (enumerationEntries.hasMoreElements()) {
                ZipEntry zipEntry = enumerationEntries.nextElement();
                String entryName = zipEntry.getName();
                // Only the first entry whose name ends with AndroidManifest.xml is hashed. If none
                // matches, the manifest part stays empty and the final hash covers the signature
                // hash alone.
                if(entryName.endsWith("AndroidManifest.xml")) {
                    long size = zipEntry.getSize();  //Gets the uncompressed size of the entry data, or -1 if not known
                    long time = zipEntry.getTime(); //Gets the last modification time of the entry
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                    String date = format.format(new Date(time));
                    LogUtil.d("META-INF file name:" + entryName);
                    LogUtil.d("META-INF file date:" + date);
                    LogUtil.d("META-INF file time:" + time);
                    LogUtil.d("META-INF file size:" + size);
                    androidManifestName = getMD5ByInputStream(zipFile.getInputStream(zipEntry));
                    break;
                }
            }
            sign = getKeystoreSign(context);
            LogUtil.d("AndroidManifest\u7684md5: "+androidManifestName);
            LogUtil.d("\u7b7e\u540d\u6587\u4ef6\u7684md5: "+sign);
            // The manifest hash is lowercase hex and the signature hash is uppercase. The
            // concatenated string is case-sensitive, so changing either casing changes the final
            // MD5.
            String mainMd5 = androidManifestName + sign;
            mainMd5 = getMD5ByString(mainMd5);
            LogUtil.d("\u6700\u7ec8\u7684md5: "+mainMd5);
            return mainMd5;

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an IOException opening or reading the APK. The zip file is still
        // closed in the finally block.
        return "";
    }

    public static String getKeystoreSign(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            // 取应用签名并计算其MD5
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature signatures[] = packageInfo.signatures;
            // Only the first signature is hashed. Any exception, including an empty signature
            // array, yields "".
            byte[] sigBytes = signatures[0].toByteArray();
            String signStr = getMD5ByBytes(sigBytes);
            return signStr.toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // 获取文件的MD5
    private static String getMD5ByInputStream(InputStream in) {
        StringBuilder hexString = new StringBuilder();
        try {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            int len = 0;
            byte[] buffer = new byte[1024];
            while ((len = in.read(buffer)) != -1) {
                messagedigest.update(buffer, 0, len);
            }
            byte[] md = messagedigest.digest();
            for (int i = 0; i < md.length; i++) {
                // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1. For
                // example, 0x0A becomes 0x10A, which is "10a", then "0a". This always gives two
                // lowercase digits per byte.
                hexString.append(Integer.toString((md[i] & 0xFF) + 0x100, 16).substring(1));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return hexString.toString();
    }

    // 获取String的MD5
    private static String getMD5ByString(String str) {
        try {
            return getMD5ByBytes(str.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String getMD5ByBytes(byte[] bytes) {
        try {
            // 创建一个提供信息摘要算法的对象，初始化为md5算法对象
            MessageDigest md = MessageDigest.getInstance("MD5");
            // 计算后获得字节数组
            md.update(bytes);
            byte[] bs = md.digest();
            // 把数组每一字节换成16进制连成md5字符串
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < bs.length; i++) {
                // Single-digit hex values are zero-padded. For example, 0x05 gives "5", which is
                // written as "05", so the output is always 32 characters.
                if (Integer.toHexString(0xFF & bs[i]).length() == 1) {
                    sb.append("0").append(Integer.toHexString(0xFF & bs[i]));
                } else
                    sb.append(Integer.toHexString(0xFF & bs[i]));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        return "";
    }

    public static String initMetaInfoMd5(Activity context) {
        if (context == null) {
            return "";
        }
        // The version code is appended to the key, so version 12 uses "package_meta_md512" and an
        // upgraded app recomputes the fingerprint instead of reusing the old one.
        String key = "package_meta_md5" + DataManager.getInstance().getAppVersionCode();
        SharedPreferences prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String previousValue = prefs.getString(key, "");
        if (previousValue.isEmpty()) {
            previousValue = computerMd5(DataManager.getInstance().getActivity());
            // commit() writes synchronously. An empty result from a failed computation is stored
            // but still counts as missing, so the next call retries.
            prefs.edit().putString(key, previousValue).commit();
        }
        return previousValue;
    }

    public static String getMetaInfoMd5(Activity context) {
        if (context == null) {
            return "";
        }
        String key = "package_meta_md5" + DataManager.getInstance().getAppVersionCode();
        SharedPreferences prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }
}
