/*
 * BaseMessage is the shared base for request and response entities exchanged with the camera as
 * protobuf Core.Message values. A request subclass overrides getCameraMessage and calls
 * buildMessage, which stamps the message with a lazily assigned message ID, a type URL, the
 * payload, and either a sample ID or NO_SAMPLE as user data. For an incoming message,
 * getResponseMessage picks a fresh response object from the message's type URL, and that object's
 * handleMessage decodes the data and pushes results to an emitter. The companion holds
 * process-wide atomic counters and the table of type URLs, which are built from generated protobuf
 * class names.
 */
package com.pelverex.vuze.messages

import Camera.Capture.Mode.Mode
import Camera.Capture.Still.Still
import Camera.Capture.Video.Video
import Camera.Connectivity.Wifi.Wifi
import Camera.Core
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

import Hevu.HevuFix

import com.google.protobuf.ByteString
import com.google.protobuf.InvalidProtocolBufferException
import com.pelverex.vuze.dal.VuzeCamera

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

import kotlin.jvm.JvmStatic

/**
 * Base class for messages between Vuze camera and host device
 *
 * Each entity, which receives and decodes a Message from vuze, should extend this class.
 */
abstract class BaseMessage {

    /**
     * Assigned lazily from smpId on the first read, with 0 meaning not yet assigned. smpId starts
     * at 0 and incrementAndGet returns the new value, so the first sample ID handed out in the
     * process is 1, then 2, and so on. A real ID therefore differs from both the unassigned marker
     * and NO_SAMPLE.
     */
    var sampleId: Long = 0L
        get() {
            if (field == 0L) {
                field = smpId.incrementAndGet()
            }
            return field
        }
        /**
         * Only this class can write the value, so callers just read it, and it does not change
         * after the first read.
         */
        private set

    /**
     * Chooses what buildMessage puts in userData: sampleId when true, NO_SAMPLE when false. Only
     * the true case reads sampleId, so a message that never samples never takes a value from
     * smpId.
     */
    var sampling: Boolean = false

    /**
     * ID for particular {@link BaseMessage}. Generated message IDs for same types does not need to be a sequence.
     *
     * The ID is taken from a shared counter on the first getter call; later calls return the same value.
     */
    var messageId: Int = -1
        get() {
            // -1 marks an unassigned ID. msgId starts at 0, so the first ID returned in the
            // process is 1, and a real ID is never -1.
            if (field == -1) {
                field = msgId.incrementAndGet()
            }
            return field
        }
        /**
         * Callers can read the ID but not set it. Repeated reads and repeated buildMessage calls
         * on the same instance reuse one ID.
         */
        private set

    /**
     * Observable, which response will arrive back.
     */
    var subject: PublishSubject<Any> = PublishSubject.create()
        /**
         * Each instance gets its own PublishSubject at construction, and the private setter keeps
         * outside code from swapping it. A PublishSubject only passes on items emitted after a
         * subscriber joins, so a subscriber must be attached before the response is pushed.
         */
        private set

    /**
     * Reading messageId here fixes the instance's ID at the first build if it was not read
     * earlier. For example, if this is the first message built in the process and sampling is
     * false, the result carries messageId 1, the given typeUrl and payload, and userData 0.
     */
    internal fun buildMessage(typeUrl: String, dataPayload: ByteString): Core.Message {
        return Core.Message.newBuilder().setMessageId(messageId).setTypeUrl(typeUrl).setData(dataPayload).setUserData(if (sampling) sampleId else NO_SAMPLE).build()
    }

    /**
     * Builds simple request for specific camera connection.
     * @param camera - Vuze camera connection,
     * @return - valid request to vuze camera
     */
    open fun getCameraMessage(camera: VuzeCamera): Core.Message? {
        // Returns null unless a subclass overrides it, which marks a message that has no request
        // of its own. Response classes made by getResponseMessage can keep this default.
        return null
    }

    /**
     * Decodes message from vuze camera and populates fields, which can be used in higher level.
     * @param message Message from vuze, which arrived as response.
     */
    @Throws(InvalidProtocolBufferException::class)
    open fun handleMessage(message: Core.Message, camera: VuzeCamera, emitter: Subject<Any>) {
    }

    /**
     * Returns false for every camera unless a subclass overrides it with its own per-camera rule.
     */
    open fun skipMessage(camera: VuzeCamera): Boolean {
        return false
    }

    /**
     * The counters and tables here are shared by every BaseMessage instance in the process.
     */
    companion object {

        /**
         * Written into userData when sampling is off. It is the same value as sampleId's
         * unassigned marker, and smpId never hands it out.
         */
        const val NO_SAMPLE: Long = 0L

        //Generators for message IDs; atomic, so two threads never take the same ID.
        private val msgId = AtomicInteger()
        /**
         * Separate from msgId, so message IDs and sample IDs advance independently of each other.
         */
        private val smpId = AtomicLong()

        /**
         * Appended to a request type URL to form the matching response URL, e.g. "Camera.Ping"
         * becomes "Camera.Ping.Response".
         */
        private const val RESPONSE = ".Response"
        /**
         * The two Notify types are matched in getResponseMessage as they are, without the
         * ".Response" suffix. Request types are matched only through their suffixed form.
         */
        internal val NOTIFY_INITIAL_SYNC = getTypeUrl(Notify.InitialSync::class.java)
        /**
         * Private because it is used only as a key in getResponseMessage.
         */
        private val NOTIFY_EVENT = getTypeUrl(Notify.Event::class.java)
        /**
         * Each pair follows one pattern: the request URL is internal so this module can pass it to
         * buildMessage, and the response URL is private because only getResponseMessage compares
         * against it.
         */
        internal val CAMERA_START_RECORD = getTypeUrl(Video.StartRecord::class.java)
        private val CAMERA_START_RECORD_RESPONSE = CAMERA_START_RECORD + RESPONSE
        internal val CAMERA_STOP_RECORD = getTypeUrl(Video.StopRecord::class.java)
        private val CAMERA_STOP_RECORD_RESPONSE = CAMERA_STOP_RECORD + RESPONSE
        internal val CAMERA_STATUS = getTypeUrl(Video.Status::class.java)
        private val CAMERA_STATUS_RESPONSE = CAMERA_STATUS + RESPONSE
        internal val CAMERA_GET_REC_SETTING = getTypeUrl(Video.GetRecSettings::class.java)
        private val CAMERA_GET_REC_SETTING_RESPONSE = CAMERA_GET_REC_SETTING + RESPONSE
        internal val CAMERA_SET_REC_SETTING = getTypeUrl(Video.SetRecSettings::class.java)
        private val CAMERA_SET_REC_SETTING_RESPONSE = CAMERA_SET_REC_SETTING + RESPONSE
        internal val CAMERA_PING = getTypeUrl(Core.Ping::class.java)
        private val CAMERA_PING_RESPONSE = CAMERA_PING + RESPONSE
        internal val CAMERA_PREVIEW_START = getTypeUrl(Streaming.Start::class.java)
        private val CAMERA_PREVIEW_START_RESPONSE = CAMERA_PREVIEW_START + RESPONSE
        internal val CAMERA_PREVIEW_STOP = getTypeUrl(Streaming.Stop::class.java)
        private val CAMERA_PREVIEW_STOP_RESPONSE = CAMERA_PREVIEW_STOP + RESPONSE
        internal val CAMERA_GET_POWER_STATUS = getTypeUrl(Power.GetPowerStatus::class.java)
        private val CAMERA_GET_POWER_STATUS_RESPONSE = CAMERA_GET_POWER_STATUS + RESPONSE
        internal val CAMERA_GET_STORAGE_INFO = getTypeUrl(Raw.QueryInfo::class.java)
        private val CAMERA_GET_STORAGE_INFO_RESPONSE = CAMERA_GET_STORAGE_INFO + RESPONSE
        internal val CAMERA_GET_CAMERA_INFO = getTypeUrl(Platform.GetCameraInfo::class.java)
        private val CAMERA_GET_CAMERA_INFO_RESPONSE = CAMERA_GET_CAMERA_INFO + RESPONSE
        internal val CAMERA_GET_TIME = getTypeUrl(Time.GetTime::class.java)
        private val CAMERA_GET_TIME_RESPONSE = CAMERA_GET_TIME + RESPONSE
        internal val CAMERA_SET_TIME = getTypeUrl(Time.SetTime::class.java)
        private val CAMERA_SET_TIME_RESPONSE = CAMERA_SET_TIME + RESPONSE
        internal val CAMERA_SET_WIFI = getTypeUrl(Wifi.Setup::class.java)
        private val CAMERA_SET_WIFI_RESPONSE = CAMERA_SET_WIFI + RESPONSE
        internal val CAMERA_GET_IMU = getTypeUrl(Sensors.GetImu::class.java)
        private val CAMERA_GET_IMU_RESPONSE = CAMERA_GET_IMU + RESPONSE
        internal val CAMERA_UPGRADE_WF = getTypeUrl(Fwupgrade.DoUpgrade::class.java)
        private val CAMERA_UPGRADE_WF_RESPONSE = CAMERA_UPGRADE_WF + RESPONSE
        internal val CAMERA_SET_CAPTURE_MODE = getTypeUrl(Mode.Set::class.java)
        private val CAMERA_SET_CAPTURE_MODE_RESPONSE = CAMERA_SET_CAPTURE_MODE + RESPONSE
        internal val CAMERA_GET_CAPTURE_MODE = getTypeUrl(Mode.Get::class.java)
        private val CAMERA_GET_CAPTURE_MODE_RESPONSE = CAMERA_GET_CAPTURE_MODE + RESPONSE
        internal val CAMERA_CAPTURE_STILL = getTypeUrl(Still.CaptureStill::class.java)
        private val CAMERA_CAPTURE_STILL_RESPONSE = CAMERA_CAPTURE_STILL + RESPONSE
        internal val CAMERA_FORMAT_MEMORY = getTypeUrl(Raw.Format::class.java)
        private val CAMERA_FORMAT_MEMORY_RESPONSE = CAMERA_FORMAT_MEMORY + RESPONSE
        internal val CAMERA_SWITCH_SENSOR = getTypeUrl(Streaming.SwitchSensor::class.java)
        private val CAMERA_SWITCH_SENSOR_RESPONSE = CAMERA_SWITCH_SENSOR + RESPONSE
        internal val CAMERA_IQ_GET_EXPOSURE_MODE = getTypeUrl(Iq.GetExposureMode::class.java)
        private val CAMERA_IQ_GET_EXPOSURE_MODE_RESPONSE = CAMERA_IQ_GET_EXPOSURE_MODE + RESPONSE
        internal val CAMERA_IQ_SET_EXPOSURE_MODE = getTypeUrl(Iq.SetExposureMode::class.java)
        private val CAMERA_IQ_SET_EXPOSURE_MODE_RESPONSE = CAMERA_IQ_SET_EXPOSURE_MODE + RESPONSE
        internal val CAMERA_IQ_GET_EXPOSURE_CONFIG = getTypeUrl(Iq.GetExposureConfig::class.java)
        private val CAMERA_IQ_GET_EXPOSURE_CONFIG_RESPONSE = CAMERA_IQ_GET_EXPOSURE_CONFIG + RESPONSE
        internal val CAMERA_IQ_SET_EXPOSURE_CONFIG = getTypeUrl(Iq.SetExposureConfig::class.java)
        private val CAMERA_IQ_SET_EXPOSURE_CONFIG_RESPONSE = CAMERA_IQ_SET_EXPOSURE_CONFIG + RESPONSE
        internal val CAMERA_DCF_LIST = getTypeUrl(Dcf.List::class.java)
        private val CAMERA_DCF_LIST_RESPONSE = CAMERA_DCF_LIST + RESPONSE
        internal val CAMERA_RAW_LIST = getTypeUrl(Raw.List::class.java)
        private val CAMERA_RAW_LIST_RESPONSE = CAMERA_RAW_LIST + RESPONSE
        internal val CAMERA_DIR_INFO = getTypeUrl(Dcf.Info::class.java)
        private val CAMERA_DIR_INFO_RESPONSE = CAMERA_DIR_INFO + RESPONSE
        internal val CAMERA_DCF_REMOVE_OBJECT = getTypeUrl(Dcf.Remove::class.java)
        private val CAMERA_DCF_REMOVE_OBJECT_RESPONSE = CAMERA_DCF_REMOVE_OBJECT + RESPONSE
        internal val CAMERA_DCF_GET_OBJECT_COUNT = getTypeUrl(Dcf.GetObjectCount::class.java)
        private val CAMERA_DCF_GET_OBJECT_COUNT_RESPONSE = CAMERA_DCF_GET_OBJECT_COUNT + RESPONSE

        /**
         * The HevuFix types follow the same pattern. Because the outer class name is dropped,
         * these resolve under the Hevu package, e.g. "Hevu.GetMaxPageSize" and
         * "Hevu.GetMaxPageSize.Response".
         */
        internal val HEVU_GET_MAX_PAGE_SIZE = getTypeUrl(HevuFix.GetMaxPageSize::class.java)
        private val HEVU_GET_MAX_PAGE_SIZE_RESPONSE = HEVU_GET_MAX_PAGE_SIZE + RESPONSE
        internal val HEVU_GET_MULTI_SENSOR_CONFIG = getTypeUrl(HevuFix.GetMultiSensorConfig::class.java)
        private val HEVU_GET_MULTI_SENSOR_CONFIG_RESPONSE = HEVU_GET_MULTI_SENSOR_CONFIG + RESPONSE
        internal val HEVU_SET_MULTI_SENSOR_CONFIG = getTypeUrl(HevuFix.SetMultiSensorConfig::class.java)
        private val HEVU_SET_MULTI_SENSOR_CONFIG_RESPONSE = HEVU_SET_MULTI_SENSOR_CONFIG + RESPONSE
        internal val HEVU_GET_FEEDBACK = getTypeUrl(HevuFix.GetFeedbackState::class.java)
        private val HEVU_GET_FEEDBACK_RESPONSE = HEVU_GET_FEEDBACK + RESPONSE
        internal val HEVU_SET_FEEDBACK = getTypeUrl(HevuFix.SetFeedback::class.java)
        private val HEVU_SET_FEEDBACK_RESPONSE = HEVU_SET_FEEDBACK + RESPONSE
        internal val HEVU_GET_LAST_POSITION = getTypeUrl(HevuFix.GetLastPosition::class.java)
        private val HEVU_GET_LAST_POSITION_RESPONSE = HEVU_GET_LAST_POSITION + RESPONSE
        internal val HEVU_SET_LAST_POSITION = getTypeUrl(HevuFix.SetLastPosition::class.java)
        private val HEVU_SET_LAST_POSITION_RESPONSE = HEVU_SET_LAST_POSITION + RESPONSE
        internal val HEVU_GET_INACTIVITY_TIMEOUT = getTypeUrl(HevuFix.GetInactivityTimeout::class.java)
        private val HEVU_GET_INACTIVITY_TIMEOUT_RESPONSE = HEVU_GET_INACTIVITY_TIMEOUT + RESPONSE
        internal val HEVU_SET_INACTIVITY_TIMEOUT = getTypeUrl(HevuFix.SetInactivityTimeout::class.java)
        private val HEVU_SET_INACTIVITY_TIMEOUT_RESPONSE = HEVU_SET_INACTIVITY_TIMEOUT + RESPONSE
        internal val HEVU_SET_USB_MODE = getTypeUrl(HevuFix.SetUsbMode::class.java)
        private val HEVU_SET_USB_MODE_RESPONSE = HEVU_SET_USB_MODE + RESPONSE
        internal val HEVU_GET_USB_MODE = getTypeUrl(HevuFix.GetUsbMode::class.java)
        private val HEVU_GET_USB_MODE_RESPONSE = HEVU_GET_USB_MODE + RESPONSE
        internal val HEVU_GET_CAMERA_STATE = getTypeUrl(HevuFix.GetCameraState::class.java)
        private val HEVU_GET_CAMERA_STATE_RESPONSE = HEVU_GET_CAMERA_STATE + RESPONSE
        internal val HEVU_GET_WIFI_START_MODE = getTypeUrl(HevuFix.GetWifiStartMode::class.java)
        private val HEVU_GET_WIFI_START_MODE_RESPONSE = HEVU_GET_WIFI_START_MODE + RESPONSE
        internal val HEVU_SET_WIFI_START_MODE = getTypeUrl(HevuFix.SetWifiStartMode::class.java)
        private val HEVU_SET_WIFI_START_MODE_RESPONSE = HEVU_SET_WIFI_START_MODE + RESPONSE


        /**
         * Joins the package name and simple name, which drops the outer class. Dcf.List gives
         * "Camera.Storage.Dcf.List" and Raw.List gives "Camera.Storage.Raw.List", so two types
         * with the same simple name stay apart only because their packages differ. This function
         * is called during companion initialization, so its output must match the type URLs the
         * camera sends.
         */
        private fun getTypeUrl(clazz: Class<*>): String {
            return clazz.`package`.name + "." + clazz.simpleName
        }

        /**
         * Compiled as a static method, so Java code can call BaseMessage.getResponseMessage
         * without going through the companion.
         */
        @JvmStatic
        fun getResponseMessage(typeUrl: String): BaseMessage? {
            // A when on a String compares with equals and takes the first matching branch. Each
            // call returns a new instance with its own unassigned IDs and subject, and any unknown
            // type URL gives null. For example, "Camera.Ping.Response" yields a new
            // PingMessage.Response.
            return when (typeUrl) {
                // Notify messages are matched on their plain type URL, unlike the response
                // branches below.
                NOTIFY_EVENT -> EventMessage()
                NOTIFY_INITIAL_SYNC -> InitialSyncMessage()
                CAMERA_PING_RESPONSE -> PingMessage.Response()
                CAMERA_GET_POWER_STATUS_RESPONSE -> PowerStatusMessage.Response()
                CAMERA_GET_IMU_RESPONSE -> ImuMessage.Response()
                CAMERA_GET_STORAGE_INFO_RESPONSE -> StorageStatusMessage.Response()
                CAMERA_GET_CAMERA_INFO_RESPONSE -> CameraInfoMessage.Response()
                CAMERA_STATUS_RESPONSE -> RecordStatusMessage.Response()
                CAMERA_PREVIEW_START_RESPONSE -> StartStreamingMessage.Response()
                CAMERA_PREVIEW_STOP_RESPONSE -> StopStreamingMessage.Response()
                CAMERA_GET_TIME_RESPONSE -> GetTimeMessage.Response()
                CAMERA_SET_TIME_RESPONSE -> SetTimeMessage.Response()
                CAMERA_GET_REC_SETTING_RESPONSE -> GetRecSettingMessage.Response()
                CAMERA_SET_REC_SETTING_RESPONSE -> SetRecSettingMessage.Response()
                CAMERA_START_RECORD_RESPONSE -> StartRecordMessage.Response()
                CAMERA_STOP_RECORD_RESPONSE -> StopRecordMessage.Response()
                CAMERA_SET_WIFI_RESPONSE -> SetWiFiSettingMessage.Response()
                CAMERA_FORMAT_MEMORY_RESPONSE -> FormatMemoryCardMessage.Response()
                CAMERA_GET_CAPTURE_MODE_RESPONSE -> GetCameraModeMessage.Response()
                CAMERA_UPGRADE_WF_RESPONSE -> FWUpgradeMessage.Response()
                CAMERA_SET_CAPTURE_MODE_RESPONSE -> SetCameraModeMessage.Response()
                CAMERA_SWITCH_SENSOR_RESPONSE -> SwitchSensorMessage.Response()
                CAMERA_CAPTURE_STILL_RESPONSE -> CapturePictureMessage.Response()
                CAMERA_IQ_GET_EXPOSURE_MODE_RESPONSE -> GetExposureModeMessage.Response()
                CAMERA_IQ_GET_EXPOSURE_CONFIG_RESPONSE -> GetExposureConfigMessage.Response()
                CAMERA_IQ_SET_EXPOSURE_CONFIG_RESPONSE -> SetExposureConfigMessage.Response()
                CAMERA_IQ_SET_EXPOSURE_MODE_RESPONSE -> SetExposureModeMessage.Response()
                CAMERA_DCF_LIST_RESPONSE -> GetDCFListMessage.Response()
                CAMERA_RAW_LIST_RESPONSE -> GetRawListMessage.Response()
                CAMERA_DCF_REMOVE_OBJECT_RESPONSE -> RemoveDCFObjectMessage.Response()
                CAMERA_DCF_GET_OBJECT_COUNT_RESPONSE -> GetDCFObjectCount.Response()
                CAMERA_DIR_INFO_RESPONSE -> GetFolderInfoMessage.Response()
                HEVU_GET_MULTI_SENSOR_CONFIG_RESPONSE -> GetMultiSensorConfigMessage.Response()
                HEVU_SET_MULTI_SENSOR_CONFIG_RESPONSE -> SetMultiSensorConfigMessage.Response()
                HEVU_GET_INACTIVITY_TIMEOUT_RESPONSE -> GetPowerOffTimeoutMessage.Response()
                HEVU_SET_INACTIVITY_TIMEOUT_RESPONSE -> SetPowerOffTimeoutMessage.Response()
                HEVU_GET_FEEDBACK_RESPONSE -> GetCameraFeedbackState.Response()
                HEVU_SET_FEEDBACK_RESPONSE -> SetCameraSoundMessage.Response()
                HEVU_GET_LAST_POSITION_RESPONSE -> GetLastPosition.Response()
                HEVU_SET_LAST_POSITION_RESPONSE -> SetLastPosition.Response()
                HEVU_GET_USB_MODE_RESPONSE -> GetUSBModeMessage.Response()
                HEVU_SET_USB_MODE_RESPONSE -> SetUSBModeMessage.Response()
                HEVU_GET_CAMERA_STATE_RESPONSE -> GetCameraStateMessage.Response()
                HEVU_GET_MAX_PAGE_SIZE_RESPONSE -> GetMaxPageSizeMessage.Response()
                HEVU_GET_WIFI_START_MODE_RESPONSE -> GetWifiStartModeMessage.Response()
                HEVU_SET_WIFI_START_MODE_RESPONSE -> SetWifiStartModeMessage.Response()
                else -> null
            }
        }
    }
}
