package id.dorbedor.flo.loginregister

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface.BUTTON_POSITIVE
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import id.dorbedor.flo.R
import id.dorbedor.flo.TestSupport.app
import id.dorbedor.flo.TestSupport.backend
import id.dorbedor.flo.TestSupport.idleFor
import id.dorbedor.flo.TestSupport.launcherIntent
import id.dorbedor.flo.TestSupport.next
import id.dorbedor.flo.TestSupport.pointAtBackend
import id.dorbedor.flo.TestSupport.start
import id.dorbedor.flo.TestSupport.waitUntil
import id.dorbedor.flo.shared.prefs.getUser
import id.dorbedor.flo.shared.supportclasses.KeyboardView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.backend.BackendServer

@RunWith(RobolectricTestRunner::class)
class OnboardingRegistrationTest {
    private fun Activity.txt(id: Int, s: String) = findViewById<EditText>(id).setText(s)
    private fun Activity.nextAction() = onOptionsItemSelected(RoboMenuItem(R.id.action_next))
    private fun started() = waitUntil("screen") { shadowOf(app).peekNextStartedActivity() != null }
    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun onboarding(): Activity {
        start(launcherIntent())
        pointAtBackend()
        idleFor(3_000)
        next()
        idleFor(3_000)
        return next()!!
    }

    private fun phone(): Activity {
        onboarding().findViewById<View>(R.id.btnOnboardingLoginRegisBig).performClick()
        pointAtBackend()
        return next()!!
    }

    private fun otp(n: String): Activity {
        phone().apply { txt(R.id.txtMobileNumber, n); nextAction() }
        return next()!!.also { waitUntil("otp") { backend.lastOtp(n) != null && !it.findViewById<Button>(R.id.btnResendOTP).isEnabled } }
    }

    private fun register(n: String): Activity {
        otp(n).txt(R.id.txtInputOTP, backend.lastOtp(n))
        started()
        return next()!!
    }

    private fun Activity.pin(p: String) {
        val kb = findViewById<KeyboardView>(R.id.keyboardViewPIN)
        for (d in p) for (r in 0 until kb.childCount) (kb.getChildAt(r) as LinearLayout).let { row ->
            for (i in 0 until row.childCount) (row.getChildAt(i) as? Button)?.takeIf { it.text == "$d" }?.performClick()
        }
        idleFor(1_000)
    }

    @Test
    fun registration() {
        val n = "081240001001"
        val a = register(n)
        a.txt(R.id.txtInfoNama, "Ani Lestari")
        a.txt(R.id.txtInfoEmail, "ani@mail.id")
        a.txt(R.id.txtInfoNoId, "3171")
        a.txt(R.id.txtInfoTempatLahir, "Bogor")
        a.txt(R.id.txtInfoAddress, "Jl. Melati 1")
        a.findViewById<View>(R.id.txtInfoTl).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run { updateDate(1990, 4, 17); getButton(BUTTON_POSITIVE).performClick() }
        idleFor(1)
        a.findViewById<View>(R.id.cbInfoAgreement).performClick()
        a.nextAction()
        idleFor(1_000)
        a.pin("246810")
        a.pin("246810")
        println("S ${toast()} ${a.fragmentManager.fragments}")
        waitUntil("questions") { a.findViewById<View?>(R.id.progressBarSecretQuestion)?.visibility == View.GONE }
        a.findViewById<View>(R.id.lblChooseQuestion).performClick()
        val q = next()!!
        waitUntil("list") { q.findViewById<ListView>(R.id.lvSecretQuestion).count > 0 }
        q.findViewById<ListView>(R.id.lvSecretQuestion).let { it.performItemClick(it, 1, 1) }
        println("RES ${shadowOf(q).resultCode} ${shadowOf(q).resultIntent?.extras}")
        shadowOf(a).receiveResult(q.intent, shadowOf(q).resultCode, shadowOf(q).resultIntent)
        a.txt(R.id.txtAnswer, "Mochi")
        println("Q " + a.findViewById<EditText>(R.id.txtQuestion).text)
        a.nextAction()
        waitUntil("dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnOK) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnOK).performClick()
        val h = next()!!
        println("H " + h.javaClass + " " + getUser(app).token + " " + backend.member(n))
        idleFor(1000)
        println("N " + shadowOf(app).nextStartedActivity)
    }
}
