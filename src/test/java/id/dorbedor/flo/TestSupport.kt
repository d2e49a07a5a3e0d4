package id.dorbedor.flo

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import id.dorbedor.baseapp.util.saveToPref
import id.dorbedor.flo.model.networking.API
import id.dorbedor.flo.shared.prefs.saveMsisdn
import id.dorbedor.flo.shared.prefs.saveUid
import id.dorbedor.flo.shared.prefs.saveUserStatus
import id.dorbedor.flo.shared.prefs.saveUserWithApiKey
import id.dorbedor.flo.shared.supportclasses.CredentialHelper
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stub.backend.BackendServer
import java.io.File
import java.time.Duration

/** Drives the app from an intent, through the screens it starts, against the backend stand-in. */
object TestSupport {
    /** One stand-in per JVM, on the port of -Dflo.port or an ephemeral one. */
    val backend: BackendServer by lazy {
        // Port 0 lets the system pick a free port. The lazy start means one server for all tests
        // in the JVM.
        BackendServer(Integer.getInteger("flo.port", 0)).apply { start() }
    }

    val app: Application get() = RuntimeEnvironment.getApplication()

    /** Points the app's `base_url` preference at the stand-in. */
    fun pointAtBackend() = app.saveToPref("base_url", backend.baseUrl)

    /**
     * A member the stand-in knows (PIN [pin], secret question "Nama ibu?" / "siti"), paired with this
     * device as after the OTP step, pointed at the stand-in; logged in (session saved) when [logIn].
     */
    fun member(msisdn: String, pin: String = "123456", balance: Long = 0, logIn: Boolean = true) {
        // The uid "uid-<msisdn>" is the device pairing, and it is saved to prefs below under the
        // same value.
        backend.addMember(msisdn, "uid-$msisdn", pin, "Budi", "Nama ibu?", "siti")
        backend.setBalance(msisdn, balance)
        pointAtBackend()
        saveMsisdn(app, msisdn)
        saveUid(app, "uid-$msisdn")
        saveUserStatus(app, "MEMBER_ALREADY_REGISTER")
        if (!logIn) return
        var done = false
        // createCredential reads the stored msisdn, so saveMsisdn must run before this line.
        API(app).login(CredentialHelper.createCredential(app, pin)) { user, status ->
            if (status.isSuccess) saveUserWithApiKey(app, user)
            done = true
        }
        waitUntil("login") { done }
    }

    /** Runs the main looper (and its delayed tasks) until [done] holds; network replies arrive on OkHttp threads. */
    fun waitUntil(what: String, millis: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (true) {
            // Idling first lets callbacks posted from OkHttp threads run before done() is checked.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // fail throws, so the loop ends here on timeout.
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            // Gives the network threads time to progress between looper passes.
            Thread.sleep(20)
        }
    }

    fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    fun launcherIntent(): Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    /** Creates, starts and resumes the activity that [intent] names; its controller stops or restarts it. */
    fun controller(intent: Intent): ActivityController<Activity> {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() runs create, start, resume and visible in order.
        return Robolectric.buildActivity(cls, intent).setup()
    }

    fun start(intent: Intent): Activity = controller(intent).get()

    /** The next activity the app started, brought up; null when it started none. */
    fun next(): Activity? = shadowOf(app).nextStartedActivity?.let { start(it) }

    /** Writes a PNG of the activity's window under target/screens/. */
    fun screenshot(activity: Activity, name: String = activity.javaClass.simpleName): File {
        val root = activity.window.decorView
        // A window not yet laid out has size 0, and createBitmap rejects zero sizes.
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png").apply { parentFile.mkdirs() }
        // PNG is lossless, so the quality argument has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
