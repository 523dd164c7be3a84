/*
 * Application class that sets notification icons and the home activity on the proxy layer when
 * constructed, then in onCreate sets up SDKs, analytics, lifecycle listeners and logging before
 * starting background startup work. That work first waits for crypto init and the ad id lookup,
 * then runs the config, server, IP, blacklist and certificate requests together. Loading the
 * certificate decrypts a stored file, or an asset when no file exists, and saves the OpenVPN and
 * IKEv2 credentials parsed from it. When the app returns to the foreground from a non-ad activity,
 * it opens StartActivity and refreshes the proxy.
 */
package com.free.speedfiy.component

import android.app.Activity
import android.app.Application
import android.content.Intent
import bb.ActivityCallbacks
import log.AdLogger
import helper.AnalyticsHelper
import utils.CertParser
import com.core.ikev2.provide.Ikev2CertHelper
import com.core.openvpn.provide.OpenCertHelper
import com.core.uniteproxy.UniteProxyManager
import com.core.uniteproxy.obj.D101NotificationFactory
import com.crypt.D101CryptUtils
import com.free.d101base.expand.activityLifecycleCallbacks
import com.free.d101base.expand.addLifecycleListener
import com.free.d101base.expand.app
import com.free.d101base.utils.AdIdUtils
import com.free.speedfiy.manager.D101ConfigManager
import com.free.speedfiy.manager.D101FilterManager
import com.free.speedfiy.manager.D101IpManager
import com.free.speedfiy.manager.D101ProxyManager
import com.free.speedfiy.ui.activity.HomeActivity
import com.free.speedfiy.ui.activity.StartActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.speedfiymax.app.R
import sdk.SdkInitializer
import java.io.FileInputStream
import java.io.FileNotFoundException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class App: Application(), ActivityCallbacks {

    /**
     * Runs on IO with a SupervisorJob, so a failed launched job does not cancel the scope or later
     * launches.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Runs when the object is constructed, before onCreate.
     */
    init {
        D101NotificationFactory.logoId = R.mipmap.ic_launcher
        D101NotificationFactory.logoConnectId  = R.mipmap.ic_connect_logo
        D101NotificationFactory.logoUnconnectId  = R.mipmap.ic_unconnect_logo
        UniteProxyManager.setActivityClass(HomeActivity::class.java)
    }


    override fun onBackground(activity: Activity) {

    }

    override fun onForeground(activity: Activity) {
        val activityName = activity.localClassName
        // Ad activities are skipped, so coming back to the app while an ad is on screen does not
        // put StartActivity on top of it.
        if (isAdActivity(activityName)) return
        activity.startActivity(Intent(activity, StartActivity::class.java))

        D101ProxyManager.refreshWhenIdle()
    }


    /**
     * Matches substrings of the local class name, so a name such as "ads.AdActivity" counts as an
     * ad activity.
     */
    fun isAdActivity(name: String)  = name.contains("AdActivity") || name.contains("NavAdActivity") || name.contains("AudienceNetworkActivity")

    fun doAsyncJob() = scope.launch {
        val cryptJob = async {
            AdLogger.log("signStr: ${D101CryptUtils.init(applicationContext)}")
        }
        val jobAdId = async { AdIdUtils.getGoogleAdId() }
        // The steps below start only after both have finished; if either one throws, awaitAll
        // throws and none of them run.
        awaitAll(cryptJob, jobAdId)

        // These children run concurrently and nothing awaits them, so the launched job completes
        // only when all of them finish.
        async {
            D101ConfigManager.requestConfig()
        }.start()
        async {
            D101ProxyManager.requestVps()
        }.start()
        async {
            D101ConfigManager.refreshConfig()
        }.start()
        async {
            // Passes the application-wide scope rather than this coroutine's scope.
            D101ConfigManager.startConfigJob(scope)
        }.start()
        async {
            D101IpManager.requestIpInfo()
        }.start()
        async {
            D101FilterManager.requestBlackList(this@App)
        }.start()

        async {
            setVpnCoreCert()
        }.start()
    }

    suspend fun setVpnCoreCert() {
        withContext(Dispatchers.IO) {
            try {
                // A missing file is not an error: it yields null, which selects the asset below.
                val certInputStream: FileInputStream? = try {
                    openFileInput("Local_Cert_File")
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                    null
                }
                // A cert file stored by the app wins over the one in the assets
                certInputStream.use { localCert ->
                    val certStr = if (localCert != null) {
                        String(D101CryptUtils.decryptData(localCert.readBytes()))
                    } else {
                        assets.open("CertData").use {
                            String(D101CryptUtils.decryptData(it.readBytes()))
                        }
                    }
                    // The certificate text is masked in the log.
                    AdLogger.log("certStr: ***")
                    // Openvpn
                    val openCertEntity = CertParser.parseOpenVpnCert(certStr)
                    OpenCertHelper.saveCert(openCertEntity)
                    AdLogger.log("openvpn username: $openCertEntity")
                    // Ikev2
                    val ikev2CertEntity = CertParser.parseIkev2Auth(certStr)
                    // The password and region are masked.
                    AdLogger.log("ikev2 username: ${ikev2CertEntity.username}, ikev2 password: ***, ikev2 server: ${ikev2CertEntity.serverAddress}, ikev2 region: ***")
                    Ikev2CertHelper.savePassword(ikev2CertEntity.password)
                    Ikev2CertHelper.saveServerAddress(ikev2CertEntity.serverAddress)
                    Ikev2CertHelper.saveUsername(ikev2CertEntity.username)
                    Ikev2CertHelper.saveRegion(ikev2CertEntity.region)
                }
            } catch (e: Exception) {
                // Decrypt, parse and asset errors are printed and swallowed, so saving can stop
                // partway; for example, if parseIkev2Auth throws, the OpenVPN cert is already
                // saved.
                e.printStackTrace()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        SdkInitializer.initialize(this)
        AnalyticsHelper.setFirebaseAnalytics(FirebaseAnalytics.getInstance(this))
        // Assigned before the next line, which registers the callbacks through it.
        app = this
        app.registerActivityLifecycleCallbacks(activityLifecycleCallbacks)
        addLifecycleListener(this)
        AdLogger.addListener(NoLogPolicy())
        // Runs last, after logging and the listeners are set up.
        doAsyncJob()
    }

}
