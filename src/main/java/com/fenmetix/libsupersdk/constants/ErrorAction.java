package com.fenmetix.libsupersdk.constants;

/**
 * Codes of the failures reported to the game.
 */
public class ErrorAction {
    public static final int SDK_INIT_FAILED = 1001;
    public static final int SDK_LOGIN_FAILED = 1002;
    public static final int SDK_LOGOUT_FAILED = 1003;
    public static final int GET_ORDERID_ERROR = 2001;
    public static final int SDK_PAY_FAIL = 2002;
}
