/*
 * Tests the home screen's connect control against the local Backend. Every test opens home with
 * the preferences cleared, the server pings finished and profiles loaded, and the VPN permission
 * already granted, then clicks the toggle. The proxy engine, the unique disconnect work,
 * HomeVModel.serverHolder and ProxyStatus are process-wide. So stop() halts the engine and cancels
 * the work before destroying every controller recorded in opened. That keeps one test's connection
 * from leaking into the next.
 */
package com.free.speedfiy.ui.activity

import android.app.NotificationManager
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.core.uniteproxy.UniteProxyInstance
import com.free.d101base.expand.app
import com.free.d101base.expand.sp
import com.free.d101net.bean.BaseServer
import com.free.speedfiy.manager.D101ConfigManager
import com.free.speedfiy.manager.D101ProxyManager
import com.free.speedfiy.ui.fragment.awaitTheLists
import com.free.speedfiy.ui.vm.HomeVModel
import com.free.speedfiy.utils.TimingUtils
import com.speedfiymax.app.R
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import proxystatus.ProxyStatus
import testsupport.Backend
import testsupport.waitUntil
import java.io.File
import java.net.ServerSocket
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeConnectTest {
    /**
     * Every controller a test builds goes here for stop() to destroy. A test that destroys one
     * itself removes it first, so it is not destroyed twice.
     */
    private val opened = mutableListOf<ActivityController<*>>()

    /** Home with the stand-in's config and server list loaded, VPN permission granted. */
    private fun openHome(): HomeActivity {
        sp.edit().clear().putBoolean("IS_AGREE_PRIVACY", true).commit()
        // Both conditions come from shared managers that load in the background. Clicking before
        // they hold would take the blocked branches that preConnectChecksBlockInTheirOrder
        // exercises.
        waitUntil { D101ProxyManager.pingFinishedLive.value == true && D101ConfigManager.connectProfiles().isNotEmpty() }
        // A null prepare result means the permission is already granted, so the click goes
        // straight to connecting.
        ShadowVpnService.setPrepareResult(null)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().also { opened += it }.get()
        // subscriptionCount > 0 shows the activity is already collecting vpnState, so no state
        // change made by connect() is missed.
        waitUntil { home.viewModel.vpnState.subscriptionCount.value > 0 }
        return home
    }

    private fun connect(home: HomeActivity) {
        home.binding.toggleBtn.performClick()
        // Returns once vpnState reaches 100, the value every connecting test waits for.
        waitUntil { home.viewModel.vpnState.value == 100 }
    }

    private fun idleFor(d: Duration) = shadowOf(Looper.getMainLooper()).idleFor(d)

    /**
     * Returns the state of the unique disconnect work, or null when none has been enqueued.
     */
    private fun disconnectWork() = WorkManager.getInstance(app).getWorkInfosForUniqueWork("UNIQUE_DISCONNECT_WORK_NAME").get().singleOrNull()?.state

    /**
     * Binds an ephemeral port and closes it at once, leaving a port number that nothing listens
     * on.
     */
    private fun closedPort() = ServerSocket(0).use { it.localPort }

    @After
    fun stop() {
        // The engine is stopped before the work is cancelled and the activities destroyed, so no
        // connection or pending disconnect outlives the test.
        runBlocking { UniteProxyInstance(app).stop() }
        WorkManager.getInstance(app).cancelUniqueWork("UNIQUE_DISCONNECT_WORK_NAME").result.get()
        opened.forEach { it.destroy() }
    }

    @Test
    fun connectReachesConnectedCountsTimeAndReports() {
        val home = openHome()
        val server = HomeVModel.serverHolder.value!!
        connect(home)
        idleFor(Duration.ofSeconds(3))
        // The timer counts from the connected state, which may land within the first second.
        assertTrue(home.binding.downTimeTxt.text.toString() in setOf("00:00:03", "00:00:04"))
        assertTrue(sp.getInt("PROXY_CONNECT_NUM", 0) > 0)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        waitUntil { notifications.allNotifications.singleOrNull()?.extras?.getString("android.title") == server.alisa_name }
        assertEquals(WorkInfo.State.ENQUEUED, disconnectWork())
        // Takes the first tcp port from oports, for example "tcp:443,udp:53" gives "443".
        val port = server.oports.substringAfter("tcp:").substringBefore(",")
        // The upload reports this one endpoint as state 1 with type 2, and any connect time.
        val report = Regex(""""alias":"${server.alisa_name}","portList":\[\{"port":$port,"state":1,"connectTime":\d+,"type":2}]""")
        // Backend.uploads() collects what the app posted. The report is sent asynchronously, hence
        // the polling.
        waitUntil { report.containsMatchIn(Backend.uploads()) }
    }

    @Test
    fun aClosedHomeNoLongerFollowsTheConnection() {
        awaitTheLists()
        val home = openHome()
        connect(home)
        // Destroys home and drops it from opened, so stop() does not destroy it a second time.
        opened.removeAt(opened.lastIndex).destroy()
        runBlocking { UniteProxyInstance(app).stop() }
        shadowOf(Looper.getMainLooper()).idle()
        // After home is destroyed, stopping the engine leaves its view model's vpnState at the
        // connected value. The destroyed screen no longer observes the connection.
        assertEquals(100, home.viewModel.vpnState.value)
    }

    @Test
    fun cancellingAnEarlierTimerCallLeavesTheNewerTimerRunning() {
        awaitTheLists()
        runBlocking {
            // Each timer is started with its own launch scope, so the coroutine it starts is a
            // child of that launch's job.
            val first = launch { TimingUtils.startTimer(this) }
            val second = launch { TimingUtils.startTimer(this) }
            // Lets both launches run into startTimer before the first one is cancelled.
            yield()
            first.cancelAndJoin()
            // The second launch's single child is the coroutine its timer started. It must still
            // be active after the first launch is cancelled.
            assertTrue(second.children.single().isActive)
            second.cancelAndJoin()
        }
    }

    @Test
    fun disconnectAsksThenOpensTheResultPage() {
        val home = openHome()
        connect(home)
        idleFor(Duration.ofSeconds(3))
        // The result page while connected: the server, the timer and the engine's real byte counts.
        home.binding.netPerformance.performClick()
        // nextStartedActivity consumes the queued intent, so a later peek on home sees only what
        // the disconnect starts.
        val result = Robolectric.buildActivity(ResultActivity::class.java, shadowOf(home).nextStartedActivity)
            .setup().also { opened += it }.get()
        val info = result.binding.connectInfoLayout
        assertEquals(HomeVModel.serverHolder.value!!.country_name, info.countryNameText.text.toString())
        assertNotNull(info.countryFlagView.drawable)
        assertEquals(home.binding.downTimeTxt.text.toString(), info.connectTimeText.text.toString())
        // Both speeds read "0 B/s" until the engine has reported traffic.
        waitUntil { info.uploadSpeedText.text != "0 B/s" && info.downloadSpeedText.text != "0 B/s" }
        result.onBackPressed()
        waitUntil { result.isFinishing }

        home.binding.toggleBtn.performClick()
        // While connected, the toggle first shows a confirmation dialog and does not disconnect
        // until sureImg is clicked.
        waitUntil { home.askDisconnectDialog.isShowing }
        assertTrue(ProxyStatus.isConnected())
        home.askDisconnectDialog.binding.sureImg.performClick()
        waitUntil { ProxyStatus.status == 99 }
        waitUntil { shadowOf(home).peekNextStartedActivity() != null }
        assertEquals(ResultActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        // A user-requested disconnect cancels the pending time-limit work rather than leaving it
        // enqueued.
        assertEquals(WorkInfo.State.CANCELLED, disconnectWork())
    }

    @Test
    fun connectFailsWhenNoEndpointAnswers() {
        val home = openHome()
        // Three different closed ports, so each endpoint in the report can be told apart.
        val (tcp, udp, other) = List(3) { closedPort() }
        // Replacing the selected server makes the next click try only these three endpoints.
        HomeVModel.serverHolder.value = BaseServer("127.0.0.1", alisa_name = "Closed", oports = "tcp:$tcp,udp:$udp", tports = "udp:$other")
        home.binding.toggleBtn.performClick()
        waitUntil { home.connectFailDialog.isShowing }
        // The connect fails with status 103 once no endpoint answers.
        assertEquals(103, ProxyStatus.status)
        // Every endpoint tried is reported failed, with its protocol type (OpenVPN tcp 2, udp 1, IKEv2 3).
        val ports = listOf(tcp to 2, udp to 1, other to 3).joinToString(",") { (p, t) -> """\{"port":$p,"state":0,"connectTime":\d+,"type":$t}""" }
        waitUntil { Regex(""""alias":"Closed","portList":\[$ports]""").containsMatchIn(Backend.uploads()) }
        // Retry goes through the connect control again and fails again.
        home.connectFailDialog.binding.tryAgain.performClick()
        // Try again hides the dialog at once. It shows again only after the second attempt has
        // failed.
        assertFalse(home.connectFailDialog.isShowing)
        waitUntil { home.connectFailDialog.isShowing }
    }

    @Test
    fun preConnectChecksBlockInTheirOrder() {
        val home = openHome()
        val manager = app.getSystemService(ConnectivityManager::class.java)!!
        val connectivity = shadowOf(manager)
        val network = manager.activeNetworkInfo
        // Idling after each click runs whatever the click posted before the assertions look.
        fun click() = home.binding.toggleBtn.performClick().also { shadowOf(Looper.getMainLooper()).idle() }

        // IS_CN true with no active network shows the attention dialog. No toast appears, so this
        // check comes before the network one.
        sp.edit().putBoolean("IS_CN", true).commit()
        connectivity.setActiveNetworkInfo(null)
        click()
        assertTrue(home.attentionDialog.isShowing)
        assertNull(ShadowToast.getTextOfLatestToast())
        home.attentionDialog.binding.ok.performClick()
        assertFalse(home.attentionDialog.isShowing)

        sp.edit().putBoolean("IS_CN", false).commit()
        // With IS_CN cleared and still no network, the network check is what blocks.
        click()
        assertEquals(home.getString(R.string.network_poor), ShadowToast.getTextOfLatestToast())

        connectivity.setActiveNetworkInfo(network)
        // The ping flag is false only for this click and is restored before the assertion, so
        // later steps and tests see the lists as loaded.
        D101ProxyManager.pingFinishedLive.value = false
        click()
        D101ProxyManager.pingFinishedLive.value = true
        assertEquals(home.getString(R.string.server_list_data_is_loading), ShadowToast.getTextOfLatestToast())

        val ask = Intent("vpn.permission")
        // A non-null prepare result means the system must ask for consent, so the click starts
        // that intent instead of connecting.
        ShadowVpnService.setPrepareResult(ask)
        click()
        assertEquals(ask, shadowOf(home).nextStartedActivity)

        // No branch let a connection start (it would begin a second after the click).
        Thread.sleep(1500)
        // The sleep is real time, and this idle runs anything posted meanwhile before the status
        // is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(99, ProxyStatus.status)
    }

    @Test
    fun timeLimitEndsTheConnection() {
        // The config's limit of 0 minutes: the disconnect work runs as soon as the connection is made.
        val config = File(Backend.data, "config.json")
        val given = config.readText()
        try {
            // Sets the limit to 0 whatever number and spacing the file holds.
            config.writeText(given.replace(Regex(""""vpnLimitTime":\s*\d+"""), "\"vpnLimitTime\": 0"))
            val home = openHome()
            // The config is fetched again so the manager sees the edited limit. The finally block
            // restores the file and fetches again for later tests.
            runBlocking { D101ConfigManager.requestConfig() }
            home.binding.toggleBtn.performClick()
            // With the limit at 0, the disconnect work succeeds as soon as it runs, and the status
            // then returns to 99.
            waitUntil { disconnectWork() == WorkInfo.State.SUCCEEDED }
            waitUntil { ProxyStatus.status == 99 }
            // A stop by the time limit opens no result page.
            shadowOf(Looper.getMainLooper()).idle()
            assertNull(shadowOf(home).nextStartedActivity)
        } finally {
            config.writeText(given)
            runBlocking { D101ConfigManager.requestConfig() }
        }
    }
}
