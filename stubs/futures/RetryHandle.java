// Stand-in under an invented name for the handle of a scheduled retry: holds the retry it runs.
package futures;

public final class RetryHandle {
    public final Object retry;

    public RetryHandle(Object retry) {
        this.retry = retry;
    }
}
