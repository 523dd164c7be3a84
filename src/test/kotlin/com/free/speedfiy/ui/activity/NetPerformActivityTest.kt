/*
 * Tests the network-check screen in two setups. One has the phone-state permission granted, a
 * reachable host and both checked apps installed. The other has the permission denied, an
 * unresolvable host and one app missing. open() clears preferences, sets the selected server's
 * host, installs the given packages and starts the screen. It lets the caller act on the fresh
 * activity, then waits for both status images to show, which marks the checks as finished.
 */
package com.free.speedfiy.ui.activity

import android.Manifest
import android.app.Application
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.widget.ImageButton
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.test.core.app.ApplicationProvider
import com.free.d101base.expand.sp
import com.speedfiymax.app.R
import com.free.d101net.bean.BaseServer
import com.free.speedfiy.ui.vm.HomeVModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testsupport.waitUntil

@RunWith(RobolectricTestRunner::class)
class NetPerformActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * answer runs after setup but before the wait, so a test can reply to a permission request the
     * screen makes while starting.
     */
    private fun open(host: String, vararg installed: String, answer: (NetPerformActivity) -> Unit = {}): NetPerformActivity {
        sp.edit().clear().commit()
        // The screen checks the host of whichever server HomeVModel.serverHolder holds.
        HomeVModel.serverHolder.value = BaseServer(host = host)
        for (pkg in installed) {
            // Only packages installed here count as present, so every package left out is missing.
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = pkg
                applicationInfo = ApplicationInfo().apply { packageName = pkg }
            })
        }
        val activity = Robolectric.buildActivity(NetPerformActivity::class.java).setup().get()
        answer(activity)
        // Both status images become visible only after the checks complete, so this is the point
        // where the results can be read.
        waitUntil { activity.binding.websiteStatusImg.isVisible && activity.binding.proxyStatusImg.isVisible }
        return activity
    }

    @Test
    fun grantedShowsNetworkLatencyProxyAndAppChecksThenBackFinishes() {
        // With the permission already granted, no request dialog is answered and the network type
        // is filled in.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val activity = open("127.0.0.1", "com.android.chrome", "com.facebook.katana")
        val b = activity.binding
        assertNotEquals("Unknown", b.networkInfoValue.text.toString())
        assertEquals("127.0.0.1", b.hostValue.text.toString())
        assertTrue(b.latencyValue.text.matches(Regex("\\d+ms")))
        // The order is proxy safety, the two proxy checks, then the two installed apps.
        assertEquals(listOf("Secure", "Success", "Success", "Success", "Success"),
            listOf(b.proxySafetyValue, b.proxyFirstResult, b.proxySecondResult, b.chromeResult, b.facebookResult).map { it.text.toString() })
        // createdFromResId identifies which mipmap the status image was loaded from.
        assertEquals(R.mipmap.ic_selected_round, shadowOf(b.websiteStatusImg.drawable).createdFromResId)

        b.toolbar.children.first { it is ImageButton }.performClick()
        waitUntil { activity.isFinishing }
    }

    @Test
    fun deniedUnreachableAndMissingAppsShowTheFailures() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE)
        // The user answers the system's permission dialog with "deny".
        val activity = open("no-such-host.invalid", "com.android.chrome") {
            // The request the screen made while starting is answered with PERMISSION_DENIED for
            // every permission it asked for.
            val request = shadowOf(it).lastRequestedPermission
            it.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PERMISSION_DENIED))
        }
        val b = activity.binding
        // A denied permission raises this toast and leaves the network type "Unknown".
        assertEquals(app.getString(R.string.no_read_network_permission_toast), ShadowToast.getTextOfLatestToast())
        assertEquals("Unknown", b.networkInfoValue.text.toString())
        // An unanswered host reads as the server list shows it, PingUtils.UNREACHABLE.
        assertEquals("9999ms", b.latencyValue.text.toString())
        // The first package was installed and the second was not, so their checks read Success and
        // Error.
        assertEquals(listOf("Success", "Error"), listOf(b.chromeResult, b.facebookResult).map { it.text.toString() })
        assertEquals(R.mipmap.ic_error, shadowOf(b.websiteStatusImg.drawable).createdFromResId)
    }
}
