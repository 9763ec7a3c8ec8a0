// Stand-in under an invented name for a point visitor; kind 7 transforms a point by a 4x4 matrix and
// widens the min x, max x, min y, max y bounds with it.
package support;

public final class PointVisitor {
    private final double[] matrix;
    private final double[] bounds;
    private final boolean affine;

    public PointVisitor(int kind, double[] matrix, double[] bounds, boolean affine) {
        this.matrix = matrix;
        this.bounds = bounds;
        this.affine = affine;
    }

    public void visit(double x, double y) {
        double w = affine ? 1.0d : matrix[3] * x + matrix[7] * y + matrix[15];
        double tx = (matrix[0] * x + matrix[4] * y + matrix[12]) / w;
        double ty = (matrix[1] * x + matrix[5] * y + matrix[13]) / w;
        bounds[0] = Math.min(bounds[0], tx);
        bounds[1] = Math.max(bounds[1], tx);
        bounds[2] = Math.min(bounds[2], ty);
        bounds[3] = Math.max(bounds[3], ty);
    }
}
