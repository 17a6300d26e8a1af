/*
 * Decodes a PNG stream into ARGB pixels for AWT image consumers. The constructor checks the
 * signature and reads chunks up to the first IDAT, keeping IHDR, PLTE and tRNS data and leaving
 * inputStream at that IDAT's data. The first getPixels call builds an inflater over a
 * SequenceInputStream fed by a ChunkEnumerator on this producer, undoes each row's filter,
 * converts the samples to ARGB and closes the stream. startProduction delivers those cached pixels
 * in the default RGB colour model to every registered consumer, then removes it.
 */
package app.image.png;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Vector;
import java.util.zip.InflaterInputStream;

/**
 * ImageProducer decoding a PNG stream. The stream is read once,
 * the decoded pixels are kept for later productions.
 */
public class PngImageProducer implements ImageProducer {
	// current chunk, used by ChunkEnumerator
	InputStream inputStream;
	/**
	 * After the constructor, chunkLength and chunkType describe the first IDAT chunk, whose data
	 * is next in inputStream.
	 */
	int chunkLength;
	int chunkType;
	boolean started;

	// IHDR
	int width;
	int height;
	int bitDepth;
	int colorType;
	int interlace;

	byte[] palette;
	byte[] paletteAlpha;
	// tRNS colour key for gray or RGB
	int[] transKey;

	int[] pixels;
	boolean decoded;
	Vector consumers = new Vector();

	// Adam7 passes
	static final int[] START_X = {0, 4, 0, 2, 0, 1, 0};
	/**
	 * Pass p covers x = START_X[p] + k * STEP_X[p] and y = START_Y[p] + k * STEP_Y[p]; pass 1, for
	 * example, starts at x 4 and steps by 8.
	 */
	static final int[] START_Y = {0, 0, 4, 0, 2, 0, 1};
	static final int[] STEP_X = {8, 8, 4, 4, 2, 2, 1};
	static final int[] STEP_Y = {8, 8, 8, 4, 4, 2, 2};

	public PngImageProducer(InputStream in) throws IOException {
		inputStream = new BufferedInputStream(in);
		DataInputStream data = new DataInputStream(inputStream);
		if (data.readInt() != 0x89504e47 || data.readInt() != 0x0d0a1a0a)
			throw new IOException("Not a PNG file");
		while (true) {
			chunkLength = data.readInt();
			chunkType = data.readInt();
			if (chunkLength < 0)
				throw new IOException("Bad chunk length");
			// width stays 0 until readChunk accepts an IHDR, since it rejects width <= 0, so any
			// chunk before IHDR fails here.
			if (width == 0 && chunkType != 0x49484452)
				throw new IOException("Missing IHDR");
			// "IDAT"
			if (chunkType == 0x49444154)
				break;
			// IHDR, PLTE, tRNS
			if (chunkType == 0x49484452 || chunkType == 0x504c5445
					|| chunkType == 0x74524e53) {
				// 768 bytes is a full 256-entry RGB palette, the largest of these three chunks.
				if (chunkLength > 768)
					throw new IOException("Bad chunk length");
				byte[] b = new byte[chunkLength];
				data.readFully(b);
				readChunk(b);
			} else if (data.skipBytes(chunkLength) != chunkLength)
				throw new EOFException();
			// CRC
			data.readInt();
		}
		if (colorType == 3 && palette == null)
			throw new IOException("Missing PLTE");
	}

	// IHDR, PLTE or tRNS
	void readChunk(byte[] b) throws IOException {
		if (chunkType == 0x49484452) {
			if (b.length < 13)
				throw new IOException("Bad IHDR");
			width = getInt(b, 0);
			height = getInt(b, 4);
			bitDepth = b[8];
			colorType = b[9];
			interlace = b[12];
			int depths;
			switch (colorType) {
			case 0: depths = 1 | 2 | 4 | 8 | 16; break;
			case 3: depths = 1 | 2 | 4 | 8; break;
			case 2: case 4: case 6: depths = 8 | 16; break;
			default: depths = 0;
			}
			// The depth must be a power of two allowed for the colour type: RGB at depth 8 passes
			// because 8 & (8 | 16) is nonzero, while RGB at depth 4 fails. Compression and filter
			// methods must be 0 and interlace 0 or 1.
			if (width <= 0 || height <= 0
					|| (long) width * height > Integer.MAX_VALUE
					|| bitDepth <= 0 || (bitDepth & (bitDepth - 1)) != 0
					|| (depths & bitDepth) == 0
					|| b[10] != 0 || b[11] != 0 || (interlace & ~1) != 0)
				throw new IOException("Bad IHDR");
		} else if (chunkType == 0x504c5445) {
			palette = b;
		} else if (colorType == 3) {
			paletteAlpha = b;
		} else if (colorType == 0 && b.length >= 2) {
			transKey = new int[] {getShort(b, 0)};
		} else if (colorType == 2 && b.length >= 6) {
			transKey = new int[] {getShort(b, 0), getShort(b, 2), getShort(b, 4)};
		}
	}

	static int getInt(byte[] b, int i) {
		return (getShort(b, i) << 16) | getShort(b, i + 2);
	}

	static int getShort(byte[] b, int i) {
		return ((b[i] & 0xff) << 8) | (b[i + 1] & 0xff);
	}

	public void addConsumer(ImageConsumer ic) {
		if (!consumers.contains(ic))
			consumers.addElement(ic);
	}

	public boolean isConsumer(ImageConsumer ic) {
		return consumers.contains(ic);
	}

	public void removeConsumer(ImageConsumer ic) {
		consumers.removeElement(ic);
	}

	public void startProduction(ImageConsumer ic) {
		addConsumer(ic);
		int[] px = getPixels();
		ColorModel cm = ColorModel.getRGBdefault();
		// Iterating over a copy lets removeConsumer change the Vector inside the loop.
		Object[] list = consumers.toArray();
		for (int i = 0; i < list.length; i++) {
			ImageConsumer c = (ImageConsumer) list[i];
			// px is null when decoding failed, and each consumer then gets IMAGEERROR.
			if (px == null) {
				c.imageComplete(ImageConsumer.IMAGEERROR);
			} else {
				c.setDimensions(width, height);
				c.setColorModel(cm);
				c.setHints(ImageConsumer.TOPDOWNLEFTRIGHT
						| ImageConsumer.COMPLETESCANLINES
						| ImageConsumer.SINGLEPASS | ImageConsumer.SINGLEFRAME);
				c.setPixels(0, 0, width, height, cm, px, 0, width);
				c.imageComplete(ImageConsumer.STATICIMAGEDONE);
			}
			removeConsumer(c);
		}
	}

	public void requestTopDownLeftRightResend(ImageConsumer ic) {}

	// decode on first call, null on error
	synchronized int[] getPixels() {
		// decoded is set first, so a failed decode is not retried; its errors are swallowed and
		// pixels stays null.
		if (!decoded) {
			decoded = true;
			try {
				pixels = decode();
			} catch (Exception e) {
			} catch (OutOfMemoryError e) {
			}
			try {
				inputStream.close();
			} catch (IOException e) {}
		}
		return pixels;
	}

	int[] decode() throws IOException {
		DataInputStream data = new DataInputStream(new InflaterInputStream(
				new SequenceInputStream(new ChunkEnumerator(this))));
		try {
			// The IHDR check keeps width * height within int range.
			int[] px = new int[width * height];
			if (interlace == 0) {
				decodePass(data, px, 0, 0, 1, 1);
			} else {
				for (int p = 0; p < 7; p++)
					decodePass(data, px, START_X[p], START_Y[p], STEP_X[p], STEP_Y[p]);
			}
			return px;
		} finally {
			data.close();
		}
	}

	// one (sub-)image of filtered rows
	void decodePass(DataInputStream data, int[] px, int x0, int y0,
			int dx, int dy) throws IOException {
		// Pass width is the ceiling of (width - x0) / dx: width 10 in pass 1 gives (10 - 4 + 7) /
		// 8 = 1. An empty pass is skipped without reading a filter byte.
		int w = (width - x0 + dx - 1) / dx;
		int h = (height - y0 + dy - 1) / dy;
		if (w <= 0 || h <= 0)
			return;
		int channels = colorType == 2 ? 3 : colorType == 4 ? 2 : colorType == 6 ? 4 : 1;
		int bits = bitDepth * channels;
		// bpp is the filter distance in whole bytes, at least 1: 2-bit gray gives 1, 16-bit RGBA
		// gives 8.
		int bpp = (bits + 7) / 8;
		byte[] row = new byte[(int) (((long) w * bits + 7) / 8)];
		// prev starts zeroed, so the first row of each pass is unfiltered against a row of zeros.
		byte[] prev = new byte[row.length];
		for (int y = 0; y < h; y++) {
			int filter = data.readUnsignedByte();
			data.readFully(row);
			unfilter(filter, row, prev, bpp);
			int off = (y0 + y * dy) * width + x0;
			for (int x = 0; x < w; x++)
				px[off + x * dx] = toARGB(row, x * channels);
			// The buffers swap so the row just decoded becomes the previous row; readFully
			// overwrites the other one completely.
			byte[] t = prev;
			prev = row;
			row = t;
		}
	}

	static void unfilter(int filter, byte[] row, byte[] prev, int bpp)
			throws IOException {
		if (filter > 4)
			throw new IOException("Bad filter type");
		if (filter == 0)
			return;
		for (int i = 0; i < row.length; i++) {
			// a and b are unsigned, and adding them to a byte wraps modulo 256.
			int a = i >= bpp ? row[i - bpp] & 0xff : 0;
			int b = prev[i] & 0xff;
			switch (filter) {
			case 1: row[i] += a; break;
			case 2: row[i] += b; break;
			case 3: row[i] += (a + b) >> 1; break;
			default:
				// Paeth
				int c = i >= bpp ? prev[i - bpp] & 0xff : 0;
				// Paeth picks the neighbour nearest to a + b - c, preferring a, then b, on ties.
				int p = a + b - c;
				int pa = Math.abs(p - a);
				int pb = Math.abs(p - b);
				int pc = Math.abs(p - c);
				if (pa <= pb && pa <= pc)
					row[i] += a;
				else if (pb <= pc)
					row[i] += b;
				else
					row[i] += c;
			}
		}
	}

	// i-th sample of a row, unscaled
	int sample(byte[] row, int i) {
		if (bitDepth == 16)
			return getShort(row, 2 * i);
		if (bitDepth == 8)
			return row[i] & 0xff;
		int bit = i * bitDepth;
		// Sub-byte samples are packed from the high bit: depth 2, sample 5 is bit 10, so byte 1
		// shifted right by 8 - 2 - 2 = 4, masked with 3.
		return (row[bit >> 3] >> (8 - bitDepth - (bit & 7))) & ((1 << bitDepth) - 1);
	}

	// sample scaled to 0..255, rounded like javax.imageio
	int scale(int v) {
		if (bitDepth == 16)
			return (v + 128) / 257;
		if (bitDepth == 8)
			return v;
		// At depth 4, 7 maps to 7 * 255 / 15 = 119.
		return v * 255 / ((1 << bitDepth) - 1);
	}

	// pixel starting at sample s
	int toARGB(byte[] row, int s) {
		int r, g, b, a = 255;
		switch (colorType) {
		case 0:
			r = sample(row, s);
			// The colour key is matched against the unscaled sample, as tRNS stores it at the
			// image's bit depth.
			if (transKey != null && r == transKey[0])
				a = 0;
			r = g = b = scale(r);
			break;
		case 2:
			r = sample(row, s);
			g = sample(row, s + 1);
			b = sample(row, s + 2);
			if (transKey != null && r == transKey[0] && g == transKey[1]
					&& b == transKey[2])
				a = 0;
			r = scale(r);
			g = scale(g);
			b = scale(b);
			break;
		case 3:
			int i = sample(row, s);
			// An index past the palette gives opaque black.
			if (3 * i + 2 >= palette.length)
				return 0xff000000;
			r = palette[3 * i] & 0xff;
			g = palette[3 * i + 1] & 0xff;
			b = palette[3 * i + 2] & 0xff;
			if (paletteAlpha != null && i < paletteAlpha.length)
				a = paletteAlpha[i] & 0xff;
			break;
		case 4:
			r = g = b = scale(sample(row, s));
			a = scale(sample(row, s + 1));
			break;
		default:
			r = scale(sample(row, s));
			g = scale(sample(row, s + 1));
			b = scale(sample(row, s + 2));
			a = scale(sample(row, s + 3));
		}
		return (a << 24) | (r << 16) | (g << 8) | b;
	}
}
