/*
 * Builds a cached description of the device and app, and exposes the app-config fetch through a
 * service made once from the shared retrofit. configParams is filled on its first read and then
 * reused for the life of the process, so every value in it reflects that first moment.
 */
package com.free.d101net.api

import com.free.d101base.expand.andId
import com.free.d101base.expand.countryCode
import com.free.d101base.expand.language
import com.free.d101base.expand.pkgName
import com.free.d101base.expand.sdkVersion
import com.free.d101base.expand.simCountryIso
import com.free.d101base.expand.simOperator
import com.free.d101base.expand.sp
import com.free.d101base.expand.verCode
import com.free.d101base.expand.isUseVpn
import com.free.d101net.bean.ConfigBean
import com.free.d101net.retrofit
import service.ConfigApi
import result.Result
import com.google.gson.JsonObject

/** 应用配置相关API服务 */
val configApi: ConfigApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { retrofit.create(ConfigApi::class.java) }

/** 获取配置参数（延迟初始化） */
val configParams: JsonObject by lazy {
    JsonObject().apply {
        addProperty("andId", andId)
        addProperty("useVpn", isUseVpn)
        addProperty("countryCode", countryCode)
        addProperty("language", language)
        addProperty("pkgName", pkgName)
        addProperty("simOperator", simOperator)
        addProperty("systemVer", sdkVersion)
        addProperty("simCountryIso", simCountryIso)
        addProperty("appVer", verCode)
        // Falls back to an empty string when no advertising id has been saved under this key.
        // Because the object is cached, an id saved later never shows up here.
        addProperty("adId", sp.getString("ADVERTISING_ID", ""))
        // Evaluated only once, on first access, so this is the time of the first read and not of
        // any later request.
        addProperty("time", System.currentTimeMillis())
    }
}

/** 获取应用配置 */
suspend fun fetchConfig(): Result<ConfigBean> = configApi.getConfig()
