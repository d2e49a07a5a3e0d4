package id.dorbedor.security

import android.os.Build
import java.io.File

/**
 * Looks at the device for signs of root: a test-keys build, or su binaries / superuser apps in
 * Android's system paths. Only checks files; runs no command.
 */
class RootValidate {

    /**
     * Returns true on the first sign found. A null Build.TAGS counts as no test-keys.
     */
    fun run(): Boolean = hasTestKeys() || ROOT_PATHS.any { File(it).exists() }

    private fun hasTestKeys(): Boolean = Build.TAGS?.contains("test-keys") == true

    private companion object {
        val ROOT_PATHS = listOf(
            "/system/app/Superuser.apk", "/system/app/SuperSU.apk", "/system/bin/su", "/system/xbin/su",
            "/sbin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su",
            "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su"
        )
    }
}
