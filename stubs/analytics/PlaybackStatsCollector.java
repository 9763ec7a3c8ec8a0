// Stand-in under an invented name for a playback statistics collector: the pending event, running
// frame totals and the data type of the last load.
package analytics;

import player.PlayerEvent;

public class PlaybackStatsCollector {
    public PlayerEvent pendingEvent;
    public int droppedFrames;
    public int renderedFrames;
    public int lastDataType;
}
