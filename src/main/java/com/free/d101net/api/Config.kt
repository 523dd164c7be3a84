package com.free.d101net.api

import com.free.d101base.expand.getAndroidId
import com.free.d101base.expand.getCountryCode
import com.free.d101base.expand.getLanguage
import com.free.d101base.expand.getPackageName
import com.free.d101base.expand.getSdkVersion
import com.free.d101base.expand.getSimCountryIso
import com.free.d101base.expand.getSimOperator
import com.free.d101base.expand.getSp
import com.free.d101base.expand.getVerCode
import com.free.d101base.expand.isUseVpn
import com.free.d101net.bean.ConfigBean
import com.free.d101net.getRetrofit
import service.ConfigApi
import response.Result
import com.google.gson.JsonObject

/** 应用配置相关API服务 */
val configApi: ConfigApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getRetrofit().create(ConfigApi::class.java) }

/** 获取配置参数（延迟初始化） */
val configParams: JsonObject by lazy {
    // Built once on first access and then reused, so every value here, including "time", is a
    // snapshot from that moment.
    JsonObject().apply {
        addProperty("andId", getAndroidId())
        addProperty("useVpn", isUseVpn())
        addProperty("countryCode", getCountryCode())
        addProperty("language", getLanguage())
        addProperty("pkgName", getPackageName())
        addProperty("simOperator", getSimOperator())
        addProperty("systemVer", getSdkVersion())
        addProperty("simCountryIso", getSimCountryIso())
        addProperty("appVer", getVerCode())
        // Empty string when no advertising ID was stored before first access; it is not refreshed
        // later.
        addProperty("adId", getSp().getString("ADVERTISING_ID", ""))
        addProperty("time", System.currentTimeMillis())
    }
}

/** 获取应用配置 */
suspend fun fetchConfig(): Result<ConfigBean> = configApi.getConfig()
