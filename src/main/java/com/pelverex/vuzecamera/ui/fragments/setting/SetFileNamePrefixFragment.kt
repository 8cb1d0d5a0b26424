/*
 * Asks for a file name prefix in a modal step and passes a valid value to the modal's dismiss
 * listener. While the user types, the text-change callback checks the text against a pattern of
 * exactly three word characters and shows or hides an error. When Done is pressed, the value is
 * trimmed and checked again before it is handed on.
 */
package com.pelverex.vuzecamera.ui.fragments.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.bind
import com.pelverex.vuzecamera.ui.views.CustomEditText
import com.pelverex.vuzecamera.ui.views.modals.Modal

import java.util.regex.Pattern

class SetFileNamePrefixFragment: Modal.Step() {
    private val inputName by bind<CustomEditText>(R.id.input_name)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_name, container, false)
    }

    override fun onStart() {
        super.onStart()

        inputName.apply {
            setInputLabel(getString(R.string.file_name_prefix))
            setInputSize(3)
            setOnTextChange { view, text, count ->
                // The prefix must be exactly three word characters
                val match = Pattern.compile("^[\\w]{3}$").matcher(text).find()
                // The error is hidden only when count is above zero, so a match reported with a
                // zero count keeps any error already shown.
                if (!match) {
                    view.showError(getString(R.string.err_prefix))
                } else if (count > 0) view.hideError()
            }
        }
    }

    override val title: String get() = getString(R.string.save_settings)

    override val positiveAction: Modal.Action? get() = Modal.Action(getString(R.string.done), {
        // Done rejects an empty trimmed value, and text that fails the three-character pattern.
        val value = inputName.text.trim()
        if (value.isEmpty()) {
            inputName.showError(getString(R.string.err_not_empty))
            return@Action false
        } else if (!Pattern.compile("^[\\w]{3}$").matcher(value).find()) {
            inputName.showError(getString(R.string.err_prefix))
            return@Action false
        } else {
            // Leading and trailing spaces are dropped before the value is passed on, so " abc "
            // reaches the listener as "abc". This branch returns false, the same result as the two
            // rejected cases.
            modal?.dismissListener?.invoke(value)
            modal?.dismiss()
            return@Action false
        }
    })

    /**
     * Cancel's action returns true and does not call dismissListener itself.
     */
    override val negativeAction: Modal.Action? get() = Modal.Action(getString(R.string.cancel), {true})

    override val nextStep: Modal.Step? get() = null
}
