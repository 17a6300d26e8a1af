/*
 * Exercises ImageInfo loading against files built once in a temporary directory: a three-page
 * 100x60 TIFF, a GIF, a PNG and a text file named as a TIFF. The test object is itself the
 * ImgProdObserver, so each load's outcome arrives through imageProducerUpdate into the producer
 * and status fields. pageShown then pulls pixels from that producer and asks TestImages which page
 * they show, which each test compares with the page it requested.
 */
package ach.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ach.DemoLocal;
import ach.Registration;
import ach.TestImages;
import ach.UiText;

import java.awt.Toolkit;
import java.awt.image.ImageProducer;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

public class ImageInfoTest implements ImgProdObserver
{
	static File dir;
	/**
	 * Overwritten on every callback; each failing load in errorsAreReportedAsText is expected to
	 * reset it to null and set status to a message.
	 */
	ImageProducer producer;
	String status;

	@BeforeClass
	public static void images() throws Exception
	{
		Registration.pass();
		dir = Files.createTempDirectory("info").toFile();
		TestImages.tiff(dir, "doc.tif", 3, 100, 60);
		TestImages.write(dir, "pic.gif", "gif", TestImages.page(4, 50, 40));
		TestImages.write(dir, "pic.png", "png", TestImages.page(4, 50, 40));
		// Readable text under a .tif name, so the TIFF path meets bytes that are not an image.
		FileWriter text = new FileWriter(new File(dir, "notes.tif"));
		text.write("no image here");
		text.close();
	}

	public void imageProducerUpdate(ImageProducer ip, String status, ImageInfo imgInfo)
	{
		producer = ip;
		this.status = status;
	}

	ImageInfo load(String name, URL url, int page) throws Exception
	{
		ImageInfo info = new ImageInfo();
		info.imgName = name;
		info.imgURL = url;
		info.page = page;
		info.setAsynchronousTools(Toolkit.getDefaultToolkit(), this, false);
		// The tests read producer and status straight after this returns, so they rely on the
		// callback having run by then.
		info.createImageProducer();
		return info;
	}

	int pageShown(int width, int height) throws Exception
	{
		int[] argb = new int[width * height];
		PixelGrabber grabber = new PixelGrabber(producer, 0, 0, width, height, argb, 0, width);
		// Waits up to ten seconds; false means the grab timed out or was aborted.
		assertTrue(grabber.grabPixels(10000));
		return TestImages.pageNumber(argb, width, height);
	}

	@Test(timeout = 30000)
	public void tiffPagesFromPathAndUrl() throws Exception
	{
		File doc = new File(dir, "doc.tif");
		ImageInfo info = load(doc.getPath(), null, 2);
		assertNull(status);
		assertEquals(3, info.numPages);
		assertEquals(2, pageShown(100, 60));

		// Same file reached by name plus URL instead of by path; pages count from 1, so page 3 is
		// the last one.
		info = load("doc.tif", doc.toURI().toURL(), 3);
		assertEquals(3, pageShown(100, 60));

		// ImageInfo is also a Runnable: after the page changes, running it on another thread and
		// joining must deliver page 1 through the same callback.
		info.page = 1;
		Thread thread = new Thread(info);	// on a thread of its own
		thread.start();
		thread.join();
		assertEquals(1, pageShown(100, 60));
	}

	@Test(timeout = 30000)
	public void gifThroughToolkit() throws Exception
	{
		ImageInfo info = load(new File(dir, "pic.gif").getPath(), null, 1);
		assertNull(status);
		assertEquals(1, info.numPages);
		assertEquals(4, pageShown(50, 40));
	}

	@Test(timeout = 30000)
	public void errorsAreReportedAsText() throws Exception
	{
		load(new File(dir, "pic.png").getPath(), null, 1);
		assertNull(producer);
		assertTrue(status, status.indexOf(UiText.trialExpiredMessage) >= 0);

		load(new File(dir, "missing.tif").getPath(), null, 1);
		assertNull(producer);
		assertTrue(status, status.startsWith(DemoLocal.s_fileNotFoundOrError));

		load(new File(dir, "notes.tif").getPath(), null, 1);
		assertNull(producer);
		assertNotNull(status);

		// Page 4 of the three-page TIFF is out of range and must fail like the other cases.
		load(new File(dir, "doc.tif").getPath(), null, 4);
		assertNull(producer);
		assertNotNull(status);
	}
}
