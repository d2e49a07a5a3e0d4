package id.dorbedor.network

import android.content.Context
import java.util.concurrent.TimeUnit
import okhttp3.CertificatePinner
import okhttp3.OkHttpClient

/**
 * Timeouts are in seconds. As in OkHttp, 0 means no timeout for that phase.
 */
object HttpClientFactory {
    // Clients built from one base share its connection pool and dispatcher threads.
    private val base = OkHttpClient()

    /** An OkHttp client with [pinner] and the connect/read/write timeouts in seconds. */
    fun create(context: Context, pinner: CertificatePinner, connect: Long, read: Long, write: Long): OkHttpClient =
        base.newBuilder()
            .certificatePinner(pinner)
            .connectTimeout(connect, TimeUnit.SECONDS)
            .readTimeout(read, TimeUnit.SECONDS)
            .writeTimeout(write, TimeUnit.SECONDS)
            .build()
}
