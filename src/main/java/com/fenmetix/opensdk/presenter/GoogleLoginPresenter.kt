/*
 * Declares a Google login taking credentials, version and view bridge.
 */
package com.fenmetix.opensdk.presenter

import com.fenmetix.libopensdk.architecture.ui.ILoginView

interface GoogleLoginPresenter {
    fun login(uid: String, token: String, version: String, bridge: ILoginView)
}
