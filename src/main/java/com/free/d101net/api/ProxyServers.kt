package com.free.d101net.api

import com.free.d101base.expand.getAndroidId
import com.free.d101base.expand.getCountryCode
import com.free.d101base.expand.getPackageName
import com.free.d101base.expand.getSdkVersion
import com.free.d101base.expand.getVerCode
import com.free.d101net.bean.ProxyDataBean
import com.free.d101net.getProxyOneRetrofit
import com.free.d101net.getProxyThreeRetrofit
import com.free.d101net.getProxyTwoRetrofit
import service.ProxyApi
import response.Result
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

/** 代理服务器相关API服务 */
val proxyOneApi: ProxyApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getProxyOneRetrofit().create(ProxyApi::class.java) }
/**
 * Each proxy API is created on first use from its own Retrofit instance; synchronized so
 * concurrent callers share one instance.
 */
val proxyTwoApi: ProxyApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getProxyTwoRetrofit().create(ProxyApi::class.java) }
val proxyThreeApi: ProxyApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { getProxyThreeRetrofit().create(ProxyApi::class.java) }

/** 获取代理服务器参数（延迟初始化） */
val proxyParams: JsonObject by lazy {
    // Computed once on first access; later changes to these values are not picked up.
    JsonObject().apply {
        addProperty("aid", getAndroidId())
        addProperty("country", getCountryCode())
        addProperty("pkg", getPackageName())
        addProperty("sdk", getSdkVersion())
        addProperty("ver", getVerCode())
    }
}

/**
 * 异步请求代理服务器数据
 * @param scope 协程作用域
 * @param strategy 使用的API：1 [getPrimaryProxyApi] | 2 [getSecondaryProxyApi] | 其他 [getTertiaryProxyApi]
 */
fun requestProxyDataAsync(scope: CoroutineScope, strategy: Int): Deferred<Result<ProxyDataBean>> {
    // The request starts at once in the given scope; an exception from the call is rethrown from
    // await().
    return scope.async {
        // Any strategy other than 1 or 2, such as 0 or -1, falls through to the third API.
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
