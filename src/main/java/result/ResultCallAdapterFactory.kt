/*
 * Turns every outcome of a backend call into a Result value. get recognises Call<Result<T>> return
 * types, ResultCallAdapter tells Retrofit which body type to convert, and ResultCall wraps the
 * real call. Each response or failure is mapped through toResult or toError and handed back as a
 * successful Response. The map function carries the one per-type difference, which is reading a
 * raw body as text for String.
 */
package result

import okhttp3.Request
import okhttp3.ResponseBody
import okio.Timeout
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Lets service functions return [Result]: `suspend fun x(): Result<T>`.
 * A 2xx response with a body becomes [Result.Success]; a non-2xx response, an empty body, an I/O
 * failure or a body that cannot be converted becomes [Result.Error]. The adapted call never fails.
 * A `Result<String>` takes the raw body text rather than a JSON string.
 */
class ResultCallAdapterFactory : CallAdapter.Factory() {

    /**
     * Returning null lets Retrofit ask the next registered factory, so any return type other than
     * Call<Result<...>> is left alone.
     */
    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // A suspend fun returning Result<T> is seen here as Call<Result<T>>.
        if (getRawType(returnType) != Call::class.java || returnType !is ParameterizedType) return null
        val resultType = getParameterUpperBound(0, returnType)
        if (getRawType(resultType) != Result::class.java || resultType !is ParameterizedType) return null
        // For example, Result<ConfigBean> gives ConfigBean here, and that becomes the type the
        // converter parses; getParameterUpperBound also unwraps a wildcard to its bound.
        val bodyType = getParameterUpperBound(0, resultType)
        return if (bodyType == String::class.java) {
            // For String the body is fetched as a ResponseBody, which Retrofit hands over
            // unconverted, and map reads it with string(); that read can throw IOException, which
            // toResult catches.
            ResultCallAdapter<ResponseBody>(ResponseBody::class.java) { it.string() }
        } else {
            ResultCallAdapter<Any>(bodyType) { it }
        }
    }

    private class ResultCallAdapter<R>(
        private val bodyType: Type,
        private val map: (R) -> Any
    ) : CallAdapter<R, Call<Result<Any>>> {
        override fun responseType(): Type = bodyType

        override fun adapt(call: Call<R>): Call<Result<Any>> = ResultCall(call, map)
    }

    private class ResultCall<R>(
        private val delegate: Call<R>,
        private val map: (R) -> Any
    ) : Call<Result<Any>> {

        override fun enqueue(callback: Callback<Result<Any>>) {
            delegate.enqueue(object : Callback<R> {
                override fun onResponse(call: Call<R>, response: Response<R>) {
                    // this@ResultCall is passed so that the callback sees the adapted call rather
                    // than the delegate.
                    callback.onResponse(this@ResultCall, Response.success(toResult(response)))
                }

                override fun onFailure(call: Call<R>, t: Throwable) {
                    // A network failure arrives as a successful Response holding Result.Error with
                    // code 0, so the suspend caller gets a value instead of an exception.
                    callback.onResponse(this@ResultCall, Response.success(toError(t)))
                }
            })
        }

        override fun execute(): Response<Result<Any>> = try {
            Response.success(toResult(delegate.execute()))
        } catch (e: Exception) {
            Response.success(toError(e))
        }

        private fun toResult(response: Response<R>): Result<Any> {
            val body = response.body()
            return when {
                // This is checked before the body, so a 404 gives Error(404, status message)
                // whatever the body holds.
                !response.isSuccessful -> Result.Error(response.code(), response.message())
                // A 2xx with no body, such as a 204, becomes Error(204, "empty body").
                body == null -> Result.Error(response.code(), "empty body")
                else -> try {
                    Result.Success(map(body))
                } catch (e: IOException) {
                    toError(e)
                }
            }
        }

        /**
         * A throwable with no message falls back to its simple class name, so msg always has text.
         */
        private fun toError(t: Throwable): Result.Error = Result.Error(0, t.message ?: t.javaClass.simpleName)

        /**
         * The clone wraps a fresh delegate with the same map, so a repeated request is adapted the
         * same way.
         */
        override fun clone(): Call<Result<Any>> = ResultCall(delegate.clone(), map)

        override fun isExecuted(): Boolean = delegate.isExecuted

        override fun cancel() = delegate.cancel()

        override fun isCanceled(): Boolean = delegate.isCanceled

        override fun request(): Request = delegate.request()

        override fun timeout(): Timeout = delegate.timeout()
    }
}
