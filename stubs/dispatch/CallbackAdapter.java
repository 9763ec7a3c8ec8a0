// Stand-in for an invented future callback adapter: a failure goes to the owner's onError, a
// success needs nothing.
package dispatch;

import futures.ResultCallback;

public final class CallbackAdapter implements ResultCallback {
    private final ResultCallback owner;

    public CallbackAdapter(ResultCallback owner, int kind) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Object result) {
    }

    @Override
    public void onError(Throwable error) {
        owner.onError(error);
    }
}
