package id.dorbedor.flo.shared.supportclasses

import android.content.Context
import java.security.MessageDigest
import okhttp3.CertificatePinner

/**
 * Each digest byte formats as exactly two hex chars: 0x0a gives "0a" and -1 gives "ff". So SHA-256
 * always yields 64 chars and MD5 32.
 */
object EncryptUtils {
    /**
     * The pinner for the API host. No certificate pins are configured for any host, so every base URL
     * (the plain-http loopback stand-in included) gets the empty pinner.
     */
    fun getCertificatePinner(context: Context, baseUrl: String): CertificatePinner = CertificatePinner.DEFAULT

    /** Lowercase hex MD5 of the UTF-8 bytes of [text] (the SecurityKey header). */
    fun encryptMd5(text: String): String = hex("MD5", text)

    /** Lowercase hex digest of the UTF-8 bytes of [text] with [algorithm]. */
    fun hex(algorithm: String, text: String): String =
        MessageDigest.getInstance(algorithm).digest(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
}
