// Stand-in for an invented future helper: callbacks on completion, and a view of a future that a
// cancel does not reach.
package futures;

import androidx.concurrent.futures.ResolvableFuture;
import com.google.common.util.concurrent.ListenableFuture;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

public final class FutureChains {
    private FutureChains() {
    }

    public static <V> void addCallback(ListenableFuture<V> future, ResultCallback callback, Executor executor) {
        future.addListener(() -> {
            V value;
            try {
                value = future.get();
            } catch (ExecutionException e) {
                callback.onError(e.getCause());
                return;
            } catch (InterruptedException | CancellationException e) {
                callback.onError(e);
                return;
            }
            callback.onSuccess(value);
        }, executor);
    }

    public static <V> ListenableFuture<V> nonCancellationPropagating(ListenableFuture<V> future) {
        ResolvableFuture<V> view = ResolvableFuture.create();
        future.addListener(() -> {
            try {
                view.set(future.get());
            } catch (ExecutionException e) {
                view.setException(e.getCause());
            } catch (InterruptedException | CancellationException e) {
                view.cancel(false);
            }
        }, Runnable::run);
        return view;
    }
}
