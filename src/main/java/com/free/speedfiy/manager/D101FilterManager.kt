/*
 * Builds the set of app package names to exclude from the proxy and passes it to
 * UniteProxyManager. requestBlackList runs on the IO dispatcher and uses the list from
 * fetchBlackFilter on success. On error it decrypts the bundled asset BlackData and parses it with
 * Gson as BlackFilterBean. On both paths, when the preference IS_BLOCK_SELF is true, this app's
 * own package and filterPackages are added before setFilterApps is called.
 */
package com.free.speedfiy.manager

import android.content.Context
import com.core.uniteproxy.UniteProxyManager
import com.crypt.D101CryptUtils
import com.free.d101base.expand.sp
import com.free.d101base.utils.GsonUtils
import com.free.d101net.api.fetchBlackFilter
import com.free.d101net.bean.BlackFilterBean
import result.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object D101FilterManager {
    /**
     * 额外需要过滤的
     */
    val filterPackages = listOf(
        "com.google.android.gms",
        "com.google.android.gsf",
        "com.android.vending"
    )

    //请求黑名单信息
    suspend fun requestBlackList(context: Context) = withContext(Dispatchers.IO) {
        //通过请求接口拉取配置
        when (val blackResult = fetchBlackFilter()) {
            is Result.Success -> {
                // A null list on success skips setFilterApps entirely, while the asset path below
                // falls back to an empty set; toHashSet drops duplicate names and gives a mutable
                // set for the adds.
                blackResult.data.list?.toHashSet()?.let { blackSet ->
                    if (sp.getBoolean("IS_BLOCK_SELF", false)) {
                        blackSet.add(context.packageName)
                        blackSet.addAll(filterPackages)
                    }
                    //设置网络加速过滤应用
                    UniteProxyManager.getProxy().setFilterApps(context, blackSet)
                }
            }

            is Result.Error -> {
                //如果请求失败，从本地取出配置文件
                try {
                    // A failure in opening, decrypting or parsing goes to the catch below, so
                    // setFilterApps is then not called at all.
                    context.assets.open("BlackData").use { ism ->
                        val data = D101CryptUtils.decryptData(ism.readBytes())
                        val dataStr = String(data)
                        val fromJson = GsonUtils.gson.fromJson<BlackFilterBean>(
                            dataStr,
                            GsonUtils.getParameterizedType(BlackFilterBean::class.java)
                        )
                        val blackSet = fromJson.list?.toHashSet() ?: HashSet()
                        if (sp.getBoolean("IS_BLOCK_SELF", false)) {
                            blackSet.add(context.packageName)
                            blackSet.addAll(filterPackages)
                        }
                        //设置网络加速过滤应用
                        UniteProxyManager.getProxy().setFilterApps(context, blackSet)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
