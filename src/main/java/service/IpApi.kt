/*
 * Two Retrofit endpoints, ip and ip2, that both yield IpDataBean wrapped in Result.
 */
package service

import com.free.d101net.bean.IpDataBean
import result.Result
import retrofit2.http.GET

interface IpApi {
    @GET("ip")
    suspend fun getIpData(): Result<IpDataBean>

    @GET("ip2")
    suspend fun getIpDataAlt(): Result<IpDataBean>
}
