package com.free.speedfiy.ui.activity

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.test.core.app.ApplicationProvider
import com.free.d101base.expand.sp
import com.free.speedfiy.ui.fragment.awaitTheLists
import com.free.speedfiy.widget.ScoringStarView
import com.speedfiymax.app.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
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
    @Config(qualifiers = "xhdpi")
    fun aRatingAndSizesFromTheLayoutShowOnce() {
        awaitTheLists()
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.star, "2.5").addAttribute(R.attr.star_image_size, "30dp")
            .addAttribute(R.attr.empty_drawable, "@mipmap/ic_star_empty").addAttribute(R.attr.full_drawable, "@mipmap/ic_star_full")
            .addAttribute(R.attr.half_drawable, "@mipmap/ic_star_half").build()
        val stars = ScoringStarView(app, attrs)
        val shown = (0 until 4).map { shadowOf((stars.getChildAt(it) as ImageView).drawable).createdFromResId }
        assertEquals(listOf(R.mipmap.ic_star_full, R.mipmap.ic_star_full, R.mipmap.ic_star_half, R.mipmap.ic_star_empty), shown)
        assertEquals(60, stars.getChildAt(0).layoutParams.width)
    }

    @Test
    fun fourStarsOpenTheStorePage() {
        val store = rate(4)
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.speedfiymax.app", store.dataString)
    }
}
