/*
 * Shows a confirmation prompt, built from the delete-history layout, as soon as it is constructed.
 * OK runs onConfirm and then dismisses the prompt. Cancel only dismisses it. After the prompt is
 * shown, its window is set to immersive full screen, centred, lightly dimmed, given a transparent
 * background and sized from fixed dp values.
 */
package com.fenmetix.opensdk.ui

import android.app.AlertDialog
import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.Button

import com.fenmetix.libopensdk.util.ScreenUtil
import com.fenmetix.opensdk.quicklogin.R

class ConfirmDialog(context: Context?, onConfirm: () -> Unit) : AlertDialog(context) {

    init {
        val builder = AlertDialog.Builder(context)
        val v = layoutInflater.inflate(R.layout.opensdk_delete_history_activity, null)
        builder.setView(v)
        val btnNegative = v.findViewById<Button>(R.id.cancel)
        val btnPositive = v.findViewById<Button>(R.id.ok)
        // The dialog is created before the listeners are set because both click handlers dismiss
        // this instance.
        val dialog = builder.create()
        btnNegative.setOnClickListener {
            dialog.dismiss()
        }

        btnPositive.setOnClickListener {
            // onConfirm runs while the prompt is still on screen and before the dismiss.
            onConfirm()
            dialog.dismiss()
        }


        // The prompt is shown first, so the window changes below act on the window that is now
        // shown.
        dialog.show()
        val window = dialog.window
        // SYSTEM_UI_FLAG_IMMERSIVE_STICKY needs API 19, so older devices keep the default system
        // bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val decorView = window?.decorView
            decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        }

        if (window != null) {
            window.setGravity(Gravity.CENTER)
            window.setDimAmount(0.3f);
            window.setBackgroundDrawableResource(android.R.color.transparent)
            // The window size is ScreenUtil.dip2px of 340 by 170.
            window.setLayout(ScreenUtil.dip2px(context, 340f), ScreenUtil.dip2px(context, 170f))
        }
    }


}
