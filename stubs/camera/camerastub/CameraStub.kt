// Stand-in for the camera device (not its firmware): a WebSocket control server at
// <host>:9001/control (subprotocol hevu-control) and an HTTP file server at <host>:81, speaking the
// protocol of the generated Camera.* / Hevu.* classes. It keeps the state it is sent and an
// in-memory memory card; the images it stores are plain solid JPEGs it makes.
package camerastub

import Camera.Capture.Mode.Mode
import Camera.Capture.Still.Still
import Camera.Capture.Video.Video
import Camera.Connectivity.Wifi.Wifi
import Camera.Core
import Camera.Error.ErrorCode
import Camera.General.FwUpgrade.Fwupgrade
import Camera.General.Notify.Notify
import Camera.General.Platform.Platform
import Camera.General.Power.Power
import Camera.General.Sensors.Sensors
import Camera.General.Time.Time
import Camera.Iq.Iq
import Camera.Storage.Dcf.Dcf
import Camera.Storage.Raw.Raw
import Camera.Streaming.Streaming
import Camera.Types
import Hevu.HevuFix
import com.google.protobuf.ByteString
import com.google.protobuf.MessageLite
import com.sun.net.httpserver.HttpServer
import org.java_websocket.WebSocket
import org.java_websocket.drafts.Draft_6455
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.protocols.Protocol
import org.java_websocket.server.WebSocketServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

class CameraStub private constructor(val host: String) {

    class CardFile(val data: ByteArray, val creation: Long)

    /** Every Core.Message the app sent, in order. */
    val received: MutableList<Core.Message> = CopyOnWriteArrayList()
    /** The memory card: absolute path -> file. */
    val card = ConcurrentSkipListMap<String, CardFile>()

    var fwVersion = "2.1.40000"
    var hwVersion = "HW-STUB"
    var serialNo = "STUB00000001"
    var state = Types.CameraState.STATE_IDLE
    var captureMode = Mode.CaptureMode.STILL
    var recConfig: Video.RecConfig = Video.RecConfig.newBuilder()
            .setAntiFlickerMode(Video.AntiFlickerMode.ANTI_FLICKER_60HZ)
            .setBitratePreset(Video.BitratePreset.BITRATE_80MBPS)
            .setFps(Types.Fps.newBuilder().setNum(30000).setDen(1001)).build()
    /** Exposure mode and per-sensor (0..7) exposure, per capture mode. */
    val exposureMode = mutableMapOf(Iq.CaptureMode.CAPTURE_MODE_VIDEO to Iq.ExposureMode.EXPOSURE_MODE_AUTO,
            Iq.CaptureMode.CAPTURE_MODE_STILL to Iq.ExposureMode.EXPOSURE_MODE_MANUAL)
    val exposure = Iq.CaptureMode.values().associateWith {
        (0..7).map { Iq.ExposureConfig.newBuilder().setSensorId(Iq.SensorId.forNumber(it)).build() }.toMutableList() }
    var multiSensorConfig: HevuFix.MultiSensorConfig = HevuFix.MultiSensorConfig.getDefaultInstance()
    var audioFeedback = HevuFix.FeedbackState.ON
    var lightFeedback = HevuFix.FeedbackState.ON
    var inactivityTimeout = 5
    var usbMode = HevuFix.UsbMode.USB_MASS_STORAGE
    var ssid = "CAMERA-STUB"
    var password = "12345678"
    var wifiStartMode = HevuFix.WifiStartMode.WIFI_START_MODE_MANUAL
    /** Camera clock = host clock + this, in ms. */
    var clockOffset = 0L
    var lastPosition = "0.0|0.0|0.0"
    var streams: List<Streaming.Stream> = emptyList()
    var batteryLevel = 80
    var powerSource = Power.GetPowerStatus.PowerSource.BATTERY
    /** xAccel, yAccel, zAccel, xGyro, yGyro, zGyro, xMagnet, yMagnet, zMagnet */
    val imu = doubleArrayOf(0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.3, 0.0, 0.4)
    var temperature = 35.0
    var cardInserted = true
    var capacity = 32L shl 30
    var maxPageSize = 100
    /** The object being recorded and when recording began (camera clock, ms). */
    var recording: String? = null
    var recordStart = 0L
    /** The last PUT /update.bin. */
    var uploadedImage: ByteArray? = null
    var upgradedImage: String? = null
    /** Type URLs of requests the camera refuses (answers STATUS_UNKNOWN_ERROR), as a camera that can't do it now. */
    val refused: MutableSet<String> = ConcurrentHashMap.newKeySet()

    private var objectNumber = 0
    private val executor = Executors.newSingleThreadScheduledExecutor()
    private val started = CountDownLatch(1)
    private val ws = object : WebSocketServer(InetSocketAddress(host, WS_PORT),
            listOf(Draft_6455(emptyList(), listOf(Protocol(PROTOCOL))))) {
        override fun onStart() = started.countDown()
        override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {
            if (!handshake.resourceDescriptor.endsWith("/control")) return conn.close()
            later { push(conn, Notify.InitialSync.newBuilder().setCurrentState(state).build()) }
        }
        override fun onMessage(conn: WebSocket, message: ByteBuffer) {
            val msg = Core.Message.parseFrom(ByteString.copyFrom(message))
            received.add(msg)
            later { answer(conn, msg) }
        }
        override fun onMessage(conn: WebSocket, message: String) {}
        override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {}
        override fun onError(conn: WebSocket?, ex: Exception) = ex.printStackTrace()
    }
    private val http = HttpServer.create(InetSocketAddress(host, HTTP_PORT), 0)

    private fun later(block: () -> Unit) {
        executor.schedule({ try { block() } catch (e: Exception) { e.printStackTrace() } }, REPLY_DELAY_MS, TimeUnit.MILLISECONDS)
    }

    private fun now() = System.currentTimeMillis() + clockOffset

    /** Sends an unsolicited notice (messageId 0). */
    fun push(conn: WebSocket, message: MessageLite) {
        conn.send(Core.Message.newBuilder().setMessageId(0).setTypeUrl(url(message.javaClass))
                .setData(message.toByteString()).build().toByteArray())
    }

    /** Pushes Notify.Event with this reason to every connected app. */
    fun sendEvent(reason: Notify.Event.Reason) {
        later { ws.connections.forEach { push(it, Notify.Event.newBuilder().setReason(reason).build()) } }
    }

    private fun answer(conn: WebSocket, msg: Core.Message) {
        val data = if (msg.typeUrl in refused) ret(ErrorCode.STATUS_UNKNOWN_ERROR) else handle(msg.typeUrl, msg.data)
        conn.send(Core.Message.newBuilder().setMessageId(msg.messageId).setTypeUrl(msg.typeUrl + ".Response")
                .setData(data).setUserData(msg.userData).build().toByteArray())
        if (msg.typeUrl == url(Video.StopRecord::class.java) && data == ret())
            push(conn, Notify.Event.newBuilder().setReason(Notify.Event.Reason.RECORD_STOPPED).build())
    }

    /** Every Response has ret as field 1: a reply with ret alone has the same bytes whatever its type. */
    private fun ret(code: ErrorCode = ErrorCode.STATUS_SUCCESS): ByteString =
            Core.Ping.Response.newBuilder().setRet(code).build().toByteString()

    private fun handle(typeUrl: String, data: ByteString): ByteString {
        val ok = ErrorCode.STATUS_SUCCESS
        return when (typeUrl) {
            url(Core.Ping::class.java) -> ret()
            url(Platform.GetCameraInfo::class.java) -> Platform.GetCameraInfo.Response.newBuilder().setRet(ok)
                    .setFwVersion(fwVersion).setHwVersion(hwVersion).setSerialNo(serialNo).build().toByteString()
            url(Video.Status::class.java) -> Video.Status.Response.newBuilder().setRet(ok)
                    .setStatus(if (recording != null) Video.Status.RecordStatus.STARTED else Video.Status.RecordStatus.STOPPED)
                    .setDuration(if (recording != null) (now() - recordStart) / 1000 else 0).build().toByteString()
            url(HevuFix.GetMaxPageSize::class.java) -> HevuFix.GetMaxPageSize.Response.newBuilder().setRet(ok)
                    .setMaxPageSize(maxPageSize).build().toByteString()
            url(HevuFix.GetCameraState::class.java) -> HevuFix.GetCameraState.Response.newBuilder().setRet(ok)
                    .setState(state).build().toByteString()
            url(HevuFix.GetInactivityTimeout::class.java) -> HevuFix.GetInactivityTimeout.Response.newBuilder().setRet(ok)
                    .setTimeout(inactivityTimeout).build().toByteString()
            url(HevuFix.SetInactivityTimeout::class.java) -> {
                inactivityTimeout = HevuFix.SetInactivityTimeout.parseFrom(data).timeout; ret()
            }
            url(HevuFix.GetFeedbackState::class.java) -> HevuFix.GetFeedbackState.Response.newBuilder().setRet(ok)
                    .setAudioFeedbackState(audioFeedback).setLightFeedbackState(lightFeedback).build().toByteString()
            url(HevuFix.SetFeedback::class.java) -> {
                val set = HevuFix.SetFeedback.parseFrom(data)
                if (set.type == HevuFix.FeedbackType.AUDIO) audioFeedback = set.state else lightFeedback = set.state
                ret()
            }
            url(Mode.Get::class.java) -> Mode.Get.Response.newBuilder().setRet(ok).setCaptureMode(captureMode).build().toByteString()
            url(Mode.Set::class.java) -> { captureMode = Mode.Set.parseFrom(data).captureMode; ret() }
            url(Video.GetRecSettings::class.java) -> Video.GetRecSettings.Response.newBuilder().setRet(ok)
                    .setRecConfig(recConfig).build().toByteString()
            url(Video.SetRecSettings::class.java) -> { recConfig = Video.SetRecSettings.parseFrom(data).recConfig; ret() }
            // The clock is set and read in seconds (the app sends its local wall-clock time).
            url(Time.GetTime::class.java) -> Time.GetTime.Response.newBuilder().setRet(ok).setTimestamp(now() / 1000).build().toByteString()
            url(Time.SetTime::class.java) -> {
                clockOffset = Time.SetTime.parseFrom(data).timestamp * 1000 - System.currentTimeMillis(); ret()
            }
            url(HevuFix.GetLastPosition::class.java) -> HevuFix.GetLastPosition.Response.newBuilder().setRet(ok)
                    .setPosition(lastPosition).build().toByteString()
            url(HevuFix.SetLastPosition::class.java) -> { lastPosition = HevuFix.SetLastPosition.parseFrom(data).position; ret() }
            url(HevuFix.GetUsbMode::class.java) -> HevuFix.GetUsbMode.Response.newBuilder().setRet(ok).setUsbMode(usbMode).build().toByteString()
            url(HevuFix.SetUsbMode::class.java) -> { usbMode = HevuFix.SetUsbMode.parseFrom(data).usbMode; ret() }
            url(HevuFix.GetMultiSensorConfig::class.java) -> HevuFix.GetMultiSensorConfig.Response.newBuilder().setRet(ok)
                    .setMultiSensorConfig(multiSensorConfig).build().toByteString()
            url(HevuFix.SetMultiSensorConfig::class.java) -> {
                multiSensorConfig = HevuFix.SetMultiSensorConfig.parseFrom(data).multiSensorConfig; ret()
            }
            url(HevuFix.GetWifiStartMode::class.java) -> HevuFix.GetWifiStartMode.Response.newBuilder().setRet(ok)
                    .setWifiStartMode(wifiStartMode).build().toByteString()
            url(HevuFix.SetWifiStartMode::class.java) -> { wifiStartMode = HevuFix.SetWifiStartMode.parseFrom(data).wifiStartMode; ret() }
            url(Wifi.Setup::class.java) -> {
                val setup = Wifi.Setup.parseFrom(data)
                ssid = setup.ssid; password = setup.pass; ret()
            }
            url(Iq.GetExposureMode::class.java) -> Iq.GetExposureMode.Response.newBuilder().setRet(ok)
                    .setExposureMode(exposureMode[Iq.GetExposureMode.parseFrom(data).captureMode]).build().toByteString()
            url(Iq.SetExposureMode::class.java) -> {
                val set = Iq.SetExposureMode.parseFrom(data)
                exposureMode[set.captureMode] = set.exposureMode; ret()
            }
            url(Iq.GetExposureConfig::class.java) -> Iq.GetExposureConfig.Response.newBuilder().setRet(ok)
                    .addAllExposureConfig(exposure[Iq.GetExposureConfig.parseFrom(data).captureMode]).build().toByteString()
            url(Iq.SetExposureConfig::class.java) -> {
                val set = Iq.SetExposureConfig.parseFrom(data)
                val sensors = exposure[set.captureMode]!!
                for (config in set.exposureConfigList) {
                    // 0..7 name one sensor, SENSOR_PAIR_n (8..11) the sensors 2n and 2n+1, ALL_SENSORS all.
                    val id = config.sensorId.number
                    val targets = if (id < 8) listOf(id) else if (id < 12) listOf(2 * (id - 8), 2 * (id - 8) + 1) else (0..7).toList()
                    targets.forEach { sensors[it] = sensors[it].toBuilder().mergeFrom(config).setSensorId(Iq.SensorId.forNumber(it)).build() }
                }
                ret()
            }
            url(Power.GetPowerStatus::class.java) -> Power.GetPowerStatus.Response.newBuilder().setRet(ok)
                    .setSource(powerSource).setBatteryLevel(batteryLevel).build().toByteString()
            url(Sensors.GetImu::class.java) -> Sensors.GetImu.Response.newBuilder().setRet(ok)
                    .setImu(Sensors.Imu.newBuilder().setData(imuText(","))).build().toByteString()
            url(Raw.QueryInfo::class.java) -> if (!cardInserted) ret(ErrorCode.STATUS_NO_SD_CARD) else
                Raw.QueryInfo.Response.newBuilder().setRet(ok).setCapacity(capacity)
                        .setFree(capacity - card.values.sumOf { it.data.size.toLong() })
                        .setFs(Raw.FsType.FS_EXFAT).setSpeedClass(Raw.SpeedClass.SPEED_CLASS_U3).build().toByteString()
            url(Raw.Format::class.java) -> if (!cardInserted) ret(ErrorCode.STATUS_NO_SD_CARD) else { card.clear(); ret() }
            url(Raw.List::class.java) -> {
                val list = Raw.List.parseFrom(data)
                val files = card.filterKeys { it.substringBeforeLast('/') == list.path }
                if (files.isEmpty()) ret(ErrorCode.STATUS_FILE_NOT_FOUND) else Raw.List.Response.newBuilder().setRet(ok)
                        .addAllFiles(page(files.entries.toList(), list.page).map { (path, f) ->
                            Raw.FileEntry.newBuilder().setFilename(path).setCreation(f.creation).setSize(f.data.size.toLong()).build()
                        }).build().toByteString()
            }
            url(Dcf.List::class.java) -> {
                val list = Dcf.List.parseFrom(data)
                val dirs = card.keys.map { it.substringBeforeLast('/') }.filter { it.substringBeforeLast('/') == list.path }.distinct()
                if (dirs.isEmpty()) ret(ErrorCode.STATUS_FILE_NOT_FOUND)
                else Dcf.List.Response.newBuilder().setRet(ok).addAllItemNames(page(dirs, list.page)).build().toByteString()
            }
            url(Dcf.Info::class.java) -> {
                val path = Dcf.Info.parseFrom(data).itemPath
                val files = card.filterKeys { it.substringBeforeLast('/') == path }
                if (files.isEmpty()) ret(ErrorCode.STATUS_FILE_NOT_FOUND) else Dcf.Info.Response.newBuilder().setRet(ok)
                        .setDirInfo(Dcf.DirInfo.newBuilder().setCreated(files.values.minOf { it.creation })
                                .setObjectCount(objects(files.keys).size)).build().toByteString()
            }
            url(Dcf.GetObjectCount::class.java) -> Dcf.GetObjectCount.Response.newBuilder().setRet(ok)
                    .setCount(objects(card.keys).size).build().toByteString()
            url(Dcf.Remove::class.java) -> {
                val obj = Dcf.Remove.parseFrom(data).`object`
                val files = card.keys.filter { it.matches(Regex(Regex.escape(obj) + "(_\\d)?\\.[A-Z0-9]+")) }
                files.forEach { card.remove(it) }
                if (files.isEmpty()) ret(ErrorCode.STATUS_NOT_AN_OBJECT) else ret()
            }
            url(Still.CaptureStill::class.java) -> if (!cardInserted) ret(ErrorCode.STATUS_NO_SD_CARD) else { capturePhoto(); ret() }
            url(Video.StartRecord::class.java) -> when {
                !cardInserted -> ret(ErrorCode.STATUS_NO_SD_CARD)
                recording != null -> ret(ErrorCode.STATUS_WRONG_STATE)
                else -> {
                    recording = nextObject(); recordStart = now(); state = Types.CameraState.STATE_RECORDING
                    Video.StartRecord.Response.newBuilder().setRet(ok).setDcfObjectName(recording).build().toByteString()
                }
            }
            url(Video.StopRecord::class.java) -> if (recording == null) ret(ErrorCode.STATUS_WRONG_STATE) else { storeVideo(); ret() }
            url(Streaming.Start::class.java) -> {
                streams = Streaming.Start.parseFrom(data).streamsList; state = Types.CameraState.STATE_PREVIEW; ret()
            }
            url(Streaming.SwitchSensor::class.java) -> { streams = Streaming.SwitchSensor.parseFrom(data).streamsList; ret() }
            url(Streaming.Stop::class.java) -> { streams = emptyList(); state = Types.CameraState.STATE_IDLE; ret() }
            url(Fwupgrade.DoUpgrade::class.java) -> {
                val image = Fwupgrade.DoUpgrade.parseFrom(data).imageFile
                if (image != "update.bin" || uploadedImage == null) ret(ErrorCode.STATUS_FILE_NOT_FOUND) else { upgradedImage = image; ret() }
            }
            else -> ret(ErrorCode.STATUS_UNKNOWN_REQUEST)
        }
    }

    private fun <T> page(items: List<T>, page: Types.Page): List<T> =
            items.drop(page.pageNum * page.pageSize).take(page.pageSize)

    /** DCF object ids of these files: the path without "_N" and extension; calibration files are none. */
    private fun objects(paths: Collection<String>) =
            paths.filter { !it.endsWith(".yml") }.map { it.replace(Regex("(_\\d)?\\.[A-Z0-9]+$"), "") }.distinct()

    private fun nextObject() = "$DCF_FOLDER/CAM_%04d".format(++objectNumber)

    private fun imuText(separator: String) =
            IMU_KEYS.indices.joinToString(separator) { "${IMU_KEYS[it]}=${imu[it]}" }

    /** The object's CSV: first line names its calibration file, then what the camera knew at capture. */
    private fun csv(id: String) = ("key=${id.substringAfterLast('/')}\nserial_number=$serialNo\nfw=$fwVersion\n" +
            "zero_direction=0.0\ntemperature=$temperature\nlast_position=$lastPosition\n" +
            (0..2).joinToString("") { axis -> (0..2).joinToString(",", postfix = "\n") { "${IMU_KEYS[axis * 3 + it]}=${imu[axis * 3 + it]}" } })
            .toByteArray()

    private fun capturePhoto() {
        val id = nextObject()
        val time = now() / 1000
        for (lens in 1..8) card["${id}_$lens.JPG"] = CardFile(jpeg(640, 480, lens), time)
        for (lens in listOf(1, 3, 5, 7)) card["${id}_$lens.THM"] = CardFile(jpeg(320, 240, lens), time)
        card["$id.CSV"] = CardFile(csv(id), time)
        card["$MISC_FOLDER/${id.substringAfterLast('/')}.yml"] =
                CardFile("%YAML:1.0\n# calibration of the 8 lenses of $serialNo\nlenses: 8\n".toByteArray(), time)
    }

    private fun storeVideo() {
        val id = recording!!
        val time = recordStart / 1000
        val seconds = (now() - recordStart) / 1000 + 1
        // The MP4 holds only zero bytes, 16 KiB for each started second, not encoded video as a
        // camera records. For example, a stop 2.5 s after the start gives 2500 / 1000 + 1 = 3
        // seconds, so 49152 bytes.
        card["$id.MP4"] = CardFile(ByteArray((seconds * 16 * 1024).toInt()), time)
        card["$id.CSV"] = CardFile(csv(id), time)
        for (half in 1..2) card["${id}_$half.THM"] = CardFile(jpeg(320, 240, half), time)
        recording = null
        state = Types.CameraState.STATE_IDLE
    }

    private fun jpeg(width: Int, height: Int, lens: Int): ByteArray {
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { color = Color.getHSBColor(lens / 8f, 0.6f, 0.8f); fillRect(0, 0, width, height); dispose() }
        return ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()
    }

    private fun start(): CameraStub {
        ws.isReuseAddr = true
        ws.start()
        started.await(10, TimeUnit.SECONDS)
        http.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            if (exchange.requestMethod == "PUT" && path == "/update.bin") {
                uploadedImage = exchange.requestBody.readBytes()
                exchange.sendResponseHeaders(200, -1)
            } else {
                val file = card[path]
                if (exchange.requestMethod != "GET" || file == null) exchange.sendResponseHeaders(404, -1)
                else {
                    exchange.sendResponseHeaders(200, file.data.size.toLong())
                    exchange.responseBody.write(file.data)
                }
            }
            exchange.close()
        }
        http.start()
        return this
    }

    fun stop() {
        ws.stop(1000)
        http.stop(0)
        executor.shutdownNow()
    }

    companion object {
        const val WS_PORT = 9001
        const val HTTP_PORT = 81
        const val PROTOCOL = "hevu-control"
        const val REPLY_DELAY_MS = 100L
        const val DCF_FOLDER = "/DCIM/100MEDIA"
        const val MISC_FOLDER = "/DCIM/MISC"
        private val IMU_KEYS = listOf("xAccel", "yAccel", "zAccel", "xGyro", "yGyro", "zGyro", "xMagnet", "yMagnet", "zMagnet")

        /** The type URL the app uses for a generated class: its package and simple name. */
        fun url(clazz: Class<*>): String = clazz.`package`.name + "." + clazz.simpleName

        @JvmStatic
        fun start(host: String = "127.0.0.1"): CameraStub = CameraStub(host).start()
    }
}
