/*
 * Runs a network check screen and fills in its result rows as each check finishes. It asks for the
 * phone-state permission to read network info, and observes host, latency and proxy values from
 * NetVModel. In parallel on a background dispatcher it measures latency to the server held in
 * HomeVModel and looks up two packages, then writes the package results back on the main thread. A
 * small-ad adapter hands over an ad config that goes into either the native or the banner
 * container, and onStop empties both. Back presses go to the extra-check adapter while it exists,
 * and that adapter's callback finishes the activity.
 */
package com.free.speedfiy.ui.activity

import android.Manifest
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import log.AdLogger
import com.free.d101ads.AdManager
import com.free.d101ads.adapter.ForExtraCheckAdapter
import com.free.d101ads.adapter.ForSmallAdCheckAdapter
import com.free.d101ads.adapter.NavViewAdapter
import com.free.d101base.base.BaseBindingActivity
import com.free.speedfiy.ui.vm.HomeVModel
import com.free.speedfiy.ui.vm.NetVModel
import com.google.android.gms.ads.AdView
import com.speedfiymax.app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ui.binding.ActivityNetPerformBinding
import ad.AdConfig
import snackbar.TopSnackbar

class NetPerformActivity : BaseBindingActivity<ActivityNetPerformBinding>() {

    private var extraCheckAdapter: ForExtraCheckAdapter? = null
    /**
     * Each entry is matched by substring in changeFindValue, "chrome" or "katana", so a name
     * containing neither would update no row.
     */
    private val targetPackages = listOf(
        "com.android.chrome",      // Chrome
        "com.facebook.katana"      // facebook
    )
    /**
     * Registered as a field initializer because the Activity Result API needs registration before
     * the activity is started. Both branches hide the spinner and show the status image, so the
     * row stops loading whatever the answer is.
     */
    private val permissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            // viewModel is declared below, but its delegate resolves only when this callback runs,
            // after creation.
            binding.networkInfoValue.text = viewModel.readNetworkInfo(this)
            binding.netProgress.visibility = View.GONE
            binding.netStatusImg.visibility = View.VISIBLE
        } else {
            TopSnackbar.make(binding.root)
                .setMessage(getString(R.string.no_read_network_permission_toast))
                .setDuration(0)
                .show()
            binding.networkInfoValue.text = getString(R.string.unknown)
            binding.netProgress.visibility = View.GONE
            binding.netStatusImg.visibility = View.VISIBLE
        }
    }
    private val viewModel by viewModels<NetVModel>()

    override fun initView(binding: ActivityNetPerformBinding) {
        binding.toolbar.setTitle(R.string.network_performance)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationIcon(R.mipmap.ic_return)
        binding.toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    override fun initData() {
        // The result arrives later in permissionLauncher's callback, not here.
        permissionLauncher.launch(Manifest.permission.READ_PHONE_STATE)

        // This adapter is not kept in a field, and a null ad is ignored.
        ForSmallAdCheckAdapter(lifecycle, lifecycleScope, "AD_REPORT") { smallAd ->
            smallAd?.let {
                showSmallAd(it)
            }
        }

        // Kept in a field so onBackPressed can route through it.
        extraCheckAdapter = ForExtraCheckAdapter(lifecycleScope, this@NetPerformActivity) {
            this@NetPerformActivity.finish()
        }

        viewModel.hostText.observe(this) {
            binding.hostValue.text = it
        }
        viewModel.latencyText.observe(this) {
            // A latency of 42 shows as "42ms".
            val showText = "${it}ms"
            binding.latencyValue.text = showText
        }
        // The emitted value is not read, so any emission marks every proxy row as successful.
        viewModel.proxyOk.observe(this) {
            binding.proxyProgress.visibility = View.GONE
            binding.proxyStatusImg.visibility = View.VISIBLE
            binding.proxySafetyValue.text = getString(R.string.secure)
            binding.proxyFirstResult.text = getString(R.string.success)
            binding.proxySecondResult.text = getString(R.string.success)
        }
        lifecycleScope.launch(Dispatchers.Default) {
            // Latency check and package lookup run in parallel; the result is shown once both are done
            val latencyJob = async {
                val server = HomeVModel.serverHolder.value
                viewModel.measureLatency(server?.host)
            }
            val packageInfoJob = async {
                viewModel.findValues(targetPackages)
            }
            // join only waits for the latency measurement and reads no result from it. The package
            // rows therefore appear only after the measurement ends, and await supplies the
            // installed-package map.
            latencyJob.join()
            val finalResult = packageInfoJob.await()
            changeFindValue(finalResult)
        }
    }

    /**
     * Runs on the main thread because it touches views. A package missing from the map counts as
     * not installed, since null is not true. For example, chrome true and katana false gives a
     * normal-colored success on the Chrome row, a red error on the Facebook row, and the error
     * icon.
     */
    private suspend fun changeFindValue(result: Map<String, Boolean>) {
        withContext(Dispatchers.Main.immediate) {
            var allResult = true
            targetPackages.forEach {
                val installed = result[it]
                val resultText: String
                val textColor: Int
                if (installed == true) {
                    resultText = getString(R.string.success)
                    textColor = ContextCompat.getColor(this@NetPerformActivity, R.color.def_text_color)
                } else {
                    allResult = false
                    resultText = getString(R.string.error2)
                    textColor = ContextCompat.getColor(this@NetPerformActivity, R.color.proxy_red)
                }

                if (it.contains("chrome")) {
                    binding.chromeResult.text = resultText
                    binding.chromeResult.setTextColor(textColor)
                } else if (it.contains("katana")) {
                    binding.facebookResult.text = resultText
                    binding.facebookResult.setTextColor(textColor)
                }
            }
            binding.websiteProgress.visibility = View.GONE
            binding.websiteStatusImg.visibility = View.VISIBLE
            if (allResult) {
                binding.websiteStatusImg.setImageResource(R.mipmap.ic_selected_round)
            } else {
                binding.websiteStatusImg.setImageResource(R.mipmap.ic_error)
            }
        }
    }

    override fun onBackPressed() {
        // While the adapter exists, the press is handed to it and the default handling is skipped.
        // After onDestroy clears it, back behaves normally.
        extraCheckAdapter?.let {
            it.backPressed()
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        extraCheckAdapter = null
    }

    override fun onResume() {
        super.onResume()
        // Requests a load of both ad locations each time the screen resumes.
        AdManager.load("AD_HOME", "AD_REPORT")
    }

    override fun onStop() {
        super.onStop()
        // Removed ad views come back only if the small-ad adapter delivers another config.
        if (binding.smallAdContainer.visibility == View.VISIBLE) {
            binding.smallAdContainer.removeAllViews()
            binding.smallAdContainer.visibility = View.GONE
        }
        if (binding.bannerAdContainer.visibility == View.VISIBLE) {
            binding.bannerAdContainer.removeAllViews()
            binding.bannerAdContainer.visibility = View.GONE
        }
    }

    private suspend fun showSmallAd(adConfig: AdConfig) {
        withContext(Dispatchers.Main.immediate) {
            AdLogger.log("HomeActivity >>> showSmallAd() ---> location：${adConfig.location}, type：${adConfig.type}，id: ${adConfig.id}, priority：${adConfig.priority}")
            // Only "nav" and "ban" types are handled, and each hides the other container so at
            // most one shows.
            if (adConfig.type == "nav") {
                binding.smallAdContainer.visibility = View.VISIBLE
                if (binding.bannerAdContainer.isVisible) {
                    binding.bannerAdContainer.visibility = View.GONE
                }
                NavViewAdapter.Builder.create().setStyle(99).setDelay(500).show(adConfig, binding.smallAdContainer)
            } else if (adConfig.type == "ban") {
                try {
                    // The cast runs before any visibility change, so a failed cast leaves the
                    // banner container unchanged and only prints the stack trace.
                    val adView = adConfig.adView as AdView
                    binding.bannerAdContainer.visibility = View.VISIBLE
                    if (binding.smallAdContainer.isVisible) binding.smallAdContainer.visibility = View.GONE

                    binding.bannerAdContainer.addView(adView)
                } catch (error: Exception) {
                    error.printStackTrace()
                }
            }
        }
    }
}
