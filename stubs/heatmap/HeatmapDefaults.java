// Stand-in for an invented holder of heatmap defaults.
package heatmap;

import gradient.ColorGradient;

public final class HeatmapDefaults {
    public static final ColorGradient DEFAULT_GRADIENT = new ColorGradient();

    private HeatmapDefaults() {
    }
}
