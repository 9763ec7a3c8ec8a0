// Stand-in for an invented wall-time clock.
package support;

public final class WallClock {
    public WallClock(int kind) {
    }
}
