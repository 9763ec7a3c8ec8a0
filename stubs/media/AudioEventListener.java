// Stand-in under an invented name for a listener of audio renderer events.
package media;

public interface AudioEventListener {
    void onAudioSinkError(Exception error);
}
