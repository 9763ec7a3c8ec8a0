// Stand-in under an invented name for a playback event.
package playback;

public interface PlaybackEvent {
}
