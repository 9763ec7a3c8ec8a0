// Stand-in for an invented synchronous MediaCodec adapter factory (a device codec): the adapter
// runs on the caller's thread, so it has no callback or queueing thread.
package support;

import codec.CodecAdapter;
import codec.CodecConfiguration;

public class SyncCodecAdapterFactory {
    public SyncCodecAdapterFactory(int kind) {
    }

    public CodecAdapter createAdapter(CodecConfiguration configuration) {
        return new CodecAdapter(configuration, null, null);
    }
}
