package com.pelverex.vuzecamera

import android.support.v4.app.FragmentManager
import android.view.View
import com.pelverex.vuzecamera.ui.activities.SettingActivity
import com.pelverex.vuzecamera.ui.views.modals.ModalBase
import com.pelverex.vuzecamera.ui.views.modals.WizardModal

/** Tests that start on the settings screen, opened from the connected dashboard's settings button. */
abstract class SettingScreenBase : CameraTest() {
    protected fun openSettings(): SettingActivity {
        val main = launchMain()
        AppHost.tap(main.findViewById(R.id.btn_setting))
        return AppHost.launchNext(main).get() as SettingActivity
    }

    /** The modal shown under [tag] in [fm], once its view is up. */
    @Suppress("UNCHECKED_CAST")
    protected fun <T : ModalBase> shown(fm: FragmentManager, tag: String): T {
        AppHost.waitFor("modal $tag") { (fm.findFragmentByTag(tag) as ModalBase?)?.view != null }
        return fm.findFragmentByTag(tag) as T
    }

    /** Taps the settings row [row] and returns the wizard it opens under [tag]. */
    protected fun SettingActivity.open(row: Int, tag: String): WizardModal {
        AppHost.tap(findViewById(row))
        return shown(supportFragmentManager, tag)
    }

    protected fun WizardModal.step(): View = currentStep.view!!
    protected fun WizardModal.positive() = AppHost.tap(view!!.findViewById(R.id.btn_positive))
    protected fun closed(modal: ModalBase) = AppHost.waitFor("the modal to close") { !modal.isAdded }
}
