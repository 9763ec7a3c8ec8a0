/*
 * Plain JUnit tests, with no Android runtime, for DispatchCallback kinds whose targets are
 * ordinary objects. Each wraps a target, calls the entry point that kind serves and checks the
 * target's fields or the returned value.
 */
package app.callbacks

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.perf.metrics.Trace
import database.NodePath
import database.WriteSet
import gradient.ColorGradient
import heatmap.HeatmapBuilder
import heatmap.HeatmapDefaults
import io.flutter.embedding.android.N_2
import io.flutter.embedding.engine.renderer.k_2
import menu.MenuCallback
import menu.MenuModel
import menu.SubMenuModel
import metrics.Counter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import session.PerfSession
import snapshot.TreeNode
import tree.TreeVisitor
import widget.ActionMenuController

class DispatchCallbackTest {
    @Test
    fun heatmapBuilderKeepsDefaultsAndChecksBounds() {
        // The single-argument constructor creates its own HeatmapBuilder as target, starting at
        // radius 20, the default gradient and opacity 0.7.
        val cb = DispatchCallback(0)
        val b = cb.target as HeatmapBuilder
        assertEquals(20, b.radius)
        assertSame(HeatmapDefaults.DEFAULT_GRADIENT, b.gradient)
        assertEquals(0.7, b.opacity, 0.0)

        cb.setPoints(arrayListOf("p"))
        assertEquals(listOf("p"), b.data)
        assertThrows(IllegalArgumentException::class.java) { cb.setPoints(arrayListOf<Any>()) }
        // Radius accepts 10 to 50 inclusive; 9 and 51 throw, as does an empty point list.
        cb.setRadius(10); cb.setRadius(50)
        assertEquals(50, b.radius)
        assertThrows(IllegalArgumentException::class.java) { cb.setRadius(9) }
        assertThrows(IllegalArgumentException::class.java) { cb.setRadius(51) }
        // setWidth sets maxIntensity, and setCallback sets the gradient.
        cb.setWidth(3.5)
        assertEquals(3.5, b.maxIntensity, 0.0)
        val g = ColorGradient()
        cb.setCallback(g)
        assertSame(g, b.gradient)
        // Opacity accepts 0 to 1 inclusive; values just outside throw.
        cb.setOpacity(0.0); cb.setOpacity(1.0)
        assertEquals(1.0, b.opacity, 0.0)
        assertThrows(IllegalArgumentException::class.java) { cb.setOpacity(1.01) }
        assertThrows(IllegalArgumentException::class.java) { cb.setOpacity(-0.1) }
    }

    @Test
    fun rendererIsSetAndDetached() {
        val surface = N_2()
        val cb = DispatchCallback(surface, 0)
        val renderer = object : k_2 {}
        // setRenderer stores the renderer in the surface's field b, and detach clears that field.
        cb.setRenderer(renderer)
        assertSame(renderer, surface.b)
        cb.detach()
        assertNull(surface.b)
    }

    @Test
    fun menuSelectionAndItemChanges() {
        val controller = ActionMenuController().apply { menu = MenuModel() }
        val cb = DispatchCallback(controller, 0)
        val other = MenuModel()
        // With no callback on the controller, canSelect answers false and onItemChanged does
        // nothing.
        assertFalse(cb.canSelect(other))
        cb.onItemChanged(other, true)

        val heard = ArrayList<Any>()
        controller.callback = object : MenuCallback {
            override fun canSelect(menu: MenuModel) = true
            override fun onItemChanged(menu: MenuModel, allMenusAreClosing: Boolean) { heard += menu.getRootMenu().closed }
        }
        // With a callback, other menus are selectable but the controller's own menu is not, even
        // though the callback would allow it.
        assertTrue(cb.canSelect(other))
        assertFalse(cb.canSelect(controller.menu))

        // A plain menu with allMenusAreClosing false is not closed, and the callback sees its root
        // open.
        cb.onItemChanged(other, false)
        assertFalse(other.closed)
        val root = MenuModel()
        // For a nested sub-menu the root is closed before the callback hears of it.
        cb.onItemChanged(SubMenuModel(SubMenuModel(root)), false)
        assertTrue(root.closed)
        assertEquals(listOf(false, true), heard)
    }

    @Test
    fun treeInterceptWritesOrForwards() {
        val node = TreeNode()
        // Kind 7 joins the target path with the given one and records the node at /users/a/b in
        // the write set it returns.
        val writes = DispatchCallback(NodePath("users"), 7).intercept(NodePath("a", "b"), node, WriteSet()) as WriteSet
        assertEquals(mapOf("/users/a/b" to node), writes.writes)

        val seen = ArrayList<Any?>()
        val cb = DispatchCallback(TreeVisitor { p, m, c -> seen.addAll(listOf(p.toString(), m, c)); "forwarded" }, 3)
        // Kind 3 calls the visitor only when the flag is false, passing the path, null and the
        // context, and returns its result; with the flag true it returns the context and skips the
        // visitor.
        assertEquals("forwarded", cb.intercept(NodePath("x"), false, "msg"))
        assertEquals(listOf("/x", null, "msg"), seen)
        assertEquals("msg", cb.intercept(NodePath("x"), true, "msg"))
        assertEquals(3, seen.size)
    }

    @Test
    fun tokenTaskCompletes() {
        val ok = TaskCompletionSource<String>()
        // Kind 0 completes the task with the token, or fails it with an exception carrying the
        // given message.
        DispatchCallback(ok, 0).setResult2("tok")
        assertEquals("tok", ok.task.result)
        val bad = TaskCompletionSource<String>()
        DispatchCallback(bad, 0).setError("boom")
        assertEquals("boom", bad.task.exception!!.message)
    }

    @Test
    fun traceBecomesProto() {
        fun trace(name: String) = Trace().apply { d = name; G = Trace.Timer(1000, 5000); H = Trace.Timer(0, 7500) }
        val t = trace("main")
        t.e["hits"] = Counter("hits").apply { count.set(3) }
        val sub = trace("sub")
        sub.D += trace("leaf")
        t.D += sub
        t.attributes["k"] = "v"
        t.C += listOf(PerfSession("s1"), null, PerfSession("s2"))

        val m = DispatchCallback(t, 5).toProto()
        assertEquals("main", m.name)
        // Start time is G's first value, 1000; duration is H's second value less G's, 7500 minus
        // 5000, giving 2500.
        assertEquals(1000L, m.clientStartTimeUs)
        assertEquals(2500L, m.durationUs)
        assertEquals(mapOf("hits" to 3L), m.counters)
        assertEquals("sub", m.subtraces.single().name)
        assertEquals("leaf", m.subtraces.single().subtraces.single().name)
        assertEquals(mapOf("k" to "v"), m.customAttributes)
        // A null session entry is skipped, and a subtrace without sessions gets an empty list.
        assertEquals(listOf("s1", "s2"), m.perfSessions.map { it.sessionId })
        assertTrue(m.subtraces.single().perfSessions.isEmpty())
    }
}
