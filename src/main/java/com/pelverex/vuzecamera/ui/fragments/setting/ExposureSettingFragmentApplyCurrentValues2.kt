package com.pelverex.vuzecamera.ui.fragments.setting

/**
 * Ignores the Int it receives; calling it has no effect.
 */
internal object ExposureSettingFragmentApplyCurrentValues2 : (Int) -> Unit {
    override fun invoke(p1: Int) {
    }
}
