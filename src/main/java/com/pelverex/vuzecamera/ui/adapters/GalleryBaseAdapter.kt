/*
 * Adapter base for a gallery list that can show a back row. When isRoot is false, a back row sits
 * at adapter position 0 and every data item moves down by one. Each click goes through one handler
 * set by setOnSelectItem. updateAdapter replaces the items, the root flag and the selection map
 * together, then refreshes either the whole list or one row. Subclasses inflate their own holders
 * through getHolderView.
 */
package com.pelverex.vuzecamera.ui.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import com.pelverex.vuze.dal.fs.DCFObject

abstract class GalleryBaseAdapter<T : RecyclerView.ViewHolder>(
        protected val context: Context,
        var items: List<DCFObject>,
        var selectedItems: HashMap<String, Boolean>
) : RecyclerView.Adapter<T>() {

    /**
     * Both getItemCount and the position-to-index shift in onItemSelected read this flag, so it
     * must change together with items.
     */
    var isRoot = true

    companion object {
        const val BACK_ITEM = 0
        const val GALLERY_ITEM = 1

    }

    /**
     * The handler receives null for the back row and the adapter position, not the index into
     * items.
     */
    protected var selectedHandler: (((item: DCFObject?, idx: Int) -> Unit?)?) = null

    override fun onCreateViewHolder(viewGroup: ViewGroup, itemType: Int): T {
        val viewHolder = getHolderView(viewGroup)
        viewHolder.itemView.setOnClickListener {
            onItemSelected(viewHolder)
        }

        return viewHolder
    }

    private fun onItemSelected(viewHolder: T) {
        // A tap before the list is laid out again after a refresh has no position to select.
        if (viewHolder.adapterPosition == RecyclerView.NO_POSITION) return
        if (getItemViewType(viewHolder.adapterPosition) == BACK_ITEM) {
            selectedHandler?.invoke(null, viewHolder.adapterPosition)
        } else {
            if (!isRoot) {
                // Outside the root the back row takes position 0, so adapter position 3 maps to
                // items[2].
                selectedHandler?.invoke(items[viewHolder.adapterPosition - 1], viewHolder.adapterPosition)
            } else {
                selectedHandler?.invoke(items[viewHolder.adapterPosition], viewHolder.adapterPosition)
            }
        }
    }

    fun setOnSelectItem(handler: (item: DCFObject?, idx: Int) -> Unit) {
        this.selectedHandler = handler
    }

    abstract fun getHolderView(parent: ViewGroup?): T

    fun updateAdapter(items: List<DCFObject>, isRoot: Boolean, selectedItems: HashMap<String, Boolean>, position: Int) {
        this.items = items
        this.isRoot = isRoot
        this.selectedItems = selectedItems
        // A position of -1 refreshes everything. Any other value must be an adapter position,
        // which already counts the back row.
        if (position == -1) {
            notifyDataSetChanged()
        } else {
            notifyItemChanged(position)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (!isRoot && position == 0) BACK_ITEM else GALLERY_ITEM
    }

    override fun getItemCount(): Int {
        // With 5 items outside the root, the count is 6 because the back row is added.
        return if (isRoot) items.count() else items.count() + 1
    }
}
