/*
 * Looks up IP data for the current connection and publishes the result through LiveData and shared
 * preferences. requestIpInfo passes the proxy connection state to fetchIpData on the IO
 * dispatcher. On any outcome it posts a China flag and stores it with the IP string, then returns
 * the raw Result.
 */
package com.free.speedfiy.manager

import androidx.lifecycle.MutableLiveData
import com.free.d101base.expand.sp
import com.free.d101net.api.fetchIpData
import com.free.d101net.bean.IpDataBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import log.AdLogger
import result.Result
import proxystatus.ProxyStatus

/**
 * Ip解析管理
 */
object D101IpManager {
    val ipDataLiveData: MutableLiveData<IpDataBean> = MutableLiveData()


    val cnStateLiveData: MutableLiveData<Boolean> = MutableLiveData()


    suspend fun requestIpInfo() = withContext(Dispatchers.IO) {
        // These defaults remain on error, so a failed lookup posts false and writes IS_CN false
        // and S_P_I_P "-".
        var isCn = false
        var ipStr = "-"
        val result = ProxyStatus.isConnected().let {
            fetchIpData(it)
        }
        when (result) {
            is Result.Success -> {
                val ipDataBean = result.data
                ipDataLiveData.postValue(ipDataBean)
                // The comparison ignores case, so "cn" also matches, and a null country gives
                // false.
                isCn = ipDataBean.dcountry?.uppercase() == "CN"
                ipStr = ipDataBean.dip.toString()
                AdLogger.log("ipData: $ipDataBean")
            }

            is Result.Error -> {
                AdLogger.log("request ip fail, errorCode: ${result.code}, errorMsg: ${result.msg}")
            }
        }
        cnStateLiveData.postValue(isCn)
        sp.edit().apply {
            putBoolean("IS_CN", isCn)
            putString("S_P_I_P", ipStr)
            apply()
        }
        return@withContext result
    }
}
