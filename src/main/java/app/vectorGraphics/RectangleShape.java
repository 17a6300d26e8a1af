/*
 * Models an axis-aligned rectangle in model coordinates as an origin plus a non-negative width and
 * height. setBoundsCoords normalizes negative extents into that form. getRectangle maps the
 * rectangle to pixels through the inherited transform. paintShape fills it and outlines it, using
 * a thick band when zoomed in.
 */
package app.vectorGraphics;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class RectangleShape extends Shape
{
	
	double originX, originY, width, height;
	
	public RectangleShape(double originX_, double originY_, double width_, double height_)
	{
		setBoundsCoords(originX_, originY_, width_, height_);
	}
	
	public RectangleShape(Line line)
	{
		setBoundsCoords(line.x1, line.y1, line.x2, line.y2);
	}
	
	public void translateBy(double dx, double dy)
	{
		originX += dx;
		originY += dy;
	}
	
	/**
	 * A negative extent moves the origin back and flips the sign: left 10 with width -4 gives
	 * originX 6 and width 4.
	 */
	public void setBoundsCoords(double left, double top, double width_, double height_)
	{
		if (width_ < 0.0)
		{
			originX = left + width_;
			width = -width_;
		}
		else
		{
			originX = left;
			width = width_;
		}
		if (height_ < 0.0)
		{
			originY = top + height_;
			height = -height_;
		}
		else
		{
			originY = top;
			height = height_;
		}
	}
	
	public void paintShape(Graphics graphics)
	{
		Rectangle rectangle = getRectangle();
		if(xorMode)
			graphics.setXORMode(Color.white);
		if(fillColor != null) // null means no fill
		{
			graphics.setColor(fillColor);
			graphics.fillRect(rectangle.x,rectangle.y,rectangle.width,rectangle.height);
		}
		if(outlineColor != null)
		{
			graphics.setColor(outlineColor);
			boolean wideLines = isOffscreen();
			if(wideLines)
			{ // fill the band between the outer rectangle and one inset by outlineInset
				int xCoords[] = {rectangle.x,rectangle.x + rectangle.width,
						rectangle.x + rectangle.width,
						rectangle.x,
						rectangle.x,
						rectangle.x + outlineInset,
						rectangle.x + outlineInset,
						rectangle.x + rectangle.width - outlineInset,
						rectangle.x + rectangle.width - outlineInset,
						rectangle.x + outlineInset};
				int yCoords[] = {rectangle.y,rectangle.y,
						rectangle.y + rectangle.height,
						rectangle.y + rectangle.height,
						rectangle.y,
						rectangle.y + outlineInset,
						rectangle.y + rectangle.height - outlineInset,
						rectangle.y + rectangle.height - outlineInset,
						rectangle.y + outlineInset,
						rectangle.y + outlineInset};
				graphics.fillPolygon(xCoords,yCoords,xCoords.length);
			}
			else
				graphics.drawRect(rectangle.x,rectangle.y,rectangle.width,rectangle.height);
		}
		graphics.setPaintMode(); // Leave the graphics in paint mode
	}
	
	public Rectangle getRectangle()
	{
		// The transform may flip an axis, which makes the pixel size negative. In that case the
		// corner is moved and the size is negated: topLeft.x 100 with size.x -20 becomes x 80 and
		// width 20.
		CoordPoint topLeft = transform.transformPoint(originX, originY);
		CoordPoint size = transform.transformDelta(width, height);
		if (size.x < 0)
		{
			topLeft.x += size.x;
			size.x = -size.x;
		}
		if (size.y < 0)
		{
			topLeft.y += size.y;
			size.y = -size.y;
		}
		return(new Rectangle( (int) Math.round(topLeft.x), (int) Math.round(topLeft.y),
				(int) Math.round(size.x), (int) Math.round(size.y)));
	}
	
	public TextTriple toShapeDescription()
	{
		// Geometry and colors both go into the second field, and the third stays empty.
		TextTriple textTriple = new TextTriple("RECTANGLE","","");
		textTriple.second = "X="+formatDouble(originX)+" Y="+formatDouble(originY)+" "+
				"WIDTH"+"="+formatDouble(width)+" "+
				"HEIGHT"+"="+formatDouble(height)+
				getColorDescription();
		return textTriple;
	}
	
}
