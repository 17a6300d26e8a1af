/*
 * Abstract base for drawable shapes that holds the model-to-pixel transform and a selection flag.
 * Pixel-space moves and drag rectangles are converted into model units through the inverse
 * transform before being passed to the subclass's translateBy or setBoundsCoords. Selection
 * handles are drawn in XOR mode, so drawing them twice removes them. Hit testing renders the shape
 * into a scratch image and reads one pixel.
 */
package app.vectorGraphics;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.PixelGrabber;

public abstract class Shape extends ShapeProps
{
	/**
	 * ShapeList.setAffineTransformAll assigns one Transform object to every shape in a list, so
	 * this field may be shared.
	 */
	Transform transform = new Transform();
	boolean selected = false;
	
	public void setTransform(Transform transform_)
	{
		this.transform = transform_;
	}
	
	public void moveByPixels(int dx, int dy)
	{
		CoordPoint coordinates;
		// transformDelta is used for the displacement, so the transform's translation has no
		// effect on the move.
		coordinates = this.transform.inverse().transformDelta(dx,dy);
		this.translateBy(coordinates.x,coordinates.y);
	}
	
	public abstract void translateBy(double dx, double dy);
	
	/**
	 * A drag toward the upper left is normalized first: left 50 with dx -20 becomes left 30 with
	 * dx 20. The corner and the size are then both mapped to model units.
	 */
	public void setBoundsFromCorners(int left,int top,int dx,int dy)
	{
		Transform inverse = transform.inverse();
		if(dx<0)
		{
			left = left + dx;
			dx = -dx;
		}
		if(dy<0)
		{
			top = top + dy;
			dy = -dy;
		}
		CoordPoint topLeft = inverse.transformPoint(left,top);
		CoordPoint size = inverse.transformDelta(dx,dy);
		setBoundsCoords(topLeft.x,topLeft.y,size.x,size.y);
	}
	
	public abstract void setBoundsCoords(double left,double top,double width,double height);
	
	public abstract Rectangle getRectangle();
	
	public abstract void paintShape(Graphics graphics); // called from ShapeList
	
	/**
	 * All drawing here is in XOR, so a second call erases the handles. setSelectedAndRepaint and
	 * ShapeList.setTaggedAll depend on this toggling.
	 */
	public void drawSelectionHandles(Graphics graphics) // called from ShapeList
	{
		Rectangle rectangle = getRectangle();
		final int handleSize = 5;
		int left = rectangle.x;
		int top = rectangle.y;
		int width = rectangle.width;
		int height = rectangle.height;
		graphics.setColor(Color.black);
		graphics.setXORMode(Color.white); // Always draw selection handles in complementary color
		graphics.drawRect(left,top,width,height);
		// Handles at the corners and edge midpoints, clockwise from upper left
		int[] xCoords = {left, left + width/2, left + width,
				left + width,
				left + width, left + width/2, left,
				left};
		int[] yCoords = {top, top, top,
				top + height/2,
				top + height, top + height, top + height,
				top + height/2};
		// Each handle is a 5x5 square centred on its point; handleSize/2 is 2 in integer division.
		for(int arrayIndex = 0;arrayIndex < 8;arrayIndex++)
			graphics.fillRect(xCoords[arrayIndex] - handleSize/2,
					yCoords[arrayIndex] - handleSize/2,handleSize,handleSize);
		graphics.setPaintMode(); // Restore paint mode
	}
	
	public boolean isOffscreen()
	{ // True when one unit spans more than 512 pixels across or 384 pixels down
		CoordPoint pixel = this.transform.transformDelta(1.0,1.0);
		return ((Math.abs(pixel.x) > 512.0) ||
		(Math.abs(pixel.y) > 384.0));
	}
	
	/**
	 * The bounding box is checked first. After that the shape is painted in white on a black image
	 * just large enough to include the point, and the pixel under the point is read.
	 */
	public boolean containsPoint(Point point)
	{// method to determine whether a shape resides at a this location
		// method works by painting the actual shape on an invisible bitmap
		if(!getRectangle().contains(point))
			return false;
		int selectedPixel = 0;
		Frame hiddenFrame = new Frame("");
		hiddenFrame.pack();
		Image bitMapImage = hiddenFrame.createImage(point.x + 10,point.y + 10);
		// If no image can be created, the bounding-box result is the answer.
		if(bitMapImage == null)
			return true;
		Graphics imageGraphics = bitMapImage.getGraphics();
		imageGraphics.setColor(Color.black);
		imageGraphics.fillRect(0,0,point.x + 10,point.y + 10); // clears bitmap
		// This shape's lock is held while its colors and XOR flag are temporarily replaced, and
		// they are restored before the lock is released.
		synchronized(this)
		{
			Color saveOutlineColor = this.outlineColor;
			Color saveFillColor = this.fillColor;
			Color saveTextColor = this.textColor;
			boolean saveXorMode = this.xorMode;
			// Only non-null colors become white, so an unfilled shape is hit only on its outline.
			if(this.outlineColor != null)
				this.outlineColor = Color.white;
			if(this.fillColor != null)
				this.fillColor = Color.white;
			if(this.textColor != null)
				this.textColor = Color.white;
			this.xorMode = false;
			this.paintShape(imageGraphics);
			int[] bitMapPixel = new int[10 * 10];
			// Only the single pixel at the point is grabbed, into the first element of the array.
			PixelGrabber bitMapGrabber = new PixelGrabber(bitMapImage,point.x,point.y,1,1,
					bitMapPixel,0,10);
			try
			{
				bitMapGrabber.grabPixels();
			}
			catch (InterruptedException exception)
			{
			}
			selectedPixel = bitMapPixel[0] & 0x00FFFFFF; // nonzero unless the pixel is black
			this.xorMode = saveXorMode;
			this.textColor = saveTextColor;
			this.outlineColor = saveOutlineColor;
			this.fillColor = saveFillColor;
		}
		imageGraphics.dispose();
		hiddenFrame.dispose();
		return(selectedPixel != 0);
	}
	
	public void setSelected(boolean state) // called from ShapeList
	{
		selected = state;
	}
	
	/**
	 * Handles are toggled only when the state actually changes, which keeps the XOR drawing in
	 * step with the flag.
	 */
	public void setSelectedAndRepaint(boolean state,Graphics graphics)
	{
		if(selected != state)
			drawSelectionHandles(graphics);
		selected = state;
	}
	
	public boolean isSelected() // called from ShapeList
	{
		return selected;
	}
	
	public abstract TextTriple toShapeDescription();
	
}
