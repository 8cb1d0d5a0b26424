/*
 * Binds gallery objects to grid cells. Folders show their raw size value, types 1 and 2 load a
 * thumbnail asynchronously, and type 3 shows a corrupted marker. FSManager.getThumbnail runs on a
 * new thread and delivers on the main thread, where Glide loads the returned file into the cell.
 * The subscription is kept on the holder so that the next bind disposes it. The checkbox icon
 * comes from selectedItems, keyed by objectId, and SpaceDecoration spaces the cells as two
 * columns.
 */
package com.pelverex.vuzecamera.ui.adapters

import android.content.Context
import android.graphics.Rect
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.pelverex.vuze.dal.fs.DCFObject
import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.FSManager
import com.pelverex.vuzecamera.helpers.bind
import com.pelverex.vuzecamera.helpers.hide
import com.pelverex.vuzecamera.helpers.show

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class GalleryGridItemAdapter(
        context: Context,
        items: List<DCFObject>,
        selectedItems: HashMap<String, Boolean>) : GalleryBaseAdapter<GalleryGridItemAdapter.ViewHolder>(context, items, selectedItems) {

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        // Holders are recycled, so the warning icon left by an earlier corrupted or failed row is
        // hidden before every bind, and the earlier row's thumbnail request and load are dropped.
        viewHolder.warningIcon.hide()
        viewHolder.thumbnailRequest?.dispose()
        Glide.with(context).clear(viewHolder.imgThumbnail)
        if (getItemViewType(position) == BACK_ITEM) {
            viewHolder.typeIcon.setImageResource(R.drawable.ic_folder_back)
            viewHolder.imgThumbnail.setImageResource(R.drawable.ph_galery_bg)
            // stopLoading shows the checkbox and the size text again, so it must run before the
            // two hide calls below.
            viewHolder.stopLoading()
            viewHolder.txtFileSize.hide()
            viewHolder.cbSelect.hide()
            viewHolder.txtFileName.text = context.getString(R.string.back)
        } else {
            // Outside the root, position 0 is the back row, so data items are read one index
            // lower.
            val item: DCFObject = items[if (!isRoot) (position - 1) else position]

            // A type value outside 0 to 3 matches no branch, and only the file name is set.
            when (item.type) {
                // folder
                0 -> {
                    viewHolder.typeIcon.setImageResource(R.drawable.ic_folder)
                    viewHolder.imgThumbnail.setImageResource(R.drawable.ph_galery_bg)
                    viewHolder.txtFileSize.text = "${item.size}"
                    viewHolder.stopLoading()
                    viewHolder.cbSelect.hide()
                    viewHolder.txtFileSize.show()
                }
                // still, video or corrupted object
                1, 2, 3 -> {

                    // The inner when returns the type icon resource. For types 1 and 2 it first
                    // starts the thumbnail load as a side effect.
                    val typeIcon: Int =
                            when (item.type) {
                                1 -> {
                                    loadThumbnails(viewHolder, item)
                                    R.drawable.ic_still
                                }
                                2 -> {
                                    loadThumbnails(viewHolder, item)
                                    R.drawable.ic_video
                                }
                                else -> {
                                    // No load starts here, so stopLoading restores labels that a
                                    // recycled holder's earlier startLoading may have hidden.
                                    viewHolder.stopLoading()
                                    viewHolder.imgThumbnail.setImageResource(R.drawable.ph_galery_bg)
                                    viewHolder.warningIcon.setImageResource(R.drawable.ic_bad_obj)
                                    viewHolder.warningIcon.show()
                                    R.drawable.ic_corrupted_obj
                                }
                            }
                    viewHolder.typeIcon.setImageResource(typeIcon)
                    // Unlike the folder branch, the byte count is turned into a string with a
                    // unit.
                    viewHolder.txtFileSize.text = Formatter.formatFileSize(context, item.size)
                    viewHolder.cbSelect.show()
                    viewHolder.txtFileSize.show()
                    // An objectId missing from the map counts as not selected.
                    val isSelected = selectedItems[item.objectId] ?: false
                    val checkboxIcon: Int =
                            if (isSelected) {
                                R.drawable.ic_checkbox_checked_big
                            } else {
                                R.drawable.ic_checkbox_unchecked_big
                            }
                    viewHolder.cbSelect.setImageResource(checkboxIcon)

                }
            }

            viewHolder.txtFileName.text = item.name
        }
    }

    /**
     * The image is emptied first, so the callbacks' null-drawable checks can tell whether anything
     * has been shown since.
     */
    private fun loadThumbnails(viewHolder: ViewHolder?, file: DCFObject) {
        viewHolder?.imgThumbnail?.setImageDrawable(null)
        Glide.with(context).clear(viewHolder!!.imgThumbnail)
        viewHolder?.startLoading()
        // The Disposable is stored so that onBindViewHolder can cancel this request when the
        // holder is rebound to another row.
        viewHolder.thumbnailRequest = FSManager.getThumbnail(context, file)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    viewHolder?.stopLoading()
                    viewHolder?.warningIcon?.hide()
                    val drawable = viewHolder?.imgThumbnail?.drawable
                    // only load when no image is shown yet
                    if (drawable == null) {
                        // The emitted value is a file, turned into a file Uri for Glide.
                        Glide.with(context).load(Uri.fromFile(it)).into(viewHolder!!.imgThumbnail)
                    }
                }, {
                    // On failure the progress bar is hidden whether or not the error icon is then
                    // shown.
                    viewHolder?.stopLoading()
                    val drawable = viewHolder?.imgThumbnail?.drawable
                    // only show the error state when no image is shown yet
                    if (drawable == null) {
                        viewHolder?.warningIcon?.setImageResource(R.drawable.ic_gallery_thm_error)
                        viewHolder?.imgThumbnail?.setImageResource(R.drawable.ph_galery_bg)
                        viewHolder?.warningIcon?.show()
                    }
                }
                )
    }

    override fun getItemViewType(position: Int): Int {
        return if (!isRoot && position == 0) BACK_ITEM else GALLERY_ITEM
    }

    override fun getItemCount(): Int {
        return if (isRoot) items.count() else items.count() + 1
    }

    override fun getHolderView(parent: ViewGroup?): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_gallery_preview,
                parent, false)
        return ViewHolder(view)
    }

    /**
     * The spacing assumes two columns. Even positions get the full space on the left and half on
     * the right, and odd positions get the reverse. With a space of 16, the cells are 16 from the
     * outer edges and 8 plus 8 apart in the middle.
     */
    class SpaceDecoration(private val space: Float) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // A view with no adapter position gives -1, and -1 % 2 is -1 in Kotlin, so it takes
            // the odd branch.
            val position = parent?.getChildAdapterPosition(view)!!
            if (position % 2 == 0) {
                outRect?.left = space.toInt()
                outRect?.right = space.toInt() / 2
            } else {
                outRect?.left = space.toInt() / 2
                outRect?.right = space.toInt()
            }
            outRect?.bottom = space.toInt()

        }
    }

    /**
     * Each view is looked up by id through the bind helper.
     */
    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        internal val cbSelect by bind<ImageView>(R.id.cb_select)
        internal val typeIcon by bind<ImageView>(R.id.type_icon)
        internal val txtFileName by bind<TextView>(R.id.txt_file_name)
        internal val txtFileSize by bind<TextView>(R.id.txt_file_size)
        private val progressBar by bind<ProgressBar>(R.id.progress_bar)
        internal val imgThumbnail by bind<ImageView>(R.id.img_thumbnail)
        internal val warningIcon by bind<ImageView>(R.id.warning_icon)
        /**
         * This holds the pending thumbnail subscription of the row last bound to this holder.
         */
        internal var thumbnailRequest: Disposable? = null

        /**
         * startLoading hides the labels and checkbox and shows the progress bar. stopLoading
         * undoes this, so callers hide anything that must stay hidden after calling it.
         */
        internal fun startLoading() {
            cbSelect.hide()
            typeIcon.hide()
            txtFileName.hide()
            txtFileSize.hide()
            progressBar.show()
        }

        internal fun stopLoading() {
            cbSelect.show()
            typeIcon.show()
            txtFileName.show()
            txtFileSize.show()
            progressBar.hide()
        }
    }
}
