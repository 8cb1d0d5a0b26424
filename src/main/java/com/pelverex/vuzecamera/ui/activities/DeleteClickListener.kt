/*
 * Handles the gallery's delete click by collecting the ids marked true in the activity's selection
 * map and passing them to a confirmation wizard. When that modal is dismissed, it removes
 * thumbnails for the matching folder items, reloads the list and resets the selection map.
 */
package com.pelverex.vuzecamera.ui.activities

import android.os.Bundle
import android.view.View

import com.pelverex.vuzecamera.helpers.FSManager
import com.pelverex.vuzecamera.ui.fragments.setting.DeleteConfirmationFragment
import com.pelverex.vuzecamera.ui.views.modals.Modal

internal class DeleteClickListener(private val activity: GalleryActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Only entries whose value is true count as selected.
        val deleteItemsMap = activity.selectedItems.filter { it.value }
        val itemsToDelete = ArrayList(deleteItemsMap.map { it.key })
        val deleteModal = Modal.wizard(DeleteConfirmationFragment().apply {
            arguments = Bundle().apply {
                putStringArray(DeleteConfirmationFragment.DELETE_ITEM_KEY, itemsToDelete.toTypedArray())
            }
        }).setOnDismissListener {
            // Folder items are matched by objectId against the captured id list.
            activity
                .folderItems
                .filter { it.objectId in itemsToDelete }
                .forEach { FSManager.deleteObjectThumbnail(it) }
            activity.refreshList()
            activity.initSelectedMap()
        }
        deleteModal.show(activity.mainGalleryView, activity.supportFragmentManager, "delete")
        activity.hideActionBar()
    }
}
