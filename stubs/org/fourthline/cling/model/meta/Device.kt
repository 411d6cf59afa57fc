// Stand-in for Cling's UPnP device model (org.fourthline.cling.model.meta): only the device and its
// friendly name, which the cast screens show. Type parameters kept for the callers' Device<*, *, *>.
package org.fourthline.cling.model.meta

/** A UPnP device found by a search; [identity] is its unique device name (UDN). */
open class Device<DI, D, S>(val identity: DI, val details: DeviceDetails)

class DeviceDetails(val friendlyName: String)
