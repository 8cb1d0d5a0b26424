/*
 * Tests the gallery's stitch flow on photos captured to the camera's card. Downloading a photo
 * must stitch it into a JPEG in the public Pictures folder whose bytes contain the text
 * "equirectangular". The photo must also be scanned and announced by a notification. A missing
 * calibration file must show an error step, and sharing must warn when the selection holds videos.
 * The tests use GalleryCase's startMain, capture, openGallery, openFolder, tapItem and modal
 * helpers. They read results from Robolectric's notification shadow, MediaScannerHost.scanned and
 * the share chooser the gallery starts.
 */
package com.pelverex.vuzecamera

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.ViewGroup
import android.widget.TextView
import camerastub.CameraStub
import com.pelverex.vuze.dal.fs.DCFObject
import com.pelverex.vuzecamera.helpers.FSManager
import com.pelverex.vuzecamera.ui.views.modals.ModalBase
import com.pelverex.vuzecamera.ui.views.modals.WizardModal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StitchTest : GalleryCase() {

    /**
     * Returns the text of a warning modal's message; throws if the modal has no view yet.
     */
    private fun message(modal: ModalBase) = modal.view!!.findViewById<TextView>(R.id.txt_message).text.toString()

    @Test fun stitchAndSave() {
        val main = startMain()
        capture(photos = 1)
        val gallery = openGallery(main)
        openFolder(gallery, 1)
        tapItem(gallery, "CAM_0001")
        AppHost.tap(gallery.findViewById(R.id.btn_download))

        val notifications = shadowOf(gallery.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // The notification marks the saved file, so the file checks wait for it, allowing up to
        // 120 s for downloading and stitching.
        AppHost.waitFor("the saved photo's notification", 120000) { notifications.allNotifications.isNotEmpty() }
        val saved = FSManager.getStitchedFile(DCFObject("${CameraStub.DCF_FOLDER}/CAM_0001"))
        assertEquals("CAM_0001_st.jpg", saved.name)
        // The stitched file sits one folder below Pictures, named after the photo with the suffix
        // _st.jpg.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), saved.parentFile.parentFile)
        // ISO-8859-1 maps each byte to one character, so binary JPEG data becomes a String that
        // can be searched for the text.
        assertTrue(String(saved.readBytes(), Charsets.ISO_8859_1).contains("equirectangular"))
        // MediaScannerHost records every scanned path, so the saved file must be among them.
        assertTrue(MediaScannerHost.scanned.contains(saved.path))
        assertEquals(saved.name, shadowOf(notifications.allNotifications[0]).contentText)
        // The 8 lens images, the CSV and the calibration file came over HTTP; the modal closes by itself.
        val step = modal(gallery, "stitch_and_share")!!.view!!.findViewById<TextView>(R.id.txt_progress_text)
        AppHost.waitFor("the done state") { step.text.toString() == gallery.getString(R.string.downloaded_selected_photos) }
        AppHost.waitFor("the modal to close", 5000) { modal(gallery, "stitch_and_share") == null }
    }

    @Test fun stitchFailureIsReported() {
        val main = startMain()
        capture(photos = 1)
        // The calibration file is gone from the card: its download fails.
        camera.card.remove("${CameraStub.MISC_FOLDER}/CAM_0001.yml")
        val gallery = openGallery(main)
        openFolder(gallery, 1)
        tapItem(gallery, "CAM_0001")
        AppHost.tap(gallery.findViewById(R.id.btn_download))
        // The error is a child fragment tagged error in the wizard's current step. Each link in
        // the chain is null-checked because the modal and its view may not exist yet.
        AppHost.waitFor("the error", 120000) {
            (modal(gallery, "stitch_and_share") as WizardModal?)?.takeIf { it.view != null }?.currentStep?.childFragmentManager?.findFragmentByTag("error") != null }
    }

    @Test fun stitchAndShareWarnsAboutVideos() {
        val main = startMain()
        capture(photos = 1, videos = 1)
        val gallery = openGallery(main)
        openFolder(gallery, 2)

        // Only a video selected: nothing to stitch.
        tapItem(gallery, "CAM_0002")
        AppHost.tap(gallery.findViewById(R.id.btn_share))
        AppHost.waitFor("the warning") { modal(gallery, WARNING)?.view != null }
        assertEquals(gallery.getString(R.string.warning_no_photo_selected), message(modal(gallery, WARNING)!!))
        // The warning's first action dismisses it, leaving the selection in place.
        AppHost.tap(modal(gallery, WARNING)!!.view!!.findViewById<ViewGroup>(R.id.actions).getChildAt(0))
        AppHost.waitFor("the warning to close") { modal(gallery, WARNING) == null }

        // A photo and a video: the user goes on with the photo alone.
        tapItem(gallery, "CAM_0001")
        AppHost.tap(gallery.findViewById(R.id.btn_share))
        AppHost.waitFor("the video warning") { modal(gallery, WARNING)?.view != null }
        assertEquals(gallery.getString(R.string.video_download_not_supported), message(modal(gallery, WARNING)!!))
        // tapTitled returns whether a button with that title was found and tapped.
        assertTrue(AppHost.tapTitled(modal(gallery, WARNING)!!.view!!, gallery.getString(R.string.continue_with_photos)))

        var chooser: Intent? = null
        AppHost.waitFor("the share chooser", 120000) { shadowOf(gallery).nextStartedActivity?.also { chooser = it } != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        val share = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.action)
        // Only the photo is shared: the SEND_MULTIPLE intent wrapped in the chooser carries one
        // stream Uri.
        assertEquals(1, share.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.size)
    }

    private companion object {
        const val WARNING = "stitch_and_share_warning"
    }
}
