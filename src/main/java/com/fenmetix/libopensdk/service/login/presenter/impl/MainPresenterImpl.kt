/*
 * Drives page navigation inside the login container. onCreate registers on the bus and picks the
 * first page, and each page choice is broadcast through Navigator. FragmentEvents received from
 * the bus are handled in switchFragment, which finds or creates the fragment, hands it parameters
 * and adds or shows it in contentId. currentFragment is set from outside through
 * setCurrentFragment, and loginWaiting and loginFail hide or show it. loginSuccess either routes
 * to a bind page or builds a User.
 */
package com.fenmetix.libopensdk.service.login.presenter.impl

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment

import com.fenmetix.libopensdk.architecture.domain.executor.Executor
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread
import com.fenmetix.libopensdk.architecture.presentation.presenter.base.AbstractPresenter
import com.fenmetix.libopensdk.bus.BusProvider
import com.fenmetix.libopensdk.bus.Navigator
import com.fenmetix.libopensdk.bus.Subscribe
import com.fenmetix.libopensdk.constant.ApiType
import com.fenmetix.libopensdk.constant.BindType
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.event.ApiEvent
import com.fenmetix.libopensdk.event.FragmentEvent
import com.fenmetix.libopensdk.isdk.IFragmentResult
import com.fenmetix.libopensdk.model.UserResponse
import com.fenmetix.libopensdk.repository.SignInRepository
import com.fenmetix.libopensdk.repository.dao.User
import com.fenmetix.libopensdk.service.login.presenter.MainPresenter
import com.fenmetix.libopensdk.service.login.ui.FragmentFractory
import com.fenmetix.libopensdk.service.login.ui.MainView
import com.fenmetix.libopensdk.util.LogUtil

/**
 * A non-empty users list selects the QUICK page. With currentFragment left null, switchFragment
 * hides nothing when it adds a fragment.
 */
class MainPresenterImpl(
        threadExecutor: Executor,
        mainThread: MainThread,
        private val signInRepository: SignInRepository,
        private val users: List<User>?,
        @param:IdRes private val contentId: Int,
        private val mainView: MainView,
        private var currentFragment: Fragment? = null,
) : AbstractPresenter(threadExecutor, mainThread), MainPresenter {

    override fun onCreate() {
        // Receives ApiEvent and FragmentEvent delivery until onDestroy unregisters.
        BusProvider.getInstance().register(this)
        displayDefaultLogin()
    }

    override fun onDestroy() {
        BusProvider.getInstance().unregister(this)
    }

    @Subscribe
    fun receiveApi(event: ApiEvent) {
        // Only DEFAULT_LOGIN is handled; any other apiId is ignored.
        when (event.apiId) {
            //接口数据， 跳转到默认登录界面
            ApiType.DEFAULT_LOGIN -> {
                //优先展示邮箱
                val params = event.strMap
                // Pages are chosen in priority order: EMAIL_CODE, then MOBILE_CODE, then ALL. The
                // event's strMap is passed on.
                val keys = signInRepository.findAllKeys()
                // Unlike displayDefaultLogin, this path can choose MOBILE_CODE. For example, keys
                // {MOBILE_CODE, ALL} lead to MOBILE_CODE.
                if (keys.contains(UIPageType.EMAIL_CODE)) {
                    Navigator.buildEvent().pageId(UIPageType.EMAIL_CODE).withStrMap(params).broadcast()
                } else
                    if (keys.contains(UIPageType.MOBILE_CODE)) {
                        Navigator.buildEvent().pageId(UIPageType.MOBILE_CODE).withStrMap(params)
                                .broadcast()
                    } else {
                        Navigator.buildEvent().pageId(UIPageType.ALL).withStrMap(params).broadcast()
                    }
            }
            else -> {}
        }
    }

    override fun displayDefaultLogin() {
        LogUtil.d("users: ${users?.size}")
        //如果用户列表为空，跳转到默认登录界面
        if (users == null || users.isEmpty()) {
            // Null and empty lists both choose only between EMAIL_CODE and ALL. MOBILE_CODE is not
            // chosen here even when present in keys, and no parameters are attached.
            val keys = signInRepository.findAllKeys()
            if (keys.contains(UIPageType.EMAIL_CODE)) {
                Navigator.buildEvent().pageId(UIPageType.EMAIL_CODE).broadcast()
            } else {
                Navigator.buildEvent().pageId(UIPageType.ALL).broadcast()
            }
        } else {
            //快捷登录
            Navigator.buildEvent().pageId(UIPageType.QUICK).broadcast()
        }
    }

    @Subscribe
    fun switchFragment(event: FragmentEvent) {
        val fragmentClass = event.fragmentClass
        val strParams = event.data
        val objParams = event.objData
        // Lookup uses fragmentClass.name as the tag, while add uses fragment.javaClass.name. An added
        // fragment is reused only when the two names are equal.
        mainView.fm.beginTransaction().let { transaction ->
            val fragment =
                    mainView.fm.findFragmentByTag(fragmentClass.name) ?: FragmentFractory.createFragment(
                            fragmentClass,
                            strParams
                    )
                    ?: run {
                        // With no tag match and a null from the factory, the transaction begun
                        // above is dropped uncommitted and nothing changes.
                        LogUtil.d("${fragmentClass.name} not exists")
                        return@let
                    }
            //赋值
            if (fragment is IFragmentResult && strParams != null) {
                fragment.withStrMap(strParams)
            }
            if (fragment is IFragmentResult && objParams != null) {
                fragment.withObjMap(objParams)
            }
            // A new fragment gets a back stack entry, so Back pops it and reveals the fragment
            // hidden here. currentFragment is not updated in this method, so tracking the new page
            // relies on setCurrentFragment.
            if (!fragment.isAdded) {
                transaction.add(contentId, fragment, fragment.javaClass.name)
                transaction.addToBackStack(null)
                this.currentFragment?.let {
                    transaction.hide(it)
                }
            } else {
                // If the added fragment is already current, it is only shown again and nothing is
                // hidden.
                if (currentFragment != fragment) {
                    currentFragment?.let {
                        transaction.hide(it)
                    }
                }
                transaction.show(fragment)
            }
            // A plain commit throws IllegalStateException if it runs after the FragmentManager has
            // saved its state.
            transaction.commit()
        }
    }

    override fun setCurrentFragment(fragment: Fragment) {
        this.currentFragment = fragment
    }

    override fun hideCurrentFragment() {
        currentFragment?.let {
            mainView.fm.beginTransaction().let { transaction ->
                transaction.hide(it)
                // Allowing state loss lets the hide happen after state is saved, but the change
                // may not survive activity recreation.
                transaction.commitAllowingStateLoss()
            }
        }
    }

    override fun showCurrentFragment() {
        currentFragment?.let {
            mainView.fm.beginTransaction().let { transaction ->
                transaction.show(it)
                transaction.commitAllowingStateLoss()
            }
        }
    }

    /**
     * Each fragment is removed in its own committed transaction, and null entries are skipped.
     */
    private fun clearFragments() {
        mainView.fm.fragments.forEach { fragment ->
            fragment?.let {
                mainView.fm.beginTransaction().let { transaction ->
                    transaction.remove(it)
                    transaction.commit()
                }
            }
        }
    }

    override fun loginSuccess(userResponse: UserResponse): User? {
        //跳转到绑定界面或者直接将数据回传数据到平台
        val needBind = userResponse.needBind
        // close_button carries "true" or "false" from isOptional, and the bind page receives the
        // whole response under info.
        val close = BindType.isOptional(needBind)
        var user: User? = null
        // Email is checked first, so a needBind value that satisfies both checks goes to
        // BIND_EMAIL.
        when {
            BindType.isBindEmail(needBind) -> {
                Navigator.buildEvent().pageId(UIPageType.BIND_EMAIL)
                        .withAny("info", userResponse)
                        .withStr("close_button", close.toString())
                        .broadcast()
            }
            BindType.isBindMobile(needBind) -> {
                Navigator.buildEvent().pageId(UIPageType.BIND_MOBILE)
                        .withAny("info", userResponse)
                        .withStr("close_button", close.toString())
                        .broadcast()
            }
            else -> {
                // A response without user returns null, just as the bind paths do.
                userResponse.user?.let {
                    // time is the current clock value, and the nickname becomes an empty string
                    // when extra or nickname is null.
                    user = User(it.openInfo.openId,
                            it.userInfo.userId,
                            it.openInfo.token,
                            it.extra?.nickname ?: "",
                            userResponse.pageId,
                            System.currentTimeMillis())
                }
            }
        }
        return user
    }

    /**
     * Both loginWaiting and loginFail do nothing when no current fragment is set.
     */
    override fun loginWaiting() {
        hideCurrentFragment()
    }

    override fun loginFail() {
        showCurrentFragment()
    }

    /**
     * This reruns the initial page choice with the users list given at construction, so a
     * non-empty list shows QUICK again.
     */
    override fun switchAccount() {
        displayDefaultLogin()
    }
}
