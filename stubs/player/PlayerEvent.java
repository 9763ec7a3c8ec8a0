// Stand-in under an invented name for a player event, carried as is.
package player;

public class PlayerEvent {
}
