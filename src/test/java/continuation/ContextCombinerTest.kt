/*
 * Exercises ContextCombiner, a fold operation over coroutine context elements whose behaviour an
 * integer kind selects, plus the CompletedContinuation value type. Kinds 0 to 7 are called
 * directly or through fold. Kind 8 is driven through plus, and the assertions check that a
 * same-key element is replaced and that the interceptor ends up last.
 */
package continuation

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class ContextCombinerTest {
    /**
     * Implements CountElement, the marker kinds 4 and 5 react to; the companion serves as its key.
     */
    private class Count : AbstractCoroutineContextElement(Count), CountElement {
        companion object : CoroutineContext.Key<Count>
    }

    private val name = CoroutineName("n")
    private val count = Count()
    private val ctx = name + count

    private fun c(kind: Int) = ContextCombiner(kind)
    private fun CoroutineContext.list() = fold(listOf<Any>()) { l, e -> l + e }
    private fun plus(base: CoroutineContext, added: CoroutineContext) = added.fold(base, c(8)) as CoroutineContext

    @Test
    fun foldsElements() {
        assertEquals(true, ctx.fold(true, c(0)))
        assertEquals(ctx, c(1)(name, count))
        assertEquals(ctx, c(2)(name, count))
        assertEquals(2, ctx.fold(0, c(3)))
        assertSame(count, ctx.fold(0, c(4)))
        // Kind 4 traced from 1: name leaves 1 and count turns it into 2. From 0, the fold ends on
        // the count element itself.
        assertEquals(2, ctx.fold(1, c(4)))
        assertEquals(2, c(4)("x", count))
        assertEquals(1, c(4)(1, name))
        assertSame(count, ctx.fold(null, c(5)))
        val first = Count()
        // Kind 5 keeps a CountElement it already holds instead of the newer one.
        assertSame(first, c(5)(first, count))
        val state = H8.w_2()
        assertSame(state, c(6)(state, name))
        assertEquals("$name, $count", ctx.fold("", c(7)))
    }

    @Test
    fun combinesContextsWithInterceptorLast() {
        val interceptor = Dispatchers.Unconfined
        assertEquals(listOf(name, count, interceptor), plus(interceptor + name, count).list())
        val other = CoroutineName("m")
        assertEquals(listOf(count, other), plus(ctx, other).list())
        assertSame(other, plus(name, other))
        assertEquals(listOf(name, interceptor), plus(interceptor, name).list())
    }

    @Test
    fun completedContinuationHoldsResultAndCancellation() {
        val cause = IllegalStateException()
        val done = CompletedContinuation("r", cancelCause = cause)
        assertEquals("r", done.result)
        assertSame(cause, done.cancelCause)
        assertEquals(done, done.copy())
    }
}
