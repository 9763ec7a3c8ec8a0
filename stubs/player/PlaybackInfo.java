// Stand-in under an invented name for a player's playback info, carried as is.
package player;

public class PlaybackInfo {
}
