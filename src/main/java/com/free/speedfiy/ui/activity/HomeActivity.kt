/*
 * Runs the home screen that starts and stops the proxy connection and shows the chosen server, the
 * connection timer, ads and update prompts. Taps on the toggle button and the animation are
 * forwarded to the slide view's click. That click either asks to disconnect or runs the
 * pre-connect checks and then onSlideListener, which starts the proxy (after an optional
 * interstitial) or stops it. observeVpnState turns each state value from the view model into UI
 * changes. The shared flags isFirstRun and reconnectAfterStop decide whether a stop or a finished
 * connect animation opens the result page, is ignored, or triggers an automatic reconnect.
 */
package com.free.speedfiy.ui.activity

import ad.AdConfig
import android.animation.Animator
import android.content.Intent
import android.net.VpnService
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import callback.FullScreenCallbackAdapter
import com.airbnb.lottie.LottieDrawable
import com.core.uniteproxy.UniteProxyInstance
import com.free.d101ads.AdManager
import com.free.d101ads.adapter.ForSmallAdCheckAdapter
import com.free.d101base.base.BaseBindingActivity
import com.free.d101base.expand.sp
import com.free.speedfiy.manager.D101ProxyManager
import com.free.speedfiy.ui.dialog.UpdateDialog
import com.free.speedfiy.ui.vm.HomeVModel
import com.free.speedfiy.utils.TimingUtils
import com.free.speedfiy.widget.SlideToggleView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.speedfiymax.app.R
import ui.binding.ActivityHomeBinding
import dialogs.AskDisconnectDialog
import dialogs.AttentionDialog
import dialogs.ConnectFailDialog
import event.BaseEvent
import events.StopProxyEvent
import events.ToggleProxyEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import log.AdLogger
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import proxystatus.ProxyStatus
import snackbar.TopSnackbar
import vpnstate.VpnStates

/**
 * The activity is both the release and the toggle listener of its own SlideToggleView, so the
 * view's onOpenBeforeListener, onCloseBeforeListener and onSlideListener callbacks all land here.
 */
class HomeActivity : BaseBindingActivity<ActivityHomeBinding>(), SlideToggleView.OnSlideReleaseListener, SlideToggleView.OnSlideToggleListener {
    val viewModel by viewModels<HomeVModel>()
    /**
     * One instance is reused: the 100 branch re-adds it after clearing the animation's listeners,
     * and the 99 branch removes it before cancelling.
     */
    val connectedAnimatorListener: ConnectedAnimatorListener by lazy { ConnectedAnimatorListener() }
    /**
     * Set only by a ToggleProxyEvent while connected. The 99 branch reads it and clears it, and a
     * true value makes that branch click the slide view again so the stop is followed by a new
     * connect.
     */
    var reconnectAfterStop = false
    val attentionDialog: AttentionDialog by lazy { AttentionDialog(this) }
    val askDisconnectDialog: AskDisconnectDialog by lazy { AskDisconnectDialog(this) }
    val connectFailDialog: ConnectFailDialog by lazy { ConnectFailDialog(this) }
    val updateDialog: UpdateDialog by lazy { UpdateDialog(this) }
    /**
     * While true, the next end of the connected animation or the next 99 state only clears the
     * flag instead of calling toNextPage. It starts true and is set true again by event-driven
     * stops, by a close without a connection and by the 103 state.
     */
    var isFirstRun = true

    override fun initData() {
        // Must stay paired with the unregister in onDestroy; onMessageEvent then receives
        // BaseEvent posts on the main thread.
        EventBus.getDefault().register(this)

        // The callback may receive null when no ad is available, and only a non-null config is
        // shown.
        ForSmallAdCheckAdapter(lifecycle, lifecycleScope, "AD_HOME") { ad: AdConfig? ->
            if (ad != null) {
                showSmallAd(ad)
            }
        }

        // The update check and the core setup run concurrently. initJob ends in observeVpnState,
        // so this coroutine stays suspended for as long as that collection runs.
        lifecycleScope.launch {
            val checkAsync = async { checkUpdate() }
            val initAsync = async { initJob() }
            joinAll(checkAsync, initAsync)
        }
    }

    fun openResultPage() {
        startActivity(Intent(this@HomeActivity, ResultActivity::class.java))
    }

    /**
     * Sends the task to the background instead of finishing, so this activity and its
     * lifecycleScope collectors stay alive.
     */
    override fun onBackPressed() {
        moveTaskToBack(true)
    }

    /**
     * Hands the view model a proxy instance, then links the server LiveData before starting the
     * VPN state collection, which suspends this call.
     */
    suspend fun initJob() {
        AdLogger.log("$localClassName >>> initJob()")
        viewModel.initCore(UniteProxyInstance(this@HomeActivity))
        D101ProxyManager.freeFastServerLive.observe(this@HomeActivity) {
            // A fast-server value is published to serverHolder only once the node list has a
            // value; otherwise the servers are refreshed and a later emission is awaited.
            if (D101ProxyManager.freeNodesLive.value != null) {
                HomeVModel.serverHolder.setValue(it)
            } else {
                D101ProxyManager.refreshServer()
            }
        }
        HomeVModel.serverHolder.observe(this@HomeActivity) {
            binding.serverView.setServer(it.country, it.alisa_name)
        }
        //开启监听
        observeVpnState()
    }

    override fun initView(binding: ActivityHomeBinding) {
        binding.toolbar.setTitle(R.string.app_name)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationIcon(R.mipmap.ic_menu)
        binding.toolbar.setNavigationOnClickListener { view ->
            startActivity(Intent(this@HomeActivity, MenuActivity::class.java))
        }
        // As written this condition is true, so the toggle button is shown and, with the matching
        // check below, the slide view is hidden; button taps still reach the slide view's click
        // handler.
        binding.toggleBtn.visibility =
            if ("d101c" == "d101b" || "d101c" == "d101c") View.VISIBLE else View.GONE
        // 点击事件交给 actor 依次处理
        val toggleActor = lifecycleScope.actor<View>(Dispatchers.Main.immediate) {
            for (event in channel) {
                binding.slideToggleView.performClick()
            }
        }
        binding.toggleBtn.setOnClickListener { toggleActor.trySend(it) }
        binding.slideToggleView.visibility =
            if ("d101c" == "d101b" || "d101c" == "d101c") View.GONE else View.VISIBLE
        binding.slideToggleView.setSlideReleaseListener(this@HomeActivity)
        binding.slideToggleView.setSlideToggleListener(this@HomeActivity)
        binding.slideToggleView.bindScope(lifecycleScope)
        // Central click path: when connected it goes to the disconnect dialog; otherwise
        // onOpenBeforeListener returns true to block, and only false lets onSlideListener run with
        // status 0.
        val slideActor = lifecycleScope.actor<View>(Dispatchers.Main.immediate) {
            for (event in channel) {
                if (ProxyStatus.isConnected()) {
                    onCloseBeforeListener()
                } else if (!onOpenBeforeListener()) {
                    onSlideListener(this@HomeActivity.binding.slideToggleView, 0)
                }
            }
        }
        binding.slideToggleView.setOnClickListener { slideActor.trySend(it) }
        val animActor = lifecycleScope.actor<View>(Dispatchers.Main.immediate) {
            for (event in channel) {
                binding.slideToggleView.performClick()
            }
        }
        binding.animView.setOnClickListener { animActor.trySend(it) }
        val serverActor = lifecycleScope.actor<View>(Dispatchers.Main.immediate) {
            for (event in channel) {
                startActivity(Intent(this@HomeActivity, ProxyActivity::class.java))
            }
        }
        binding.serverView.setOnClickListener { serverActor.trySend(it) }
        lifecycleScope.launch {
            // 显示连接计时
            TimingUtils.getTimerText().collectLatest {
                binding.downTimeTxt.text = it
            }
        }

        val netPerformanceActor = lifecycleScope.actor<View>(Dispatchers.Main.immediate) {
            for (event in channel) {
                openResultPage()
            }
        }
        binding.netPerformance.setOnClickListener { netPerformanceActor.trySend(it) }
    }

    /**
     * Always returns true. When connected, the stop happens only after the dialog's confirm
     * button; that stop leaves isFirstRun unchanged, so a cleared flag makes the resulting 99
     * state open the result page.
     */
    override suspend fun onCloseBeforeListener(): Boolean {
        if (ProxyStatus.isConnected()) {
            // The dialog is created once lazily, so it is dismissed and shown again, and the click
            // listener is set again on every call.
            if (askDisconnectDialog.isShowing) {
                askDisconnectDialog.dismiss()
            }
            askDisconnectDialog.show()
            askDisconnectDialog.binding.sureImg.setOnClickListener {
                askDisconnectDialog.dismiss()
                lifecycleScope.launch {
                    viewModel.stopProxy(false)
                }
            }
        } else {
            lifecycleScope.launch {
                viewModel.stopProxy(false)
                binding.slideToggleView.reset()
                isFirstRun = true
            }
        }
        return true
    }

    /**
     * A ToggleProxyEvent while connected sets both flags before stopping, so the 99 state skips
     * the result page and clicks again to reconnect. When not connected, it clicks the slide view
     * and takes the normal connect path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BaseEvent) {
        if (event is ToggleProxyEvent) {
            lifecycleScope.launch {
                if (ProxyStatus.isConnected()) {
                    isFirstRun = true
                    reconnectAfterStop = true
                    viewModel.stopProxy(false)
                } else {
                    binding.slideToggleView.performClick()
                }
            }
        } else if (event is StopProxyEvent) {
            isFirstRun = true
            lifecycleScope.launch {
                viewModel.stopProxy(false)
            }
        }
    }

    /**
     * The status argument is unused; the decision comes only from ProxyStatus.isIdle. This is the
     * only caller of stopProxy with true, while the other paths pass false.
     */
    override fun onSlideListener(view: SlideToggleView, status: Int) {
        lifecycleScope.launch {
            val isIdle = ProxyStatus.isIdle()
            AdLogger.log("HomeActivity >>> onSlideListener --> isIdle：$isIdle, current vpn state is ${VpnStates.describe(ProxyStatus.getState())}")
            if (isIdle) {
                toStartProxy()
            } else {
                viewModel.stopProxy(true)
            }
        }
    }

    /**
     * Returns true to block a connect attempt. The checks run in order: the IS_CN preference, the
     * network, the server ping state and the VPN permission, and the first one that fails stops
     * the chain.
     */
    override suspend fun onOpenBeforeListener(): Boolean = withContext(Dispatchers.Main) {
        //是中国就不连接
        if (sp.getBoolean("IS_CN", false)) {
            if (attentionDialog.isShowing) {
                attentionDialog.dismiss()
            }
            attentionDialog.show()
            attentionDialog.binding.ok.setOnClickListener {
                attentionDialog.dismiss()
            }
            return@withContext true
        }
        //没网就不连接
        if (!checkNetStatus()) {
            TopSnackbar.make(binding.root).setMessage(getString(R.string.network_poor)).setDuration(0).show()
            return@withContext true
        }
        //没有拿到服务器就不连接
        if (D101ProxyManager.pingFinishedLive
                .value == false
        ) {
            TopSnackbar.make(binding.root).setMessage(getString(R.string.server_list_data_is_loading)).setDuration(0)
                .show()
            return@withContext true
        }
        // 请求 VPN 权限，拿到权限才放行
        val permissionJob = async {
            val prepareIntent = VpnService.prepare(this@HomeActivity)
            if (prepareIntent != null) {
                startActivity(prepareIntent)
            }
            prepareIntent == null
        }
        !permissionJob.await()
    }

    /**
     * 显示插页广告，没有广告时进入结果页
     */
    suspend fun toNextPage(): Any = withContext(Dispatchers.Default) {
        checkFullAdShow()?.also {
            showFullAd(it)
        } ?: withContext(Dispatchers.Main.immediate) {
            openResultPage()
        }
    }

    /**
     * 延迟后显示插页广告，没有广告时直接开启连接
     */
    suspend fun toStartProxy(): Any = withContext(Dispatchers.Default) {
        delay(1000)
        checkFullAdShow()?.also {
            showFullAdThenStartProxy(it)
        } ?: withContext(Dispatchers.Main.immediate) {
            viewModel.startProxy()
        }
    }

    /**
     * Switches to the main thread and passes this activity to the two-argument showSmallAd.
     */
    suspend fun showSmallAd(adConfig: AdConfig) {
        withContext(Dispatchers.Main.immediate) {
            showSmallAd(adConfig, this@HomeActivity)
        }
    }

    /**
     * Only an InterstitialAd instance is shown, and its callback adapter is set to open the result
     * page. Any other ad object, or null, opens the result page immediately.
     */
    suspend fun showFullAd(adConfig: AdConfig): Any = withContext(Dispatchers.Main.immediate) {
        (adConfig.ad as? InterstitialAd)?.also {
            it.show(this@HomeActivity)
            it.fullScreenContentCallback = FullScreenCallbackAdapter {
                openResultPage()
            }
        } ?: openResultPage()
    }

    suspend fun showFullAdThenStartProxy(adConfig: AdConfig): Any? = withContext(Dispatchers.Main.immediate) {
        showFullAdThenStartProxy(adConfig, this@HomeActivity)
    }

    /**
     * A null result means there is no interstitial to show, which sends both callers down their
     * no-ad branch.
     */
    suspend fun checkFullAdShow(): AdConfig? = withContext(Dispatchers.Default) {
        CheckFullAdShowTask().run()
    }

    override fun onResume() {
        super.onResume()
        AdLogger.log("HomeActivity >>> onResume()")
        // Both placements are requested on every resume, so ads are ready for the home slot and
        // for connecting.
        AdManager.load("AD_HOME", "AD_CONNECT")
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * A new intent only repeats the update check; checkUpdate itself avoids showing a second
     * update dialog.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        lifecycleScope.launch {
            checkUpdate()
        }
    }

    /**
     * Added only in the 100 branch, so its end callback fires when the connecting loop finishes
     * its last pass after repeat count is set to 0.
     */
    inner class ConnectedAnimatorListener : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {

        }

        override fun onAnimationEnd(animation: Animator) {
            // The first end after isFirstRun was set only clears the flag; later ends go to
            // toNextPage.
            if (!isFirstRun) {
                lifecycleScope.launch {
                    toNextPage()
                }
            } else {
                isFirstRun = false
            }
            if ("d101c" != "d101b" && "d101c" != "d101c") {
                binding.downTimeTxt.setVisibility(View.VISIBLE)
                binding.stopStr.setVisibility(View.VISIBLE)
                binding.animView.setAnimation("anim/connect_success.json")
                binding.animView.setRepeatCount(LottieDrawable.INFINITE)
                binding.animView.playAnimation()
            }
            // The network performance entry appears only after the connected animation ends, and
            // the collector hides it again for any state other than 100.
            binding.netPerformance.setVisibility(View.VISIBLE)
        }

        override fun onAnimationCancel(animation: Animator) {

        }

        override fun onAnimationRepeat(animation: Animator) {

        }
    }

    /**
     * Returns true for every item, including ids that match no branch.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection.
        when (item.itemId) {
            R.id.action_vip -> {
                startActivity(Intent(this@HomeActivity, SubscriptActivity::class.java))
            }
            R.id.action_location -> {
                startActivity(Intent(this@HomeActivity, ProxyActivity::class.java))
            }
            R.id.action_clean -> {
                startActivity(Intent(this@HomeActivity, CleanActivity::class.java))
            }
        }
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    override fun onStop() {
        super.onStop()
        // Only containers that are visible are cleared, removing their ad views and hiding them
        // whenever the activity stops.
        if (binding.smallAdContainer.visibility == View.VISIBLE) {
            binding.smallAdContainer.removeAllViews()
            binding.smallAdContainer.visibility = View.GONE
        }
        if (binding.bannerAdContainer.visibility == View.VISIBLE) {
            binding.bannerAdContainer.removeAllViews()
            binding.bannerAdContainer.visibility = View.GONE
        }
    }


    /**
     * The view model decides whether an update is needed; the isShowing check stops initData and
     * onNewIntent from stacking the dialog.
     */
    suspend fun checkUpdate() {
        AdLogger.log("$localClassName >>> checkUpdate()")
        if (viewModel.checkUpdateInfo()) {
            withContext(Dispatchers.Main.immediate) {
                if (!updateDialog.isShowing) {
                    updateDialog.show()
                }
            }
        }
    }

    /**
     * 此处开始监听vpn
     */
    suspend fun observeVpnState() {
        //开启协程监听StateFlow状态值
        viewModel.vpnState.collectLatest {
            AdManager.vpnConnecting = it == 100
            AdLogger.log("VpnStateFlow is ${VpnStates.describe(it)}")
            when (it) {
                100 -> {
                    // Both jobs run in lifecycleScope, so a newer state cancels only the joins
                    // below, not the timer or the listener setup.
                    val timeJob = lifecycleScope.async {
                        //开始计时
                        TimingUtils.startTimer(this)
                    }
                    val uiJob = lifecycleScope.async {
                        //关闭异常状态弹窗
                        if (connectFailDialog.isShowing) {
                            connectFailDialog.dismiss()
                        }
                        // 当前动画播完后由 connectedAnimatorListener 切换界面
                        binding.animView.removeAllAnimatorListeners()
                        binding.animView.addAnimatorListener(connectedAnimatorListener)
                        // Setting repeat count to 0 on the looping connecting animation lets the
                        // current pass finish, which then fires onAnimationEnd.
                        binding.animView.setRepeatCount(0)
                    }
                    timeJob.join()
                    uiJob.join()
                }
                99 -> {
                    TimingUtils.cancelTimer()
                    binding.downTimeTxt.setVisibility(View.GONE)
                    binding.stopStr.setVisibility(View.GONE)
                    // A cancel also ends the animation: without this the connected listener would
                    // clear isFirstRun here, turning a server switch's reconnect into the result page.
                    binding.animView.removeAllAnimatorListeners()
                    binding.animView.cancelAnimation()
                    binding.toggleBtn.setText(getString(R.string.p_not_connected))
                    binding.slideToggleView.setStatusText(getString(R.string.p_not_connected))
                    binding.slideToggleView.reset()
                    binding.animView.setImageResource(R.mipmap.ic_unconnect)
                    // Trace for a server switch: the event set isFirstRun and reconnectAfterStop,
                    // so this branch clears isFirstRun, clicks the slide view to reconnect and
                    // clears reconnectAfterStop instead of opening the result page.
                    if (!isFirstRun) {
                        toNextPage()
                    } else {
                        isFirstRun = false
                        if (reconnectAfterStop) {
                            binding.slideToggleView.performClick()
                            reconnectAfterStop = false
                        }
                    }
                }
                103 -> {
                    //未连接
                    isFirstRun = true
                    binding.animView.cancelAnimation()
                    binding.animView.setImageResource(R.mipmap.ic_unconnect)
                    binding.toggleBtn.setText(getString(R.string.p_not_connected))
                    binding.slideToggleView.setStatusText(getString(R.string.p_not_connected))
                    binding.slideToggleView.reset()
                    binding.downTimeTxt.setVisibility(View.GONE)
                    binding.stopStr.setVisibility(View.GONE)
                    if (connectFailDialog.isShowing) {
                        connectFailDialog.dismiss()
                    }
                    connectFailDialog.show()
                    // Try again goes through the same slide click path, so all pre-connect checks
                    // run again.
                    connectFailDialog.binding.tryAgain.setOnClickListener {
                        connectFailDialog.dismiss()
                        binding.slideToggleView.performClick()
                    }
                }
                // 正在连接或正在断开
                101, 102 -> {
                    binding.animView.setAnimation("anim/connecting.json")
                    binding.animView.setRepeatCount(LottieDrawable.INFINITE)
                    binding.animView.playAnimation()
                    // The label comes from ProxyStatus.isDisconnecting rather than from which of
                    // 101 or 102 arrived.
                    val statusRes = if (ProxyStatus.isDisconnecting()) R.string.p_disconnect else R.string.p_connecting
                    val status = getString(statusRes)
                    binding.toggleBtn.setText(status)
                    binding.slideToggleView.setStatusText(status)
                }
            }
            // Any state other than 100 hides the network performance entry as INVISIBLE, so it
            // keeps its layout space.
            if (it != 100 && binding.netPerformance.visibility == View.VISIBLE) {
                binding.netPerformance.visibility = View.INVISIBLE
            }
        }
    }
}
