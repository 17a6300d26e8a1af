/*
 * A Vector of Shape objects that are drawn, hit-tested and edited together. It holds an
 * orientation transform, built from quarter-turn rotations, and an affine transform. applyBounds
 * builds the affine transform by scaling the orientation to a pixel rectangle, then hands that
 * same object to every shape. Painting, topmost-first hit testing, selection operations and a
 * count-based modified flag all walk the elements in order.
 */
package app.vectorGraphics;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

public class ShapeList extends Vector
{
	
	/**
	 * applyQuadrantRotation composes onto this transform, and applyBounds reads a copy of it.
	 */
	Transform orientationTransform = new Transform();
	Transform affineTransform = new Transform();
	/**
	 * This holds the element count at the last reset, or -1 after markModified.
	 */
	private int savedElementCount;
	
	public ShapeList()
	{
		this.savedElementCount = this.elementCount;
	}
	
	/**
	 * The transforms are copied, but the shapes are the same objects as in the source.
	 * savedElementCount stays 0 here, so a non-empty copy reports modified until
	 * resetModifiedState is called.
	 */
	public ShapeList(ShapeList shapeList)
	{
		this.affineTransform = new Transform(shapeList.affineTransform);
		this.orientationTransform = new Transform(shapeList.orientationTransform);
		for(Enumeration allShapes = shapeList.elements(); allShapes.hasMoreElements();)
			this.addElement(allShapes.nextElement());
	}
	
	public Transform getOrientationTransform()
	{
		return new Transform(this.orientationTransform);
	}
	
	public void setOrientationTransform(Transform transform)
	{
		this.orientationTransform = transform;
	}
	
	public  Transform getAffineTransform()
	{
		return new Transform(this.affineTransform);
	}
	
	/**
	 * Every shape receives this same instance rather than a copy, so a later change to it affects
	 * all of them.
	 */
	public void setAffineTransformAll(Transform transform)
	{
		Shape currentShape;
		this.affineTransform = transform;
		for(Enumeration allShapes = elements(); allShapes.hasMoreElements();)
		{
			currentShape = (Shape)allShapes.nextElement();
			currentShape.setTransform(transform);
		}
	}
	
	/**
	 * The matrix's translation terms hold fractions of the bounds and are converted to pixels
	 * here. A translation of 1.0 with bounds x 10 and width 200 becomes 210.
	 */
	public void applyBounds(Rectangle bounds)
	{
		Transform orientationTransform = this.getOrientationTransform();
		double[] matrix = new double[6];
		orientationTransform.getMatrix(matrix);
		matrix[4] = (bounds.width*matrix[4])+bounds.x; // Transforms the x translation to actual pixels
		matrix[5] = (bounds.height*matrix[5])+bounds.y; // Transforms the y translation to actual pixels
		orientationTransform = new Transform(matrix);
		// After a quarter turn the axes are swapped, so width and height trade places as scale
		// factors.
		if(matrix[0]== 0.0) //rotated 90 degrees clockwise or counter clock-wise
			orientationTransform.scale(bounds.height,bounds.width);
		else
		{
			orientationTransform.scale(bounds.width,bounds.height);
		}
		this.setAffineTransformAll(orientationTransform);
	}
	
	/**
	 * Each case pairs a rotation with a one-unit translation. Any value other than 0 to 3 leaves
	 * the transform unchanged.
	 */
	public void applyQuadrantRotation(int quadrantRotation)
	{
		switch (quadrantRotation)
		{
		case 0:
			break;
		case 1:
			this.orientationTransform.translate(1.0,0.0);
			this.orientationTransform.rotate(Math.PI / 2);
			break;
		case 2:
			this.orientationTransform.translate(1.0,1.0);
			this.orientationTransform.rotate(Math.PI);
			break;
		case 3:
			this.orientationTransform.translate(0.0,1.0);
			this.orientationTransform.rotate(3 * Math.PI / 2);
			break;
		}
	}
	
	public Rectangle getBounds()
	{
		// The bounds fields come from the affine transform and are truncated to int.
		return new Rectangle((int)affineTransform.boundsX,(int)affineTransform.boundsY,
				(int)affineTransform.boundsWidth,(int)affineTransform.boundsHeight);
	}
	
	void paintShapes(Graphics graphics, boolean preserveXorMode, boolean forceXorDraw)
	{
		Shape currentShape;
		boolean saveXorMode;
		for (Enumeration allShapes = elements(); allShapes.hasMoreElements(); )
		{
			currentShape = (Shape)allShapes.nextElement();
			saveXorMode = currentShape.getXORMode();
			// If preserveXorMode is false, XOR is forced off. If both flags are true, XOR is
			// forced on. If only preserveXorMode is true, the shape's own setting is used. The
			// saved setting is put back after painting.
			if(preserveXorMode)
			{
				if(forceXorDraw)
					currentShape.setXORMode(true);
			}
			else
				currentShape.setXORMode(false);
			currentShape.paintShape(graphics);
			if(currentShape.isSelected())
			{
				currentShape.drawSelectionHandles(graphics);
			}
			currentShape.setXORMode(saveXorMode);
		}
	}
	
	public void drawAll(Graphics graphics, boolean preserveXorMode)
	{
		paintShapes(graphics,preserveXorMode,false);
	}
	
	public void drawAllXORmode(Graphics graphics)
	{
		this.paintShapes(graphics,true,true);
	}
	
	public Shape findContainingShape(Point testPoint)
	{
		Shape currentShape;
		// The scan runs from last to first, so the most recently added shape, which is painted on
		// top, wins.
		for (int arrayIndex = this.elementCount -1; arrayIndex >= 0; arrayIndex--)
		{
			currentShape = (Shape) this.elementAt(arrayIndex);
			if(currentShape.containsPoint(testPoint))
			{
				return currentShape;
			}
		}
		return null; // testPoint is outside the boundaries of all the Shapes contained in this list
	}
	
	public void setTaggedAll (boolean state, Graphics graphics)
	{
		Shape currentShape;
		for (Enumeration allShapes = this.elements(); allShapes.hasMoreElements(); )
		{
			currentShape = (Shape)allShapes.nextElement();
			// Handles are redrawn only for shapes whose state changes, because the XOR drawing
			// toggles them.
			if(currentShape.isSelected() != state)
				currentShape.drawSelectionHandles(graphics);
			currentShape.setSelected(state);
		}
	}
	
	public int taggedCount()
	{
		int count = 0;
		Shape currentShape;
		for (Enumeration allShapes = elements(); allShapes.hasMoreElements(); )
		{
			currentShape = (Shape)allShapes.nextElement();
			if(currentShape.isSelected())
				count++;
		}
		return count;
	}
	
	public ShapeList getTaggedShapes()
	{
		ShapeList taggedShapes = new ShapeList();
		Shape currentShape;
		for (Enumeration allShapes = elements(); allShapes.hasMoreElements(); )
		{
			currentShape = (Shape)allShapes.nextElement();
			if(currentShape.isSelected())
				taggedShapes.addElement(currentShape);
		}
		return taggedShapes;
	}
	
	public void moveRelAll(int dx, int dy)
	{
		Shape currentShape;
		boolean firstShape = true;
		double offsetX = 0.0;
		double offsetY = 0.0;
		CoordPoint convertedCoords;
		for (Enumeration allShapes = elements(); allShapes.hasMoreElements(); )
		{
			currentShape = (Shape)allShapes.nextElement();
			// The offset is computed once from the first shape's transform and applied to every
			// shape. This matches the shared transform that setAffineTransformAll installs.
			if(firstShape)
			{
				firstShape = false;
				convertedCoords = currentShape.transform.inverse().transformDelta(dx,dy);
				offsetX = convertedCoords.x;
				offsetY = convertedCoords.y;
			}
			currentShape.translateBy(offsetX,offsetY);
		}
	}
	
	public void removeTaggedShapes()
	{
		Shape currentShape;
		for (Enumeration allShapes = elements(); allShapes.hasMoreElements(); )
		{
			currentShape = (Shape)allShapes.nextElement();
			if(currentShape.isSelected())
			{
				this.removeElement(currentShape);
				// Each removal adds one level of recursion, so the depth equals the number of
				// selected shapes.
				removeTaggedShapes(); // Restart the scan after each removal
				break;
			}
		}
	}
	
	public boolean isModified()
	{
		// Only the counts are compared, so moves or recolors that keep the count unchanged are not
		// detected unless markModified is called.
		return (this.elementCount != this.savedElementCount);
	}
	
	public void resetModifiedState()
	{
		this.savedElementCount = this.elementCount;
	}
	
	public void markModified()
	{
		this.savedElementCount = -1; // no count of shapes matches it: modified until reset
	}
	
}
