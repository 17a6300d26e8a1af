/*
 * Tests the annotation model: XML whose coordinates are fractions of the page is parsed into one
 * ShapeList per PAGE and written back, and applyQuadrantRotation and applyBounds map those
 * fractions to screen pixels. Further tests cover drawing with GraphicEditor, the modified flag,
 * text on turned pages and the stamp dialogs, whose buttons are pressed by dispatching action
 * events.
 */
package app.vectorGraphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ach.Registration;

import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

public class AnnotationsTest
{
	/**
	 * Page one holds eight shapes, not counting BOUNDS; page two holds a memo and an image whose
	 * content is the stamp file path.
	 */
	static String xml(String stampFile)
	{
		return "<ANNOTATIONS>\r\n<PAGE>\r\n"
			+ "<BOUNDS X=0 Y=0 WIDTH=1 HEIGHT=1></BOUNDS>\r\n"
			+ "<RECT X=0.1 Y=0.1 WIDTH=0.2 HEIGHT=0.1 COLOR=red></RECT>\r\n"
			+ "<FILLRECT X=0.2 Y=0.3 WIDTH=0.1 HEIGHT=0.1 COLOR=blue></FILLRECT>\r\n"
			+ "<RECTANGLE X=0.3 Y=0.5 WIDTH=0.2 HEIGHT=0.2 OUTLINECOLOR=green FILLCOLOR=yellow MODE=XOR></RECTANGLE>\r\n"
			+ "<OVAL X=0.5 Y=0.1 WIDTH=0.2 HEIGHT=0.3 COLOR=magenta></OVAL>\r\n"
			+ "<ELLIPSE X=0.6 Y=0.6 WIDTH=0.1 HEIGHT=0.2 OUTLINECOLOR=black FILLCOLOR=cyan></ELLIPSE>\r\n"
			+ "<POLYLINE COLOR=red>0.1 0.1 0.2 0.3 0.4 0.1</POLYLINE>\r\n"
			+ "<POLYGON OUTLINECOLOR=blue FILLCOLOR=orange>0.5 0.5 0.9 0.5 0.7 0.9</POLYGON>\r\n"
			+ "<TEXT X=0.5 Y=0.25 FONT=Serif.bold SIZE=0.05 TEXTCOLOR=blue>Hello</TEXT>\r\n"
			+ "</PAGE>\r\n<PAGE>\r\n"
			+ "<MEMO X=0.1 Y=0.2 WIDTH=0.3 HEIGHT=0.2 FILLCOLOR=yellow OUTLINECOLOR=black TEXTCOLOR=red FONT=SansSerif.italic SIZE=0.03>Memo text</MEMO>\r\n"
			+ "<IMAGE X=0.5 Y=0.5 WIDTH=0.25 HEIGHT=0.125>" + stampFile + "</IMAGE>\r\n"
			+ "</PAGE>\r\n</ANNOTATIONS>";
	}

	@Test
	public void roundTripKeepsEveryShape() throws Exception
	{
		File stamp = File.createTempFile("stamp", ".gif");
		stamp.deleteOnExit();
		// A real GIF, so the IMAGE element refers to a readable file.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_BYTE_INDEXED), "gif", stamp);

		ShapeList[] lists = new Annotations().createShapeLists(xml(stamp.getPath()));
		assertEquals(2, lists.length);
		assertEquals(8, lists[0].size());
		assertEquals(2, lists[1].size());
		String out = Annotations.getXMLRepresentation(lists, null);

		// The writer normalizes shapes: RECT and FILLRECT become RECTANGLE, OVAL becomes ELLIPSE
		// and POLYLINE becomes POLYGON, with any missing colour written as none.
		String[] expected = {
			"<RECTANGLE X=0.1 Y=0.1 WIDTH=0.2 HEIGHT=0.1 OUTLINECOLOR=red FILLCOLOR=none></RECTANGLE>",
			"<RECTANGLE X=0.2 Y=0.3 WIDTH=0.1 HEIGHT=0.1 OUTLINECOLOR=none FILLCOLOR=blue></RECTANGLE>",
			"<RECTANGLE X=0.3 Y=0.5 WIDTH=0.2 HEIGHT=0.2 OUTLINECOLOR=green FILLCOLOR=yellow MODE=XOR></RECTANGLE>",
			"<ELLIPSE X=0.5 Y=0.1 WIDTH=0.2 HEIGHT=0.3 OUTLINECOLOR=magenta FILLCOLOR=none></ELLIPSE>",
			"<ELLIPSE X=0.6 Y=0.6 WIDTH=0.1 HEIGHT=0.2 OUTLINECOLOR=black FILLCOLOR=cyan></ELLIPSE>",
			"<POLYGON OUTLINECOLOR=red FILLCOLOR=none>0.1 0.1 0.2 0.3 0.4 0.1</POLYGON>",
			"<POLYGON OUTLINECOLOR=blue FILLCOLOR=orange>0.5 0.5 0.9 0.5 0.7 0.9</POLYGON>",
			"<TEXT X=0.5 Y=0.25 TEXTCOLOR=blue FONT=Serif.bold SIZE=0.05>Hello</TEXT>",
			"<MEMO X=0.1 Y=0.2 WIDTH=0.3 HEIGHT=0.2 OUTLINECOLOR=black FILLCOLOR=yellow TEXTCOLOR=red FONT=SansSerif.italic SIZE=0.03>Memo text</MEMO>",
			"<IMAGE X=0.5 Y=0.5 WIDTH=0.25 HEIGHT=0.125>" + stamp.getPath() + "</IMAGE>"
		};
		for (int i = 0; i < expected.length; i++)
			assertTrue(expected[i] + " in " + out, out.indexOf(expected[i]) >= 0);
		// Pages keep their order, and a new PAGE follows the closing tag, indented by two spaces.
		assertTrue(out.indexOf("</PAGE>\r\n  <PAGE>") > out.indexOf("Hello") && out.indexOf("Hello") < out.indexOf("Memo text"));
		// what was written reads back the same
		assertEquals(out, Annotations.getXMLRepresentation(new Annotations().createShapeLists(out), null));
	}

	@Test
	public void rotatedPageMapsUnitCoordinatesToScreen()
	{
		ShapeList list = new Annotations().createShapeLists(
			"<PAGE><RECT X=0.1 Y=0.2 WIDTH=0.3 HEIGHT=0.1 COLOR=red></RECT></PAGE>")[0];
		String before = Annotations.getXMLRepresentation(new ShapeList[] {list}, null);

		list.applyQuadrantRotation(1);
		list.applyBounds(new Rectangle(0, 0, 400, 300));
		// Quadrant 1 swaps the axes: width 0.3 becomes 0.3*300 = 90 high, height 0.1 becomes
		// 0.1*400 = 40 wide, unit y 0.2 puts x at 400 - (0.2+0.1)*400 = 280, and unit x 0.1 puts y
		// at 0.1*300 = 30.
		assertEquals(new Rectangle(280, 30, 40, 90), ((Shape)list.elementAt(0)).getRectangle());
		assertEquals(new Rectangle(0, 0, 400, 300), list.getBounds());
		// Rotation and bounds change only the screen mapping, never the stored fractions.
		assertEquals(before, Annotations.getXMLRepresentation(new ShapeList[] {list}, null));
		// moved by pixels, it moves that far on the screen
		((Shape)list.elementAt(0)).moveByPixels(10, 0);
		assertEquals(new Rectangle(290, 30, 40, 90), ((Shape)list.elementAt(0)).getRectangle());
	}

	@Test
	public void shapeDrawnWithEditorLandsInPageUnits()
	{
		ShapeList list = new ShapeList();
		// The page sits at (50, 20) and is 400 by 500 pixels.
		list.applyBounds(new Rectangle(50, 20, 400, 500));
		Graphics g = new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB).getGraphics();
		GraphicEditor editor = new GraphicEditor(new Frame());
		editor.setShapeList(list);
		editor.setMode(GraphicEditor.RECTANGLEMODE, g);
		editor.handleMouseDown(60, 60, 0, 1, g); // a click alone draws nothing
		// A mouse-up at the press point returns false and adds nothing.
		assertFalse(editor.handleMouseUp(60, 60, 0, g));
		editor.handleMouseDown(150, 120, 0, 1, g);
		editor.handleMouseDrag(150, 120, 250, 220, 0, g);
		assertTrue(editor.handleMouseUp(250, 220, 0, g));

		assertEquals(1, list.size());
		assertTrue(list.isModified());
		RectangleShape r = (RectangleShape)list.elementAt(0);
		// The drag from (150, 120) to (250, 220) gives (150-50)/400 = 0.25, (120-20)/500 = 0.2,
		// 100/400 = 0.25 and 100/500 = 0.2.
		assertEquals(0.25, r.originX, 1E-6);
		assertEquals(0.2, r.originY, 1E-6);
		assertEquals(0.25, r.width, 1E-6);
		assertEquals(0.2, r.height, 1E-6);
		assertEquals(new Rectangle(150, 120, 100, 100), ((Shape)list.elementAt(0)).getRectangle());
	}

	@Test
	public void deletingThenMovingLeavesListModified()
	{
		ShapeList list = new ShapeList();
		list.addElement(new RectangleShape(0.1, 0.1, 0.2, 0.2));
		list.addElement(new RectangleShape(0.5, 0.5, 0.2, 0.2));
		// Clears the flag, so only the removal and markModified below can set it.
		list.resetModifiedState();
		list.removeElementAt(1);
		list.markModified(); // as dragging a shape does
		assertTrue(list.isModified());
	}

	@Test
	public void textOnTurnedPageKeepsOnePixelStrokes()
	{
		int upright = 0;
		for (int quadrant = 0; quadrant < 3; quadrant++) // 1 swaps the axes, 2 inverts both
		{
			ShapeList list = new ShapeList();
			TextShape text = new TextShape(0.4, 0.4, "il|", new Font("SansSerif", Font.PLAIN, 12), 0.06);
			text.setTextColor(Color.white);
			list.addElement(text);
			list.applyQuadrantRotation(quadrant);
			list.applyBounds(new Rectangle(0, 0, 200, 200));
			BufferedImage page = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
			list.drawAll(page.getGraphics(), false);
			int lit = 0;
			// White text on a black page, so any non-black pixel belongs to the text.
			for (int i = 0; i < 200 * 200; i++)
				if ((page.getRGB(i % 200, i / 200) & 0xFFFFFF) != 0)
					lit++;
			if (quadrant == 0)
				upright = lit;
			// Each turned quadrant must light at least nine tenths of the upright count, for
			// example 90 of 100, so turned text keeps about as many lit pixels as upright text.
			assertTrue(quadrant + ": " + lit + " of " + upright, upright > 0 && lit * 10 >= upright * 9);
		}
	}

	static void press(Container box, String label)
	{
		// Dispatching the event directly needs no mouse and no visible click.
		Button b = Registration.findButton(box, label);
		b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label));
	}

	@Test(timeout = 30000)
	public void deletingStampsKeepsSelectionValid() throws Exception
	{
		Frame frame = new Frame();
		Stamp[] two = {new Stamp("A", Stamp.TEXT, "a"), new Stamp("B", Stamp.TEXT, "b")};
		StampEditorDialog stampEditor = new StampEditorDialog(two, frame, "Stamp", false);
		for (int i = 0; i < 3; i++) // the last Delete finds nothing to delete
			press(stampEditor, "Delete");
		// Two Deletes remove both stamps; the third must not fail.
		assertEquals(0, stampEditor.getStamps().length);
		stampEditor.dispose();

		// B selected; the stamp editor, opened from the properties box, deletes A
		ShapePropsDialog props = new ShapePropsDialog(frame, "Properties", false, new GraphicEditor(frame).currentShapeProps, two, 1);
		// editStamps is called on this thread, so the stamp editor's buttons are pressed from
		// another thread that polls every 100 ms for a showing editor.
		Thread presser = new Thread()
		{
			public void run()
			{
				for (;;)
				{
					try { sleep(100); } catch (InterruptedException e) { return; }
					Window[] windows = Window.getWindows();
					for (int i = 0; i < windows.length; i++)
						if (windows[i] instanceof StampEditorDialog && windows[i].isShowing())
						{
							press(windows[i], "Delete");
							press(windows[i], "OK");
							return;
						}
				}
			}
		};
		// Daemon, so a thread that never finds the editor does not keep the JVM alive; the test
		// timeout bounds the wait.
		presser.setDaemon(true);
		presser.start();
		props.editStamps(null);
		// The selected index must still name B after A is removed.
		assertEquals("B", props.getStamps()[props.getSelectedStampIndex()].stampName);
		props.dispose();
		// no stamps left: the box still opens
		new ShapePropsDialog(frame, "Properties", false, props.getShapeProps(), new Stamp[0], -1).dispose();
		frame.dispose();
	}
}
