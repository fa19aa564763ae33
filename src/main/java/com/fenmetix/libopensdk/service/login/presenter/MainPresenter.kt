package com.fenmetix.libopensdk.service.login.presenter

import androidx.fragment.app.Fragment

import com.fenmetix.libopensdk.model.UserResponse
import com.fenmetix.libopensdk.repository.dao.User

/**
 * Description: 主页面控制器
 *
 */
interface MainPresenter {

    /**
     * 切换到默认登录界面
     *
     * **注意，调用该方法时，如果Fragment状态不对，可能出现 IllegalStateException: Can not perform this action after onSaveInstanceState**
     */
    fun displayDefaultLogin()

    /**
     * 记录当前展示的fragment
     */
    fun setCurrentFragment(fragment: Fragment)

    /**
     * 隐藏当前Fragment,过度页面需要使用
     */
    fun hideCurrentFragment()

    /**
     * 显示当前的Fragment,过度页面需要使用
     */
    fun showCurrentFragment()

    /**
     * sdk登录成功，需要绑定时跳转到绑定界面并返回null，否则返回用户信息
     */
    fun loginSuccess(userResponse: UserResponse): User?

    /**
     * 登录等待，隐藏当前Fragment
     */
    fun loginWaiting()

    /**
     * 登录失败
     */
    fun loginFail()

    /**
     * 切换账号
     */
    fun switchAccount()

    /**
     * Pair with onDestroy, which must undo whatever onCreate sets up.
     */
    fun onCreate()

    /**
     * Counterpart of onCreate; call it once the owning view is going away.
     */
    fun onDestroy()
}
