/*
 * Posts JSON bodies for ping data and proxy status; the reply can be any JSON object and is
 * wrapped in Result.
 */
package service

import com.google.gson.JsonObject
import result.Result
import retrofit2.http.Body
import retrofit2.http.POST

interface UploadApi {
    @POST("upload/ping")
    suspend fun postPingData(@Body body: JsonObject): Result<JsonObject>

    @POST("upload/status")
    suspend fun postProxyStatus(@Body body: JsonObject): Result<JsonObject>
}
