package ach.image;

import ach.Gauge;
import print.image.BitUnpacker;

import java.awt.image.AreaAveragingScaleFilter;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.util.Vector;

/**
* EMemImageSource holds one decoded page in memory. Its rows stay packed
* (1, 4 or 8 bits per pixel with a color model, or 24 bits RGB) and are
* unpacked row by row with BitUnpacker while the image is produced,
* each production on a thread of its own.
*/
public class EMemImageSource implements ImageProducer {

	/** image size; width may change between productions */
	public int width, height;
	/** row stride in pixels */
	public int pixelscan;
	/** shows a Gauge while producing (set while printing) */
	public boolean useProdGauge = false;

	byte[] pixels;
	int bitsPerPixel;
	int rowBytes;
	ColorModel model;
	/**
	 * Volatile: abort() is called on the UI thread while produce runs on its own thread.
	 */
	volatile boolean aborted = false;
	Vector theConsumers = new Vector();

	static {
		BitUnpacker.initBitTable();
	}

	/**
	* @param w width
	* @param h height
	* @param cm color model of the 1, 4 or 8 bit pixels, ignored for 24 bits RGB
	* @param pix the packed rows
	* @param bits bits per pixel: 1, 4, 8 or 24
	* @param scan row stride in pixels
	*/
	public EMemImageSource(int w, int h, ColorModel cm, byte[] pix, int bits, int scan) {
		width = w;
		height = h;
		pixels = pix;
		bitsPerPixel = bits;
		pixelscan = scan;
		// Bytes per stored row, rounded up. Example with a stride of 100 pixels: 1 bit gives 13, 4
		// bits give 50, 24 bits give 300.
		rowBytes = (scan * bits + 7) / 8;
		model = (bits == 24) ? new DirectColorModel(24, 0xFF0000, 0xFF00, 0xFF) : cm;
	}

	public synchronized void addConsumer(ImageConsumer ic) {
		// A consumer is registered once, however often it is added.
		if (!theConsumers.contains(ic))
			theConsumers.addElement(ic);
	}

	public synchronized boolean isConsumer(ImageConsumer ic) {
		return theConsumers.contains(ic);
	}

	public synchronized void removeConsumer(ImageConsumer ic) {
		theConsumers.removeElement(ic);
	}

	/** produces on a thread of its own */
	public void startProduction(final ImageConsumer ic) {
		addConsumer(ic);
		// The flag is cleared on every start, and one abort() stops every production running at
		// that moment.
		aborted = false;
		Thread producer = new Thread() {
			public void run() {
				produce(ic);
				removeConsumer(ic);
			}
		};
		producer.setDaemon(true);
		producer.start();
	}

	/**
	 * Not needed: every production already sends rows top-down.
	 */
	public void requestTopDownLeftRightResend(ImageConsumer ic) {
	}

	/** ends a running production with IMAGEABORTED */
	public void abort() {
		aborted = true;
	}

	/**
	* unpacks the first len pixels of row y into brow (1, 4, 8 bits)
	* or irow (24 bits)
	*/
	void unpackRow(int y, int len, byte[] brow, int[] irow) {
		int start = y * rowBytes;
		switch (bitsPerPixel) {
			case 1:
				BitUnpacker.unpackBits(pixels, start, 0, brow, 0, len);
				break;
			case 4:
				BitUnpacker.unpackNibbles(pixels, start, 0, brow, 0, len);
				break;
			case 8:
				System.arraycopy(pixels, start, brow, 0, len);
				break;
			default:
				BitUnpacker.rgbToInts(pixels, start, irow, 0, len);
		}
	}

	void produce(ImageConsumer ic) {
		// Copied once, since width may change between productions.
		int w = width, h = height;
		byte[] brow = new byte[w + 8];
		int[] irow = new int[w];
		Gauge gauge = null;

		ic.setDimensions(w, h);
		// the smoothing filter hands on RGB pixels: with our model as its
		// hint a restarted ImageRepresentation reads them as bytes
		ic.setColorModel((ic instanceof AreaAveragingScaleFilter) ? ColorModel.getRGBdefault() : model);
		ic.setHints(ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES |
			ImageConsumer.SINGLEPASS | ImageConsumer.SINGLEFRAME);
		if (useProdGauge)
			gauge = new Gauge("", "", 0, h, false);
		try {
			for (int y = 0; y < h; y++) {
				// Checked before every row: an abort or a removed consumer ends the image with
				// IMAGEABORTED.
				if (aborted || !isConsumer(ic)) {
					ic.imageComplete(ImageConsumer.IMAGEABORTED);
					return;
				}
				unpackRow(y, w, brow, irow);
				if (bitsPerPixel == 24)
					ic.setPixels(0, y, w, 1, model, irow, 0, w);
				else
					ic.setPixels(0, y, w, 1, model, brow, 0, w);
				// The gauge is updated every 64 rows.
				if (gauge != null && (y & 63) == 0)
					gauge.setValue(y);
			}
			ic.imageComplete(ImageConsumer.STATICIMAGEDONE);
		} finally {
			if (gauge != null)
				gauge.dispose();
		}
	}

	/**
	* returns a producer of the region x, y, w, h scaled to destW x destH,
	* each target pixel the mean of the source pixels it covers
	*/
	public ImageProducer extractMemImgRegion(int x, int y, int w, int h, int destW, int destH) {
		int[] sum = new int[destW * destH * 4];
		byte[] brow = new byte[x + w + 8];
		int[] irow = new int[x + w];

		for (int j = 0; j < h; j++) {
			// Source row j goes to target row j * destH / h. Example: h 1000 and destH 100 give 10
			// source rows per target row.
			int line = (j * destH / h) * destW;
			// The row is unpacked from column 0, so x + w pixels are needed to reach the region.
			unpackRow(y + j, x + w, brow, irow);
			for (int i = 0; i < w; i++) {
				int rgb = (bitsPerPixel == 24) ? irow[x + i] : model.getRGB(brow[x + i] & 0xFF);
				int d = (line + i * destW / w) * 4;
				sum[d] += (rgb >> 16) & 0xFF;
				sum[d + 1] += (rgb >> 8) & 0xFF;
				sum[d + 2] += rgb & 0xFF;
				sum[d + 3]++;
			}
		}
		int[] dest = new int[destW * destH];
		for (int i = 0; i < dest.length; i++) {
			// At least 1, so a target pixel no source pixel falls on becomes black instead of a
			// division by zero.
			int n = Math.max(sum[i * 4 + 3], 1);
			dest[i] = 0xFF000000 | (sum[i * 4] / n << 16) | (sum[i * 4 + 1] / n << 8) | (sum[i * 4 + 2] / n);
		}
		return new MemoryImageSource(destW, destH, dest, 0, destW);
	}
}
