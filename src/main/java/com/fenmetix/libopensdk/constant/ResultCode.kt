package com.fenmetix.libopensdk.constant

/**
 * Results of the SDK calls; code is also the result code of the SDK's activities.
 */
enum class ResultCode(@JvmField val code: Int) {
    INIT_SUCCESS(2001),
    INIT_FAIL(2002),
    LOGIN_SUCCESS(2003),
    LOGIN_CANCEL(2004),
    LOGIN_FAIL(2005),
    LOGOUT(2006),
    NATIVE_LOGIN(2007),
    NATIVE_SWITCH_ACCOUNT(2008),
    SWITCH_ACCOUNT(2009),
    PAY_SUCCESS(2010),
    PAY_FAIL(2011),
    PAY_CANCEL(2012),
    PAY_WAIT_CHECK(2013),
}
