// Stand-in for an invented MIME type helper: the track type a sample MIME type belongs to
// (1 audio, 2 video, 3 text, 4 image, -1 unknown).
package common;

public final class MimeTypeHelper {
    private MimeTypeHelper() {
    }

    public static int getTrackType(String mimeType) {
        if (mimeType == null) {
            return -1;
        }
        String top = mimeType.substring(0, Math.max(mimeType.indexOf('/'), 0));
        switch (top) {
            case "audio": return 1;
            case "video": return 2;
            case "text": return 3;
            case "image": return 4;
            default: return -1;
        }
    }
}
