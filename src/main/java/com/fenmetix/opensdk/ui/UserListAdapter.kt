/*
 * Lists stored accounts through ListAdapter and always appends one extra row for adding an
 * account. Rows are diffed by open id, so a submitted list rebinds only accounts that changed. The
 * three constructor functions receive a tapped account's open id, an add tap, or a delete tap's
 * open id. The companion's helpers are also used by QuickLoginFragment.
 */
package com.fenmetix.opensdk.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenmetix.libopensdk.repository.SignInRepository
import com.fenmetix.libopensdk.repository.dao.User
import com.fenmetix.opensdk.quicklogin.R

/**
 * The stored accounts, then one "add account" row.
 */
class UserListAdapter(
    private val userViewHolderClick: (openId: String) -> Unit,
    private val addUserViewHolderClick: () -> Unit,
    private val delUserViewHolderClick: (openId: String) -> Unit
) : ListAdapter<User, RecyclerView.ViewHolder>(UserDiff) {

    /**
     * One more than the accounts: two accounts give three rows, with positions 0 and 1 for
     * accounts and 2 for the add row.
     */
    override fun getItemCount() = super.getItemCount() + 1

    /**
     * super.getItemCount() is the account count, so only the last position is TYPE_ADD. An empty
     * list gives just the add row.
     */
    override fun getItemViewType(position: Int) = if (position < super.getItemCount()) TYPE_USER else TYPE_ADD

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_USER) {
            UserViewHolder(inflater.inflate(R.layout.opensdk_account_item, parent, false))
        } else {
            AddUserViewHolder(inflater.inflate(R.layout.opensdk_account_add_item, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The add row has nothing to bind; its listener is set once, when it is created.
        if (holder is UserViewHolder) {
            holder.bind(getItem(position))
        }
    }

    /**
     * Declared inner so the rows can call the adapter's constructor functions.
     */
    inner class UserViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val icon = view.findViewById<ImageView>(R.id.account_type)
        private val name = view.findViewById<TextView>(R.id.account_name)
        private val delete = view.findViewById<ImageView>(R.id.delete)

        fun bind(user: User) {
            icon.setImageResource(quickIcon(user))
            name.text = displayName(user)
            itemView.setOnClickListener { userViewHolderClick(user.openId) }
            delete.setOnClickListener { delUserViewHolderClick(user.openId) }
        }
    }

    inner class AddUserViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            view.setOnClickListener { addUserViewHolderClick() }
        }
    }

    companion object {
        private const val TYPE_USER = 0
        private const val TYPE_ADD = 1

        /**
         * Nickname, else the user id.
         */
        fun displayName(user: User) = if (user.name.isNullOrEmpty()) user.userId else user.name

        /**
         * The quick icon of the sign-in type the account used.
         */
        fun quickIcon(user: User) =
            SignInRepository.findAll().firstOrNull { it.pageId == user.pageId }?.quickIcon ?: R.drawable.opensdk_quick_login_default
    }

    private object UserDiff : DiffUtil.ItemCallback<User>() {
        /**
         * The same open id means the same account row; contents are compared with User's equals.
         */
        override fun areItemsTheSame(oldItem: User, newItem: User) = oldItem.openId == newItem.openId

        override fun areContentsTheSame(oldItem: User, newItem: User) = oldItem == newItem
    }
}
