// Stand-in under an invented name for a future's completer: set completes the future it belongs to.
package concurrent;

import androidx.concurrent.futures.ResolvableFuture;

public final class FutureCompleter {
    public final ResolvableFuture<Object> future = ResolvableFuture.create();

    public boolean set(Object value) {
        return future.set(value);
    }
}
