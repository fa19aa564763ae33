/*
 * Declares a Facebook login taking credentials, version and view bridge.
 */
package com.fenmetix.opensdk.presenter

import com.fenmetix.libopensdk.architecture.ui.ILoginView

interface FacebookLoginPresenter {

    fun login(uid: String, token: String, version: String, bridge: ILoginView)
}
