package com.free.speedfiy.ui.activity

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.free.d101base.expand.sp
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ResultRatingTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun clean() {
        sp.edit().clear().commit()
    }

    private fun result() = Robolectric.buildActivity(ResultActivity::class.java).setup().get().binding.scoringViewLayout

    /** Taps star [n] of the row and lets its 200 ms notification run; returns the intent it started. */
    private fun rate(n: Int): Intent {
        val row = result()
        assertEquals(View.VISIBLE, row.root.visibility)
        row.scoringStarView.getChildAt(n - 1).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        assertEquals(View.GONE, row.root.visibility)
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun threeStarsMailUsAndTheRowStaysHiddenUntil100Connections() {
        val mail = rate(3)
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:feedback@example.com", mail.dataString)

        assertEquals(View.GONE, result().root.visibility)
        sp.edit().putInt("PROXY_CONNECT_NUM", 100).commit()
        assertEquals(View.VISIBLE, result().root.visibility)
        assertEquals(0, sp.getInt("PROXY_CONNECT_NUM", -1))
    }

    @Test
    fun fourStarsOpenTheStorePage() {
        val store = rate(4)
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.speedfiymax.app", store.dataString)
    }
}
