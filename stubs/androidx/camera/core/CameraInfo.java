// Stand-in for CameraX's CameraInfo (camera-core is not served): the camera a metering point
// factory is made for.
package androidx.camera.core;

public interface CameraInfo {
}
