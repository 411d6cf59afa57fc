// Stand-in for DLNA-Cast's DLNACastManager: an in-process cast "service" whose search finds one
// stand-in renderer on this machine, and a small HTTP server on 127.0.0.1 that serves local files.
package com.android.cast.dlna.dmc

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.android.cast.dlna.dmc.control.DeviceControl
import com.android.cast.dlna.dmc.control.OnDeviceControlListener
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLConnection
import kotlin.concurrent.thread
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.fourthline.cling.model.meta.Device
import org.fourthline.cling.model.meta.DeviceDetails

object DLNACastManager {
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    private val renderer = Device<String, Unit, Unit>("uuid:local-renderer", DeviceDetails("Local Renderer"))
    private val foundDevices = MutableStateFlow<List<Device<*, *, *>>>(emptyList())
    private val controls = HashMap<Device<*, *, *>, DeviceControl>()
    private var bound = false
    private var server: LocalServer? = null

    /** The renderers found by [search] while the cast service is bound; emptied on unbind. */
    val devices: StateFlow<List<Device<*, *, *>>> = foundDevices.asStateFlow()

    fun bindCastService(context: Context) {
        bound = true
    }

    /** Stops the service: its found devices, connections and local server go with it. */
    fun unbindCastService(context: Context) {
        bound = false
        foundDevices.value = emptyList()
        controls.clear()
        server?.stop()
        server = null
    }

    /** Searches for renderers; only a bound service finds one. */
    fun search() {
        if (bound) foundDevices.value = listOf(renderer)
    }

    /** The device's control: a new one reports [OnDeviceControlListener.onConnected] after this returns. */
    fun connectDevice(device: Device<*, *, *>, listener: OnDeviceControlListener): DeviceControl =
        controls.getOrPut(device) {
            post { listener.onConnected(device) }
            DeviceControl(device, listener)
        }

    fun disconnectDevice(device: Device<*, *, *>) {
        controls.remove(device)?.let { post { it.listener.onDisconnected(device) } }
    }

    fun startLocalHttpServer() {
        if (server == null) server = LocalServer()
    }

    fun getLocalServer(): LocalServer? = server

    internal fun post(block: () -> Unit) {
        handler.post(block)
    }
}

/** Serves the local file at the absolute path after [baseUrl], with byte ranges for seeking. */
class LocalServer internal constructor() {
    private val socket = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    val baseUrl = "http://127.0.0.1:${socket.localPort}"

    init {
        thread(isDaemon = true, name = "dlna-local-server") {
            while (true) {
                val client = try {
                    socket.accept()
                } catch (e: IOException) {
                    break
                }
                thread(isDaemon = true) { client.use { serve(it) } }
            }
        }
    }

    internal fun stop() = socket.close()

    private fun serve(client: Socket) {
        val reader = client.getInputStream().bufferedReader()
        val request = reader.readLine() ?: return
        var range: String? = null
        while (true) {
            val line = reader.readLine()
            if (line.isNullOrEmpty()) break
            if (line.startsWith("range:", true)) range = line.substringAfter(':').trim()
        }
        val target = request.substringAfter(' ').substringBeforeLast(" HTTP/").substringBefore('?')
        val file = File(Uri.decode(target))
        val out = client.getOutputStream()
        if (!file.isFile) {
            out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".toByteArray())
            return
        }
        val length = file.length()
        var start = 0L
        var end = length - 1
        val spec = range?.substringAfter("bytes=")?.substringBefore(',')?.split('-')
        if (spec != null && spec.size == 2) {
            val first = spec[0].trim().toLongOrNull()
            val last = spec[1].trim().toLongOrNull()
            if (first != null) {
                start = first
                if (last != null) end = minOf(last, length - 1)
            } else if (last != null) {
                start = maxOf(0L, length - last)
            }
        }
        if (range != null && start > end) {
            out.write("HTTP/1.1 416 Range Not Satisfiable\r\nContent-Range: bytes */$length\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".toByteArray())
            return
        }
        val count = end - start + 1
        val type = URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"
        out.write(buildString {
            append(if (range != null) "HTTP/1.1 206 Partial Content\r\n" else "HTTP/1.1 200 OK\r\n")
            append("Content-Type: $type\r\nContent-Length: $count\r\nAccept-Ranges: bytes\r\n")
            if (range != null) append("Content-Range: bytes $start-$end/$length\r\n")
            append("Connection: close\r\n\r\n")
        }.toByteArray())
        if (request.startsWith("HEAD ")) return
        RandomAccessFile(file, "r").use { raf ->
            raf.seek(start)
            val buffer = ByteArray(64 * 1024)
            var left = count
            while (left > 0) {
                val read = raf.read(buffer, 0, minOf(buffer.size.toLong(), left).toInt())
                if (read < 0) break
                out.write(buffer, 0, read)
                left -= read
            }
        }
        out.flush()
    }
}
