/*
 * Shows a dialog with a title, either a text message or a supplied custom view, and a column of
 * buttons built from the queued actions. Callers set the public fields and queue actions before
 * the modal starts. onStart then fills the bound views and rebuilds the buttons. Title and message
 * are restored from the saved bundle. The type sets the title color, and WARNING also lets a touch
 * outside cancel.
 */
package com.pelverex.vuzecamera.ui.views.modals

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.bind
import com.pelverex.vuzecamera.helpers.bindColor
import com.pelverex.vuzecamera.ui.views.ModalButton

class ActionModal : ModalBase() {
    var title = ""
    var message = ""
    var customView: View? = null
    var type = Modal.DEFAULT

    private val actionsWrapper: LinearLayout by bind(R.id.actions)
    private val txtTitle: TextView by bind(R.id.txt_title)
    private val txtMessage: TextView by bind(R.id.txt_message)
    private val modalContent: FrameLayout by bind(R.id.modal_content)
    private val actions = mutableListOf<Modal.Action>()

    private val red: Int by bindColor(R.color.color_red)
    private val yellow: Int by bindColor(R.color.color_yellow)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (type == Modal.WARNING) {
            dialog.setCanceledOnTouchOutside(true)
        }
        savedInstanceState?.apply {
            title = getString("ActionModal.title") ?: ""
            message = getString("ActionModal.message") ?: ""
        }
        return inflater.inflate(R.layout.layout_action_modal, container)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("ActionModal.title", title)
        outState.putString("ActionModal.message", message)
    }

    override val fullScreen = false

    override fun onStart() {
        super.onStart()
        txtTitle.text = title
        // DEFAULT gives a yellow title, and WARNING or any other value gives red.
        txtTitle.setTextColor(if (type == Modal.DEFAULT) yellow else red)

        if (customView == null) {
            txtMessage.text = message
        } else {
            // Clearing first lets onStart run again without the custom view being added a second
            // time.
            modalContent.removeAllViews()
            modalContent.addView(customView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT))
        }

        actionsWrapper.removeAllViews()
        // With three actions, last is 2: button 0 gets a top border, buttons 0 and 1 get bottom
        // borders, and the final button has none.
        val last = actions.size - 1
        actions.forEachIndexed { index, action ->
            ModalButton(context!!).apply {
                setTitle(action.title)
                setOnClickListener {
                    // The action decides whether the modal closes
                    if (action.action(this@ActionModal))
                        dismiss()
                }
                showTopBorder(index == 0)
                showBottomBorder(index < last)
                actionsWrapper.addView(this)
            }
        }
    }

    fun addAction(action: Modal.Action): ActionModal {
        actions.add(action)
        // Returning this lets calls chain, as in Modal.action(...).addAction(a).addGotItAction().
        return this
    }

    fun addGotItAction(): ActionModal {
        // Uses a literal label when no context is attached yet.
        return addAction(Modal.Action(context?.getString(R.string.got_it) ?: "Got It", {
            it.dismiss()
            true
        }))
    }
}
