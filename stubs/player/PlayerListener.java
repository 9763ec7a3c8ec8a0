// Stand-in under an invented name for a media player's listener.
package player;

import text.Captions;

public interface PlayerListener {
    void onMediaDetailsChanged(MediaDetails mediaDetails);

    void onPlaybackInfoChanged(PlaybackInfo playbackInfo);

    void onCaptions(Captions captions);

    void onVideoFormatChanged(VideoFormat videoFormat);
}
