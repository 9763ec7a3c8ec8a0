/*
 * Robolectric tests for TaskDispatcher cases: topic subscription scheduling, throwing
 * constructors, SQLite row readers for named queries and bundle metadata, and channel reply
 * handlers. row builds a single-row MatrixCursor with columns c0, c1 and so on, already moved to
 * that row as the readers expect. logs collects the shadow log messages for one tag.
 */
package app.messaging

import android.database.MatrixCursor
import bundle.BundleMetadata
import bundle.BundledQuery
import bundle.NamedQuery
import com.google.gson.JsonIOException
import core.LimitType
import core.Target
import io.flutter.plugins.googlemaps.l_2
import model.SnapshotVersion
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import time.Timestamp

@RunWith(RobolectricTestRunner::class)
class TaskDispatcherTest {
    private fun row(vararg values: Any?) =
        MatrixCursor(Array(values.size) { "c$it" }).apply { addRow(values); moveToFirst() }

    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Test
    fun schedulesTopicRequestBeforeSync() {
        val done = mutableListOf<TopicRequest>()
        val scheduler = TopicScheduler { done += it }
        // Case 0 schedules a subscribe request ("S") and case 5 an unsubscribe request ("U") for
        // the stored topic; both return a completed task.
        val subscribe = TaskDispatcher("news", 0).then(scheduler)
        val unsubscribe = TaskDispatcher("news", 5).then(scheduler)
        assertTrue(subscribe.isSuccessful && unsubscribe.isSuccessful)
        assertEquals(listOf(TopicRequest("S", "news"), TopicRequest("U", "news")), done)
        // An argument that is not a scheduler fails the cast.
        assertThrows(ClassCastException::class.java) { TaskDispatcher("news", 0).then("x") }
    }

    @Test
    fun constructThrowsWithLabel() {
        for (kind in listOf(2, 3, 4, 9)) {
            // In each of these cases, construct throws with the stored label as its message.
            assertEquals("bad", assertThrows(JsonIOException::class.java) { TaskDispatcher("bad", kind).construct() }.message)
        }
    }

    @Test
    fun readsNamedQueryRow() {
        val query = byteArrayOf(10, 1, 'p'.code.toByte(), 18, 1, 'q'.code.toByte())
        val expected = { limit: LimitType ->
            NamedQuery("q1", BundledQuery(Target("p", "q"), limit), SnapshotVersion(Timestamp(500, 12)))
        }
        val dispatcher = TaskDispatcher("q1", 22)
        // Columns 0 and 1 give the read time Timestamp(500, 12), and column 2 holds the encoded
        // query. Rows that differ only in the final byte map to LIMIT_TO_FIRST and LIMIT_TO_LAST.
        assertEquals(expected(LimitType.LIMIT_TO_FIRST), dispatcher.apply(row(12L, 500, query + byteArrayOf(24, 0))))
        assertEquals(expected(LimitType.LIMIT_TO_LAST), dispatcher.apply(row(12L, 500, query + byteArrayOf(24, 1))))
        assertNull(dispatcher.apply(null))
        // A truncated encoding fails with NullPointerException instead of returning a partial
        // query.
        assertThrows(NullPointerException::class.java) { dispatcher.apply(row(12L, 500, byteArrayOf(10, 5, 1))) }
    }

    @Test
    fun readsBundleMetadataRow() {
        val dispatcher = TaskDispatcher("b1", 0)
        assertEquals(
            BundleMetadata("b1", 7, SnapshotVersion(Timestamp(500, 12)), 3, 99L),
            dispatcher.apply(row(7, 12L, 500, 3, 99L))
        )
        assertNull(dispatcher.apply(null))
    }

    @Test
    fun handlesChannelReplies() {
        for (kind in 6..19) {
            val results = mutableListOf<Result<Unit>>()
            val handler = TaskDispatcher("pay", kind, { result: Result<Unit> -> results += result })
            // Cases 6 to 19 share one reply rule. A three-item list is an error with that code,
            // message and details, and an empty list is success. null is a channel error naming
            // the channel. A non-String code throws before the callback runs, which is why only
            // three results are recorded.
            handler.handleChannelMessage(listOf("code", "message", null))
            handler.handleChannelMessage(listOf<Any>())
            handler.handleChannelMessage(null)
            assertThrows(ClassCastException::class.java) { handler.handleChannelMessage(listOf(1, "message", null)) }
            val error = results[0].exceptionOrNull() as l_2
            assertEquals(listOf("code", "message", null), listOf(error.code, error.message, error.details))
            assertEquals(Result.success(Unit), results[1])
            val channelError = results[2].exceptionOrNull() as l_2
            assertEquals("channel-error", channelError.code)
            assertEquals("Unable to establish connection on channel: 'pay'.", channelError.message)
            assertEquals(3, results.size)
        }
        // Cases 20 and 21 log instead of calling back, under the prefixes "a" and "d". For 21, a
        // non-list reply is a channel error and a one-item list is success.
        TaskDispatcher("pay", 20).handleChannelMessage(listOf<Any>())
        TaskDispatcher("pay", 20).handleChannelMessage(listOf("code", "boom", "x"))
        TaskDispatcher("pay", 21).handleChannelMessage("not a list")
        TaskDispatcher("pay", 21).handleChannelMessage(listOf("only"))
        assertEquals(
            listOf(
                "a: Success(kotlin.Unit)",
                "a: Failure(pigeon.ChannelError: boom)",
                "d: Failure(pigeon.ChannelError: Unable to establish connection on channel: 'pay'.)",
                "d: Success(kotlin.Unit)"
            ),
            logs("NfcManagerPlugin")
        )
    }
}
