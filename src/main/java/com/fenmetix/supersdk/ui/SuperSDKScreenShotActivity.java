/*
 * Shows a captured screenshot, read from a file path in the launching Intent. The image appears
 * full size on an expand layer that shrinks, and is then shown scaled in a scrollable share panel.
 * The panel has buttons to take another shot, save to the system gallery, copy an invitation code,
 * or send to a WeChat chat or Moments. onCreate reads the WeChat app id and the
 * share_display_switch config, and initView must bind the views before initData sizes and shows
 * the image. Saving goes through a permission check, MediaStore insertion and a media-scanner
 * connection whose callbacks share the uri and msc fields. Failure and cancel are reported through
 * ScreenShotUtil.setShareCallback.
 */
package com.fenmetix.supersdk.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenmetix.libsupersdk.util.AndroidUtil;
import com.fenmetix.libsupersdk.util.DataHelper;
import com.fenmetix.libsupersdk.util.LogUtil;
import com.fenmetix.libsupersdk.util.ScreenUtil;
import com.fenmetix.supersdk.util.DataUtil;
import com.fenmetix.supersdk.util.ScreenShotUtil;
import com.fenmetix.supersdk.webutil.WebViewUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.Map;

public class SuperSDKScreenShotActivity extends Activity implements View.OnClickListener {
    /**
     * Static, assigned anew in each onCreate from the WX_SHARE_APP_ID meta-data and read by
     * shareBitmapToWX to send the request.
     */
    public static IWXAPI iwxapi;                               // 微信分享API实例
    /**
     * 当前截屏界面是否需要分享
     */
    private boolean isShare = true;
    /**
     * 当前截屏界面是否需要显示分享（由配置"share_display_switch"控制）
     */
    private boolean isDisplayShare = true;
    private RelativeLayout rlScreenshotExpand;                 // 从中间位置显示截屏图片
    private RelativeLayout rlScreenshotShare;                  // 显示图片 截屏的图片
    private LinearLayout llScreenshotSave;                     // 存储图片
    private LinearLayout llCopyCode;                           // 复制邀请码
    private ImageView ivScreenshotExpand;                      // 动画展开后的图片
    private ImageView ivToShare;                               // 截图
    private ImageView ivScreenshotAgain;                       // 重新截图
    private ImageView ivShareFriend;                           // 分享好友
    private ImageView ivShareMoments;                          // 分享朋友圈
    private ImageView ivScreenshotSave;                        // 存储图片
    private ImageView ivCopyCode;                              // 复制邀请码
    private ScrollView scrollView;
    /**
     * Decoded in initData as RGB_565, shown by both image views, inserted into the gallery or
     * compressed for WeChat, and recycled and nulled in onDestroy.
     */
    private Bitmap screenshotBitmap;
    /**
     * Created anew by each saveBitmap; the scanner client's callbacks use it to scan the saved
     * file and to disconnect.
     */
    private MediaScannerConnection msc;
    /**
     * Content URI string returned by MediaStore insertImage in saveBitmap, or null when insertion
     * failed; read in onMediaScannerConnected.
     */
    private String uri;
    /**
     * Taken from the copyCode extra; when empty, the copy row is hidden and its icon is not
     * animated.
     */
    private String invitationCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /**隐藏标题*/
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The title feature and fullscreen flags are set before super.onCreate and setContentView,
        // since a window feature has to be requested before content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // The layout, like every view id in initView and onClick, is resolved by name at runtime
        // through AndroidUtil.
        setContentView(AndroidUtil.getLayoutIdentifier(this, "activity_screenshot"));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        String appId = AndroidUtil.getAppMetaData(this, "WX_SHARE_APP_ID");
        // The API object is created and registered before the id is checked, so iwxapi is non-null
        // even when the id is empty.
        iwxapi = WXAPIFactory.createWXAPI(this, appId, false);
        iwxapi.registerApp(appId);
        // An empty app id turns off both WeChat share buttons.
        if (TextUtils.isEmpty(appId)) {
            isShare = false;// AndroidManifest.xml中如获取不到微信APP_ID，则无法朋友圈和分享给朋友
        }

        // 如果share_display_switch已配置并为false，则截屏界面不显示分享
        Map<String, String> conf = DataHelper.instance().getSubmitConfig();
        if (conf != null) {
            String displaySwitch = conf.get("share_display_switch");
            if (!TextUtils.isEmpty(displaySwitch)) {
                // Boolean.parseBoolean is true only for "true" in any letter case, so any other
                // non-empty value, such as "no" or "0", hides sharing; a missing or empty key
                // leaves it shown.
                if(!Boolean.parseBoolean(displaySwitch)){
                    isDisplayShare = false;
                }
            }
        }
        // initView must come first: initData hides llCopyCode and sizes ivToShare, both of which
        // initView looks up.
        initView();
        initData();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        rlScreenshotExpand = findViewById(AndroidUtil.getIdentifier(this, "rl_screenshot_expand"));
        ivScreenshotExpand = findViewById(AndroidUtil.getIdentifier(this, "iv_screenshot_expand"));
        rlScreenshotShare = findViewById(AndroidUtil.getIdentifier(this, "rl_screenshot_share"));
        ivToShare = findViewById(AndroidUtil.getIdentifier(this, "iv_screenshot_share"));
        ivScreenshotAgain = findViewById(AndroidUtil.getIdentifier(this, "iv_screenshot_again"));
        ivShareFriend = findViewById(AndroidUtil.getIdentifier(this, "iv_share_friend"));
        ivShareMoments = findViewById(AndroidUtil.getIdentifier(this, "iv_share_moments"));
        ivScreenshotSave = findViewById(AndroidUtil.getIdentifier(this, "iv_screenshot_save"));
        ivCopyCode = findViewById(AndroidUtil.getIdentifier(this, "iv_copy_code"));
        LinearLayout llScreenshotAgain = findViewById(AndroidUtil.getIdentifier(this, "ll_screenshot_again"));
        LinearLayout llShareFriend = findViewById(AndroidUtil.getIdentifier(this, "ll_share_friend"));
        LinearLayout llShareMoments = findViewById(AndroidUtil.getIdentifier(this, "ll_share_moments"));
        llScreenshotSave = findViewById(AndroidUtil.getIdentifier(this, "ll_screenshot_save"));
        llCopyCode = findViewById(AndroidUtil.getIdentifier(this, "ll_copy_code"));
        scrollView = findViewById(AndroidUtil.getIdentifier(this, "scroll_view"));

        // 没有微信或禁止显示分享，强制不显示分享
        if(!isShare){
            llShareFriend.setVisibility(View.GONE);
            llShareMoments.setVisibility(View.GONE);
        }else{
            // Both flags must be true for the two share rows to stay visible; setExpandAnimation
            // tests the same pair before animating their icons.
            if (!isDisplayShare){
                llShareFriend.setVisibility(View.GONE);
                llShareMoments.setVisibility(View.GONE);
            }
        }

        // All five rows use this activity as listener and onClick tells them apart by id; hidden
        // rows cannot be clicked while GONE.
        llScreenshotAgain.setOnClickListener(this);
        llShareFriend.setOnClickListener(this);
        llShareMoments.setOnClickListener(this);
        llScreenshotSave.setOnClickListener(this);
        llCopyCode.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Intent intent = getIntent();
        // A missing intent and an unreadable image are both reported as share_fail, and the screen
        // closes before any view is sized.
        if (intent == null){
            LogUtil.d("SuperSDKScreenShotActivity intent is null");
            ScreenShotUtil.setShareCallback("share_fail");
            finish();
            return;
        }
        // The extra holds a file path, not image data; decodeFile returns null for a missing or
        // undecodable file, which is handled below.
        String screenshot = intent.getStringExtra("screenshot_bitmap_share");
        invitationCode = intent.getStringExtra("copyCode");

        if (TextUtils.isEmpty(invitationCode)){
            llCopyCode.setVisibility(View.GONE);
        }
        /*这里获取的是加载后的图片*/
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel and drops alpha, half the memory of the default
        // ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        screenshotBitmap = BitmapFactory.decodeFile(screenshot, options);
        if (screenshotBitmap == null) {
            LogUtil.d("SuperSDKScreenShotActivity screenshot decode failed");
            ScreenShotUtil.setShareCallback("share_fail");
            finish();
            return;
        }

        int screenshotWidth = screenshotBitmap.getWidth();
        int screenshotHeight = screenshotBitmap.getHeight();
        int depictHeight;
        int depictWidth;

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int height = outMetrics.heightPixels;
        int width  = outMetrics.widthPixels;
        // Only a taller-than-wide image locks the screen to portrait; a square or wider image
        // takes the else branch and keeps the current orientation.
        if(screenshotHeight > screenshotWidth){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            /*如果高度大于宽度，显示宽度取屏幕高度的0.8，高度按图片比例计算*/
            depictWidth = height * 4/5;                                         // 计算显示图片宽度
            // Example: screen height 2000 and a 1080x1920 image give depictWidth 2000*4/5 = 1600
            // and depictHeight 1600*1920/1080 = 2844, taller than the screen, so the scroll view
            // lets it scroll.
            depictHeight = depictWidth * screenshotHeight / screenshotWidth;    // 计算显示图片高度
        }else{
            scrollView.setVerticalScrollBarEnabled(false);
            // The height is fitted to the screen less 89 dp, and the width follows the aspect
            // ratio with integer division. For example, screen height 1080 with 89 dp as 267 px
            // and a 1920x1080 image give depictHeight 813 and depictWidth 813*1920/1080 = 1445.
            depictHeight = height - ScreenUtil.dip2px(this, 89.0F);
            depictWidth = depictHeight * screenshotWidth/ screenshotHeight;
        }
        Matrix matrix = new Matrix();
        /*两个参数分别表示在X坐标和Y坐标轴的缩放倍数*/
        matrix.setScale((float) depictWidth / (float)screenshotWidth, (float) depictHeight / (float)screenshotHeight);
        ivToShare.setImageMatrix(matrix);
        ivToShare.setScaleType(ImageView.ScaleType.MATRIX);

        // The expand view shows the bitmap first; when its shrink animation ends, the share panel
        // replaces it.
        ivScreenshotExpand.setImageBitmap(screenshotBitmap);  //设置图片到对应的控件中
        setExpandAnimation(ivScreenshotExpand);

        ViewGroup.LayoutParams layoutParams = ivToShare.getLayoutParams();
        layoutParams.width = depictWidth;
        layoutParams.height = depictHeight;
        ivToShare.setLayoutParams(layoutParams);           // 指定截图的显示尺寸
        ivToShare.setImageBitmap(screenshotBitmap);
    }

    /**
     * Pop-in effect for a button icon: it grows from half size to full around its centre over 800
     * ms, with no fillAfter since the end state is the normal size.
     */
    private void setAnimation(View view){
        ScaleAnimation scaleAnimation = new ScaleAnimation( 0.5f,
                1, 0.5f, 1,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        /*设置动画的播放时间*/
        scaleAnimation.setDuration(800L);
        view.startAnimation(scaleAnimation);
    }

    /**
     * Shrinks the full-size preview to 80% around its centre in 300 ms; fillAfter holds the shrunk
     * frame until the end callback hides the layer and reveals the share panel.
     */
    private void setExpandAnimation(final View view){
        ScaleAnimation scaleAnimation = new ScaleAnimation( 1, 0.8f,
                1, 0.8f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        /*设置动画的播放时间*/
        scaleAnimation.setDuration(300L);
        scaleAnimation.setFillAfter(true);
        view.startAnimation(scaleAnimation);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                rlScreenshotExpand.setVisibility(View.GONE);
                rlScreenshotShare.setVisibility(View.VISIBLE);
                setAnimation(ivScreenshotAgain);
                setAnimation(ivScreenshotSave);
                // Only icons of visible rows are animated, using the same conditions that hid rows
                // in initView and initData.
                if(isShare && isDisplayShare){
                    setAnimation(ivShareFriend);
                    setAnimation(ivShareMoments);
                }
                if(!TextUtils.isEmpty(invitationCode)){
                    setAnimation(ivCopyCode);
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
    /**
     * 重载按钮事件监听
     * @param view 被点击的控件
     */
    @Override
    public void onClick(View view){
        // Ids are resolved by name on every click. Retaking counts as a cancel: share_cancel is
        // reported and the screen closes.
        if(view.getId() == AndroidUtil.getIdentifier(this, "ll_screenshot_again")){
            ScreenShotUtil.setShareCallback("share_cancel");
            finish();

        }else if(view.getId() == AndroidUtil.getIdentifier(this, "ll_copy_code")){
                ClipboardManager myClipboard;
                myClipboard = (ClipboardManager)this.getSystemService(Context.CLIPBOARD_SERVICE);
                // The label is only a description for the clip; the copied text is the copyCode
                // extra, which is non-empty because the row is hidden otherwise.
                ClipData myClip = ClipData.newPlainText("invitationCode", invitationCode);
                // When the clipboard service is unavailable, nothing is copied and no toast is
                // shown.
                if(myClipboard != null){
                    myClipboard.setPrimaryClip(myClip);
                    Toast.makeText(SuperSDKScreenShotActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
                }
        }else if(view.getId() == AndroidUtil.getIdentifier(this, "ll_screenshot_save")){
            // The save row stays disabled until the save finishes or the permission is denied, so
            // repeated taps cannot start overlapping saves; the scanner callbacks and
            // onRequestPermissionsResult re-enable it.
            llScreenshotSave.setClickable(false);
            // Before Android 6.0 the permission is granted at install time, so saving starts
            // directly.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                int hasWriteStoragePermission = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if(hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED){
                    // The save resumes in onRequestPermissionsResult under the
                    // REQUEST_EXTERNAL_WRITE code.
                    ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            DataUtil.REQUEST_EXTERNAL_WRITE);
                    return;
                }else{
                    saveBitmap();
                }
            }else{
                saveBitmap();
            }
        }else if(view.getId() == AndroidUtil.getIdentifier(this, "ll_share_friend")){
            // Without WeChat installed, only a toast appears; the screen stays open and nothing is
            // reported.
            if(!ScreenShotUtil.isWeChatAppInstalled(this)){
                LogUtil.d("手机未安装微信！");
                Toast.makeText(SuperSDKScreenShotActivity.this, "检测到手机未安装微信，请先安装微信！", Toast.LENGTH_SHORT).show();
                return;
            }
            // SHARE_MODE is recorded before sending: WX_SESSION is a chat with a friend and
            // WX_TIMELINE is Moments; the same value is passed on as the scene.
            DataUtil.SHARE_MODE = DataUtil.WX_SESSION;
            shareBitmapToWX(DataUtil.WX_SESSION);
            // The screen closes right after the request is handed to WeChat; no result is awaited
            // here.
            finish();
        }else if(view.getId() == AndroidUtil.getIdentifier(this, "ll_share_moments")){
            if(!ScreenShotUtil.isWeChatAppInstalled(this)){
                LogUtil.d("手机未安装微信！");
                Toast.makeText(SuperSDKScreenShotActivity.this, "检测到手机未安装微信，请先安装微信！", Toast.LENGTH_SHORT).show();
                return;
            }
            DataUtil.SHARE_MODE = DataUtil.WX_TIMELINE;
            shareBitmapToWX(DataUtil.WX_TIMELINE);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // An empty grantResults array, as when the request is interrupted, counts as a denial and
        // re-enables the save row.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            switch(requestCode){
                case DataUtil.REQUEST_EXTERNAL_WRITE:
                    LogUtil.d("用户同意授予写入权限！");
                    saveBitmap();
                    break;
                default:
                    break;
            }
        }else{
            LogUtil.d("用户拒绝授予写入权限！");
            llScreenshotSave.setClickable(true);
        }
    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, then share_cancel is reported, as for the
        // retake row.
        super.onBackPressed();
        ScreenShotUtil.setShareCallback("share_cancel");
    }

    /**
     * Callbacks for the scanner connection: onMediaScannerConnected follows msc.connect() in
     * saveBitmap, and onScanCompleted follows scanFile. The failure and completion paths
     * disconnect msc and re-enable the save row.
     */
    private MediaScannerConnection.MediaScannerConnectionClient mediaScannerConnectionClient = new MediaScannerConnection.MediaScannerConnectionClient() {

        @Override
        public void onMediaScannerConnected() {
            // An empty uri means insertImage failed, so there is nothing to scan and failure is
            // shown.
            if(!TextUtils.isEmpty(uri)) {
                Uri parseUri = Uri.parse(uri);
                // The scanner takes a file path, so the content URI is first mapped to its DATA
                // column.
                String filePathByContentResolver = getFilePathByContentResolver(SuperSDKScreenShotActivity.this, parseUri);
                msc.scanFile(filePathByContentResolver, "image/jpeg");
            } else {
                msc.disconnect();
                Toast.makeText(SuperSDKScreenShotActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                llScreenshotSave.setClickable(true);
            }
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            msc.disconnect();
            // onScanCompleted may run off the main thread, so the toast and the view change are
            // posted to it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SuperSDKScreenShotActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                    llScreenshotSave.setClickable(true);
                }
            });
        }
    };

    /**
     * Runs from onClick or the permission result; insertImage writes the bitmap to the media store
     * before the scanner connects, and its result is kept in uri for the callback.
     */
    private void saveBitmap(){
        fixMediaDir();
        //保存图片到系统相册里面
        uri = MediaStore.Images.Media.insertImage(SuperSDKScreenShotActivity.this.getContentResolver(), screenshotBitmap, "", "");
        msc = new MediaScannerConnection(this, mediaScannerConnectionClient);
        msc.connect();
    }

    /**
     * Creates DCIM/Camera under external storage if it does not exist yet, before insertImage
     * writes the image.
     */
    private void fixMediaDir() {
        File sdcardTarget = Environment.getExternalStorageDirectory();
        if (sdcardTarget != null) {
            File mediaDir = new File(sdcardTarget, "DCIM/Camera");
            if (!mediaDir.exists()) {
                mediaDir.mkdirs();
            }
        }
    }
    /**
     * Maps a content URI to a file path through the MediaStore DATA column. A null URI gives null,
     * a null cursor throws IllegalArgumentException, and any result other than exactly one row
     * gives null. After a successful query, the cursor is closed in finally on every path.
     */
    public static String getFilePathByContentResolver(Context context, Uri uri) {

        if (null == uri) {
            return null;
        }

        Cursor c = context.getContentResolver().query(uri, null, null, null, null);
        String filePath = null;

        if (null == c) {
            throw new IllegalArgumentException("Query on " + uri + " returns null result.");
        }
        try {
            if ((c.getCount() != 1) || !c.moveToFirst()) {
            } else {
                filePath = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } finally {
            c.close();
        }

        return filePath;
    }
    /**
     * 调起微信，分享图片
     * @param shareMode 分享类型
     */
    private void shareBitmapToWX(int shareMode){
        // Does nothing when the bitmap is null.
        if(screenshotBitmap != null){
            /*初始化WXImageObject和WXMediaMessage对象*/
            Bitmap bitmap = WebViewUtil.INSTANCE.bmpCompress(screenshotBitmap);
            WXImageObject imgObj = new WXImageObject(bitmap);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            /*设置缩略图*/
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 30, 30, true);
            if((scaledBitmap != null) && (screenshotBitmap != null)){
                LogUtil.d("bitmapWithLogo大小：" + screenshotBitmap.getByteCount());
                LogUtil.d("bitmap压缩后大小：" + bitmap.getByteCount());
                LogUtil.d("scaledBitmap大小：" + scaledBitmap.getByteCount());
            }
            msg.thumbData = WebViewUtil.INSTANCE.bmpToByteArray(scaledBitmap, true);
            /*初始化Req*/
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = WebViewUtil.INSTANCE.buildTransaction("img");
            req.message = msg;
            /*WXSceneTimeline代表朋友圈，WXSceneSession代表好友对话框*/
            req.scene = (shareMode == DataUtil.WX_SESSION) ? DataUtil.WX_SCENE_SESSION : DataUtil.WX_SCENE_TIMELINE; // 0 是分享到好友, 1 是分享到朋友圈。
            /*调用api接口，发送数据到微信*/
            iwxapi.sendReq(req);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the pixel memory once the screen is gone; the isRecycled test keeps a recycled
        // bitmap from being recycled again.
        if(screenshotBitmap != null && !screenshotBitmap.isRecycled()){
            screenshotBitmap.recycle();
            screenshotBitmap = null;
        }
    }
}
