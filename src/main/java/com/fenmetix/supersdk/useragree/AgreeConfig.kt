/*
 * Holds the string keys used by the user-agreement code: preference keys, PluginEvent types,
 * document identifiers and config field names.
 */
package com.fenmetix.supersdk.useragree

/**
 * @Description 用户协议内容配置类
 */
object AgreeConfig {

    /**
     * Preference keys for the stored agreement state, with one general key and one channel key.
     */
    const val SP_PRIVACY_AGREE = "privacyAgree"
    const val SP_PRIVACY_AGREE_CHANNEL = "privacyAgreeChannel"

    const val AGREE_CHANNEL = "agreeChannel"
    const val REFUSE_CHANNEL = "refuseChannel"

    /**
     * These values double as PluginEvent types. AgreeJSHook posts SHOW_USER_AGREE and
     * SHOW_PRIVACY_POLICY but neither privacy-guide type.
     */
    const val SHOW_PRIVACY_GUIDE = "PrivacyGuideShow"
    const val SHOW_PRIVACY_POLICY = "PrivacyPolicyShow"
    const val SHOW_USER_AGREE = "UserAgreeShow"

    const val SHOW_PRIVACY_GUIDE_CHANNEL = "privacyGuideShowChannel"
    const val SHOW_PRIVACY_POLICY_CHANNEL = "privacyPolicyShowChannel"
    const val SHOW_USER_AGREE_CHANNEL = "userAgreeShowChannel"
    const val SHOW_PRIVACY_USER_AGREE_CHANNEL = "privacyUserAgreeChannel"

    /**
     * AgreeJSHook's channelCustom posts SHOW_PRIVACY_USER_AGREE_CHANNEL, not this value.
     */
    const val SHOW_CUSTOM_PRIVACY_CHANNEL = "privacyCustomChannel"

    const val PRIVACY_GUIDE = "PRIVACY_GUIDE"
    const val PRIVACY_POLICY = "PRIVACY_POLICY"
    const val USER_AGREE = "USER_AGREE"

    const val PRIVACY_SWITCH = "privacySwitch"
    const val CHANNEL_PRIVACY_URL = "channelPrivacyUrl"
    const val APP_ID = "appId"
    const val APP_SECRET = "appSecret"
}
