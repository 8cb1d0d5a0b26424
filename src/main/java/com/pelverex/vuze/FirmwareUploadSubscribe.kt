package com.pelverex.vuze

import com.pelverex.vuze.dal.VuzeCamera

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

import java.io.File
import java.io.IOException

import kotlin.text.replace

import okhttp3.OkHttpClient
import okhttp3.Request

internal class FirmwareUploadSubscribe(val ip: String, val updateFile: File) : ObservableOnSubscribe<Int> {
    override fun subscribe(e: ObservableEmitter<Int>) {
        val okHttpClient = OkHttpClient()
        // The placeholder host in UPLOAD_URL becomes the camera ip; the body reports progress
        // while this blocking PUT runs. An HTTP error status fails the upload.
        okHttpClient.newCall(Request.Builder().url(VuzeCamera.UPLOAD_URL.replace("0.0.0.0", ip)).method("PUT", VuzeManager.RequestBodyProgress(updateFile, "application/octet-stream", ProgressCallback(e))).build()).execute().use {
            if (it.isSuccessful) e.onComplete() else e.onError(IOException("Firmware upload failed: HTTP ${it.code()}"))
        }
    }
}
