/*
 * Robolectric tests for the OpenSDK login pages driven from the game's SuperSDK calls. setUp
 * starts both local servers, redirects stdout into printed so captcha codes can be read back, and
 * empties the user database. It then initialises SuperSDK and waits for init_success. openLogin
 * triggers login and builds the page from the intent the game started for a result. close waits
 * for a page to finish, destroys it and delivers its result to the game. Tests then look for the
 * game's answer by type among the UnityPlayer messages. Every page built is kept in pages, so
 * tearDown can destroy any still alive.
 */
package com.fenmetix.supersdk.plugin

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.fenmetix.libopensdk.OpenSDK
import com.fenmetix.libopensdk.base.R
import com.fenmetix.libopensdk.service.login.OpenSDKLogin
import com.fenmetix.libopensdk.service.login.ui.MainLoginActivity
import com.fenmetix.libsupersdk.SuperSDK
import com.fenmetix.opensdk.emailcode.ui.CaptchaFragment
import com.fenmetix.opensdk.ui.UserCenterActivity
import com.fenmetix.opensdk.ui.UserCenterJSHook
import com.fenmetix.supersdk.MainActivity
import com.unity3d.player.UnityPlayer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity.IntentForResult
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import start.OpenSDKServer
import start.SuperSDKServer
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.time.Duration

/** The game's calls through AndOpenSDKV3, the OpenSDK pages and the answers to the game. */
@RunWith(RobolectricTestRunner::class)
class AndOpenSDKV3Test {
    /**
     * The getter reads the current game activity from this controller on each use.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private val game get() = controller.get()
    /**
     * Collects everything written to System.out during a test; captcha() parses codes from it.
     * stdout keeps the real stream so tearDown can restore it.
     */
    private val printed = ByteArrayOutputStream()
    private val stdout = System.out
    /**
     * open() adds every page controller here. close() finds its page here by identity, and
     * tearDown destroys the ones not yet destroyed.
     */
    private val pages = mutableListOf<ActivityController<out Activity>>()

    @Before
    fun setUp() {
        SuperSDKServer.start()
        OpenSDKServer.start()
        // Autoflush is on, so each println is in printed at once for captcha() to find.
        System.setOut(PrintStream(printed, true))
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Each test starts with no stored account, so login first shows the email page.
        runBlocking { OpenSDK.database.userDao().deleteAll() }
        // Clearing before init makes sent("init_success") match this test's own message.
        UnityPlayer.clearSentMessages()
        SuperSDK.init("Game", "1001", "ssdk-secret-1001", "")
        await("init") { sent("init_success") }
    }

    @After
    fun tearDown() {
        System.setOut(stdout)
        // Pages already destroyed by close() are skipped.
        pages.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        controller.pause().stop().destroy()
    }

    /**
     * Polls for up to 10 s. Each round idles the main looper, returns the first non-null value,
     * and otherwise sleeps 20 ms. For a plain condition, callers map false to null, as in
     * await(...) { if (cond) true else null }. On timeout the error includes the last toast and
     * all captured output.
     */
    private fun <T> await(what: String, get: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what; last toast: ${toast()}; printed: $printed")
    }

    /**
     * Matches the substring "type":"<type>" in any message recorded since the last clear. It
     * yields null until one arrives, which fits await.
     */
    private fun sent(type: String) = UnityPlayer.getSentMessages().firstOrNull { it.contains("\"type\":\"$type\"") }

    /**
     * Prefers the loging_hint TextView inside a custom toast view. It falls back to plain toast
     * text when that view or the toast is absent.
     */
    private fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.loging_hint)?.text?.toString()
        ?: ShadowToast.getTextOfLatestToast()

    /** The game logs in; the page that AndOpenSDKV3 starts is created as Android would. */
    private fun openLogin(): Pair<IntentForResult, MainLoginActivity> {
        SuperSDK.login()
        // The recorded intent is null until login starts the page, so it is polled. Reading it
        // also consumes it.
        val started = await("login page") { shadowOf(game).nextStartedActivityForResult }
        assertEquals(OpenSDKLogin.REQUEST_CODE, started.requestCode)
        return started to open(MainLoginActivity::class.java, started)
    }

    private fun <A : Activity> open(page: Class<A>, started: IntentForResult) =
        Robolectric.buildActivity(page, started.intent).also { pages += it }.setup().get()

    /** The page's result goes back to the game activity, and the page is destroyed. */
    private fun close(started: IntentForResult, page: Activity) {
        // Maps a false isFinishing to null so await keeps polling.
        await("page closes") { if (page.isFinishing) true else null }
        pages.first { it.get() === page }.pause().stop().destroy()
        // Hands the page's result code and data to the game. receiveResult matches the intent to
        // the request the game started.
        shadowOf(game).receiveResult(started.intent, shadowOf(page).resultCode, shadowOf(page).resultIntent)
    }

    private fun captcha(email: String) =
        await("captcha") { Regex("captcha for ${Regex.escape(email)}: (\\d{6})").find(printed.toString())?.groupValues?.get(1) }

    /** The game logs in and the user asks for a code for the address: the code page shows. */
    private fun codePage(email: String): Pair<IntentForResult, MainLoginActivity> {
        val (started, login) = openLogin()
        // The email field may appear only after the page settles, so it is awaited before text is
        // set.
        await("email page") { login.findViewById<EditText>(R.id.account_id) }.setText(email)
        // The contract box is ticked before ok, the same order emailCodeSignInReachesTheGame uses.
        login.findViewById<View>(R.id.check_contract).performClick()
        login.findViewById<View>(R.id.ok).performClick()
        await("captcha page") { login.findViewById<EditText>(R.id.captcha_view) }
        return started to login
    }

    private fun signInByEmail(email: String) {
        val (started, login) = codePage(email)
        // No submit click follows: close() waits for the page to finish after the code is typed.
        login.findViewById<EditText>(R.id.captcha_view).setText(captcha(email))
        close(started, login)
        await("login success") { sent("login_success") }
    }

    @Test
    fun initChecksTheManifestKeys() {
        // Blanks the public-key entry in the app's manifest metadata and initialises again. sent
        // finds init_fail even though setUp's init_success is still recorded.
        shadowOf(game.packageManager).getInternalMutablePackageInfo(game.packageName)
            .applicationInfo!!.metaData.putString("OPENSDK_PUBLIC_KEY", "")
        SuperSDK.init("Game", "1001", "ssdk-secret-1001", "")
        await("init fail") { sent("init_fail") }
    }

    @Test
    fun emailCodeSignInReachesTheGame() {
        val (started, login) = openLogin()
        val account = await("email page") { login.findViewById<EditText>(R.id.account_id) }
        val ok = login.findViewById<View>(R.id.ok)
        login.findViewById<View>(R.id.check_contract).performClick()
        // An empty address gets the empty-address toast. "ann@" then gets the format-error toast,
        // and only a full address requests a code.
        ok.performClick()
        assertEquals(login.getString(R.string.opensdk_email_can_not_be_empty), toast())
        account.setText("ann@")
        ok.performClick()
        assertEquals(login.getString(R.string.opensdk_email_format_error), toast())
        account.setText("ann@example.com")
        ok.performClick()
        val code = captcha("ann@example.com")
        val codeView = await("captcha page") { login.findViewById<EditText>(R.id.captcha_view) }
        // Picks a wrong code that cannot equal the real one. If the real code is 000000 it types
        // 111111; otherwise it types 000000.
        codeView.setText(if (code == "000000") "111111" else "000000")
        await("wrong code message") { toast()?.takeIf { it == "wrong verification code" } }
        codeView.setText(code)
        close(started, login)
        assertTrue(await("login success") { sent("login_success") }.contains("\"uid\""))
        assertEquals("ann", runBlocking { OpenSDK.userRepository.allUsers.first() }.single().name)
    }

    @Test
    fun backLeavesTheCodePageThenCancelsOnTheFirstPage() {
        val (started, login) = codePage("dan@example.com")
        // Waits for the already-sent toast, so the code's countdown is running when back is
        // pressed.
        await("countdown") { toast()?.takeIf { it == login.getString(R.string.opensdk_email_captcha_already_send) } }
        // Back while the code's countdown runs: the countdown ends with its page.
        login.onBackPressed()
        // Three seconds of main-looper time pass between the two backs, so any countdown ticks
        // still scheduled would run before the first page is left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // The second back, on the email page, ends login with login_cancel.
        login.onBackPressed()
        close(started, login)
        await("login cancel") { sent("login_cancel") }
    }

    @Test
    fun keptPagesServeTheLoginScreenThatReplacesTheirs() {
        val (started, _) = codePage("eve@example.com")
        // A configuration change, such as a rotation, makes a new screen: the code page's back steps back on it.
        val login = pages.last().recreate().get() as MainLoginActivity
        // The recreated activity restores the code page as a fragment, found by its class-name
        // tag. Its back button is used rather than the activity's.
        login.supportFragmentManager.findFragmentByTag(CaptchaFragment::class.java.name)!!.requireView()
            .findViewById<View>(R.id.back).performClick()
        // The email page is back once the code field is gone from the hierarchy.
        await("email page") { if (login.findViewById<View>(R.id.captcha_view) == null) true else null }
        login.onBackPressed()
        close(started, login)
        await("login cancel") { sent("login_cancel") }
    }

    @Test
    fun storedAccountSignsInFromTheQuickPage() {
        signInByEmail("bob@example.com")
        UnityPlayer.clearSentMessages()
        val (started, login) = openLogin()
        // With bob stored, login opens the quick page. takeIf waits until the account name reads
        // bob.
        await("quick page") { login.findViewById<TextView>(R.id.account_name)?.takeIf { it.text.toString() == "bob" } }
        login.findViewById<View>(R.id.login).performClick()
        close(started, login)
        await("login success") { sent("login_success") }
        // The account list: delete the account after confirming; with none left, the default page opens.
        val (_, again) = openLogin()
        await("quick page") { again.findViewById<View>(R.id.more_account) }.performClick()
        // Delete is inside the account-list popup, and the dialog's ok confirms it.
        shadowOf(again.application).latestPopupWindow.contentView.findViewById<View>(R.id.delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ok).performClick()
        // With no account left, the default page's email field appears.
        await("default page") { again.findViewById<EditText>(R.id.account_id) }
        assertTrue(runBlocking { OpenSDK.userRepository.allUsers.first() }.isEmpty())
    }

    @Test
    fun roleReachesTheUserCenterAndLogoutReachesTheGame() {
        signInByEmail("cat@example.com")
        // The CreateRole submission supplies the role name that the user center later passes to
        // its page.
        SuperSDK.submitData("""{"ext":"CreateRole","roleId":"r7","roleName":"Knight","zoneName":"s1"}""")
        SuperSDK.enterPlatform()
        // The user center is started for a result with the same request code as login.
        val started = await("user center") { shadowOf(game).nextStartedActivityForResult }
        assertEquals(OpenSDKLogin.REQUEST_CODE, started.requestCode)
        val center = open(UserCenterActivity::class.java, started)
        // Waits until the WebView exists and has loaded some URL.
        val web = shadowOf(await("page") { center.findViewById<WebView>(R.id.webview)?.takeIf { shadowOf(it).lastLoadedUrl != null } })
        // The page's JavaScript reaches the hook under the name Android.
        val hook = web.getJavascriptInterface("Android") as UserCenterJSHook
        val openId = runBlocking { OpenSDK.userRepository.allUsers.first() }.single().openId
        // The answer is loaded as a javascript:onInit(...) URL that carries the role name and the
        // account's openId.
        hook.init("""{"callback":"onInit"}""")
        assertTrue(web.lastLoadedUrl.startsWith("javascript:onInit("))
        assertTrue(web.lastLoadedUrl.contains("Knight") && web.lastLoadedUrl.contains(openId))
        // Choosing a picture asks for the read permission that it checks, then opens the gallery.
        val chooser = web.webChromeClient!!
        // Without the read permission the chooser returns false and requests it. Once it is
        // granted, the chooser returns true and starts an ACTION_PICK activity.
        assertFalse(chooser.onShowFileChooser(null, ValueCallback<Array<Uri>> {}, null))
        assertTrue(Manifest.permission.READ_EXTERNAL_STORAGE in shadowOf(center).lastRequestedPermission.requestedPermissions)
        shadowOf(center.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        assertTrue(chooser.onShowFileChooser(null, ValueCallback<Array<Uri>> {}, null))
        assertEquals(Intent.ACTION_PICK, shadowOf(center).nextStartedActivityForResult.intent.action)
        // Logout finishes the center page. Its result, delivered by close(), makes the game send
        // logout_success.
        hook.logout()
        close(started, center)
        await("logout") { sent("logout_success") }
        // The stored user is removed asynchronously, so the empty list is polled for.
        await("user deleted") { if (runBlocking { OpenSDK.userRepository.allUsers.first() }.isEmpty()) true else null }
    }
}
