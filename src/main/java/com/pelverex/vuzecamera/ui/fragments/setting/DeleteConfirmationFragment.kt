/*
 * Confirms and runs the deletion of items passed as a string array in the fragment arguments.
 * onStart sets the message and button title, then wires the button to start
 * VuzeManager.deleteObjects through sub. One callback shows the completion state and then closes
 * the modal, reporting true. The other reports false to dismissListener.
 */
package com.pelverex.vuzecamera.ui.fragments.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.pelverex.vuze.VuzeManager
import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.bind
import com.pelverex.vuzecamera.helpers.dispatchAfterOnUiThread
import com.pelverex.vuzecamera.helpers.hide
import com.pelverex.vuzecamera.helpers.show
import com.pelverex.vuzecamera.helpers.sub
import com.pelverex.vuzecamera.ui.views.ModalButton
import com.pelverex.vuzecamera.ui.views.modals.Modal

class DeleteConfirmationFragment : Modal.Step() {

	companion object {
		/**
		 * Argument key for the string array of items to delete; onStart requires it to be set.
		 */
		val DELETE_ITEM_KEY = "DeleteConfirmationFragment.itemsToDelete"
	}

	private val btnAction: ModalButton by bind(R.id.btn_action)
	private val progAction: ProgressBar by bind(R.id.prog_action)
	private val msgAction: TextView by bind(R.id.txt_msg)
	private val imgComplete: ImageView by bind(R.id.img_complete)

	override val title get() = getString(R.string.delete_title)
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.layout_confirm_action, container, false)
	override val negativeAction get() = Modal.Action(getString(R.string.cancel)) {
		it.dismiss()
		false
	}
	override val positiveAction: Modal.Action? = null
	override val nextStep: Modal.Step? = null

	override fun onStart() {
		super.onStart()

		msgAction.text = getString(R.string.delete_confirmation)
		btnAction.setTitle(getString(R.string.delete))

		btnAction.setOnClickListener {
			// Disabling and hiding the button before subscribing keeps a second tap from starting
			// another deletion.
			btnAction.isEnabled = false
			progAction.show()
			btnAction.hide()
			sub(VuzeManager.deleteObjects(*arguments!!.getStringArray(DELETE_ITEM_KEY)), childFragmentManager, view!!, {}, {
				msgAction.text = getString(R.string.complete_delete)
				progAction.hide()
				imgComplete.show()
				btnAction.isEnabled = false

				// Keep the completion state visible briefly before closing
				dispatchAfterOnUiThread(1000) {
					// The ?. calls skip both steps when modal is null.
					modal?.dismiss()
					modal?.dismissListener?.invoke(true)
				}
			}, {
				// Reports false without dismissing here; the returned true goes back to sub.
				modal?.dismissListener?.invoke(false)
				true
			})
		}
	}
}
