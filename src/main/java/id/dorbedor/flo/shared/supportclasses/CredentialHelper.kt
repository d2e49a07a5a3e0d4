package id.dorbedor.flo.shared.supportclasses

import android.content.Context
import id.dorbedor.flo.shared.prefs.getUser

/** The credential sent instead of the PIN: SHA-256 hex of "msisdn:pin" for the stored user. */
object CredentialHelper {
    /** For a new or login PIN (registration, login, change of PIN). */
    fun createCredential(context: Context, pin: String): String =
        EncryptUtils.hex("SHA-256", "${getUser(context).msisdn}:$pin")

    /** For the PIN typed to confirm a payment; the same form, so the server compares it with the stored one. */
    fun getCredential(context: Context, pin: String): String = createCredential(context, pin)
}
