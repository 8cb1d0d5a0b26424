/*
 * Runs a one-step confirmation modal that formats the camera's memory card. Tapping the action
 * button hides it behind a progress bar and starts the format through sub. When the format
 * completes, local thumbnails are deleted, a completion message and icon appear, and the modal
 * closes a second later. There is no next step and no positive action, so Cancel is the only way
 * out before formatting.
 */
package com.pelverex.vuzecamera.ui.fragments.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.pelverex.vuze.VuzeManager
import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.FSManager
import com.pelverex.vuzecamera.helpers.bind
import com.pelverex.vuzecamera.helpers.dispatchAfterOnUiThread
import com.pelverex.vuzecamera.helpers.hide
import com.pelverex.vuzecamera.helpers.show
import com.pelverex.vuzecamera.helpers.sub
import com.pelverex.vuzecamera.ui.views.ModalButton
import com.pelverex.vuzecamera.ui.views.modals.Modal

class FormatMemoryFragment : Modal.Step() {

    internal val btnAction: ModalButton by bind(R.id.btn_action)
    internal val progAction: ProgressBar by bind(R.id.prog_action)
    internal val msgAction: TextView by bind(R.id.txt_msg)
    internal val imgComplete: ImageView by bind(R.id.img_complete)

    override val title: String get() = getString(R.string.format_memory_title)

    override val nextStep: Modal.Step? get() = null

    override val positiveAction: Modal.Action? = null

    /**
     * A new Action is built each time this property is read.
     */
    override val negativeAction: Modal.Action? get() {
        return Modal.Action(getString(R.string.cancel), {
            true // dismiss modal
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_confirm_action, container, false)
    }

    override fun onStart() {
        super.onStart()

        // Reset on each start so the button works again if an earlier tap left it disabled.
        btnAction.isEnabled = true
        msgAction.text = getString(R.string.format_memory_msg)

        btnAction.setTitle(getString(R.string.format))
        btnAction.setOnClickListener {
            // Disabling and hiding the button before the call stops a second tap from sending
            // another format request.
            btnAction.isEnabled = false
            progAction.show()
            btnAction.hide()

            // If formatMemoryCard returns null, nothing is subscribed and the progress bar stays
            // visible with the button hidden.
            VuzeManager.formatMemoryCard()
                ?.sub(childFragmentManager, view!!, {
                    FSManager.deleteAllThumbnails()
                    msgAction.text = getString(R.string.complete)
                    progAction.hide()
                    imgComplete.show()
                    // The 1000 ms delay keeps the completion state on screen before dismissal. If
                    // modal is null by then, nothing is dismissed.
                    dispatchAfterOnUiThread(1000L) {
                        modal?.dismiss()
                    }
                })
        }
    }
}
