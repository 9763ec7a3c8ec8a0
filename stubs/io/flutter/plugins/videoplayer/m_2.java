// Stand-in under an obfuscated name for the video_player plugin's event sink.
package io.flutter.plugins.videoplayer;

public interface m_2 {
    void success(Object event);
}
