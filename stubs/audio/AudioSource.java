// Stand-in for an invented recorder audio source (a device).
package audio;

public class AudioSource {
}
