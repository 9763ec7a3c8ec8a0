// Stand-in under an invented name for an audio source: pending asks for sending once started, and
// applyState stops sending when the state is no longer STARTED.
package audio;

public class AudioCapture {
    private AudioState state = AudioState.CONFIGURED;
    public boolean pending;
    public boolean sending;

    public AudioState getState() {
        return state;
    }

    public void setState(AudioState state) {
        this.state = state;
    }

    public void applyState() {
        if (state != AudioState.STARTED) {
            sending = false;
        }
    }

    public void startSending() {
        sending = true;
    }
}
