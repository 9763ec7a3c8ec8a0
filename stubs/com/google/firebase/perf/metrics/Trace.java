// Stand-in for Firebase Performance's Trace (not served; its fields are obfuscated): name d,
// start G and end H timers, counters e, subtraces D, sessions C, custom attributes.
package com.google.firebase.perf.metrics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import metrics.Counter;
import session.PerfSession;

public class Trace {
    public String d;
    public Timer G;
    public Timer H;
    public final Map<String, Counter> e = new ConcurrentHashMap<>();
    public final List<Trace> D = new ArrayList<>();
    public final List<PerfSession> C = new ArrayList<>();
    public final Map<String, String> attributes = new ConcurrentHashMap<>();

    /** A point in time: a, wall-clock microseconds, and b, monotonic microseconds. */
    public static final class Timer {
        public final long a;
        public final long b;

        public Timer(long wallMicros, long monotonicMicros) {
            a = wallMicros;
            b = monotonicMicros;
        }

        /** Microseconds from this point to end, on the monotonic clock. */
        public long c(Timer end) {
            return end.b - b;
        }
    }
}
