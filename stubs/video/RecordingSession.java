// Stand-in under an invented name for a video recording session: resolve records the value it is
// given (null allowed) and returns it.
package video;

public class RecordingSession {
    public Long resolved;

    public Object resolve(Long value) {
        resolved = value;
        return value;
    }
}
