package com.pelverex.vuzecamera

import Camera.Iq.Iq
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.Switch
import android.widget.TextView
import camerastub.CameraStub
import com.pelverex.vuze.VuzeManager
import com.pelverex.vuze.views.CameraPreviewView
import com.pelverex.vuzecamera.helpers.setting.Pref
import com.pelverex.vuzecamera.ui.fragments.setting.ExposureSettingFragment
import com.pelverex.vuzecamera.ui.views.modals.WizardModal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 16: the exposure settings wizard over the still capture mode. */
class ExposureWizardTest : CameraTest() {
    private val still = Iq.CaptureMode.CAPTURE_MODE_STILL

    /** The camera's exposure for the still sensors 0..7, read as [field]. */
    private fun exposure(field: (Iq.ExposureConfig) -> Number) = camera.exposure[still]!!.map { field(it).toFloat() }

    private fun slide(view: View, fraction: Float) {
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(0, 0, action, view.width * fraction, view.height / 2f, 0)
            view.dispatchTouchEvent(event)
            event.recycle()
        }
    }

    /** A tap on a switch or radio button, which toggles itself without a click listener. */
    private fun click(view: View) = view.performClick()

    @Test fun tilesLinkEvManualIsoShutterResetAndDone() {
        Pref.appSetting.livePreview = false
        val main = launchMain()
        AppHost.tap(main.findViewById(R.id.btn_exposure_setting))
        AppHost.waitFor("the wizard") { (main.supportFragmentManager.findFragmentByTag("exposure") as WizardModal?)?.view != null }
        val wizard = main.supportFragmentManager.findFragmentByTag("exposure") as WizardModal
        val step = wizard.currentStep as ExposureSettingFragment
        val view = step.view!!
        // The camera's still exposure is manual, and the wizard opens on it.
        assertTrue(view.findViewById<Switch>(R.id.sw_auto_manual).isChecked)
        val texture = view.findViewById<CameraPreviewView>(R.id.camera_preview).textureView
        AppHost.waitFor("the player") { texture.surfaceTextureListener != null }
        AppHost.surfaceReady(texture)
        val tiles = listOf(R.id.cam2_preview, R.id.cam3_preview, R.id.cam4_preview).map { view.findViewById<ImageView>(it) }
        AppHost.waitFor("the lens tiles", 30000) { tiles.all { it.drawable is BitmapDrawable } && step.loading?.isAdded != true }
        click(view.findViewById(R.id.sw_auto_manual))
        AppHost.waitFor("auto mode") { camera.exposureMode[still] == Iq.ExposureMode.EXPOSURE_MODE_AUTO }

        // The right lens alone: the EV slider at +1 reaches sensors 2 and 3.
        AppHost.tap(tiles[0])
        AppHost.waitFor("lens 2") { camera.streams.singleOrNull()?.id == 2 }
        val slider = view.findViewById<View>(R.id.slider_exposure)
        slide(slider, 0.75f)
        AppHost.waitFor("EV +1 on the right lens") { exposure { it.evCompensation } == listOf(0f, 0f, 32f, 32f, 0f, 0f, 0f, 0f) }

        // Lenses linked: -1 reaches every sensor.
        AppHost.tap(view.findViewById(R.id.cam_direction))
        assertTrue(Pref.linkLens)
        slide(slider, 0.25f)
        AppHost.waitFor("EV -1 on all lenses") { exposure { it.evCompensation }.all { it == -32f } }
        // The leftmost tick as drawn, one thumb radius (14 dp) in from the edge: -2.
        slider.draw(Canvas(Bitmap.createBitmap(slider.width, slider.height, Bitmap.Config.ARGB_8888)))
        slide(slider, 14 * slider.resources.displayMetrics.density / slider.width)
        AppHost.waitFor("EV -2 on all lenses") { exposure { it.evCompensation }.all { it == -64f } }

        // Reset: EV back to 0 on every lens, the slider with it.
        AppHost.tap(view.findViewById(R.id.btn_reset))
        AppHost.waitFor("the reset") { exposure { it.evCompensation }.all { it == 0f } }
        AppHost.waitFor("the slider at 0") { view.findViewById<TextView>(R.id.txt_exposure_value).text == "0" }
        // A click with no touch, as from an accessibility service, keeps the value.
        slider.performClick()
        assertEquals("0", view.findViewById<TextView>(R.id.txt_exposure_value).text)
        assertFalse(view.findViewById<Switch>(R.id.sw_auto_manual).isChecked)

        // Manual: the mode goes to the camera, then ISO 400 and shutter 1/30 to every sensor.
        click(view.findViewById(R.id.sw_auto_manual))
        AppHost.waitFor("manual mode") { camera.exposureMode[still] == Iq.ExposureMode.EXPOSURE_MODE_MANUAL }
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.exposure_photo_manual).visibility)
        click(view.findViewById<RadioGroup>(R.id.rb_still_iso).findViewById(R.id.rb_iso_400))
        click(view.findViewById<RadioGroup>(R.id.rb_still_shutter_speed).findViewById(R.id.rb_shutter_speed_30))
        AppHost.waitFor("ISO 400, 1/30 s") { exposure { it.sensorGain }.all { it == 4f } && exposure { it.shutterTime }.all { it == 33f } }

        AppHost.tap(wizard.view!!.findViewById(R.id.btn_positive))
        AppHost.waitFor("the wizard to close") { !wizard.isAdded }
    }

    @Test fun aRefusedSensorFailsTheExposureForAllLenses() {
        Pref.appSetting.livePreview = false
        launchMain()
        camera.refused += CameraStub.url(Iq.SetExposureConfig::class.java)
        val set = VuzeManager.setManualExposure(1, 12, 4f)!!.test()
        AppHost.waitFor("the refusal") { set.errorCount() == 1 }
    }
}
