// Stand-in under an obfuscated name for a completer: d fails the future a with an error.
package k0;

import java.util.concurrent.CompletableFuture;

public final class i_2 {
    public final CompletableFuture<Object> a = new CompletableFuture<>();

    public boolean d(Throwable error) {
        return a.completeExceptionally(error);
    }
}
