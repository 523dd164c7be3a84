package com.free.speedfiy

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.free.d101base.expand.sp
import com.free.speedfiy.component.App
import com.free.speedfiy.ui.activity.PrivacyActivity
import com.free.speedfiy.ui.activity.StartActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun launcherComesUpAfterTheManifestsApplication() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        assertTrue(app is App)
        sp.edit().clear().commit()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(StartActivity::class.java.name, launch.component!!.className)

        val start = Robolectric.buildActivity(StartActivity::class.java, launch).setup().get()

        // Without the privacy consent the launcher hands over to the privacy screen.
        assertEquals(PrivacyActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(start.isFinishing)
    }
}
