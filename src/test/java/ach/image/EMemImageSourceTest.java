/*
 * Tests EMemImageSource, an ImageProducer over packed pixel memory, by making it into an Image and
 * reading the pixels back through PixelGrabber. It covers 1-bit, 4-bit and 24-bit rows with a row
 * stride, scaled region extraction, abort in mid-production, and a production restarted after its
 * consumer was dropped. BitUnpacker's unpacking from an offset inside a byte is checked as well.
 */
package ach.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;
import java.util.Hashtable;

import org.junit.Test;

import print.image.BitUnpacker;

public class EMemImageSourceTest
{
	/**
	 * Opaque white and black in ARGB, as PixelGrabber returns them.
	 */
	static final int W = 0xFFFFFFFF, B = 0xFF000000;
	/**
	 * Index 0 is white and index 1 is black, so a set bit is a black pixel.
	 */
	static final IndexColorModel BILEVEL = new IndexColorModel(1, 2, new byte[] {-1, 0}, new byte[] {-1, 0}, new byte[] {-1, 0});

	static int[] grab(ImageProducer producer, int w, int h) throws InterruptedException
	{
		int[] pixels = new int[w * h];
		// Reads w by h pixels into ARGB ints, row after row.
		PixelGrabber grabber = new PixelGrabber(Toolkit.getDefaultToolkit().createImage(producer), 0, 0, w, h, pixels, 0, w);
		grabber.grabPixels(10000);
		return pixels;
	}

	@Test
	public void producesPackedRows() throws Exception
	{
		// 1 bit, 10 pixels in rows of 2 bytes: row stride 16 pixels
		byte[] bits = {(byte)0x80, (byte)0x40, 0x00, (byte)0xFF};
		// In row 1, 0x80 sets pixel 0 and 0x40 sets pixel 9; in row 2, 0xFF sets pixels 8 to 15,
		// of which only 8 and 9 lie inside the width of 10.
		assertArrayEquals(new int[] {B, W, W, W, W, W, W, W, W, B,  W, W, W, W, W, W, W, W, B, B},
			grab(new EMemImageSource(10, 2, BILEVEL, bits, 1, 16), 10, 2));

		// 4 bits of gray, 3 pixels in rows of 2 bytes
		byte[] ramp = new byte[16];
		for (int i = 0; i < 16; i++)
			ramp[i] = (byte)(i * 17);
		byte[] nibbles = {0x0F, (byte)0x80, 0x12, 0x3F};
		// The ramp maps level i to gray i * 17, so 15 gives 0xFF and 8 gives 0x88; the fourth
		// nibble of each row lies past the width of 3 and is skipped.
		int[] gray = grab(new EMemImageSource(3, 2, new IndexColorModel(4, 16, ramp, ramp, ramp), nibbles, 4, 4), 3, 2);
		assertArrayEquals(new int[] {0xFF000000, 0xFFFFFFFF, 0xFF888888, 0xFF111111, 0xFF222222, 0xFF333333}, gray);

		// 24 bits RGB
		byte[] rgb = {1, 2, 3, (byte)0xFF, 0, 0,  0, (byte)0x80, 0, 4, 5, 6};
		// With no colour model, the bytes are read as R, G, B, and a stride of 2 pixels means rows
		// of 6 bytes.
		assertArrayEquals(new int[] {0xFF010203, 0xFFFF0000, 0xFF008000, 0xFF040506},
			grab(new EMemImageSource(2, 2, null, rgb, 24, 2), 2, 2));
	}

	/** from an x-offset inside a byte, every pixel asked for is unpacked, and no more */
	@Test
	public void unpacksFromOffsetInsideAByte()
	{
		BitUnpacker.initBitTable();
		byte[] bits = new byte[17];
		// Starting 3 bits into 0xF0 gives 1 then four 0s; the 17th element stays 0, so no more
		// than 16 pixels are written.
		BitUnpacker.unpackBits(new byte[] {(byte)0xF0, 0x0F, (byte)0xFF}, 0, 3, bits, 0, 16);
		assertArrayEquals(new byte[] {1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0}, bits);
		byte[] nibbles = new byte[5];
		// Offset 1 skips the first nibble, so 2, 3, 4, 5 follow and the fifth slot stays 0.
		BitUnpacker.unpackNibbles(new byte[] {0x12, 0x34, 0x56}, 0, 1, nibbles, 0, 4);
		assertArrayEquals(new byte[] {2, 3, 4, 5, 0}, nibbles);
	}

	@Test
	public void extractsScaledRegion() throws Exception
	{
		// 4 x 4 bilevel: the top left 2 x 2 black, one more black pixel at (3, 3)
		byte[] bits = {(byte)0xC0, (byte)0xC0, 0x00, 0x10};
		EMemImageSource source = new EMemImageSource(4, 4, BILEVEL, bits, 1, 8);
		// Each output pixel averages a 2 by 2 block: the top left block is all black, and the
		// bottom right holds one black of four, giving 0xBF, about three quarters of 255.
		assertArrayEquals(new int[] {B, W, W, 0xFFBFBFBF}, grab(source.extractMemImgRegion(0, 0, 4, 4, 2, 2), 2, 2));
		// The region from (2, 2) squeezed to 2 by 1 averages each column: x 2 is all white, and x
		// 3 has one black of two, giving 0x7F.
		assertArrayEquals(new int[] {W, 0xFF7F7F7F}, grab(source.extractMemImgRegion(2, 2, 2, 2, 2, 1), 2, 1));
	}

	@Test(timeout = 10000)
	public void abortEndsProduction() throws InterruptedException
	{
		// 100 rows of 8 bilevel pixels; the consumer aborts on its third setPixels call.
		final EMemImageSource source = new EMemImageSource(8, 100, BILEVEL, new byte[100], 1, 8);
		final int[] rowsAndStatus = new int[2];
		source.startProduction(new ImageConsumer()
		{
			public void setDimensions(int w, int h) { }
			public void setProperties(Hashtable props) { }
			public void setColorModel(ColorModel model) { }
			public void setHints(int hints) { }
			public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scan)
			{
				if (++rowsAndStatus[0] == 3)
					source.abort();
			}
			public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scan) { }
			public void imageComplete(int status) { rowsAndStatus[1] = status; }
		});
		// Production may run on another thread, so the status is polled; IMAGEABORTED is nonzero.
		while (rowsAndStatus[1] == 0)
			Thread.sleep(10);
		// Exactly three calls show that no row is delivered after abort.
		assertEquals(3, rowsAndStatus[0]);
		assertEquals(ImageConsumer.IMAGEABORTED, rowsAndStatus[1]);
	}

	/**
	* the smoothed page's ImageRepresentation loses its watcher after the
	* first row, and is watched again: the production it restarts must draw
	* every pixel, untouched by the one it dropped
	*/
	@Test
	public void restartedSmoothProductionCompletes() throws Exception
	{
		int w = 16, h = 64;
		byte[] bits = new byte[w / 8 * h];
		for (int i = 0; i < bits.length; i++)
			bits[i] = (byte)(i * 37);
		EMemImageSource source = new EMemImageSource(w, h, BILEVEL, bits, 1, w);
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Image scaled = toolkit.createImage(source).getScaledInstance(w, h, Image.SCALE_SMOOTH);
		final int[] flags = new int[1];
		ImageObserver quitter = new ImageObserver()
		{
			public boolean imageUpdate(Image img, int info, int x, int y, int width, int height)
			{
				// Returning false once some bits arrive tells the toolkit this observer wants no
				// more updates, which drops the first production.
				return (info & SOMEBITS) == 0;
			}
		};
		ImageObserver watcher = new ImageObserver()
		{
			public boolean imageUpdate(Image img, int info, int x, int y, int width, int height)
			{
				flags[0] |= info;
				// Records every flag and keeps watching until the image is complete, failed or
				// aborted.
				return (info & (ALLBITS | ERROR | ABORT)) == 0;
			}
		};
		toolkit.prepareImage(scaled, -1, -1, quitter);
		while (!source.theConsumers.isEmpty())	// until the quitter drops it
			Thread.sleep(10);
		// Watching again restarts production of the same scaled image.
		toolkit.prepareImage(scaled, -1, -1, watcher);
		int done = ImageObserver.ALLBITS | ImageObserver.ABORT | ImageObserver.ERROR;
		for (int i = 0; i < 500 && (flags[0] & done) == 0; i++)
			Thread.sleep(10);
		// Among the final flags only ALLBITS may be set, with neither ABORT nor ERROR.
		assertEquals(ImageObserver.ALLBITS, flags[0] & done);
		BufferedImage drawn = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		drawn.getGraphics().drawImage(scaled, 0, 0, null);
		// The smoothed copy at the same size must equal, pixel for pixel, the source grabbed
		// directly.
		assertArrayEquals(grab(source, w, h), drawn.getRGB(0, 0, w, h, null, 0, w));
	}
}
