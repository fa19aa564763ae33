/*
 * Contract for a host that supplies its FragmentManager.
 */
package com.fenmetix.opensdk.ui

import androidx.fragment.app.FragmentManager

interface UserCenterView {
    fun fm(): FragmentManager
}
