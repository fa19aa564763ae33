package com.fenmetix.opensdk.ui

import com.fenmetix.libopensdk.model.TwitterToken

/**
 * Receives the token the server hands out for a Twitter sign-in; its token is the page to load.
 */
interface TwitterView {
    fun onToken(token: TwitterToken)
}
