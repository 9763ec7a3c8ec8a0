package app.fido.session;

import com.google.android.gms.common.api.internal.TaskUtil;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.fido.zzq;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Hands the status and pending intent to TaskUtil, which completes the task source given at
 * construction.
 */
public final class StatusPendingIntentCallback extends zzq {
  public final TaskCompletionSource taskSource;

  public StatusPendingIntentCallback(TaskCompletionSource taskCompletionSource) {
    this.taskSource = taskCompletionSource;
  }

  @Override
  public final void zzb(Status status, PendingIntent pendingIntent) {
    TaskUtil.setResultOrApiException(status, pendingIntent, this.taskSource);
  }
}
