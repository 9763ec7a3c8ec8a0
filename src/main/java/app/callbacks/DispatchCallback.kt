/*
 * Acts as one callback object for many unrelated interfaces, where the integer kind fixed at
 * construction picks which behaviour the shared methods run and target holds the object they act
 * on. Each method casts target to the type its kind expects, so an instance must be built with a
 * matching kind and target or the first call fails with a cast error. Besides dispatching, it
 * builds content URIs from file-provider roots, validates heatmap settings, and logs
 * profile-install results. It also chooses a codec adapter, collects request headers into a
 * multimap, and converts a trace tree into a metric message.
 */
package app.callbacks

import android.app.Activity
import android.content.Context
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.profileinstaller.ProfileInstallReceiver
import androidx.work.impl.WorkDatabase
import appcontext.ContextHolder
import async.AsyncCodecAdapterFactory
import audio.AudioSource
import checks.Assertions
import codec.CodecAdapter
import codec.CodecAdapterFactory
import codec.CodecConfiguration
import codec.CodecThreadSupplier
import collect.EntryChecks
import collect.HeaderMultimap
import collect.SizedValueCollector
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.perf.metrics.Trace
import androidx.media3.common.MimeTypes
import connection.TokenCallback
import database.NodePath
import database.Repository
import database.TokenChangeListener
import database.WriteSet
import dispatch.CallbackAdapter
import encoder.Encoder
import encoder.InputBuffer
import fileprovider.FileProviderHelper
import futures.FutureChains
import futures.ResultCallback
import gradient.ColorGradient
import heatmap.HeatmapBuilder
import heatmap.HeatmapDefaults
import lifecycle.ResumeListener
import logging.Logger
import menu.MenuCallback
import menu.MenuModel
import menu.SubMenuModel
import modules.ValueHolder
import pager.PageListener
import preconditions.Checks
import profile.DiagnosticsCallback
import proto.TraceMetricMessage
import session.PerfSession
import settings.SettingsStore
import snapshot.TreeNode
import support.EventSink
import support.ServiceHost
import support.SyncCodecAdapterFactory
import support.UptimeClock
import support.WallClock
import text.HeaderNames
import transport.CreationContextFactory
import tree.TreeVisitor
import util.Platform
import widget.ActionMenuController
import widget.StateCallback
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import javax.inject.Provider

class DispatchCallback : Provider<Any?>, ResultCallback, TokenCallback, TreeVisitor, TokenChangeListener, EventSink, io.flutter.embedding.android.M_2, ResumeListener, io.flutter.plugins.googlemaps.x_2, CodecAdapterFactory, MenuCallback, StateCallback, PageListener, DiagnosticsCallback {
    // Selects which behaviour the shared callback methods perform.
    var kind = 0
    /**
     * The object each behaviour works on; it stays null unless a constructor or caller assigns it.
     */
    var target: Any? = null

    /**
     * Sets only kind and leaves target null.
     */
    constructor(kind: Int, ignoredFlag: Boolean) {
        this.kind = kind
    }

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    constructor(kind: Int) {
        this.kind = kind
        // Kind 22 gets an insertion-ordered LinkedHashMap with capacity 5 and load factor 1. Kind
        // 28 gets the header container that addHeader writes into. Every other kind gets a heatmap
        // builder preset to radius 20, the default gradient and opacity 0.7, values inside the
        // bounds that setRadius and setOpacity enforce.
        when (kind) {
            22 -> target = LinkedHashMap<Any?, Any?>(5, 1f, false)
            28 -> target = io.flutter.plugins.firebase.messaging.d_2(9, false)
            else -> {
                val heatmap = HeatmapBuilder()
                heatmap.radius = 20
                heatmap.gradient = HeatmapDefaults.DEFAULT_GRADIENT
                heatmap.opacity = 0.7
                target = heatmap
            }
        }
    }

    /**
     * The work database becomes target, with kind 4.
     */
    constructor(workDatabase: WorkDatabase) : this(
        workDatabase,
        4
    )

    // Starts a header set with the standard request headers.
    constructor(userAgent: String, session: String?, cSeq: Int) : this(28) {
        // this(28) has already put the header container in target, which addHeader needs. CSeq is
        // written as decimal text, so 3 becomes "3", and Session is added only when it is
        // non-null.
        kind = 28
        addHeader("User-Agent", userAgent)
        addHeader("CSeq", cSeq.toString())
        if (session != null) addHeader("Session", session)
    }

    companion object {
        @JvmStatic
        fun isDialChar(c: Int): Boolean = c in 0x30..0x39 || c == '#'.code || c == '*'.code

        @JvmStatic
        fun describeTransports(capabilities: NetworkCapabilities?): java.util.ArrayList<String>? {
            val list = java.util.ArrayList<String>()
            // Transports are examined only when capability 12 is present. A null argument, or one
            // without that capability, yields the single entry "none".
            if (capabilities != null && capabilities.hasCapability(12)) {
                // Transports 1 and 5 share one "wifi" label, and the else-if keeps it from being
                // added twice when both are present.
                if (capabilities.hasTransport(1)) {
                    list.add("wifi")
                } else if (capabilities.hasTransport(5)) {
                    list.add("wifi")
                }
                // Labels accumulate in this fixed order, so transports 1 and 4 together give
                // ["wifi", "vpn"].
                if (capabilities.hasTransport(3)) list.add("ethernet")
                if (capabilities.hasTransport(4)) list.add("vpn")
                if (capabilities.hasTransport(0)) list.add("mobile")
                if (capabilities.hasTransport(2)) list.add("bluetooth")
                // When capability 12 is present but no listed transport matches, the result is
                // ["other"].
                if (list.isEmpty() && capabilities.hasCapability(12)) list.add("other")
                if (list.isEmpty()) list.add("none")
                return list
            }
            list.add("none")
            return list
        }
    }

    /**
     * Resolves the file's canonical path, which removes symlinks and "." and ".." segments, and
     * finds the longest configured root containing it. The URI path is that root's key followed by
     * the file's path relative to the root. target must be the Activity passed to the
     * path-strategy lookup.
     */
    fun getUriForFile(file: File, authority: String): Uri {
        val strategy = FileProviderHelper.getPathStrategy(target as Activity, authority)
        val canonicalPath: String
        try {
            canonicalPath = file.canonicalPath
        } catch (e: IOException) {
            // A resolution failure is rethrown as IllegalArgumentException, the same type thrown
            // when no root matches.
            throw IllegalArgumentException("Failed to resolve canonical path for $file")
        }
        // Pick the longest configured root that contains the file.
        var mostSpecific: Map.Entry<*, *>? = null
        for (root in (strategy.roots as Map<*, *>).entries) {
            val rootPath = (root.value as File).path
            // Trailing slashes are stripped from both paths and "/" is appended to the root. Root
            // /data/files therefore matches /data/files/a.txt but not /data/filesX/a.txt or
            // /data/files itself.
            if (FileProviderHelper.removeTrailingSlash(canonicalPath).startsWith(FileProviderHelper.removeTrailingSlash(rootPath) + "/")
                && (mostSpecific == null || rootPath.length > (mostSpecific.value as File).path.length)
            ) {
                mostSpecific = root
            }
        }
        if (mostSpecific == null) {
            throw IllegalArgumentException(
                com.google.android.gms.internal.mlkit_common.a_2.k(
                    "Failed to find configured root that contains ",
                    canonicalPath
                )
            )
        }
        val rootPath = (mostSpecific.value as File).path
        // With root "/data/files" and file "/data/files/img/a.png", the relative part is
        // "img/a.png". The +1 skips the separator unless the root already ends in "/".
        val relativePath = if (rootPath.endsWith("/")) canonicalPath.substring(rootPath.length)
        else canonicalPath.substring(rootPath.length + 1)
        // The root key is fully encoded, while the relative path keeps "/" unescaped to preserve
        // its directories. For example, key "my files" gives "my%20files/img/a.png".
        val encodedPath = Uri.encode(mostSpecific.key as String) + "/" + Uri.encode(relativePath, "/")
        return Uri.Builder().scheme("content").authority(strategy.authority).encodedPath(encodedPath).build()
    }

    /**
     * Kind 3 logs a failed audio-source release with the source's hash code in hex. Kind 14
     * reports the failure to the encoder with error code 0. Kind 17 and every other kind pass the
     * throwable and target to C0_2.a.
     */
    override fun onError(e: Throwable) {
        when (kind) {
            3 -> Logger.debug(
                "Recorder",
                String.format(
                    "An error occurred while attempting to release audio source: 0x%x",
                    (target as AudioSource).hashCode()
                )
            )
            14 -> (target as Encoder).handleEncodeError(
                0,
                "Unable to acquire InputBuffer.",
                e
            )
            17 -> io.flutter.plugins.camerax.C0_2.a(e, target as io.flutter.plugins.camerax.X_2)
            else -> io.flutter.plugins.camerax.C0_2.a(e, target as io.flutter.plugins.camerax.X_2)
        }
    }

    /**
     * Kind 3 logs a successful release. Kind 14 receives the acquired input buffer and turns it
     * into the end-of-stream marker. Other kinds complete through C0_2.b with a null result.
     */
    override fun onSuccess(result: Any?) {
        when (kind) {
            3 -> {
                Logger.debug(
                    "Recorder",
                    String.format(
                        "Released audio source successfully: 0x%x",
                        (target as AudioSource).hashCode()
                    )
                )
            }
            14 -> {
                val buffer = result as InputBuffer
                val encoder = target as Encoder
                // The timestamp comes from the encoder's uptime clock at the moment the buffer
                // arrives.
                buffer.setPresentationTimeUs(encoder.timeProvider.uptimeUs())
                // The check runs after the timestamp is set but before endOfStream and submit, so
                // an already submitted or canceled buffer is never submitted again.
                if (buffer.terminated.get()) throw IllegalStateException("The buffer is submitted or canceled.")
                buffer.endOfStream = true
                buffer.submit()
                // A CallbackAdapter of kind 11 wrapping this instance receives the buffer's
                // termination outcome on the encoder's executor.
                FutureChains.addCallback(
                    FutureChains.nonCancellationPropagating(buffer.terminationFuture),
                    CallbackAdapter(this, 11),
                    encoder.executor
                )
            }
            17 -> {
                io.flutter.plugins.camerax.C0_2.b(null, target as io.flutter.plugins.camerax.X_2)
            }
            else -> io.flutter.plugins.camerax.C0_2.b(null, target as io.flutter.plugins.camerax.X_2)
        }
    }

    /**
     * The points are stored before the emptiness check, so an empty list still replaces the data
     * before require throws IllegalArgumentException.
     */
    override fun setPoints(points: java.util.ArrayList<*>) {
        val heatmap = target as HeatmapBuilder
        heatmap.data = points
        require(points.isNotEmpty()) { "No input points." }
    }

    /**
     * Accepted radii run from 10 to 50 inclusive; 50 passes and 51 throws, after the value has
     * already been assigned.
     */
    override fun setRadius(radius: Int) {
        val heatmap = target as HeatmapBuilder
        heatmap.radius = radius
        require(10 <= radius && radius < 51) { "Radius not within bounds." }
    }

    /**
     * Stores the maximum intensity with no range check.
     */
    override fun setWidth(maxIntensity: Double) {
        (target as HeatmapBuilder).maxIntensity = maxIntensity
    }

    override fun setCallback(gradient: ColorGradient) {
        val heatmap = target as HeatmapBuilder
        heatmap.gradient = gradient
    }

    /**
     * Both ends are accepted, so 0.0 and 1.0 pass and 1.01 throws after assignment.
     */
    override fun setOpacity(opacity: Double) {
        (target as HeatmapBuilder).opacity = opacity
        require(0.0 <= opacity && opacity <= 1.0) { "Opacity must be in range [0, 1]" }
    }

    /**
     * Clears field b of the N_2 target, which setRenderer fills.
     */
    override fun detach() {
        (target as io.flutter.embedding.android.N_2).b = null
    }

    /**
     * The controller's own menu is never selectable. Other menus defer to the controller's
     * callback, and the answer is false when there is none.
     */
    override fun canSelect(menu: MenuModel): Boolean {
        val controller = target as ActionMenuController
        if (menu === controller.menu) return false
        val callback = controller.callback
        if (callback != null) {
            return callback.canSelect(menu)
        }
        return false
    }

    override fun onCompressed() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    /**
     * Maps the result code to its name for logging. Codes 6, 7 and 8 log at error level with data
     * cast to a nullable Throwable, and others log at debug. A code outside the table, such as 9,
     * logs an empty message. The code is forwarded to the receiver in every case.
     */
    override fun onResult(resultCode: Int, data: Any?) {
        val resultCodeString: String
        resultCodeString = when (resultCode) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        if (resultCode == 6 || resultCode == 7 || resultCode == 8) {
            Log.e("ProfileInstaller", resultCodeString, data as Throwable?)
        } else {
            Log.d("ProfileInstaller", resultCodeString)
        }
        (target as ProfileInstallReceiver).setResultCode(resultCode)
    }

    /**
     * The new token is stored on the connection before anything is sent. While connected, a
     * non-null token is sent and a null one triggers an "unappcheck" action with an empty map.
     * While disconnected, the token is only stored.
     */
    override fun onAppCheckTokenChanged(token: String?) {
        val repository = target as Repository
        repository.logger.debug("App check token changed, triggering app check token refresh", null)
        val serverConnection = repository.connection
        serverConnection.logger.debug("App check token refreshed.", null)
        serverConnection.appCheckToken = token
        if (serverConnection.isConnected()) {
            if (token != null) {
                serverConnection.sendAppCheckToken(false)
            } else {
                // Both conditions already hold here, because connection was checked above and the
                // token was just set to null.
                Assertions.hardAssert("Must be connected to send unauth.", serverConnection.isConnected())
                Assertions.hardAssert("App check token must not be set.", (serverConnection.appCheckToken == null))
                serverConnection.sendAction("unappcheck", false, Collections.EMPTY_MAP, null)
            }
        }
    }

    override fun intercept(
        path: NodePath,
        message_untyped: Any?,
        callback_untyped: Any?
    ): Any? {
        // Kind 7 records the node as a write. Every other kind reads the second argument as a
        // Boolean closed flag and the third as the message.
        when (kind) {
            7 -> {
                val node = message_untyped as TreeNode
                val callback = callback_untyped as WriteSet
                // Kind 7 records the node as a write at the given path under the target path.
                return callback.addWrite((target as NodePath).child(path), node)
            }
            else -> {
                val closed = message_untyped as Boolean
                val message = callback_untyped
                // While not closed, the call is delegated to the target visitor with null in the
                // middle slot. Once closed, the message is returned unchanged.
                if (!closed) {
                    return (target as TreeVisitor).intercept(path, null, message)
                } else {
                    return message
                }
            }
        }
    }

    override fun get(): Any? {
        val input: Any?
        when (kind) {
            1 -> {
                val data = (target as ValueHolder).value as SettingsStore
                Checks.checkNotNull(data)
                input = data
            }
            else -> {
                val context = (target as ContextHolder).value as Context
                val wallClock = WallClock(12)
                val uptimeClock = UptimeClock(12)
                input = CreationContextFactory(context, wallClock, uptimeClock)
            }
        }
        return input
    }

    @Throws(IOException::class)
    override fun createAdapter(configuration: CodecConfiguration): CodecAdapter? {
        // API 31 and above always use the asynchronous adapter. APIs 28 to 30 use it only with a
        // non-null context on a device reporting the tv_screen feature. Everything else, including
        // any API below 23, gets the synchronous adapter. For example, API 29 without the feature
        // goes synchronous.
        val sdkInt = Platform.SDK_INT
        if (sdkInt >= 23) {
            // Below API 31 the asynchronous adapter is only used on Amazon TV devices from API 28.
            var asynchronous = true
            if (sdkInt < 31) {
                val context = target as Context?
                if (context == null || sdkInt < 28
                    || !context.packageManager.hasSystemFeature("com.amazon.hardware.tv_screen")
                ) {
                    asynchronous = false
                }
            }
            if (asynchronous) {
                val trackType = MimeTypes.getTrackType(configuration.format.sampleMimeType)
                androidx.media3.common.util.Log.i(
                    "DMCodecAdapterFactory",
                    "Creating an asynchronous MediaCodec adapter for track type " + Platform.trackTypeName(
                        trackType
                    )
                )
                // The callback and queueing thread suppliers differ by the second argument, 0 or
                // 1, and both are tagged with the track type.
                val callbackThread = CodecThreadSupplier(trackType, 0)
                val queueingThread = CodecThreadSupplier(trackType, 1)
                val mediaCodecAdapterFactory = AsyncCodecAdapterFactory()
                mediaCodecAdapterFactory.callbackThreadSupplier = callbackThread
                mediaCodecAdapterFactory.queueingThreadSupplier = queueingThread
                return mediaCodecAdapterFactory.createAdapter(configuration)
            }
        }
        return SyncCodecAdapterFactory(7).createAdapter(configuration)
    }

    /**
     * These page and lifecycle notifications are accepted and ignored.
     */
    override fun onChanged(state: Int) {}
    override fun onIdle(page: Int) {}
    override fun onResume() {}
    override fun onOffsetChanged(page: Int, offset: Float) {}

    override fun logEvent(appId: String?, name: String?, bundle: Bundle?) {
        val service = target as com.google.android.gms.measurement.internal.b_2
        // TextUtils.isEmpty treats null as empty. Without an app id, the error is logged only when
        // a host exists, and the event is dropped either way.
        if (TextUtils.isEmpty(appId)) {
            val host: ServiceHost? = service.H
            if (host != null) {
                val logHelper = host.logHelper
                ServiceHost.ensureInitialized(logHelper)
                logHelper.errorLog.logValue(name, "AppId not known when logging event")
            }
            return
        }
        // The event is handed off as a DispatchRunnable of kind 16 carrying this instance, the app
        // id, the name and the bundle.
        service.n().L(DispatchRunnable(this, appId, name, bundle, 16))
    }

    override fun setRenderer(renderer: io.flutter.embedding.engine.renderer.k_2) {
        (target as io.flutter.embedding.android.N_2).b = renderer
    }

    /**
     * Fails the pending task with a plain Exception carrying the message, while setResult2
     * completes it with the token.
     */
    override fun setError(message: String) {
        (target as TaskCompletionSource<*>).setException(java.lang.Exception(message))
    }

    override fun setResult2(token: String) {
        (target as TaskCompletionSource<String>).setResult(token)
    }

    /**
     * A change in a submenu first closes the whole menu tree from its root. The controller's
     * callback, if any, is then notified.
     */
    override fun onItemChanged(menu: MenuModel, allMenusAreClosing: Boolean) {
        if (menu is SubMenuModel) {
            menu.parentMenu.getRootMenu().close(false)
        }
        val onItemChangedListener = (target as ActionMenuController).callback
        onItemChangedListener?.onItemChanged(menu, allMenusAreClosing)
    }

    fun addHeaders(headers: List<*>) {
        var i = 0
        while (i < headers.size) {
            val header = headers[i] as String
            // The split happens at the first colon plus at most one whitespace, with a limit of 2.
            // "Range: npt=0:10" gives key "Range" and value "npt=0:10", and a line with no colon
            // is skipped.
            val split: Array<String> = java.util.regex.Pattern.compile(":\\s?").split(header, 2)
            if (split.size == 2) addHeader(split[0], split[1])
            i++
        }
    }

    /**
     * The key is trimmed and normalized and the value is trimmed. The multimap is created lazily
     * in headers.b. Each new key gets a collector sized for 4 values, and repeated keys keep every
     * value in call order.
     */
    fun addHeader(key: String, value: String) {
        val headers = target as io.flutter.plugins.firebase.messaging.d_2
        val keyParsed: String = HeaderNames.normalize(key.trim())
        val valueParsed = value.trim()
        EntryChecks.checkEntryNotNull(keyParsed, valueParsed)
        var multimap = headers.b as HeaderMultimap?
        if (multimap == null) {
            multimap = HeaderMultimap.create()
            headers.b = multimap
        }
        var list = multimap.get(keyParsed)
        if (list == null) {
            EntryChecks.checkNonnegative(4, "expectedSize")
            list = SizedValueCollector(4)
            var newLinkedListMultimap = headers.b as HeaderMultimap?
            if (newLinkedListMultimap == null) {
                newLinkedListMultimap = HeaderMultimap.create()
                headers.b = newLinkedListMultimap
            }
            newLinkedListMultimap.put(keyParsed, list)
        }
        list.add(valueParsed)
    }

    fun toProto(): TraceMetricMessage {
        val builder = TraceMetricMessage.newBuilder()
        // Copies the name, the start time from G, and the duration measured between G and H.
        builder.setName((target as Trace).d)
        builder.setClientStartTimeUs((target as Trace).G.a)
        val trace = target as Trace
        builder.setDurationUs(trace.G.c(trace.H))
        for (counter in (target as Trace).e.values) {
            builder.putCounter(counter.name, counter.count.get())
        }
        val subtraces = (target as Trace).D
        if (!subtraces.isEmpty()) {
            for (subtrace in subtraces) {
                // Each subtrace is wrapped with kind 5 and converted recursively, so the whole
                // subtrace tree is included depth first.
                builder.addSubtrace(DispatchCallback(subtrace, 5).toProto())
            }
        }
        val attributes = (target as Trace).attributes
        // copyOnWrite runs before each direct edit of builder.instance, as protobuf-lite builders
        // require.
        builder.copyOnWrite()
        TraceMetricMessage.mutableCustomAttributes(builder.instance).putAll(attributes)
        val sessionTrace = target as Trace
        // Sessions are copied while holding the lock on C, null entries are dropped, and the copy
        // is made unmodifiable before the lock is released.
        val sessions: List<PerfSession> = synchronized(sessionTrace.C) {
            val nonNullSessions = ArrayList<PerfSession>()
            for (perfSession in sessionTrace.C as List<PerfSession?>) {
                if (perfSession != null) {
                    nonNullSessions.add(perfSession)
                }
            }
            Collections.unmodifiableList(nonNullSessions)
        }
        val sessionProtos = PerfSession.buildProtos(sessions)
        // Session messages are added only when buildProtos returns a non-null array.
        if (sessionProtos != null) {
            val sessionList = Arrays.asList(*sessionProtos)
            builder.copyOnWrite()
            TraceMetricMessage.addAllPerfSessions(builder.instance, sessionList)
        }
        return builder.build()
    }
}
