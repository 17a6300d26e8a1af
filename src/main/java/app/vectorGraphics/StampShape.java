/*
 * A rectangle shape showing an image, loaded from a URL or file name, stretched to its rectangle,
 * or a black frame when no image loaded; the name goes into its shape description.
 */
package app.vectorGraphics;

import app.file.ParamUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.net.MalformedURLException;
import java.net.URL;

public class StampShape extends RectangleShape
{
	
	Image image = null;
	String imageName = "";
	
	public StampShape(double originX_, double originY_, double width_, double height_)
	{
		super(originX_, originY_, width_, height_);
	}
	
	public StampShape(Line line)
	{
		super(line);
	}
	
	public void loadImage(String fileOrURL)
	{
		imageName = fileOrURL;
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		try
		{
			// Resolved against ParamUtil.documentBase; a name that doesn't form a URL falls back
			// to a local file name.
			image = toolkit.getImage(new URL(ParamUtil.documentBase, fileOrURL));
		}
		catch (MalformedURLException exception) // a local file name
		{
			image = toolkit.getImage(fileOrURL);
		}
		// MediaTracker needs a component; waitForID blocks the calling thread until the image
		// loads or fails, and an interrupt just ends the wait.
		MediaTracker tracker = new MediaTracker(new Label());
		tracker.addImage(image, 0);
		try
		{
			tracker.waitForID(0);
		}
		catch (InterruptedException exception)
		{
		}
		// After a failed load, paintShape draws the frame instead.
		if(tracker.isErrorID(0))
			image = null;
	}
	
	public void paintShape(Graphics graphics)
	{
		Rectangle rectangle = getRectangle();
		if(xorMode)
			graphics.setXORMode(Color.white);
		if(image != null)
			graphics.drawImage(image, rectangle.x, rectangle.y, rectangle.width, rectangle.height, null);
		else
		{ // no image: its frame only
			graphics.setColor(Color.black);
			graphics.drawRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
		}
		// Ends the XOR mode set above so later drawing on the same Graphics paints normally.
		graphics.setPaintMode();
	}
	
	public TextTriple toShapeDescription()
	{
		TextTriple textTriple = super.toShapeDescription();
		textTriple.first = "IMAGE";
		textTriple.third = imageName;
		return textTriple;
	}
	
}
