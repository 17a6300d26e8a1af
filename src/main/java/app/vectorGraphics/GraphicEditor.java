/*
 * Turns mouse gestures on a drawing surface into shapes in a ShapeList. The mode decides what a
 * press does: in pointer mode it selects shapes and dragging moves the selected ones; in the
 * drawing modes a press creates currentShape with the current properties, a drag resizes it or
 * adds polygon points, and the release finishes it and appends it to the list. Calls are expected
 * in the order press, drags, release, because the press sets the anchor point and the shape that
 * the later calls use; a polygon stays in currentShape across several press-release cycles until
 * it is closed.
 */
package app.vectorGraphics;

import ach.OkBox;
import ach.UiText;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.text.DateFormat;
import java.util.Date;

public class GraphicEditor {

	/**
	 * Modes from RECTANGLEMODE upward create shapes; the handlers test mode >= RECTANGLEMODE for
	 * that.
	 */
	public static final int DISABLED = 0;
	public static final int POINTERMODE = 1;
	public static final int RECTANGLEMODE = 2;
	public static final int OVALMODE = 3;
	public static final int POLYGONMODE = 4;
	public static final int MEMOMODE = 5;
	public static final int TEXTMODE = 6;
	public static final int STAMPMODE = 7;

	private int mode = DISABLED;

	private ShapeList shapeList = null;

	private Stamp[] stamps;

	/**
	 * Anchor of the current gesture: set on the press that starts a shape and kept while a polygon
	 * is built, so it is the polygon's first point.
	 */
	private Point lastPoint = new Point(0, 0);
	/**
	 * For a polygon, whether the gesture involved a drag or a repeated click; only then does the
	 * release close the polygon.
	 */
	private boolean dragged = true;

	public ShapeProps currentShapeProps = new ShapeProps(Color.yellow, Color.red, Color.blue, false, new Font("SansSerif", Font.PLAIN, 24), 0.04);
	public Shape currentShape;

	public int currentStampIdx;

	private Frame frame;

	public GraphicEditor(Frame frame) { this.frame = frame; }

	public void setShapeList(ShapeList shapeList) {
		this.shapeList = shapeList;
	}

	public ShapeList getShapeList() { return this.shapeList; }

	public void setStamps(Stamp[] stamps) { this.stamps = stamps; }

	public Stamp[] getStamps() { return stamps; }

	/**
	 * Switching to a drawing mode clears the selection; when there is no list yet, only an empty
	 * one is created.
	 */
	public void setMode(int mode, Graphics g) {
		this.mode = mode;
		if (shapeList == null)
			shapeList = new ShapeList();
		else
			if (mode >= RECTANGLEMODE)
				shapeList.setTaggedAll(false, g);
	}

	public int getMode() { return mode; }

	/**
	 * Needs a shape list, since font sizes go through its transform. The stored size in list units
	 * becomes a pixel size for the dialog: the length of the transformed vector (0, fontSize),
	 * truncated. A null result from the dialog leaves all settings unchanged.
	 */
	public void requestShapeProps() {
		CoordPoint pixelSize = shapeList.affineTransform.transformDelta(0, currentShapeProps.fontSize);
		currentShapeProps.font = new Font(currentShapeProps.font.getName(), currentShapeProps.font.getStyle(), (int)Math.sqrt(pixelSize.x * pixelSize.x + pixelSize.y * pixelSize.y));
		ShapePropsDialog dlg = new ShapePropsDialog(frame, UiText.propertiesLabel, true, currentShapeProps, stamps, currentStampIdx);
		dlg.show();
		ShapeProps sp = dlg.getShapeProps();
		if (sp != null) {
			// A size of zero is derived back from the chosen font's pixel size through the inverse
			// transform.
			if (sp.fontSize == 0.) {
				CoordPoint sz = shapeList.affineTransform.inverse().transformDelta(0, sp.font.getSize());
				sp.fontSize = Math.sqrt(sz.x * sz.x + sz.y * sz.y);
			}
			currentShapeProps = sp;
			stamps = dlg.getStamps();
			currentStampIdx = dlg.getSelectedStampIndex();
		}
	}

	/**
	 * Without add, all tags are cleared first; the shape under the point then has its tag toggled.
	 */
	public Shape tagShape(int x, int y, boolean add, Graphics g) {
		if (!add)
			shapeList.setTaggedAll(false, g);
		Shape s = shapeList.findContainingShape(new Point(x, y));
		if (s != null)
			s.setSelectedAndRepaint(!s.isSelected(), g);
		return s;
	}

	int square(int x) { return x * x; }

	public boolean handleMouseDown(int x, int y, int buttons, int clicks, Graphics g) {
		boolean repaintDatabox = false;
		dragged = false;
		if (shapeList == null)
			shapeList = new ShapeList();
		// A press while a shape is in progress keeps the anchor, so a polygon keeps its first
		// point; a repeated click marks the gesture as dragged so the release finishes the shape.
		if (currentShape == null)
			lastPoint.setLocation(x, y);
		else if (clicks > 1) {
			// repeated click
			dragged = true;
			return true;
		}
		switch (mode) {
		case POINTERMODE:
			// Shift or Ctrl extends the selection instead of replacing it.
			Shape s = tagShape(x, y, (buttons & (InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK)) != 0, g);
			repaintDatabox = s != null;
			break;
		case RECTANGLEMODE:
			currentShape = new RectangleShape(x, y, 0., 0.);
			break;
		case OVALMODE:
			currentShape = new EllipseShape(x, y, 0., 0.);
			break;
		case POLYGONMODE:
			// Every new shape is put in XOR mode below, so painting the existing polygon before
			// adding the point erases its old outline and painting after shows the new one.
			if (currentShape == null) {
				currentShape = new PolygonShape(new PathBuffer());
			}
			else
				currentShape.paintShape(g);
			((PolygonShape)currentShape).addPoint(x, y);
			currentShape.paintShape(g);
			break;
		case MEMOMODE:
			currentShape = new MemoShape(x, y, 0., 0.);
			currentShape.font = currentShapeProps.font;
			currentShape.fontSize = currentShapeProps.fontSize;
			break;
		case TEXTMODE:
			currentShape = new TextShape(x, y, "", currentShapeProps.font, currentShapeProps.fontSize); break;
		case STAMPMODE:
			// stamps must be set and currentStampIdx valid here; image stamps become a picture,
			// others a text shape whose text is filled in on release.
			if (stamps[currentStampIdx].stampType == Stamp.IMAGE)
				currentShape = new StampShape(x, y, 0., 0.);
			else
				currentShape = new TextShape(x, y, "", currentShapeProps.font, currentShapeProps.fontSize);
			break;
		}
		if (!repaintDatabox && currentShape != null) {
			// A failed image load is only printed; the shape is still kept.
			if (currentShape instanceof StampShape) {
				try {
					((StampShape)currentShape).loadImage(stamps[currentStampIdx].stampValue);
				}
				catch (Exception e) { e.printStackTrace(); }
			}
			else {
				currentShape.setFillColor(currentShapeProps.getFillColor());
				currentShape.setOutlineColor(currentShapeProps.getOutlineColor());
				if (mode == TEXTMODE || mode == MEMOMODE || mode == STAMPMODE)
					currentShape.setTextColor(currentShapeProps.getTextColor());
			}
			// Drawn in XOR while in progress so that repainting removes it; the chosen XOR setting
			// is restored on release.
			currentShape.setXORMode(true);
			repaintDatabox = true;
		}
		return repaintDatabox;
	}

	public boolean handleMouseDrag(int x0, int y0, int x, int y, int buttons, Graphics g) {
		// Motion. Return true if repaint must be forced.
		if ((buttons & InputEvent.BUTTON3_MASK) != 0) // Ignore
			return false;
		// dx and dy are the step from x0,y0 to x,y.
		int dx = x - x0;
		int dy = y - y0;
		boolean repaint = false;
		if (mode == POINTERMODE) {
			if (shapeList.taggedCount() > 0) {
				ShapeList sl = shapeList.getTaggedShapes();
				// Drawing the tagged shapes in XOR before and after the move erases them at the
				// old place and shows them at the new one.
				sl.drawAllXORmode(g);
				sl.moveRelAll(dx, dy);
				shapeList.markModified();
				sl.drawAllXORmode(g);
				repaint = true;
			}
		}
		else if (mode >= RECTANGLEMODE) {
			if (dx != 0 || dy != 0) {
				currentShape.paintShape(g);
				// A polygon gains a point on each drag step; other shapes span from the anchor to
				// the pointer, with width or height negative when dragging up or left, e.g. anchor
				// (100,100) to (60,130) passes -40 and 30.
				if (mode == POLYGONMODE) {
					((PolygonShape)currentShape).addPoint(x, y);
					dragged = true;
				} else
					currentShape.setBoundsFromCorners(lastPoint.x, lastPoint.y, x - lastPoint.x, y - lastPoint.y);
				currentShape.paintShape(g);
			}
			repaint = true;
		}
		return repaint;
	}

	public boolean handleMouseUp(int x, int y, int buttons, Graphics g) {
		boolean action = false;
		// Releasing where the press happened is a plain click: it discards a new shape but keeps a
		// polygon for more points. Text and stamps are exempt, as a click places them.
		if (lastPoint.equals(new Point(x, y)) && mode != TEXTMODE && mode != STAMPMODE) {
			if (mode != POLYGONMODE) // a click alone draws nothing; a polygon goes on
				currentShape = null;
			return false;
		}
		if (mode == POINTERMODE)
			action = shapeList.taggedCount() > 0;
		else if (mode == POLYGONMODE && !dragged)
			action = false;
		else if (mode >= RECTANGLEMODE) {
			// If the release lies within about 7 pixels of the start (squared distance at most
			// 50), the last point is dropped, e.g. start (10,10) and release (15,14) give 25 + 16
			// = 41; the start point is then appended to close the shape.
			if (mode == POLYGONMODE) {
				// close the polygon at its starting point
				if (square(lastPoint.x - x) + square(lastPoint.y - y) <= 50)
					((PolygonShape)currentShape).removeLastPoint();
				((PolygonShape)currentShape).addPoint(lastPoint.x, lastPoint.y);
			}

			currentShape.setXORMode(currentShapeProps.getXORMode());
			if (mode == MEMOMODE || mode == TEXTMODE) {
				 OkBox ib = new OkBox(frame, "Text", "", 32767);
				 ib.show();
				 String text = ib.getInput();
				 if (mode == MEMOMODE)
					 ((MemoShape)currentShape).setMemoText(text);
				 else
					 ((TextShape)currentShape).setText(text);
			}
			if (mode == STAMPMODE && currentShape instanceof TextShape) {
				String value = stamps[currentStampIdx].stampValue;
				Date now = new Date();
				DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
				int idx;
				// Each %DATE and %TIME is replaced by the current date or time in medium format;
				// idx + 5 skips the five-character placeholder.
				while ((idx = value.indexOf("%DATE")) >= 0)
					value = value.substring(0, idx) + df.format(now) + value.substring(idx + 5);
				df = DateFormat.getTimeInstance(DateFormat.MEDIUM);
				while ((idx = value.indexOf("%TIME")) >= 0)
					value = value.substring(0, idx) + df.format(now) + value.substring(idx + 5);
				((TextShape)currentShape).setText(value);
			}

			// The pixel rectangle is saved, the transform is built from the list's bounds, and the
			// rectangle is applied again so the shape's geometry is recomputed under that
			// transform.
			Rectangle oldR = currentShape.getRectangle();
			Rectangle absRect = shapeList.getBounds(); // work in graphic base-frame
			currentShape.setTransform(new Transform(absRect.width, 0, 0, absRect.height, absRect.x, absRect.y));
			currentShape.setBoundsFromCorners(oldR.x, oldR.y, oldR.width, oldR.height);

			shapeList.addElement(currentShape);
			currentShape = null;
			action = true;
		}
		return action;
	}

}
