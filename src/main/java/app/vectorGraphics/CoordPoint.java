/*
 * A mutable pair of doubles, used for both points and transformed deltas.
 */
package app.vectorGraphics;

public class CoordPoint {

    public double x, y;

    public CoordPoint() {

    }
    public CoordPoint(double x, double y) {
	set(x, y);
    }
    public void set(double x, double y) {
	this.x = x;
	this.y = y;
    }
}
