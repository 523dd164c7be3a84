/*
 * Robolectric tests for D101ProxyManager's server list. One checks the fallback across mirrors and
 * then to a saved copy; the other checks the choice of the best free server. The tests rewrite
 * Backend's proxy.json and the mirror refusals, call requestVps, and read the result back from
 * freeProxyNodeList. After each test the file, the mirrors and the lists are restored.
 * stopEarlierJobs, which other tests in the package also use, cancels work left running so it
 * cannot rewrite the lists mid-test.
 */
package com.free.speedfiy.manager

import bb.LifecycleManager
import com.free.d101base.expand.globalScope
import com.free.d101base.expand.sp
import com.free.d101base.utils.GsonUtils
import com.free.d101net.bean.BaseServer
import com.free.d101net.bean.ProxyDataBean
import com.free.speedfiy.component.App
import com.free.speedfiy.entity.SecondNode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.Backend
import testsupport.waitUntil
import java.io.File

/**
 * Robolectric makes an App per test, each launching its start job (App.doAsyncJob) and config job, and
 * screens earlier tests left may still refresh the servers in globalScope; all of them share the
 * managers and `sp` with the test. Stops them (idling the main looper, where some of them end).
 */
internal fun stopEarlierJobs() {
    // scope is a private field of App, so it is read by reflection from every App instance.
    val scope = App::class.java.getDeclaredField("scope").apply { isAccessible = true }
    // Takes the App instances registered as lifecycle callbacks, plus globalScope.
    val scopes = LifecycleManager.callbacks.filterIsInstance<App>().map { scope.get(it) as CoroutineScope } + globalScope
    // Each round cancels every child job and passes only when none was left, so jobs started while
    // others wind down are caught in a later round.
    waitUntil { scopes.flatMap { it.coroutineContext.job.children.toList() }.onEach { it.cancel() }.isEmpty() }
}

@RunWith(RobolectricTestRunner::class)
class D101ProxyManagerTest {

    private val proxyFile = File(Backend.data, "proxy.json")
    /**
     * Read when the test instance is made, before any test rewrites the file, so the restore
     * writes this text back.
     */
    private val given = proxyFile.readText()

    /**
     * Keeps every other field of the served data and replaces only the free server list.
     */
    private fun serveFreeServers(free: List<BaseServer>) = proxyFile.writeText(
        GsonUtils.gson.toJson(GsonUtils.gson.fromJson(given, ProxyDataBean::class.java).copy(servers = free)))

    /** Restores the stand-in, and the managers' lists from its own data for the tests after. */
    @After
    fun restoreTheStandIn() {
        proxyFile.writeText(given)
        (1..3).forEach { Backend.refuseMirror(it, false) }
        runBlocking { D101ProxyManager.requestVps() }
    }

    /**
     * Each child node is cast to SecondNode, so a child of another type would throw here.
     */
    private fun freeServers() = D101ProxyManager.freeProxyNodeList.flatMap { it.childNode }.map { (it as SecondNode).baseServer }
    private fun freeAliases() = freeServers().map { it.alisa_name }

    @Test
    fun mirrorsAreTriedInTurnThenTheSavedCopy() {
        stopEarlierJobs()
        for (open in 2..3) {
            (1..3).forEach { Backend.refuseMirror(it, it != open) }
            // The alias records which mirror served the list.
            proxyFile.writeText(given.replace("Germany Free", "Germany from mirror $open"))
            runBlocking { D101ProxyManager.requestVps() }
            assertTrue(freeAliases().toString(), "Germany from mirror $open" in freeAliases())
        }
        // No mirror answers: the encrypted copy the last answer left is read back.
        (1..3).forEach { Backend.refuseMirror(it, true) }
        // Emptying the list means the alias checked below can only come from the saved copy.
        D101ProxyManager.freeProxyNodeList = mutableListOf()
        runBlocking { D101ProxyManager.requestVps() }
        // Mirror 3 gave the last answer, so its alias is what the saved copy holds.
        assertTrue(freeAliases().toString(), "Germany from mirror 3" in freeAliases())
    }

    @Test
    fun bestFreeServerIsTheLowestOsTypeWithin20PercentOfTheFastestInAPriorityCountry() {
        stopEarlierJobs()
        // A host that never answers (an invalid IPv6 literal: no look-up), so its ping is the worst.
        val down = "[unreachable]"
        fun server(alias: String, country: String, osType: Int, host: String = "127.0.0.1") =
            BaseServer(host = host, country = country, alisa_name = alias, osType = osType, group_name = country)
        // Each triple holds the priority countries, the servers served and the expected alias.
        val cases = listOf(
            // Only the US server that answers is within 20% of the fastest: a lower osType can't win.
            Triple("us,jp", listOf(server("US down", "us", 0, down), server("US up", "us", 2),
                server("DE up", "de", 0)), "US up"),
            // A priority country wins over a faster server elsewhere; equal pings go by osType.
            Triple("jp", listOf(server("DE up", "de", 0), server("JP a", "jp", 2, down),
                server("JP b", "jp", 1, down)), "JP b"),
            // No server in a priority country: all of them are ranked.
            Triple("fr", listOf(server("US down", "us", 0, down), server("DE up", "de", 1)), "DE up"),
            // None stored: the default priority country is us.
            Triple(null, listOf(server("US down", "us", 0, down), server("DE up", "de", 1)), "US down"),
        )
        for ((priority, free, best) in cases) {
            serveFreeServers(free)
            // Putting null removes the key, which the last case relies on.
            sp.edit().putString("PRIORITY_COUNTRY", priority).commit()
            runBlocking { D101ProxyManager.requestVps() }
            // The priority string is the failure message; single() also requires exactly one
            // selected server.
            assertEquals(priority, best, freeServers().single { it.isSelect }.alisa_name)
        }
    }
}
