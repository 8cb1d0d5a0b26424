/*
 * GalleryCase puts photos and videos on the camera's card through the app's own capture calls,
 * opens the gallery from the dashboard, and reads the grid or list by the file names its rows
 * show. GalleryTest uses these helpers for browsing, a two-page root listing, a missing thumbnail,
 * sorting, filtering with selection, and deleting. Calls run in order: startMain, then capture,
 * then openGallery and openFolder. Checks compare the rows with the requests the app sent and with
 * the card's contents.
 */
package com.pelverex.vuzecamera

import Camera.Storage.Dcf.Dcf
import Camera.Storage.Raw.Raw
import android.graphics.drawable.ColorDrawable
import android.support.v4.widget.SwipeRefreshLayout
import android.text.format.Formatter
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import camerastub.CameraStub
import com.pelverex.vuze.VuzeManager
import com.pelverex.vuze.dal.VuzeCamera
import com.pelverex.vuzecamera.helpers.setting.Pref
import com.pelverex.vuzecamera.ui.activities.GalleryActivity
import com.pelverex.vuzecamera.ui.activities.MainActivity
import com.pelverex.vuzecamera.ui.views.SortHeader
import com.pelverex.vuzecamera.ui.views.modals.ModalBase
import com.pelverex.vuzecamera.ui.views.modals.WizardModal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** Tests that put captures on the stand-in's card through the app's camera calls and open the gallery. */
abstract class GalleryCase : CameraTest() {

    /** The dashboard, connected, with the live preview switched off (it is not what these tests look at). */
    protected fun startMain(): MainActivity {
        // Switched off before launch, so the dashboard starts without its preview.
        Pref.appSetting.livePreview = false
        return launchMain()
    }

    /** Takes [photos] photos and records [videos] one-second videos, each in its own second. */
    protected fun capture(photos: Int = 0, videos: Int = 0) {
        // Each photo waits for the card to gain files, then one more second passes, so the next
        // object gets a later creation time. That is what keeps date order equal to name order in
        // sortByNameDateAndSize.
        repeat(photos) {
            val files = camera.card.size
            // Errors are swallowed here; a failed capture shows up only as the wait below never
            // being met.
            VuzeManager.takePicture()!!.subscribe({}, {})
            AppHost.waitFor("the photo") { camera.card.size > files }
            AppHost.pass(1000)
        }
        repeat(videos) {
            VuzeManager.startRecord()!!.subscribe({}, {})
            AppHost.waitFor("the recording") { camera.recording != null }
            AppHost.pass(1000)
            // One second after the recording starts, so each video spans its own second as well.
            VuzeManager.stopRecord()!!.subscribe({}, {})
            // The app lists nothing until it sees the camera idle again (the RECORD_STOPPED event).
            AppHost.waitFor("the video") { camera.recording == null && VuzeManager.camera.state == VuzeCamera.State.IDLE }
        }
    }

    protected fun openGallery(main: MainActivity): GalleryActivity {
        AppHost.tap(main.findViewById(R.id.btn_gallery))
        return AppHost.launchNext(main).get() as GalleryActivity
    }

    /** The names the grid (or the list) shows, top to bottom. */
    protected fun names(gallery: GalleryActivity, list: Boolean = false): List<String> {
        val view = gallery.findViewById<RecyclerView>(if (list) R.id.items_list else R.id.items_grid)
        // The children are only the rows currently laid out, in layout order. Sorting them by
        // adapter position gives the adapter's order, and rows scrolled off screen are not
        // included.
        return (0 until view.childCount).map { view.getChildAt(it) }.sortedBy { view.getChildAdapterPosition(it) }
                .map { it.findViewById<TextView>(R.id.txt_file_name).text.toString() }
    }

    protected fun tapItem(gallery: GalleryActivity, name: String, list: Boolean = false) {
        val view = gallery.findViewById<RecyclerView>(if (list) R.id.items_list else R.id.items_grid)
        // first() throws when no laid-out row shows `name`, so the item must be on screen.
        AppHost.tap((0 until view.childCount).map { view.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.txt_file_name).text == name })
    }

    /** Opens the camera's media folder and waits for its [count] objects. */
    protected fun openFolder(gallery: GalleryActivity, count: Int, list: Boolean = false) {
        // The root must list exactly the one media folder before it is tapped.
        AppHost.waitFor("the folders") { names(gallery, list) == listOf(FOLDER) }
        tapItem(gallery, FOLDER, list)
        // count + 1, because inside a folder the first row is the back entry.
        AppHost.waitFor("the folder's files") { names(gallery, list).size == count + 1 }
    }

    protected fun modal(gallery: GalleryActivity, tag: String) =
            gallery.supportFragmentManager.findFragmentByTag(tag) as ModalBase?

    companion object {
        // The last path segment of the media folder; a folder /DCIM/100MEDIA would give 100MEDIA.
        val FOLDER = CameraStub.DCF_FOLDER.substringAfterLast('/')
    }
}

class GalleryTest : GalleryCase() {

    /**
     * Starts on an empty card, so the empty-state image shows. After the captures, a refresh lists
     * them inside the folder, newest first.
     */
    @Test fun browseFoldersAndFiles() {
        val main = startMain()
        val gallery = openGallery(main)
        AppHost.waitFor("the empty state") { gallery.findViewById<View>(R.id.img_empty_gallery).visibility == View.VISIBLE }

        capture(photos = 1, videos = 1)
        // The user pulls the grid down to refresh.
        val pull = gallery.findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_grid)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(pull)
                as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        openFolder(gallery, 2)
        assertEquals(listOf(gallery.getString(R.string.back), "CAM_0002", "CAM_0001"), names(gallery))
        assertNotEquals(View.VISIBLE, gallery.findViewById<View>(R.id.img_empty_gallery).visibility)
        assertTrue(sent(CameraStub.url(Raw.List::class.java)).isNotEmpty() && sent(CameraStub.url(Dcf.Info::class.java)).isNotEmpty())
        // The storage line must contain the camera's capacity, formatted the way the platform
        // formats file sizes.
        assertTrue(gallery.findViewById<TextView>(R.id.txt_storage).text.contains(Formatter.formatFileSize(gallery, camera.capacity)))
        AppHost.waitFor("the thumbnails") { gallery.findViewById<RecyclerView>(R.id.items_grid).let { grid ->
            (1 until grid.childCount).all { grid.getChildAt(it).findViewById<android.widget.ImageView>(R.id.img_thumbnail).drawable != null } } }

        // The list view shows the same files; back goes to the folders, back again leaves the gallery.
        gallery.findViewById<RadioButton>(R.id.tab_item_list_view).performClick()
        assertEquals(View.VISIBLE, gallery.findViewById<View>(R.id.gallery_list_wrapper).visibility)
        // Three rows in the list: the back entry plus the two captures.
        AppHost.waitFor("the list") { names(gallery, true).size == 3 }
        // Every file selected: the folder row that takes a selected row's holder does not keep its colour.
        AppHost.tap(gallery.findViewById(R.id.select_toggle_btn))
        AppHost.tap(gallery.findViewById(R.id.btn_back))
        AppHost.waitFor("the folders") { names(gallery, true) == listOf(FOLDER) }
        // After back, row 0 is the folder row. A missing or non-colour background counts as 0, so
        // this passes only when no selection colour was carried over.
        assertEquals(0, (gallery.findViewById<RecyclerView>(R.id.items_list).getChildAt(0).background as? ColorDrawable)?.color ?: 0)
        AppHost.tap(gallery.findViewById(R.id.btn_back))
        assertTrue(gallery.isFinishing)
    }

    @Test fun rootListingOverTwoPagesShowsEveryFolder() {
        val main = startMain()
        // 151 folders of one object each: the /DCIM listing takes two pages of 150.
        for (n in 101..251) camera.card["/DCIM/${n}MEDIA/CAM_0001.CSV"] = CameraStub.CardFile(ByteArray(1), 0)
        val gallery = openGallery(main)
        // folderItems must reach 151. Stopping at 150 would mean the second page of /DCIM was
        // never requested or was dropped.
        AppHost.waitFor("every folder", 30000) { gallery.folderItems.size == 151 }
    }

    @Test fun missingThumbnailShowsTheWarning() {
        val main = startMain()
        capture(photos = 1)
        // One of the photo's four thumbnail files is gone from the card: the camera answers 404.
        camera.card.remove("${CameraStub.DCF_FOLDER}/CAM_0001_3.THM")
        val gallery = openGallery(main)
        openFolder(gallery, 1)
        val grid = gallery.findViewById<RecyclerView>(R.id.items_grid)
        // Only CAM_0001's row is checked: its warning icon must appear once the thumbnail request
        // fails.
        AppHost.waitFor("the thumbnail's warning") { (0 until grid.childCount).map { grid.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.txt_file_name).text == "CAM_0001" }
                .findViewById<View>(R.id.warning_icon).visibility == View.VISIBLE }
    }

    @Test fun sortByNameDateAndSize() {
        val main = startMain()
        capture(photos = 2, videos = 1)
        val gallery = openGallery(main)
        gallery.findViewById<RadioButton>(R.id.tab_item_list_view).performClick()
        openFolder(gallery, 3, list = true)
        // Each tap on a header flips its order, ascending first, as the pairs below show. The back
        // entry is subtracted so only objects are compared.
        fun sortedBy(header: Int): List<String> {
            AppHost.tap(gallery.findViewById(header))
            AppHost.pass(100)
            return names(gallery, true) - gallery.getString(R.string.back)
        }
        assertEquals(listOf("CAM_0001", "CAM_0002", "CAM_0003"), sortedBy(R.id.header_name))
        assertEquals(listOf("CAM_0003", "CAM_0002", "CAM_0001"), sortedBy(R.id.header_name))
        // Date order equals name order here because capture() spaced the objects one second apart.
        assertEquals(listOf("CAM_0001", "CAM_0002", "CAM_0003"), sortedBy(R.id.header_date))
        assertEquals(listOf("CAM_0003", "CAM_0002", "CAM_0001"), sortedBy(R.id.header_date))
        // The expected size of each object sums its files grouped by the first eight characters of
        // the name, so CAM_0001_3.THM and CAM_0001.CSV both count toward CAM_0001.
        val size = camera.card.filterKeys { it.startsWith(CameraStub.DCF_FOLDER) }.entries
                .groupBy({ it.key.substringAfterLast('/').take(8) }, { it.value.data.size }).mapValues { it.value.sum() }
        val ascending = sortedBy(R.id.header_size_files).map { size[it]!! }
        // The order is checked against the computed sizes rather than fixed names, since the sizes
        // depend on the captured data.
        assertEquals(ascending.sorted(), ascending)
        assertEquals(ascending.sortedDescending(), sortedBy(R.id.header_size_files).map { size[it]!! })

        // At the root the same header sorts the folders by their object counts: a second folder with one object.
        camera.card.filterKeys { it.startsWith("${CameraStub.DCF_FOLDER}/CAM_0001") }
                .forEach { (path, file) -> camera.card[path.replace(FOLDER, "101MEDIA")] = file }
        AppHost.tap(gallery.findViewById(R.id.btn_back))
        AppHost.waitFor("the folders") { names(gallery, true).size == 2 }
        // Ascending by object count puts 101MEDIA (1) before the media folder (3); the next tap
        // reverses it.
        assertEquals(listOf("101MEDIA", FOLDER), sortedBy(R.id.header_size_files))
        assertEquals(listOf(FOLDER, "101MEDIA"), sortedBy(R.id.header_size_files))
        // A header declared without a title gets an empty one.
        assertEquals("", SortHeader(gallery, Robolectric.buildAttributeSet().build()).title)
    }

    @Test fun filterAndSelect() {
        val main = startMain()
        capture(photos = 2, videos = 1)
        val gallery = openGallery(main)
        openFolder(gallery, 3)
        val still = gallery.findViewById<RadioButton>(R.id.rb_filter_still)
        val video = gallery.findViewById<RadioButton>(R.id.rb_filter_video)
        // The filter buttons show their counts: 2 stills and 1 video.
        assertEquals("2" to "1", still.text.toString() to video.text.toString())

        AppHost.tap(video)
        AppHost.pass(100)
        assertEquals(listOf("CAM_0003"), names(gallery).drop(1))
        AppHost.tap(still)
        AppHost.pass(100)
        // The still filter shows both photos, newest first.
        assertEquals(listOf("CAM_0002", "CAM_0001"), names(gallery).drop(1))
        // Tapping the checked filter again shows everything.
        AppHost.tap(still)
        AppHost.pass(100)
        assertEquals(3, names(gallery).size - 1)

        tapItem(gallery, "CAM_0001")
        // Tapping a file in the grid selects it. The map is keyed by object path, and filterValues
        // keeps only the entries marked true.
        assertEquals(mapOf("${CameraStub.DCF_FOLDER}/CAM_0001" to true), gallery.selectedItems.filterValues { it })
        AppHost.tap(gallery.findViewById(R.id.select_toggle_btn))
        // A quick tap while the grid is redrawn is ignored.
        tapItem(gallery, "CAM_0001")
        // All three are selected, and the quick tap on CAM_0001 did not toggle it back off.
        assertTrue(gallery.selectedItems.size == 3 && gallery.selectedItems.values.all { it })
        assertEquals(gallery.getString(R.string.deselect_all), gallery.findViewById<TextView>(R.id.select_toggle_btn).text)
        AppHost.tap(gallery.findViewById(R.id.select_toggle_btn))
        assertTrue(gallery.selectedItems.values.none { it })

        // Filtered, the toggle selects and deselects the shown files alone.
        AppHost.tap(video)
        AppHost.pass(100)
        AppHost.tap(gallery.findViewById(R.id.select_toggle_btn))
        // With the video filter on, the toggle marks CAM_0003 alone.
        assertEquals(mapOf("${CameraStub.DCF_FOLDER}/CAM_0003" to true), gallery.selectedItems.filterValues { it })
        AppHost.tap(gallery.findViewById(R.id.select_toggle_btn))
        assertTrue(gallery.selectedItems.values.none { it })
    }

    /**
     * Deleting one selected photo must send one Dcf.Remove with that object's path, remove that
     * object's numbered files from the card and keep the other photo's files.
     */
    @Test fun deleteSelected() {
        val main = startMain()
        capture(photos = 2)
        val gallery = openGallery(main)
        openFolder(gallery, 2)
        tapItem(gallery, "CAM_0001")
        AppHost.tap(gallery.findViewById(R.id.btn_delete))
        AppHost.waitFor("the confirmation") { modal(gallery, "delete")?.view != null }
        val confirm = modal(gallery, "delete") as WizardModal
        AppHost.tap(confirm.view!!.findViewById(R.id.btn_action))
        AppHost.waitFor("the delete") { modal(gallery, "delete") == null }

        assertEquals(listOf("${CameraStub.DCF_FOLDER}/CAM_0001"), sent(CameraStub.url(Dcf.Remove::class.java)).map {
            Dcf.Remove.parseFrom(it.data).`object` })
        // "CAM_0001_" matches the object's numbered image and thumbnail files, not CAM_0002's.
        assertTrue(camera.card.keys.none { it.contains("CAM_0001_") } && camera.card.keys.any { it.contains("CAM_0002_") })
        AppHost.waitFor("the refreshed folder") { names(gallery) == listOf(gallery.getString(R.string.back), "CAM_0002") }
        // Nothing to delete completes at once.
        VuzeManager.deleteObjects().test().assertComplete()
    }
}
