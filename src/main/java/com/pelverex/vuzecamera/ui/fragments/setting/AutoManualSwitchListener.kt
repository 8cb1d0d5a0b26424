/*
 * Adapts a compound button's check toggles to a two-argument function, with checked meaning manual
 * mode.
 */
package com.pelverex.vuzecamera.ui.fragments.setting

import android.widget.CompoundButton

/**
 * Forwards the checked state to setViewByState as isManual.
 */
internal class AutoManualSwitchListener(private val setViewByState: (v: CompoundButton, isManual: Boolean) -> Unit) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // The toggled button is passed on as the view argument.
        setViewByState(buttonView, isChecked)
    }

}
