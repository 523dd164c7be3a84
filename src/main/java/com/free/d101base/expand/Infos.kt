/*
 * Lazily computed app and device facts, each read once from app, Build, telephony, locale or
 * network-interface state and then cached for the process. Every value that touches app needs app
 * assigned before its first read. Lookups that can throw fall back to fixed defaults such as 1,
 * "1.0.0", false or an empty string.
 */
package com.free.d101base.expand

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import java.net.NetworkInterface
import java.util.Collections

val pkgName:String by lazy { app.packageName }

val sdkVersion by lazy { Build.VERSION.SDK_INT }

/**
 * On API 28 and up the long version code is truncated to Int; older releases use the deprecated
 * int field.
 */
val verCode:Int by lazy {
    return@lazy try {
        val packageInfo = app.packageManager.getPackageInfo(pkgName, 0)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)packageInfo.longVersionCode.toInt() else packageInfo.versionCode
    }catch (e:PackageManager.NameNotFoundException){
        e.printStackTrace()
        1
    }
}
val verName:String by lazy {
    return@lazy try {
        app.packageManager.getPackageInfo(pkgName, 0).versionName
    }catch (e:PackageManager.NameNotFoundException){
        e.printStackTrace()
        "1.0.0"
    }
}

/**
 * Reads the app's own configuration, unlike countryCode, which reads the system Resources and so
 * reflects the device locale.
 */
val language:String by lazy {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)app.resources.configuration.locales[0].language else app.resources.configuration.locale.language
}

val appName:String by lazy {
    return@lazy try {
        app.applicationInfo.loadLabel(app.packageManager).toString()
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
        "VPN-Speedfiy"
    }
}

val andId: String by lazy { Settings.Secure.getString(app.contentResolver, Settings.Secure.ANDROID_ID) }

val simOperator by lazy {
    // Any Throwable yields an empty string instead of an operator code.
    return@lazy try{
        val manager = app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        var plmn = manager.networkOperator
        // Fall back to the SIM operator when no network operator is reported
        if (plmn.length == 0) {
            plmn = manager.simOperator
        }
        plmn
    }catch (e:Throwable){
        e.printStackTrace()
        ""
    }
}

val simCountryIso by lazy {
    return@lazy try {
        (app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).simCountryIso
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}

val countryCode:String by lazy {
    return@lazy if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)Resources.getSystem().configuration.locales[0].country else Resources.getSystem().configuration.locale.country
}

/**
 * Computed once per process, so a VPN that starts or stops later is not reflected.
 */
val isUseVpn:Boolean by lazy { checkUseVpn() }

// An active tun or ppp interface with addresses indicates a VPN
private fun checkUseVpn():Boolean{
    return try {
        val lists = NetworkInterface.getNetworkInterfaces()
        val list = Collections.list(lists)
        var useVpn = false
        for (it in list) {
            // Interfaces that are down or have no addresses are skipped; the name test is a
            // substring match, so names like tun0 or ppp0 count.
            if (it.isUp && it.interfaceAddresses.size != 0) {
                if (it.name.contains("tun") || it.name.contains("ppp")) {
                    useVpn = true
                    break
                }
            }
        }
        useVpn
    } catch (e: Throwable) {
        e.printStackTrace()
        false
    }
}
