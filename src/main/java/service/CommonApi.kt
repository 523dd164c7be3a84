/*
 * Retrofit endpoints returning Result: the blacklist resolves against the base URL, while an
 * absolute @Url replaces it.
 */
package service

import com.free.d101net.bean.BlackFilterBean
import result.Result
import retrofit2.http.GET
import retrofit2.http.Url

interface CommonApi {
    @GET("blacklist")
    suspend fun getBlackFilter(): Result<BlackFilterBean>

    /** Plain text at any URL (e.g. ProxyDataBean.cert_url). */
    @GET
    suspend fun getString(@Url key: String): Result<String>
}
