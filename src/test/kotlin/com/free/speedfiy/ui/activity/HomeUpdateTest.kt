/*
 * Checks the update prompt that home shows when the backend's config announces a newer version.
 * withUpdate edits updateData in the served config.json, refetches it, runs the test body, and
 * then restores and refetches the original. The home helper destroys its activity afterwards. The
 * prompt's once-a-day limit rests on the UPDATE_NO_FORCE_SHOW_TIME preference, which the tests
 * move to force or suppress the prompt.
 */
package com.free.speedfiy.ui.activity

import android.app.Application
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.free.d101base.expand.getTodayStartMillis
import com.free.d101base.expand.sp
import com.free.speedfiy.manager.D101ConfigManager
import com.free.speedfiy.ui.dialog.UpdateDialog
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import testsupport.Backend
import testsupport.waitUntil
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HomeUpdateTest {

    @Before
    fun clean() {
        // Clearing also resets UPDATE_NO_FORCE_SHOW_TIME, so each test starts as if the prompt had
        // never been shown.
        sp.edit().clear().putBoolean("IS_AGREE_PRIVACY", true).commit()
    }

    /** Runs [block] while the backend's config announces version [version] (the app is 1) of [type]. */
    private fun withUpdate(version: Int, type: Int, block: () -> Unit) {
        val file = File(Backend.data, "config.json")
        val given = file.readText()
        try {
            val config = JSONObject(given)
            // isForce takes the type: the tests use 1 for a forced update, 0 for an optional one,
            // and 2 for a type with no prompt. pkgName decides the store page that ok opens.
            config.getJSONObject("updateData").put("version", version).put("isForce", type)
                .put("message", "Version $version is out").put("pkgName", "com.example.next")
            file.writeText(config.toString())
            // Without this refetch the manager would keep the config it loaded before the file was
            // edited.
            runBlocking { D101ConfigManager.requestConfig() }
            block()
        } finally {
            file.writeText(given)
            runBlocking { D101ConfigManager.requestConfig() }
        }
    }

    /**
     * Gives block a set-up HomeActivity and always destroys it, even when an assertion throws.
     */
    private fun <T> home(block: (HomeActivity) -> T): T {
        val controller: ActivityController<HomeActivity> = Robolectric.buildActivity(HomeActivity::class.java).setup()
        try {
            return block(controller.get())
        } finally {
            controller.pause().stop().destroy() // its LiveData observers are process-wide
        }
    }

    private fun shownPrompt(home: HomeActivity): UpdateDialog {
        waitUntil { home.updateDialog.isShowing }
        // The prompt is the latest dialog Robolectric recorded once home reports its update dialog
        // showing.
        return ShadowDialog.getLatestDialog() as UpdateDialog
    }

    @Test
    fun aHigherVersionPromptsOnceADayAndOkOpensTheStorePage() = withUpdate(2, 0) {
        home { home ->
            val prompt = shownPrompt(home)
            assertEquals("Version 2 is out", prompt.binding.desc.text.toString())
            prompt.binding.ok.performClick()
            val store = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, store.action)
            assertEquals("https://play.google.com/store/apps/details?id=com.example.next", store.dataString)
            assertFalse(prompt.isShowing)

            // Shown today: not again until tomorrow.
            assertFalse(runBlocking { home.viewModel.checkUpdateInfo() })
            // A show time one millisecond before today's start reads as shown yesterday, so
            // checkUpdate shows the prompt again.
            sp.edit().putLong("UPDATE_NO_FORCE_SHOW_TIME", getTodayStartMillis() - 1).commit()
            runBlocking { home.checkUpdate() }
            assertTrue(prompt.isShowing)
            prompt.binding.close.performClick()
            assertFalse(prompt.isShowing)
            // Closing an optional prompt only dismisses it and leaves home running.
            assertFalse(home.isFinishing)
        }
    }

    @Test
    fun aForcedUpdatePromptsEveryTimeAndCantBeCancelled() = withUpdate(2, 1) {
        // A show time of now would suppress an optional prompt. The forced one must show
        // regardless.
        sp.edit().putLong("UPDATE_NO_FORCE_SHOW_TIME", System.currentTimeMillis()).commit()
        home { home ->
            val prompt = shownPrompt(home)
            assertFalse(shadowOf(prompt).isCancelable)
            // Its close ends the process (exitProcess), which would end this test JVM: not clicked.
        }
    }

    @Test
    fun noPromptForTheSameVersionOrAnUnknownType() {
        home { home ->
            withUpdate(1, 1) { assertFalse(runBlocking { home.viewModel.checkUpdateInfo() }) }
            withUpdate(2, 2) { assertFalse(runBlocking { home.viewModel.checkUpdateInfo() }) }
        }
    }
}
