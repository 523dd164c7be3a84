package com.free.speedfiy.ui.activity

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Intent
import androidx.lifecycle.lifecycleScope
import ui.binding.StartBinding
import callback.FullScreenCallbackAdapter
import com.free.d101ads.AdManager
import com.free.d101base.base.BaseBindingActivity
import com.free.d101base.expand.activityStack
import com.free.d101base.expand.globalScope
import com.free.d101base.expand.sp
import com.free.speedfiy.manager.D101ConfigManager
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import log.AdLogger

class StartActivity : BaseBindingActivity<StartBinding>() {
    companion object {
        /**
         * Shared by every StartActivity instance in the process; it is cleared after the first
         * navigation to the home page.
         */
        var firstLaunch = true
    }

    private var animator: ValueAnimator? = null
    private var adLoaded = false

    override fun initData() {
        AdLogger.log("initData")
        globalScope.launch {
            // Config loading is awaited before any ad place is loaded, so AdManager.load always
            // runs after loadConfig finishes.
            val localJob = async {
                D101ConfigManager.loadConfig()
            }
            localJob.await()
            AdManager.load("AD_START", "AD_CONNECT", "AD_HOME", "AD_REPORT")
            AdLogger.log("initData async finish")
        }
    }

    override fun initView(binding: StartBinding) {
        AdLogger.log("initView")
        lifecycleScope.launch {
            showAnim()
        }
    }

    override fun onBeforeCreate() {
        AdLogger.log("onBeforeCreate")
        // Without stored privacy consent this screen closes and PrivacyActivity opens instead.
        if (!sp.getBoolean("IS_AGREE_PRIVACY", false)) {
            startActivity(Intent(this, PrivacyActivity::class.java))
            finish()
        }
    }

    /**
     * Displays an animation on the start screen.
     *
     * The width of the progress view shrinks from its current width down to 1. Once an ad for
     * "AD_START" is available the duration is cut to one second; when the animation ends either
     * the start ad or the home page is shown.
     */
    private suspend fun showAnim() = suspendCancellableCoroutine<Unit> { con ->
        binding.root.post {
            // Runs inside post so progressView has been laid out and its width is measured; before
            // layout the width would be 0.
            val anim = ValueAnimator.ofInt(binding.progressView.width, 1)
            animator = anim
            con.invokeOnCancellation {
                anim.pause()
            }
            // For example, the default limit of 3 gives a 3000 ms animation.
            val limit = sp.getInt("START_ANIM_LIMIT", 3)
            anim.duration = limit * 1000L
            val param = binding.progressView.layoutParams
            anim.addUpdateListener {
                // adLoaded is set at most once, so the duration is cut to one second only the
                // first time a start ad is seen.
                if (!adLoaded) {
                    if (AdManager.hasAdsForPlace("AD_START")) {
                        adLoaded = true
                        anim.duration = 1000L
                    }
                }
                param.width = it.animatedValue as Int
                // Reassigning layoutParams makes the view lay out again; changing the width field
                // alone would not.
                binding.progressView.layoutParams = param
            }
            anim.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {}
                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationRepeat(animator: Animator) {}
                override fun onAnimationEnd(animator: Animator) {
                    lifecycleScope.launchWhenResumed {
                        // The next step waits until the screen is resumed, also when the bar
                        // finished while it was in the background.
                        delay(1000)
                        if (adLoaded) {
                            showFullAd()
                        } else {
                            navigateToHome()
                        }
                    }
                }
            })
            anim.start()
        }

    }

    private fun showFullAd() {
        lifecycleScope.launchWhenCreated {
            val adConfig = AdManager.show("AD_START")
            // With no ad to show, the home page opens so the splash screen does not stay.
            if (adConfig == null) {
                navigateToHome()
                return@launchWhenCreated
            }
            AdLogger.log(
                "StartActivity >>> showFullAd() ---> location：${adConfig.location}, " +
                        "type：${adConfig.type}，id: ${adConfig.id}, priority：${adConfig.priority}"
            )
            when (adConfig.type) {
                "int" -> {
                    (adConfig.ad as InterstitialAd).let {
                        it.show(this@StartActivity)
                        // Navigation happens from the full-screen content callback.
                        it.fullScreenContentCallback = FullScreenCallbackAdapter {
                            navigateToHome()
                        }
                    }
                }
                "open" -> {
                    (adConfig.ad as AppOpenAd).let {
                        it.show(this@StartActivity)
                        it.fullScreenContentCallback = FullScreenCallbackAdapter {
                            navigateToHome()
                        }
                    }
                }
            }

        }
    }

    /**
     * You should override the onBackPressed method in StartActivity to return without doing anything.
     * This ensures that the user cannot navigate back from StartActivity.
     */
    override fun onBackPressed() {}

    /**
     * Starts HomeActivity and closes StartActivity.
     *
     * On the first launch HomeActivity is started directly. Otherwise it is only started when the
     * activity stack is empty or its last activity is a HomeActivity; in every other case
     * StartActivity is simply closed.
     */
    private fun navigateToHome() {
        // 如果是第一次启动直接启动页面
        if (!firstLaunch) {
            // The empty check comes first so last is never read from an empty stack.
            val shouldOpenHome = activityStack.activities.isEmpty() ||
                    activityStack.activities.last.let { lastActivity ->
                        AdLogger.log("isHomePageOnTop -> activity name: ${lastActivity.localClassName}")
                        // Matched by substring of the class name.
                        lastActivity.localClassName.contains("HomeActivity")
                    }
            if (!shouldOpenHome) {
                finish()
                return
            }
        }
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
        firstLaunch = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pausing stops further update callbacks from resizing the progress view.
        if (animator?.isRunning == true) {
            animator?.pause()
        }
        animator = null
    }
}
