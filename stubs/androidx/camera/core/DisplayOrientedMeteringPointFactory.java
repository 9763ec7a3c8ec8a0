// Stand-in for CameraX's DisplayOrientedMeteringPointFactory (camera-core is not served): holds the
// display, camera and surface size it is built from.
package androidx.camera.core;

import android.view.Display;

public class DisplayOrientedMeteringPointFactory {
    public final Display display;
    public final CameraInfo cameraInfo;
    public final float width;
    public final float height;

    /**
     * Makes no metering points, unlike CameraX; only stores its arguments.
     */
    public DisplayOrientedMeteringPointFactory(Display display, CameraInfo cameraInfo, float width, float height) {
        this.display = display;
        this.cameraInfo = cameraInfo;
        this.width = width;
        this.height = height;
    }
}
