// Stand-in under an invented name for a video renderer's frame counts since the last report.
package playback;

public class FrameCounters {
    public final int droppedFrames;
    public final int renderedFrames;

    public FrameCounters(int droppedFrames, int renderedFrames) {
        this.droppedFrames = droppedFrames;
        this.renderedFrames = renderedFrames;
    }
}
