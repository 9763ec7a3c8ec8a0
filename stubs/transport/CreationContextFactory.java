// Stand-in for an invented transport creation-context factory: the context and clocks it holds.
package transport;

import android.content.Context;
import support.UptimeClock;
import support.WallClock;

public final class CreationContextFactory {
    public final Context applicationContext;
    public final WallClock wallClock;
    public final UptimeClock monotonicClock;

    public CreationContextFactory(Context applicationContext, WallClock wallClock, UptimeClock monotonicClock) {
        this.applicationContext = applicationContext;
        this.wallClock = wallClock;
        this.monotonicClock = monotonicClock;
    }
}
