/*
 * Hosts the two server lists in a ViewPager2 and keeps the Free/Pro buttons in step with it. A
 * button click only sets the pager's page, and the page change callback then restyles the buttons,
 * so taps and swipes take the same path.
 */
package com.free.speedfiy.ui.activity

import android.os.Bundle
import android.widget.Button
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat.requireViewById
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.free.speedfiy.ui.fragment.ProxyListFragment
import com.free.speedfiy.ui.vm.ProxyVModel
import com.speedfiymax.app.R

/**
 * The server list screen: two ProxyListFragment pages, free (0) and pro (1), switched by the
 * Free/Pro buttons or by swiping. The pages share this activity's viewModel.
 */
class ProxyActivity : AppCompatActivity() {

    val viewModel by viewModels<ProxyVModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_proxy)
        requireViewById<Toolbar>(this, R.id.proxyToolbar).setNavigationOnClickListener { finish() }

        val pager = requireViewById<ViewPager2>(this, R.id.proxyPager)
        // A button's index is its page position, so the order here must match the page order.
        val tabs = listOf<Button>(requireViewById(this, R.id.freeTab), requireViewById(this, R.id.proTab))
        pager.adapter = object : FragmentStateAdapter(this) {
            // One page per button.
            override fun getItemCount() = tabs.size

            override fun createFragment(position: Int): Fragment =
                ProxyListFragment.newInstance(position, viewModel)
        }
        tabs.forEachIndexed { index, tab -> tab.setOnClickListener { pager.currentItem = index } }
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Runs for the first page and for every change; the selected button is opaque and the
            // other is at half alpha.
            override fun onPageSelected(position: Int) {
                tabs.forEachIndexed { index, tab ->
                    tab.isSelected = index == position
                    tab.alpha = if (index == position) 1f else 0.5f
                }
            }
        })
    }
}
