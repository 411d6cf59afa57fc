// Stand-in for DLNA-Cast's device control: the stand-in renderer plays a URI at once and reports its state.
package com.android.cast.dlna.dmc.control

import com.android.cast.dlna.dmc.DLNACastManager
import org.fourthline.cling.model.meta.Device
import org.fourthline.cling.support.lastchange.EventedValue
import org.fourthline.cling.support.model.TransportState

interface ServiceActionCallback<T> {
    fun onSuccess(result: T)
    fun onFailure(msg: String)
}

/** Renderer events, delivered on the main thread. */
interface OnDeviceControlListener {
    fun onConnected(device: Device<*, *, *>) {}
    fun onDisconnected(device: Device<*, *, *>) {}
    fun onEventChanged(value: EventedValue<*>?) {}
    fun onAvTransportStateChanged(state: TransportState) {}
    fun onRendererVolumeChanged(volume: Int) {}
    fun onRendererVolumeMuteChanged(mute: Boolean) {}
}

interface AvTransportServiceAction {
    fun setAVTransportURI(uri: String, title: String, callback: ServiceActionCallback<Unit>)
    fun stop()
    fun seek(millSeconds: Long)
}

/** What the renderer plays: [uri], its transport [state] and the [position] last sought. */
class DeviceControl internal constructor(
    val device: Device<*, *, *>,
    internal val listener: OnDeviceControlListener
) : AvTransportServiceAction {
    var uri: String? = null
        private set
    var state = TransportState.STOPPED
        private set
    var position = 0L
        private set

    override fun setAVTransportURI(uri: String, title: String, callback: ServiceActionCallback<Unit>) {
        this.uri = uri
        position = 0L
        DLNACastManager.post {
            callback.onSuccess(Unit)
            report(TransportState.PLAYING)
        }
    }

    override fun stop() {
        DLNACastManager.post { report(TransportState.STOPPED) }
    }

    /**
     * Only stores the position: no seek action reaches a renderer, unlike DLNA-Cast, which sends
     * one to the device.
     */
    override fun seek(millSeconds: Long) {
        position = millSeconds
    }

    private fun report(newState: TransportState) {
        state = newState
        listener.onAvTransportStateChanged(newState)
    }
}
