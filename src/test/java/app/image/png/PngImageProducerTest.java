/*
 * Checks PngImageProducer against ImageIO: each case image is written with ImageIO's PNG writer,
 * optionally Adam7-interlaced, and the header's bit depth and colour type are checked first.
 * Non-interlaced files are then rewritten by refilter, so every filter type, a text chunk, an
 * empty IDAT and split IDATs all occur. The producer's pixels, fetched twice through the AWT
 * toolkit, must match ImageIO's own decoding.
 */
package app.image.png;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.*;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.imageio.*;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Test;

public class PngImageProducerTest {

	// images with gradients and noise, and the expected "bitDepth colorType"
	static Object[][] cases(int w, int h) {
		// A fixed seed keeps the palettes and the noise the same on every run.
		Random rnd = new Random(42);
		byte[] r = new byte[256], g = new byte[256], b = new byte[256], a = new byte[256];
		rnd.nextBytes(r); rnd.nextBytes(g); rnd.nextBytes(b); rnd.nextBytes(a);
		Vector v = new Vector();
		v.addElement(new Object[] {new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY), "8 0"});
		v.addElement(new Object[] {new BufferedImage(w, h, BufferedImage.TYPE_USHORT_GRAY), "16 0"});
		v.addElement(new Object[] {new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR), "8 2"});
		v.addElement(new Object[] {new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "8 2"});
		v.addElement(new Object[] {new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB), "8 6"});
		v.addElement(new Object[] {custom(w, h, true, DataBuffer.TYPE_BYTE), "8 4"});
		v.addElement(new Object[] {custom(w, h, true, DataBuffer.TYPE_USHORT), "16 4"});
		v.addElement(new Object[] {custom(w, h, false, DataBuffer.TYPE_USHORT), "16 2"});
		v.addElement(new Object[] {new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED,
				new IndexColorModel(8, 256, r, g, b, a)), "8 3"});
		// Runs for 1, 2 and 4 bits; each palette has 1 << bits entries.
		for (int bits = 1; bits <= 4; bits *= 2) {
			int n = 1 << bits;
			byte[] ramp = new byte[n];
			for (int k = 0; k < n; k++)
				ramp[k] = (byte) (k * 255 / (n - 1));
			v.addElement(new Object[] {new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY,
					new IndexColorModel(bits, n, r, g, b, a)), bits + " 3"});
			// a gray palette is written as colour type 0
			v.addElement(new Object[] {new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY,
					new IndexColorModel(bits, n, ramp, ramp, ramp)), bits + " 0"});
		}
		Object[][] c = new Object[v.size()][];
		v.copyInto(c);
		for (int i = 0; i < c.length; i++) {
			WritableRaster wr = ((BufferedImage) c[i][0]).getRaster();
			for (int y = 0; y < h; y++)
				for (int x = 0; x < w; x++)
					for (int k = 0; k < wr.getNumBands(); k++) {
						// For indexed images the sample size is the index width, so samples stay
						// valid palette indices.
						int max = (1 << wr.getSampleModel().getSampleSize(k)) - 1;
						// A horizontal ramp, plus a vertical ramp that is steeper for each later
						// band, plus noise up to max/8+1, wrapped into 0..max; for example, max
						// 255, x 18 and w 37 give 124 from the first term.
						wr.setSample(x, y, k, (x * max / w + y * (k + 1) * max / h + rnd.nextInt(max / 8 + 2)) % (max + 1));
					}
		}
		return c;
	}

	// gray+alpha or RGB
	static BufferedImage custom(int w, int h, boolean gray, int type) {
		// gray selects gray with alpha (colour type 4) and translucency; otherwise the model is
		// opaque RGB (colour type 2).
		ComponentColorModel cm = new ComponentColorModel(ColorSpace.getInstance(gray ? ColorSpace.CS_GRAY : ColorSpace.CS_sRGB),
				gray, false, gray ? Transparency.TRANSLUCENT : Transparency.OPAQUE, type);
		return new BufferedImage(cm, cm.createCompatibleWritableRaster(w, h), false, null);
	}

	static byte[] write(BufferedImage img, boolean interlaced) throws Exception {
		ImageWriter writer = (ImageWriter) ImageIO.getImageWritersByFormatName("png").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		// Progressive mode on the PNG writer turns on Adam7; check reads it back from the
		// interlace byte at offset 28.
		param.setProgressiveMode(interlaced ? ImageWriteParam.MODE_DEFAULT : ImageWriteParam.MODE_DISABLED);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		writer.setOutput(ios);
		writer.write(null, new IIOImage(img, null, null), param);
		ios.close();
		return out.toByteArray();
	}

	// ImageIO filters palette rows only: refilter the other rows with all five
	// filter types, add a tEXt chunk, an empty IDAT chunk and IDAT chunks of 97 bytes
	static byte[] refilter(byte[] png, int w, int h) throws Exception {
		// Bytes 24 and 25 are the IHDR bit depth and colour type; the table gives samples per
		// pixel for each colour type, so 8-bit RGBA gives 32 bits.
		int bits = png[24] * new int[] {1, 0, 3, 1, 2, 0, 4}[png[25]];
		// bpp is whole bytes per pixel, at least 1 for sub-byte depths; n is a row's bytes plus
		// its filter byte, so 1 bit at width 37 gives 6.
		int bpp = (bits + 7) / 8, n = (w * bits + 7) / 8 + 1, first = -1;
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		// Chunks follow the 8-byte signature; each is length, type, data and CRC, hence length +
		// 12.
		for (int pos = 8; pos < png.length; pos += PngImageProducer.getInt(png, pos) + 12) {
			if (PngImageProducer.getInt(png, pos + 4) == 0x49444154) {
				// The offset of the first IDAT marks where the copied header chunks end.
				first = first < 0 ? pos : first;
				idat.write(png, pos + 8, PngImageProducer.getInt(png, pos));
			}
		}
		byte[] raw = new InflaterInputStream(new ByteArrayInputStream(idat.toByteArray())).readAllBytes();
		byte[] out = new byte[raw.length];
		for (int y = 0; y < h; y++) {
			// Only rows that ImageIO left unfiltered are raw samples the predictors below can use;
			// for any other row the file is returned unchanged.
			if (raw[y * n] != 0)
				return png;
			// Row y gets filter y % 5: None, Sub, Up, Average or Paeth.
			out[y * n] = (byte) (y % 5);
			for (int i = 1; i < n; i++) {
				// a, b and c are the left, upper and upper-left bytes, zero outside the image,
				// read from unfiltered data as the PNG filters require.
				int a = i > bpp ? raw[y * n + i - bpp] & 0xff : 0;
				int b = y > 0 ? raw[y * n - n + i] & 0xff : 0;
				int c = i > bpp && y > 0 ? raw[y * n - n + i - bpp] & 0xff : 0;
				int p = a + b - c, pa = Math.abs(p - a), pb = Math.abs(p - b), pc = Math.abs(p - c);
				// Paeth ties prefer a, then b, then c.
				int[] predictor = {0, a, b, (a + b) / 2, pa <= pb && pa <= pc ? a : pb <= pc ? b : c};
				// The byte cast makes the subtraction wrap modulo 256.
				out[y * n + i] = (byte) (raw[y * n + i] - predictor[y % 5]);
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		DeflaterOutputStream dos = new DeflaterOutputStream(z);
		dos.write(out);
		dos.close();
		// A tEXt chunk holds a keyword and its text separated by a zero byte.
		byte[] data = z.toByteArray(), text = "Title\0refiltered".getBytes("ISO-8859-1");
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		// Everything before the first IDAT is kept; the old IDATs and IEND are replaced by the
		// chunks written below.
		result.write(png, 0, first);
		DataOutputStream d = new DataOutputStream(result);
		chunk(d, "tEXt", text, 0, text.length);
		// Starting at -97 makes the first chunk empty; 250 bytes of data give chunks of 0, 97, 97
		// and 56 bytes.
		for (int off = -97; off < data.length; off += 97)
			chunk(d, "IDAT", data, Math.max(off, 0), off < 0 ? 0 : Math.min(97, data.length - off));
		chunk(d, "IEND", data, 0, 0);
		return result.toByteArray();
	}

	static void chunk(DataOutputStream d, String type, byte[] b, int off, int len) throws Exception {
		// The CRC covers the type and the data but not the length, as PNG requires.
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("ISO-8859-1"));
		crc.update(b, off, len);
		d.writeInt(len);
		d.writeBytes(type);
		d.write(b, off, len);
		d.writeInt((int) crc.getValue());
	}

	// decodes through the AWT toolkit as the application does
	static PixelGrabber grab(PngImageProducer producer, int w, int h) throws Exception {
		PixelGrabber pg = new PixelGrabber(Toolkit.getDefaultToolkit().createImage(producer),
				0, 0, w, h, new int[w * h], 0, w);
		// Waits until the image is complete or has failed; the status tells which.
		pg.grabPixels();
		return pg;
	}

	static void check(boolean interlaced, int w, int h) throws Exception {
		Object[][] c = cases(w, h);
		for (int i = 0; i < c.length; i++) {
			byte[] png = write((BufferedImage) c[i][0], interlaced);
			String name = c[i][1] + (interlaced ? " adam7 " : " ") + w + "x" + h;
			assertEquals(name, c[i][1], png[24] + " " + png[25]);
			assertEquals(name, interlaced ? 1 : 0, png[28]);
			// ImageIO's ARGB; its getRGB converts gray gamma, so gray is taken from the samples
			BufferedImage ref = ImageIO.read(new ByteArrayInputStream(png));
			ColorModel cm = ref.getColorModel();
			// Index models are excluded because their samples are palette indices, not gray
			// levels.
			boolean gray = !(cm instanceof IndexColorModel) && cm.getColorSpace().getType() == ColorSpace.TYPE_GRAY;
			int max = (1 << cm.getComponentSize(0)) - 1;
			int[] expected = ref.getRGB(0, 0, w, h, null, 0, w);
			for (int p = 0; gray && p < expected.length; p++) {
				// Scales the sample to 0..255 with rounding; a 16-bit sample of 32768 gives 128.
				int v = (ref.getRaster().getSample(p % w, p / w, 0) * 255 + max / 2) / max;
				// Alpha still comes from getRGB.
				expected[p] = (expected[p] & 0xff000000) | (v << 16) | (v << 8) | v;
			}
			if (!interlaced)
				png = refilter(png, w, h);
			PngImageProducer producer = new PngImageProducer(new ByteArrayInputStream(png));
			// twice: the second production reuses the decoded pixels
			for (int n = 0; n < 2; n++) {
				PixelGrabber pg = grab(producer, w, h);
				// ALLBITS confirms that the whole image was delivered, not just part of it.
				assertEquals(name, ImageObserver.ALLBITS, pg.getStatus() & ImageObserver.ALLBITS);
				assertArrayEquals(name, expected, (int[]) pg.getPixels());
			}
		}
	}

	@Test
	public void decodesColourTypesAndDepths() throws Exception {
		check(false, 37, 23);
	}

	@Test
	public void decodesAdam7() throws Exception {
		check(true, 37, 23);
		check(true, 5, 3);
		check(true, 1, 1);
	}

	@Test(timeout = 10000)
	public void truncatedFileEndsWithError() throws Exception {
		// Case 2 is the 8-bit RGB image.
		byte[] png = write((BufferedImage) cases(37, 23)[2][0], false);
		int idat = new String(png, "ISO-8859-1").indexOf("IDAT");
		// Keeps the file up to the first IDAT type plus half of its data, so the stream ends
		// inside that chunk with no CRC or IEND.
		byte[] cut = new byte[idat + 4 + PngImageProducer.getInt(png, idat - 4) / 2];
		System.arraycopy(png, 0, cut, 0, cut.length);
		PngImageProducer producer = new PngImageProducer(new ByteArrayInputStream(cut));
		// The second production must report the error again rather than hang or succeed; the
		// timeout catches a hang.
		for (int n = 0; n < 2; n++)
			assertEquals(ImageObserver.ERROR, grab(producer, 37, 23).getStatus() & ImageObserver.ERROR);
	}
}
