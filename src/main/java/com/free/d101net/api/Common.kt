package com.free.d101net.api

import com.free.d101net.bean.BlackFilterBean
import com.free.d101net.retrofit
import service.CommonApi
import result.Result

/** 公共相关API服务 */
val commonApi: CommonApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { retrofit.create(CommonApi::class.java) }

/** 获取黑名单过滤信息 */
suspend fun fetchBlackFilter(): Result<BlackFilterBean> = commonApi.getBlackFilter()

/** 根据传入的参数请求字符串数据 */
suspend fun requestCommonString(key: String): Result<String> = commonApi.getString(key)
