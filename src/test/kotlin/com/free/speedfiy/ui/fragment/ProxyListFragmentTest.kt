package com.free.speedfiy.ui.fragment

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.core.uniteproxy.UniteProxyInstance
import com.core.uniteproxy.UniteProxyManager
import com.free.d101base.expand.sp
import com.free.d101net.bean.BaseServer
import com.free.speedfiy.component.App
import com.free.speedfiy.entity.FirstNode
import com.free.speedfiy.entity.SecondNode
import com.free.speedfiy.manager.D101ConfigManager
import com.free.speedfiy.manager.D101ProxyManager
import com.free.speedfiy.ui.activity.HomeActivity
import com.free.speedfiy.ui.activity.ProxyActivity
import com.free.speedfiy.ui.vm.HomeVModel
import com.free.speedfiy.ui.vm.ProxyVModel
import com.speedfiymax.app.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import listener.VpnStateListener
import org.junit.After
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
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import pb.AskCancelDialog
import proxystatus.ProxyStatus
import testsupport.waitUntil
import java.time.Duration

/**
 * This test's App loads the server lists at its start: waits for that load, not a former test's, and
 * hands its results on (a post left on the main thread at a test's end is lost, and its LiveData
 * posts nothing more).
 */
internal fun awaitTheLists() {
    runBlocking {
        val scope = App::class.java.getDeclaredField("scope").apply { isAccessible = true }
        (scope.get(ApplicationProvider.getApplicationContext()) as CoroutineScope).coroutineContext.job.children.first().join()
    }
    shadowOf(Looper.getMainLooper()).idle()
    waitUntil { D101ProxyManager.pingFinishedLive.value == true }
}

@RunWith(RobolectricTestRunner::class)
class ProxyListFragmentTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val looper = shadowOf(Looper.getMainLooper())
    private var home: ActivityController<HomeActivity>? = null
    private val states = mutableListOf<Int>()

    @Before
    fun loaded() {
        sp.edit().clear().commit()
        awaitTheLists()
        waitUntil { D101ConfigManager.connectProfiles().isNotEmpty() }
        ShadowVpnService.setPrepareResult(null)
        UniteProxyManager.addStateListener(object : VpnStateListener {
            override fun onStateChange(state: Int) { states += state }
        })
    }

    @After
    fun idle() {
        runBlocking { UniteProxyInstance(app).stop() }
        home?.pause()?.stop()?.destroy()
    }

    private fun startHome(): HomeActivity {
        home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        waitUntil { HomeVModel.serverHolder.value != null }
        return home!!.get()
    }

    /** Starts the list screen from [open]'s intent as Android does: Home pauses, the list comes up, Home stops. */
    private fun openList(open: () -> Unit): ActivityController<ProxyActivity> {
        open()
        looper.idle()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(ProxyActivity::class.java.name, intent.component!!.className)
        home?.pause()
        return Robolectric.buildActivity(ProxyActivity::class.java, intent).setup().also { home?.stop() }
    }

    private fun backHome(list: ActivityController<ProxyActivity>) {
        assertTrue(list.get().isFinishing)
        list.pause()
        home!!.restart().start().resume()
        list.stop().destroy()
    }

    private fun page(list: ProxyActivity, position: Int): RecyclerView =
        list.supportFragmentManager.fragments.filterIsInstance<ProxyListFragment>()
            .first { it.requireArguments().getInt("FLAG_POSITION") == position }.binding.recycler
            .also { rv -> waitUntil { rv.childCount > 1 } }

    private fun row(rv: RecyclerView, id: Int, text: String): View = (0 until rv.childCount).map { rv.getChildAt(it) }
        .first { it.findViewById<TextView>(id)?.text == text }

    private fun name(node: FirstNode) = (node.second[0] as SecondNode).baseServer.country_name

    /** The check that picks [group] as a whole. */
    private fun check(rv: RecyclerView, group: FirstNode): View =
        row(rv, R.id.firstCountry, name(group)).findViewById(R.id.firstSelect)!!

    private fun otherCountry(list: List<FirstNode>) =
        list.first { it.country != HomeVModel.serverHolder.value!!.country }

    private fun serverViewText(h: HomeActivity) = (h.binding.serverView.getChildAt(1) as TextView).text.toString()

    /** The connection is up on one of [server]'s ports. */
    private fun connectedTo(server: BaseServer) = UniteProxyManager.connectResults.last { !it.isFailed }.port
        .let { it in server.oports.split(",", ":") || it in server.tports.split(",", ":") }

    @Test
    fun pickingAServerOfAnotherCountryReturnsHomeWhichConnectsToIt() {
        val h = startHome()
        val list = openList { h.binding.serverView.performClick() }
        val group = otherCountry(D101ProxyManager.freeProxyNodeList)
        val rv = page(list.get(), 0)
        row(rv, R.id.firstCountry, name(group)).performClick()
        looper.idle()
        val server = (group.second[0] as SecondNode).baseServer
        row(rv, R.id.secondAlias, server.alisa_name).performClick()
        looper.idle()

        assertEquals(server, HomeVModel.serverHolder.value)
        assertEquals(D101ProxyManager.freeProxyNodeList.indexOf(group), ProxyVModel.lastFreeIndex)
        backHome(list)
        assertEquals(server.alisa_name, serverViewText(h))
        waitUntil { ProxyStatus.isConnected() }
        assertTrue(connectedTo(server))
    }

    @Test
    fun whileConnectedAPickAsksNamingBothCountriesThenReconnects() {
        val h = startHome()
        h.binding.toggleBtn.performClick()
        waitUntil { ProxyStatus.isConnected() }
        val from = HomeVModel.serverHolder.value!!
        val list = openList { shadowOf(h).clickMenuItem(R.id.action_location) }
        val group = otherCountry(D101ProxyManager.freeProxyNodeList)
        check(page(list.get(), 0), group).performClick()
        looper.idle()

        val dialog = ShadowDialog.getLatestDialog() as AskCancelDialog
        assertEquals("Disconnect from ${from.country_name} and connect to ${name(group)}?", dialog.binding.desc.text)
        assertEquals(from, HomeVModel.serverHolder.value)
        states.clear()
        dialog.binding.rightTxt.performClick()
        looper.idle()
        val to = (group.second[0] as SecondNode).baseServer
        assertEquals(to, HomeVModel.serverHolder.value)
        backHome(list)
        waitUntil { states.lastOrNull() == 100 }
        assertEquals(listOf(102, 99, 101, 100), states)
        assertTrue(connectedTo(to))
        assertEquals(to.alisa_name, serverViewText(h))

        // A server of the other list while connected: the same question, naming the connected country.
        val again = openList { h.binding.serverView.performClick() }
        again.get().findViewById<View>(R.id.proTab)!!.performClick()
        looper.idle()
        val pro = otherCountry(D101ProxyManager.proProxyNodeList)
        check(page(again.get(), 1), pro).performClick()
        looper.idle()
        assertEquals("Disconnect from ${to.country_name} and connect to ${name(pro)}?",
            (ShadowDialog.getLatestDialog() as AskCancelDialog).binding.desc.text)
    }

    @Test
    fun aHeaderTapWithNoFastServerLocatedDoesNothing() {
        val list = Robolectric.buildActivity(ProxyActivity::class.java).setup()
        val header = page(list.get(), 0).getChildAt(0)
        val fast = D101ProxyManager.freeFastIndex
        D101ProxyManager.freeFastIndex = -1
        try {
            header.performClick()
            looper.idle()
        } finally {
            D101ProxyManager.freeFastIndex = fast
        }
        assertFalse(list.get().isFinishing)
        // The header goes on working: once a fast server is located, a tap (a second later) picks it.
        looper.idleFor(Duration.ofSeconds(1))
        header.performClick()
        looper.idle()
        assertTrue(list.get().isFinishing)
    }

    @Test
    fun picksWaitForTheRefreshAndSlowServersAskFirst() {
        val list = Robolectric.buildActivity(ProxyActivity::class.java).setup()
        val rv = page(list.get(), 0)
        val before = HomeVModel.serverHolder.value
        val group = D101ProxyManager.freeProxyNodeList.first { it.second.size == 1 && it.country != before?.country }
        val pick = check(rv, group)

        D101ProxyManager.pingFinishedLive.value = false
        try {
            pick.performClick()
            looper.idle()
        } finally {
            D101ProxyManager.pingFinishedLive.value = true
        }
        assertEquals("The server is refreshing, please click again later  Update Servers", ShadowToast.getTextOfLatestToast())

        // The group's first server stands for it: 500 and 1000 ms are both slow.
        val server = (group.second[0] as SecondNode).baseServer
        for (ping in listOf(500f, 1000f)) {
            server.ping = ping
            pick.performClick()
            looper.idle()
            val dialog = ShadowDialog.getLatestDialog() as AskCancelDialog
            assertTrue(dialog.isShowing)
            assertTrue(dialog.binding.desc.text.contains("slow"))
            assertEquals(before, HomeVModel.serverHolder.value)
            dialog.binding.leftTxt.performClick()
        }
        pick.performClick()
        looper.idle()
        (ShadowDialog.getLatestDialog() as AskCancelDialog).binding.rightTxt.performClick()
        looper.idle()
        assertEquals(server, HomeVModel.serverHolder.value)
        assertTrue(list.get().isFinishing)
    }
}
