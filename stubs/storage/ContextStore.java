// Stand-in under an invented name for a store built on a context.
package storage;

import android.content.Context;

public class ContextStore {
    public final Context context;

    public ContextStore(Context context) {
        this.context = context;
    }
}
