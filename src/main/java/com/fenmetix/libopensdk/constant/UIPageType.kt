package com.fenmetix.libopensdk.constant

/**
 * The pages of the SDK. actionCode is what the database stores and what a page uses as request code.
 */
enum class UIPageType(@JvmField val actionCode: Int) {
    EMAIL_CODE(1001),
    MOBILE_CODE(1002),
    ALL(1003),
    QUICK(1004),
    GOOGLE(1005),
    FACEBOOK(1006),
    TWITTER(1007),
    LINE(1008),
    BIND_EMAIL(1009),
    BIND_MOBILE(1010),
    GAME_CONTRACT(1011),
    GAME_PRIVACY(1012),
    USER_CENTER(1013);

    companion object {
        /**
         * The page with this actionCode, or null.
         */
        fun valueOf(actionCode: Int): UIPageType? = values().firstOrNull { it.actionCode == actionCode }
    }
}
