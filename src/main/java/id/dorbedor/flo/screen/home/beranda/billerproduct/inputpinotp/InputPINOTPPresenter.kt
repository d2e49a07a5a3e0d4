package id.dorbedor.flo.screen.home.beranda.billerproduct.inputpinotp

import android.content.Context
import android.os.Handler
import android.os.Looper
import id.dorbedor.baseapp.ui.base.BasePresenter
import id.dorbedor.flo.model.networking.API

/**
 * Requests the OTP for the biller confirmation screen; it holds the view only between onAttach and onDetach, so every
 * callback reaches it through a null-safe call.
 */
class InputPINOTPPresenter(private val context: Context) : BasePresenter<InputPINOTPInterface> {
    private var view : InputPINOTPInterface? = null
    private lateinit var api : API
    private val tag = InputPINOTPPresenter::class.java.simpleName



    override fun onAttach(view : InputPINOTPInterface){
        this.view = view
        // API is built on attach, so calling a request before onAttach throws because api is still
        // uninitialised.
        api = API(context)
    }

    override fun onDetach() {
        this.view = null
    }

    fun requestOTPNonTransaction() {
        view?.onProgress()
        api.requestOtpNonTransaction { response, status ->
            Handler(Looper.getMainLooper()).post {
                if (status.isSuccess) view?.onSuccess()
                else view?.onFailed(status)
            }
        }
    }
}
