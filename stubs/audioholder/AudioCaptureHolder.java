// Stand-in under an invented name for the holder of an audio source.
package audioholder;

public final class AudioCaptureHolder {
    public final Object capture;

    public AudioCaptureHolder(Object capture) {
        this.capture = capture;
    }
}
