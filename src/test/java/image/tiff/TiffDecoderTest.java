package image.tiff;

import ach.image.EMemImageSource;

import org.junit.Test;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Random;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.plugins.tiff.*;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** TIFFs written by javax.imageio, decoded by TiffDecoder, compared with ImageIO.read */
public class TiffDecoderTest {

	@Test
	public void packBitsSkipsNoOperation() throws IOException {
		// literal "abc", the no-op header 128, a run of three 'x'
		byte[] packed = {2, 'a', 'b', 'c', (byte)0x80, (byte)0xFE, 'x'};
		PackBitsReader reader = new PackBitsReader(null, new ByteArrayInputStream(packed));
		String decoded = "";
		// Six bytes come out: three from the literal and three from the run, and the no-op header
		// gives none.
		for (int i = 0; i < 6; i++)
			decoded += (char)reader.decodeByte();
		assertEquals("abcxxx", decoded);
	}

	@Test
	public void decodesBilevelCompressions() throws Exception {
		String[] types = {null, "PackBits", "CCITT RLE", "CCITT T.4", "CCITT T.4", "CCITT T.4", "CCITT T.6"};
		// Option 5 sets both bits, 2-D coding with byte aligned EOLs.
		int[] t4Options = {0, 0, 0, 0, 1, 5, 0};	// 1: 2-D coding, 4: byte aligned EOLs
		for (int i = 0; i < types.length; i++) {
			for (int k = 0; k < 2; k++) {
				// A width of 2600 gives full rows longer than the largest CCITT makeup code of
				// 2560, so those runs need more than one makeup code.
				BufferedImage img = (k == 0) ? bilevel(301, 97, i) : bilevel(2600, 40, i);
				// Tag 278 is RowsPerStrip, here 16 rows per strip; tag 292 is T4Options.
				TIFFField[] fields = {field(278, 16), field(292, t4Options[i])};
				// The byte order alternates, so each compression is tried as both "MM" and "II"
				// across the two sizes.
				byte[] tiff = write(new BufferedImage[] {img}, types[i], (i + k) % 2 == 0, fields);
				check(types[i] + " " + t4Options[i] + " " + img.getWidth(), tiff, 1, k == 1);
			}
		}
	}

	@Test
	public void decodesFillOrder2() throws Exception {
		String[] types = {null, "CCITT RLE", "CCITT T.4", "CCITT T.6"};
		for (int i = 0; i < types.length; i++) {
			// Tag 266 with value 2 is FillOrder with the bits of each byte reversed.
			TIFFField[] fields = {field(266, 2), field(292, 1)};
			byte[] tiff = write(new BufferedImage[] {bilevel(203, 61, 10 + i)}, types[i], i % 2 == 0, fields);
			check("FillOrder 2 " + types[i], tiff, 1, false);
		}
	}

	@Test
	public void decodesGrayPaletteAndRgb() throws Exception {
		Random r = new Random(3);
		byte[] ramp = new byte[16], colors = new byte[48];
		for (int i = 0; i < 16; i++)
			ramp[i] = (byte)(i * 17);
		r.nextBytes(colors);
		IndexColorModel gray4 = new IndexColorModel(4, 16, ramp, ramp, ramp);
		IndexColorModel palette4 = new IndexColorModel(4, 16, colors, 0, false);
		BufferedImage[] images = {
			new BufferedImage(77, 45, BufferedImage.TYPE_BYTE_GRAY),
			new BufferedImage(77, 45, BufferedImage.TYPE_BYTE_GRAY),
			new BufferedImage(77, 45, BufferedImage.TYPE_BYTE_BINARY, gray4),
			new BufferedImage(77, 45, BufferedImage.TYPE_BYTE_BINARY, gray4),
			new BufferedImage(77, 45, BufferedImage.TYPE_BYTE_BINARY, palette4),
			new BufferedImage(77, 45, BufferedImage.TYPE_BYTE_INDEXED),
			new BufferedImage(77, 45, BufferedImage.TYPE_INT_RGB)};
		// PhotometricInterpretation: 0 WhiteIsZero, 1 BlackIsZero, 2 RGB, 3 palette.
		int[] photometric = {1, 0, 1, 0, 3, 3, 2};
		for (int i = 0; i < images.length; i++) {
			BufferedImage img = images[i];
			for (int y = 0; y < img.getHeight(); y++)
				for (int x = 0; x < img.getWidth(); x++)
					img.setRGB(x, y, (x / 7 + y / 5) % 3 == 0 ? r.nextInt() : x * 0x030201 + y * 0x010305);
			for (int k = 0; k < 2; k++) {
				// RowsPerStrip differs per image, from 5 to 11, so the strip boundaries fall on
				// different rows.
				TIFFField[] fields = {field(278, 5 + i), field(262, photometric[i])};
				byte[] tiff = write(new BufferedImage[] {img}, (k == 0) ? null : "PackBits", (i + k) % 2 == 0, fields);
				// ImageIO.read in check reads this patched file too, so both decoders see the same
				// photometric value.
				put(tiff, valueAt(tiff, 262), photometric[i], 2);	// 4-bit gray is written as a palette
				check("photometric " + photometric[i] + " type " + img.getType() + " " + k, tiff, 1, k == 0);
			}
		}
	}

	@Test
	public void decodesThreePages() throws Exception {
		BufferedImage[] pages = {bilevel(120, 80, 20), bilevel(333, 50, 21), bilevel(517, 210, 22)};
		byte[] tiff = write(pages, "CCITT T.6", false, new TIFFField[0]);
		assertEquals(3, new TiffDecoder(tiff).getNumPages());
		check("page 3 from bytes", tiff, 3, false);
		check("page 3 from file", tiff, 3, true);
	}

	@Test
	public void rejectsLzw() throws Exception {
		byte[] tiff = write(new BufferedImage[] {bilevel(64, 64, 30)}, "LZW", true, new TIFFField[0]);
		try {
			new TiffDecoder(tiff).decodePage(1);
			fail("LZW decoded");
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("LZW") >= 0);
		}
	}

	/**
	 * A decoder that loops on truncated data fails here instead of hanging the build.
	 */
	@Test(timeout = 20000)
	public void rejectsTruncatedT6() throws Exception {
		BufferedImage img = bilevel(400, 300, 40);
		// With 300 rows per strip and a height of 300 there is one strip, so its byte count sits
		// inline in the IFD entry.
		byte[] tiff = write(new BufferedImage[] {img}, "CCITT T.6", true, new TIFFField[] {field(278, 300)});
		int countAt = valueAt(tiff, 279), count = get(tiff, countAt, 4);
		// The cut grows by 1 + cut / 8: 0 to 8 by ones, then 10, 12, 14, 16, 19, 22, so long
		// strips stay quick to test.
		for (int cut = 0; cut < count - 3; cut += 1 + cut / 8) {
			// cutFile drops the last count - cut bytes of the file.
			byte[] shorter = (byte[])tiff.clone(), cutFile = new byte[tiff.length - count + cut];
			put(shorter, countAt, cut, 4);	// fewer coded bytes in the strip
			System.arraycopy(tiff, 0, cutFile, 0, cutFile.length);	// the file ends inside the strip
			for (int f = 0; f < 2; f++) {
				try {
					new TiffDecoder((f == 0) ? shorter : cutFile).decodePage(1);
					fail("decoded with " + cut + " of " + count + " bytes");
				} catch (IOException expected) {
				}
			}
		}
	}

	@Test(timeout = 20000)
	public void decodesScannedPage() throws Exception {
		byte[] tiff = write(new BufferedImage[] {bilevel(2480, 3508, 50)}, "CCITT T.6", false, new TIFFField[0]);
		check("A4 at 300 dpi", tiff, 1, true);
	}

	/** black shapes, lines and text on white; a full black and a white row for long runs */
	static BufferedImage bilevel(int w, int h, long seed) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY);
		Graphics2D g = img.createGraphics();
		Random r = new Random(seed);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.setColor(Color.BLACK);
		g.fillRect(0, h / 3, w, 1);
		// The number of shapes scales with the area: 301 by 97 gives 7 + 8 = 15 shapes.
		for (int i = 0; i < w * h / 4000 + 8; i++) {
			int x = r.nextInt(w), y = r.nextInt(h), kind = i % 8;
			// Some ovals are white, which can cut into black shapes and the black row.
			g.setColor(kind == 7 && r.nextBoolean() ? Color.WHITE : Color.BLACK);
			g.setFont(new Font("Serif", Font.PLAIN, 6 + r.nextInt(40)));
			if (kind == 0)
				g.fillRect(x, y, r.nextInt(Math.min(w / 4, 300) + 1), r.nextInt(Math.min(h / 4, 80) + 1));
			else if (kind <= 2)
				g.drawLine(x, y, r.nextInt(w), r.nextInt(h));
			else if (kind <= 6)
				g.drawString("Tiffy " + Long.toString(r.nextLong(), 36), x, y);
			else
				g.fillOval(x, y, 1 + r.nextInt(80), 1 + r.nextInt(80));
		}
		// The white row is drawn last, so no shape covers it and it stays one full-width run.
		g.setColor(Color.WHITE);
		g.fillRect(0, h / 2, w, 1);
		g.dispose();
		return img;
	}

	/** where the value of a tag is in the first IFD */
	static int valueAt(byte[] tiff, int tag) {
		// The offset of the first IFD is at byte 4; entries are 12 bytes after a 2-byte count, and
		// the value field starts 8 bytes into an entry.
		int ifd = get(tiff, 4, 4);
		for (int e = ifd + 2; e < ifd + 2 + 12 * get(tiff, ifd, 2); e += 12)
			if (get(tiff, e, 2) == tag)
				return e + 8;
		throw new AssertionError("no tag " + tag);
	}

	/** a SHORT or LONG in the TIFF's byte order */
	static int get(byte[] tiff, int at, int size) {
		int v = 0;
		for (int k = 0; k < size; k++)
			v |= (tiff[at + (tiff[0] == 'M' ? size - 1 - k : k)] & 0xFF) << 8 * k;
		return v;
	}

	static void put(byte[] tiff, int at, int value, int size) {
		for (int k = 0; k < size; k++)
			tiff[at + (tiff[0] == 'M' ? size - 1 - k : k)] = (byte)(value >> 8 * k);
	}

	static TIFFField field(int tag, int value) {
		TIFFTag t = BaselineTIFFTagSet.getInstance().getTag(tag);
		// A SHORT is used only when the tag accepts it; otherwise the value is a single LONG.
		if (t.isDataTypeOK(TIFFTag.TIFF_SHORT))
			return new TIFFField(t, value);
		return new TIFFField(t, TIFFTag.TIFF_LONG, 1, new long[] {value});
	}

	/** writes the images as the pages of one TIFF, "MM" or "II", fields added to each IFD */
	static byte[] write(BufferedImage[] images, String compression, boolean bigEndian, TIFFField[] fields)
		throws IOException
	{
		ImageWriter writer = (ImageWriter)ImageIO.getImageWritersByFormatName("tiff").next();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		MemoryCacheImageOutputStream stream = new MemoryCacheImageOutputStream(out);
		writer.setOutput(stream);
		ImageWriteParam param = writer.getDefaultWriteParam();
		if (compression != null) {
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionType(compression);
		}
		IIOMetadata streamData = writer.getDefaultStreamMetadata(param);
		IIOMetadataNode root = new IIOMetadataNode("javax_imageio_tiff_stream_1.0");
		IIOMetadataNode order = new IIOMetadataNode("ByteOrder");
		order.setAttribute("value", bigEndian ? "BIG_ENDIAN" : "LITTLE_ENDIAN");
		root.appendChild(order);
		streamData.setFromTree("javax_imageio_tiff_stream_1.0", root);
		writer.prepareWriteSequence(streamData);
		for (int i = 0; i < images.length; i++) {
			IIOMetadata data = writer.getDefaultImageMetadata(new ImageTypeSpecifier(images[i]), param);
			TIFFDirectory dir = TIFFDirectory.createFromMetadata(data);
			for (int k = 0; k < fields.length; k++)
				dir.addTIFFField(fields[k]);
			writer.writeToSequence(new IIOImage(images[i], null, dir.getAsMetadata()), param);
		}
		writer.endWriteSequence();
		stream.close();
		byte[] tiff = out.toByteArray();
		// This fails if the ByteOrder from the stream metadata was not applied.
		assertEquals(bigEndian ? 'M' : 'I', tiff[0]);
		return tiff;
	}

	/** decodes a page with TiffDecoder, from bytes or from a file, and compares it with ImageIO */
	static void check(String name, byte[] tiff, int page, boolean fromFile) throws Exception {
		EMemImageSource source;
		if (fromFile) {
			// The temp file is closed and deleted in finally even when decoding throws.
			File f = File.createTempFile("tiffy", ".tif");
			RandomAccessFile file = new RandomAccessFile(f, "rw");
			try {
				file.write(tiff);
				source = new TiffDecoder(file).decodePage(page);
			} finally {
				file.close();
				f.delete();
			}
		} else {
			source = new TiffDecoder(tiff).decodePage(page);
		}
		ImageReader reader = (ImageReader)ImageIO.getImageReadersByFormatName("tiff").next();
		reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(tiff)));
		// TiffDecoder counts pages from 1, ImageReader from 0.
		BufferedImage expected = reader.read(page - 1);
		int w = expected.getWidth(), h = expected.getHeight();
		assertEquals(name, w, source.width);
		assertEquals(name, h, source.height);
		int[] want = expected.getRGB(0, 0, w, h, null, 0, w), got = new int[w * h];
		if (expected.getType() == BufferedImage.TYPE_BYTE_GRAY)	// linear gray: compare levels
			for (int i = 0; i < want.length; i++)
				want[i] = 0xFF000000 | expected.getRaster().getSample(i % w, i / w, 0) * 0x010101;
		new PixelGrabber(source, 0, 0, w, h, got, 0, w).grabPixels();
		for (int i = 0; i < got.length; i++)
			if (got[i] != want[i])
				fail(name + ": pixel " + i % w + "," + i / w + " is " + Integer.toHexString(got[i])
					+ ", not " + Integer.toHexString(want[i]));
	}
}
