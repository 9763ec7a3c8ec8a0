/*
 * Unit tests for DispatchTask that run without Android. Each test builds the target a given type
 * expects, runs one or a few tasks, and checks which method received which value and payload.
 * Types 2, 4, 10 and 11 are covered in DispatchTaskAndroidTest.
 */
package events

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.CopyOnWriteArraySet

class DispatchTaskTest {
    private fun run(target: Any?, value: Int, payload: Any?, type: Int) = DispatchTask(target, value, payload, type).run()

    @Test
    fun type0HandsValueOneToOnNextAndAnyOtherToOnEnd() {
        val got = mutableListOf<String>()
        val block = RecoverPendingBlock(object : StreamListener {
            override fun onNext(value: Any?) { got += "next:$value" }
            override fun onEnd(value: Any?) { got += "end:$value" }
        })
        run(block, 1, "a", 0)
        run(block, 0, "b", 0)
        assertEquals(listOf("next:a", "end:b"), got)
    }

    @Test
    fun type1SendsStatusAndEventToSubscriptionsNotSkipped() {
        val got = mutableListOf<Any?>()
        val live = Z0.i_2("s1")
        val released = Z0.i_2("s2").apply { d = true }
        val set = CopyOnWriteArraySet(listOf(live, released))
        // Both runs invoke the event with the live subscription's a, but only status 7 is
        // recorded: -1 leaves seen unchanged. The released subscription gets neither events nor
        // statuses.
        run(set, 7, Z0.g_2 { got += it }, 1)
        run(set, -1, Z0.g_2 { got += it }, 1)
        assertEquals(listOf("s1", "s1"), got)
        assertEquals(listOf(7), live.b.seen)
        assertTrue(live.c)
        assertFalse(released.c)
        assertTrue(released.b.seen.isEmpty())
    }

    @Test
    fun type3DeliversOnceToTheCallbackOrParksTheResult() {
        val got = mutableListOf<Any?>()
        val reg = e.k_2()
        reg.a[1] = "cb"
        reg.a[2] = "none"
        reg.e["cb"] = g.e_2 { got += it }
        reg.d += "cb"
        reg.g["none"] = "old"
        // Traced: code 1 maps to cb, which has a callback and is listed in d, so r1 is delivered
        // and r2 for the same code is not. Code 2 maps to none, which has no callback, so r3 lands
        // in f and g loses old. Code 9 maps to no key, so r4 appears nowhere.
        run(reg, 1, h.a_2("r1"), 3)
        run(reg, 1, h.a_2("r2"), 3)
        run(reg, 2, h.a_2("r3"), 3)
        run(reg, 9, h.a_2("r4"), 3)
        assertEquals(listOf("r1"), got)
        assertEquals(mapOf("none" to "r3"), reg.f)
        assertTrue(reg.g.isEmpty())
    }

    @Test
    fun type5HandsTheScanToTheReadersListener() {
        var got: Any? = null
        run(B.v0_2(p2.b_2 { code, data -> got = "$code:$data" }), 3, "scan", 5)
        assertEquals("3:scan", got)
    }

    @Test
    fun types6And7HandTheResponseOrTheErrorToTheJsonCallback() {
        val got = mutableListOf<Any>()
        val callback = object : H.p_2 {
            override fun c(statusCode: Int, response: g6.c_2) { got.addAll(listOf(statusCode, response)) }
            override fun b(statusCode: Int, error: H.A_2) { got.addAll(listOf(statusCode, error)) }
        }
        val json = g6.c_2()
        val error = H.A_2()
        run(callback, 200, json, 6)
        run(callback, 500, error, 7)
        assertEquals(listOf(200, json, 500, error), got)
    }

    @Test
    fun type8FailsWhileInactiveAndOtherwiseStartsTheExposureRequest() {
        val control = u.m_2()
        val state = u.i0_2().apply { c = 4 }
        val request = U7.d0_2(control, state)
        val first = k0.i_2()
        // While b is false, the task resets state.c from 4 to 0 and makes first.a.join() fail with
        // a B.o_2 as cause. It leaves f and control.a untouched.
        run(request, 2, first, 8)
        assertEquals(0, state.c)
        val error = runCatching { first.a.join() }.exceptionOrNull()?.cause as B.o_2
        assertEquals("Camera is not active.", error.message)
        assertNull(request.f)
        assertTrue(control.a.isEmpty())

        request.b = true
        val second = k0.i_2()
        // With b true, second becomes f, and a u.h0_2 holding 2 and second is set as C and added
        // to control.a. Second stays incomplete.
        run(request, 2, second, 8)
        val listener = request.C as u.h0_2
        assertSame(second, request.f)
        assertEquals(2, listener.a)
        assertSame(second, listener.b)
        assertEquals(listOf(listener), control.a)
        assertFalse(second.a.isDone)
    }

    @Test
    fun type9HandsTheValueAndCompleterToTheUpdater() {
        val completer = k0.i_2()
        var got: Any? = null
        run(u.I0_2 { value, c -> got = value to c }, 5, completer, 9)
        assertEquals(5 to completer, got)
    }
}
