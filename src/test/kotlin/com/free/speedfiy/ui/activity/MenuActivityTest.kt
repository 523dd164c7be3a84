/*
 * Follows the home toolbar's navigation icon to the menu screen. It checks that the menu's two
 * rows show the proxy-apps and network-performance labels in that order, and that each row starts
 * its own screen. Started intents are read from the application shadow, each read consuming one.
 */
package com.free.speedfiy.ui.activity

import android.app.Application
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.view.children
import androidx.test.core.app.ApplicationProvider
import com.free.d101base.expand.sp
import com.speedfiymax.app.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MenuActivityTest {
    @Test
    fun homeNavigationIconOpensTheMenuWhoseRowsOpenTheirScreens() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        sp.edit().clear().putBoolean("IS_AGREE_PRIVACY", true).commit()
        // The controller is kept so home can be paused, stopped and destroyed at the end.
        val homeController = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = homeController.get()
        // The navigation icon is the toolbar's ImageButton child.
        home.binding.toolbar.children.first { it is ImageButton }.performClick()
        val menuIntent = shadowOf(app).nextStartedActivity
        assertEquals(MenuActivity::class.java.name, menuIntent.component!!.className)

        val menu = Robolectric.buildActivity(MenuActivity::class.java, menuIntent).setup().get()
        // The rows are the children of the content view's root layout, in on-screen order.
        val rows = (menu.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).children.toList()
        assertEquals(listOf(app.getString(R.string.select_proxy_apps), app.getString(R.string.network_performance)),
            rows.map { it.findViewById<TextView>(R.id.itemText).text.toString() })
        for ((row, screen) in rows.zip(listOf(ProxyFilterActivity::class.java, NetPerformActivity::class.java))) {
            row.performClick()
            // Each row's started intent is consumed here, so the next row's check sees only its
            // own.
            assertEquals(screen.name, shadowOf(app).nextStartedActivity.component!!.className)
        }
        // Home is torn down so its observers do not outlive this test.
        homeController.pause().stop().destroy()
    }
}
