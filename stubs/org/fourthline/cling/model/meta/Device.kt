// Stand-in for Cling's UPnP device model: the device and its friendly name.
package org.fourthline.cling.model.meta

/**
 * Only identity and details here, unlike Cling's abstract Device, which also carries device type,
 * services and embedded devices.
 */
open class Device<DI, D, S>(val identity: DI, val details: DeviceDetails)

class DeviceDetails(val friendlyName: String)
