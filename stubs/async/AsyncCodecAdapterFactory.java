// Stand-in for an invented asynchronous MediaCodec adapter factory (a device codec): the adapter
// records the callback and queueing threads its suppliers name.
package async;

import codec.CodecAdapter;
import codec.CodecConfiguration;
import codec.CodecThreadSupplier;

public class AsyncCodecAdapterFactory {
    public CodecThreadSupplier callbackThreadSupplier;
    public CodecThreadSupplier queueingThreadSupplier;

    public CodecAdapter createAdapter(CodecConfiguration configuration) {
        return new CodecAdapter(configuration, callbackThreadSupplier.get(), queueingThreadSupplier.get());
    }
}
