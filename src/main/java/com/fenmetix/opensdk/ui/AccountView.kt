package com.fenmetix.opensdk.ui

import com.fenmetix.libopensdk.repository.dao.User

/**
 * Callbacks for the account screen's login, logout and account-switch actions.
 */
interface AccountView {

    //用户点击登录按钮
    fun login()

    //用户点击注销按钮
    fun logout(user: User)

    //用户点击切换帐号
    fun switchAccount()
}
