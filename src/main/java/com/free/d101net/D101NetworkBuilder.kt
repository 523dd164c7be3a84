package com.free.d101net

import okhttp3.logging.HttpLoggingInterceptor
import java.util.concurrent.TimeUnit
import rh.r_2
import retrofit2.Retrofit

private val baseUrl: String = "http://api.backend.example"

private fun getBaseUrl(): String = baseUrl

/**
 * 创建HTTP客户端
 */
private fun buildClient(): r_2 {
    return r_2.a_2().apply {
        // 连接超时
        c(60, TimeUnit.SECONDS)
        // 读取超时
        H(15, TimeUnit.SECONDS)
        // 写入超时
        J(15, TimeUnit.SECONDS)
        // 日志拦截器
        a(HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BASIC
        })
        a(gb.a_2())
        // 连接失败重试
        I(true)
    }.b()
}

/**
 * 延迟初始化的HTTP客户端
 */
private val clientLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { buildClient() }
val client by clientLazy

// 获取共享的HTTP客户端实例（线程安全的单例模式）
private fun getSharedClient(): r_2 = client

/**
 * 延迟初始化的Retrofit实例
 */
private val retrofitLazy = lazy {
    Retrofit.Builder()
        .g(getSharedClient())
        .a(db.a_2())
        .b(ni.a_2.f())
        .baseUrl(getBaseUrl())
        .build()
}
val retrofit by retrofitLazy

private val proxyOneUrl: String = "https://www.mirror-one.example/"

private val proxyTwoUrl: String = "https://mirror-two.example/"
private fun getProxyOneUrl(): String = proxyOneUrl
private fun getProxyTwoUrl(): String = proxyTwoUrl

private val proxyThreeUrl: String = "https://mirror-three.example/"
private fun getProxyThreeUrl(): String = proxyThreeUrl


private val proxyOneRetrofitLazy = lazy {
    retrofit.newBuilder()
        .baseUrl(getProxyOneUrl())
        .build()
}

val proxyOneRetrofit by proxyOneRetrofitLazy

private val proxyTwoRetrofitLazy = lazy {
    retrofit.newBuilder()
        .baseUrl(getProxyTwoUrl())
        .build()
}

val proxyTwoRetrofit by proxyTwoRetrofitLazy

private val proxyThreeRetrofitLazy = lazy {
    retrofit.newBuilder()
        .baseUrl(getProxyThreeUrl())
        .build()
}

val proxyThreeRetrofit by proxyThreeRetrofitLazy
