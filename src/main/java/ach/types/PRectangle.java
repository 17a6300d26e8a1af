package ach.types;

import java.awt.Point;
import java.awt.Rectangle;

public class PRectangle extends Rectangle {

	/** Creates a Rectangle representing the bounding box of the given corner points */
	public PRectangle(Point p1, Point p2) {
		// Width and height are absolute differences, so the two corners may be given in any order.
		int x1, y1, width, height;
		if (p2.x >= p1.x) { x1 = p1.x; width = p2.x - p1.x; }
		else { x1 = p2.x; width = p1.x - p2.x; }
		if (p2.y >= p1.y) { y1 = p1.y; height = p2.y - p1.y; }
		else { y1 = p2.y; height = p1.y - p2.y; }
		reshape(x1, y1, width, height);
	}
}
