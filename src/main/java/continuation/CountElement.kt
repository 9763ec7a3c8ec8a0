package continuation

import kotlin.coroutines.CoroutineContext

/** A context element that context folds count and look up (see [ContextCombiner] kinds 4 and 5). */
internal interface CountElement : CoroutineContext.Element
