// Stand-in under an obfuscated name for the Google Maps plugin's heatmap options sink.
package io.flutter.plugins.googlemaps;

import gradient.ColorGradient;
import java.util.ArrayList;

public interface x_2 {
    void setPoints(ArrayList<?> points);

    void setRadius(int radius);

    void setWidth(double maxIntensity);

    void setCallback(ColorGradient gradient);

    void setOpacity(double opacity);
}
