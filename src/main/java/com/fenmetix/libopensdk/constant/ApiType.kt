package com.fenmetix.libopensdk.constant

/**
 * Calls that a plugin answers without a page of its own: the default login page, and the pay types.
 */
enum class ApiType {
    DEFAULT_LOGIN,
    GOOGLE_PAY,
    MY_CARD,
}
