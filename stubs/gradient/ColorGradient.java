// Stand-in for an invented heatmap color gradient.
package gradient;

public final class ColorGradient {
}
