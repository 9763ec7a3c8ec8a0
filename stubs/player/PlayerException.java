// Stand-in under an invented name for the player's checked exception.
package player;

public class PlayerException extends Exception {
    public PlayerException(String message) {
        super(message);
    }
}
