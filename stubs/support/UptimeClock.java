// Stand-in for an invented uptime clock.
package support;

public final class UptimeClock {
    public UptimeClock(int kind) {
    }
}
