/*
 * Implements a two-argument fold step whose behaviour is picked by kind, for folding over
 * coroutine context elements. Each branch casts its inputs to the types it expects, so a wrong
 * argument throws ClassCastException. Depending on kind, a branch passes the accumulator through,
 * counts elements, picks out a CountElement, builds a text listing, or merges an element into a
 * context.
 */
package continuation

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext

internal class ContextCombiner(@JvmField val kind: Int) : (Any?, Any?) -> Any? {
  override fun invoke(accumulator: Any?, element: Any?): Any? {
    when (kind) {
      0 -> {
        accumulator as Boolean
        element as CoroutineContext.Element?
        return accumulator
      }

      1 -> {
        accumulator as CoroutineContext
        element as CoroutineContext.Element
        return accumulator.plus(element)
      }

      2 -> {
        accumulator as CoroutineContext
        element as CoroutineContext.Element
        return accumulator + element
      }

      3 -> {
        accumulator as Int
        element as CoroutineContext.Element?
        return accumulator + 1
      }

      4 -> {
        element as CoroutineContext.Element?
        if (element is CountElement) {
          // A non-Int accumulator counts as 1 and returns 2, and an Int 2 returns 3; only an
          // accumulator of 0 returns the element itself.
          val count = accumulator as? Int ?: 1
          return if (count == 0) element else count + 1
        }
        return accumulator
      }

      5 -> {
        // Keeps the first CountElement seen, because later ones are ignored once the accumulator
        // is non-null.
        accumulator as CountElement?
        element as CoroutineContext.Element?
        return accumulator ?: element as? CountElement
      }

      6 -> {
        accumulator as H8.w_2?
        element as CoroutineContext.Element?
        return accumulator
      }

      7 -> {
        accumulator as String
        element as CoroutineContext.Element
        // Starting from an empty string, elements A then B give "A" and then "A, B".
        return if (accumulator.isEmpty()) element.toString() else accumulator + ", " + element
      }

      else -> {
        accumulator as CoroutineContext
        element as CoroutineContext.Element

        // Remove the element's key and combine; an interceptor, if present, is added last.
        val removed = accumulator.minusKey(element.key)
        // When the element's key was the only one in the accumulator, the element alone is the
        // result.
        if (removed === EmptyCoroutineContext) return element
        val interceptor = removed[ContinuationInterceptor]
        return if (interceptor == null)
          j8.b_2(element, removed)
        else {
          val left = removed.minusKey(ContinuationInterceptor)
          if (left === EmptyCoroutineContext) j8.b_2(interceptor, element)
          else j8.b_2(interceptor, j8.b_2(element, left))
        }
      }
    }
  }
}
