// Stand-in for DLNA-Cast's DLNACastManager: finds one stand-in renderer; a local HTTP server serves files.
package com.android.cast.dlna.dmc

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.android.cast.dlna.dmc.control.DeviceControl
import com.android.cast.dlna.dmc.control.OnDeviceControlListener
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLConnection
import java.util.concurrent.Executors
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

    val devices: StateFlow<List<Device<*, *, *>>> = foundDevices.asStateFlow()

    /**
     * Ignores the context and binds no service, unlike DLNA-Cast, which binds its cast service
     * here.
     */
    fun bindCastService(context: Context) {
        bound = true
    }

    fun unbindCastService(context: Context) {
        bound = false
        foundDevices.value = emptyList()
        controls.clear()
        server?.stop()
        server = null
    }

    fun search() {
        if (bound) foundDevices.value = listOf(renderer)
    }

    /** A new control reports [OnDeviceControlListener.onConnected] after this returns. */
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

    internal fun post(block: () -> Unit) = handler.post(block)
}

/** Serves the local file at the absolute path after [baseUrl]. */
class LocalServer internal constructor() {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange -> exchange.use { serve(it) } }
        executor = Executors.newCachedThreadPool { Thread(it, "dlna-local-server").apply { isDaemon = true } }
        start()
    }
    val baseUrl = "http://127.0.0.1:${server.address.port}"

    internal fun stop() = server.stop(0)

    private fun serve(exchange: HttpExchange) {
        val file = File(exchange.requestURI.path)
        if (!file.isFile) return exchange.sendResponseHeaders(404, -1)
        exchange.responseHeaders["Content-Type"] = URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"
        exchange.sendResponseHeaders(200, file.length())
        file.inputStream().use { it.copyTo(exchange.responseBody) }
    }
}
