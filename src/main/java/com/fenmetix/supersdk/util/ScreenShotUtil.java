/*
 * Captures the current activity's screen by drawing every window root into one bitmap, then copies
 * in TextureView, GLSurfaceView and SuperSurfaceView content that a normal draw leaves out. The
 * SuperSurfaceView image is parked in static fields during the tree walk and merged beneath the
 * screenshot by screenShotShare. That result is saved as a PNG and its path handed to the share
 * activity. Share outcomes, from WeChat SDK responses or other channels, are posted as a plugin
 * event and stored on ScreenshotShare. It also builds a signed short-URL request and checks
 * whether WeChat is installed.
 */
package com.fenmetix.supersdk.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.fenmetix.libsupersdk.bus.BusProvider;
import com.fenmetix.libsupersdk.event.PluginEvent;
import com.fenmetix.libsupersdk.manager.DataManager;
import com.fenmetix.libsupersdk.manager.HttpManager;
import com.fenmetix.libsupersdk.manager.i.IHttpListener;
import com.fenmetix.libsupersdk.util.AndroidUtil;
import com.fenmetix.libsupersdk.util.EncryptUtil;
import com.fenmetix.libsupersdk.util.LogUtil;
import com.fenmetix.supersdk.android.ScreenshotShare;
import com.fenmetix.supersdk.listener.ShortUrlListener;
import com.fenmetix.supersdk.ui.SuperSDKScreenShotActivity;
import com.fenmetix.supersdk.ui.SuperSurfaceView;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenShotUtil {

    /**
     * Set by drawSurfaceView during a capture and read by screenShotShare afterwards to merge;
     * the bitmap is cleared once merged.
     */
    private static Bitmap surfaceViewBitmap;
    /**
     * Screen coordinates of that SuperSurfaceView, used as the offset when it is merged.
     */
    private static int[] surfaceViewLocation;

    /** The short URL service's path on the SuperSDK server. */
    private final static String SHORT_URL_PATH = "/api/add";
    /**
     * Throws IllegalArgumentException on a null activity; the bitmap takes the decor view's
     * current size, so it must already be laid out with a non-zero width and height.
     */
    private static Bitmap getScreenshotBitmap(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Parameter activity cannot be null.");
        }
        // Roots are drawn in list order, so each later window paints over the earlier ones.
        List<RootViewInfo> rootViews = FieldUtil.getRootViews(activity);
        View decorView = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
        drawRootsToBitmap(rootViews, bitmap);
        return bitmap;
    }

    private static void drawRootsToBitmap(List<RootViewInfo> rootViews, Bitmap bitmap){
        for(RootViewInfo root : rootViews){
            drawRootToBitmap(root, bitmap);
        }
    }

    private static void drawRootToBitmap(RootViewInfo rootView, Bitmap bitmap){
        // For a window with FLAG_DIM_BEHIND, a black layer with alpha 255 * dimAmount goes over
        // everything painted so far, before this root itself; dimAmount 0.6 gives alpha 153.
        if((rootView.getLayoutParams().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) == WindowManager.LayoutParams.FLAG_DIM_BEHIND){
            Canvas tempCanvas = new Canvas(bitmap);
            tempCanvas.drawARGB((int)(255 * rootView.getLayoutParams().dimAmount), 0, 0, 0);
        }
        Canvas canvas = new Canvas(bitmap);
        // Shifts the canvas to the root's screen position, so a dialog root at (40, 300) draws
        // from those pixel coordinates.
        canvas.translate(rootView.getLeft(), rootView.getTop());
        rootView.getView().draw(canvas);
        // View.draw leaves surface-backed content blank, so a second pass copies it in.
        drawUnDrawableViews(rootView.getView(), canvas);
    }

    /**
     * Walks the tree depth-first: for each child of a ViewGroup it recurses first and then copies
     * in that child's content if it is a TextureView, GLSurfaceView or SuperSurfaceView. The
     * drawing happens as a side effect, and the returned list only gathers the visited views.
     */
    private static ArrayList<View> drawUnDrawableViews(View view, final Canvas canvas){
        if(!(view instanceof ViewGroup)){
            ArrayList<View> retViews = new ArrayList<>();
            retViews.add(view);
            return retViews;
        }else{
            ArrayList<View> retViews = new ArrayList<>();
            ViewGroup viewGroup = (ViewGroup)view;
            for(int i = 0; i < viewGroup.getChildCount(); i++){
                View child = viewGroup.getChildAt(i);

                // 递归绘制
                ArrayList<View> childDrawViews = new ArrayList<>();
                childDrawViews.add(view);
                childDrawViews.addAll(drawUnDrawableViews(child, canvas));

                // TextureView was added in API 14, so that branch is gated on SDK_INT.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && child instanceof TextureView) {
                    TextureView textureView = (TextureView)child;
                    drawTextureView(textureView, canvas);
                }

                if(child instanceof GLSurfaceView){
                    final GLSurfaceView glSurfaceView = (GLSurfaceView) child;
                    drawGLSurfaceView(glSurfaceView, canvas);
                }

                /**
                 * 处理SurfaceView，获得其bitmap
                 */
                if(child instanceof SuperSurfaceView){
                    SuperSurfaceView superSurfaceView = (SuperSurfaceView) child;
                    drawSurfaceView(superSurfaceView, canvas);
                }

                retViews.addAll(childDrawViews);
            }
            return retViews;
        }
    }

    /**
     * 处理SurfaceView，获得其bitmap
     * @param surfaceView
     * @param canvas
     */
    private static void drawSurfaceView(SuperSurfaceView surfaceView, Canvas canvas) {
        // Only records the bitmap and position for screenShotShare to merge; the canvas is not
        // drawn on, and if several SuperSurfaceViews are found, the last one visited wins.
        surfaceViewBitmap = surfaceView.getBitmap();
        surfaceViewLocation = new int[2];

        surfaceView.getLocationOnScreen(surfaceViewLocation);
    }


    private static void drawGLSurfaceView(GLSurfaceView glSurfaceView, final Canvas canvas){
        // A view with no window token is not attached, so there is no surface to read and it is
        // skipped.
        if(glSurfaceView.getWindowToken() == null) {
            return;
        }

        int[] location = new int[2];
        glSurfaceView.getLocationOnScreen(location);

        int screenshotSize = glSurfaceView.getWidth() * glSurfaceView.getHeight();

        final int left = 0;
        final int top = 0;
        final int width = glSurfaceView.getWidth();
        final int height = glSurfaceView.getHeight();

        int[] bitmapBuffer = new int[screenshotSize];
        final IntBuffer bitmapByteBuffer = IntBuffer.wrap(bitmapBuffer);
        bitmapByteBuffer.position(0);

        // queueEvent runs the read on the GL thread, where the context is current; the latch then
        // blocks this thread, with no timeout, until the pixels are in bitmapBuffer.
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
               EGL10 egl = (EGL10) EGLContext.getEGL();
               // eglWaitGL and glFinish let pending GL commands complete, and the 200 ms sleep
               // adds a further wait before the read.
               egl.eglWaitGL();
               GL10 gl = (GL10) egl.eglGetCurrentContext().getGL();
               gl.glFinish();
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Reads the whole surface from its lower-left origin; the four bytes of each RGBA
                // pixel fill one int of bitmapBuffer.
                gl.glReadPixels(left, top, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, bitmapByteBuffer);
                countDownLatch.countDown();
            }
        });
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        int[] modifiedBitmapBuffer = new int[screenshotSize];

        // Index where the last row starts; row ind is written to row height - 1 - ind, so with
        // width 2 and height 3, row 0 (indexes 0 to 1) lands at indexes 4 to 5.
        final int reverseLineIndex = width * (height - 1);
        {
            // 原始bitmap是自下而上的，我们需要将其修正为自上而下
            for (int revInd = 0, ind = 0; ind < height; revInd++, ind++){
                for (int w = 0; w < width; w++) {
                    int in_idx = ind * width + w;
                    int out_idx = (reverseLineIndex - revInd * width + w);
                    int pixelIn = bitmapBuffer[in_idx];
                    int pixelOut = pixelIn;
                    // Keeps bytes 3 and 1 (mask 0xFF00FF00), then swaps bytes 0 and 2, so
                    // 0xAABBGGRR becomes 0xAARRGGBB, the ARGB order that createBitmap expects for
                    // int colors.
                    pixelOut = pixelOut  & (0xFF00FF00);
                    pixelOut = pixelOut | ((pixelIn << 16) & 0x00FF0000);
                    pixelOut = pixelOut | ((pixelIn >> 16) & 0x000000FF);
                    modifiedBitmapBuffer[out_idx] = pixelOut;
                }
            }
        }

        Bitmap glSurfaceBitmap = Bitmap.createBitmap(modifiedBitmapBuffer,
                width,
                height
                , Bitmap.Config.ARGB_8888);

        Paint paint = new Paint();
        // DST_ATOP keeps what the canvas already holds and fills in the GL pixels only where the
        // canvas is transparent, limited to the pasted bitmap's coverage.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        canvas.drawBitmap(glSurfaceBitmap, location[0], location[1], paint);
        // The temporary bitmap is freed at once, since the canvas already holds its pixels.
        glSurfaceBitmap.recycle();

    }

    private static void drawTextureView(TextureView textureView, final Canvas canvas){
        int[] location = new int[2];
        textureView.getLocationOnScreen(location);
        // getBitmap gives null when the TextureView has no surface yet, and then nothing is drawn.
        Bitmap textureBitmap = textureView.getBitmap();
        if(textureBitmap != null){
            Paint paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
            canvas.drawBitmap(textureBitmap, location[0], location[1], paint);
            textureBitmap.recycle();
        }
    }

    /**
     * 分享模块入口函数
     * @param activity
     */
    public static void screenShotShare(Activity activity, String savePath, String copyCode) {

        File file = new File(savePath);
        LogUtil.d("图片保存路径" + savePath);
        // A non-empty file already at savePath is reused as it is: no capture is taken, and the
        // share screen opens on it directly.
        if (file.exists() && (file.length() > 0)) {
            startShareActivity(activity, savePath, copyCode);
            return;
        }

        // A fresh capture is written to getFilePath's fixed location, not to savePath.
        Bitmap screenshotBitmap = getScreenshotBitmap(activity);
        // Non-null only if a SuperSurfaceView was found during this capture.
        if (surfaceViewBitmap != null) {
            // The surface image is placed at its recorded screen position beneath the screenshot.
            Bitmap bitmap = mergeBitmap(screenshotBitmap, surfaceViewBitmap, surfaceViewLocation[0], surfaceViewLocation[1]);
            /**
             * 处理bitmap之后，及时释放内存
             */
            screenshotBitmap.recycle();
            surfaceViewBitmap.recycle();
            // Clearing the static field stops a later capture without a SuperSurfaceView from
            // merging this recycled bitmap again.
            surfaceViewBitmap = null;

            saveAndShare(activity, bitmap,copyCode);
        } else {
            saveAndShare(activity,screenshotBitmap,copyCode);
        }
    }

    private static void saveAndShare(final Activity activity,final Bitmap bitmap,String copyCode) {
        String filePath = getFilePath(bitmap);
        // The bitmap is recycled on both the success and the failure path, so callers must not use
        // it afterwards.
        bitmap.recycle();

        // getFilePath returns "" when the file could not be written.
        if (TextUtils.isEmpty(filePath)) {
            //"保存图片失败"
            LogUtil.d("保存图片失败");
            // On failure only the log records it, and the share activity is not started.
            return;
        }

        startShareActivity(activity, filePath, copyCode);
    }


    private static String getFilePath(Bitmap bitmap) {
        String path = "";
        try {
            // Output always goes to screenshot/screenshot.png under the external storage root, and
            // mkdir creates only that one directory level.
            File dir = new File(Environment.getExternalStorageDirectory(), "screenshot");
            if (!dir.exists()) {
                dir.mkdir();
            }
            File screenshotFile = new File(dir, "screenshot.png");
            // Any earlier file of the same name is deleted first, so each capture replaces the
            // last one.
            if (screenshotFile.exists()) {
                screenshotFile.delete();
            }
            path = screenshotFile.getAbsolutePath();
            LogUtil.d("screenPath:" + path);
            // try-with-resources closes the stream even if compress throws; PNG is lossless, so
            // the quality value 100 has no effect.
            try (FileOutputStream out = new FileOutputStream(screenshotFile)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            }
        } catch (Exception e) {
            // Any failure, such as a FileNotFoundException when the file can't be created, resets
            // path to "" so saveAndShare can detect it.
            LogUtil.d("getFilePath error:" + e.toString());
            path = "";
        }
        return path;
    }

    private static void startShareActivity(Activity activity, String filePath, String copyCode) {
        // The share activity reads the image path and the copy code from these two extras.
        Intent intent = new Intent(activity, SuperSDKScreenShotActivity.class);
        intent.putExtra(DataUtil.BITMAP_TO_SHARE, filePath);
        intent.putExtra(DataUtil.CODE_TO_COPY, copyCode);
        activity.startActivity(intent);
    }

    /**
     * 合并两个bitmap
     * @param backBmp
     * @param frontBitmap
     * @param widthOffset
     * @param heightOffset 合并过程中，前bitmap相对于后bitmap的坐标偏移量
     * @return
     */
    private static Bitmap mergeBitmap(Bitmap backBmp, Bitmap frontBitmap, float widthOffset, float heightOffset) {
        if (backBmp == null) {
            return null;
        }

        // The result takes the screenshot's size, so any part of the front bitmap beyond it is
        // clipped.
        Bitmap newBitmap = Bitmap.createBitmap(backBmp.getWidth(), backBmp.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(newBitmap);

        /**
         * 先画frontBitmap，再画backBmp，就不会覆盖差分覆盖了。
         */
        canvas.drawBitmap(frontBitmap, widthOffset, heightOffset, null);

        // Painted second, backBmp covers the front bitmap wherever it is opaque, so surface
        // content shows only through transparent screenshot pixels.
        canvas.drawBitmap(backBmp, 0, 0, null);
        canvas.save();
        canvas.restore();

        return newBitmap;
    }

    /**
     * Maps a WeChat SDK response to a result string and shows a toast only for success and
     * failure. It reports the result through setShareCallback and finishes the activity in every
     * case. On ERR_OK a SHARE_MODE other than WX_TIMELINE or WX_SESSION leaves the message empty.
     */
    public static void doShareCallback(Activity activity, BaseResp resp) {
        String msg = "";
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                msg = "";
                if (DataUtil.SHARE_MODE == DataUtil.WX_TIMELINE) {
                    msg = DataUtil.WX_SHARE_MOMENTS_SUCCESS;
                } else if (DataUtil.SHARE_MODE == DataUtil.WX_SESSION) {
                    msg = DataUtil.WX_SHARE_FRIEND_SUCCESS;
                }
                Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                msg = DataUtil.WX_SHARE_CANCEL;
                break;
            default:
                msg = DataUtil.WX_SHARE_FAIL;
                Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
                break;
        }

        setShareCallback(msg);

        activity.finish();
    }

    /**
     * 自己实现的其他渠道分享时的回调
     * @param status
     */
    public static void doShareResultChannel(String status) {
        // Unlike doShareCallback, it shows toasts on DataManager's current activity and finishes
        // nothing; a status other than success, cancel or fail still posts an empty message.
        String msg = "";
        if ("success".equals(status)) { //success
            if (DataUtil.SHARE_MODE == DataUtil.WX_TIMELINE) {
                msg = DataUtil.WX_SHARE_MOMENTS_SUCCESS;
            } else if (DataUtil.SHARE_MODE == DataUtil.WX_SESSION) {
                msg = DataUtil.WX_SHARE_FRIEND_SUCCESS;
            }
            Toast.makeText(DataManager.getInstance().getActivity(), "分享成功", Toast.LENGTH_SHORT).show();
        } else if ("cancel".equals(status)) { //cancel
            msg = DataUtil.WX_SHARE_CANCEL;
        } else if ("fail".equals(status)) { //fail
            msg = DataUtil.WX_SHARE_FAIL;
            Toast.makeText(DataManager.getInstance().getActivity(), "分享失败", Toast.LENGTH_SHORT).show();

        }

        setShareCallback(msg);
    }

    /**
     * Delivers the result two ways: as a PluginEvent of type SHARE_RESULT_TYPE on the bus, with
     * the message under SHARE_RESULT_PARAMS, and directly to the ScreenshotShare singleton. An
     * empty message is delivered too.
     */
    public static void setShareCallback(String msg) {
        Map<String, String> params = new HashMap<>();
        params.put(DataUtil.SHARE_RESULT_PARAMS, msg);
        PluginEvent event = new PluginEvent();
        event.setContext(DataManager.getInstance().getActivity());
        event.setType(DataUtil.SHARE_RESULT_TYPE);
        event.setParam(params);
        BusProvider.getInstance().post(event);
        LogUtil.d("wx_share_result:" + msg);

        ScreenshotShare.getInstance().setShareResult(msg);
    }

    /**
     * 获取短链接
     * @param context
     * @param url
     * @param shortUrlListener
     */
    public static void getQrCodeUrl(final Activity context, String url, final ShortUrlListener shortUrlListener){
        // The base URL comes from QR_CODE_URL meta-data; if that is empty, it is the part of the
        // server URL before its first "app", with DEFAULT_URL_VALUE appended.
        String baseUrl = AndroidUtil.getAppMetaData(context, DataUtil.QR_CODE_URL);
        if(TextUtils.isEmpty(baseUrl)){
            String sUrl = DataManager.getInstance().getSUrl();
            if(!TextUtils.isEmpty(sUrl) && sUrl.contains("app")){
                baseUrl = sUrl.substring(0,sUrl.indexOf("app")) + DataUtil.DEFAULT_URL_VALUE;
            }
        }

        // These become the long URL's query: uid under "u", app_id, the target under "t" only when
        // url is non-empty, and the channel id under "c".
        Map<String, String> param = new HashMap<String, String>();
        param.put(DataUtil.SUPERSDK_UID, DataManager.getInstance().getCurUID());
        param.put("app_id", DataManager.getInstance().getAppId());
        if(!TextUtils.isEmpty(url)) {
            param.put(DataUtil.URL_TYPE, url);
        }
        param.put(DataUtil.CHANNEL_ID, DataManager.getInstance().getAppChannelId());

        String longUrl = getWithParams(baseUrl, param);

        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("a", "supersdk_plugin_share");
        requestParams.put("url", longUrl);
        // The sign covers only "a" and "url", because it is computed before "sign" itself is
        // added.
        String sign = EncryptUtil.generateSign(requestParams, "YOUR_SIGN_KEY");
        requestParams.put("sign", sign);

        // Each path calls setShortUrl exactly once: with the "result" field when status is "ok",
        // and with "" for a bad status, a JSON error, a null body or a cancel.
        final IHttpListener listener = new IHttpListener() {


            @Override
            public void onResponse(String result) {

                if(result != null) {

                    LogUtil.d("Response Body: " + result);
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(result);
                        String status = obj.getString("status");
                        if (TextUtils.isEmpty(status) || !"ok".equals(status)) {
                            LogUtil.d("请求短链接失败！");
                            shortUrlListener.setShortUrl("");
                            return;
                        }
                        LogUtil.d("请求短链接成功！");
                        shortUrlListener.setShortUrl(obj.getString(DataUtil.SHORT_URL_RESULT));

                    } catch (JSONException e) {
                        LogUtil.d("请求短链接失败——>Json Decode Error！");
                        shortUrlListener.setShortUrl("");
                    }
                }else{
                    LogUtil.d("请求短链接失败——>response is null!");
                    shortUrlListener.setShortUrl("");
                }
            }

            @Override
            public void onCancelled() {
                LogUtil.d("请求短链接失败——>onCancelled!");
                shortUrlListener.setShortUrl("");

            }
        };

        // Uri.Builder.path replaces the server URL's whole path with SHORT_URL_PATH and keeps the
        // scheme and host.
        HttpManager.doSubmitRequest(context,Uri.parse(DataManager.getInstance().getSUrl()).buildUpon().path(SHORT_URL_PATH).toString(),requestParams,null,listener);
    }

    /**
     * 判读微信是否安装
     *
     * @param context
     * @return
     */
    public static boolean isWeChatAppInstalled(Activity context) {
        // 从meta-data读取微信appId
        String appID = AndroidUtil.getAppMetaData(context, DataUtil.WX_SHARE_APP_ID);
        // The SDK check runs first; if it reports no, the installed packages are scanned for the
        // app's package name, compared without regard to case.
        IWXAPI api = WXAPIFactory.createWXAPI(context, appID);
        if (api.isWXAppInstalled()) {
            return true;
        }
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (installedPackages != null) {
            for (int i = 0; i < installedPackages.size(); i++) {
                String packageName = installedPackages.get(i).packageName;
                if (packageName.equalsIgnoreCase("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Appends each entry as key=value, joined by "&" after a "?", and URL-encodes only the values
     * as UTF-8; keys go in as they are, in HashMap iteration order. For example, url "x" with {t:
     * "a b"} gives "x?t=a+b", and a null or empty map returns url unchanged.
     */
    public static String getWithParams(String url, Map<String, String> params) {
        StringBuffer stringBuffer = new StringBuffer();
        try {
            stringBuffer.append(url);
            if (params != null && !params.isEmpty()) {
                stringBuffer.append("?");
                for (String key : params.keySet()) {
                    stringBuffer.append(key).append("=");
                    stringBuffer.append(URLEncoder.encode(params.get(key), "UTF-8"));
                    stringBuffer.append("&");
                }
                // 去掉末尾多余的"&"
                stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            }
        } catch (UnsupportedEncodingException e) {
            LogUtil.d("HttpUtil URLEncoder Error: " + e.toString());
            // UTF-8 is a charset every Java platform must support, so this branch only satisfies
            // the checked exception.
            return "";
        }

        return stringBuffer.toString();
    }
}
