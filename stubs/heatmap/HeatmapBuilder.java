// Stand-in for an invented heatmap tile provider builder: the settings it is given.
package heatmap;

import gradient.ColorGradient;
import java.util.Collection;

public class HeatmapBuilder {
    public Collection<?> data;
    public int radius;
    public ColorGradient gradient;
    public double opacity;
    public double maxIntensity;
}
