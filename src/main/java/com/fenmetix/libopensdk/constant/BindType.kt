package com.fenmetix.libopensdk.constant

/**
 * The server's need_bind: 0 nothing, 1 bind an email, 2 bind an email or skip, 3 bind a mobile, 4 bind a mobile or skip.
 */
object BindType {
    private const val EMAIL = 1
    private const val EMAIL_OPTIONAL = 2
    private const val MOBILE = 3
    private const val MOBILE_OPTIONAL = 4

    fun isBindEmail(needBind: Int) = needBind == EMAIL || needBind == EMAIL_OPTIONAL

    fun isBindMobile(needBind: Int) = needBind == MOBILE || needBind == MOBILE_OPTIONAL

    fun isOptional(needBind: Int) = needBind == EMAIL_OPTIONAL || needBind == MOBILE_OPTIONAL
}
