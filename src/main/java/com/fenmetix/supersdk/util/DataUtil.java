/*
 * Holds the screenshot-share module's shared constants: intent extra keys, app meta-data names,
 * query and JSON field names, event types and share result messages used by ScreenShotUtil.
 * SHARE_MODE is the one mutable field, and it is read to choose a success message.
 */
package com.fenmetix.supersdk.util;

/**
 * SDK的数据常量
 */
public class DataUtil {

    /**
     * 微信分享渠道类型
     */
    public static final int WX_SCENE_SESSION = 0;
    public static final int WX_SCENE_TIMELINE = 1;

    /**
     * Values compared with SHARE_MODE: WX_TIMELINE selects WX_SHARE_MOMENTS_SUCCESS and WX_SESSION
     * selects WX_SHARE_FRIEND_SUCCESS.
     */
    public static final int WX_SESSION = 0;
    public static final int WX_TIMELINE = 1;

    /**
     * 分享渠道id
     */
    public static final String CHANNEL_ID = "c";

    /**
     * 微信分享申请 appId
     */
    public static final String WX_SHARE_APP_ID = "WX_SHARE_APP_ID";

    /**
     * 邀请码
     */
    public static final String INVITATION_CODE = "invitationCode";

    /**
     * Query keys in the long URL built by getQrCodeUrl: the current uid goes under "u" and the
     * optional target under "t", next to CHANNEL_ID.
     */
    public static final String SUPERSDK_UID = "u";
    public static final String URL_TYPE = "t";

    /**
     * 分享结果回调类型
     */
    public static final String SHARE_RESULT_TYPE = "screen_shot_share_result";
    public static final String SHARE_RESULT_TYPE_CHANNEL = "share_result_with_channel";

    /**
     * 微信分享回调参数
     */
    public static final String SHARE_RESULT_PARAMS = "share_params";

    /**
     * 二维码开关
     */
    public static final String QRCODE_SWITCH = "is_show_qrcode";

    public static final String SCREEN_SHOT_TYPE = "SuperSDKScreenShotscreenShotShare";
    public static final String QR_CODE_TYPE = "SuperSDKScreenShotqrCode";
    public static final String SHARE_WEB_TYPE = "SuperSDKScreenShotShareWeb";


    public static final String IS_SHOW_QRCODE = "IS_SHOW_QRCODE";
    /**
     * Meta-data name whose value, when set, is the base of the long URL.
     */
    public static final String QR_CODE_URL = "QR_CODE_URL";
    /**
     * BITMAP_TO_SHARE is an intent extra that carries the saved file's path, not a bitmap;
     * CODE_TO_COPY carries the copy code the same way.
     */
    public static final String BITMAP_TO_SHARE = "screenshot_bitmap_share";
    public static final String FILE_PATH = "filePath";
    public static final String SHARE_WEB_URL = "webUrl"; //网页链接
    public static final String SHARE_WEB_TITLE = "webTitle"; //分享标题

    public static final String SHARE_DISPLAY_SWITCH = "share_display_switch";

    public static final String SHARE_WEB_DESC = "webDesc"; //分享描述

    public static final String SHARE_WEB_ICON = "webIcon"; //分享图标

    public static final String SHARE_WEB_TO_WHERE = "shareWhere";

    /**
     * Result messages passed to setShareCallback; an empty string is sent when none of them
     * applies.
     */
    public static final String WX_SHARE_FRIEND_SUCCESS = "share_friend_success";

    public static final String WX_SHARE_MOMENTS_SUCCESS = "share_moments_success";

    /**
     * Path appended to the server URL prefix when QR_CODE_URL meta-data is empty.
     */
    public static final String DEFAULT_URL_VALUE = "/s/ai";

    /**
     * JSON field read for the short URL once the response status is "ok".
     */
    public static final String SHORT_URL_RESULT = "result";

    public static final String WX_SHARE_CANCEL = "share_cancel";

    public static final String WX_SHARE_FAIL = "share_fail";

    /**
     * It is mutable, and its default 0 equals WX_SESSION, so a success counts as a friend share
     * until it is changed.
     */
    public static int SHARE_MODE;

    public static final String CODE_TO_COPY = "copyCode";

    public static final int REQUEST_EXTERNAL_WRITE = 3;
}
