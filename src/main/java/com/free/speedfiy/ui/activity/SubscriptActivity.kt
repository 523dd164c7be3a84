/*
 * Shows the subscription page: it logs a page-view event, passes the activity, its lifecycle,
 * coroutine scope and binding to SubscriptManager, and sends close-button taps to an actor that
 * finishes the activity. initData fills priceList with three fixed weekly, monthly and yearly
 * plans, with only the monthly one flagged true.
 */
package com.free.speedfiy.ui.activity

import helper.AnalyticsHelper
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.lifecycleScope
import ui.binding.SubscriptBinding
import com.free.d101base.base.BaseBindingActivity
import com.free.speedfiy.entity.PriceBean
import com.free.speedfiy.subscription.SubscriptManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.delay

class SubscriptActivity : BaseBindingActivity<SubscriptBinding>() {
    private val priceList = ArrayList<PriceBean>()
    override fun initView(binding: SubscriptBinding) {
        AnalyticsHelper.logEvent("VIPPag_show")

        SubscriptManager(this, lifecycle, lifecycleScope,binding)
        binding.close.let {
            // Clicks are queued through an actor so that repeated taps within a second are handled one at a time.
            val closeActor =  lifecycleScope.actor<AppCompatImageView>(Dispatchers.Main.immediate){
                for (msg in channel){
                    finish()
                    delay(1000)
                }
            }
            it.setOnClickListener { view ->
                if (view is AppCompatImageView) {
                    // trySend never suspends, so the click listener returns at once; a tap sent
                    // while the actor is still in its one-second delay finds no waiting receiver
                    // and is not delivered.
                    closeActor.trySend(view)
                }
            }
        }
    }

    override fun initData() {
       priceList.add(PriceBean("","Per Week","$7.49",false))
       priceList.add(PriceBean("","Per month","$11.99",true))
       priceList.add(PriceBean("","Per Year","$59.99",false))
    }
}
