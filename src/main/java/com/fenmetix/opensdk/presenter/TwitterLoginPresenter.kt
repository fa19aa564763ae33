/*
 * Declares two Twitter login steps: request a token for a view, then check the OAuth token and
 * verifier.
 */
package com.fenmetix.opensdk.presenter

import com.fenmetix.libopensdk.isdk.FragmentBridge
import com.fenmetix.opensdk.ui.TwitterLoginCheckCallback
import com.fenmetix.opensdk.ui.TwitterView

interface TwitterLoginPresenter {
    fun requestToken(version: String, bridge: FragmentBridge, twitterView: TwitterView)
    fun loginCheck(oauthToken: String, oauthVerifier: String, version: String, callback: TwitterLoginCheckCallback)
}
