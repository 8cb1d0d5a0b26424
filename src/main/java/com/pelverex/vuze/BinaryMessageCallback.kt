/*
 * Decodes each binary websocket frame as a Core.Message and routes it to the handler chosen by its
 * type URL. A reply with a nonzero userData feeds the subject of the sampling wrapper stored under
 * that value. Other replies go to the pending command subject stored under their messageId, or to
 * the shared event observer when messageId is 0. Command entries are completed and removed from
 * VuzeManager.messages once handled, so each id takes a single reply. The initial-sync
 * notification instead starts camera initialization.
 */
package com.pelverex.vuze

import Camera.Core

import android.util.Log

import com.google.protobuf.InvalidProtocolBufferException
import com.pelverex.vuze.dal.CameraEvent
import com.pelverex.vuze.dal.VuzeCamera
import com.pelverex.vuze.messages.BaseMessage
import com.koushikdutta.async.ByteBufferList
import com.koushikdutta.async.DataEmitter
import com.koushikdutta.async.callback.DataCallback

import io.reactivex.subjects.Subject

/****
 * Listener for binary protobuf messages and responses to handle replies to commands
 */
internal object BinaryMessageCallback : DataCallback {
    override fun onDataAvailable(emitter: DataEmitter, list: ByteBufferList) {
        try {
            // All bytes buffered in the list are read at once, so one callback is parsed as one
            // whole message.
            val message = Core.Message.parseFrom(list.allByteArray)
            val typeUrl = message.typeUrl
            val messageId = message.messageId
            val userData = message.userData
            try {
                // The handler is looked up before the sync check; a null result means the message
                // is only logged.
                val responseMessage = BaseMessage.getResponseMessage(typeUrl)
                if (typeUrl == BaseMessage.NOTIFY_INITIAL_SYNC) { //initial response from settings sync
                    VuzeManager.initCamera()
                } else {
                    Log.i(VuzeManager.TAG, "onBinaryMessage: $typeUrl - $messageId")
                    if (responseMessage != null) {
                        // Zero userData means a command reply or a messageId-0 notification rather
                        // than a sampled stream.
                        if (userData == 0L) {
                            val observer =
                                if (messageId == 0) VuzeManager.observer as Subject<Any> else VuzeManager.messages[messageId]!!.subject
                            responseMessage.handleMessage(message, VuzeManager.camera, observer)
                            // Id 0 uses the long-lived event observer, so only per-command
                            // subjects are completed and dropped.
                            if (messageId != 0) {
                                observer.onComplete()
                                VuzeManager.messages.remove(messageId)
                            }
                        } else {
                            val samplingWrapper = VuzeManager.sampleObservables[userData]
                            if (samplingWrapper != null) {
                                responseMessage.handleMessage(message, VuzeManager.camera, samplingWrapper.message.subject)
                            }
                        }
                    }
                }
            } catch (e: InvalidProtocolBufferException) { //error processing message
                e.printStackTrace()
                // A decode failure inside a handler reaches subscribers as an unknown-error camera
                // event.
                VuzeManager.observer.onNext(CameraEvent(VuzeManager.camera, VuzeCamera.ERROR_UNKNOWN_ERROR, e.message))
            }

        } catch (e: Exception) { //error handling message
            // Exceptions from the initial parse land here and are only logged, with no event sent.
            Log.e(VuzeManager.TAG, "error processing message: ${e.message}", e)
        }
    }
}
