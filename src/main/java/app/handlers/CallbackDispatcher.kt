/*
 * Bundles many small callback bodies into one class: each instance stores a target object and a
 * case number. When a library calls one of the implemented interface methods, that method casts
 * target to the type it expects and, where it switches on caseId, runs the matching branch. The
 * paths covered are Gson instance creation, Flutter Pigeon message handlers for the CameraX
 * plugin, Media3 listener events, Firebase Task continuations and component factories, and a
 * CallbackToFutureAdapter resolver. Both fields are set once at construction and never change. A
 * target that does not match the method and case fails with a ClassCastException only when the
 * callback runs.
 */
package app.handlers

import androidx.camera.core.DisplayOrientedMeteringPointFactory

import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory

import androidx.camera.core.CameraInfo

import player.PlayerListener

import android.hardware.camera2.CaptureRequest
import android.util.Log
import android.util.Range
import android.util.Size

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.f0_2
import com.google.firebase.firestore.i0_2
import com.google.firebase.firestore.o0_2
import com.google.firebase.firestore.r_2
import com.google.firebase.storage.StorageRegistrar
import com.google.gson.internal.ObjectConstructor
import com.google.gson.internal.UnsafeAllocator
import com.google.gson.internal.reflect.ReflectionHelper

import playback.PlayerHolder

import video.RecordingSession

import java.io.IOException
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException

import query.QueryView

import androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime
import analytics.PlaybackStatsCollector
import channel.MessageReply
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.media3.common.util.ListenerSet
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.arch.core.util.Function
import messaging.MessageHandler
import messaging.ReplyCallback
import model.StoredDocument
import playback.FrameCounters
import player.MediaDetails
import player.PlaybackInfo
import player.PlayerEvent
import player.VideoFormat
import results.FetchOutcome
import results.FetchRecord
import results.FetchResponse
import runnables.TaskRunnable
import androidx.media3.exoplayer.source.MediaLoadData
import text.Captions

/**
 * target is the object each branch acts on and caseId selects the branch. apply, create,
 * attachCompleter, onRemoveReference and the FetchResponse overload of then ignore caseId and use
 * target directly, so each instance must be paired with the interface it is handed to.
 */
class CallbackDispatcher34(@JvmField val target: Any?, @JvmField val caseId: Int) : CallbackToFutureAdapter.Resolver<Any?>, Continuation<Any?, Any?>, ComponentFactory<Any?>, ObjectConstructor<Any?>, ListenerSet.Event<Any?>, Function<Any?, Any?>, SuccessContinuation<FetchResponse?, FetchOutcome?>, ReplyCallback, MessageHandler {

    /**
     * Matches the shape of a Media3 analytics event that carries a payload: eventTime is dropped,
     * so invoke sees only target and the case number.
     */
    constructor(eventTime: EventTime?, target: Any?, caseId: Int) : this(target, caseId)

    // Load-error callback: only the load data is kept.
    constructor(
        eventTime: EventTime?,
        loadEventInfo: LoadEventInfo?,
        loadData: MediaLoadData?,
        error: IOException?,
        wasCanceled: Boolean
    ) : this(loadData, 15)

    /**
     * input is cast to a nullable Long, so a null input reaches resolve as null, while a non-Long
     * input throws a ClassCastException.
     */
    override fun apply(input: Any?): Any? =
        (target as RecordingSession).resolve((input as Long?))

    /**
     * Case 5 calls a stored no-args constructor reflectively. Every other case uses Gson's
     * UnsafeAllocator, which allocates the class without running a constructor, so its fields keep
     * default values unless they are filled in afterwards.
     */
    override fun construct(): Any? {
        when(caseId) {
            5 -> {
                val constructor = target as Constructor<*>
                return try {
                    // Each checked reflective failure below is rethrown unchecked, so callers of
                    // construct need no checked-exception handling.
                    constructor.newInstance()
                } catch (e: InstantiationException) {
                    throw RuntimeException(
                        "Failed to invoke constructor '" + ReflectionHelper.constructorToString(
                            constructor
                        ) + "' with no args", e
                    )
                } catch (e: InvocationTargetException) {
                    // The cause is unwrapped, so the exception the constructor body itself threw
                    // becomes the cause rather than the reflective wrapper.
                    throw RuntimeException(
                        "Failed to invoke constructor '" + ReflectionHelper.constructorToString(
                            constructor
                        ) + "' with no args", e.cause
                    )
                } catch (e: IllegalAccessException) {
                    throw RuntimeException(
                        "Unexpected IllegalAccessException occurred (Gson 2.12.0). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.",
                        e
                    )
                }
            }
            else -> {
                val rawType = target as Class<*>
                try {
                    // Any exception from the allocator is wrapped in a RuntimeException whose
                    // message names rawType and suggests alternatives.
                    return UnsafeAllocator.INSTANCE.newInstance(rawType)
                } catch (e: Exception) {
                    throw RuntimeException("Unable to create instance of " + rawType + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", e)
                }
            }
        }
    }

    /**
     * Each case unpacks a positional argument list from the channel message and makes one call on
     * the api with a value built from those arguments and the identifier. It then replies with a
     * list: [null] on success, or three error fields on failure. Because every Throwable is caught
     * inside the try, each branch replies exactly once.
     */
    override fun handleMessage(message: Any?, reply: MessageReply) {
        when(caseId) {
            24 -> {
                val api = target as io.flutter.plugins.camerax.c_2
                // The casts sit outside the try, so a message without a Long at index 0 throws out
                // of handleMessage instead of producing an error reply.
                val identifierArg = (message as List<*>)[0] as Long
                var wrapped: List<Any?>
                try {
                    api.a.c.a(io.flutter.plugins.camerax.b_2(api), identifierArg)
                    // A single-element list holding null signals success with no return value.
                    wrapped = listOf(null)
                }
                catch (exception: Throwable) {
                    // The plugin's own error type passes through its three fields as they are. Any
                    // other throwable is flattened to its simple class name, its text, and a
                    // string that joins the cause with the full stack trace.
                    if (exception is io.flutter.plugins.camerax.t_2) {
                        wrapped = listOf(
                            exception.a,
                            exception.b,
                            exception.c
                        )
                    }
                    else {
                        wrapped = listOf(
                            exception.javaClass.simpleName,
                            exception.toString(),
                            "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(
                                exception
                            )
                        )
                    }
                }
                reply.reply(wrapped)
            }
            25 -> {
                val api = target as io.flutter.plugins.camerax.c_2
                val args = message as List<Any?>
                val identifierArg = args[0] as Long
                val lowerArg = args[1] as Long
                val upperArg = args[2] as Long
                var wrapped: List<Any?>
                try {
                    // The Long bounds are narrowed with toInt, so 30 and 60 give Range(30, 60),
                    // but 4294967297 would wrap to 1. Range rejects an upper bound below the lower
                    // one, and that exception is caught and sent back as an error reply.
                    api.a.c.a(Range(lowerArg.toInt(), upperArg.toInt()), identifierArg)
                    wrapped = listOf(null)
                }
                catch (exception: Throwable) {
                    if (exception is io.flutter.plugins.camerax.t_2) {
                        wrapped = listOf(
                            exception.a,
                            exception.b,
                            exception.c
                        )
                    }
                    else {
                        wrapped = listOf(
                            exception.javaClass.simpleName,
                            exception.toString(),
                            "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(
                                exception
                            )
                        )
                    }
                }
                reply.reply(wrapped)
            }
            26 -> {
                val api = target as io.flutter.plugins.camerax.j
                val args = message as List<Any?>
                val identifierArg = args[0] as Long
                val widthArg = args[1] as Long
                val heightArg = args[2] as Long
                var wrapped: List<Any?>
                try {
                    // Width and height are narrowed to Int the same way, so 1920 and 1080 give a
                    // Size of 1920x1080.
                    api.a.c.a(Size(widthArg.toInt(), heightArg.toInt()), identifierArg)
                    wrapped = listOf(null)
                }
                catch (exception: Throwable) {
                    if (exception is io.flutter.plugins.camerax.t_2) {
                        wrapped = listOf(
                            exception.a,
                            exception.b,
                            exception.c
                        )
                    }
                    else {
                        wrapped = listOf(
                            exception.javaClass.simpleName,
                            exception.toString(),
                            "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(
                                exception
                            )
                        )
                    }
                }
                reply.reply(wrapped)
            }
            27 -> {
                val api = target as io.flutter.plugins.camerax.j
                val identifierArg = (message as List<*>)[0] as Long
                var wrapped: List<Any?>
                try {
                    // Only the identifier comes from the message; the camera2 key passed alongside
                    // it is fixed.
                    api.a.c.a(CaptureRequest.CONTROL_AE_LOCK, identifierArg)
                    wrapped = listOf(null)
                }
                catch (exception: Throwable) {
                    if (exception is io.flutter.plugins.camerax.t_2) {
                        wrapped = listOf(
                            exception.a,
                            exception.b,
                            exception.c
                        )
                    }
                    else {
                        wrapped = listOf(
                            exception.javaClass.simpleName,
                            exception.toString(),
                            "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(
                                exception
                            )
                        )
                    }
                }
                reply.reply(wrapped)
            }
            28 -> {
                val api = target as io.flutter.plugins.camerax.i_2
                val args = message as List<Any?>
                val identifierArg = args[0] as Long
                // Generic types are erased, so this cast checks only that the value is a Map. A
                // key or value of the wrong type surfaces later, when the map is used inside the
                // try.
                val optionsArg = args[1] as Map<CaptureRequest.Key<*>, Any?>
                var wrapped: List<Any?>
                try {
                    api.b.c.a(io.flutter.plugins.camerax.i_2.a(optionsArg), identifierArg)
                    wrapped = listOf(null)
                }
                catch (exception: Throwable) {
                    if (exception is io.flutter.plugins.camerax.t_2) {
                        wrapped = listOf(
                            exception.a,
                            exception.b,
                            exception.c
                        )
                    }
                    else {
                        wrapped = listOf(
                            exception.javaClass.simpleName,
                            exception.toString(),
                            "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(
                                exception
                            )
                        )
                    }
                }
                reply.reply(wrapped)
            }
            else -> {
                // Every case number other than 24 to 28 lands here, so an instance built with any
                // other caseId runs this branch.
                val api = target as io.flutter.plugins.camerax.i_2
                val args = message as List<Any?>
                val identifierArg = args[0] as Long
                val cameraInfoArg = args[1] as CameraInfo
                // Width and height arrive as Double and are narrowed to Float for the metering
                // point factory.
                val widthArg = args[2] as Double
                val heightArg = args[3] as Double
                var wrapped: List<Any?>
                try {
                    // If the lookup passed as the first factory argument yields null, the
                    // IllegalStateException is thrown inside the try and reaches the caller as an
                    // error reply instead of escaping.
                    api.b.c.a(
                        DisplayOrientedMeteringPointFactory(
                            api.b.b()
                                ?: throw IllegalStateException("A Display could not be retrieved."),
                            cameraInfoArg,
                            widthArg.toFloat(),
                            heightArg.toFloat()
                        ), identifierArg
                    )
                    wrapped = listOf(null)
                }
                catch (exception: Throwable) {
                    if (exception is io.flutter.plugins.camerax.t_2) {
                        wrapped = listOf(
                            exception.a,
                            exception.b,
                            exception.c
                        )
                    }
                    else {
                        wrapped = listOf(
                            exception.javaClass.simpleName,
                            exception.toString(),
                            "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(
                                exception
                            )
                        )
                    }
                }
                reply.reply(wrapped)
            }
        }
    }

    /**
     * Interprets the reply to a remove-reference request. A list with more than one element is
     * read as an error triple, and anything that is not a list is treated as a channel failure.
     * Both paths end in a Log.e naming the identifier. An empty or single-element list counts as
     * success and nothing happens.
     */
    override fun onRemoveReference(reply: Any?) {
        val identifierArg = (target as io.flutter.plugins.camerax.B_2).a
        if (reply is List<*>) {
            // An error reply is read as code, message and optional details at indices 0 to 2.
            if (reply.size > 1) {
                Result.failure<Unit>(
                    io.flutter.plugins.camerax.t_2(
                        reply[0] as String,
                        reply[1] as String,
                        reply[2] as String?
                    )
                )
                Log.e(
                    "PigeonProxyApiRegistrar",
                    "Failed to remove Dart strong reference with identifier: " + identifierArg
                )
            }
        }
        else {
            Result.failure<Unit>(
                io.flutter.plugins.camerax.t_2(
                    "channel-error",
                    "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.PigeonInternalInstanceManager.removeStrongReference'.",
                    ""
                )
            )
            Log.e(
                "PigeonProxyApiRegistrar",
                "Failed to remove Dart strong reference with identifier: " + identifierArg
            )
        }
    }

    /**
     * Delivers one stored value to a listener for ListenerSet. Cases 7 to 11 forward to
     * PlayerListener callbacks, and cases 13 onward update fields of PlaybackStatsCollector, so
     * the listener type must match the case. Case 12, the 15 set by the load-error constructor,
     * and any other unlisted number fall to the last branch.
     */
    override fun invoke(listener: Any) {
        when(caseId) {
            7 -> {
                val details = target as MediaDetails?
                (listener as PlayerListener).onMediaDetailsChanged(details)
            }

            8 -> {
                val playbackInfo = target as PlaybackInfo?
                (listener as PlayerListener).onPlaybackInfoChanged(playbackInfo)
            }

            9 -> {
                val captions = target as Captions?
                (listener as PlayerListener).onCaptions(captions)
            }

            10 -> {
                // Media details are read from the holder's player when each listener is invoked,
                // not when the event was created, so every listener sees the value current at
                // dispatch.
                val holder = target as PlayerHolder
                (listener as PlayerListener).onMediaDetailsChanged(holder.player.mediaDetails)
            }

            11 -> {
                val videoFormat = target as VideoFormat?
                (listener as PlayerListener).onVideoFormatChanged(videoFormat)
            }

            13 -> {
                // Only the most recent event is kept; a later case-13 dispatch overwrites it.
                val event = target as PlayerEvent?
                (listener as PlaybackStatsCollector).pendingEvent = event
            }

            14 -> {
                val counters = target as FrameCounters
                (listener as PlaybackStatsCollector).let {
                    // Adds to running totals rather than replacing them: with 3 frames already
                    // dropped and 2 in counters, droppedFrames becomes 5. renderedFrames
                    // accumulates the same way.
                    it.droppedFrames = it.droppedFrames + counters.droppedFrames

                    it.renderedFrames = it.renderedFrames + counters.renderedFrames
                }
            }

            else -> {
                // target must be MediaLoadData here; only its data type is recorded, replacing any
                // earlier value.
                val loadData = target as MediaLoadData
                (listener as PlaybackStatsCollector).lastDataType =
                    loadData.dataType
            }
        }
    }

    /**
     * Ignores caseId and delegates to a static helper, passing the stored registrar and the
     * container.
     */
    override fun create(container: ComponentContainer): Any? {
        return StorageRegistrar.a(target as StorageRegistrar?, container)
    }

    /**
     * Queues the release work on the source's executor and returns at once. The completer goes to
     * that task, so the future finishes only when the task completes it. The returned string
     * serves only as the future's debug label, and source!! throws if target is null.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any {
        val source = target as AudioSourceController?
        val executor = source!!.executor
        executor.execute(TaskRunnable(15, source, completer))
        return "AudioSource-release"
    }

    /**
     * Cases 1, 2 and the default read task.result directly, which throws if the task failed. Case
     * 3 checks isSuccessful first and rethrows the task's own exception.
     */
    override fun then(task: Task<Any?>): Any? {
        when(caseId) {
            // The last argument is true only for a non-null document with local changes, so a null
            // result always passes false.
            1 -> {
                val source = target as com.google.firebase.firestore.p_2?
                val doc = task.result as StoredDocument?
                return r_2(
                    source!!.b,
                    source.a,
                    doc,
                    true,
                    doc != null && doc.hasLocalChanges()
                )
            }

            2 -> {
                val source = target as f0_2?
                val firestore = source!!.b
                // Builds a new f0_2 from the source's first field and the same firestore, then
                // wraps it together with the query view.
                val view =
                    task.result as QueryView?
                return i0_2(
                    f0_2(
                        source.a,
                        firestore
                    ),
                    view,
                    firestore
                )
            }

            3 -> {
                val firestore = (target as o0_2).b
                if (!task.isSuccessful) {
                    throw task.exception!!
                } else {
                    val collection = task.result as List<*>
                    // Exactly one document is expected. Zero or several log the mismatch and
                    // throw, which fails the Task this continuation produces.
                    if (collection.size != 1) {
                        org.slf4j.helpers.i_2.v("Mismatch in docs returned from document lookup.")
                        throw NullPointerException()
                    } else {
                        val document = collection[0] as StoredDocument
                        // A found document is passed through. A missing one yields a result with a
                        // null document, so callers can tell absence apart from failure. Any other
                        // state logs and throws.
                        return if (document.isFound()) {
                            r_2(
                                firestore,
                                document.key,
                                document,
                                false,
                                false
                            )
                        } else if (document.isMissing()) {
                            r_2(
                                firestore,
                                document.key,
                                null,
                                false,
                                false
                            )
                        } else {
                            org.slf4j.helpers.i_2.v("BatchGetDocumentsRequest returned unexpected document type: " + StoredDocument::class.java.canonicalName)
                            throw NullPointerException()
                        }
                    }
                }
            }

            else -> {
                // Passes the task's result through, cast to FetchRecord.
                return task.result as FetchRecord?
            }
        }
    }

    /**
     * Ignores the response and returns an already-completed Task holding the stored outcome, so
     * the chain continues at once without further work.
     */
    override fun then(response: FetchResponse?): Task<FetchOutcome?> {
        return Tasks.forResult(target as FetchOutcome?)
    }

    }
