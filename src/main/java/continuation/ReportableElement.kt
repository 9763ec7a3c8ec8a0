package continuation

import kotlin.coroutines.CoroutineContext

/** A context element that [ErrorReporter] kind 0 picks out of a context. */
internal interface ReportableElement : CoroutineContext.Element
