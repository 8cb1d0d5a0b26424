/*
 * Lists setting names as tappable rows, with at most one highlighted at a time. Tapping a row
 * makes the listener set up in onCreateViewHolder store that row's string in selectedItem and
 * redraw every row. onBindViewHolder then gives the matching name the secondary color and every
 * other name white.
 */
package com.pelverex.vuzecamera.ui.adapters

import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.bind

class LoadSettingAdapter(private val settingsItems: List<String>) : RecyclerView.Adapter<LoadSettingAdapter.ViewHolder>() {


    /**
     * null, the starting value, matches no row, so nothing is highlighted. Callers can also set
     * this, but rows redraw only after a tap or a notify call.
     */
    var selectedItem: String? = null

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        viewHolder.txtName.setText(settingsItems[position])

        // The match is by string value, so equal names in the list are highlighted together.
        val isSelected = selectedItem == settingsItems[position]
        viewHolder.showSelected(isSelected)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_setting_items, parent, false)
        val holder = ViewHolder(view)
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(clickedView: View?) {
                // The position is read when the click happens, not when the holder is created,
                // because the holder is rebound to other rows. Before the list is laid out again it
                // has none, and the tap is ignored.
                if (holder.adapterPosition == RecyclerView.NO_POSITION) return
                selectedItem = settingsItems[holder.adapterPosition]
                // Every row is rebound so that the previously selected one turns white again.
                notifyDataSetChanged()
            }

        })
        return holder
    }

    override fun getItemCount(): Int = settingsItems.size

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * The color is resolved once per holder from its view's context.
         */
        private val selectedColor = ContextCompat.getColor(view.context, R.color.color_secondary)
        internal val txtName by bind<TextView>(R.id.txt_name)

        internal fun showSelected(selected: Boolean) {
            // White is set explicitly so a recycled holder does not keep the highlight from its
            // earlier row.
            if (selected)
                txtName.setTextColor(selectedColor)
            else
                txtName.setTextColor(Color.WHITE)
        }
    }
}
