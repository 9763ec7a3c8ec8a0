package app.fido.session;

import tasks.TaskResults;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.fido.zzq;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Hands the status and pending intent to TaskResults, which completes the task source given at
 * construction.
 */
public final class StatusPendingIntentCallback extends zzq {
  public final TaskCompletionSource taskSource;

  public StatusPendingIntentCallback(TaskCompletionSource taskCompletionSource) {
    this.taskSource = taskCompletionSource;
  }

  @Override
  public final void zzb(Status status, PendingIntent pendingIntent) {
    TaskResults.setResultOrApiException(status, pendingIntent, this.taskSource);
  }
}
