// Stand-in under an invented name for a subtitle: its cues at a time and its event times.
package cues;

import java.util.List;

public interface RecoverPendingBlock {
    List cuesAt(long timeUs);

    int nextEventIndex(long timeUs);

    long eventTime(int index);

    int eventCount();
}
