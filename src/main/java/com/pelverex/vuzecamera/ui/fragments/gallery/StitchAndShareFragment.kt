/*
 * Stitches each selected DCFObject into one image, saves it with XMP attributes, registers it with
 * the media scanner and posts a notification for it, all inside one Rx chain started in onStart.
 * The chain runs files one at a time on a single background scheduler, and the progress steps that
 * generateStitchedImage emits drive the bar and labels on the UI thread. Only step 3 goes on to
 * saving, scanning and notifying. The scanned URIs collect in imagesToShare, and finishSaving
 * either sends them to a share chooser or shows the finished state. Cancel and onStop dispose both
 * the chain and the progress timer.
 */
package com.pelverex.vuzecamera.ui.fragments.gallery

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.pelverex.vuze.dal.fs.DCFObject
import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.FSManager
import com.pelverex.vuzecamera.helpers.bind
import com.pelverex.vuzecamera.helpers.dispatchAfter
import com.pelverex.vuzecamera.helpers.dispatchOnUIThread
import com.pelverex.vuzecamera.helpers.hide
import com.pelverex.vuzecamera.helpers.keepScreenAlive
import com.pelverex.vuzecamera.helpers.show
import com.pelverex.vuzecamera.helpers.sub
import com.pelverex.vuzecamera.ui.views.LinearProgressBar
import com.pelverex.vuzecamera.ui.views.modals.Modal

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import com.pelverex.media.ExifCsv
import com.pelverex.media.XmpInterface

import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.math.pow
import kotlin.math.sqrt

class StitchAndShareFragment : Modal.Step() {

    /**
     * Fractional bar value moved by animateProgress ticks and reset to 0 when a file reaches step
     * 1.
     */
    var prog = 0.0

    /**
     * The selected files
     */
    lateinit var items: List<DCFObject>

    /**
     * Whether these files should be shared after stitching or not.
     */
    var toShare = false

    /**
     * Which file is being processed right now
     */
    var progress: Int = 0

    override val title: String
        get() = if (toShare) {
            getString(R.string.title_prepare_to_share)
        } else getString(R.string.title_downloading)

    override val nextStep: Modal.Step?
        get() = null

    /**
     * Disposing both subscriptions stops further stitching steps and animation ticks.
     */
    override val negativeAction: Modal.Action?
        get() = Modal.Action(getString(R.string.cancel)) {
            disposable?.dispose()
            timer?.dispose()
            true
        }

    override val positiveAction: Modal.Action?
        get() = null

    private val txtDisclaimer: TextView by bind(this, R.id.txt_disclaimer)
    private val txtProgressText: TextView by bind(this, R.id.txt_progress_text)
    private val txtFilesProgress: TextView by bind(this, R.id.txt_files_progress)
    private val progressBar: LinearProgressBar by bind(this, R.id.progress_bar)
    private val imgDone: ImageView by bind(this, R.id.img_done)
    /**
     * Holds the stitching chain; onStart replaces it and onStop disposes it.
     */
    private var disposable: Disposable? = null
    /**
     * Holds the progress animation; each animateProgress call disposes the previous one before
     * replacing it.
     */
    private var timer: Disposable? = null
    /**
     * Content URIs returned by the media scanner, added in fileNotification and read by the share
     * intent in finishSaving.
     */
    private val imagesToShare: ArrayList<Uri> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_stitching_share, container, false)

    override fun onStart() {
        super.onStart()
        // onStop cancels the work, so a start stitches every file again from the first.
        progress = 0
        imagesToShare.clear()
        txtDisclaimer.show()
        txtProgressText.text = getText(R.string.downloading_selected_photos)
        txtFilesProgress.text = getString(R.string.process_of, progress, items.size)
        // Released again in onStop.
        activity?.keepScreenAlive(true)

        // doOnComplete runs on the main thread after every file has passed through the chain; a
        // failure shows the error modal.
        disposable = stitchAndSaveFiles()
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete { finishSaving() }.sub(childFragmentManager, view!!)
    }

    /**
     * Disposing here abandons any unfinished files, so the next onStart begins from the first
     * file.
     */
    override fun onStop() {
        super.onStop()
        activity?.keepScreenAlive(false)
        disposable?.dispose()
        timer?.dispose()
    }

    private fun stitchAndSaveFiles(): Observable<Unit> {
        // Sharing passes format 1 to generateStitchedImage and a plain download passes 0.
        val format = if (toShare) 1 else 0
        txtFilesProgress.text = getString(R.string.process_of, progress, items.size)
        // concatMap waits for each inner observable to complete, so files are stitched, saved,
        // scanned and notified strictly in list order.
        return Observable.fromIterable(items)
                .concatMap { it.generateStitchedImage(context!!, format) }
                .doOnNext {
                    // doOnNext runs on the background scheduler because observeOn comes after the
                    // whole chain, so view updates are posted to the UI thread.
                    dispatchOnUIThread {
                        // Step 1 resets the bar and animates toward 33, and step 2 animates toward
                        // 100. Step -1 and step 3 both stop the animation, count the file as done
                        // and fill the bar, but the filter below lets only step 3 reach saving.
                        when (it.step) {
                            -1, 3 -> {
                                timer?.dispose()
                                progress++
                                txtFilesProgress.text = getString(R.string.process_of, progress, items.size)
                                progressBar.setProgress(100)
                            }
                            1 -> {
                                prog = 0.0
                                progressBar.setProgress(0)
                                txtProgressText.text = getText(R.string.downloading_selected_photos)
                                animateProgress(33)
                            }
                            2 -> {
                                txtProgressText.text = getText(R.string.processing_photos)
                                animateProgress(100)
                            }
                        }
                    }
                }
                .filter { it.step == 3 }
                .concatMap { saveImageToFile(it) }
                .concatMap { scanFile(it) }
                .concatMap { fileNotification(it) }
    }

    /**
     * Runs on the main thread once every file has passed through the chain.
     */
    private fun finishSaving() {
        timer?.dispose()
        progressBar.setProgress(100)
        if (toShare) {
            // All collected URIs go out in a single ACTION_SEND_MULTIPLE chooser, and the modal
            // closes right away.
            val share = Intent(Intent.ACTION_SEND_MULTIPLE)
            share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imagesToShare)
            share.type = IMAGE_MIME
            startActivity(Intent.createChooser(share, getString(R.string.share_with)))
            modal?.dismiss()
        } else {
            view?.post {
                txtDisclaimer.hide()
                imgDone.show()
                progressBar.hide()
                txtFilesProgress.hide()
                txtProgressText.text = getText(R.string.downloaded_selected_photos)
                // The done state stays visible for 2500 ms before the modal closes.
                dispatchAfter(2500) { modal?.dismiss() }
            }
        }
    }

    /**
     * A null bitmap completes without emitting, so that file is skipped with no save, scan or
     * notification and without failing the chain.
     */
    private fun saveImageToFile(stitchProgress: DCFObject.StitchProgress): Observable<File> =
            Observable.create { emitter ->
                if (stitchProgress.bitmap == null) {
                    emitter.onComplete()
                    return@create
                }

                val stitchedFile = FSManager.getStitchedFile(stitchProgress.dcfObject)
                // The bitmap is written first, then its XMP attributes are set on that same file
                // and stored with saveAttributes.
                FSManager.saveBitmapToDisk(stitchedFile, stitchProgress.bitmap)
                val xi = XmpInterface(stitchedFile)
                xi.photosCount = 4
                xi.horizontalFOVDegrees = 75.0
                // The parsed CSV is attached only when the progress item carries one.
                if (stitchProgress.csvFile != null) {
                    val csv = ExifCsv.parse(stitchProgress.csvFile!!)
                    xi.csv = csv
                }
                xi.saveAttributes()
                emitter.onNext(stitchedFile)
                emitter.onComplete()
            }

    /**
     * Emits only from the scanner callback, so the next file's save waits until this file has been
     * scanned.
     */
    private fun scanFile(file: File): Observable<NotificationData> =
            Observable.create {
                MediaScannerConnection.scanFile(context, arrayOf(file.path), arrayOf(IMAGE_MIME)) { path, uri ->
                    it.onNext(NotificationData(path!!, uri!!))
                    it.onComplete()
                }
            }

    /**
     * Always returns an empty observable, so nothing flows past this stage; its effects are
     * recording the URI and posting the notification. If the fragment is detached it returns
     * early, before recording the URI.
     */
    private fun fileNotification(scanned: NotificationData): Observable<Unit> {
        if (context == null)
            return Observable.empty<Unit>()

        val context = this.context!!

        // Recorded before the notification is built, so the share list covers every scanned file.
        imagesToShare.add(scanned.uri)

        val file = File(scanned.path)
        // The same id is the PendingIntent request code, so files with different hashes get
        // separate notifications and view intents.
        val notificationId = file.hashCode()

        val viewIntent = Intent(Intent.ACTION_VIEW)
        viewIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        viewIntent.setDataAndType(scanned.uri, IMAGE_MIME)

        val viewPending = PendingIntent.getActivity(context, notificationId, viewIntent, 0)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            initChannels(context)
        }

        val options = BitmapFactory.Options()
        // Decodes at one eighth of the width and height, so a 4000-pixel-wide image becomes 500
        // pixels wide for the notification.
        options.inSampleSize = 8
        options.inJustDecodeBounds = false
        val bitmap = BitmapFactory.decodeFile(scanned.path, options)

        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.view_picture))
                .setContentText(file.name)
                .setLargeIcon(bitmap)
                .setContentIntent(viewPending)
                .setAutoCancel(true)
                .setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap))
                .setGroup(NOTIFICATION_GROUP)

        with(NotificationManagerCompat.from(context)) {
            notify(notificationId, builder.build())
        }
        // The bitmap is recycled right after notify.
        bitmap.recycle()
        return Observable.empty()
    }

    /**
     * On every 300 ms tick, prog grows by 0.15·(1−√d)² where d = to − prog. With to = 33 and prog
     * = 0, d = 33 and √d ≈ 5.745, so the step is 0.15·22.51 ≈ 3.38. The step shrinks to 0 as d
     * falls toward 1, so prog creeps toward to − 1 (32 here) until step 3 fills the bar.
     */
    fun animateProgress(to: Int) {
        timer?.dispose()
        timer = Observable.interval(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val d = to - this.prog
                    this.prog += .15 * ((1 - sqrt(d)).pow(2))
                    progressBar.setProgress(prog.toInt())
                }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun initChannels(context: Context) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel is created only once; later calls find it and return early.
        if (notificationManager.getNotificationChannel(CHANNEL_ID) != null) return
        val channel = NotificationChannel(CHANNEL_ID, context.getString(R.string.vuze), NotificationManager.IMPORTANCE_DEFAULT)
        // Public visibility lets the notification be shown in full on the lock screen.
        channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        notificationManager.createNotificationChannel(channel)
    }

    companion object {
        private const val TAG = "StitchAndShareFragment"
        /**
         * The same id is used both to create the channel and to build each notification.
         */
        private const val CHANNEL_ID = "vuze"
        private const val NOTIFICATION_GROUP = "camera.vuze.DOWNLOAD"
        private const val IMAGE_MIME = "image/jpeg"
    }
}
