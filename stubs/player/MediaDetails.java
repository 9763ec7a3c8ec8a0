// Stand-in under an invented name for a media item's details, carried as is.
package player;

public class MediaDetails {
}
