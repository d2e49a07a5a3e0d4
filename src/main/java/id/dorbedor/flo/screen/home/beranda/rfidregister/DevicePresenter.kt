/*
 * Registers, lists and unregisters devices through the API. Each call shows progress, then posts
 * success or the failure status to the view on the main thread. onAttach must run before any of
 * them, since it creates the API; onDetach clears the view so late results go nowhere.
 */
package id.dorbedor.flo.screen.home.beranda.rfidregister

import android.content.Context
import android.os.Handler
import android.os.Looper
import id.dorbedor.baseapp.ui.base.BasePresenter
import id.dorbedor.flo.model.Device
import id.dorbedor.flo.model.networking.API

class DevicePresenter(private val context: Context) : BasePresenter<DeviceInterface> {
    private var view : DeviceInterface?= null
    private lateinit var api : API

    override fun onAttach(view : DeviceInterface){
        this.view = view
        api  = API(context)
    }

    override fun onDetach(){
        this.view = null
    }

    fun registerDevice(name: String,serialNumber:String){
        view?.onProgress()

        api.registerDevice(name, serialNumber){
            status->
            Handler(Looper.getMainLooper()).post {
                if (status.isSuccess ) view?.onSuccess()
                else view?.onFailed(status)
            }
        }

    }

    fun listDevice(){
        view?.onProgress()
        api.listDevice{
            listDevice,maxDevice,status->
            Handler(Looper.getMainLooper()).post {
                if(status.isSuccess){
                    // The list and maxDevice are passed on together as received, with no checks
                    // here.
                    view?.onListDevice(listDevice,maxDevice)
                } else view?.onFailed(status)
            }
        }
    }

    fun unregisterDevice(device: Device){
        view?.onProgress()
        api.unregisterDevice(device.serialNumber){
            status->
            Handler(Looper.getMainLooper()).post {
                // The Device passed in, not anything from the response, is handed back on success;
                // only its serialNumber is sent to the API.
                if (status.isSuccess) view?.onUnregistered(device)
                else view?.onFailed(status)
            }
        }
    }
}
