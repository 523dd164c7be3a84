/*
 * A Robolectric test that a config request stores each setting under the key the app reads and
 * passes its ad places to the ad manager. It stops earlier jobs and clears sp first, so only this
 * request writes the keys being checked.
 */
package com.free.speedfiy.manager

import com.free.d101ads.base.BaseAdManager
import com.free.d101base.expand.sp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import result.Result

@RunWith(RobolectricTestRunner::class)
class D101ConfigManagerTest {

    @Test
    fun configIsStoredUnderTheKeysTheAppReadsAndItsAdPlacesGoToTheAdManager() {
        stopEarlierJobs()
        sp.edit().clear().commit()

        val result = runBlocking { D101ConfigManager.requestConfig() }

        // Only the result's class is compared, so any Success passes whatever it carries.
        assertEquals(Result.Success::class, result::class)
        // The stand-in's stubs/backend/data/config.json.
        val stored = mapOf(
            "USER_LEVEL" to "C", "AD_SHOW_TIME" to 99, "EXTRA_SHOW_AD" to false, "IS_BLOCK_SELF" to true,
            "PRIORITY_COUNTRY" to "us,jp", "START_ANIM_LIMIT" to 3, "PROXY_LIMIT" to 10240,
            "PROXY_LIMIT_TIME" to 120, "UPDATE_VER" to 1, "UPDATE_TYPE" to 0,
            "UPDATE_MESSAGE" to "A new version is available.", "UPDATE_PKG" to "com.speedfiymax.app",
        )
        // Only the listed keys are compared, so other keys in sp don't matter. Values must also
        // match in type, so an Int stored as a Long fails.
        assertEquals(stored, sp.all.filterKeys { it in stored })
        val places = BaseAdManager.placeConfigs!!
        assertEquals(setOf("AD_START", "AD_CONNECT", "AD_HOME", "AD_REPORT"), places.keys)
        // Order matters: AD_START must list open before int.
        assertEquals(listOf("open", "int"), places.getValue("AD_START").adConfigs.map { it.type })
    }
}
