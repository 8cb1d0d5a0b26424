package com.pelverex.vuzecamera.ui.fragments.setting

internal class ApplyValuesAfterModeChange(private val fragment: ExposureSettingFragment, private val isManual: Boolean) : (Int) -> Unit  {
    /**
     * result and isManual do not affect this call.
     */
    override fun invoke(result: Int) {
        fragment.applyCurrentValues()
    }
}
