package com.pelverex.vuzecamera.ui.fragments.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.ui.views.modals.Modal

/**
 * A single read-only step. It has no positive action and no next step, so a Back action is the
 * only one offered.
 */
class AboutFragment : Modal.Step() {
    override fun getTitle() = getString(R.string.legal_title)
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.fragment_about, container, false)
    override fun getNegativeAction() = Modal.Action(getString(R.string.back)) { true }
    override fun getPositiveAction() = null
    override fun getNextStep(): Modal.Step? = null
}
