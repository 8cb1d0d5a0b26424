/*
 * Checks four settings pages: formatting the card, the info rows, the user manual viewer and the
 * legal page. Each test starts from the base class's openSettings. The format and about tests open
 * a modal with open(), act on its step() view and pass the modal to closed(). Expected values come
 * from the camera's fields or from the app's resources, formatted the way the rows show them.
 */
package com.pelverex.vuzecamera

import android.os.Environment
import android.text.format.Formatter
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import camerastub.CameraStub
import com.github.barteksc.pdfviewer.PDFView
import com.pelverex.vuzecamera.ui.activities.SettingActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

/** Jobs 34, 35, 37 and 38: formatting the card, the info rows, the user manual and the legal page. */
class InfoPagesTest : SettingScreenBase() {

    /**
     * Each row holds its own txt_setting_value, so the search starts from the row's view to get
     * that row's value.
     */
    private fun SettingActivity.value(row: Int) =
            findViewById<View>(row).findViewById<TextView>(R.id.txt_setting_value).text.toString()

    /**
     * Puts a file on the card and a matching thumbnail in the public Pictures folder. After
     * formatting, the card must be empty and the thumbnail gone.
     */
    @Test fun formatEmptiesTheCardAndDropsThumbnails() {
        camera.card["${CameraStub.DCF_FOLDER}/CAM_0009.MP4"] = CameraStub.CardFile(ByteArray(64), 0)
        val thumbnail = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Vuze/.thumbnails/CAM_0009.jpg")
        // The directories are created first, because writeText does not create them.
        thumbnail.parentFile!!.mkdirs()
        thumbnail.writeText("thumbnail")
        val modal = openSettings().open(R.id.set_format_sd, "format_sd")
        AppHost.tap(modal.step().findViewById(R.id.btn_action))
        closed(modal)
        assertTrue(camera.card.isEmpty())
        assertFalse(thumbnail.exists())
    }

    @Test fun infoRowsShowTheCameraAndTheApp() {
        val settings = openSettings()
        assertEquals(camera.serialNo, settings.value(R.id.set_camera_id))
        assertEquals(settings.getString(R.string.version, BuildConfig.VERSION_NAME), settings.value(R.id.set_app_version))
        assertEquals(camera.fwVersion, settings.value(R.id.set_fw_version))
        val size = Formatter.formatFileSize(settings, camera.capacity)
        // The memory row's string takes two sizes, and both are the camera's formatted capacity
        // here.
        assertEquals(settings.getString(R.string.memory_capacity, size, size), settings.value(R.id.set_memory))
        camera.batteryLevel = 55
        // The battery row changes only on its next sample after the level is set, so the wait
        // allows 12 seconds.
        AppHost.waitFor("the next battery sample", 12000) { settings.value(R.id.set_battery) == "55%" }
    }

    @Test fun userManualTabsShowTheirManuals() {
        val settings = openSettings()
        AppHost.tap(settings.findViewById(R.id.set_user_manual))
        val manual = AppHost.launchNext(settings).get()
        val pdf = manual.findViewById<PDFView>(R.id.manual_view)
        // The viewer's document bytes must equal a raw resource: first the default manual, then
        // the second one after its tab is clicked.
        assertArrayEquals(manual.resources.openRawResource(R.raw.vuze_manual).readBytes(), pdf.document)
        manual.findViewById<View>(R.id.tab_vuze_plus).performClick()
        assertArrayEquals(manual.resources.openRawResource(R.raw.vuzep_manual).readBytes(), pdf.document)
    }

    @Test fun aboutShowsTheLegalPage() {
        val settings = openSettings()
        val modal = settings.open(R.id.set_about, "aboutSetting")
        assertEquals(settings.getString(R.string.legal_title), modal.view!!.findViewById<TextView>(R.id.txt_title).text)
        // The step's first child is the TextView that holds the legal text.
        assertEquals(settings.getString(R.string.legal_text), ((modal.step() as ViewGroup).getChildAt(0) as TextView).text)
        // The negative button closes the legal page.
        AppHost.tap(modal.view!!.findViewById(R.id.btn_negative))
        closed(modal)
    }
}
