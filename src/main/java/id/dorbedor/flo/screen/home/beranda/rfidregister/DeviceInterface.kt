package id.dorbedor.flo.screen.home.beranda.rfidregister

import id.dorbedor.flo.model.Device
import id.dorbedor.flo.model.StatusResponse

/** Callbacks from DevicePresenter, on the main thread; onProgress precedes each request. */
interface DeviceInterface {
    fun onProgress()
    /** A device was registered; the list is not sent with it. */
    fun onSuccess()
    fun onFailed(statusResponse: StatusResponse)
    /**
     * maxDevice is the most devices allowed. It is shown beside the list's size as a count.
     */
    fun onListDevice(listDevice: List<Device>, maxDevice: Int)
    fun onUnregistered(device: Device)
}
