/*
 * Writes debug-level messages to the Android log under the caller's tag.
 */
package id.dorbedor.flo.shared.supportclasses

import android.util.Log

object AppLogger {
    fun log(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
