/*
 * Shows one directory level of gallery objects as RecyclerView rows, each built by getHolderView
 * from the adapter_gallery_details layout and filled by onBindViewHolder. Outside the root,
 * position 0 is a back row and every later position is shifted down by one into items. Media rows
 * look up their selection state by objectId in the selectedItems map given to the constructor. The
 * checkbox icon and the row background both follow that state.
 */
package com.pelverex.vuzecamera.ui.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.pelverex.vuze.dal.fs.DCFObject
import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.bind
import com.pelverex.vuzecamera.helpers.bindColor
import com.pelverex.vuzecamera.helpers.hide
import com.pelverex.vuzecamera.helpers.show

import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

class GalleryListItemAdapter(context: Context, items: List<DCFObject>, selectedItems:HashMap<String,Boolean>) : GalleryBaseAdapter<GalleryListItemAdapter.ViewHolder>(context, items, selectedItems) {

    /**
     * These are the row backgrounds for a selected media row and for the back row, read from color
     * resources through bindColor.
     */
    private val selectedColor by bindColor(context,R.color.selected_gallery_item)
    private val backColor by bindColor(context,R.color.back_bg_color)

    override fun getHolderView(parent: ViewGroup?): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_gallery_details, parent, false)
        return ViewHolder(view)
    }


    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        // view type 0 is the "back" entry
        if (getItemViewType(position) == BACK_ITEM) {
            viewHolder.typeIcon.setImageResource(R.drawable.ic_back_sm)
            viewHolder.txtFileName.text = context.getString(R.string.back)
            // These are cleared because a recycled holder may still show a date and size from an
            // earlier row.
            viewHolder.txtCreatedDate.text = ""
            viewHolder.txtFileSize.text = ""
            hide(viewHolder.cbSelect)

            viewHolder.view.setBackgroundColor(backColor)

        } else {
            // Outside the root the back row takes position 0, so position 3 reads items[2]. At the
            // root, position 3 reads items[3].
            val item = items[position - if(!isRoot) 1 else 0]
            // The date pattern uses the device's default locale for month names.
            val simpleDateFormat = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault())

            // type 0 is a folder; 1, 2 and 3 are selectable media objects
            when (item.type) {
                0 -> {
                    viewHolder.typeIcon.setImageResource(R.drawable.ic_folder_sm)
                    hide(viewHolder.cbSelect)
                    // A folder's size is shown as the plain number, not through formatFileSize.
                    viewHolder.txtFileSize.text = item.size.toString()
                    // Setting the background to 0 clears any selection color left over from a
                    // media row this holder showed before.
                    viewHolder.view.setBackgroundColor(0)
                }
                1, 2, 3 -> {
                    viewHolder.typeIcon.setImageResource(
                            when (item.type) {
                                // Type 3 falls through to else and gets the bad-object icon.
                                1 -> R.drawable.ic_still
                                2 -> R.drawable.ic_video
                                else -> R.drawable.ic_bad_obj
                            } )

                    viewHolder.txtFileSize.text = Formatter.formatFileSize(context, item.size)

                    // An object with no entry in the map counts as unselected.
                    val isSelected = selectedItems[item.objectId]?:false
                    // The checkbox is shown again because this holder may have hidden it for a
                    // folder or the back row.
                    show(viewHolder.cbSelect)
                    viewHolder.cbSelect.setImageResource( if(isSelected ) R.drawable.ic_checkbox_checked else R.drawable.ic_checkbox_unchecked)
                    viewHolder.view.setBackgroundColor(if(isSelected) selectedColor else 0)
                }
            }
            // creation is taken as seconds, and multiplying by 1000 gives milliseconds for Date.
            // For example, 60 shows one minute past the epoch in the device time zone.
            viewHolder.txtCreatedDate.text = simpleDateFormat.format(Date(item.creation * 1000))
            viewHolder.txtFileName.text = item.name
        }
    }


    inner class ViewHolder(val view: View):RecyclerView.ViewHolder(view) {

        internal val cbSelect by bind<ImageView>(R.id.cb_select)

        internal val typeIcon by bind<ImageView>(R.id.type_icon)

        internal val txtFileName by bind<TextView>(R.id.txt_file_name)

        internal val txtFileSize by bind<TextView>(R.id.txt_file_size)

        internal val txtCreatedDate by bind<TextView>(R.id.txt_created_date)
    }

}
