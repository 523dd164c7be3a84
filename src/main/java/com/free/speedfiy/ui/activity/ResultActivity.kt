/*
 * Shows the connection result screen: the server's flag and name, elapsed connection time, live
 * upload and download speeds, an optional star-rating prompt and a small native or banner ad.
 * initData wires the data sources: it registers this activity as a byte-count listener with the
 * proxy manager, observes the shared server holder and collects the timer flow. Back presses from
 * the toolbar and from the system both go first to the extra-check adapter. onResume requests ad
 * loads, onStop empties the ad containers, and onDestroy unregisters the listener and observers.
 */
package com.free.speedfiy.ui.activity

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.core.uniteproxy.UniteProxyManager
import com.free.d101ads.AdManager
import com.free.d101ads.adapter.ForExtraCheckAdapter
import com.free.d101ads.adapter.ForSmallAdCheckAdapter
import com.free.d101ads.adapter.NavViewAdapter
import com.free.d101base.base.BaseBindingActivity
import com.free.d101base.expand.pkgName
import com.free.d101base.expand.sp
import com.free.speedfiy.ui.vm.HomeVModel
import com.free.speedfiy.utils.TimingUtils
import com.free.speedfiy.widget.ScoringStarView
import com.google.android.gms.ads.AdView
import com.speedfiymax.app.R
import ad.AdConfig
import ui.binding.ActivityResultBinding
import formatter.SpeedFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listener.ByteCountListener
import log.AdLogger
import util.ExternalIntents
import util.FlagLoader

class ResultActivity : BaseBindingActivity<ActivityResultBinding>(), ByteCountListener {

    /**
     * Created in initData and set to null in onDestroy; its callback finishes the activity.
     */
    private var adapter: ForExtraCheckAdapter? = null

    override fun initView(binding: ActivityResultBinding) {
        binding.toolbar.setTitle(R.string.connect_result)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationIcon(R.mipmap.ic_return)
        binding.toolbar.setNavigationOnClickListener {
            // Falls back to the default back behaviour when the adapter is null or its call yields
            // null.
            adapter?.backPressed() ?: super.onBackPressed()
        }

        // Defaults to true, so the prompt shows until the user has rated once and false is stored.
        var serverConfigTrigger = sp.getBoolean("OPEN_SCORE_VIEW", true)
        val connectNum = sp.getInt("PROXY_CONNECT_NUM", 0)
        // After every 100 connections the rating view is shown again and the counter starts over
        if (connectNum >= 100) {
            sp.edit().putInt("PROXY_CONNECT_NUM", 0).apply()
            serverConfigTrigger = true
        }
        binding.scoringViewLayout.root.visibility = if (!serverConfigTrigger) View.GONE else View.VISIBLE
        if (serverConfigTrigger) {
            binding.scoringViewLayout.scoringStarView.setOnRatingChangeListener(object :
                ScoringStarView.OnRatingChangeListener {
                override fun onRatingChanged(newRating: Float) {
                    // A rating of 3 or lower opens an email to the support address; 3.5 or higher
                    // opens this package's store page.
                    if (newRating <= 3f) {
                        ExternalIntents.sendEmail(this@ResultActivity, getString(R.string.email_address))
                    } else {
                        ExternalIntents.openUrl(
                            this@ResultActivity,
                            "https://play.google.com/store/apps/details?id=" + pkgName
                        )
                    }
                    // Hiding the prompt and storing false means it comes back only after the
                    // connection counter reaches 100 again.
                    binding.scoringViewLayout.root.visibility = View.GONE
                    sp.edit().putBoolean("OPEN_SCORE_VIEW", false).apply()
                }
            })
        }
    }

    override fun initData() {
        UniteProxyManager.addByteCountListener(this)
        // The adapter is not kept in a field; it receives the lifecycle and scope and reports
        // configs for "AD_REPORT", and a null config shows nothing.
        ForSmallAdCheckAdapter(
            lifecycle,
            lifecycleScope,
            "AD_REPORT"
        ) { adConfig ->
            adConfig?.let {
                showSmallAd(adConfig)
            }
        }
        adapter = ForExtraCheckAdapter(lifecycleScope, this) {
            finish()
        }
        HomeVModel.serverHolder.observe(this) { server ->
            binding.connectInfoLayout.countryFlagView.setImageBitmap(FlagLoader.loadFlag(assets, server.country))
            binding.connectInfoLayout.countryNameText.text = server.country_name
        }
        lifecycleScope.launch {
            // collectLatest drops any unfinished update for an older value, so only the newest
            // timer text is applied.
            TimingUtils.getTimerText().collectLatest { time ->
                binding.connectInfoLayout.connectTimeText.text = time
            }
        }
    }

    /**
     * Switches to the main dispatcher, without a dispatch if already on it, because the callback
     * touches views. The "nav" and "ban" containers exclude each other: showing one hides the
     * other. Any other type is ignored.
     */
    private suspend fun showSmallAd(adConfig: AdConfig): Unit = withContext(Dispatchers.Main.immediate) {
        AdLogger.log("HomeActivity >>> showSmallAd() ---> location：${adConfig.location}, type：${adConfig.type}，id: ${adConfig.id}, priority：${adConfig.priority}")
        when (adConfig.type) {
            "nav" -> {
                binding.smallAdContainer.visibility = View.VISIBLE
                if (binding.bannerAdContainer.visibility == View.VISIBLE) {
                    binding.bannerAdContainer.visibility = View.GONE
                }
                NavViewAdapter.Builder
                    .create()
                    .setStyle(99)
                    .setDelay(501)
                    .show(adConfig, binding.smallAdContainer)
            }

            "ban" -> {
                try {
                    // If the ad object is not an AdView, the cast throws, the catch prints the
                    // trace, and the banner container stays unchanged.
                    val adView = adConfig.ad as AdView
                    binding.bannerAdContainer.visibility = View.VISIBLE
                    if (binding.smallAdContainer.visibility == View.VISIBLE) {
                        binding.smallAdContainer.visibility = View.GONE
                    }
                    binding.bannerAdContainer.addView(adView)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Requests loads for both the home and report locations on every resume.
        AdManager.load("AD_HOME", "AD_REPORT")
    }

    override fun onStop() {
        super.onStop()
        // Ad views are removed on stop, so after returning nothing shows until a new config
        // arrives.
        binding.let {
            if (it.smallAdContainer.visibility == View.VISIBLE) {
                it.smallAdContainer.removeAllViews()
                it.smallAdContainer.visibility = View.GONE
            }
            if (it.bannerAdContainer.visibility == View.VISIBLE) {
                it.bannerAdContainer.removeAllViews()
                it.bannerAdContainer.visibility = View.GONE
            }
        }
    }

    override fun onBackPressed() {
        adapter?.backPressed() ?: run {
            super.onBackPressed()
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        UniteProxyManager.removeByteCountListener(this)
        HomeVModel.serverHolder.removeObservers(this)
        adapter = null
        try {
            lifecycleScope.cancel()
        } catch (e: Exception) {

        }
    }

    override fun onByteCountChange(speedIn: Long, speedOut: Long, totalIn: Long, totalOut: Long) {
        // Each call launches a coroutine that waits until the activity is at least started, so
        // updates that arrive while it is stopped run on return. Upload uses speedOut, download
        // uses speedIn, and the totals are unused.
        lifecycleScope.launchWhenStarted {
            binding.connectInfoLayout.uploadSpeedText.text = SpeedFormatter.format(this@ResultActivity, speedOut, false)
            binding.connectInfoLayout.downloadSpeedText.text = SpeedFormatter.format(this@ResultActivity, speedIn, false)
        }

    }
}
