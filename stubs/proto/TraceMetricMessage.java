// Stand-in for an invented trace metric message: a builder that copies its message before
// changing one already built.
package proto;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TraceMetricMessage {
    public String name;
    public long clientStartTimeUs;
    public long durationUs;
    public Map<String, Long> counters = new LinkedHashMap<>();
    public List<TraceMetricMessage> subtraces = new ArrayList<>();
    public Map<String, String> customAttributes = new LinkedHashMap<>();
    public List<PerfSessionMessage> perfSessions = new ArrayList<>();

    public static Builder newBuilder() {
        return new Builder();
    }

    public static Map<String, String> mutableCustomAttributes(TraceMetricMessage message) {
        return message.customAttributes;
    }

    /**
     * Null elements are added here; protobuf-lite's addAll throws NullPointerException on one.
     */
    public static void addAllPerfSessions(TraceMetricMessage message, List<PerfSessionMessage> sessions) {
        message.perfSessions.addAll(sessions);
    }

    private TraceMetricMessage copy() {
        TraceMetricMessage copy = new TraceMetricMessage();
        copy.name = name;
        copy.clientStartTimeUs = clientStartTimeUs;
        copy.durationUs = durationUs;
        copy.counters = new LinkedHashMap<>(counters);
        copy.subtraces = new ArrayList<>(subtraces);
        copy.customAttributes = new LinkedHashMap<>(customAttributes);
        copy.perfSessions = new ArrayList<>(perfSessions);
        return copy;
    }

    public static final class Builder {
        public TraceMetricMessage instance = new TraceMetricMessage();
        private boolean built;

        public void copyOnWrite() {
            if (built) {
                instance = instance.copy();
                built = false;
            }
        }

        /**
         * A null name is stored here; protobuf-lite setters throw NullPointerException.
         */
        public Builder setName(String name) {
            copyOnWrite();
            instance.name = name;
            return this;
        }

        public Builder setClientStartTimeUs(long value) {
            copyOnWrite();
            instance.clientStartTimeUs = value;
            return this;
        }

        public Builder setDurationUs(long value) {
            copyOnWrite();
            instance.durationUs = value;
            return this;
        }

        public Builder putCounter(String key, long value) {
            copyOnWrite();
            instance.counters.put(key, value);
            return this;
        }

        public Builder addSubtrace(TraceMetricMessage subtrace) {
            copyOnWrite();
            instance.subtraces.add(subtrace);
            return this;
        }

        public TraceMetricMessage build() {
            built = true;
            return instance;
        }
    }
}
