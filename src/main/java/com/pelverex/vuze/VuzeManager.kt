/*
 * Controls a camera over a single WebSocket by turning each request into a BaseMessage, sending
 * it, and handing back that message's subject as an RxJava Observable. Setters first write the new
 * value into the shared `camera` object, because dispatch builds every outgoing payload from that
 * object. Outgoing messages wait in `messages` by messageId while they are outstanding. A FIFO
 * queue sends sync messages one at a time, and operations that need an idle camera stop a running
 * preview first. Timers drive periodic sampling, and disconnect clears the queue, the samplers and
 * the player, then emits a disconnected event on `observer`.
 */
package com.pelverex.vuze

import Hevu.HevuFix

import android.os.SystemClock
import android.util.Log
import android.util.LongSparseArray
import android.util.SparseArray

import com.pelverex.vuze.dal.CameraEvent
import com.pelverex.vuze.dal.CameraExposure
import com.pelverex.vuze.dal.CameraImu
import com.pelverex.vuze.dal.CameraInfo
import com.pelverex.vuze.dal.CameraMultiSensorConfig
import com.pelverex.vuze.dal.CameraPosition
import com.pelverex.vuze.dal.CameraPower
import com.pelverex.vuze.dal.CameraRecSetting
import com.pelverex.vuze.dal.CameraStorage
import com.pelverex.vuze.dal.ExposureSetting
import com.pelverex.vuze.dal.VuzeCamera
import com.pelverex.vuze.dal.WifiSetting
import com.pelverex.vuze.dal.fs.DCFObject
import com.pelverex.vuze.dal.fs.DCFRawFile
import com.pelverex.vuze.messages.BaseMessage
import com.pelverex.vuze.messages.CameraInfoMessage
import com.pelverex.vuze.messages.CapturePictureMessage
import com.pelverex.vuze.messages.FWUpgradeMessage
import com.pelverex.vuze.messages.FormatMemoryCardMessage
import com.pelverex.vuze.messages.GetCameraFeedbackState
import com.pelverex.vuze.messages.GetCameraModeMessage
import com.pelverex.vuze.messages.GetCameraStateMessage
import com.pelverex.vuze.messages.GetDCFListMessage
import com.pelverex.vuze.messages.GetLastPosition
import com.pelverex.vuze.messages.GetMaxPageSizeMessage
import com.pelverex.vuze.messages.GetMultiSensorConfigMessage
import com.pelverex.vuze.messages.GetPowerOffTimeoutMessage
import com.pelverex.vuze.messages.GetRawListMessage
import com.pelverex.vuze.messages.GetRecSettingMessage
import com.pelverex.vuze.messages.GetTimeMessage
import com.pelverex.vuze.messages.GetUSBModeMessage
import com.pelverex.vuze.messages.GetWifiStartModeMessage
import com.pelverex.vuze.messages.ImuMessage
import com.pelverex.vuze.messages.PingMessage
import com.pelverex.vuze.messages.PowerStatusMessage
import com.pelverex.vuze.messages.RecordStatusMessage
import com.pelverex.vuze.messages.RemoveDCFObjectMessage
import com.pelverex.vuze.messages.SetCameraLightMessage
import com.pelverex.vuze.messages.SetCameraModeMessage
import com.pelverex.vuze.messages.SetCameraSoundMessage
import com.pelverex.vuze.messages.SetExposureConfigMessage
import com.pelverex.vuze.messages.SetExposureModeMessage
import com.pelverex.vuze.messages.SetLastPosition
import com.pelverex.vuze.messages.SetPowerOffTimeoutMessage
import com.pelverex.vuze.messages.SetRecSettingMessage
import com.pelverex.vuze.messages.SetTimeMessage
import com.pelverex.vuze.messages.SetUSBModeMessage
import com.pelverex.vuze.messages.SetWiFiSettingMessage
import com.pelverex.vuze.messages.SetWifiStartModeMessage
import com.pelverex.vuze.messages.StartRecordMessage
import com.pelverex.vuze.messages.StopRecordMessage
import com.pelverex.vuze.messages.StopStreamingMessage
import com.pelverex.vuze.messages.StorageStatusMessage
import com.pelverex.vuze.player.Player
import com.pelverex.vuze.views.CameraPreviewView
import com.koushikdutta.async.http.AsyncHttpClient
import com.koushikdutta.async.http.AsyncHttpGet
import com.koushikdutta.async.http.WebSocket

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.io.File
import java.util.LinkedList
import java.util.Queue
import java.util.Timer
import java.util.concurrent.TimeUnit

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.BufferedSink
import okio.Okio
import okio.Source

import org.opencv.android.OpenCVLoader

object VuzeManager {

    /**
     * The WebSocket handshake is made as an HTTP GET to this URI in createSocket, asking for the
     * SOCKET_PROTOCOL subprotocol.
     */
    private val SOCKET_URI = "http://${VuzeCamera.CAMERA_HOST}:9001/control"
    private const val SOCKET_PROTOCOL = "hevu-control"
    internal const val PING_MESSAGE = "Alive?"
    internal const val PING_TIMEOUT = 4000L
    internal const val TAG = "VuzeManager"

    /**
     * Set from SystemClock.elapsedRealtime(), a monotonic clock that wall-clock or time-zone
     * changes on the device do not move.
     */
    internal var pingTime: Long = 0
    internal var timeouts: Int = 0
    internal var socket: WebSocket? = null
    private var pinger: Disposable? = null

    /**
     * Volatile because the ping check runs on an io-scheduler thread while the other callers run
     * elsewhere. The setter is internal, so only module code can flip it.
     */
    @Volatile
    var isConnected: Boolean = false
        internal set
    /**
     * True from createSocket until disconnect. It stops connect from opening a second socket while
     * one is pending, and it lets both dispatch paths accept messages before isConnected is set.
     */
    internal var connecting = false
    internal val MIN_SUPPORTED_VERSION = CameraInfo.FWVersion(2, 0, 31228)

    /**
     * A PublishSubject replays nothing, so a subscriber only sees events emitted after it
     * subscribes.
     */
    val observer: PublishSubject<CameraEvent> = PublishSubject.create()
    var camera: VuzeCamera = VuzeCamera()
        private set
    /**
     * Without the JvmName this function would clash with the getter the `camera` property already
     * generates, since both would compile to getCamera() on the JVM.
     */
    @JvmName("cameraOf") fun getCamera() = camera
    /**
     * SparseArray is not thread-safe, so puts from dispatchMessageAsync and removals from the
     * dispose and error hooks must not run at the same time on different threads.
     */
    internal var messages: SparseArray<BaseMessage> = SparseArray()
    /**
     * Holds sync messages in arrival order until the one in flight finishes. dispatchMessageSync
     * is the only place that takes from it.
     */
    private val syncMessages: Queue<BaseMessage> = LinkedList()
    /**
     * True while one sync message is in flight. Later dispatchMessageSync calls only enqueue while
     * it is set, and disconnect forces it back to false.
     */
    @Volatile
    internal var isRunning = false
    /**
     * Keyed by each message's sampleId. clearSampling walks every entry to cancel its Timer.
     */
    internal var sampleObservables: LongSparseArray<SamplingWrapper> = LongSparseArray()

    init {
        // Runs on first access to the object. The Boolean result of the native OpenCV load is
        // ignored, so a failed load is not reported here.
        OpenCVLoader.initDebug()
    }

    /**
     * Does nothing when a connection is up or a handshake is already pending.
     */
    fun connect() {
        if (!isConnected && !connecting)
            createSocket()
    }

    private fun createSocket() {
        connecting = true
        Log.d(TAG, "connecting")
        val get = AsyncHttpGet(SOCKET_URI)
        // A 5000 ms timeout on the handshake request. The outcome arrives in
        // SocketConnectCallback.
        get.setTimeout(5000)
        AsyncHttpClient.getDefaultInstance().websocket(get, SOCKET_PROTOCOL, SocketConnectCallback)
    }

    /**
     * isConnected is cleared and the pinger stopped even when there is no socket. The remaining
     * cleanup and the disconnected event run only when a socket exists, so a second call emits no
     * second event.
     */
    fun disconnect() {
        isConnected = false
        stopPing()
        socket?.let {
            Log.d(TAG, "socket disconnect")
            it.close()
            socket = null
            // A reply lost with the socket would leave the sync queue blocked after a reconnect.
            connecting = false
            isRunning = false
            syncMessages.clear()
            this.clearSampling()
            camera.resetPlayer()
            observer.onNext(CameraEvent(camera, VuzeCamera.EVENT_DISCONNECTED))
        }
    }

    /**
     * The unchecked cast always succeeds because generic types are erased. A reply of another type
     * would only fail inside the subscriber's consumer.
     */
    fun updateFirmware(): Observable<Int>? = dispatchMessageAsync(FWUpgradeMessage()) as Observable<Int>

    fun firmwareUpload(updateFile: File, ip: String): Observable<Int>? =
            Observable.create(FirmwareUploadSubscribe(ip, updateFile))

    fun getCameraMode(): Observable<Int>? = dispatchMessageAsync(GetCameraModeMessage()) as Observable<Int>

    fun setSelectedLens(lens: Int): Observable<Int> =
        Observable.create(VuzeManagerSetSelectedLensSubscriber(lens))

    fun getCameraFeedbackState(): Observable<Boolean>? = dispatchMessageAsync(GetCameraFeedbackState()) as Observable<Boolean>

    /**
     * The field is written before the message is created because dispatch calls
     * getCameraMessage(camera), which builds the payload from the current camera state.
     */
    fun enableCameraLight(enable: Boolean): Observable<Int>? {
        camera.light = enable
        return dispatchMessageAsync(SetCameraLightMessage()) as Observable<Int>
    }

    /**
     * camera.mode changes at once. When turnToIdleMessageBefore returns null for an unhandled
     * state, no message is sent.
     */
    fun setCameraMode(mode: Int): Observable<Int>? {
        camera.mode = mode
        return turnToIdleMessageBefore(SetCameraModeMessage()) as Observable<Int>?
    }

    fun enableCameraSound(enable: Boolean): Observable<Int>? {
        camera.sound = enable
        return dispatchMessageAsync(SetCameraSoundMessage()) as Observable<Int>
    }

    fun setPowerOffTimeout(timeout: Int): Observable<Int>? {
        camera.autoPowerOffTimeout = timeout
        return dispatchMessageAsync(SetPowerOffTimeoutMessage()) as Observable<Int>
    }

    fun setWiFiSetting(SSID: String, password: String): Observable<Int>? {
        camera.wifiSetting = WifiSetting(SSID, password, false)
        return dispatchMessageAsync(SetWiFiSettingMessage()) as Observable<Int>
    }

    /**
     * Returns null when there is no playerObserver. The stop consumer, the event and the switch to
     * GENERAL run on each subscription rather than at call time. The GENERAL state lets later
     * turnToIdleMessageBefore calls dispatch directly.
     */
    fun stopPreview(): Observable<Player.PlayerState>? = camera.playerObserver?.doOnSubscribe(Consumer { subscription ->
        VuzeManagerStopPreviewConsumer.accept(subscription)
        observer.onNext(CameraEvent(camera, VuzeEvent.PREVIEW_STATUS_STOP_EVENT.code))
        camera.state = VuzeCamera.State.GENERAL
    })

    /**
     * Unlike stopPreview, this leaves camera.state unchanged, so a paused camera still counts as
     * PREVIEW for turnToIdleMessageBefore.
     */
    fun pausePreview(): Observable<Player.PlayerState>? = camera.playerObserver?.doOnSubscribe(Consumer { subscription ->
        PausePreviewConsumer.accept(subscription)
        observer.onNext(CameraEvent(camera, VuzeEvent.PREVIEW_STATUS_PAUSE_EVENT.code))
    })

    internal fun stopStreamingMessage(): Observable<Int>? = dispatchMessageAsync(StopStreamingMessage()) as Observable<Int>

    /**
     * Sent through the idle path, so a running preview is stopped before recording starts.
     * stopRecord below goes through the sync queue instead.
     */
    fun startRecord(): Observable<String>? = turnToIdleMessageBefore(StartRecordMessage()) as Observable<String>?

    fun stopRecord(): Observable<Int>? = dispatchMessageSync(StopRecordMessage()) as Observable<Int>?

    fun takePicture(): Observable<Int>? = turnToIdleMessageBefore(CapturePictureMessage()) as Observable<Int>?

    fun startPreview(ipAddress: String, surfaceView: CameraPreviewView, lens: Int = camera.selectedLens): Observable<Player.PlayerState>? =
            Observable.just(ipAddress).subscribeOn(Schedulers.io()).flatMap (VuzeManagerStartPreviewMapper (surfaceView, ipAddress, lens))

    fun formatMemoryCard(): Observable<Int>? = dispatchMessageAsync(FormatMemoryCardMessage()) as Observable<Int>

    fun getCameraInfo(): Observable<CameraInfo>? = dispatchMessageAsync(CameraInfoMessage()) as Observable<CameraInfo>

    fun getAutoPowerOffTimeout(): Observable<Int>? = dispatchMessageAsync(GetPowerOffTimeoutMessage()) as Observable<Int>

    fun ping(): Observable<Int>? = dispatchMessageAsync(PingMessage()) as Observable<Int>

    fun getPowerStatus(): Observable<CameraPower>? = dispatchMessageAsync(PowerStatusMessage()) as Observable<CameraPower>

    fun getImuStatus(): Observable<CameraImu>? = dispatchMessageAsync(ImuMessage()) as Observable<CameraImu>

    fun getStorageStatus(): Observable<CameraStorage>? = dispatchMessageAsync(StorageStatusMessage()) as Observable<CameraStorage>

    fun getRecordStatus(): Observable<CameraEvent>? = dispatchMessageAsync(RecordStatusMessage()) as Observable<CameraEvent>

    /**
     * Repeated calls with the same interval share one Timer and one subject. A different interval
     * starts a separate Timer.
     */
    fun sampleImu(interval: Long): Observable<CameraImu> = startSampling(ImuMessage(), interval) as Observable<CameraImu>

    fun sampleSDCard(interval: Long): Observable<CameraStorage> = startSampling(StorageStatusMessage(), interval) as Observable<CameraStorage>

    fun samplePower(interval: Long): Observable<CameraPower> = startSampling(PowerStatusMessage(), interval) as Observable<CameraPower>

    fun setCameraTime(currentTimeMillis: Long): Observable<Int>? {
        camera.time = currentTimeMillis
        return dispatchMessageAsync(SetTimeMessage()) as Observable<Int>
    }

    fun getCameraTime(): Observable<Long>? = dispatchMessageAsync(GetTimeMessage()) as Observable<Long>

    /**
     * The three values are wrapped into a new CameraRecSetting on camera before the message reads
     * them.
     */
    fun setRecordSetting(bitrate: Int, antiflicker: Int, fps: Int): Observable<Int>? {
        camera.recSetting = CameraRecSetting(bitrate, antiflicker, fps)
        return dispatchMessageAsync(SetRecSettingMessage()) as Observable<Int>
    }

    fun getRecordSetting(): Observable<CameraRecSetting>? = dispatchMessageAsync(GetRecSettingMessage()) as Observable<CameraRecSetting>

    fun getLastPosition(): Observable<CameraPosition>? = dispatchMessageAsync(GetLastPosition()) as Observable<CameraPosition>

    fun getMaxPageSize(): Observable<Int>? = dispatchMessageAsync(GetMaxPageSizeMessage()) as Observable<Int>

    fun setLastPosition(latitude: Double, longitude: Double, altitude: Double): Observable<Int>? {
        camera.position.setPosition(latitude, longitude, altitude)
        return dispatchMessageAsync(SetLastPosition()) as Observable<Int>
    }

    fun getExposureConfig(): Observable<Int>? = Observable.create(ExposureConfigSubscriber)

    /**
     * Observable.just(0) starts the chain with one item, so the mode step runs once. The EV step
     * then runs for each item the mode step emits, and the manual step runs for each item the EV
     * step emits. An error in any step ends the whole chain.
     */
    fun resetExposureSettings(captureMode: Int): Observable<Int>? =
            Observable.just(0).flatMap(VuzeManagerResetExposureStepMode(captureMode))
                    .flatMap(VuzeManagerResetExposureStepEv(captureMode))
                    .flatMap(VuzeManagerResetExposureStepManual(captureMode))

    fun setEvCompensation(captureMode: Int, sensor: Int, compensation: Int): Observable<Int>? =
            Observable.create(VuzeManagerSetEvCompensationSubscriber(captureMode, sensor, compensation))

    /**
     * The `!!` throws NullPointerException when camera.exposure holds no setting for captureMode.
     * The cached setting is changed before sending, and ExposureChangedEventConsumer runs for
     * every reply value.
     */
    fun setExposureMode(captureMode: Int, exposureMode: Int): Observable<Int>? =
            camera.exposure[captureMode]!!.apply { this.exposureMode = exposureMode }
                    .let { setting ->
                        (dispatchMessageAsync(SetExposureModeMessage(setting)) as Observable<Int>).doOnNext(ExposureChangedEventConsumer)
                    }

    fun setManualExposure(captureMode: Int, sensor: Int, iso: Float? = null, shutterSpeed: Int? = null): Observable<Int>? {
        // Throws NullPointerException through `!!` when captureMode has no cached exposure entry.
        val exposure = camera.exposure[captureMode]!!
        // This changes the cached setting in place, so later reads of camera.exposure see the
        // new values even if the send fails.
        exposure.apply(sensor, iso, shutterSpeed)
        return setExposureSettings(exposure, sensor)
    }

    /**
     * Sensor 12 goes through VuzeManagerSetExposureSettingsSubscriber, one message per sensor.
     */
    internal fun setExposureSettings(settings: ExposureSetting, sensor: Int): Observable<Int> =
            if (sensor == CameraExposure.ALL_SENSORS)
                Observable.create(VuzeManagerSetExposureSettingsSubscriber(settings))
            else
                dispatchMessageAsync(SetExposureConfigMessage(settings, sensor)) as Observable<Int>

    fun getMultiSensorConfig(): Observable<CameraMultiSensorConfig>? = dispatchMessageAsync(GetMultiSensorConfigMessage()) as Observable<CameraMultiSensorConfig>

    fun getUSBMode(): Observable<Int>? = dispatchMessageAsync(GetUSBModeMessage()) as Observable<Int>

    fun setUSBMode(mode: Int): Observable<Int>? {
        camera.usbMode = mode
        return dispatchMessageAsync(SetUSBModeMessage()) as Observable<Int>
    }

    fun getCameraState(): Observable<Int>? = dispatchMessageAsync(GetCameraStateMessage()) as Observable<Int>

    fun getMediaFolders(): Observable<List<DCFObject>> = queryRootFolder()

    /**
     * A non-directory yields null rather than an erroring Observable, so callers must handle both
     * cases.
     */
    fun getFilesInFolder(folder: DCFObject): Observable<List<DCFObject>>? {
        if (!folder.isDirectory())
            return null
        return Observable.create(FolderFilesSubscriber(folder))
    }

    /**
     * The vararg arrives as an Array<out String> and is handed whole to DeleteObjectsSubscribe.
     */
    fun deleteObjects(vararg objects: String): Observable<String> =
            Observable.create(DeleteObjectsSubscribe(objects))

    internal fun deleteObject(objId: String): Observable<Int> = dispatchMessageAsync(RemoveDCFObjectMessage(objId)) as Observable<Int>

    internal fun getRawFiles(dir: String): Observable<List<DCFRawFile>> =
            Observable.create(RawFilesSubscriber(dir))

    /**
     * Paging starts at page 0. If turnToIdleMessageBefore returns null, nothing subscribes and the
     * emitter receives nothing from this call.
     */
    internal fun getRawFiles(dir: String, emitter: ObservableEmitter<List<DCFRawFile>>, page: Int = 0) {
        turnToIdleMessageBefore(GetRawListMessage(dir, page))
                ?.subscribe(RawFilesPageConsumer(emitter, dir, page), RawFilesErrorConsumer(emitter))
    }

    private fun queryRootFolder(): Observable<List<DCFObject>> = Observable.create(VuzeManagerQueryRootFolder)

    internal fun getFoldersInfo(dirName: String): Observable<DCFObject> =
            Observable.create(DirInfoSubscriber(dirName))

    internal fun listObject(path: String): Observable<List<String>> =
            Observable.create(ObjectListSubscriber(path))

    /**
     * Same paging shape as getRawFiles, but it lists DCF objects by path and emits lists of names.
     */
    internal fun listObject(path: String, emitter: ObservableEmitter<List<String>>, page: Int = 0) {
        turnToIdleMessageBefore(GetDCFListMessage(path, page))
                ?.subscribe(ObjectListPageConsumer(emitter, path, page), ObjectListErrorConsumer(emitter))
    }

    /**
     * GENERAL, UNKNOWN, NOT_CONNECTED and IDLE send at once. PREVIEW first stops the player, waits
     * for a stopped state and sends once. take(1) completes after the first result and disposes
     * the player subscription. Any other state returns null, so nothing is sent.
     */
    internal fun turnToIdleMessageBefore(message: BaseMessage): Observable<*>? =
        when (camera.state) {
            VuzeCamera.State.GENERAL,
            VuzeCamera.State.UNKNOWN,
            VuzeCamera.State.NOT_CONNECTED,
            VuzeCamera.State.IDLE -> dispatchMessageAsync(message)

            VuzeCamera.State.PREVIEW -> stopPreview()
                    ?.filter(PlayerStoppedPredicate)
                    ?.flatMap(DispatchOnPlayerStoppedMapper (message))
                    ?.take(1)
            else -> null
        }

    /**
     * Each Timer is cancelled before the map is cleared. A cancelled Timer discards its scheduled
     * tasks and its thread ends; clearing alone would leave the tasks running.
     */
    private fun clearSampling() {
        val size = sampleObservables.size()
        for (i in 0 until size)
            sampleObservables.valueAt(i).timer.cancel()
        sampleObservables.clear()
    }

    internal fun initCamera() {
        getCameraInfo()?.subscribe(CameraInfoSubscriber(StateChangedEventCallback))
    }

    private fun startSampling(message: BaseMessage, interval: Long): Observable<Any> {
        // When not connected, callers get an Observable that completes at once and no Timer is
        // created.
        if (!isConnected)
            return Observable.empty()
        message.sampling = true
        // The search matches interval and message class. For example, sampleImu(1000) called twice
        // returns the first wrapper's subject the second time, without a new doOnDispose hook,
        // while sampleImu(500) starts a second Timer.
        val size = sampleObservables.size()
        (0 until size)
                .map { sampleObservables.valueAt(it) }
                .find { it.interval == interval && it.message::class == message::class }
                ?.let { return it.message.subject }

        // Each sampler gets its own Timer thread. The delay of 0 sends the first sample
        // immediately, and later samples follow at a fixed rate of `interval` milliseconds.
        val wrapper = SamplingWrapper(interval, Timer(), message)
        wrapper.timer.scheduleAtFixedRate(VuzeManagerSamplingTask(message), 0, interval)
        // Keyed by sampleId, which clearSampling walks to cancel every timer.
        sampleObservables.put(message.sampleId, wrapper)
        // The cancel action is attached only to the subscription that created the wrapper.
        return wrapper.message.subject.doOnDispose(VuzeManagerSamplingCancelAction(wrapper, message))
    }

    /**
     * Called with null, it only drains the queue. The returned subject belongs to the caller's
     * message, even when a different queued message is the one actually sent.
     */
    internal fun dispatchMessageSync(message: BaseMessage?): Observable<*>? {
        if (!isConnected && !connecting)
            return null
        message?.let { syncMessages.add(it) }
        if (!isRunning) {
            while (syncMessages.isNotEmpty()) {
                val msg = syncMessages.remove()!!
                // skipMessage lets a queued message be dropped against the current camera state.
                // The loop then tries the next one, and it returns null if every queued message is
                // skipped.
                if (!msg.skipMessage(camera)) {
                    // Set before subscribing, so a reentrant call during dispatch only enqueues
                    // instead of sending a second message.
                    isRunning = true
                    dispatchMessageAsync(msg).subscribe(NoOpConsumer, ResetRunningErrorConsumer, ResetRunningAction)
                    return message?.subject
                }
            }
            return null
        }
        return message?.subject
    }

    /**
     * A message is registered by messageId before dispatch hands it to the socket, so a quick
     * reply finds it; it is dropped again when nothing was sent. Without a socket, or while
     * disconnected, callers get an empty Observable that completes without a value.
     */
    internal fun dispatchMessageAsync(message: BaseMessage) : Observable<Any> =
            if ((isConnected||connecting) && run { messages.put(message.messageId, message); dispatch(message) }) {
                // Each subscriber gets the message subject decorated with hooks that run when that
                // subscription is disposed or errors.
                message.subject.doOnDispose(RemoveMessageAction(message))
                        .doOnError(RemoveMessageErrorConsumer(message))
            } else {
                // Reached when neither flag is set, in which case the put never ran and the
                // removal is a no-op. Also reached when dispatch found no socket, in which case
                // the entry just added is removed.
                messages.remove(message.messageId)
                Observable.empty()
            }

    internal fun dispatch(message: BaseMessage): Boolean {
        // The `!!` below throws NullPointerException if no camera message could be built, and this
        // happens before the socket check.
        val cameraMessage = message.getCameraMessage(camera)
        Log.i(TAG, "dispatch: ${cameraMessage!!.typeUrl}")
        socket?.let {
            // Returns true once the bytes are handed to send. That says nothing about whether the
            // camera received them.
            it.send(cameraMessage.toByteArray())
            return true
        }
        return false
    }

    internal fun startPing(socket: WebSocket) {
        // Reset here so the first timeout check measures from the start of this connection.
        pingTime = SystemClock.elapsedRealtime()
        socket.setPingCallback(VuzeManagerPingCallback)
        socket.setPongCallback(VuzeManagerPongCallback)
        // The check runs every second after a one-second delay, on the io scheduler.
        pinger = Observable.interval(1, 1, TimeUnit.SECONDS, Schedulers.io())
                .subscribe(VuzeManagerPingTimeoutCheck(socket))
    }

    private fun stopPing() {
        // The reference is kept after disposal. Disposing an RxJava Disposable again has no
        // effect, so repeated calls are harmless.
        pinger?.dispose()
    }

    fun getWifiStartMode(): Observable<HevuFix.WifiStartMode> =
            dispatchMessageAsync(GetWifiStartModeMessage()) as Observable<HevuFix.WifiStartMode>

    fun setWifiStartMode(mode: HevuFix.WifiStartMode): Observable<Int> =
            dispatchMessageAsync(SetWifiStartModeMessage(mode)) as Observable<Int>

    /**
     * A data class, so two wrappers are equal when interval, timer and message are all equal.
     */
    internal data class SamplingWrapper(val interval: Long, val timer: Timer, val message: BaseMessage)

    /**
     * Streams the file in reads of at most 4096 bytes and flushes after each read, so the listener
     * tracks bytes written. For a 10000-byte file read in full segments, it reports
     * (4096,10000,false), (8192,10000,false) and (10000,10000,true).
     */
    internal class RequestBodyProgress(private val file: File,
                                       private val contentType: String,
                                       private val listener: (Long, Long, Boolean) -> Unit) : RequestBody() {

        override fun contentType() = MediaType.parse(contentType)

        // The length is read from disk again on each call, and writeTo also rereads it for every
        // progress report.
        override fun contentLength() = file.length()

        override fun writeTo(sink: BufferedSink) {
            var source: Source? = null
            try {
                source = Okio.source(file)
                var progressBytesCount: Long = 0
                var read: Long = source!!.read(sink.buffer(), SEGMENT_SIZE)
                while (read != -1L) {
                    progressBytesCount += read
                    sink.flush()
                    listener(progressBytesCount, file.length(), progressBytesCount == file.length())
                    read = source.read(sink.buffer(), SEGMENT_SIZE)
                }
            } finally {
                // Runs even when a read, flush or the listener throws, so the file handle is not
                // leaked.
                source?.close()
            }
        }

        companion object {
            /**
             * In bytes; the upper limit of each read from the file source.
             */
            private const val SEGMENT_SIZE = 4096L
        }
    }
}
