/*
 * Wraps an AlertDialog holding the loading layout, centered on a transparent, undimmed window that
 * neither back presses nor outside taps can dismiss. Callers pair showLoading with dismissLoading
 * and call destroy on teardown.
 */
package com.fenmetix.libopensdk.ui

import android.app.Activity
import android.app.AlertDialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.fenmetix.libopensdk.base.R

class LoadingDialog(context: Activity) {
    private val mDialog =
        AlertDialog.Builder(context)
            .setView(
                context.layoutInflater.inflate(
                    R.layout.opensdk_loading,
                    context.findViewById<View>(R.id.loading_layout) as? ViewGroup
                    )
            )
            .create()

    init {
        mDialog.window?.setGravity(Gravity.CENTER)
        mDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        mDialog.window?.setDimAmount(0f)
        mDialog.setCanceledOnTouchOutside(false)
        mDialog.setCancelable(false)
    }

    fun showLoading() = mDialog.show()

    fun dismissLoading() = mDialog.dismiss()

    fun destroy() {
        // The cancel call runs only while the dialog is showing.
        mDialog.takeIf { it.isShowing }?.cancel()
    }
}
