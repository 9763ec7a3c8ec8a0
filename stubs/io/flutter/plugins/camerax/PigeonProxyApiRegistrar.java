// Stand-in for the camerax plugin's pigeon proxy-API registrar (Flutter plugins are not served):
// c is its instance manager, b the default display of its context (null without a context).
package io.flutter.plugins.camerax;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

public class PigeonProxyApiRegistrar {
    public final PigeonInternalInstanceManager c;
    private final Context context;

    public PigeonProxyApiRegistrar(PigeonInternalInstanceManager c, Context context) {
        this.c = c;
        this.context = context;
    }

    public Display b() {
        return context == null ? null
                : context.getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY);
    }
}
