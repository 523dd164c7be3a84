/*
 * Retrofit endpoint for the config, returned as a Result instead of throwing.
 */
package service

import com.free.d101net.bean.ConfigBean
import result.Result
import retrofit2.http.GET

interface ConfigApi {
    @GET("config")
    suspend fun getConfig(): Result<ConfigBean>
}
