/*
 * Runs firmware HTTP calls to an update server and exposes each as an RxJava Observable.
 * checkForUpdate posts the version and camera id as JSON and parses the reply into an FWUpdate,
 * while downloadFile saves a file to disk. Both go through performRequest, which runs a blocking
 * OkHttp call when subscribed, so the work runs on the subscribing scheduler. If a progress
 * listener is given, an interceptor wraps the response body in ProgressResponseBody, which reports
 * bytes read as the body is consumed.
 */
package com.pelverex.vuzecamera.helpers

import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.rxkotlin.subscribeBy
import java.io.File
import java.io.IOException
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio
import okio.Source

object VuzeWS {

    // The update server, named by the system property vuze.update.url; unset, the check fails (no-internet path)
    private val BASE_URL = System.getProperty("vuze.update.url", "")

    private val httpClient = OkHttpClient()

    // REST calls
    private val JSON = MediaType.parse("application/json")

    private val CHECK_FOR_UPDATE = "${BASE_URL}/"

    fun checkForUpdate(currentVersion: String, cameraId: String): Observable<FWUpdate> {
        return Observable.create { e ->
            val body = RequestBody.create(JSON, Gson().toJson(mapOf("version" to currentVersion, "cameraId" to cameraId)))
            // performRequest emits synchronously on subscription, so this handler runs before
            // create's block returns.
            performRequest("POST", CHECK_FOR_UPDATE, body).subscribeBy(
                    onError = { ex ->
                        e.onError(ex)
                    },
                    onNext = { result ->
                        // The server answers with an FWUpdate as JSON
                        e.onNext(Gson().fromJson(result.body()?.string(), FWUpdate::class.java))
                        e.onComplete()
                    }
            )
        }
    }

    fun downloadFile(url: String, fileName: String, progressListener: (Long, Long, Boolean) -> Unit): Observable<String> {
        return Observable.create { e ->
            val file = File(fileName)
            // Any existing file counts as a finished download, with no request and no progress
            // calls.
            if (file.exists()) {
                e.onNext(file.absolutePath)
                e.onComplete()
            } else {
                performRequest("GET", url, progressListener = progressListener).subscribeBy(
                        onError = { ex ->
                            e.onError(ex)
                        },
                        onNext = { result ->
                            if (!result.isSuccessful) {
                                // Closing releases the connection, since the body is never read on
                                // this path.
                                result.close()
                                e.onError(IOException("Unexpected HTTP status " + result.code()))
                            } else {
                                val sink = Okio.buffer(Okio.sink(file))
                                try {
                                    // Each read from this source reaches ProgressResponseBody, so
                                    // progress is reported as the file is written.
                                    sink.writeAll(result.body()?.source())
                                    sink.flush()
                                } catch (ex: IOException) {
                                    // A partial file would be taken for the whole download next time
                                    file.delete()
                                    // Rethrown, so the onNext and onComplete below are skipped for
                                    // the failed write.
                                    throw ex
                                } finally {
                                    // Runs on success and failure alike, so the file handle and
                                    // the connection are both released.
                                    sink.close()
                                    result.close()
                                }
                                e.onNext(file.absolutePath)
                                e.onComplete()
                            }
                        }
                )
            }
        }
    }

    private fun performRequest(method: String, url: String, body: RequestBody? = null, progressListener: ((bytesRead: Long, contentLength: Long, done: Boolean) -> Unit)? = null): Observable<Response> {
        return Observable.create { e ->
            val clientBuilder = OkHttpClient.Builder()
            if (progressListener != null) {
                // Wrapping happens here, but progress is only reported later, when the caller
                // reads the body.
                clientBuilder.addNetworkInterceptor { chain ->
                    val originalResponse = chain.proceed(chain.request())
                    originalResponse.newBuilder()
                            .body(ProgressResponseBody(originalResponse.body(), progressListener))
                            .build()
                }
            }
            val request = Request.Builder()
                    .url(url)
                    .method(method, body)
                    .build()
            // Only transport failures become errors; HTTP error statuses still arrive through
            // onNext for the caller to check.
            try {
                e.onNext(clientBuilder.build().newCall(request).execute())
                e.onComplete()
            } catch (ex: IOException) {
                e.onError(ex)
            }
        }
    }

    private class ProgressResponseBody(private val body: ResponseBody?, private var progressListener: (bytesRead: Long, contentLength: Long, done: Boolean) -> Unit) : ResponseBody() {
        private var source: BufferedSource? = null

        override fun contentLength(): Long {
            // Passed through from the wrapped body, so it is -1 when the length is unknown.
            return body!!.contentLength()
        }

        override fun contentType(): MediaType? {
            return body!!.contentType()
        }

        override fun source(): BufferedSource {
            // Cached so repeated source() calls share one buffer and one running total.
            if (source == null) {
                source = Okio.buffer(source(body?.source()))
            }
            return source!!
        }

        private fun source(source: BufferedSource?): Source {
            return object : ForwardingSource(source) {
                private var total = 0L

                @Throws(IOException::class)
                override fun read(sink: Buffer?, byteCount: Long): Long {
                    val bytesRead = super.read(sink, byteCount)
                    // With reads of 8192, 4000 and then -1, the listener gets totals of 8192,
                    // 12192 and 12192, with done true only on the last call.
                    total += if (bytesRead == -1L) 0L else bytesRead
                    progressListener(total, contentLength(), bytesRead == -1L)
                    return bytesRead
                }
            }
        }
    }
}
