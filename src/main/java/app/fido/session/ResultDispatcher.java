/*
 * Adapts many unrelated callback and provider interfaces onto one object. Most methods cast target
 * to the type they expect and forward the call, and kind selects the branch where one method
 * serves several uses. The methods fall into groups for Flutter text input, video player events,
 * ground overlay options, analytics deep links and logging, emoji editing, cascading menu hover,
 * camera and codec futures, subtitles and a FIDO2 request. A caller must pair the methods it uses
 * with a target of the matching type, because a mismatch throws ClassCastException at the cast.
 */
package app.fido.session;

import analytics.AnalyticsLog;
import analytics.AnalyticsPrefs;
import analytics.AnalyticsService;
import analytics.ClientEventListener;
import analytics.ConfigFlags;
import analytics.ConsentState;
import analytics.ConsentStates;
import analytics.EventLogger;
import analytics.LogChannel;
import analytics.LogForwarder;
import analytics.NetworkResponseListener;
import analytics.WorkerThread;

import appcontext.ContextHolder;

import callbacks.StringResultCallback;

import androidx.core.util.Preconditions;

import codec.CodecErrorListener;

import component.ServiceComponent;

import androidx.media3.common.C;

import credentials.CredentialOptions;

import androidx.media3.decoder.CryptoConfig;

import androidx.media3.extractor.text.Subtitle;

import data.TargetRecord;

import emoji.EmojiInitCallback;
import emoji.EmojiKeyListener;
import emoji.EmojiTextWatcher;

import emojicompat.EmojiRegistry;

import events.EventDispatcher;

import futures.FutureCallback;

import helpers.AutofillInfo;
import helpers.EmojiEditTextHelper;

import javax.inject.Provider;

import media.AudioRenderer;
import media.EventRunnable;

import menu.CascadingPopup;
import menu.MenuModel;
import menu.ShownMenu;

import io.flutter.plugin.common.MethodChannel;

import playback.PlaybackEvent;
import playback.PlaybackOwner;

import prefs.LongPreference;

import results.OperationResult;

import runnables.CodecCallbackHolder;
import runnables.DeferredTask;

import storage.ContextStore;

import support.CameraResultValue;
import support.CanceledException;
import support.EmojiEditHelper;
import support.MapPuts;
import support.PointVisitor;

import sync.PlanSyncListener;

import textinput.EditingState;
import textinput.InputConfiguration;

import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Log;

import widget.MenuHoverListener;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.common.api.internal.w_2;
import com.google.android.gms.internal.fido.zzp;
import com.google.android.gms.internal.fido.zzs;
import com.google.android.gms.internal.measurement.zzr;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.TaskCompletionSource;

import io.flutter.plugin.editing.g_2;
import io.flutter.plugin.editing.l_2;
import io.flutter.plugins.camerax.C0_2;
import io.flutter.plugins.camerax.X_2;
import io.flutter.plugins.googlemaps.u_2;
import io.flutter.plugins.videoplayer.m_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Callback adapter whose behaviour depends on {@code kind}; {@code target} holds the object it
 * forwards to.
 */
public final class ResultDispatcher implements w_2, Subtitle, PlanSyncListener, com.google.android.gms.common.internal.d_2, zzr, ClientEventListener, NetworkResponseListener, FutureCallback,
    OperationResult, StringResultCallback, u_2, MenuHoverListener, Provider<Object> {
  /**
   * Selects the branch in onSuccess and onFailure (11, 18 or any other) and in the int constructor
   * (24, 29 or any other); no other method reads it.
   */
  public final int kind;
  /**
   * Each method casts this to the type it needs. The int constructor leaves it null for kind 29.
   */
  public Object target;

  /**
   * Only a string of exactly one character is mapped through its code. Null, empty or longer
   * strings give UNINITIALIZED, so "ab" yields UNINITIALIZED. The state is wrapped with kind 6.
   */
  public static ResultDispatcher forChar(String str) {
    ConsentState state = (TextUtils.isEmpty(str) || str.length() > 1) ? ConsentState.UNINITIALIZED : ConsentStates.fromCode(str.charAt(0));
    return new ResultDispatcher(state, 6);
  }

  /**
   * Always logs first, then posts an EventRunnable of kind 4 carrying the exception to the
   * renderer's event dispatcher handler. When that handler is null, the error is only logged.
   */
  public void reportAudioSinkError(Exception ex) {
    Log.e("MediaCodecAudioRenderer", "Audio sink error", ex);
    AudioRenderer renderer = (AudioRenderer) target;
    EventDispatcher dispatcher = renderer.eventDispatcher;
    Handler handler = (Handler) dispatcher.handler;
    if (handler != null) {
      handler.post(new EventRunnable(4, dispatcher, ex));
    }
  }

  /**
   * Builds a bufferingUpdate event map and hands it to success on the m_2 target.
   */
  public void sendBufferingUpdate(long bufferedPosition) {
    HashMap map = new HashMap();
    map.put("event", "bufferingUpdate");
    // Reports one buffered range from 0 to bufferedPosition, e.g. 5000 gives values [[0, 5000]].
    map.put("values", Collections.singletonList(Arrays.asList(0, Long.valueOf(bufferedPosition))));
    ((m_2) target).success(map);
  }

  /**
   * Width, height and duration are always sent. rotationCorrection is added only when nonzero, so
   * 0 omits the key while 90 sends rotationCorrection: 90.
   */
  public void sendInitialized(int width, int height, long duration, int rotationCorrection) {
    HashMap map = new HashMap();
    map.put("event", "initialized");
    MapPuts.putInts(width, map, "width", height, "height");
    map.put("duration", Long.valueOf(duration));
    if (rotationCorrection != 0) {
      map.put("rotationCorrection", Integer.valueOf(rotationCorrection));
    }
    ((m_2) target).success(map);
  }

  public void handleEvent(PlaybackEvent event) {}

  /**
   * Returns false for every input.
   */
  public boolean canHandle(String str) {
    return false;
  }

  /**
   * Calls d() on the plugin, stores the configuration and targets the framework client clientId.
   * It then swaps in a new g_2 built from the autofill edit state and view a, sets i and clears m.
   */
  public void attachInputClient(int clientId, InputConfiguration configuration) {
    l_2 plugin = (l_2) target;
    plugin.d();
    plugin.f = configuration;
    plugin.e = new TargetRecord(io.flutter.plugin.editing.k_2.FRAMEWORK_CLIENT, clientId, 8);
    // The outgoing h gets plugin through e before h is replaced; the new one receives plugin
    // through a only after configuration, i and m are set.
    plugin.h.e(plugin);
    AutofillInfo autofill = configuration.autofill;
    // Without autofill info, the new g_2 receives a null editing state.
    plugin.h = new g_2(autofill != null ? (EditingState) autofill.editState : null, plugin.a);
    plugin.e(configuration);
    // With i set, the next applyEditingState restarts input on the view, unless setFocusState with
    // focused true runs first and clears i.
    plugin.i = true;
    TargetRecord inputTarget = plugin.e;
    // Checked after plugin.e(configuration) has run, so the type read here is whatever target
    // plugin.e holds at that point.
    if( ((io.flutter.plugin.editing.k_2) inputTarget.type) == io.flutter.plugin.editing.k_2.VIRTUAL_DISPLAY_PLATFORM_VIEW) {
      plugin.p = false;
    }
    // m holds the Rect written by updateTransformBounds, so clearing it drops the bounds of the
    // previous client.
    plugin.m = null;
    plugin.h.a(plugin);
  }

  /**
   * Transforms the four corners of a width by height rectangle through matrix and keeps their
   * bounding box. The box is then scaled by display density and stored as m.
   */
  public void updateTransformBounds(double width, double height, double[] matrix) {
    l_2 plugin = (l_2) target;
    double[] bounds = new double[4];
    // matrix is 4x4 (at least 16 values) with translation at 12 and 13 and w at 15; affine is
    // true when it has no perspective terms.
    boolean affine = matrix[3] == 0.0d && matrix[7] == 0.0d && matrix[15] == 1.0d;
    // bounds is seeded with the transformed origin (translation / w) as min and max x (0, 1) and
    // min and max y (2, 3); the other three corners are visited below.
    bounds[0] = matrix[12] / matrix[15];
    bounds[1] = bounds[0];
    bounds[2] = matrix[13] / matrix[15];
    bounds[3] = bounds[2];
    PointVisitor visitor = new PointVisitor(7, matrix, bounds, affine);
    visitor.visit(width, 0.0d);
    visitor.visit(width, height);
    visitor.visit(0.0d, height);
    float density = plugin.a.getContext().getResources().getDisplayMetrics().density;
    // Min edges are truncated and max edges rounded up. For example, x bounds 10.4 to 20.2 at
    // density 2 give left 20 and right 41.
    plugin.m = new Rect((int) (bounds[0] * density), (int) (bounds[2] * density), (int) Math.ceil(bounds[1] * density), (int) Math.ceil(bounds[3] * density));
  }

  /**
   * Stores state as the last known state o and passes it to h. When i is set, it restarts input on
   * the view and clears i.
   */
  public void applyEditingState(EditingState state) {
    l_2 plugin = (l_2) target;
    View view = plugin.a;
    if (!plugin.i) {
      // changed state, but inactive - check if we need to reactivate IMM by looking at last known positions
      EditingState lastState = plugin.o;
      // A restart can only be triggered here when the previous state had a nonempty composing
      // region; otherwise i stays false.
      if (lastState != null && lastState.composingStart >= 0 && lastState.composingEnd > lastState.composingStart) {
        int lengthOld = lastState.composingEnd - lastState.composingStart;
        int lengthNew = state.composingEnd - state.composingStart;

        boolean needsRestart = true;
        // The restart is skipped only when the composing region keeps its length and every
        // character. For example, "ab" composed at 0 to 2 followed by "ab" at 3 to 5 keeps i
        // false, while "ab" followed by "ac" sets it. A new state with no composing region (-1 to
        // -1) has length 0 and so always differs.
        if (lengthOld == lengthNew) {
          int i = 0;
          while (i < lengthOld) {
            if (lastState.text.charAt(lastState.composingStart + i) != state.text.charAt(state.composingStart + i)) {
              break;
            }
            i++;
          }
          if (i >= lengthOld) {
            needsRestart = false;
          }
        }
        plugin.i = needsRestart;
      }
    }
    // o becomes the baseline that the next inactive update compares against.
    plugin.o = state;
    plugin.h.f(state);
    if (plugin.i) {
      plugin.b.restartInput(view);
      plugin.i = false;
    }
  }

  /**
   * Acts only when the flag changes. It first removes the watcher's init callback from the emoji
   * registry under the write lock, then stores the flag. When enabling, it reprocesses the edit
   * text with the registry's current load state.
   */
  public void updateInitState(boolean enabled) {
    EmojiTextWatcher watcher = (EmojiTextWatcher) ((EmojiEditTextHelper) ((EmojiEditHelper) target).helper).textWatcher;
    // Nothing happens when the watcher's enabled flag already equals enabled.
    if (watcher.enabled != enabled) {
      EmojiInitCallback callback = watcher.initCallback;
      if (callback != null) {
        EmojiRegistry registry = EmojiRegistry.get();
        registry.getClass();
        Preconditions.checkNotNull(callback, "initCallback cannot be null");
        ReentrantReadWriteLock lock = registry.lock;
        lock.writeLock().lock();
        try {
          registry.initCallbacks.remove(callback);
          lock.writeLock().unlock();
        } catch (Throwable th) {
          lock.writeLock().unlock();
          throw th;
        }
      }
      watcher.enabled = enabled;
      if (!enabled) {
        return;
      }
      EmojiTextWatcher.processText(watcher.editText, EmojiRegistry.get().loadState());
    }
  }

  public void setFocusState(int viewId, boolean focused) {
    l_2 plugin = (l_2) target;
    View view = plugin.a;
    // Focusing targets the virtual display view viewId and restarts input at once; losing focus
    // switches to the physical display target and clears j without a restart.
    if (focused) {
      view.requestFocus();
      plugin.e = new TargetRecord(io.flutter.plugin.editing.k_2.VIRTUAL_DISPLAY_PLATFORM_VIEW, viewId, 8);
      plugin.b.restartInput(view);
      // i is cleared because input was just restarted, so a restart left pending by
      // attachInputClient does not repeat.
      plugin.i = false;
      return;
    }
    plugin.e = new TargetRecord(io.flutter.plugin.editing.k_2.PHYSICAL_DISPLAY_PLATFORM_VIEW, viewId, 8);
    plugin.j = null;
  }

  /**
   * Each one-letter override below, together with setVisible, sets one GroundOverlayOptions
   * property on target. The int constructor creates those options for kinds other than 24 and 29.
   */
  @Override
  public void a(float zIndex) {
    ((GroundOverlayOptions) target).zIndex(zIndex);
  }

  /**
   * Casts the client to zzp and the second argument to a TaskCompletionSource. It then calls zzc
   * on the client's service with the CredentialOptions held in target and a
   * StatusPendingIntentCallback that completes that source.
   */
  @Override
  public void accept(Object fidoClient, Object taskSource) {
    CredentialOptions options = (CredentialOptions) target;
    com.google.android.gms.common.internal.e_2 client = (zzp) fidoClient;
    TaskCompletionSource source = (TaskCompletionSource) taskSource;
    StatusPendingIntentCallback callback = new StatusPendingIntentCallback(source);
    ((zzs) client.getService()).zzc(callback, options);
  }

  /**
   * Runs after the worker and initialization checks, and only when analytics is not disabled. For
   * nonempty extras it builds a URI whose path is origin ("auto" when empty) and whose query holds
   * each extra read as a string. It stores that URI with the current time as the deep link, so
   * origin "" with extras a="1" gives "auto?a=1".
   */
  public void recordUriEvent(Bundle extras, String origin) {
      AnalyticsService service = (AnalyticsService) target;
      WorkerThread worker = service.worker;
      AnalyticsPrefs prefs = service.prefs;
      AnalyticsService.checkInitialized(worker);
      worker.checkOnWorkerThread();
      if (!service.isDisabled()) {
         String uri = null;
         if (!extras.isEmpty()) {
            if (origin.isEmpty()) {
               origin = "auto";
            }

            android.net.Uri.Builder uriBuilder = new android.net.Uri.Builder();
            uriBuilder.path(origin);
            Iterator<String> iterator = extras.keySet().iterator();

            while (iterator.hasNext()) {
               String key = iterator.next();
               String value = extras.getString(key);
               uriBuilder.appendQueryParameter(key, value);
            }

            uri = uriBuilder.build().toString();
         }

         // An empty extras bundle leaves uri null, so neither the deep link nor its time is
         // written.
         if (!TextUtils.isEmpty(uri)) {
            AnalyticsService.checkPresent(prefs);
            prefs.deepLinkUri.store(uri);
            LongPreference timePref = prefs.deepLinkTime;
            service.clock.getClass();
            long now = System.currentTimeMillis();
            timePref.set(now);
         }
      }
   }

  /**
   * A stored time of 0 or less counts as no deep link.
   */
  public boolean hasDeepLinkTime() {
    AnalyticsPrefs prefs = ((AnalyticsService) target).prefs;
    AnalyticsService.checkPresent(prefs);
    return prefs.deepLinkTime.get() > 0L;
  }

  /**
   * Returns true only when a deep link time exists and more than the configured deepLinkExpiry
   * milliseconds have passed since it. For example, stored 1000, now 5000 and expiry 3000 give
   * true. With no stored time the result is false.
   */
  public boolean isDeepLinkExpired() {
    if (hasDeepLinkTime()) {
      AnalyticsService service = (AnalyticsService) target;
      service.clock.getClass();
      long currentTimeMillis = System.currentTimeMillis();
      AnalyticsPrefs prefs = service.prefs;
      AnalyticsService.checkPresent(prefs);
      if (currentTimeMillis - prefs.deepLinkTime.get() > service.config.getLong(null, ConfigFlags.deepLinkExpiry)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Reports every error under the fixed code "sqlite_error" with the given details.
   */
  @Override
  public void error(Object details, String message) {
    ((MethodChannel.Result) target).error("sqlite_error", message, details);
  }

  @Override
  public void c(float anchorU, float anchorV) {
    ((GroundOverlayOptions) target).anchor(anchorU, anchorV);
  }

  /**
   * For kind 11, a MediaCodec.CodecException reaches the codec listener with code 1 and any other
   * error with code 0. Kind 18 passes the error to C0_2.a. Other kinds pass a CanceledException to
   * C0_2.b with a null value and anything else to C0_2.a.
   */
  @Override
  public void onFailure(Throwable th) {
    switch (this.kind){
      case 11:
        CodecErrorListener listener = (CodecErrorListener) ((CodecCallbackHolder) this.target).listener;
        if (th instanceof MediaCodec.CodecException) {
          MediaCodec.CodecException codecException = (MediaCodec.CodecException) th;
          listener.onError(1, codecException.getMessage(), codecException);
          return;
        }
        listener.onError(0, th.getMessage(), th);
        return;
      case 18:
        C0_2.a(th, (X_2) this.target);
        return;
      default:
        X_2 callback = (X_2) this.target;
        if (th instanceof CanceledException) {
          C0_2.b(null, callback);
          return;
        } else {
          C0_2.a(th, callback);
          return;
        }
    }
  }

  /**
   * The single event lies at time 0, so it is still ahead (index 0) only for negative times. From
   * 0 on, -1 reports no next event.
   */
  @Override
  public int getNextEventTimeIndex(long timeUs) {
    if (timeUs >= 0) {
      return -1;
    }
    return 0;
  }

  @Override
  public void onItemHoverEnter(MenuModel menu, MenuItem item) {
    CascadingPopup popup = (CascadingPopup) target;
    Handler handler = popup.handler;
    handler.removeCallbacksAndMessages(null);
    ArrayList shownMenus = popup.shownMenus;
    int size = shownMenus.size();
    int index = 0;
    while (true) {
      if (index >= size) {
        index = -1;
        break;
      }
      if (menu == ((ShownMenu) shownMenus.get(index)).menu) {
        break;
      }
      index++;
    }
    if (index == -1) {
      return;
    }
    int nextIndex = index + 1;
    ShownMenu next = nextIndex < shownMenus.size() ? (ShownMenu) shownMenus.get(nextIndex) : null;
    handler.postAtTime(new DeferredTask(this, next, item, menu, 17), menu, SystemClock.uptimeMillis() + 200L);
  }

  @Override
  public void g(float transparency) {
    ((GroundOverlayOptions) target).transparency(transparency);
  }

  @Override
  public Object get() {
    Context context = (Context) ((ContextHolder) target).value;
    return new ContextStore(context);
  }

  @Override
  public long getEventTime(int index) {
    // Only index 0 exists, and any other index fails the assertion.
    Assertions.checkArgument(index == 0);
    return 0L;
  }

  @Override
  public void i(BitmapDescriptor bitmapDescriptor) {
    ((GroundOverlayOptions) target).image(bitmapDescriptor);
  }

  @Override
  public void j(LatLngBounds latLngBounds) {
    ((GroundOverlayOptions) target).positionFromBounds(latLngBounds);
  }

  /**
   * The cue list in target applies from time 0 onward; negative times get an empty list.
   */
  @Override
  public List getCues(long timeUs) {
    if (timeUs >= 0) {
      return (List) target;
    }
    return Collections.emptyList();
  }

  @Override
  public void onItemHoverExit(MenuModel menu, MenuItem item) {
    CascadingPopup popup = (CascadingPopup) target;
    Handler handler = popup.handler;
    // Removes only callbacks posted with this menu as token, which is the delayed task from
    // onItemHoverEnter.
    handler.removeCallbacksAndMessages(menu);
  }

  @Override
  public void m(float bearing) {
    ((GroundOverlayOptions) target).bearing(bearing);
  }

  /**
   * Only an empty origin is accepted; the event is then logged as "_err" under origin "auto" with
   * the current time. Any nonempty origin throws IllegalStateException.
   */
  @Override
  public void onClientEvent(String origin, String name, Bundle params) {
    EventLogger eventLogger = (EventLogger) target;
    if (TextUtils.isEmpty(origin)) {
      AnalyticsService service = (AnalyticsService) eventLogger.service;
      service.clock.getClass();
      eventLogger.logEvent("auto", "_err", params, true, true, System.currentTimeMillis());
      return;
    }
    throw new IllegalStateException("Unexpected call on client side");
  }

  @Override
  public void o(boolean clickable) {
    ((GroundOverlayOptions) target).clickable(clickable);
  }

  /**
   * Kind 11 ignores the result, and kind 18 reports success with a null value. Other kinds cast
   * the result to CameraResultValue and pass it to C0_2.b.
   */
  @Override
  public void onSuccess(Object obj) {
    switch (this.kind) {
      case 11:
        Void ignored = (Void) obj;
        return;
      case 18:
        Void unused = (Void) obj;
        C0_2.b(null, (X_2) this.target);
        return;
      default:
        CameraResultValue value = (CameraResultValue) obj;
        C0_2.b(value, (X_2) this.target);
        return;
    }
  }

  /**
   * A null height selects the width-only overload. width is unboxed in both branches, so it must
   * not be null.
   */
  @Override
  public void p(LatLng latLng, Float width, Float height) {
    GroundOverlayOptions options = (GroundOverlayOptions) target;
    if (height != null) {
      options.position(latLng, width.floatValue(), height.floatValue());
    } else {
      options.position(latLng, width.floatValue());
    }
  }

  /**
   * Always a single event; see getNextEventTimeIndex and getEventTime.
   */
  @Override
  public int getEventTimeCount() {
    return 1;
  }

  public void onReady(PlaybackEvent event) {}

  /**
   * Forwards all five response values unchanged to t on the b_2 target.
   */
  @Override
  public void onResponse(String appId, int status, Throwable error, byte[] body, Map headers) {
    com.google.android.gms.measurement.internal.b_2 handler = (com.google.android.gms.measurement.internal.b_2) target;
    handler.t(appId, status, error, body, headers);
  }

  @Override
  public void setVisible(boolean visible) {
    ((GroundOverlayOptions) target).visible(visible);
  }

  @Override
  public void success(Object obj) {
    MethodChannel.Result result = (MethodChannel.Result) target;
    result.success(obj);
  }

  /**
   * The string result completes the task source, while onError fails it with a plain Exception
   * carrying the message.
   */
  @Override
  public void onResult(String result) {
    ((TaskCompletionSource) target).setResult(result);
  }

  @Override
  public void onError(String message) {
    ((TaskCompletionSource) target).setException(new Exception(message));
  }

  public CryptoConfig getDefaultState(){
    return null;
  }

  public PlaybackOwner getOwner() {
    return (PlaybackOwner) target;
  }

  /**
   * Number and emoji key listeners are returned unchanged and null stays null. Any other listener
   * is wrapped in a new EmojiKeyListener.
   */
  public KeyListener wrapKeyListener(KeyListener keyListener) {
    if (keyListener instanceof NumberKeyListener) {
      return keyListener;
    }
    ((EmojiEditTextHelper)((EmojiEditHelper) target).helper).getClass();
    if (keyListener instanceof EmojiKeyListener) {
      return keyListener;
    }
    if(keyListener == null) {
      return null;
    }
    if(keyListener instanceof NumberKeyListener) {
      return keyListener;
    }
    return new EmojiKeyListener(keyListener);
  }

  public UUID getBaseUuid() {
    return C.UUID_NIL;
  }

  public int getType() {
    return 1;
  }

  @Override
  public void zza(int level, String message, List args, boolean toService, boolean external) {
    LogChannel logChannel;
    ServiceComponent component = (LogForwarder) target;
    // Level 1 maps to verbose, 2 to error, 4 to info, 5 to warning, anything else to debug; for 2
    // and 5, toService picks the service channel, then !external the internal one, else the plain one.
    switch (level) {
      case 2:
        if (toService) {
          AnalyticsService service = (AnalyticsService) component.service;
          AnalyticsLog log = service.log;
          AnalyticsService.checkInitialized(log);
          logChannel = log.serviceError;
        } else if (!external) {
          AnalyticsService service = (AnalyticsService) component.service;
          AnalyticsLog log = service.log;
          AnalyticsService.checkInitialized(log);
          logChannel = log.internalError;
        } else {
          AnalyticsService service = (AnalyticsService) component.service;
          AnalyticsLog log = service.log;
          AnalyticsService.checkInitialized(log);
          logChannel = log.error;
        }
        break;
      case 1: {
        AnalyticsService service = (AnalyticsService) component.service;
        AnalyticsLog log = service.log;
        AnalyticsService.checkInitialized(log);
        logChannel = log.verbose;
        break;
      }
      case 4: {
        AnalyticsService service = (AnalyticsService) component.service;
        AnalyticsLog log = service.log;
        AnalyticsService.checkInitialized(log);
        logChannel = log.info;
        break;
      }
      case 5:
        if (toService) {
          AnalyticsService service = (AnalyticsService) component.service;
          AnalyticsLog log = service.log;
          AnalyticsService.checkInitialized(log);
          logChannel = log.serviceWarning;
        } else if (!external) {
          AnalyticsService service = (AnalyticsService) component.service;
          AnalyticsLog log = service.log;
          AnalyticsService.checkInitialized(log);
          logChannel = log.internalWarning;
        } else {
          AnalyticsService service = (AnalyticsService) component.service;
          AnalyticsLog log = service.log;
          AnalyticsService.checkInitialized(log);
          logChannel = log.warning;
        }
        break;
      default: {
        AnalyticsService service = (AnalyticsService) component.service;
        AnalyticsLog log = service.log;
        AnalyticsService.checkInitialized(log);
        logChannel = log.debug;
        break;
      }
    }
    // Up to three args go to the matching log call. With more than three only the message is
    // logged, so four args drop all of them.
    int size = args.size();
    if (size == 0) {
      logChannel.log(message);
      return;
    }
    if (size == 1) {
      logChannel.logWithArg(args.get(0), message);
    } else if (size == 2) {
      logChannel.logWithTwoArgs(message, args.get(0), args.get(1));
    } else {
      if (size != 3) {
        logChannel.log(message);
        return;
      }
      logChannel.logWithThreeArgs(message, args.get(0), args.get(1), args.get(2));
    }
  }

  /**
   * Kind 27 with a new EmojiEditHelper on view, which is the target that wrapKeyListener and
   * updateInitState cast to.
   */
  public ResultDispatcher(EditText view) {
    this.kind = 27;
    this.target = new EmojiEditHelper(view);
  }

  /**
   * Kind 0 with the credential options that accept sends to the FIDO2 service.
   */
  public ResultDispatcher(Fido2ApiClient fido2ApiClient, CredentialOptions options) {
    this.kind = 0;
    this.target = options;
  }

  public ResultDispatcher(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  /**
   * Builds the target from kind. 24 gets an empty SparseArray, 29 leaves target null, and every
   * other kind gets new GroundOverlayOptions for the overlay setters.
   */
  public ResultDispatcher(int kind) {
    this.kind = kind;
    switch (kind) {
      case 24:
        SparseArray obj = new SparseArray();
        this.target = obj;
        return;
      case 29:
        return;
      default:
        this.target = new GroundOverlayOptions();
        break;
    }
  }
}
