/*
 * Robolectric tests for AdManager's load. One checks whether load resets the daily count of shown
 * ads. The other checks whether a place whose config has no usable loader is left free to load
 * again. Each test writes sp directly, loads a place and waits for the load job to finish. After
 * each test the config's own ad places are reloaded, so later tests start from them.
 */
package com.free.d101ads

import ad.AdConfig
import ad.AdStatus
import com.free.d101base.expand.sp
import com.free.speedfiy.manager.D101ConfigManager
import com.free.speedfiy.ui.fragment.awaitTheLists
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.waitUntil

@RunWith(RobolectricTestRunner::class)
class AdManagerTest {

    /** This App's start job is done (it posts to the main thread), and the config is loaded. */
    @Before
    fun started() = awaitTheLists()

    /** The config's own ad places again, for the tests after. */
    @After
    fun placesOfTheConfig() {
        runBlocking { D101ConfigManager.loadConfig() }
    }

    /** A load's requests are made on the main thread: it runs while this waits. */
    private fun load(place: String) = AdManager.load(place).let { job -> waitUntil { job.isCompleted } }

    @Test
    fun loadStartsTodaysCountAfreshUnlessSubscribed() {
        // Set exactly 24 hours back, so the stored show time lies on an earlier day than the load.
        val yesterday = System.currentTimeMillis() - 24 * 3600 * 1000L
        for (subscribed in listOf(true, false)) {
            // commit writes synchronously, so the values are in place before load reads them.
            sp.edit().clear().putBoolean("PROXY_SUBS_PRO", subscribed).putLong("LAST_SHOW_AD_TIME", yesterday)
                .putInt("AD_SHOWED_TIMES", 5).commit()
            load("AD_HOME")
            // A subscriber's count is kept at 5; otherwise load starts the day's count again at 0.
            assertEquals(if (subscribed) 5 else 0, sp.getInt("AD_SHOWED_TIMES", -1))
        }
    }

    @Test
    fun aChainPastAConfigWithNoLoaderEndsAndThePlaceCanLoadAgain() {
        sp.edit().clear().commit()
        runBlocking { AdManager.init(10, mapOf("AD_HOME" to AdStatus(true, listOf(AdConfig("AD_HOME", "nav", "unit", "facebook", 1))))) }
        load("AD_HOME")
        // loadStatus is private, so reflection reads it as a map from place to a loading flag;
        // false means the place is not stuck as loading.
        val loading = AdManager::class.java.getDeclaredField("loadStatus").apply { isAccessible = true }.get(null) as Map<*, *>
        assertEquals(false, loading["AD_HOME"])
    }
}
