/*
 * Tests the screen that chooses which installed apps go through the proxy. Before each test the
 * preferences are cleared. The two apps and every D101FilterManager.filterPackages entry are
 * installed with labels "App <package>". Screen wraps one controller and reads the adapter's data
 * and bound rows, and tap() waits for both to flip. The choice is saved when the screen pauses and
 * read back through UniteProxyManager.proxyRepository. So saving tests pause first and poll for
 * the stored list.
 */
package com.free.speedfiy.ui.activity

import android.app.Application
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import androidx.appcompat.widget.AppCompatImageView
import androidx.test.core.app.ApplicationProvider
import com.core.uniteproxy.UniteProxyManager
import com.free.d101base.expand.sp
import com.free.speedfiy.manager.D101FilterManager
import com.speedfiymax.app.R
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
import testsupport.waitUntil
import java.time.Duration

/** waitUntil, letting the list's frames (layout, rebinds) run on the main looper's clock. */
private fun settle(condition: () -> Boolean) =
    waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); condition() }

/**
 * settle idles the main looper 20 ms on each poll, so the RecyclerView gets the frames its layout
 * and rebinds need.
 */
@RunWith(RobolectricTestRunner::class)
class ProxyFilterActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val chrome = "com.android.chrome"
    private val facebook = "com.facebook.katana"

    @Before
    fun installApps() {
        sp.edit().clear().commit()
        // The filter packages are installed too, so the block-self test can check that they stay
        // out of the saved list.
        for (pkg in listOf(chrome, facebook) + D101FilterManager.filterPackages) {
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = pkg
                applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = "App $pkg" }
            })
        }
    }

    /**
     * Holds one screen. adapter and header are getters, so they are read again on each use rather
     * than cached.
     */
    private class Screen(val controller: ActivityController<ProxyFilterActivity>) {
        val binding = controller.get().binding
        val adapter get() = binding.recyclerView.adapter as ProxyFilterActivity.FilterAdapter
        /**
         * The header is the all-check row; its image is selected only when every app is.
         */
        val header get() = adapter.headerLayout!!.findViewById<AppCompatImageView>(R.id.allCheckImg)

        fun checked(pkg: String) = adapter.data.first { it.appPackageName == pkg }.isSelected

        fun tap(pkg: String) {
            val before = checked(pkg)
            // Adapter position 0 is the header, so a package's row sits at its data index + 1.
            val row = adapter.data.indexOfFirst { it.appPackageName == pkg } + 1
            binding.recyclerView.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
            // Waits until both the item's flag and its bound check image have flipped, so the next
            // tap sees the rebound row.
            settle { checked(pkg) != before && rowBox(pkg).isSelected != before }
        }

        fun rowBox(pkg: String): AppCompatImageView {
            val row = adapter.data.indexOfFirst { it.appPackageName == pkg } + 1
            return binding.recyclerView.findViewHolderForAdapterPosition(row)!!.itemView.findViewById(R.id.checkImg)!!
        }
    }

    private fun open(): Screen {
        val controller = Robolectric.buildActivity(ProxyFilterActivity::class.java).setup()
        // More than one child means the header and at least one app row are laid out.
        settle { controller.get().binding.recyclerView.childCount > 1 }
        return Screen(controller)
    }

    /**
     * Reads what the repository stored for the installed apps.
     */
    private fun saved() = UniteProxyManager.proxyRepository.queryInstalledAppsProxy(app)

    @Test
    fun listsAppsTogglesARowAndSavesTheChoiceForNextTime() {
        val screen = open()
        val chromeRow = screen.adapter.data.first { it.appPackageName == chrome }
        assertEquals("App $chrome", chromeRow.appName)
        // On first open every app is checked, so the header is selected too.
        assertTrue(chromeRow.appIcon != null && screen.checked(facebook) && screen.header.isSelected)

        screen.tap(chrome)
        // Pausing triggers the save, which finishes asynchronously, hence the polling below.
        screen.controller.pause()
        waitUntil { saved().isNotEmpty() }
        assertTrue(facebook in saved() && chrome !in saved())

        screen.controller.stop().destroy()
        val again = open()
        // The unchecked app stays unchecked after reopening, so the header is no longer selected.
        assertFalse(again.checked(chrome) || again.header.isSelected)
        assertTrue(again.checked(facebook))
    }

    @Test
    fun headerTogglesAllAndRowsOnlySetItWhenEveryAppIsChecked() {
        val screen = open()
        // With everything checked, the header click unchecks every row.
        screen.header.performClick()
        settle { !screen.header.isSelected && !screen.rowBox(chrome).isSelected }
        assertTrue(screen.adapter.data.none { it.isSelected })
        // A second of main-looper time passes before the header is tapped again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        screen.header.performClick()
        settle { screen.header.isSelected && screen.rowBox(chrome).isSelected }
        assertTrue(screen.adapter.data.all { it.isSelected })

        // Tracing from all checked: chrome off, then facebook off, then chrome on. The header
        // stays off because facebook is still off. Facebook on makes every app checked again, and
        // the header turns back on.
        screen.tap(chrome)
        screen.tap(facebook)
        screen.tap(chrome)
        assertFalse(screen.header.isSelected)
        screen.tap(facebook)
        settle { screen.header.isSelected }
    }

    @Test
    fun blockSelfNeverSavesTheAppItselfOrTheFilterPackages() {
        // IS_BLOCK_SELF is set before the screen opens so its list is built with this flag.
        sp.edit().putBoolean("IS_BLOCK_SELF", true).commit()
        val screen = open()
        // The app itself and com.android.vending are shown checked, yet the saved list below
        // contains neither them nor any filter package.
        assertTrue(screen.checked(app.packageName) && screen.checked("com.android.vending"))
        screen.controller.pause()
        waitUntil { saved().isNotEmpty() }
        assertTrue(chrome in saved())
        assertTrue(saved().none { it == app.packageName || it in D101FilterManager.filterPackages })
    }
}
