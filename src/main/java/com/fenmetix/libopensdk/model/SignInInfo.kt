/*
 * SignInInfo describes one sign-in option for a UI page: its auth type, integer name, icon and
 * background values, and navigation flags. Only default is mutable.
 */
package com.fenmetix.libopensdk.model

import com.fenmetix.libopensdk.base.R
import com.fenmetix.libopensdk.constant.UIPageType

data class SignInInfo(
    val pageId: UIPageType,
    val authType: String,
    val name: Int,
    val icon: Int,
    val quickIcon: Int,
    val background: Int,
    val checkContract: Boolean = false,
    val canBack: Boolean = false,
    val canClose: Boolean = false,
    var default: Boolean = false,
    val textColor: Int = R.color.opensdk_text_black
)
