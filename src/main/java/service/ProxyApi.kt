/*
 * A single Retrofit endpoint; any failure arrives as Result.Error rather than as an exception.
 */
package service

import com.free.d101net.bean.ProxyDataBean
import result.Result
import retrofit2.http.GET

/** Relative path: each mirror's base URL decides where it is served. */
interface ProxyApi {
    @GET("proxy")
    suspend fun getProxyData(): Result<ProxyDataBean>
}
