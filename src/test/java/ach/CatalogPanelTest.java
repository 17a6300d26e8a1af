/*
 * Tests the thumbnail catalog inside a shown Frame. show builds a CatalogPanel, hands it a list of
 * names and waits until every thumbnail has finished loading. The tests then read its
 * package-visible thumbs and counters, or feed mouse and key events straight to its listeners. A
 * multi-page TIFF becomes one entry per page, named with [n] after the path. The parent panel
 * counts ENTER presses, which is how a double click on a thumbnail is seen from outside.
 */
package ach;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.file.ParamUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Panel;
import java.awt.image.BufferedImage;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class CatalogPanelTest
{
	static File dir;
	Frame frame = new Frame();
	/**
	 * Counts the ENTER presses that reach the parent panel built in show.
	 */
	int doubleClicks = 0;
	Dimension thumbSize = new Dimension(80, 100);

	@BeforeClass
	public static void images() throws Exception
	{
		Registration.pass();
		ParamUtil.documentBase = null;	// names are local paths
		dir = Files.createTempDirectory("catalog").toFile();
		// doc.tif has three pages of 120 by 160; large.tif and blank.gif are 900 by 700, sized for
		// the cache tests.
		TestImages.tiff(dir, "doc.tif", 3, 120, 160);
		TestImages.write(dir, "pic.gif", "gif", TestImages.page(5, 90, 60));
		TestImages.tiff(dir, "large.tif", 1, 900, 700);
		TestImages.write(dir, "blank.gif", "gif", new BufferedImage(900, 700, BufferedImage.TYPE_BYTE_BINARY));
	}

	@After
	public void close()
	{
		frame.dispose();
	}

	CatalogPanel show(String cache, String[] names) throws Exception
	{
		Panel parent = new Panel()
		{
			public boolean handleEvent(Event evt)
			{
				// Counts ENTER presses passing through, then lets the panel handle them as usual.
				if (evt.id == Event.KEY_PRESS && evt.key == Event.ENTER)
					doubleClicks++;
				return super.handleEvent(evt);
			}
		};
		CatalogPanel catalog = new CatalogPanel(true, cache, true);
		catalog.resize(500, 400);
		parent.add(catalog);
		frame.add(parent);
		frame.pack();
		frame.show();
		// Names are added after the frame is shown; loading then runs in the background.
		catalog.addImageList(names, thumbSize, Image.SCALE_FAST);
		long end = System.currentTimeMillis() + 30000;
		// The wait ends once thumbs is at least as long as imageNames and both counters are 0, or
		// fails after 30 s.
		while (catalog.thumbs.size() < catalog.imageNames.length || catalog.loadingCount > 0 || catalog.pendingCount > 0)
		{
			assertTrue("thumbnails still loading", System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
		return catalog;
	}

	static String path(String name)
	{
		return new File(dir, name).getPath();
	}

	ImagePanel2 thumb(CatalogPanel catalog, int i)
	{
		return (ImagePanel2)catalog.thumbs.elementAt(i);
	}

	void click(CatalogPanel catalog, int i, int modifiers, int count)
	{
		Component c = thumb(catalog, i).canvas;
		// Button 1 plus the given modifiers at (5, 5) on the thumbnail's canvas goes straight to
		// mouseClicked; a count of 2 stands for a double click.
		catalog.mouseClicked(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, modifiers | InputEvent.BUTTON1_MASK, 5, 5, count, false));
	}

	@Test(timeout = 60000)
	public void listExpandsPagesAndShowsErrors() throws Exception
	{
		CatalogPanel catalog = show(null, new String[] {path("doc.tif"), path("missing.tif"), path("pic.gif")});
		// The three pages of doc.tif plus the missing file and pic.gif make five entries.
		assertEquals(5, catalog.thumbs.size());
		String[] names = {path("doc.tif") + "[1]", path("doc.tif") + "[2]", path("doc.tif") + "[3]", path("missing.tif"), path("pic.gif")};
		for (int i = 0; i < 5; i++)
			assertEquals(names[i], thumb(catalog, i).getName());
		assertEquals(new Dimension(120, 160), thumb(catalog, 2).getImageSize());
		assertEquals(new Dimension(90, 60), thumb(catalog, 4).getImageSize());
		// The thumbnail's image component takes the full 80 by 100 thumbnail size.
		assertEquals(thumbSize, thumb(catalog, 0).canvas.imgComponent.getBounds().getSize());
		assertNull(thumb(catalog, 0).canvas.imgComponent.errorMsg);
		// The missing file still gets an entry, with no image size and an error message.
		assertNull(thumb(catalog, 3).getImageSize());
		assertTrue(thumb(catalog, 3).canvas.imgComponent.errorMsg.startsWith(DemoLocal.s_fileNotFoundOrError));
	}

	@Test(timeout = 60000)
	public void selectionRules() throws Exception
	{
		CatalogPanel catalog = show(null, new String[] {path("doc.tif"), path("pic.gif")});
		String doc = path("doc.tif");
		// Indices follow the expanded list: 0 to 2 are the pages of doc.tif and 3 is pic.gif.
		click(catalog, 1, 0, 1);
		assertArrayEquals(new String[] {doc + "[2]"}, catalog.getSelected());
		// Shift extends from the last clicked entry, 1, through 3.
		click(catalog, 3, InputEvent.SHIFT_MASK, 1);
		assertArrayEquals(new String[] {doc + "[2]", doc + "[3]", path("pic.gif")}, catalog.getSelected());
		// Ctrl toggles entry 2 off and keeps the rest.
		click(catalog, 2, InputEvent.CTRL_MASK, 1);
		assertArrayEquals(new String[] {doc + "[2]", path("pic.gif")}, catalog.getSelected());
		click(catalog, 0, 0, 1);
		assertArrayEquals(new String[] {doc + "[1]"}, catalog.getSelected());
		// A Ctrl key-typed event selects all four entries.
		catalog.keyTyped(new KeyEvent(catalog, KeyEvent.KEY_TYPED, 0, InputEvent.CTRL_MASK, KeyEvent.VK_UNDEFINED, (char)1));
		assertEquals(4, catalog.getSelected().length);
		// A double click reaches the parent as one ENTER press.
		click(catalog, 0, 0, 2);
		assertEquals(1, doubleClicks);
		click(catalog, 0, 0, 1);
		// Only the first page of doc.tif is removed, so its second page moves to the front.
		catalog.removeSelected();
		assertEquals(3, catalog.thumbs.size());
		assertEquals(doc + "[2]", thumb(catalog, 0).getName());
	}

	@Test(timeout = 60000)
	public void largeLocalImageIsCachedAsJpeg() throws Exception
	{
		show("cache", new String[] {path("large.tif")});
		File jpg = new File(new File(dir, "cache"), "large.tif.jpg");
		while (jpg.length() == 0)	// written once the thumbnail is done
			Thread.sleep(100);
		// 900 by 700 scaled into 80 by 100 is limited by width, because 80 / 900 is below 100 /
		// 700, so the saved JPEG is 80 wide.
		assertEquals(80, javax.imageio.ImageIO.read(jpg).getWidth());
	}

	@Test(timeout = 60000)
	public void smallCacheFileIsDeletedAndListGoesOn() throws Exception
	{
		thumbSize = new Dimension(800, 800);	// a blank thumbnail of 800x622 saves to under 800*622/50 bytes
		CatalogPanel catalog = show("cache", new String[] {path("blank.gif"), path("pic.gif")});
		// The list still holds both entries after the cache file is dropped.
		assertEquals(2, catalog.thumbs.size());
		assertEquals(path("pic.gif"), thumb(catalog, 1).getName());
		assertFalse(new File(new File(dir, "cache"), "blank.gif.jpg").exists());
	}
}
