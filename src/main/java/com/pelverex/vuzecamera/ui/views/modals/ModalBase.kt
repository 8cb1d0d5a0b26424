/*
 * Base for the app's dialog fragments. It applies the Modal style and builds a title-less,
 * transparent window sized by the subclass's fullScreen flag. On start it blurs the recorded
 * background view behind the content, or falls back to black. show records that view and adds the
 * fragment under a tag if none is there yet, and dismiss uses the recorded manager so a modal
 * dismissed right after show still closes.
 */
package com.pelverex.vuzecamera.ui.views.modals

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.bind
import com.pelverex.vuzecamera.ui.views.BlurConstraintLayout

abstract class ModalBase: DialogFragment() {
    private val modalLayout: BlurConstraintLayout by bind(R.id.modal_layout)
    private var backgroundView: View? = null
    private var addingTo: FragmentManager? = null

    abstract val fullScreen: Boolean

    init {
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Modal)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)

            window?.run {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // Width always fills the parent, and height fills it only for full-screen modals,
                // otherwise wrapping the content.
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        if (fullScreen) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT)

                if (fullScreen) {
                    setWindowAnimations(R.style.FullScreenModalAnimation)
                    setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN)
                } else {
                    setWindowAnimations(R.style.ActionModalAnimation)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        if (backgroundView != null) {
            modalLayout.setBlurredView(backgroundView)
        } else {
            modalLayout.setBackgroundColor(Color.BLACK)
        }
    }

    fun show(backgroundView: View?, manager: FragmentManager, tag: String): ModalBase {
        this.backgroundView = backgroundView
        // If a fragment already has this tag, this one is not added, but backgroundView is still
        // stored.
        if (manager.findFragmentByTag(tag) == null) {
            // The commit runs later and may happen after state is saved, so the manager is kept
            // for dismiss.
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss()
            addingTo = manager
        }
        return this
    }

    override fun onDestroy() {
        super.onDestroy()
        modalLayout.recycle()
    }

    override fun dismiss() {
        // A modal whose add is still pending is added first, so the dismiss reaches it.
        addingTo?.takeIf { !isAdded && !it.isDestroyed }?.executePendingTransactions()
        // A fragment that was never added is left alone.
        if (isAdded) {
            dismissAllowingStateLoss()
        }
    }
}
