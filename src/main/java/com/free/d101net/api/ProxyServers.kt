/*
 * Holds three ProxyApi instances, each built from its own Retrofit (proxyOneRetrofit,
 * proxyTwoRetrofit, proxyThreeRetrofit), and starts a proxy-list request on the one picked by a
 * number. requestProxyDataAsync launches the call inside the caller's scope and hands back the
 * Deferred. The caller decides when to await it, and cancelling the scope cancels the request.
 * proxyParams is built on first read and then cached.
 */
package com.free.d101net.api

import com.free.d101base.expand.andId
import com.free.d101base.expand.countryCode
import com.free.d101base.expand.pkgName
import com.free.d101base.expand.sdkVersion
import com.free.d101base.expand.verCode
import com.free.d101net.bean.ProxyDataBean
import com.free.d101net.proxyOneRetrofit
import com.free.d101net.proxyThreeRetrofit
import com.free.d101net.proxyTwoRetrofit
import service.ProxyApi
import result.Result
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

/** 代理服务器相关API服务 */
val proxyOneApi: ProxyApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { proxyOneRetrofit.create(ProxyApi::class.java) }
val proxyTwoApi: ProxyApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { proxyTwoRetrofit.create(ProxyApi::class.java) }
val proxyThreeApi: ProxyApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { proxyThreeRetrofit.create(ProxyApi::class.java) }

/** 获取代理服务器参数（延迟初始化） */
val proxyParams: JsonObject by lazy {
    JsonObject().apply {
        addProperty("aid", andId)
        addProperty("country", countryCode)
        addProperty("pkg", pkgName)
        addProperty("sdk", sdkVersion)
        addProperty("ver", verCode)
    }
}

/**
 * 异步请求代理服务器数据
 * @param scope 协程作用域
 * @param strategy 使用的API：1 [getPrimaryProxyApi] | 2 [getSecondaryProxyApi] | 其他 [getTertiaryProxyApi]
 */
fun requestProxyDataAsync(scope: CoroutineScope, strategy: Int): Deferred<Result<ProxyDataBean>> {
    // async starts at once. An exception thrown inside is rethrown by await and, under a regular
    // Job, also cancels the enclosing scope.
    return scope.async {
        // Any value other than 1 or 2, such as 0 or 3, falls through to the third API.
        when (strategy) {
            1 -> getPrimaryProxyApi().getProxyData()
            2 -> getSecondaryProxyApi().getProxyData()
            else -> getTertiaryProxyApi().getProxyData()
        }
    }
}

/** 获取一代代理API */
fun getPrimaryProxyApi() = proxyOneApi

/** 获取二代代理API */
fun getSecondaryProxyApi() = proxyTwoApi

/** 获取三代代理API */
fun getTertiaryProxyApi() = proxyThreeApi
