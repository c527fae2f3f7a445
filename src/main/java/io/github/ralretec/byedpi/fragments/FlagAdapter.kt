/*
 * Binds a fixed list of key/value entries to two-line platform rows in a RecyclerView. Each row
 * inflates simple_list_item_2, and its holder keeps both TextViews. Binding writes the key into
 * the first TextView and the value's toString into the second.
 */
package io.github.ralretec.byedpi.fragments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * One row a stored preference: its key above its value.
 */
class FlagAdapter(private val flags: List<Map.Entry<String, *>>) :
    RecyclerView.Adapter<FlagAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val key: TextView = view.findViewById(android.R.id.text1)
        val value: TextView = view.findViewById(android.R.id.text2)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.key.text = flags[position].key
        // A null value is shown as the text null, because the value is nullable and Kotlin's
        // toString on null gives that text.
        holder.value.text = flags[position].value.toString()
    }

    override fun getItemCount() = flags.size
}
