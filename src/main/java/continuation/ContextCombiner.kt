package continuation

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Binary step for folding a coroutine context. Kind picks the operation, and each case casts its
 * arguments, so mismatched types throw ClassCastException.
 */
internal class ContextCombiner(@JvmField val kind: Int) : (Any?, Any?) -> Any? {
  override fun invoke(o: Any?, o1: Any?): Any? {
    when (kind) {
      0 -> {
        o as Boolean
        o1 as CoroutineContext.Element?
        return o
      }

      1 -> {
        o as CoroutineContext
        o1 as CoroutineContext.Element
        return o.plus(o1)
      }

      2 -> {
        o as CoroutineContext
        o1 as CoroutineContext.Element
        return o + o1
      }

      3 -> {
        o as Int
        o1 as CoroutineContext.Element?
        return o + 1
      }

      // A non-Int accumulator counts as 1. A zero accumulator is replaced by the element itself;
      // otherwise the count grows by one.
      4 -> {
        o1 as CoroutineContext.Element?
        if (o1 is CountElement) {
          val count = o as? Int ?: 1
          return if (count == 0) o1 else count + 1
        }
        return o
      }

      // Keeps the first CountElement seen, so later ones never replace it.
      5 -> {
        o as CountElement?
        o1 as CoroutineContext.Element?
        return o ?: o1 as? CountElement
      }

      6 -> {
        o as H8.w_2?
        o1 as CoroutineContext.Element?
        return o
      }

      7 -> {
        o as String
        o1 as CoroutineContext.Element
        return if (o.isEmpty()) o1.toString() else o + ", " + o1
      }

      else -> {
        o as CoroutineContext
        o1 as CoroutineContext.Element

        // Remove the element's key and combine; an interceptor, if present, is added last.
        val removed = o.minusKey(o1.key)
        // If only this element's key was present, the element is returned alone with nothing to
        // combine.
        if (removed === EmptyCoroutineContext) return o1
        val interceptor = removed[ContinuationInterceptor]
        return if (interceptor == null)
          j8.b_2(o1, removed)
        else {
          val left = removed.minusKey(ContinuationInterceptor)
          if (left === EmptyCoroutineContext) j8.b_2(interceptor, o1)
          else j8.b_2(interceptor, j8.b_2(o1, left))
        }
      }
    }
  }
}
