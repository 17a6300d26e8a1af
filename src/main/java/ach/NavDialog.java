/*
 * Shows a thumbnail of an EMemImageSource, scaled to fit the given size, and marks the source
 * region currently in view with a rectangle drawn in XOR mode. The constructor builds and shows
 * the window, computes the thumbnail size, extracts a downscaled copy and centres it in an
 * ImgComponent. Mouse points are mapped back to source pixels; dragging inside the rectangle moves
 * it through setViewRect, and releasing inside it tells the Scrollable to scroll to the
 * rectangle's origin.
 */
package ach;

import ach.image.EMemImageSource;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.ImageProducer;

/**
* NavDialog provides a scaled down view to an image. It provides the currently shown area and the properties
* of the original image in order to provide easy navigation for the user.

*/

public class NavDialog extends Dialog implements WindowListener, MouseListener, MouseMotionListener {
	private boolean ready = false;
	private Frame owner;

	private ImgComponent imageComponent;
	private ImageProducer thumbSource;
	private Dimension fitSize;
	private Dimension sourceSize;
	private Dimension dialogSize;
	private Rectangle viewRect = null;
	private Point hoverPoint;
	private Point dragPoint;
	private Scrollable scroller;


	public NavDialog(Frame _owner, Scrollable _scroller, EMemImageSource source, Dimension sz) {
		super(_owner, "Navigation");

		owner = _owner;
		scroller = _scroller;

		// Exceptions from building the window are only printed, so construction goes on.
		try {
			initWindow(sz.width, sz.height);
		} catch (Exception e) {
			e.printStackTrace();
		}

		sourceSize = new Dimension(source.width, source.height);
		dialogSize = sz;

		// Example: sz 200x150 and source 1000x500 give 200 wide and 200*500/1000 = 100 high, which
		// fits, so fitSize is 200x100.
		fitSize = calcFitInDim(sz, sourceSize);
		thumbSource = source.extractMemImgRegion(0, 0, source.width, source.height, fitSize.width, fitSize.height);


		// fitSize already has the source aspect, so fitInImage finds a scale of 1 and draws
		// unscaled; with bounds 200x150 and fitSize 200x100 the thumbnail lands at (0,25).
		imageComponent.fitInImage(createImage(thumbSource), fitSize, java.awt.Image.SCALE_FAST);

		ready = true;

	}




	void initWindow(int width, int height) throws Exception {
		/* pretty standard: */

		setResizable(false);
		addWindowListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);
		// Shown before sizing so that insets() reports the real window border.
		show();

		resize(insets().left + insets().right + width, insets().top + insets().bottom + height);

		imageComponent = new ImgComponent(this);
		add(imageComponent);
		imageComponent.resize(width,height);
		pack();
	}


	/**
	 * Integer arithmetic; a source width or height of zero throws ArithmeticException.
	 */
	public static Dimension calcFitInDim(Dimension boundary, Dimension src) {

		int newHeight;

		int newWidth = boundary.width;
		newHeight = newWidth * src.height/src.width;

		if (newHeight > boundary.height) {
			newHeight = boundary.height;
			newWidth = newHeight * src.width/src.height;
		}

		return new Dimension(newWidth,newHeight);
	}


	/**
	 * Removes the inset and the centring offset, then scales; with insets (4,24) and the numbers
	 * above, point (104,74) becomes (100,25) and then (500,125). Points outside the thumbnail give
	 * negative or out-of-range values.
	 */
	Point toSourcePoint(Point component_point) {

		int newX = component_point.x;
		int newY = component_point.y;

		newX -= insets().left + (dialogSize.width-fitSize.width)/2;
		newY -= insets().top  + (dialogSize.height-fitSize.height)/2;

		newX = newX * sourceSize.width/fitSize.width;
		newY = newY * sourceSize.height/fitSize.height;

		return new Point(newX,newY);
	}


	public void setViewRect(Rectangle newRect) {

		Graphics g = getGraphics();

/* erase the old rectangle by drawing it again in XOR mode */
		if (viewRect != null)
			drawViewRect(g);

		// A rectangle reaching outside the source is refused, and the old one is drawn again,
		// which restores it after the erase.
		if ((new Rectangle(new Point(),sourceSize)).intersection(newRect).equals(newRect))
		{
			viewRect = newRect;
		}

		drawViewRect(g);
		g.dispose();
	}



	void drawViewRect(Graphics g) {

		if (viewRect == null)
			return;

		g.setColor(Color.black);
		g.setXORMode(Color.white);

		// Scales source coordinates down to thumbnail pixels; integer division truncates.
		int x = viewRect.x * fitSize.width/sourceSize.width;
		int y = viewRect.y * fitSize.height/sourceSize.height;
		int w = viewRect.width * fitSize.width/sourceSize.width;
		int h = viewRect.height * fitSize.height/sourceSize.height;

		g.drawRect(x+(dialogSize.width-fitSize.width)/2 + insets().left, y+(dialogSize.height-fitSize.height)/2 + insets().top, w, h);

		// Keeps the dialog in front while its owner is hidden.
		if (! owner.isVisible())
			toFront();
	}



	/* event handling */

	public void paint(Graphics g) {
		super.paint(g);
		drawViewRect(g);
	}


	public void update(Graphics g) { paint(g); }


	public void mouseClicked(MouseEvent me) {;}
	public void mousePressed(MouseEvent me) {;}

	public void mouseReleased(MouseEvent me) {
		Point p = toSourcePoint(me.getPoint());
		if (viewRect != null && viewRect.contains(p)) {
			scroller.scrollAbs(viewRect.x,viewRect.y);
		}
	}

	public void mouseEntered(MouseEvent me) {;}
	public void mouseExited(MouseEvent me) {;}


	public void mouseMoved(MouseEvent me) {
		int oldCursor = getCursor().getType();

		Point p = toSourcePoint(me.getPoint());
		if (viewRect != null && viewRect.contains(p)) {
			if (oldCursor != Cursor.MOVE_CURSOR)
				setCursor(new java.awt.Cursor(Cursor.MOVE_CURSOR));
		} else {
			if (oldCursor != Cursor.DEFAULT_CURSOR)
				setCursor(new java.awt.Cursor(Cursor.DEFAULT_CURSOR));
		}
		// Resetting dragPoint on each move makes a drag's first step measure from the last hover
		// position.
		hoverPoint = p;
		dragPoint = p;
	}

	public void mouseDragged(MouseEvent me) {
		Point p = toSourcePoint(me.getPoint());
		if (viewRect != null && viewRect.contains(p)) {
			Rectangle newViewRect = new Rectangle(viewRect);
			// The shift is in source pixels, because both points come from toSourcePoint.
			newViewRect.translate(p.x-dragPoint.x, p.y-dragPoint.y);
			dragPoint = p;
			setViewRect(newViewRect);
		}

	}


	public void windowActivated(WindowEvent e) {;}
	public void windowClosed(WindowEvent e) {;}
	public void windowClosing(WindowEvent e) { dispose(); }
	public void windowDeactivated(WindowEvent e) {;}
	public void windowDeiconified(WindowEvent e) {;}
	public void windowIconified(WindowEvent e) {;}
	public void windowOpened(WindowEvent e) {;}



}
