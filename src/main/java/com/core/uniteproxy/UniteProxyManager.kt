package com.core.uniteproxy

import android.app.Application
import android.content.Context
import com.core.uniteproxy.helper.UniteProxyHelper
import com.core.uniteproxy.obj.ConnectResult
import listener.ByteCountListener
import listener.VpnStateListener

/**
 * Entry point of the proxy core: listener registry (through one UniteProxyHelper), the results of
 * the last connect, the app filter and the saved list of proxied apps.
 */
object UniteProxyManager {
    private const val PREFS = "unite_proxy"

    internal val helper = UniteProxyHelper()

    /** The activity the connection notification opens. */
    @Volatile
    var targetActivity: Class<*>? = null
        private set

    /** Every attempt of the last start, in order; replaced as a whole. */
    @Volatile
    var connectResults: List<ConnectResult> = emptyList()
        internal set

    val proxyRepository = ProxyRepository()

    private val proxy = UniteProxy()

    fun setActivityClass(clazz: Class<*>) {
        targetActivity = clazz
    }

    fun getProxy(): UniteProxy = proxy

    fun addStateListener(listener: VpnStateListener) = helper.addStatusListener(listener)

    fun removeStateListener(listener: VpnStateListener) = helper.removeStatusListener(listener)

    fun addByteCountListener(listener: ByteCountListener) = helper.addByteCountListener(listener)

    fun removeByteCountListener(listener: ByteCountListener) = helper.removeByteCountListener(listener)

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    class UniteProxy internal constructor() {
        /** Packages kept out of the proxy. */
        @Volatile
        var filterApps: Set<String> = emptySet()
            private set

        fun setFilterApps(context: Context, apps: HashSet<String>) {
            filterApps = HashSet(apps)
            prefs(context).edit().putStringSet("FILTER_APPS", HashSet(apps)).apply()
        }
    }

    class ProxyRepository internal constructor() {
        /** The packages the user chose to send through the proxy. */
        fun queryInstalledAppsProxy(app: Application): Collection<String> =
            HashSet(prefs(app).getStringSet("PROXY_APPS", null) ?: emptySet())

        fun updateProxyApps(app: Application, packages: HashSet<String>) {
            prefs(app).edit().putStringSet("PROXY_APPS", HashSet(packages)).apply()
        }
    }
}
