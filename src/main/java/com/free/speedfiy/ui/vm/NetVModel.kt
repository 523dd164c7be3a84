/*
 * Gathers the data of the network screen: a synchronous lookup of the network type, a latency
 * probe that posts its results to the three LiveData fields, and an installed-app check run on the
 * IO dispatcher. Because postValue is used, measureLatency may be called from any thread.
 */
package com.free.speedfiy.ui.vm

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.free.d101base.expand.app
import com.speedfiymax.app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import utils.PingUtils

/**
 * Data of the network performance screen: the network type, the latency to the selected server,
 * and which of the given apps are installed.
 */
class NetVModel : ViewModel() {
    val hostText = MutableLiveData<String>()
    val latencyText = MutableLiveData<String>()
    val proxyOk = MutableLiveData<Boolean>()

    /**
     * The active network's type, with the operator name for a mobile network, e.g. "Mobile (Carrier)".
     */
    fun readNetworkInfo(context: Context): CharSequence {
        val unknown = context.getString(R.string.unknown)
        // Transports are checked in this order, so a network that reports both Wi-Fi and VPN is
        // shown as Wi-Fi.
        return try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // When the active network has no capabilities, the unknown text is returned.
            val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return unknown
            when {
                caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "Wi-Fi"
                caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "Ethernet"
                caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                    val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                    val operator = tm?.networkOperatorName
                    if (operator.isNullOrEmpty()) "Mobile" else "Mobile ($operator)"
                }
                caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> "VPN"
                else -> unknown
            }
        } catch (e: SecurityException) {
            // Reading network state can throw SecurityException, e.g. without the network-state
            // permission; that also gives the unknown text.
            unknown
        }
    }

    /**
     * Times a connection to host and posts the host, the latency in whole milliseconds (the screen
     * adds "ms"; an unanswered host gives PingUtils.UNREACHABLE, as in the server list), and then
     * whether the host answered.
     */
    suspend fun measureLatency(host: String?) {
        // With no host, placeholders are posted and no ping runs.
        if (host.isNullOrEmpty()) {
            hostText.postValue("--")
            latencyText.postValue(PingUtils.UNREACHABLE.toInt().toString())
            proxyOk.postValue(false)
            return
        }
        // The host is posted before the ping, so the screen shows it while the measurement runs.
        hostText.postValue(host)
        val latency = PingUtils.ping(host)
        // Only values from 0 up to just below UNREACHABLE count as an answer: 85.6 posts "85" and
        // true, while UNREACHABLE itself posts false.
        val ok = latency >= 0f && latency < PingUtils.UNREACHABLE
        latencyText.postValue(latency.toInt().toString())
        proxyOk.postValue(ok)
    }

    /**
     * For each package name, whether that app is installed.
     */
    suspend fun findValues(packages: List<String>): Map<String, Boolean> = withContext(Dispatchers.IO) {
        val pm = app.packageManager
        // associateWith keeps the list order, and a duplicated name gives one entry.
        packages.associateWith {
            try {
                // Throws NameNotFoundException when the package is not installed or not visible to
                // this app.
                pm.getPackageInfo(it, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }
    }
}
