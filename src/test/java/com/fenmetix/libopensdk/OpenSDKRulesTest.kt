/*
 * Robolectric tests of the OpenSDK sign-in and pay rules. Recorder subscribes on the bus to
 * collect each page asked for and the last API event. signIns empties SignInRepository's private
 * signIns map by reflection and installs an init config listing only the given types; tearDown
 * calls it with none so tests don't leak types into each other. captcha restarts OpenSDK against
 * OpenSDKServer with a chosen public key and posts one email captcha request, returning whatever
 * answer the callback stored.
 */
package com.fenmetix.libopensdk

import android.app.Activity
import android.content.Intent
import android.util.Base64
import com.fenmetix.libopensdk.api.CaptchaHandler
import com.fenmetix.libopensdk.architecture.domain.executor.impl.ThreadExecutor
import com.fenmetix.libopensdk.architecture.network.ApiClient
import com.fenmetix.libopensdk.architecture.network.ConnectApi
import com.fenmetix.libopensdk.architecture.threading.MainThreadImpl
import com.fenmetix.libopensdk.bus.Broadcast
import com.fenmetix.libopensdk.bus.BusProvider
import com.fenmetix.libopensdk.bus.Subscribe
import com.fenmetix.libopensdk.constant.ApiType
import com.fenmetix.libopensdk.constant.ResultCode
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.event.ActivityResultEvent
import com.fenmetix.libopensdk.event.ApiEvent
import com.fenmetix.libopensdk.event.NavigatorEvent
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.Captcha
import com.fenmetix.libopensdk.model.StartConfig
import com.fenmetix.libopensdk.repository.InitConfig
import com.fenmetix.libopensdk.repository.InitConfigRepository
import com.fenmetix.libopensdk.repository.InitMap
import com.fenmetix.libopensdk.repository.SignInConfig
import com.fenmetix.libopensdk.repository.SignInRepository
import com.fenmetix.libopensdk.repository.dao.User
import com.fenmetix.libopensdk.service.login.OpenSDKLogin
import com.fenmetix.libopensdk.service.login.presenter.impl.MainPresenterImpl
import com.fenmetix.libopensdk.service.login.ui.MainLoginActivity
import com.fenmetix.libopensdk.service.login.ui.MainView
import com.fenmetix.libopensdk.service.pay.OpenSDKPay
import com.fenmetix.libopensdk.util.AndroidUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.OpenSDKServer
import java.security.KeyPairGenerator

/** The rules OpenSDK sign-in and pay rest on: request encryption, the first page of the login activity, login results. */
@RunWith(RobolectricTestRunner::class)
class OpenSDKRulesTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    class Recorder {
        val pages = mutableListOf<UIPageType?>()
        var api: ApiEvent? = null

        // The bus finds handlers by this annotation and the event's parameter type.
        @Subscribe
        fun page(event: NavigatorEvent) {
            pages += event.pageId
        }

        @Subscribe
        fun api(event: ApiEvent) {
            api = event
        }
    }

    @After
    fun tearDown() = signIns()

    /** Only these sign-in types, as an init config gives them. */
    private fun signIns(vararg types: String) {
        (SignInRepository::class.java.getDeclaredField("signIns").apply { isAccessible = true }
            .get(null) as MutableMap<*, *>).clear()
        // Only the sign-in list is set; the other parts of the config stay null.
        InitConfigRepository.setInitConfig(InitConfig("ok", null, null, InitMap(null, null, SignInConfig(types.toList()), null)))
    }

    /** A captcha request, its data encrypted with publicKey, as the server answers it. */
    private fun captcha(publicKey: String, email: String): Captcha? {
        // The public key given here is the one the request data is encrypted with; the start
        // callback's results are ignored.
        OpenSDK.start(activity, StartConfig(OpenSDKServer.GRANT_APP, "google", publicKey, OpenSDKServer.BASE_URL)) { _, _, _ -> }
        var answer: Captcha? = null
        ApiClient().doPost("open/captcha/email", mapOf("email" to email), object : ConnectApi.Callback<Captcha> {
            override fun onSuccess(t: Captcha) {
                answer = t
            }

            override fun onFail(error: ApiError) {}
        }, CaptchaHandler())
        return answer
    }

    @Test
    fun requestDataIsReadableOnlyWithTheServersKey() {
        OpenSDKServer.start()
        val manifestKey = AndroidUtil.getAppMetaData(activity, "OPENSDK_PUBLIC_KEY")
        // A freshly generated key the server never saw, so it cannot read the request and answers
        // "bad request data".
        val otherKey = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair().public
        assertEquals("bad request data", captcha(Base64.encodeToString(otherKey.encoded, Base64.NO_WRAP), "b@example.com")?.errorMsg)
        // Over 245 bytes of data: more than one RSA block.
        assertEquals("ok", captcha(manifestKey, "a".repeat(300) + "@example.com")?.status)
    }

    @Test
    fun firstPageIsQuickThenEmailThenMobileThenAll() {
        val recorder = Recorder()
        BusProvider.getInstance().register(recorder)
        val view = object : MainView {
            // Throwing here fails the test if any presenter call tries to show a fragment instead
            // of asking for a page.
            override fun getFM() = throw AssertionError("no fragment expected")
        }
        val presenter = { users: List<User>? ->
            MainPresenterImpl(ThreadExecutor.getInstance(), MainThreadImpl.getInstance(), SignInRepository, users, 0, view)
        }
        val defaultLogin = {
            Broadcast.buildEvent().apiId(ApiType.DEFAULT_LOGIN).broadcast()
            presenter(null).receiveApi(recorder.api!!)
        }
        try {
            signIns("Dynamic", "EmailCode")
            // No saved users, with Dynamic and EmailCode allowed: the assertion expects
            // EMAIL_CODE.
            presenter(emptyList()).displayDefaultLogin()
            // One saved user: expects QUICK.
            presenter(listOf(User("o1", "u1", "t1", "ann", UIPageType.EMAIL_CODE, 1L))).displayDefaultLogin()
            // The default-login API with the same types: expects EMAIL_CODE.
            defaultLogin()
            signIns("Google", "Dynamic")
            // Google and Dynamic, no user list: expects ALL.
            presenter(null).displayDefaultLogin()
            // Same types through the default-login API: expects MOBILE_CODE.
            defaultLogin()
            signIns("Google")
            // Google alone through the default-login API: expects ALL.
            defaultLogin()
        } finally {
            BusProvider.getInstance().unregister(recorder)
        }
        assertEquals(listOf(UIPageType.EMAIL_CODE, UIPageType.QUICK, UIPageType.EMAIL_CODE, UIPageType.ALL,
            UIPageType.MOBILE_CODE, UIPageType.ALL), recorder.pages)
    }

    @Test
    fun loginResultsReachTheCallback() {
        val results = mutableListOf<String>()
        val login = OpenSDKLogin()
        // Posts the activity result the login listens for; the request code defaults to the
        // login's own.
        fun result(code: ResultCode, data: Intent = Intent(), request: Int = OpenSDKLogin.REQUEST_CODE) =
            BusProvider.getInstance().post(ActivityResultEvent(request, code.code, data).apply { context = activity })
        try {
            login.login(activity) { info, code, _ -> results += "$code ${info?.openId}" }
            // Takes the login activity started by login off the queue, so the check at the end
            // sees only a later start.
            shadowOf(activity).nextStartedActivityForResult
            result(ResultCode.LOGIN_SUCCESS, Intent().putExtra("open_id", "o1").putExtra("token", "t1"))
            // A success without a token adds nothing to the results, as the final assertion shows.
            result(ResultCode.LOGIN_SUCCESS, Intent().putExtra("open_id", "o2"))
            // A result for the pay request code is not the login's, so it adds nothing.
            result(ResultCode.LOGIN_CANCEL, request = OpenSDKPay.REQUEST_CODE)
            result(ResultCode.LOGIN_CANCEL)
            result(ResultCode.NATIVE_SWITCH_ACCOUNT)
            result(ResultCode.LOGOUT)
            // Adds no result; the last assertion expects it to start MainLoginActivity again.
            result(ResultCode.NATIVE_LOGIN)
        } finally {
            BusProvider.getInstance().unregister(login)
        }
        assertEquals(listOf("LOGIN_SUCCESS o1", "LOGIN_CANCEL null", "SWITCH_ACCOUNT null", "LOGOUT null"), results)
        assertEquals(MainLoginActivity::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component?.className)
    }
}
