/*
 * Keeps a 2-D affine matrix and recomputes, after each change, the axis-aligned box the unit
 * square maps to. Constructors, translate, rotate and scale all end in updateBounds so the bounds
 * fields stay in step; code in the package that sets a matrix field directly must call
 * updateBounds after it.
 */
package app.vectorGraphics;

/**
 * A 2-D affine transform. The matrix elements are ordered as in
 * java.awt.geom.AffineTransform: m00, m10, m01, m11, m02, m12, and
 * translate, rotate and scale concatenate as there.
 * The bounds fields hold the box that the unit square maps to.
*/
public class Transform
{
	double m00 = 1.0, m10 = 0.0, m01 = 0.0, m11 = 1.0, m02 = 0.0, m12 = 0.0;
	public double boundsX, boundsY, boundsWidth, boundsHeight;
	
	public Transform()
	{
		updateBounds();
	}
	
	public Transform(Transform transform)
	{
		this(transform.m00,transform.m10,transform.m01,transform.m11,transform.m02,transform.m12);
	}
	
	public Transform(double[] matrix)
	{
		this(matrix[0],matrix[1],matrix[2],matrix[3],matrix[4],matrix[5]);
	}
	
	public Transform(double m00_, double m10_, double m01_, double m11_, double m02_, double m12_)
	{
		m00 = m00_;
		m10 = m10_;
		m01 = m01_;
		m11 = m11_;
		m02 = m02_;
		m12 = m12_;
		updateBounds();
	}
	
	void updateBounds()
	{
		// Images of the unit square's corners (0,0), (1,0), (0,1), (1,1); e.g. after scale(2,3)
		// the bounds are 0, 0, 2, 3.
		double[] xs = {m02, m02 + m00, m02 + m01, m02 + m00 + m01};
		double[] ys = {m12, m12 + m10, m12 + m11, m12 + m10 + m11};
		double minX = xs[0], maxX = xs[0], minY = ys[0], maxY = ys[0];
		for(int index = 1; index < 4; index++)
		{
			minX = Math.min(minX,xs[index]);
			maxX = Math.max(maxX,xs[index]);
			minY = Math.min(minY,ys[index]);
			maxY = Math.max(maxY,ys[index]);
		}
		boundsX = minX;
		boundsY = minY;
		boundsWidth = maxX - minX;
		boundsHeight = maxY - minY;
	}
	
	public void getMatrix(double[] matrix)
	{
		matrix[0] = m00;
		matrix[1] = m10;
		matrix[2] = m01;
		matrix[3] = m11;
		matrix[4] = m02;
		matrix[5] = m12;
	}
	
	public Transform inverse()
	{
		// A zero determinant gives infinite or NaN elements; no check is made.
		double det = m00 * m11 - m01 * m10;
		return new Transform(m11 / det, -m10 / det, -m01 / det, m00 / det,
				(m01 * m12 - m11 * m02) / det, (m10 * m02 - m00 * m12) / det);
	}
	
	public CoordPoint transformPoint(double x, double y)
	{
		return new CoordPoint(m00 * x + m01 * y + m02, m10 * x + m11 * y + m12);
	}
	
	/**
	 * Only the linear part, without translation, for sizes and directions.
	 */
	public CoordPoint transformDelta(double dx, double dy)
	{
		return new CoordPoint(m00 * dx + m01 * dy, m10 * dx + m11 * dy);
	}
	
	public void transformPoints(double[] xs, double[] ys, double[] destXs, double[] destYs, int length)
	{
		for(int index = 0; index < length; index++)
		{
			CoordPoint point = transformPoint(xs[index],ys[index]);
			destXs[index] = point.x;
			destYs[index] = point.y;
		}
	}
	
	public void transformToInts(double[] xs, double[] ys, int[] destXs, int[] destYs, int length)
	{
		for(int index = 0; index < length; index++)
		{
			CoordPoint point = transformPoint(xs[index],ys[index]);
			// Math.round rounds halves up, so 2.5 gives 3 and -2.5 gives -2.
			destXs[index] = (int) Math.round(point.x);
			destYs[index] = (int) Math.round(point.y);
		}
	}
	
	public void translate(double tx, double ty)
	{
		// The offset is taken in the current, already transformed coordinates: after scale(2,2),
		// translate(1,0) moves the origin by 2.
		m02 += m00 * tx + m01 * ty;
		m12 += m10 * tx + m11 * ty;
		updateBounds();
	}
	
	public void rotate(double theta)
	{
		double sin = Math.sin(theta);
		double cos = Math.cos(theta);
		// cos(π/2) comes out near 6e-17 and would leave a tiny skew; snapping it to 0 keeps the
		// matrix exact.
		if(Math.abs(sin) < 1E-15) // quadrant rotations stay exact
			sin = 0.0;
		if(Math.abs(cos) < 1E-15)
			cos = 0.0;
		double n00 = m00 * cos + m01 * sin;
		double n10 = m10 * cos + m11 * sin;
		m01 = m01 * cos - m00 * sin;
		m11 = m11 * cos - m10 * sin;
		m00 = n00;
		m10 = n10;
		updateBounds();
	}
	
	public void scale(double sx, double sy)
	{
		// Scales the x and y columns, so this too acts in the current coordinates.
		m00 *= sx;
		m10 *= sx;
		m01 *= sy;
		m11 *= sy;
		updateBounds();
	}
}
