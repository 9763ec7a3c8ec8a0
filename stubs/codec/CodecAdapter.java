// Stand-in for an invented MediaCodec adapter (a device codec): what it was made with.
package codec;

public final class CodecAdapter {
    public final CodecConfiguration configuration;
    public final String callbackThread;
    public final String queueingThread;

    public CodecAdapter(CodecConfiguration configuration, String callbackThread, String queueingThread) {
        this.configuration = configuration;
        this.callbackThread = callbackThread;
        this.queueingThread = queueingThread;
    }
}
