// Stand-in for an invented callback of a future's outcome.
package futures;

public interface ResultCallback {
    void onSuccess(Object result);

    void onError(Throwable error);
}
