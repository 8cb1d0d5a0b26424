/*
 * Once dispatchAfterOnUiThread's 800 delay passes, turns the fragment's icon to the tapped lens's
 * angle, hides the tapped tile, and ties the camera preview's top, bottom, start and end edges to
 * the same edges of view. It then dismisses the lens-switch modal, so the modal stays up until the
 * layout change is done.
 */
package com.pelverex.vuzecamera.ui.fragments.setting

import android.support.constraint.ConstraintSet
import android.view.View
import android.widget.ImageView
import com.pelverex.vuzecamera.helpers.dispatchAfterOnUiThread
import com.pelverex.vuzecamera.helpers.hide
import com.pelverex.vuzecamera.ui.views.modals.ModalBase

internal class MovePreviewToTappedTile(private val lens: ExposureSettingFragment.ViewToLens, private val tile: ImageView, private val fragment: ExposureSettingFragment, private val view: View, private val switchLens: ModalBase) : () -> Unit  {
    override fun invoke() {
        dispatchAfterOnUiThread(800) {
            fragment.animateIconTo(lens.deg)
            tile.hide()
            val constraints = ConstraintSet()
            // Cloning the parent's current constraints first keeps every other view where it is,
            // so applying the set changes only the preview's four edges.
            constraints.clone(fragment.exposureParentView)
            constraints.connect(fragment.cameraPreview.id, ConstraintSet.TOP, view.id, ConstraintSet.TOP)
            constraints.connect(fragment.cameraPreview.id, ConstraintSet.BOTTOM, view.id, ConstraintSet.BOTTOM)
            constraints.connect(fragment.cameraPreview.id, ConstraintSet.START, view.id, ConstraintSet.START)
            constraints.connect(fragment.cameraPreview.id, ConstraintSet.END, view.id, ConstraintSet.END)
            constraints.applyTo(fragment.exposureParentView)
            switchLens.dismiss()
        }
    }
}
