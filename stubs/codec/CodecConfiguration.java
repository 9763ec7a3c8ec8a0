// Stand-in for an invented MediaCodec configuration: the format of the track to decode.
package codec;

public final class CodecConfiguration {
    public final Format format;

    public CodecConfiguration(Format format) {
        this.format = format;
    }

    public static final class Format {
        public final String sampleMimeType;

        public Format(String sampleMimeType) {
            this.sampleMimeType = sampleMimeType;
        }
    }
}
