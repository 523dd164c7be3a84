/*
 * Builds the networking stack: one shared OkHttpClient, a Retrofit instance on the base URL, and
 * three Retrofit copies aimed at mirror URLs. Each URL can be overridden by a system property that
 * is read once at initialisation. All instances are lazy; the mirror instances derive from
 * retrofit via newBuilder, so they share its client, Gson converter and Result call adapter, and
 * first touching one also builds the base retrofit.
 */
package com.free.d101net

import okhttp3.logging.HttpLoggingInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import result.ResultCallAdapterFactory

/**
 * The property is read once at initialisation, so setting it later has no effect.
 */
private val baseUrl: String = System.getProperty("d101.baseUrl", "http://api.backend.example")

private fun getBaseUrl(): String = baseUrl

/**
 * 创建HTTP客户端
 */
private fun buildClient(): OkHttpClient {
    // Connects may take up to 60 seconds while reads and writes fail after 15; BASIC logging
    // records only request and response lines.
    return OkHttpClient.Builder().apply {
        // 连接超时
        connectTimeout(60, TimeUnit.SECONDS)
        // 读取超时
        readTimeout(15, TimeUnit.SECONDS)
        // 写入超时
        writeTimeout(15, TimeUnit.SECONDS)
        // 日志拦截器
        addInterceptor(HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BASIC
        })
        // 连接失败重试
        retryOnConnectionFailure(true)
    }.build()
}

/**
 * 延迟初始化的HTTP客户端
 */
private val clientLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { buildClient() }
/**
 * SYNCHRONIZED guarantees a single client even when several threads read it first at the same
 * time.
 */
val client by clientLazy

// 获取共享的HTTP客户端实例（线程安全的单例模式）
private fun getSharedClient(): OkHttpClient = client

/**
 * 延迟初始化的Retrofit实例
 */
private val retrofitLazy = lazy {
    Retrofit.Builder()
        .client(getSharedClient())
        .addCallAdapterFactory(ResultCallAdapterFactory())
        .addConverterFactory(GsonConverterFactory.create())
        .baseUrl(getBaseUrl())
        .build()
}
val retrofit by retrofitLazy

private val proxyOneUrl: String = System.getProperty("d101.proxyOneUrl", "https://www.mirror-one.example/")

private val proxyTwoUrl: String = System.getProperty("d101.proxyTwoUrl", "https://mirror-two.example/")
private fun getProxyOneUrl(): String = proxyOneUrl
private fun getProxyTwoUrl(): String = proxyTwoUrl

private val proxyThreeUrl: String = System.getProperty("d101.proxyThreeUrl", "https://mirror-three.example/")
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
