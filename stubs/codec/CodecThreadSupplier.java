// Stand-in for an invented supplier of MediaCodec adapter threads: kind 0 names the callback
// thread, kind 1 the queueing thread, each for one track type.
package codec;

import util.Platform;

public final class CodecThreadSupplier {
    private final int trackType;
    private final int kind;

    public CodecThreadSupplier(int trackType, int kind) {
        this.trackType = trackType;
        this.kind = kind;
    }

    public String get() {
        return "MediaCodecAdapter:" + (kind == 0 ? "Callback:" : "Queueing:") + Platform.trackTypeName(trackType);
    }
}
