// Stand-in under an invented name for a media player: the details of its current media item.
package player;

public class Player {
    public MediaDetails mediaDetails;
}
