// Stand-in under an invented name for the Kotlin standard library's createFailure: a thrown error
// wrapped as a failed kotlin.Result.
package failures

object FailureFactory {
    @JvmStatic
    fun createFailure(error: Throwable): Any = Result.failure<Any?>(error)
}
