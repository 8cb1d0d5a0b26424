/*
 * Shows a confirmation step before live mode, with Continue, Purchase and a checkbox that turns
 * off this prompt in future. Continue passes true to the modal's dismiss listener and then closes
 * the modal. Purchase opens a store page in an external viewer and leaves the modal open. Either
 * button saves the opt-out only when the box is ticked.
 */
package com.pelverex.vuzecamera.ui.fragments.setting

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.bind
import com.pelverex.vuzecamera.helpers.setting.Pref
import com.pelverex.vuzecamera.ui.views.modals.Modal

class LiveModeConfirmation : Modal.Step() {

    private val btnContinue: Button by bind(R.id.btn_continue)
    private val btnPurchase: Button by bind(R.id.btn_purchase)
    private val cbSelect: CheckBox by bind(R.id.cb_select)

    override val nextStep: Modal.Step? = null

    override val title: String get() = getString(R.string.live_confirmation_title)

    override val positiveAction: Modal.Action? = null

    override val negativeAction: Modal.Action? get() {
        val string = getString(R.string.cancel)
        return Modal.Action(string, {
            true // dismiss modal
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_confirmation, container, false)
    }

    override fun onStart() {
        super.onStart()

        btnContinue.setOnClickListener {
            // The listener runs before dismiss(), and both calls are skipped when modal is null.
            modal?.dismissListener?.invoke(true)

            modal?.dismiss()

            // An unticked box leaves the preference unchanged; this code never sets it back to
            // true.
            if (cbSelect.isChecked) Pref.showLiveModeConfirmation = false
        }

        btnPurchase.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://shop.example/buy/live")
            startActivity(intent)

            // Saved after startActivity, so the opt-out is kept even though the modal stays open.
            if (cbSelect.isChecked) Pref.showLiveModeConfirmation = false
        }
    }
}
