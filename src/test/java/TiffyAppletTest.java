/*
 * Drives the viewer end to end: start builds a TiffyHost around a TiffyApplet from a Filename
 * parameter and waits until a page is laid out. Each test then acts through applet methods, key
 * events posted to the canvas, or action events sent to the image panel. The checks read private
 * panel state through the reflective get and call helpers. shownPage reads the page number back
 * from the bar TestImages draws. Each test must call start, since close tears down the host that
 * start sets.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ach.Registration;
import ach.TestImages;
import ach.DemoLocal;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The viewer as the host stand-in joins it: TiffyHost holding a TiffyApplet.
 */
public class TiffyAppletTest
{
	static File dir;
	TiffyHost host;

	@BeforeClass
	public static void images() throws Exception
	{
		// Gets past the registration boxes once, before the first viewer is made.
		Registration.pass();
		dir = Files.createTempDirectory("viewer").toFile();
		// Three pages of 600 by 800, and below one page of 300 by 200, so a change of file shows
		// in imageSize.
		TestImages.tiff(dir, "three.tif", 3, 600, 800);
		TestImages.tiff(dir, "one.tif", 1, 300, 200);
	}

	@After
	public void close()
	{
		host.applet.stop();
		host.applet.destroy();
		host.dispose();
	}

	static Object get(Object o, String name) throws Exception
	{
		// Climbs from the runtime class, so a private field of a superclass is found too; once
		// Object, whose superclass is null, also lacks the field, the exception is rethrown.
		for (Class c = o.getClass(); ; c = c.getSuperclass())
		{
			try
			{
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			}
			catch (NoSuchFieldException e)
			{
				if (c.getSuperclass() == null)
					throw e;
			}
		}
	}

	static Object call(Object o, String name, Class[] types, Object[] args) throws Exception
	{
		// Unlike get, this sees only methods the runtime class itself declares, not inherited
		// ones.
		Method m = o.getClass().getDeclaredMethod(name, types);
		m.setAccessible(true);
		return m.invoke(o, args);
	}

	Object panel() throws Exception
	{
		return host.applet.imagePanel;
	}

	/** starts the host and waits for the page */
	void start(String filename) throws Exception
	{
		host = new TiffyHost(new String[] {"Filename=" + filename});
		waitForPage();
	}

	void waitForPage() throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		// A page counts as shown once imageSize is set and imageRect has a nonzero width; after 20
		// s the assertion fails the test.
		while (get(panel(), "imageSize") == null || ((Rectangle)get(panel(), "imageRect")).width == 0)
		{
			assertTrue("page not shown", System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
		Thread.sleep(300);
	}

	/** the number on the page shown */
	int shownPage() throws Exception
	{
		// Reads the image at its own size, so zoom does not matter: page 2 of a 600-wide image has
		// a 120-pixel bar, and 120 * 10 / 600 gives 2.
		Image image = (Image)get(panel(), "image");
		Dimension size = (Dimension)get(panel(), "imageSize");
		int[] argb = new int[size.width * size.height];
		new PixelGrabber(image, 0, 0, size.width, size.height, argb, 0, size.width).grabPixels(10000);
		return TestImages.pageNumber(argb, size.width, size.height);
	}

	void key(int key) throws Exception
	{
		Component canvas = (Component)get(panel(), "canvas");
		// postEvent passes this 1.0-style KEY_PRESS to the canvas's handleEvent on the calling
		// thread.
		canvas.postEvent(new Event(canvas, 0, Event.KEY_PRESS, 0, 0, key, 0));
	}

	Rectangle shown() throws Exception
	{
		return (Rectangle)get(panel(), "imageRect");
	}

	@Test(timeout = 60000)
	public void startsFittedToWidth() throws Exception
	{
		start(new File(dir, "three.tif").getPath());
		Object scrollPane = get(panel(), "scrollPane");
		Component view = (Component)get(panel(), "viewPanel");
		// Fit to width should match the width the scroll pane leaves for the view, within a pixel
		// of rounding.
		int visibleWidth = (Integer)call(scrollPane, "getVisibleWidth", new Class[] {java.awt.Container.class}, new Object[] {view});
		assertEquals(visibleWidth, shown().width, 1);
		assertEquals(0, shown().x);
		assertTrue((Boolean)call(scrollPane, "isSbVenabled", new Class[0], new Object[0]));
		assertEquals(1, shownPage());
	}

	@Test(timeout = 60000)
	public void startsAgainAfterStop() throws Exception
	{
		start(new File(dir, "three.tif").getPath());
		host.applet.stop();	// the browser leaves the page and returns
		host.applet.start();
		waitForPage();
		host.applet.zoomIn();
		assertEquals(1, shownPage());
	}

	@Test(timeout = 90000)
	public void pagesFollowAcrossNames() throws Exception
	{
		// The three pages of three.tif come first, then the one page of one.tif, so three '>'
		// presses show 2, then 3, then page 1 of the second file.
		start(new File(dir, "three.tif").getPath() + ";" + new File(dir, "one.tif").getPath());
		int[] expected = {2, 3, 1};
		for (int i = 0; i < expected.length; i++)
		{
			key('>');
			waitForPage();
			assertEquals(expected[i], shownPage());
		}
		// docIndex counts files from 0; the 300 by 200 size confirms that one.tif is loaded.
		assertEquals(1, get(panel(), "docIndex"));
		assertEquals(new Dimension(300, 200), get(panel(), "imageSize"));
		key('>');		// past the last page: stays
		assertEquals(1, get(panel(), "docIndex"));
		// '<' from the only page of one.tif goes to the last page of three.tif.
		key('<');
		waitForPage();
		assertEquals(0, get(panel(), "docIndex"));
		assertEquals(3, shownPage());
		// An action event aimed at firstButton, sent to the panel as a click on it would be,
		// returns to page 1.
		host.applet.imagePanel.handleEvent(new Event(get(panel(), "firstButton"), Event.ACTION_EVENT, null));
		waitForPage();
		assertEquals(1, shownPage());
		assertEquals(1, get(panel(), "page"));
	}

	@Test(timeout = 60000)
	public void zoomAndScroll() throws Exception
	{
		start(new File(dir, "three.tif").getPath());
		host.applet.zoomTo(2.0);
		assertEquals(new Rectangle(0, 0, 1200, 1600), shown());
		// Scroll amounts are in image pixels and scale with the zoom: 100 and 300 become offsets
		// of 200 and 600.
		host.applet.imagePanel.scrollAbs(100, 300);
		assertEquals(new Rectangle(-200, -600, 1200, 1600), shown());
		// The expected widths give a step of 0.8 down for '-' (1200 to 960) and 1.25 up for
		// zoomIn.
		key('-');
		assertEquals(960, shown().width);
		host.applet.zoomIn();
		assertEquals(1200, shown().width);
		// '1' shows the page at its own 600 pixels; '0' then fits the whole page to the view's
		// height.
		key('1');
		assertEquals(600, shown().width);
		key('0');
		Component view = (Component)get(panel(), "viewPanel");
		assertEquals(view.size().height, shown().height, 1);
		assertTrue(shown().x > 0);	// the whole page, centred
		key('#');
		assertEquals(Image.SCALE_SMOOTH, get(panel(), "hints"));
	}

	@Test(timeout = 60000)
	public void missingFileShowsError() throws Exception
	{
		start(new File(dir, "one.tif").getPath());
		// The error message may arrive later, on the canvas's image component, so it is polled for
		// up to 10 s.
		host.applet.loadImage(new File(dir, "missing.tif").getPath());
		Object imgComponent = get(get(panel(), "canvas"), "imgComponent");
		long end = System.currentTimeMillis() + 10000;
		while (get(imgComponent, "errorMsg") == null && System.currentTimeMillis() < end)
			Thread.sleep(100);
		assertTrue(((String)get(imgComponent, "errorMsg")).startsWith(DemoLocal.s_fileNotFoundOrError));
	}

	void mouse(Component canvas, int id, int x, int y)
	{
		Event evt = new Event(canvas, 0, id, x, y, 0, 0);
		evt.clickCount = 1;
		canvas.postEvent(evt);
	}

	void press(String button) throws Exception
	{
		host.applet.imagePanel.handleEvent(new Event(get(panel(), button), Event.ACTION_EVENT, null));
	}

	@Test(timeout = 60000)
	public void annotationsSetDrawnAndGot() throws Exception
	{
		start(new File(dir, "three.tif").getPath());
		// Coordinates are fractions of the page: the rectangle on page 1 spans x 0.1 to 0.6 and y
		// 0.2 to 0.45, and the text belongs to page 2.
		host.applet.setAnnotations("<ANNOTATIONS><PAGE><RECT X=0.1 Y=0.2 WIDTH=0.5 HEIGHT=0.25 COLOR=red></RECT></PAGE>"
			+ "<PAGE><TEXT X=0.5 Y=0.5 SIZE=0.05 TEXTCOLOR=blue>Two</TEXT></PAGE></ANNOTATIONS>");
		assertEquals(1, shownPage());
		Rectangle page = shown();
		Object[] lists = (Object[])get(panel(), "shapeLists");
		Rectangle rect = (Rectangle)call(((java.util.Vector)lists[0]).elementAt(0), "getRectangle", new Class[0], new Object[0]);
		// Page units become screen pixels through the shown rectangle, e.g. 60 for x 0.1 on a page
		// drawn 600 wide at x 0.
		int[] expected = {page.x + page.width / 10, page.y + page.height / 5, page.width / 2, page.height / 4};
		int[] actual = {rect.x, rect.y, rect.width, rect.height};
		for (int i = 0; i < 4; i++)
			assertEquals(expected[i], actual[i], 1);

		// a rectangle drawn with the tools lands in page units
		press("annotButton");
		host.applet.imagePanel.handleEvent(new Event(((Object[])get(panel(), "toolButtons"))[1], Event.ACTION_EVENT, null));
		Component canvas = (Component)get(panel(), "canvas");
		// The drag starts a quarter across and an eighth down and spans a quarter each way: 0.25,
		// 0.125, 0.25, 0.25 in page units.
		int x = page.x + page.width / 4, y = page.y + page.height / 8;
		mouse(canvas, Event.MOUSE_DOWN, x, y);
		mouse(canvas, Event.MOUSE_DRAG, x + page.width / 4, y + page.height / 4);
		mouse(canvas, Event.MOUSE_UP, x + page.width / 4, y + page.height / 4);
		assertTrue((Boolean)call(lists[0], "isModified", new Class[0], new Object[0]));

		Object drawn = ((java.util.Vector)lists[0]).elementAt(1);
		String[] fields = {"originX", "originY", "width", "height"};
		double[] units = {0.25, 0.125, 0.25, 0.25};
		for (int i = 0; i < 4; i++)
			assertEquals(fields[i], units[i], (Double)get(drawn, fields[i]), 2.0 / page.width);

		String xml = host.applet.getAnnotations(true);
		assertTrue(xml, xml.indexOf("<RECTANGLE X=0.1 Y=0.2 WIDTH=0.5 HEIGHT=0.25 OUTLINECOLOR=red FILLCOLOR=none>") >= 0);
		// The rectangle drawn with the tools carries a yellow fill; the one set from XML has none.
		assertTrue(xml, xml.indexOf("OUTLINECOLOR=red FILLCOLOR=yellow></RECTANGLE>") >= 0);
		assertTrue(xml, xml.indexOf("Two</TEXT>") > xml.indexOf("FILLCOLOR=yellow"));
		assertFalse((Boolean)call(lists[0], "isModified", new Class[0], new Object[0]));

		// printed with the page
		java.awt.image.BufferedImage paper = new java.awt.image.BufferedImage(600, 800, java.awt.image.BufferedImage.TYPE_INT_RGB);
		// The imageable area equals the 600 by 800 page, so printed pixels sit at page
		// coordinates.
		java.awt.print.PageFormat format = new java.awt.print.PageFormat();
		java.awt.print.Paper size = new java.awt.print.Paper();
		size.setImageableArea(0, 0, 600, 800);
		format.setPaper(size);
		java.awt.print.Book book = (java.awt.print.Book)call(panel(), "createBook",
			new Class[] {java.awt.print.PageFormat.class}, new Object[] {format});
		assertEquals(1, book.getNumberOfPages());
		assertEquals(java.awt.print.Printable.PAGE_EXISTS, book.getPrintable(0).print(paper.getGraphics(), format, 0));
		// The bar of page 1 is 60 by 80 pixels, so (10, 10) is inside it.
		assertEquals(0xFF000000, paper.getRGB(10, 10));			// the page's bar
		// The left edge of the set rectangle is at x 60, and the rectangle spans y 160 to 360.
		assertEquals(0xFFFF0000, paper.getRGB(60, 250) | 0xFF000000);	// the red outline at x = 0.1
		// The drawn rectangle covers x 150 to 300 and y 100 to 300.
		assertEquals(0xFFFFFF00, paper.getRGB(250, 150) | 0xFF000000);	// the yellow fill
	}

	@Test(timeout = 90000)
	public void thumbnailsShowAndPickPages() throws Exception
	{
		start(new File(dir, "three.tif").getPath());
		host.applet.toggleThumbnails();
		ach.CatalogPanel catalog = (ach.CatalogPanel)get(panel(), "catalog");
		assertTrue(catalog.isShowing());
		java.util.Vector thumbs = (java.util.Vector)get(catalog, "thumbs");
		long end = System.currentTimeMillis() + 30000;
		while (thumbs.size() < 3 || (Integer)get(catalog, "loadingCount") > 0)
		{
			assertTrue("thumbnails", System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
		Component third = (Component)get(thumbs.elementAt(2), "canvas");
		// A single click followed by one with clickCount 2 on the third thumbnail opens page 3.
		catalog.mouseClicked(new java.awt.event.MouseEvent(third, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, java.awt.event.InputEvent.BUTTON1_MASK, 5, 5, 1, false));
		catalog.mouseClicked(new java.awt.event.MouseEvent(third, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, java.awt.event.InputEvent.BUTTON1_MASK, 5, 5, 2, false));
		waitForPage();
		assertEquals(3, get(panel(), "page"));
		assertEquals(3, shownPage());
		press("thumbsButton");
		assertNull(get(panel(), "catalog"));
		assertFalse(catalog.isShowing());
	}
}
