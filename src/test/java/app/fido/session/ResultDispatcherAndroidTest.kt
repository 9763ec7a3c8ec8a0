/*
 * Robolectric tests for the Android-bound ResultDispatcher cases: audio sink errors, the text
 * input plugin bridge, emoji state, deep link recording, cascading menu hover timing and context
 * providers. Each test wraps a real or lightly stubbed target in a dispatcher, then checks the
 * target's state, the main looper's queue or the captured log. The main looper is paused, so
 * posted work runs only when a test idles it. The shadow input method manager counts restarts in
 * one shared counter, which a test must reset before counting.
 */
package app.fido.session

import analytics.AnalyticsConfig
import analytics.AnalyticsLog
import analytics.AnalyticsPrefs
import analytics.AnalyticsService
import analytics.ConfigFlags
import analytics.WorkerThread
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.method.DigitsKeyListener
import android.text.method.TextKeyListener
import android.util.SparseArray
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import appcontext.ContextHolder
import com.google.android.gms.maps.model.GroundOverlayOptions
import emoji.EmojiInitCallback
import emoji.EmojiKeyListener
import emoji.EmojiTextWatcher
import emojicompat.EmojiRegistry
import events.EventDispatcher
import helpers.AutofillInfo
import helpers.EmojiEditTextHelper
import io.flutter.plugin.editing.k_2
import io.flutter.plugin.editing.l_2
import media.AudioEventListener
import media.AudioRenderer
import menu.CascadingPopup
import menu.MenuModel
import menu.ShownMenu
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowInputMethodManager
import org.robolectric.shadows.ShadowLog
import storage.ContextStore
import support.EmojiEditHelper
import textinput.EditingState
import textinput.InputConfiguration
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ResultDispatcherAndroidTest.Imm::class], qualifiers = "xhdpi")
class ResultDispatcherAndroidTest {
    @Implements(InputMethodManager::class)
    class Imm : ShadowInputMethodManager() {
        @Implementation
        override fun restartInput(view: View) { restarts++ }
    }

    /**
     * Companion state outlives a single test in the same JVM, so drivesTheTextInputClient zeroes
     * it before its counted section.
     */
    companion object { var restarts = 0 }

    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * Shadow of the paused main looper; posted tasks stay queued until idle or idleFor runs them.
     */
    private val looper = shadowOf(Looper.getMainLooper())

    @Test
    fun postsAudioSinkErrorsOnlyThroughAHandler() {
        val errors = ArrayList<Exception>()
        val ex = RuntimeException("sink")
        fun renderer(h: Handler?) = AudioRenderer(EventDispatcher(h, AudioEventListener { errors.add(it) }))
        // One renderer has a main-looper handler and one has none. Both log the error under the
        // renderer tag, which is why two log lines are expected. Only the handler-backed one
        // reaches the listener, and only after the looper runs.
        ResultDispatcher(renderer(Handler(Looper.getMainLooper())), 1).reportAudioSinkError(ex)
        ResultDispatcher(renderer(null), 1).reportAudioSinkError(ex)
        assertTrue(errors.isEmpty())
        looper.idle()
        assertEquals(listOf(ex), errors)
        assertEquals(2, ShadowLog.getLogsForTag("MediaCodecAudioRenderer").count { it.msg.startsWith("Audio sink error") && it.msg.contains("RuntimeException: sink") })
    }

    @Test
    fun drivesTheTextInputClient() {
        val plugin = l_2(View(ctx))
        // Registers the plugin on its current h first, so the test can check that attach removes
        // it from that old instance.
        val old = plugin.h.apply { a(plugin) }
        val state = EditingState("hi", -1, -1)
        val config = InputConfiguration(AutofillInfo(state))
        plugin.m = Rect()
        val d = ResultDispatcher(plugin, 1)
        d.attachInputClient(5, config)
        assertTrue(plugin.e.type == k_2.FRAMEWORK_CLIENT && plugin.e.id == 5 && plugin.f === config && plugin.i)
        assertTrue(old.listeners.isEmpty() && plugin.h.listeners == listOf(plugin) && plugin.h.state === state)
        assertNull(plugin.m)

        // Column-major identity matrix with translation 10, 20. Under xhdpi (density 2) the
        // expected Rect is: left 10*2=20, top 20*2=40, right (10+30.15)*2=80.3 rounded up to 81,
        // bottom (20+40)*2=120.
        d.updateTransformBounds(30.15, 40.0, DoubleArray(16).apply { this[0] = 1.0; this[5] = 1.0; this[10] = 1.0; this[12] = 10.0; this[13] = 20.0; this[15] = 1.0 })
        assertEquals(Rect(20, 40, 81, 120), plugin.m)

        restarts = 0
        fun apply(old: EditingState?, new: EditingState) { plugin.o = old; d.applyEditingState(new) }
        apply(EditingState("xxxab", 3, 5), EditingState("ab", 0, 2))
        assertEquals(1, restarts) // i was still set by attach
        // The next calls add no restarts: this repeat of the first pair, a null previous state and
        // a selection-only change. The two pairs after the check each add one, taking the count
        // from 1 to 3.
        apply(EditingState("xxxab", 3, 5), EditingState("ab", 0, 2))
        apply(null, EditingState("ab", 0, 2))
        apply(EditingState("ab", 0, 0), EditingState("ab", 0, 1))
        assertEquals(1, restarts)
        apply(EditingState("ab", 0, 2), EditingState("ac", 0, 2))
        apply(EditingState("ab", 0, 2), EditingState("abc", 0, 3))
        assertEquals(3, restarts)
        assertTrue(plugin.o!!.text == "abc" && plugin.h.state === plugin.o && !plugin.i)

        // With j set, focusing id 7 picks the virtual-display client type and restarts input once.
        // Unfocusing id 8 picks the physical-display type, clears j and does not restart.
        plugin.j = Any()
        d.setFocusState(7, true)
        assertTrue(plugin.e.type == k_2.VIRTUAL_DISPLAY_PLATFORM_VIEW && plugin.e.id == 7 && restarts == 4)
        d.setFocusState(8, false)
        assertTrue(plugin.e.type == k_2.PHYSICAL_DISPLAY_PLATFORM_VIEW && plugin.e.id == 8 && plugin.j == null && restarts == 4)
    }

    @Test
    fun updatesEmojiStateAndWrapsKeyListeners() {
        val d = ResultDispatcher(EditText(ctx))
        // Built from an EditText, the dispatcher uses case 27 and wraps the view in the emoji
        // helper chain that is unwrapped below.
        assertEquals(27, d.kind)
        val watcher = ((d.target as EmojiEditHelper).helper as EmojiEditTextHelper).textWatcher as EmojiTextWatcher
        val callback = object : EmojiInitCallback {}
        val registry = EmojiRegistry.get()
        watcher.initCallback = callback
        registry.initCallbacks.add(callback)
        // Enabling keeps the watcher's callback registered; disabling removes it from the registry
        // and turns the watcher off; enabling again turns it back on.
        d.updateInitState(true)
        assertTrue(callback in registry.initCallbacks)
        d.updateInitState(false)
        assertFalse(callback in registry.initCallbacks || watcher.enabled)
        d.updateInitState(true)
        assertTrue(watcher.enabled)

        val digits = DigitsKeyListener.getInstance("0123")
        val emoji = EmojiKeyListener(digits)
        val text = TextKeyListener.getInstance()
        // Digit listeners and existing emoji listeners come back unchanged and null stays null; a
        // TextKeyListener comes back wrapped.
        assertTrue(d.wrapKeyListener(digits) === digits && d.wrapKeyListener(emoji) === emoji && d.wrapKeyListener(null) == null)
        assertSame(text, (d.wrapKeyListener(text) as EmojiKeyListener).wrapped)
    }

    @Test
    fun recordsAndAgesDeepLinks() {
        val prefs = ctx.getSharedPreferences("fa", 0)
        // The service treats the test thread as its worker and reads a 3000 ms deep link expiry
        // from its config.
        fun service(disabled: Boolean) = AnalyticsService(WorkerThread(Thread.currentThread()), AnalyticsPrefs(prefs),
            AnalyticsLog(), AnalyticsConfig(mapOf(ConfigFlags.deepLinkExpiry to 3000L)), disabled)
        val d = ResultDispatcher(service(false), 1)
        assertFalse(d.hasDeepLinkTime() || d.isDeepLinkExpired())
        // Neither a disabled service nor an empty bundle records anything, so no deep link time
        // exists afterwards.
        ResultDispatcher(service(true), 1).recordUriEvent(Bundle().apply { putString("a", "1") }, "")
        d.recordUriEvent(Bundle(), "")
        assertFalse(d.hasDeepLinkTime())
        d.recordUriEvent(Bundle().apply { putString("a", "1") }, "")
        assertEquals("auto?a=1", prefs.getString("deeplink_uri", null))
        assertTrue(d.hasDeepLinkTime() && !d.isDeepLinkExpired())
        // Backdating the stored time by 4000 ms puts it past the 3000 ms expiry.
        prefs.edit().putLong("deeplink_time", System.currentTimeMillis() - 4000).commit()
        assertTrue(d.isDeepLinkExpired())
        var thrown: Throwable? = null
        // A call from any thread other than the configured worker fails with
        // IllegalStateException, which is captured and checked after join.
        Thread { thrown = runCatching { d.recordUriEvent(Bundle(), "") }.exceptionOrNull() }.apply { start(); join() }
        assertTrue(thrown is IllegalStateException)
    }

    @Test
    fun schedulesHoverTaskForTheNextMenuAndRemovesItOnExit() {
        val popup = CascadingPopup(Handler(Looper.getMainLooper()))
        val first = MenuModel()
        val next = MenuModel()
        popup.shownMenus.addAll(listOf(ShownMenu(first), ShownMenu(next)))
        val d = ResultDispatcher(popup, 1)
        // A menu that is not in the shown list schedules nothing, so the looper reports no next
        // task.
        d.onItemHoverEnter(MenuModel(), null)
        assertEquals(Duration.ZERO, looper.nextScheduledTaskTime)
        // Hovering the first shown menu posts a task 200 ms out that closes the menu after it; 199
        // ms is not enough, and one more millisecond runs it.
        d.onItemHoverEnter(first, null)
        looper.idleFor(Duration.ofMillis(199))
        assertFalse(next.closed)
        looper.idleFor(Duration.ofMillis(1))
        assertTrue(next.closed)
        next.closed = false
        d.onItemHoverEnter(first, null)
        // Exiting the item removes the pending task before it can run.
        d.onItemHoverExit(first, null)
        assertEquals(Duration.ZERO, looper.nextScheduledTaskTime)
    }

    @Test
    fun providesNewContextStoresAndStartsConstructorsWithTheirTargets() {
        val d = ResultDispatcher(ContextHolder().apply { value = ctx }, 1)
        val store = d.get() as ContextStore
        assertSame(ctx, store.context)
        // Each get builds a new store holding the holder's context.
        assertNotSame(store, d.get())
        // Single-argument constructors pick their target by case: 24 gives an empty SparseArray,
        // 29 gives none, and 3 gives a GroundOverlayOptions.
        assertEquals(0, (ResultDispatcher(24).target as SparseArray<*>).size())
        assertNull(ResultDispatcher(29).target)
        assertTrue(ResultDispatcher(3).target is GroundOverlayOptions)
    }
}
