// Stand-in under an invented name for the holder of a media player.
package playback;

import player.Player;

public class PlayerHolder {
    public final Player player;

    public PlayerHolder(Player player) {
        this.player = player;
    }
}
