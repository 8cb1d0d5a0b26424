/*
 * Shows the legal layout as a modal step titled with the legal string. It has only a back button,
 * with no positive action and no next step.
 */
package com.pelverex.vuzecamera.ui.fragments.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.ui.views.modals.Modal

class AboutFragment : Modal.Step() {
    /**
     * Read through a getter on each access, so it needs the fragment attached to a context.
     */
    override val title get() = getString(R.string.legal_title)
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.fragment_about, container, false)
    /**
     * The back action only returns true and, unlike the delete step's cancel, never calls dismiss
     * itself.
     */
    override val negativeAction get() = Modal.Action(getString(R.string.back)) { true }
    override val positiveAction: Modal.Action? = null
    override val nextStep: Modal.Step? = null
}
