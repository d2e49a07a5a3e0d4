package id.dorbedor.flo

import android.view.View
import id.dorbedor.flo.TestSupport.idleFor
import id.dorbedor.flo.TestSupport.next
import id.dorbedor.flo.screen.onboarding.OnBoardingView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The README start command: the app from its manifest launcher, through the splash's 3 s timer and
 * HomeView, to the onboarding screen of a fresh install. Prints each screen and writes its PNG.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @Test
    fun startsFromTheLauncherToOnboarding() {
        // Starts from the manifest's launcher activity, as a device launcher would.
        var screen = TestSupport.start(TestSupport.launcherIntent())
        // The splash wipes old preferences on its first start; the stand-in's address is set after that.
        TestSupport.pointAtBackend()
        val reached = mutableListOf<String>()
        while (true) {
            reached += screen.javaClass.simpleName
            println("Screen: ${screen.javaClass.name} -> ${TestSupport.screenshot(screen)}")
            // Three seconds of looper time fire the splash timer, and the same wait is given to
            // every later screen.
            idleFor(3_000)
            // The loop ends at the first screen that starts no other.
            screen = next() ?: break
        }
        assertEquals(listOf("SplashScreenView", "HomeView", "OnBoardingView"), reached)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.btnOnboardingLoginRegisBig).visibility)
    }
}
