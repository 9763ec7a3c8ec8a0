// Stand-in under an invented name for a video format, carried as is.
package player;

public class VideoFormat {
}
