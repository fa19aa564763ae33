/*
 * Shows saved accounts in a drop-down popup list and passes each row's click back to the caller.
 * Picking an account or adding one runs the caller's lambda and then closes the popup. Deleting an
 * account runs its lambda and leaves the popup open. The list contents come only from submitList,
 * and show places the popup under a given anchor view.
 */
package com.fenmetix.opensdk.ui

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.PopupWindow

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenmetix.libopensdk.repository.dao.User
import com.fenmetix.opensdk.quicklogin.R

class AccountHistoryWindow(
        contentView: View?,
        width: Int,
        height: Int,
        focus: Boolean,
        userViewHolderClick: (openId: String) -> Unit,
        addUserViewHolderClick: () -> Unit,
        delUserViewHolderClick: (openId: String) -> Unit
) : PopupWindow(contentView, width, height, focus) {

    /**
     * Wrapping the select and add lambdas means the popup closes after the caller's handler has
     * run. The delete lambda goes to the adapter unwrapped.
     */
    private val adapter = UserListAdapter({
        userViewHolderClick(it)
        dismiss()
    }, {
        addUserViewHolderClick()
        dismiss()
    }, delUserViewHolderClick)

    init {
        // If contentView is null or has no account_list, the safe calls skip all list setup and do
        // not throw.
        val userListView = contentView?.findViewById<RecyclerView>(R.id.account_list)
        userListView?.adapter = adapter

        val layoutManager = LinearLayoutManager(contentView?.context)
        layoutManager.isSmoothScrollbarEnabled = true
        userListView?.layoutManager = layoutManager

        userListView?.adapter = adapter

        isTouchable = true
        isFocusable = true
        val colorDrawable = ColorDrawable(0x033FF000)
        setBackgroundDrawable(colorDrawable)
    }

    fun show(v: View?, callback: () -> Unit) {
        // If the anchor is null, the popup does not open and the callback is not called.
        v?.apply {
            // Measuring with unspecified specs sizes the content to its own needs before it is
            // anchored.
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            showAsDropDown(v)
            // The callback runs right after showAsDropDown returns.
            callback()
        }
    }

    fun submitList(list: List<User>) {
        adapter.submitList(list)
    }

}
