/*
 * Keeps the latest InitConfig in this singleton and reads its contract, user-center and country
 * parts on demand. Each setInitConfig call also turns the config's sign-in type names and pay
 * platform names into SignInInfo and PayTypeInfo objects and hands them to SignInRepository and
 * PayTypeInfoRepository. Names with no match in the two when blocks are dropped. Every getter
 * returns null until a config holding the needed part has been set.
 */
package com.fenmetix.libopensdk.repository

import com.fenmetix.libopensdk.base.R
import com.fenmetix.libopensdk.constant.ApiType
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.model.PayTypeInfo
import com.fenmetix.libopensdk.model.SignInInfo

/**游戏初始化的配置信息*/
object InitConfigRepository {

    /**
     * Null until setInitConfig runs, and replaced whole on each later call.
     */
    private var initConfig: InitConfig? = null

    /**
     * A null config saves no sign-in or pay entries, because parseSignInAndPayTypes skips it.
     */
    fun setInitConfig(initConfig: InitConfig?) {
        this.initConfig = initConfig
        // Runs on every call, so setting the same config twice passes each entry to save again.
        parseSignInAndPayTypes(initConfig)
    }

    /**
     * A getter, not a stored copy, so it follows the config set most recently.
     */
    val contractConfig: ContractConfig? get() = initConfig?.initMap?.contractConfig

    fun getUserCenterConfig(): UserCenterConfig? = initConfig?.initMap?.userCenter

    fun getCountryList(): List<Country>? = initConfig?.country

    /**
     * Null only when the config or its list is null; an index outside the list, such as 3 for
     * three countries, throws.
     */
    fun getCountryByIndex(index: Int): Country? = initConfig?.country?.get(index)

    private fun parseSignInAndPayTypes(initConfig: InitConfig?) {
        // With types ["Google", "Steam"], only Google is saved; Steam maps to null and is skipped.
        initConfig?.initMap?.signInConfig?.types?.forEach {
            val signIn = signInInfoOf(it)
            if (signIn != null) {
                SignInRepository.save(signIn)
            }
        }
        // Same filtering for pay platforms, e.g. ["MyCard"] saves one entry with ApiType.MY_CARD.
        initConfig?.initMap?.payConfig?.platform?.forEach {
            val payType = getPayTypeInfo(it)
            if (payType != null) {
                PayTypeInfoRepository.save(payType)
            }
        }
    }

    /**
     * Matches names exactly; "Dynamic" opens the mobile code page, and only Google sets textColor.
     */
    private fun signInInfoOf(type: String) = when (type) {
        "EmailCode" ->
            SignInInfo(
                UIPageType.EMAIL_CODE,
                type,
                R.string.opensdk_sign_in_email_code,
                R.drawable.opensdk_sign_in_email,
                R.drawable.opensdk_quick_login_email,
                R.drawable.opensdk_bg_yellow
            )

        "Google" ->
            SignInInfo(
                UIPageType.GOOGLE,
                type,
                R.string.opensdk_sign_in_google,
                R.drawable.opensdk_sign_in_google,
                R.drawable.opensdk_quick_login_google,
                R.drawable.opensdk_bg_grey,
                textColor = R.color.opensdk_text_white
            )

        "Facebook" ->
            SignInInfo(
                UIPageType.FACEBOOK,
                type,
                R.string.opensdk_sign_in_facebook,
                R.drawable.opensdk_sign_in_facebook,
                R.drawable.opensdk_quick_login_facebook,
                R.drawable.opensdk_bg_blue
            )

        "Twitter" ->
            SignInInfo(
                UIPageType.TWITTER,
                type,
                R.string.opensdk_sign_in_twitter,
                R.drawable.opensdk_sign_in_twitter,
                R.drawable.opensdk_quick_login_twitter,
                R.drawable.opensdk_bg_cyan
            )

        "Line" ->
            SignInInfo(
                UIPageType.LINE,
                type,
                R.string.opensdk_sign_in_line,
                R.drawable.opensdk_sign_in_line,
                R.drawable.opensdk_quick_login_line,
                R.drawable.opensdk_bg_green
            )

        "Dynamic" ->
            SignInInfo(
                UIPageType.MOBILE_CODE,
                type,
                R.string.opensdk_sign_in_mobile_code,
                R.drawable.opensdk_sign_in_mobile_code,
                R.drawable.opensdk_quick_login_mobile,
                R.drawable.opensdk_bg_red
            )

        else -> null
    }

    /**
     * Any platform name other than these two gives null.
     */
    private fun getPayTypeInfo(type: String) = when (type) {
        "GooglePlay" ->
            PayTypeInfo(
                ApiType.GOOGLE_PAY,
                R.string.opensdk_pay_google_play,
                R.drawable.opensdk_pay_google
            )

        "MyCard" ->
            PayTypeInfo(
                ApiType.MY_CARD,
                R.string.opensdk_pay_mycard,
                R.drawable.opensdk_pay_mycard
            )

        else -> null
    }

}
