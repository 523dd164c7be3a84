package com.free.speedfiy.ui.vm

import com.core.uniteproxy.UniteProxyInstance
import com.core.uniteproxy.UniteProxyManager
import com.free.d101base.expand.app
import com.free.d101net.bean.BaseServer
import com.free.speedfiy.manager.D101ConfigManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.waitUntil
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class HomeVModelPortsTest {

    /** Starts the proxy on [server] through a HomeVModel; the endpoints tried, as "engine:port". */
    private fun triedEndpoints(server: BaseServer): List<String> {
        waitUntil { D101ConfigManager.connectProfiles().isNotEmpty() }
        HomeVModel.serverHolder.value = server
        val vm = HomeVModel()
        try {
            runBlocking {
                vm.initCore(UniteProxyInstance(app))
                vm.startProxy()
            }
            return UniteProxyManager.connectResults.map { "${it.provider.key}:${it.port}" }
        } finally {
            runBlocking { vm.stopProxy(false) }
        }
    }

    @Test
    fun aProfilesPortIsKeptWhenTheServerListsItElseAListedPortIsTaken() {
        val closed = List(3) { ServerSocket(0).use { it.localPort } }
        // The stand-in's profiles: OpenVPN tcp 17011 and udp 17012, IKEv2 udp 17013 (it listens on each).
        val tried = triedEndpoints(BaseServer("127.0.0.1",
            oports = "tcp:${closed[0]},udp:${closed[1]},udp:${closed[2]},udp:17012", tports = "udp:17013"))
        // tcp 17011 isn't listed: the listed (closed) tcp port is tried; udp 17012 is listed: kept, and connects.
        assertEquals(listOf("openvpn:${closed[0]}", "openvpn:17012"), tried)
    }

    @Test
    fun aServerListingNoPortsGetsTheFallbackPorts() {
        // Nothing listens there: each endpoint is tried in turn.
        assertEquals(listOf("openvpn:8080", "openvpn:800", "ikev2:800"),
            triedEndpoints(BaseServer("127.0.0.1", oports = "", tports = "")))
    }
}
