/*
 * Picks one of two IP lookup endpoints on a lazily created service.
 */
package com.free.d101net.api

import com.free.d101net.bean.IpDataBean
import com.free.d101net.retrofit
import service.IpApi
import result.Result

/** IP相关API服务 */
val ipApi: IpApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { retrofit.create(IpApi::class.java) }

/**
 * 获取IP数据
 * @param change true:调用另一个IP接口，false:调用默认IP接口
 * @return IP数据
 */
suspend fun fetchIpData(change: Boolean): Result<IpDataBean> {
    // Whichever result comes back is returned as is, with no retry on the other endpoint.
    return if (!change) ipApi.getIpData() else ipApi.getIpDataAlt()
}
