// Stand-in for CameraX's use case type enum (camera-core is not served).
package camerax.types;

public enum UseCaseType {
    PREVIEW,
    IMAGE_CAPTURE,
    VIDEO_CAPTURE,
    STREAM_SHARING,
    UNDEFINED
}
