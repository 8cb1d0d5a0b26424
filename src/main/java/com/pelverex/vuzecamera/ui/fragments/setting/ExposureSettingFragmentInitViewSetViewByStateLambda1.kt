package com.pelverex.vuzecamera.ui.fragments.setting

internal class ExposureSettingFragmentInitViewSetViewByStateLambda1(private val fragment: ExposureSettingFragment, private val isManual: Boolean) : (Int) -> Unit  {
    /**
     * p1 and isManual do not affect this call.
     */
    override fun invoke(p1: Int) {
        fragment.applyCurrentValues()
    }
}
