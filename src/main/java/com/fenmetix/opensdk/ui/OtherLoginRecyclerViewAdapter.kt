/*
 * Shows sign-in types as list rows. Each row takes its background, icon, name and text colour from
 * a SignInInfo's resource ids. A tap passes the row's current position to the Callback, which
 * indexes the same list.
 */
package com.fenmetix.opensdk.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.fenmetix.libopensdk.model.SignInInfo
import com.fenmetix.opensdk.otherlogin.R

/**
 * One entry a sign-in type: its name, icon, background and text colour; a click reports the position.
 */
class OtherLoginRecyclerViewAdapter(
    private val context: Context?,
    private val list: List<SignInInfo>,
    private val callback: Callback
) : RecyclerView.Adapter<OtherLoginRecyclerViewAdapter.ViewHolder>() {

    interface Callback {
        fun onClick(position: Int)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.login_type_icon)
        val name: TextView = itemView.findViewById(R.id.login_type_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // context may be null, in which case the parent's context inflates the row.
        val view = LayoutInflater.from(context ?: parent.context).inflate(R.layout.opensdk_other_login_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val info = list[position]
        holder.itemView.setBackgroundResource(info.background)
        holder.icon.setImageResource(info.icon)
        holder.name.setText(info.name)
        // textColor is a colour resource id, resolved through the row's own context.
        holder.name.setTextColor(ContextCompat.getColor(holder.itemView.context, info.textColor))
        // Read at tap time so it matches the list after rows move. It can be NO_POSITION (-1)
        // while a row is being removed.
        holder.itemView.setOnClickListener { callback.onClick(holder.adapterPosition) }
    }

    override fun getItemCount(): Int = list.size
}
