package continuation

/**
 * Completed state of a continuation: the [result] together with its cancellation data.
 * Instances are immutable.
 */
internal data class CompletedContinuation(
  @JvmField val result: Any?,
  @JvmField val cancelHandler: CancelHandler? = null,
  @JvmField val onCancellation: s8.q_2? = null,
  @JvmField val idempotentResume: Any? = null,
  @JvmField val cancelCause: Throwable? = null
)
