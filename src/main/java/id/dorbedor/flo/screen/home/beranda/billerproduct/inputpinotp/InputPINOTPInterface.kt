package id.dorbedor.flo.screen.home.beranda.billerproduct.inputpinotp

import id.dorbedor.flo.model.StatusResponse

/** Callbacks from InputPINOTPPresenter: onSuccess means the OTP was sent to the member. */
interface InputPINOTPInterface {
    fun onProgress()
    /**
     * This only reports that the OTP was sent; the OTP itself is not passed.
     */
    fun onSuccess()
    fun onFailed(statusResponse: StatusResponse)
}
