package app.vectorGraphics;

//! holds X and y of both ends of a line; just a storage device
/*!
A line is (of course) defined by two points. The attributes for these two points are:
<br>x: the x coordinate of a point
<br>y: the y coordinate of a point
*/
public class Line {
	//! x coordinate of one end of the line
	public double x1;
	//! y coordinate of one end of the line
	public double y1;
	//! x coordinate of the other end of the line
	public double x2;
	//! y coordinate of the other end of the line
	public double y2;

	/**
	 * Leaves all four coordinates at 0.0, a zero-length line at the origin.
	 */
	public Line() {
	}

	//! store the coordinates passed as parameters via the setter functions
	public Line(double x1, double y1, double x2, double y2) {
		// The setters only assign, so the points are neither checked nor reordered; start and end
		// keep the order given.
		setStart(x1, y1);
		setEnd(x2, y2);
	}

	//! Stores the x coordinate, y coordinate as start point
	public void setStart(double x1, double y1) {
		this.x1 = x1;
		this.y1 = y1;
	}

	//! Stores the x coordinate, y coordinate as end point
	public void setEnd(double x2, double y2) {
		this.x2 = x2;
		this.y2 = y2;
	}
}
