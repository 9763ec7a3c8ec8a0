package app.messaging

import android.database.Cursor

import bundle.BundleMetadata
import bundle.BundledQuery
import bundle.NamedQuery
import bundleproto.BundledQueryProto
import bundleproto.LimitTypeProto
import channel.ReplyHandler
import core.LimitType
import model.SnapshotVersion
import persistence.ValueFunction
import pigeon.ChannelError
import remote.QuerySerializer
import time.Timestamp

import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.JsonIOException
import com.google.gson.internal.ObjectConstructor
import com.google.protobuf.InvalidProtocolBufferException

import dev.flutter.plugins.nfcmanager.NfcManagerPlugin

import io.flutter.plugins.googlemaps.l_2

import org.slf4j.helpers.i_2

/**
 * One object serves four interfaces, and the kind fixed at construction picks the branch inside
 * each: then splits kind 0 from all others, construct throws for every kind, apply splits 22 from
 * all others, and handleChannelMessage sends kinds 6 to 19 to callback and every other kind to
 * NfcManagerPlugin. The label plays a different role in each method: TopicRequest argument,
 * exception message, query or bundle name, or channel name in the connection error text. It must
 * therefore suit whichever method the caller actually invokes.
 */
class TaskDispatcher(val label: String, val kind: Int) : SuccessContinuation<Any?, Any?>, ObjectConstructor<Any?>, ReplyHandler, ValueFunction {

    /** Receives the outcome of a channel reply for kinds 6 to 19; the two-argument form has none. */
    private var callback: (Result<Unit>) -> Unit = {}

    /**
     * Only this form sets callback. If a kind from 6 to 19 is built with the two-argument form, it
     * keeps the empty default, so its replies are decoded and then dropped without any effect.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(label: String, kind: Int, extra: Any?) : this(label, kind) {
        // The cast checks only that extra is a one-argument function, because generic parameter
        // types are erased. A non-function throws ClassCastException here. A function expecting
        // some other argument type fails only later, when a reply invokes it.
        callback = extra as (Result<Unit>) -> Unit
    }

    @Suppress("UNCHECKED_CAST")
    override fun then(obj: Any?): Task<Any?> {
        // Any value that is not a TopicScheduler throws ClassCastException before a request is
        // built, so the caller's task chain fails at this step.
        val scheduler = obj as TopicScheduler
        var request: TopicRequest
        // Kind 0 builds a request tagged "S", and every other kind builds one tagged "U". Both
        // branches then take the same two steps in the same order.
        when (kind) {
            0 -> {
                val firebaseMessaging = FirebaseMessaging.m
                request = TopicRequest("S", label)
                // The caller gets the task returned by schedule, so the result of syncIfNeeded is
                // not part of what then returns.
                val task = scheduler.schedule(request)
                scheduler.syncIfNeeded()
                // This cast is unchecked because of erasure: it always succeeds at runtime, and a
                // wrong result type appears only where a continuation reads the value.
                return task as Task<Any?>
            }
            else -> {
                val firebaseMessaging = FirebaseMessaging.m
                request = TopicRequest("U", label)
                val task = scheduler.schedule(request)
                scheduler.syncIfNeeded()
                return task as Task<Any?>
            }
        }
    }

    /**
     * Every branch throws JsonIOException with label as its message, so construct never returns a
     * value and the kind chooses between identical outcomes.
     */
    override fun construct(): Any? {
        when (kind) {
            2 -> {
                throw JsonIOException(label)
            }
            3 -> {
                throw JsonIOException(label)
            }
            4 -> {
                throw JsonIOException(label)
            }
            else -> {
                throw JsonIOException(label)
            }
        }
    }

    // 22 reads a stored named query row; any other kind reads a bundle metadata row.
    override fun apply(obj: Any?): Any? {
        when (kind) {
            22 -> {
                var cursor: Cursor? = obj as Cursor?
                var namedQuery: NamedQuery? = null
                // A null cursor skips all reading, so the method returns null without touching the
                // row.
                if (cursor != null) {
                    try {

                        // Column 2 holds the serialized query. parseFrom throws
                        // InvalidProtocolBufferException on malformed bytes, and the catch below
                        // handles that case.
                        val query = BundledQueryProto.parseFrom(cursor.getBlob(2))
                        // Only FIRST maps to LIMIT_TO_FIRST. Every other proto value, including
                        // one this code does not name, becomes LIMIT_TO_LAST.
                        val limitType = if (query.limitType() == LimitTypeProto.FIRST) {
                            LimitType.LIMIT_TO_FIRST
                        } else {
                            LimitType.LIMIT_TO_LAST
                        }
                        // The parent path and the structured query from the proto are decoded
                        // together into the target that BundledQuery pairs with the limit type.
                        val target = QuerySerializer.decodeQueryTarget(query.parent(), query.structuredQuery())
                        val bundledQuery = BundledQuery(target, limitType)
                        // Here column 0 holds seconds and column 1 holds nanoseconds. A row with
                        // 12 in column 0 and 500 in column 1 yields Timestamp(500, 12), nanos
                        // first, which is the argument order this constructor is given.
                        val seconds = cursor.getLong(0)
                        val nanos = cursor.getInt(1)
                        // label becomes the query's name, so an instance with a fixed label
                        // attaches that one name to whatever row it reads.
                        namedQuery = NamedQuery(
                            label, bundledQuery,
                            SnapshotVersion(Timestamp(nanos, seconds))
                        )

                    } catch (e: InvalidProtocolBufferException) {
                        i_2.v(
                            "NamedQuery failed to parse: %s",
                            e
                        )
                        // A parse failure is logged and then raised as NullPointerException, so it
                        // propagates out of apply instead of becoming a null result. Only a null
                        // cursor produces null.
                        throw NullPointerException()
                    }
                }
                return namedQuery
            }
            else -> {
                // Every kind other than 22 takes this branch, including kinds meant for the other
                // interfaces.
                val cursor: Cursor? = obj as Cursor?
                val metadata: BundleMetadata?
                if (cursor == null) {
                    metadata = null
                } else {
                    // Column order differs from the named-query branch: schema version is column
                    // 0, seconds column 1 and nanos column 2. Columns 3 and 4 are passed through
                    // as an Int and a Long, in that order, after createTime.
                    val schemaVersion = cursor.getInt(0)
                    val seconds = cursor.getLong(1)
                    val nanos = cursor.getInt(2)
                    // A row holding 1, 12 and 500 in columns 0 to 2 gives schema version 1 and
                    // createTime Timestamp(500, 12).
                    val createTime = SnapshotVersion(Timestamp(nanos, seconds))
                    metadata = BundleMetadata(
                        label,
                        schemaVersion,
                        createTime,
                        cursor.getInt(3),
                        cursor.getLong(4)
                    )
                }
                // The result is null only when the cursor itself was null. Otherwise every column
                // read must succeed for a value to come back.
                return metadata
            }
        }
    }

    // A list reply with more than one element carries an error; a non-list reply means the channel failed.
    override fun handleChannelMessage(reply: Any?) {
        // Kinds 6 to 19 share one body that reports through callback with l_2 errors. Kind 20 and
        // the default branch use the same decoding but report through NfcManagerPlugin and wrap
        // errors in ChannelError.
        when (kind) {
            6 -> {
                if (reply is List<*>) {
                    // A list with zero or one element counts as success whatever it holds, so
                    // [null] reports success. A reply of ["E1", "bad", null] reports failure with
                    // code E1, message bad and null details.
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val message = reply[1] as String
                        val details = reply[2] as String?
                        callback(Result.failure<Unit>(l_2(code, message, details)))
                    } else {
                        callback(Result.success(Unit))
                    }
                } else {
                    // Any reply that is not a list, null included, is a connection failure. The
                    // code is fixed as channel-error and details is empty. The message embeds
                    // label, so label foo gives: Unable to establish connection on channel: 'foo'.
                    val errorMessage: String = "Unable to establish connection on channel: '" + label + "'."
                    callback(Result.failure<Unit>(l_2("channel-error", errorMessage, "")))
                }
            }
            // Kinds 7 to 19 repeat kind 6 line for line. Any change to how replies are decoded or
            // reported must be made in each of these branches to keep them consistent.
            7 -> {
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val message = reply[1] as String
                        val details = reply[2] as String?
                        callback(Result.failure<Unit>(l_2(code, message, details)))
                    } else {
                        callback(Result.success(Unit))
                    }
                } else {
                    val errorMessage: String = "Unable to establish connection on channel: '" + label + "'."
                    callback(Result.failure<Unit>(l_2("channel-error", errorMessage, "")))
                }
            }
            8 -> {
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val message = reply[1] as String
                        val details = reply[2] as String?
                        callback(Result.failure<Unit>(l_2(code, message, details)))
                    } else {
                        callback(Result.success(Unit))
                    }
                } else {
                    val errorMessage: String = "Unable to establish connection on channel: '" + label + "'."
                    callback(Result.failure<Unit>(l_2("channel-error", errorMessage, "")))
                }
            }
            9 -> {
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val message = reply[1] as String
                        val details = reply[2] as String?
                        callback(Result.failure<Unit>(l_2(code, message, details)))
                    } else {
                        callback(Result.success(Unit))
                    }
                } else {
                    val errorMessage: String = "Unable to establish connection on channel: '" + label + "'."
                    callback(Result.failure<Unit>(l_2("channel-error", errorMessage, "")))
                }
            }
            // On every path that does not throw from a cast, this branch invokes callback exactly
            // once per reply, with either success or a single failure.
            10 -> {
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val message = reply[1] as String
                        val details = reply[2] as String?
                        callback(Result.failure<Unit>(l_2(code, message, details)))
                    } else {
                        callback(Result.success(Unit))
                    }
                } else {
                    val errorMessage: String = "Unable to establish connection on channel: '" + label + "'."
                    callback(Result.failure<Unit>(l_2("channel-error", errorMessage, "")))
                }
            }
            11 -> {
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val message = reply[1] as String
                        val details = reply[2] as String?
                        callback(Result.failure<Unit>(l_2(code, message, details)))
                    } else {
                        callback(Result.success(Unit))
                    }
                } else {
                    val errorMessage: String = "Unable to establish connection on channel: '" + label + "'."
                    callback(Result.failure<Unit>(l_2("channel-error", errorMessage, "")))
                }
            }
            12 -> {
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val message = reply[1] as String
                        val details = reply[2] as String?
                        callback(Result.failure<Unit>(l_2(code, message, details)))
                    } else {
                        callback(Result.success(Unit))
                    }
                } else {
                    val errorMessage: String = "Unable to establish connection on channel: '" + label + "'."
                    callback(Result.failure<Unit>(l_2("channel-error", errorMessage, "")))
                }
            }
            13 -> {
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val message = reply[1] as String
                        val details = reply[2] as String?
                        callback(Result.failure<Unit>(l_2(code, message, details)))
                    } else {
                        callback(Result.success(Unit))
                    }
                } else {
                    val errorMessage: String = "Unable to establish connection on channel: '" + label + "'."
                    callback(Result.failure<Unit>(l_2("channel-error", errorMessage, "")))
                }
            }
            // The error triple keeps its positions here: code, message and details are read at
            // positions 0, 1 and 2 and passed to l_2 in that order.
            14 -> {
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val message = reply[1] as String
                        val details = reply[2] as String?
                        callback(Result.failure<Unit>(l_2(code, message, details)))
                    } else {
                        callback(Result.success(Unit))
                    }
                } else {
                    val errorMessage: String = "Unable to establish connection on channel: '" + label + "'."
                    callback(Result.failure<Unit>(l_2("channel-error", errorMessage, "")))
                }
            }
            15 -> {
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val message = reply[1] as String
                        val details = reply[2] as String?
                        callback(Result.failure<Unit>(l_2(code, message, details)))
                    } else {
                        callback(Result.success(Unit))
                    }
                } else {
                    val errorMessage: String = "Unable to establish connection on channel: '" + label + "'."
                    callback(Result.failure<Unit>(l_2("channel-error", errorMessage, "")))
                }
            }
            16 -> {
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val message = reply[1] as String
                        val details = reply[2] as String?
                        callback(Result.failure<Unit>(l_2(code, message, details)))
                    } else {
                        callback(Result.success(Unit))
                    }
                } else {
                    val errorMessage: String = "Unable to establish connection on channel: '" + label + "'."
                    callback(Result.failure<Unit>(l_2("channel-error", errorMessage, "")))
                }
            }
            17 -> {
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val message = reply[1] as String
                        val details = reply[2] as String?
                        callback(Result.failure<Unit>(l_2(code, message, details)))
                    } else {
                        callback(Result.success(Unit))
                    }
                } else {
                    val errorMessage: String = "Unable to establish connection on channel: '" + label + "'."
                    callback(Result.failure<Unit>(l_2("channel-error", errorMessage, "")))
                }
            }
            18 -> {
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val message = reply[1] as String
                        val details = reply[2] as String?
                        callback(Result.failure<Unit>(l_2(code, message, details)))
                    } else {
                        callback(Result.success(Unit))
                    }
                } else {
                    val errorMessage: String = "Unable to establish connection on channel: '" + label + "'."
                    callback(Result.failure<Unit>(l_2("channel-error", errorMessage, "")))
                }
            }
            // Kind 19 is the last kind routed to callback. From 20 onward the callback is never
            // read, so one supplied for those kinds has no effect.
            19 -> {
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val message = reply[1] as String
                        val details = reply[2] as String?
                        callback(Result.failure<Unit>(l_2(code, message, details)))
                    } else {
                        callback(Result.success(Unit))
                    }
                } else {
                    val errorMessage: String = "Unable to establish connection on channel: '" + label + "'."
                    callback(Result.failure<Unit>(l_2("channel-error", errorMessage, "")))
                }
            }
            // Kind 20 passes every outcome to NfcManagerPlugin.a instead of the instance callback,
            // so its result does not depend on which constructor built this object.
            20 -> {
                if (reply is List<*>) {
                    // An error reply is read as code, message and details at positions 0, 1 and 2
                    // only details may be null, and a non-string element throws
                    // ClassCastException.
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val message = reply[1] as String
                        val details = reply[2] as String?
                        NfcManagerPlugin.a(Result.failure<Unit>(ChannelError(code, message, details)))
                    } else {
                        NfcManagerPlugin.a(Result.success(Unit))
                    }
                } else {
                    // The connection error text is the same as in the callback kinds, but here it
                    // is wrapped in ChannelError with empty details.
                    val errorMessage: String = "Unable to establish connection on channel: '" + label + "'."
                    NfcManagerPlugin.a(Result.failure<Unit>(ChannelError("channel-error", errorMessage, "")))
                }
            }
            else -> {
                // Any kind outside 6 to 20 lands here, including negative values and the kinds the
                // other methods use, such as 0 and 22. The outcome goes to NfcManagerPlugin.d.
                if (reply is List<*>) {
                    // The reply rules match kind 20: more than one element means a failure built
                    // from positions 0 to 2, and a shorter list means success.
                    if (reply.size > 1) {
                        val code = reply[0] as String
                        val message = reply[1] as String
                        val details = reply[2] as String?
                        NfcManagerPlugin.d(Result.failure<Unit>(ChannelError(code, message, details)))
                    } else {
                        NfcManagerPlugin.d(Result.success(Unit))
                    }
                } else {
                    // As in the other branches, label appears only in this message, so a blank
                    // label still produces a well-formed but uninformative error.
                    val errorMessage: String = "Unable to establish connection on channel: '" + label + "'."
                    NfcManagerPlugin.d(Result.failure<Unit>(ChannelError("channel-error", errorMessage, "")))
                }
            }
        }
    }
}
