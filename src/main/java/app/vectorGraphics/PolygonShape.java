/*
 * Draws, sizes and describes a polygon whose points stay in model coordinates inside a PathBuffer.
 * The points are mapped to pixels through the inherited transform each time they are needed.
 * buildPolygon does that mapping into an integer AWT Polygon, and both paintShape and getRectangle
 * start from it. toShapeDescription writes the untransformed model coordinates as space-separated
 * text.
 */
package app.vectorGraphics;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;

public class PolygonShape extends Shape
{
	/**
	 * Both constructors replace this initial empty buffer.
	 */
	PathBuffer polygon = new PathBuffer();
	
	public PolygonShape(double[] xs,double[] ys,int length)
	{
		this.polygon = new PathBuffer(xs,ys,length);
	}
	
	/**
	 * The buffer reference is stored as given, so later changes made through the caller's
	 * reference also change this shape.
	 */
	public PolygonShape(PathBuffer polygon)
	{
		this.polygon = polygon;
	}
	
	/**
	 * Fresh int arrays are built on every call, so callers such as paintShape may shift the
	 * returned points without touching the model coordinates.
	 */
	Polygon buildPolygon()
	{
		int length = polygon.size();
		int[] xs = new int[length];
		int[] ys = new int[length];
		this.transform.transformToInts(polygon.getXs(),polygon.getYs(),xs,ys,length);
		return (new Polygon(xs,ys,length));
	}
	
	public void translateBy(double dx, double dy)
	{
		this.polygon.translate(dx,dy);
	}
	
	public void addPoint(double x, double y)
	{
		this.polygon.add(x,y);
	}
	
	public void removeLastPoint()
	{
		this.polygon.removeLast();
	}
	
	public void setBoundsCoords(double left, double top, double width, double height)
	{
		this.transform.inverse().transformPoints(this.polygon.getXs(),this.polygon.getYs(),
				this.polygon.xs,this.polygon.ys,this.polygon.size());
	}
	
	public void paintShape(Graphics graphics)
	{
		Polygon polygon = buildPolygon();
		if(xorMode)
			graphics.setXORMode(Color.white);
		if(fillColor != null) // null means no fill
		{
			graphics.setColor(fillColor);
			graphics.fillPolygon(polygon);
		}
		if(outlineColor != null)
		{
			graphics.setColor(outlineColor);
			graphics.drawPolyline(polygon.xpoints,polygon.ypoints,polygon.npoints);
			// Thick outlines are drawn only when the transform is zoomed in past the thresholds in
			// isOffscreen.
			boolean wideLines = isOffscreen();
			if(wideLines)
			{ // Thicken the outline by redrawing it at one-pixel offsets
				// Over these passes the polyline is drawn at offsets (0,0), (+1,0), (+1,+1),
				// (-1,0) and (0,-1), which gives a plus-shaped stroke about three pixels wide.
				for (int index = 0; index < polygon.npoints; index++)
				{
					polygon.xpoints[index]++;
				}
				graphics.drawPolyline(polygon.xpoints,polygon.ypoints,polygon.npoints);
				for (int index = 0; index < polygon.npoints; index++)
					polygon.ypoints[index]++;
				graphics.drawPolyline(polygon.xpoints,polygon.ypoints,polygon.npoints);
				for (int index = 0; index < polygon.npoints; index++)
				{
					polygon.xpoints[index] = polygon.xpoints[index] - 2;
					polygon.ypoints[index]--;
				}
				graphics.drawPolyline(polygon.xpoints,polygon.ypoints,polygon.npoints);
				for (int index = 0; index < polygon.npoints; index++)
				{
					polygon.xpoints[index]++;
					polygon.ypoints[index]--;
				}
				graphics.drawPolyline(polygon.xpoints,polygon.ypoints,polygon.npoints);
			}
		}
		// Leave the graphics in paint mode
		graphics.setPaintMode();
	}
	
	public Rectangle getRectangle()
	{
		Polygon polygon = buildPolygon();
		// With no points there is nothing to bound, so an empty Rectangle is returned.
		if (polygon.npoints == 0)
			return new Rectangle();
		int minX = polygon.xpoints[0];
		int minY = polygon.ypoints[0];
		int maxX = minX;
		int maxY = minY;
		for (int arrayIndex = 1; arrayIndex < polygon.npoints; arrayIndex++)
		{
			if (polygon.xpoints[arrayIndex] < minX)
				minX = polygon.xpoints[arrayIndex];
			if (polygon.ypoints[arrayIndex] < minY)
				minY = polygon.ypoints[arrayIndex];
			if (polygon.xpoints[arrayIndex] > maxX)
				maxX = polygon.xpoints[arrayIndex];
			if (polygon.ypoints[arrayIndex] > maxY)
				maxY = polygon.ypoints[arrayIndex];
		}
		// Adding 1 counts both end pixels: x values from 3 to 7 give a width of 5, and a single
		// point gives a 1x1 rectangle.
		return(new Rectangle(minX,minY, maxX - minX + 1, maxY - minY + 1));
	}
	
	public TextTriple toShapeDescription()
	{
		// The second field carries the color description and the third starts empty; the
		// coordinate list is filled into the third below.
		TextTriple textTriple = new TextTriple("POLYGON",getColorDescription(),"");
		int length = polygon.size();
		StringBuffer buffer = new StringBuffer();
		for (int arrayIndex = 0; arrayIndex < length; arrayIndex++)
		{
			buffer.append(formatDouble(polygon.xs[arrayIndex]));
			buffer.append(" ");
			buffer.append(formatDouble(polygon.ys[arrayIndex]));
			// No space is added after the last pair, so two points give "1.0 2.0 3.0 4.0".
			if (arrayIndex < length - 1)
			{
				buffer.append(" ");
			}
		}
		textTriple.third = buffer.toString();
		return textTriple;
	}
	
}
