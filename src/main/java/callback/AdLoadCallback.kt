package callback

/** Result of one ad load made by the admob wrappers. */
interface AdLoadCallback {
    fun onSuccess(t: Any)
    fun onFail(code: Int?, msg: String?)
    fun onClick()
}
