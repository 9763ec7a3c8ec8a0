// Stand-in under an invented name for the owner of a playback.
package playback;

public interface PlaybackOwner {
}
