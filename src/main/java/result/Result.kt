/*
 * Result is sealed, so a when over it needs no else branch; Error extends Result<Nothing> and so
 * fits any Result<T>.
 */
package result

/**
 * Outcome of a backend call: the response body, or a failure with an HTTP status code (0 when the
 * request never got a response) and a message.
 */
sealed class Result<out T> {
    data class Success<out T>(val data: T) : Result<T>()

    data class Error(val code: Int, val msg: String) : Result<Nothing>()
}
