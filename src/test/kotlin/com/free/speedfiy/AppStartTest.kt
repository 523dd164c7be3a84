/*
 * Robolectric tests of the start path. They cover the manifest's application and launcher, and the
 * hand-off to the privacy screen when consent is missing. They also cover a splash whose progress
 * ran out in the background, which must wait for the foreground before it finishes.
 */
package com.free.speedfiy

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.free.d101base.expand.sp
import com.free.speedfiy.component.App
import com.free.speedfiy.ui.activity.PrivacyActivity
import com.free.speedfiy.ui.activity.StartActivity
import com.free.speedfiy.ui.fragment.awaitTheLists
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.waitUntil
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun launcherComesUpAfterTheManifestsApplication() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        assertTrue(app is App)
        // Clearing sp removes the privacy consent, which decides where the launcher goes next.
        sp.edit().clear().commit()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(StartActivity::class.java.name, launch.component!!.className)

        // setup runs create, start, post-create, resume and visible, so the launcher's start-up
        // decision has already run by now.
        val start = Robolectric.buildActivity(StartActivity::class.java, launch).setup().get()

        // Without the privacy consent the launcher hands over to the privacy screen.
        assertEquals(PrivacyActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(start.isFinishing)
    }

    @Test
    fun aSplashWhoseBarEndedInTheBackgroundGoesOnWhenItIsBack() {
        awaitTheLists()
        sp.edit().clear().putBoolean("IS_AGREE_PRIVACY", true).commit()
        // To the background before the bar runs: it starts once the window shows, and ends there.
        val splash = Robolectric.buildActivity(StartActivity::class.java).create().start().resume().pause().stop().visible()
        // Advances the main looper's clock by five seconds while the splash is stopped; it must
        // not finish during that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertFalse(splash.get().isFinishing)
        // Brings the splash back to the foreground; waitUntil then passes once the splash finishes
        // itself.
        splash.restart().resume()
        waitUntil { splash.get().isFinishing }
    }
}
