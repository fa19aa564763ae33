/*
 * Shared constants: the request and result codes, the game-parameter key, a signing key, and the
 * keys naming the WeChat and QQ app IDs.
 */
package com.fenmetix.supersdk.webutil

object WebViewKeys {

    /**
     * 请求结果的 requestCode
     */
    const val REQUEST_CODE = 5000

    /**
     * 请求结果的 resultCode
     */
    const val RESULT_CODE = 5001

    /**
     * 游戏初始化参数
     */
    const val GAME_PARAMS = "gameParams"

    /**
     * 用于验签的key
     */
    const val SIGN_KEY = "YOUR_SIGN_KEY"

    /**
     * 微信appId
     */
    const val WX_APPID = "WEB_WX_APPID"

    /**
     * qq appid
     */
    const val QQ_APPID = "WEB_QQ_APPID"
}
