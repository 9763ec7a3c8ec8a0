// Stand-in for an invented encoder input buffer (a device codec buffer): submitting it ends it
// once and completes its termination future.
package encoder;

import androidx.concurrent.futures.ResolvableFuture;
import com.google.common.util.concurrent.ListenableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

public class InputBuffer {
    public final AtomicBoolean terminated = new AtomicBoolean();
    private final ResolvableFuture<Void> termination = ResolvableFuture.create();
    public final ListenableFuture<Void> terminationFuture = termination;
    public boolean endOfStream;
    public long presentationTimeUs;

    public void setPresentationTimeUs(long timeUs) {
        presentationTimeUs = timeUs;
    }

    public void submit() {
        if (terminated.getAndSet(true)) {
            return;
        }
        termination.set(null);
    }
}
