/*
 * Starts a live preview stream: the request carries one stream entry whose id is the selected lens
 * and whose URL comes from the camera, and the reply decides whether the local preview starts.
 */
package com.pelverex.vuze.messages

import Camera.Core
import Camera.Streaming.Streaming

import com.google.protobuf.InvalidProtocolBufferException
import com.pelverex.vuze.dal.VuzeCamera

import io.reactivex.subjects.Subject

class StartStreamingMessage : BaseMessage() {
    override fun getCameraMessage(camera: VuzeCamera): Core.Message {

        // Only the currently selected lens is sent, so each call requests a single stream.
        val stream = Streaming.Stream.newBuilder()
                .setId(camera.selectedLens)
                .setUrl(camera.getStreamUrl())
                .build()

        val message = Streaming.Start.newBuilder()
                .addStreams(stream)
                .build()
                .toByteString()

        return buildMessage(CAMERA_PREVIEW_START, message)
    }

    class Response : BaseMessage() {
        @Throws(InvalidProtocolBufferException::class)
        override fun handleMessage(message: Core.Message, camera: VuzeCamera, emitter: Subject<Any>) {
            val response = Streaming.Start.Response.parseFrom(message.data)
            if (response.ret.number == 0) {
                // startPreview runs only after the camera confirms with code 0, and before 0 is
                // emitted, so subscribers react once the preview has started; a non-zero code
                // skips it and raises an error.
                camera.startPreview()
                emitter.onNext(response.ret.number)
            } else {
                emitter.onError(Throwable(response.ret.name))
            }
        }
    }
}
