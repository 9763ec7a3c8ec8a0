/*
 * Plain JUnit tests for the other CallbackDispatcher34 cases: recording callbacks, reflective
 * construction, player and playback stats events, a Firebase component factory, an audio source
 * release, and Task continuations for Firestore and fetch results. The helper d wraps a target
 * with a case number that defaults to 0. The test then calls the one interface method that case
 * serves. Several cases read their target only when invoked, so state set after construction is
 * still delivered.
 */
package app.handlers

import analytics.PlaybackStatsCollector
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentFactory
import com.google.firebase.components.ComponentRuntime
import com.google.firebase.firestore.f0_2
import com.google.firebase.firestore.i0_2
import com.google.firebase.firestore.o0_2
import com.google.firebase.firestore.p_2
import com.google.firebase.firestore.r_2
import com.google.firebase.storage.StorageRegistrar
import androidx.concurrent.futures.CallbackToFutureAdapter
import model.StoredDocument
import model.StoredDocument.State.FOUND
import model.StoredDocument.State.MISSING
import model.StoredDocument.State.UNKNOWN
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import playback.FrameCounters
import playback.PlayerHolder
import player.MediaDetails
import player.PlaybackInfo
import player.Player
import player.PlayerEvent
import player.PlayerListener
import player.VideoFormat
import query.QueryView
import results.FetchOutcome
import results.FetchRecord
import results.FetchResponse
import androidx.media3.exoplayer.source.MediaLoadData
import text.Captions
import video.RecordingSession
import java.io.IOException

class CallbackDispatcherTest {
    private fun d(target: Any?, caseId: Int = 0) = CallbackDispatcher34(target, caseId)
    private fun task(result: Any?): Task<Any?> = Tasks.forResult(result)

    /**
     * Construction fixtures: a normal class with an initialised field, one whose initialiser
     * throws, an abstract class and one with only a private constructor.
     */
    class Made { var x = 7 }
    class Throws { init { throw IllegalStateException("boom") } }
    abstract class Abstract
    class Hidden private constructor()

    @Test
    fun recordingApplyPassesTheLongOrNull() {
        val session = RecordingSession()
        /**
         * The Long, or null, is handed to the session and also returned.
         */
        assertEquals(42L, d(session).apply(42L))
        assertEquals(42L, session.resolved)
        assertNull(d(session).apply(null))
        assertNull(session.resolved)
    }

    @Test
    fun case5RunsTheNoArgsConstructorAndWrapsItsFailures() {
        // Case 5 calls the no-argument Constructor it holds and rethrows every failure as a
        // RuntimeException. Its cause is the underlying problem: the initialiser's own exception,
        // InstantiationException for the abstract class, or IllegalAccessException for the private
        // constructor.
        assertEquals(7, (d(Made::class.java.getConstructor(), 5).construct() as Made).x)
        val thrown = assertThrows(RuntimeException::class.java) { d(Throws::class.java.getConstructor(), 5).construct() }
        assertTrue(thrown.message!!.endsWith("' with no args"))
        assertTrue(thrown.cause is IllegalStateException)
        val abstract = assertThrows(RuntimeException::class.java) { d(Abstract::class.java.getConstructor(), 5).construct() }
        assertTrue(abstract.cause is InstantiationException)
        val hidden = assertThrows(RuntimeException::class.java) { d(Hidden::class.java.getDeclaredConstructor(), 5).construct() }
        assertTrue(hidden.cause is IllegalAccessException)
    }

    @Test
    fun otherCasesAllocateWithoutAConstructor() {
        // Other cases allocate an instance without running any constructor, so the initialiser is
        // skipped and x stays 0. A class that cannot be allocated this way fails with a
        // descriptive message.
        assertEquals(0, (d(Made::class.java, 1).construct() as Made).x)
        val thrown = assertThrows(RuntimeException::class.java) { d(Class::class.java, 1).construct() }
        assertTrue(thrown.message!!.startsWith("Unable to create instance of class java.lang.Class."))
    }

    @Test
    fun playerEventsReachTheirListeners() {
        val seen = mutableListOf<Any?>()
        val listener = object : PlayerListener {
            override fun onMediaDetailsChanged(mediaDetails: MediaDetails?) { seen += mediaDetails }
            override fun onPlaybackInfoChanged(playbackInfo: PlaybackInfo?) { seen += playbackInfo }
            override fun onCaptions(captions: Captions?) { seen += captions }
            override fun onVideoFormatChanged(videoFormat: VideoFormat?) { seen += videoFormat }
        }
        val details = MediaDetails(); val info = PlaybackInfo(); val captions = Captions(); val format = VideoFormat()
        val player = Player()
        // Cases 7 to 11 each pass their target to a different listener method.
        d(details, 7).invoke(listener)
        d(info, 8).invoke(listener)
        d(captions, 9).invoke(listener)
        // Case 10 reads the player's media details only when invoked, so the value set afterwards
        // is the one delivered.
        val current = d(PlayerHolder(player), 10)
        player.mediaDetails = MediaDetails()
        current.invoke(listener)
        d(format, 11).invoke(listener)
        assertEquals(listOf(details, info, captions, player.mediaDetails, format), seen)

        val stats = PlaybackStatsCollector()
        val event = PlayerEvent()
        // The three-argument form with case 13 stores the event as pending in the stats collector.
        CallbackDispatcher34(null, event, 13).invoke(stats)
        assertSame(event, stats.pendingEvent)
        val frames = d(FrameCounters(2, 30), 14)
        // Each invoke adds 2 dropped and 30 rendered frames, so two calls give 4 and 60.
        frames.invoke(stats)
        frames.invoke(stats)
        assertEquals(4, stats.droppedFrames)
        assertEquals(60, stats.renderedFrames)
        // The five-argument form passes the load data on, so its data type 3 reaches the
        // collector.
        CallbackDispatcher34(null, null, MediaLoadData(3), IOException(), false).invoke(stats)
        assertEquals(3, stats.lastDataType)
    }

    @Suppress("UNCHECKED_CAST")
    @Test
    fun storageComponentIsCreatedFromTheContainer() {
        val registrar = StorageRegistrar()
        val type = StorageRegistrar.StorageComponent::class.java
        // The runtime runs its work on the calling thread. The dispatcher acts as the factory,
        // building the component from the registrar and the container it receives.
        val runtime = ComponentRuntime.builder { it.run() }
            .addComponent(Component.builder(type).factory(d(registrar) as ComponentFactory<StorageRegistrar.StorageComponent>).build())
            .build()
        val component = runtime.get(type)
        assertSame(registrar, component.registrar)
        assertNotNull(component.container)
    }

    @Test
    fun audioSourceReleaseIsQueuedOnItsExecutor() {
        val queued = mutableListOf<Runnable>()
        lateinit var completer: CallbackToFutureAdapter.Completer<Any?>
        val future = CallbackToFutureAdapter.getFuture<Any?> { completer = it; null }
        // Attaching returns the label and queues the release on the controller's executor; the
        // future completes only once that queued runnable runs.
        assertEquals("AudioSource-release", d(AudioSourceController { queued += it }).attachCompleter(completer))
        assertFalse(future.isDone)
        queued.single().run()
        assertTrue(future.isDone)
        // A null target fails with NullPointerException.
        assertThrows(NullPointerException::class.java) { d(null).attachCompleter(completer) }
    }

    @Test
    fun firestoreThenBuildsSnapshotsOrPassesTheResultThrough() {
        val firestore = Any()
        val local = StoredDocument("k", FOUND, true)
        (d(p_2("k", firestore), 1).then(task(local)) as r_2).let {
            assertSame(firestore, it.firestore); assertEquals("k", it.key); assertSame(local, it.document)
            assertTrue(it.fromCache); assertTrue(it.hasPendingWrites)
        }
        assertFalse((d(p_2("k", firestore), 1).then(task(null)) as r_2).hasPendingWrites)
        val view = QueryView()
        (d(f0_2("q", firestore), 2).then(task(view)) as i0_2).let {
            assertSame(view, it.view); assertSame(firestore, it.firestore)
            assertEquals("q", it.query.a); assertSame(firestore, it.query.b)
        }
        val record = FetchRecord()
        // Case 4 returns the task's result as it is.
        assertSame(record, d(null, 4).then(task(record)))
    }

    @Test
    fun lookupThenNeedsExactlyOneKnownDocument() {
        val firestore = Any()
        // Case 3 needs exactly one document in a known state. A found one becomes the snapshot's
        // document and a missing one gives only its key. An empty list, two documents or an
        // UNKNOWN state each fail with NullPointerException.
        val lookup = d(o0_2(firestore), 3)
        val found = StoredDocument("k", FOUND, true)
        (lookup.then(task(listOf(found))) as r_2).let {
            assertSame(firestore, it.firestore); assertSame(found, it.document); assertFalse(it.fromCache || it.hasPendingWrites)
        }
        (lookup.then(task(listOf(StoredDocument("m", MISSING, false)))) as r_2).let {
            assertEquals("m", it.key); assertNull(it.document)
        }
        for (docs in listOf(emptyList(), listOf(found, found), listOf(StoredDocument("u", UNKNOWN, false))))
            assertThrows(NullPointerException::class.java) { lookup.then(task(docs)) }
        val failure = IOException()
        // A failed task rethrows its own exception unwrapped.
        assertSame(failure, assertThrows(IOException::class.java) { lookup.then(Tasks.forException(failure)) })
    }

    @Test
    fun fetchOutcomeThenIsCompleteWithTheStoredOutcome() {
        val outcome = FetchOutcome()
        // The response is ignored; the returned task already holds the stored outcome as a
        // success.
        val answer = d(outcome).then(FetchResponse())
        assertTrue(answer.isSuccessful)
        assertSame(outcome, answer.result)
    }
}
