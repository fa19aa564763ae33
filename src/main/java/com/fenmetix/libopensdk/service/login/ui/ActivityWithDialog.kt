/*
 * Base activity for the login screens that holds at most one waiting dialog at a time.
 * showLoginDialog replaces any open dialog. The switch-account button closes the dialog before
 * calling the listener. onDestroy closes it, so no dialog outlives the activity.
 */
package com.fenmetix.libopensdk.service.login.ui

import android.app.Dialog
import android.widget.TextView
import android.widget.Toast
import com.fenmetix.libopensdk.base.FullscreenActivity
import com.fenmetix.libopensdk.base.R
import com.fenmetix.libopensdk.isdk.ISwitchAccountListener

/**
 * The login activity's dialog shown while a sign-in runs (with "switch account"), and its toasts.
 */
open class ActivityWithDialog : FullscreenActivity() {

    private var loginDialog: Dialog? = null

    fun showLoginDialog(msg: String, listener: ISwitchAccountListener) {
        // Closing the previous dialog first keeps only one on screen and none left open without a
        // reference.
        dismissLoginDialog()
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.opensdk_login_waiting)
        // Back and outside taps can't hide it; only switch account or dismissLoginDialog closes
        // it.
        dialog.setCancelable(false)
        dialog.findViewById<TextView>(R.id.login_waiting_msg).text = getString(R.string.opensdk_login_waiting, msg)
        dialog.findViewById<TextView>(R.id.switch_account).setOnClickListener {
            dismissLoginDialog()
            listener.onSwitch()
        }
        dialog.show()
        loginDialog = dialog
    }

    fun dismissLoginDialog() {
        loginDialog?.dismiss()
        loginDialog = null
    }

    fun showToast(msg: String?) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
    }

    override fun onDestroy() {
        dismissLoginDialog()
        super.onDestroy()
    }
}
