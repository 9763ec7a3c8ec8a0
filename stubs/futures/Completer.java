// Stand-in under an invented name for a future's completer: set completes its future.
package futures;

import androidx.concurrent.futures.ResolvableFuture;

public class Completer {
    public final ResolvableFuture<Object> future = ResolvableFuture.create();

    public boolean set(Object value) {
        return future.set(value);
    }
}
