// Stand-in under an invented name for the Kotlin standard library's Result.exceptionOrNull: the
// error of a failed kotlin.Result, null for a successful one or a plain value.
package outcomes

object Outcomes {
    @JvmStatic
    fun exceptionOrNull(outcome: Any?): Throwable? = (outcome as? Result<*>)?.exceptionOrNull()
}
