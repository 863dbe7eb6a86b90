/*
 * Checks where the splash screen routes: to login when there is no saved session, and to the main
 * screen when one is saved. screenAfterSplash starts SplashActivity with the package's launch
 * intent, advances the main looper by two seconds so the splash's posted work runs, and returns
 * the activity it started.
 */
package com.example.vibechat

import android.content.Intent
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SplashRouteTest {

    private fun screenAfterSplash(): Intent {
        TestBackend.server
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        // Runs the tasks due within two seconds of the looper clock, so delayed routing work is
        // executed before the started activity is read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        return shadowOf(splash).nextStartedActivity
    }

    @Test
    fun withoutSessionTheSplashOpensLogin() {
        assertEquals(LoginActivity::class.java.name, screenAfterSplash().component!!.className)
    }

    @Test
    fun withSavedSessionTheSplashOpensTheMainScreen() {
        // A saved session is all this test sets up before the splash runs.
        ServerSessionStore.save(RuntimeEnvironment.getApplication(), "ann@vibe.example", "ann")
        val next = screenAfterSplash()
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // Builds the main screen from the routed intent, so the test also fails if it cannot start
        // with that session.
        Robolectric.buildActivity(MainActivity::class.java, next).setup()
    }
}
