/*
 * Walks through the app's start as a user would, in one Robolectric test. It goes from the
 * launcher to agreeing on the privacy screen, then the splash, then Home showing a served server,
 * and then to the background and back. Each step takes the intent the previous screen started and
 * builds that activity from it. Only then does it tear the previous one down, mirroring a real
 * hand-over. Along the way it checks what the start job stored against the files Backend serves,
 * and it saves a PNG of every screen reached.
 */
package com.free.speedfiy

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import bb.LifecycleManager
import com.core.ikev2.provide.Ikev2CertHelper
import com.core.uniteproxy.UniteProxyManager
import com.crypt.D101CryptUtils
import com.free.d101base.expand.sp
import com.free.d101base.utils.GsonUtils
import com.free.d101net.bean.BlackFilterBean
import com.free.d101net.bean.IpDataBean
import com.free.d101net.bean.ProxyDataBean
import com.free.speedfiy.component.App
import com.free.speedfiy.manager.D101IpManager
import com.free.speedfiy.manager.D101ProxyManager
import com.free.speedfiy.manager.stopEarlierJobs
import com.free.speedfiy.ui.activity.HomeActivity
import com.free.speedfiy.ui.activity.PrivacyActivity
import com.free.speedfiy.ui.activity.StartActivity
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import proxystatus.ProxyStatus
import testsupport.Backend
import testsupport.waitUntil

/**
 * The app as it starts here: the manifest's App, its launcher, the privacy screen, the splash and
 * Home with a server from the backend stand-in; then back from the background. Writes a PNG of
 * each screen reached to target/screens/. The README's `./run` runs this against its own stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class AppTour {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val looper = shadowOf(Looper.getMainLooper())
    /**
     * Numbers the screenshots in the order taken, so the file names sort by step.
     */
    private var shots = 0

    @Test
    fun launcherAgreesToPrivacyThenSplashOpensHomeWithAServerAndComesBackFromTheBackground() {
        // Robolectric keeps objects across tests: stop the jobs earlier tests left running (and the start
        // job this App's onCreate launched), forget their activities, and start this App afresh.
        stopEarlierJobs()
        LifecycleManager.activities.clear()
        LifecycleManager.callbacks.retainAll { it === app }
        // startedCount is private and static; resetting it lets LifecycleManager count this test's
        // activities from zero.
        LifecycleManager::class.java.getDeclaredField("startedCount").apply { isAccessible = true }.setInt(null, 0)
        StartActivity.firstLaunch = true
        // 99 is the state that VpnStates.describe labels IDLE.
        ProxyStatus.status = 99
        sp.edit().clear().commit()
        // The job is kept so its remaining work can be joined before its results are checked.
        val startJob = (app as App).doAsyncJob()

        val launcher = Robolectric.buildActivity(StartActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        screenshot(launcher.get())
        val privacy = Robolectric.buildActivity(PrivacyActivity::class.java, next(PrivacyActivity::class.java)).setup()
        launcher.pause().stop().destroy()
        screenshot(privacy.get())
        // single() fails the test unless the privacy screen has exactly one Button, which is the
        // one clicked.
        views(privacy.get().window.decorView).filterIsInstance<Button>().single().performClick()
        assertTrue(sp.getBoolean("IS_AGREE_PRIVACY", false))

        // Taken before the splash is built, so the check below covers the whole run of the bar.
        val before = SystemClock.uptimeMillis()
        val splash = Robolectric.buildActivity(StartActivity::class.java, next(StartActivity::class.java)).setup()
        privacy.pause().stop().destroy()
        screenshot(splash.get())
        // No ad can show, so the bar runs START_ANIM_LIMIT seconds of the app's clock (Robolectric's
        // frames advance it), then after a second's pause (a coroutine delay: real time here) Home opens.
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        // With the default of 3, at least 3000 ms of uptime must have passed.
        assertTrue(SystemClock.uptimeMillis() - before >= sp.getInt("START_ANIM_LIMIT", 3) * 1000L)
        val home = Robolectric.buildActivity(HomeActivity::class.java, next(HomeActivity::class.java)).setup()
        splash.pause().stop().destroy()

        val proxyData = GsonUtils.gson.fromJson(File(Backend.data, "proxy.json").readText(), ProxyDataBean::class.java)
        val freeServers = proxyData.servers!!
        val shown = shownServer(home.get())
        // The shown server must match a served free server on both country and alias, not on just
        // one of them.
        assertTrue(shown.toString(), freeServers.any { it.country == shown.first && it.alisa_name == shown.second })
        println("AppTour: Home shows ${shown.first} ${shown.second}")
        // The ping upload follows the pings on its own coroutine.
        waitUntil { Backend.uploads().contains("\"alias\":\"${shown.second}\"") }
        // The rest of the start job: the ad id (no Play services: empty), the cert (the served cert_ver is
        // newer than none), the IP info and the black list, as the stand-in serves them.
        runBlocking { startJob.join() }
        assertEquals("", sp.getString("ADVERTISING_ID", null))
        assertEquals(proxyData.cert_ver, sp.getInt("CERT_VER", 0))
        // The saved cert is stored encrypted; decrypting it must give back exactly the served
        // text.
        val cert = String(D101CryptUtils.decryptData(app.openFileInput("Local_Cert_File").readBytes()))
        val servedCert = File(Backend.data, "cert.txt").readText()
        assertEquals(servedCert, cert)
        // single() also requires the served cert to have exactly one ikev2_user line.
        val ikev2User = servedCert.lines().single { it.startsWith("ikev2_user=") }.substringAfter("=")
        assertEquals(ikev2User, Ikev2CertHelper.username)
        // The next start reads the saved cert into the same places.
        Ikev2CertHelper.saveUsername(null)
        runBlocking { (app as App).setVpnCoreCert() }
        assertEquals(ikev2User, Ikev2CertHelper.username)
        val isCn = GsonUtils.gson.fromJson(File(Backend.data, "ip.json").readText(), IpDataBean::class.java)
            .dcountry.equals("cn", ignoreCase = true)
        // IS_CN's default is the opposite of the expected value, so a missing key fails instead of
        // passing by default.
        assertEquals("127.0.0.1" to isCn, sp.getString("S_P_I_P", null) to sp.getBoolean("IS_CN", !isCn))
        // Runs queued main-thread work so that the posted LiveData value is set.
        looper.idle()
        assertEquals(isCn, D101IpManager.cnStateLiveData.value)
        val blackList = GsonUtils.gson.fromJson(File(Backend.data, "blacklist.json").readText(), BlackFilterBean::class.java).list!!
        // The app filter must hold every blacklisted package, though it may hold more.
        assertTrue(UniteProxyManager.getProxy().filterApps.containsAll(blackList))
        screenshot(home.get())

        // To the background and back: the start screen shows again and the servers are refreshed.
        val pings = pingUploads()
        home.pause().stop()
        home.restart()
        // Home's restart starts the start screen, which is built from that intent while Home is
        // stopped underneath.
        val again = Robolectric.buildActivity(StartActivity::class.java, next(StartActivity::class.java)).setup()
        home.stop()
        screenshot(again.get())
        waitUntil { pingUploads() > pings }
        looper.idle()
        waitUntil { D101ProxyManager.pingFinishedLive.value == true }
        // It closes itself and the Home below it shows again.
        waitUntil { again.get().isFinishing }
        // When the start screen finishes it starts no activity; the Home below it is reused.
        assertNull(shadowOf(app).peekNextStartedActivity())
        again.pause()
        home.restart().resume()
        again.stop().destroy()
        screenshot(home.get())
    }

    /**
     * nextStartedActivity removes the intent from the queue, so each call consumes one start; a
     * wrong or absent activity fails here.
     */
    private fun next(activity: Class<out Activity>): Intent {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(activity.name, intent?.component?.className)
        return intent
    }

    /**
     * Counts occurrences by splitting: two ping uploads give three pieces, so the result is 2.
     */
    private fun pingUploads() = Backend.uploads().split("\"path\":\"upload/ping\"").size - 1

    /** The country and alias Home's server row shows, once it shows one. */
    private fun shownServer(home: HomeActivity): Pair<String, String> {
        // The walk is depth-first, so the first TextView is the country and the second is the
        // alias.
        val texts = views(home.binding.serverView).filterIsInstance<TextView>().toList()
        // The list is taken once, and the wait rereads these same views until all of them have
        // text.
        waitUntil { texts.all { it.text.isNotEmpty() } }
        return texts[0].text.toString() to texts[1].text.toString()
    }

    /**
     * A pre-order walk: the view itself, then each child's subtree in child order.
     */
    private fun views(view: View): Sequence<View> = sequenceOf(view) +
        ((view as? ViewGroup)?.let { group -> (0 until group.childCount).asSequence().flatMap { views(group.getChildAt(it)) } }
            ?: emptySequence())

    /** Draws the activity's window at 1080x1920 into target/screens/<n>-<Activity>.png. */
    private fun screenshot(activity: Activity) {
        val view = activity.window.decorView
        // 360dp by 640dp at xxhdpi's factor of 3 is 1080 by 1920 pixels, the size forced here.
        view.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the test run's working directory.
        val dir = File("target/screens").apply { mkdirs() }
        // ++shots numbers the files from 1.
        File(dir, "${++shots}-${activity.javaClass.simpleName}.png").outputStream().use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }
}
