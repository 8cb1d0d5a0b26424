// Stand-in for the firmware update server: it holds one firmware image of a given version and
// answers, at POST <base>/ with {"version", "cameraId"}, whether that image is newer than the
// version asked about ({"hasNewVersion", "version", "url"}), and serves the image at that url.
package camerastub

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

class UpdateServerStub private constructor(host: String, port: Int, val version: String) {

    /** The firmware image it serves: plain bytes standing for a firmware file. */
    val image = ByteArray(256 * 1024) { (it % 251).toByte() }
    /** Every check asked: the JSON bodies received. */
    val checks: MutableList<JsonObject> = CopyOnWriteArrayList()
    private val http = HttpServer.create(InetSocketAddress(host, port), 0)
    val baseUrl = "http://$host:$port"
    val imageUrl = "$baseUrl/firmware/$version.bin"

    private fun start(): UpdateServerStub {
        http.createContext("/") { exchange ->
            if (exchange.requestMethod == "POST" && exchange.requestURI.path == "/") {
                val asked = try { Gson().fromJson(exchange.requestBody.reader().readText(), JsonObject::class.java) } catch (e: Exception) { null }
                val newer = asked?.get("version")?.asString?.let { runCatching { isNewer(version, it) }.getOrNull() }
                if (newer == null) exchange.sendResponseHeaders(400, -1)
                else {
                    checks.add(asked!!)
                    val answer = if (newer) mapOf("hasNewVersion" to true, "version" to version, "url" to imageUrl)
                            else mapOf("hasNewVersion" to false)
                    val body = Gson().toJson(answer).toByteArray()
                    exchange.responseHeaders.add("Content-Type", "application/json")
                    exchange.sendResponseHeaders(200, body.size.toLong())
                    exchange.responseBody.write(body)
                }
            } else if (exchange.requestMethod == "GET" && exchange.requestURI.path == "/firmware/$version.bin") {
                exchange.responseHeaders.add("Content-Type", "application/octet-stream")
                exchange.sendResponseHeaders(200, image.size.toLong())
                exchange.responseBody.write(image)
            } else exchange.sendResponseHeaders(404, -1)
            exchange.close()
        }
        http.start()
        return this
    }

    fun stop() = http.stop(0)

    companion object {
        /** Versions "major.minor.build" compared part by part, numerically. */
        fun isNewer(version: String, than: String): Boolean {
            val a = version.split('.').map { it.toInt() }
            val b = than.split('.').map { it.toInt() }
            return (a.indices).map { a[it].compareTo(b.getOrElse(it) { 0 }) }.firstOrNull { it != 0 }?.let { it > 0 } ?: false
        }

        @JvmStatic
        fun start(host: String = "127.0.0.1", port: Int = 8089, version: String = "2.1.41000"): UpdateServerStub =
                UpdateServerStub(host, port, version).start()
    }
}
