package continuation

/** Handler kept with a [CompletedContinuation] for its cancellation. */
internal interface CancelHandler
