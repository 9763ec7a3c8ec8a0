// Stand-in under an invented name for an audio source's states, in their order.
package audio;

public enum AudioState {
    CONFIGURED,
    STARTED,
    RELEASED
}
