/*
 * Shows the media on the connected camera's SD card, first as a list of folders and then as the
 * files inside a chosen folder, in a grid view and a list view fed from the same data. refreshList
 * loads folderItems from VuzeManager, and updateAdapters filters that data by the current type
 * filter, sorts it with the current selector and passes the result, with the shared selectedItems
 * map, to both adapters. Tapping a file flips its entry in selectedItems, and that entry opens or
 * closes an animated action bar whose delete, download and share buttons act on the selection. A
 * camera event subscription closes the activity on disconnect or shutdown. A sampled SD card
 * status empties the views and warns while no card is present.
 */
package com.pelverex.vuzecamera.ui.activities

import android.animation.Animator
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.format.Formatter
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.pelverex.vuze.VuzeManager
import com.pelverex.vuze.dal.VuzeCamera
import com.pelverex.vuze.dal.fs.DCFObject
import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.bind
import com.pelverex.vuzecamera.helpers.bindColor
import com.pelverex.vuzecamera.helpers.fullScreen
import com.pelverex.vuzecamera.helpers.hide
import com.pelverex.vuzecamera.helpers.show
import com.pelverex.vuzecamera.helpers.showLoading
import com.pelverex.vuzecamera.helpers.sub
import com.pelverex.vuzecamera.helpers.toDP
import com.pelverex.vuzecamera.ui.adapters.GalleryGridItemAdapter
import com.pelverex.vuzecamera.ui.adapters.GalleryListItemAdapter
import com.pelverex.vuzecamera.ui.fragments.gallery.StitchAndShareFragment
import com.pelverex.vuzecamera.ui.views.SortHeader
import com.pelverex.vuzecamera.ui.views.modals.Modal
import com.pelverex.vuzecamera.ui.views.modals.ModalBase

import io.reactivex.disposables.Disposable

import java.util.Comparator

class GalleryActivity : AppCompatActivity() {

    /**
     * Both adapters are created in initItemsListAndGrid, which onCreate runs before
     * monitorStorage, whose no-card branch writes to them.
     */
    private lateinit var gridAdapter: GalleryGridItemAdapter
    private lateinit var listAdapter: GalleryListItemAdapter

    /**
     * Null means the root listing of media folders, and non-null means the files of that folder.
     * It is set by tapping a directory, and it is reset to null by the back button, by a null
     * selection or by loading an empty folder.
     */
    private var currentFolder: DCFObject? = null
    /**
     * Keeps the no-SD warning to one display per absence of the card. When the card is seen again,
     * it triggers a reload.
     */
    private var didShowWarning: Boolean = false
    /**
     * Holds the SD card sampling subscription. eventDisposable holds the camera event
     * subscription, and onDestroy disposes both.
     */
    private var disposable: Disposable? = null
    private var eventDisposable: Disposable? = null

    /**
     * Host view for the loading overlay and every modal this activity shows.
     */
    internal val mainGalleryView: ConstraintLayout by bind(R.id.main_gallery_view)
    private val btnBack: ImageButton by bind(R.id.btn_back)
    private val selectToggleBtn: Button by bind(R.id.select_toggle_btn)
    private val rgGalleryTabs: RadioGroup by bind(R.id.rg_gallery_tabs)
    private val rgFilter: RadioGroup by bind(R.id.rg_filter)
    private val rbFilterVideo: RadioButton by bind(R.id.rb_filter_video)
    private val rbFilterStill: RadioButton by bind(R.id.rb_filter_still)
    private val rbFilterTimelapse: RadioButton by bind(R.id.rb_filter_timelapse)
    private val txtStorage: TextView by bind(R.id.txt_storage)
    private val galleryListWrapper: LinearLayout by bind(R.id.gallery_list_wrapper)
    private val swipeToRefreshList: SwipeRefreshLayout by bind(R.id.swipe_to_refresh_list)
    private val itemsList: RecyclerView by bind(R.id.items_list)
    private val swipeToRefreshGrid: SwipeRefreshLayout by bind(R.id.swipe_to_refresh_grid)
    private val itemsGrid: RecyclerView by bind(R.id.items_grid)
    private val fileActionBar: ConstraintLayout by bind(R.id.file_action_bar)
    private val btnDelete: ImageButton by bind(R.id.btn_delete)
    private val btnDownload: ImageButton by bind(R.id.btn_download)
    private val btnShare: ImageButton by bind(R.id.btn_share)
    private val headerSizeFiles: SortHeader by bind(R.id.header_size_files)
    private val headerName: SortHeader by bind(R.id.header_name)
    private val headerDate: SortHeader by bind(R.id.header_date)
    private val imgEmptyGallery: ImageView by bind(R.id.img_empty_gallery)

    /**
     * Maps objectId to whether that file is selected. Both adapters receive this same map
     * instance. initSelectedMap rebuilds it with false for every item in the folder, and
     * refreshList clears it at the root. The toggle in onSelectItem uses !!, so it relies on a
     * tapped file's id already being a key.
     */
    internal val selectedItems = HashMap<String, Boolean>()
    /**
     * Sentinel meaning every type is shown. It is compared against DCFObject.type in
     * updateAdapters and in the select toggle.
     */
    private val NO_FILTER = -666
    private var filter = NO_FILTER
    private var isRoot = true
    /**
     * Lets the filter click listener tell a fresh selection from a second click on the checked
     * button. For a RadioButton the checked-change listener runs before the click listener, so a
     * new choice sets this to true and the following click only resets it to false.
     */
    private var isFilterChanged = false
    /**
     * The last loaded result, unfiltered and unsorted. At the root it holds folders, and inside a
     * folder it holds files.
     */
    internal var folderItems: List<DCFObject> = listOf()

    /**
     * By default items are sorted by creation, descending.
     */
    private var selector: Comparator<DCFObject> = CreationDescending()

    companion object {

        private const val NAME = 0
        private const val DATE = 1
        private const val SIZE = 2

        const val ROOT = "/"
        // Values of barState. OPENING and CLOSING hold only while a bar animation is running.
        const val OPEN = 0
        const val CLOSE = 1
        const val OPENING = 2
        const val CLOSING = 3

        @Retention(AnnotationRetention.SOURCE)
        @Target(AnnotationTarget.TYPE)
        annotation class BottomBarStatus
    }

    /**
     * initItemsListAndGrid must run before monitorStorage so that both adapters exist when the
     * first no-card sample empties them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)
        initView()
        initItemsListAndGrid()
        monitorStorage()

        eventDisposable = VuzeManager.observer
                .subscribe({
                    // Any other event is ignored. Errors from the observer are only printed, which
                    // ends that subscription.
                    if (it.event == VuzeCamera.EVENT_DISCONNECTED || it.event == VuzeCamera.EVENT_SHUTTING_DOWN) {
                        finish()
                    }
                }, {
                    it.printStackTrace()
                })
    }

    /**
     * Disposing both subscriptions stops storage sampling and event handling from touching views
     * after the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
        eventDisposable?.dispose()
    }

    private fun initItemsListAndGrid() {
        // Shared by both adapters. A null item reloads the root listing. A directory is matched by
        // path against folderItems, so currentFolder becomes null if there is no match and the
        // root is loaded again. A file flips its selection; for example, {a=false, b=false} with a
        // tapped becomes {a=true, b=false}, which contains true, so the bar opens, and a second
        // tap on a makes every value false again, which closes the bar.
        val onSelectItem = { fileItem: DCFObject?, position: Int ->
            if (fileItem == null) {
                currentFolder = null
                refreshList()
            } else {
                if (fileItem.isDirectory()) {
                    currentFolder = folderItems.firstOrNull { it.path == fileItem.path }
                    refreshList()
                } else if (fileItem.isFile()) {
                    selectedItems[fileItem.objectId] = !selectedItems[fileItem.objectId]!!
                    // The tapped position is passed along so that the adapters receive it with the
                    // new data.
                    updateAdapters(position)
                    if (selectedItems.containsValue(true)) {
                        showActionBar()
                    } else {
                        hideActionBar()
                    }
                }
            }
        }

        // The adapters start empty and are filled by the refreshList call at the end of this
        // method.
        gridAdapter = GalleryGridItemAdapter(this, listOf(), selectedItems)
        gridAdapter.setOnSelectItem(onSelectItem)

        listAdapter = GalleryListItemAdapter(this, listOf(), selectedItems)
        listAdapter.setOnSelectItem(onSelectItem)

        val colorSecondary: Int by bindColor(R.color.color_secondary)

        swipeToRefreshGrid.setOnRefreshListener { refreshList() }
        swipeToRefreshGrid.setColorSchemeColors(colorSecondary)
        // Two columns, with an 8dp gap converted to pixels for the current screen density.
        itemsGrid.layoutManager = GridLayoutManager(this, 2)
        itemsGrid.adapter = gridAdapter
        itemsGrid.addItemDecoration(GalleryGridItemAdapter.SpaceDecoration(toDP(8f, resources.displayMetrics)))

        // Pulling down in either view reloads whichever level is current, because refreshList
        // branches on currentFolder.
        swipeToRefreshList.setOnRefreshListener { refreshList() }
        swipeToRefreshList.setColorSchemeColors(colorSecondary)
        itemsList.layoutManager = LinearLayoutManager(this)
        itemsList.adapter = listAdapter

        refreshList()
    }

    /**
     * Shows a loading overlay, then loads either the folder list or the current folder's files.
     * The result replaces folderItems and is pushed into the adapters. The overlay and both swipe
     * spinners are cleared on success, and onFinish dismisses the overlay again.
     */
    internal fun refreshList() {
        val loading = showLoading(mainGalleryView, getString(R.string.loading))
        if (currentFolder == null) {
            VuzeManager
                    .getMediaFolders()
                    .sub(supportFragmentManager, mainGalleryView, {
                        folderItems = it
                        isRoot = true
                        updateAdapters()
                        // Root entries are folders, so no selection carries over and the select
                        // toggle and action bar are hidden.
                        selectedItems.clear()
                        hideActionBar()
                        loading.dismiss()
                        selectToggleBtn.hide()
                        swipeToRefreshGrid.isRefreshing = false
                        swipeToRefreshList.isRefreshing = false
                        // At the root, the third header is titled for file counts, and inside a
                        // folder it is titled for size.
                        headerSizeFiles.setTitle(getString(R.string.files))
                    }, onFinish = {
                loading.dismiss()
            })
        } else {
            // Inside this block, this is the folder, which is passed to getFilesInFolder.
            with(currentFolder!!) {
                VuzeManager
                        .getFilesInFolder(this)
                        ?.sub(supportFragmentManager, mainGalleryView, {
                            // An empty folder falls back to the root listing. The recursive call
                            // ends because currentFolder is now null, so that call takes the root
                            // branch.
                            if (it.isEmpty()) {
                                currentFolder = null
                                loading.dismiss()
                                refreshList()
                            } else {
                                folderItems = it
                                // Runs before updateAdapters so that the adapters see an entry for
                                // every file in the folder.
                                initSelectedMap()
                                selectToggleBtn.show()
                                isRoot = false
                                updateAdapters()
                                loading.dismiss()
                                swipeToRefreshGrid.isRefreshing = false
                                swipeToRefreshList.isRefreshing = false
                                headerSizeFiles.setTitle(getString(R.string.size))
                            }
                        }, onFinish = {
                    loading.dismiss()
                })
            }
        }
    }

    /**
     * Discards earlier selections and adds a false entry per objectId. A repeated id keeps a
     * single entry.
     */
    internal fun initSelectedMap() {
        selectedItems.clear()
        folderItems.forEach {
            if (!selectedItems.containsKey(it.objectId)) {
                selectedItems[it.objectId] = false
            }
        }
    }

    private fun initView() {
        fullScreen()
        updateStorageText()
        btnBack.setOnClickListener {
            // Inside a folder, back returns to the root listing. At the root it closes the
            // activity.
            if (isRoot) finish() else {
                currentFolder = null
                refreshList()
            }
        }
        rgGalleryTabs.setOnCheckedChangeListener { _, _ -> toggleGalleryView() }
        rgFilter.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_filter_still -> filter = DCFObject.STILL
                R.id.rb_filter_video -> filter = DCFObject.VIDEO
            }
            updateAdapters()
            isFilterChanged = true
        }
        // Stays hidden at the root. updateAdapters shows it whenever a folder is open.
        rgFilter.hide()
        // Clicking the already checked filter button clears the filter
        val onClickRb = { button: View ->
            if (button.id == rgFilter.checkedRadioButtonId && !isFilterChanged){
                rgFilter.clearCheck()
                filter = NO_FILTER
                updateAdapters()
            } else {
                isFilterChanged = false
            }
        }
        rbFilterStill.setOnClickListener(ViewClickAdapter(onClickRb))
        rbFilterTimelapse.setOnClickListener(ViewClickAdapter(onClickRb))
        rbFilterVideo.setOnClickListener(ViewClickAdapter(onClickRb))
        selectToggleBtn.hide()
        selectToggleBtn.setOnClickListener {
            // Only files that pass the active filter are affected. For example, with the still
            // filter on and stills s1=true and s2=false, not every value is true, so both become
            // true, the button reads deselect all and the bar opens. Videos keep their state.
            val filteredIds = folderItems
                    .filter { filter == NO_FILTER || it.type == filter }
                    .map { it.objectId }
            // If any filtered file is unselected, the filtered files get selected. Otherwise the
            // filtered files get deselected.
            val all = selectedItems.filterKeys { filteredIds.contains(it) }.values.all { it }
            if (!all){
                // filterKeys returns a new map, so writing into selectedItems while iterating it
                // does not modify the collection being iterated.
                selectedItems.filterKeys { filteredIds.contains(it) }
                        .forEach { selectedItems[it.key] = true }
                selectToggleBtn.text = getString(R.string.deselect_all)
                showActionBar()
            } else {
                selectedItems.filterKeys { filteredIds.contains(it) }
                        .forEach { selectedItems[it.key] = false }
                selectToggleBtn.text = getString(R.string.select_all)
                hideActionBar()

            }
            updateAdapters()
        }
        btnDelete.setOnClickListener(DeleteClickListener(this))
        btnShare.setOnClickListener { startDownloadFlow(true) }
        btnDownload.setOnClickListener { startDownloadFlow(false) }
        // The three headers are exclusive. Choosing a direction on one resets the other two to
        // NONE, and updateAdapters re-sorts with the new selector. Any direction other than
        // ASCENDING picks the descending comparator.
        headerDate
                .onDirectionChange {
                    headerName.setDirection(SortHeader.NONE)
                    headerSizeFiles.setDirection(SortHeader.NONE)
                    selector = if (it == SortHeader.ASCENDING) CreationAscending() else CreationDescending()
                    updateAdapters()
                }
        headerName
                .onDirectionChange {
                    headerDate.setDirection(SortHeader.NONE)
                    headerSizeFiles.setDirection(SortHeader.NONE)
                    selector = if (it == SortHeader.ASCENDING) NameAscending() else NameDescending()
                    updateAdapters()
                }
        headerSizeFiles
                .onDirectionChange {
                    headerName.setDirection(SortHeader.NONE)
                    headerDate.setDirection(SortHeader.NONE)
                    // At the root this header sorts by files per folder, which a folder holds in
                    // size (DirInfoSubscriber). Inside a folder it sorts by size, matching the
                    // title that refreshList sets.
                    selector = if (it == SortHeader.ASCENDING) SizeAscending() else SizeDescending()
                    updateAdapters()
                }
    }

    /**
     * Only selected stills go to the stitch wizard, and the share flag is forwarded as toShare.
     * For example, 2 selected stills and 1 selected video give the video warning; continuing opens
     * the wizard with the 2 stills. With no selected stills, only the no-photo warning appears,
     * whatever videos are selected.
     */
    private fun startDownloadFlow(share: Boolean) {
        // noPhotoSelected is true when no selected item has type 1. In that case a warning is shown
        // and no stitch flow starts.
        val noPhotoSelected = folderItems
                .count { it.type == DCFObject.STILL && selectedItems[it.objectId] == true } == 0
        if (noPhotoSelected) {
            Modal
                    .action(getString(R.string.download_and_share), getString(R.string.warning_no_photo_selected))
                    .addGotItAction()
                    .show(
                            mainGalleryView,
                            supportFragmentManager,
                            "stitch_and_share_warning"
                    )
            return
        }
        val videoCount = folderItems
                .count { it.type == DCFObject.VIDEO && selectedItems[it.objectId] == true }

        // Built before any modal so that the continue action and the direct path open the same
        // instance.
        val stitchAndShareFragment = StitchAndShareFragment().apply {
            items = folderItems
                    .filter { it.type == DCFObject.STILL && selectedItems[it.objectId] == true }
                    .toMutableList()
            toShare = share
        }

        val showStitchAndShareModal: () -> Unit = {
            Modal
                    .wizard(stitchAndShareFragment)
                    .show(
                            mainGalleryView,
                            supportFragmentManager,
                            "stitch_and_share"
                    )
        }

        // Selected videos are left out, so the user confirms before continuing with photos only.
        if (videoCount > 0) {
            Modal
                    .action(getString(R.string.download_and_share), getString(R.string.video_download_not_supported))
                    .addAction(Modal.Action(getString(R.string.continue_with_photos), ShareModalTrigger(showStitchAndShareModal)))
                    .addAction(Modal.Action(getString(R.string.cancel), AcceptAllModals))
                    .show(
                            mainGalleryView,
                            supportFragmentManager,
                            "stitch_and_share_warning"
                    )
        } else {
            showStitchAndShareModal()
        }
    }

    /**
     * updateAdapters calls this after sorting. While the grid tab is checked, the selector reset
     * here therefore applies from the next update on.
     */
    private fun toggleGalleryView() {
        if (rgGalleryTabs.checkedRadioButtonId == R.id.tab_item_gallery_view) {
            // Switching to the grid always resets sorting to descending creation.
            selector = CreationDescending()
            galleryListWrapper.hide()
            swipeToRefreshGrid.show()
        } else {
            galleryListWrapper.show()
            swipeToRefreshGrid.hide()
        }
    }

    /**
     * Polls the SD card state with the argument passed as the sampling interval. When a card is
     * present, it shows the storage text and dismisses the warning modal, found by its tag. If the
     * warning had been shown, it also reloads the listing. When no card is present, it empties
     * both adapters without touching folderItems, hides the storage text and shows the warning
     * once.
     */
    private fun monitorStorage() {
        disposable = VuzeManager
                .sampleSDCard(2000)
                .sub(supportFragmentManager, mainGalleryView, {
                    if (it.isAvailable) {
                        txtStorage.show()
                        updateStorageText()
                        supportFragmentManager
                                .findFragmentByTag(getString(R.string.warning_sd_tag))
                                .let { it as ModalBase? }
                                ?.dismiss()
                        if (didShowWarning) {
                            refreshList()
                            didShowWarning = false
                        }
                    } else {
                        gridAdapter.items = listOf()
                        gridAdapter.notifyDataSetChanged()
                        listAdapter.items = listOf()
                        listAdapter.notifyDataSetChanged()
                        txtStorage.hide()
                        if (!didShowWarning) {
                            Modal
                                    .action(getString(R.string.no_sd), getString(R.string.no_sd_info_gallery), Modal.WARNING)
                                    .addGotItAction()
                                    .show(
                                            mainGalleryView, supportFragmentManager,
                                            getString(R.string.warning_sd_tag)
                                    )
                            didShowWarning = true
                        }
                    }
                }, finallyHandler = MonitorStorageCheck)

        // A one-off status request that refreshes the storage text when it arrives. The safe call
        // skips it if no observable is returned.
        VuzeManager
                .getStorageStatus()
                ?.sub(supportFragmentManager, mainGalleryView, {
                    updateStorageText()
                })
    }

    /**
     * Reads free space and capacity from the camera's storage synchronously. Formatter turns the
     * byte counts into localized size strings, such as a value in MB or GB, for the free-of-total
     * label.
     */
    private fun updateStorageText() {
        val freeSize = Formatter.formatFileSize(this, VuzeManager.camera.storage.freeSpace)
        val totalSize = Formatter.formatFileSize(this, VuzeManager.camera.storage.capacity)
        txtStorage.text = getString(R.string.gallery_storage, freeSize, totalSize)
    }

    /**
     * The position defaults to -1 when the update does not come from a tap. Folders always pass
     * the type filter, so they stay visible while it is set. For example, with 3 stills, 2 videos
     * and the video filter on, 2 items are shown. The filter buttons count over all of
     * folderItems, so they read 2 and 3 whatever filter is set.
     */
    private fun updateAdapters(position: Int = -1) {
        val items = folderItems
                .filter { filter == NO_FILTER || it.type == DCFObject.FOLDER || it.type == filter }
                .sortedWith(selector)

        // Both branches re-apply the tab visibility. Only the empty-gallery image differs.
        if (items.isEmpty()) {
            toggleGalleryView()
            imgEmptyGallery.show()
        } else {
            toggleGalleryView()
            imgEmptyGallery.hide()
        }

        listAdapter.updateAdapter(items, isRoot, selectedItems, position)
        gridAdapter.updateAdapter(items, isRoot, selectedItems, position)

        rbFilterVideo.text = folderItems.count { it.type == DCFObject.VIDEO }.toString()
        rbFilterStill.text = folderItems.count { it.type == DCFObject.STILL }.toString()

        if (isRoot) {
            rgFilter.hide()
        } else {
            rgFilter.show()
        }
    }

    /**
     * Starts as CLOSE. The animator listeners below update it, and it guards against restarting an
     * animation already running in the same direction.
     */
    private var barState = CLOSE
    /**
     * Slides the bar down by its own height. If an opening animation is running, it is cleared
     * first. A second call while closing returns early, so the running animation is not restarted.
     */
    internal fun hideActionBar() {
        if (barState == OPENING) {
            fileActionBar.clearAnimation()
        }
        if (barState == CLOSING) return
        fileActionBar
                .animate()
                .translationY(fileActionBar.height.toFloat())
                .setInterpolator(AccelerateDecelerateInterpolator())
                .setDuration(250L)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {}

                    override fun onAnimationEnd(animation: Animator?) {
                        barState = CLOSE
                    }

                    override fun onAnimationCancel(animation: Animator?) {}

                    override fun onAnimationStart(animation: Animator?) {
                        barState = CLOSING
                    }
                })
                .start()
    }

    /**
     * Mirror of hideActionBar. It moves the bar back to translationY 0, its laid-out position, and
     * sets OPENING at the start of the animation and OPEN at its end.
     */
    private fun showActionBar() {
        if (barState == CLOSING) {
            fileActionBar.clearAnimation()
        }
        if (barState == OPENING) return
        fileActionBar
                .animate()
                .translationY(0f)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .setDuration(250L)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {}

                    override fun onAnimationEnd(animation: Animator?) {
                        barState = OPEN
                    }

                    override fun onAnimationCancel(animation: Animator?) {}

                    override fun onAnimationStart(animation: Animator?) {
                        barState = OPENING
                    }
                })
                .start()
                
    }
}
