/*
 * Opens the cleaning screen and samples its size text every 500 ms of main-looper time. It checks
 * that the text counts down to "0 MB" in 8 to 14 steps, shows a non-zero size on each step before
 * that, and that the activity finishes afterwards.
 */
package com.free.speedfiy.ui.activity

import android.os.Looper
import com.free.d101base.expand.sp
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.waitUntil
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CleanActivityTest {
    @Test
    fun countsTheJunkDownToZeroInEightToFourteenStepsThenLeaves() {
        sp.edit().clear().commit()
        val activity = Robolectric.buildActivity(CleanActivity::class.java).setup().get()
        val shown = mutableListOf(activity.binding.tvCleanSize.text.toString())
        // The cap of 20 samples ends the loop if the text never reaches "0 MB". The step assertion
        // below then fails.
        while (shown.last() != "0 MB" && shown.size < 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            shown += activity.binding.tvCleanSize.text.toString()
        }
        // The first sample is the value shown before any idling, so it is not counted as a step.
        assertTrue(shown.size - 1 in 8..14)
        assertTrue(shown.dropLast(1).all { it.matches(Regex("[\\d.]+ [MG]B")) && it != "0 MB" })
        // One more half-second lets the screen post its own finish after showing zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        waitUntil { activity.isFinishing }
    }
}
