package image.tiff;

import ach.image.EMemImageSource;
import app.file.FileIO;

import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* TiffDecoder reads the pages of a TIFF file in either byte order:
* bilevel, gray, palette and RGB strips, uncompressed, PackBits or
* CCITT coded (modified Huffman, T.4, T.6). Each page becomes an
* EMemImageSource; bilevel pages stay packed at one bit per pixel.
* The two-dimensional mode codes are read by the Step transitions.
*/
public class TiffDecoder {

	private static final int
	WIDTH = 256,
	HEIGHT = 257,
	BITS = 258,
	COMPRESSION = 259,
	PHOTOMETRIC = 262,
	FILL_ORDER = 266,
	STRIP_OFFSETS = 273,
	SAMPLES = 277,
	ROWS_PER_STRIP = 278,
	STRIP_COUNTS = 279,
	PLANAR = 284,
	T4_OPTIONS = 292,
	COLOR_MAP = 320;

	/** modes of the mode reader; the vertical modes are their offset -3..3 */
	private static final int
	PASS = 4,
	HORIZONTAL = 5,
	EOL = 6,
	NONE = 7;

	/** modified Huffman codes, terminating 0..63, then make-up 64..1728 */
	private static final String WHITE_CODES =
		"00110101 000111 0111 1000 1011 1100 1110 1111 10011 10100 00111 01000 "
		+ "001000 000011 110100 110101 101010 101011 0100111 0001100 0001000 "
		+ "0010111 0000011 0000100 0101000 0101011 0010011 0100100 0011000 "
		+ "00000010 00000011 00011010 00011011 00010010 00010011 00010100 "
		+ "00010101 00010110 00010111 00101000 00101001 00101010 00101011 "
		+ "00101100 00101101 00000100 00000101 00001010 00001011 01010010 "
		+ "01010011 01010100 01010101 00100100 00100101 01011000 01011001 "
		+ "01011010 01011011 01001010 01001011 00110010 00110011 00110100 "
		+ "11011 10010 010111 0110111 00110110 00110111 01100100 01100101 "
		+ "01101000 01100111 011001100 011001101 011010010 011010011 011010100 "
		+ "011010101 011010110 011010111 011011000 011011001 011011010 "
		+ "011011011 010011000 010011001 010011010 011000 010011011";
	/**
	 * Token order matters: runTable assigns runs by position. The first 64 codes are runs 0..63,
	 * the next 27 are 64..1728, and the appended extended codes are 1792..2560.
	 */
	private static final String BLACK_CODES =
		"0000110111 010 11 10 011 0011 0010 00011 000101 000100 0000100 "
		+ "0000101 0000111 00000100 00000111 000011000 0000010111 0000011000 "
		+ "0000001000 00001100111 00001101000 00001101100 00000110111 "
		+ "00000101000 00000010111 00000011000 000011001010 000011001011 "
		+ "000011001100 000011001101 000001101000 000001101001 000001101010 "
		+ "000001101011 000011010010 000011010011 000011010100 000011010101 "
		+ "000011010110 000011010111 000001101100 000001101101 000011011010 "
		+ "000011011011 000001010100 000001010101 000001010110 000001010111 "
		+ "000001100100 000001100101 000001010010 000001010011 000000100100 "
		+ "000000110111 000000111000 000000100111 000000101000 000001011000 "
		+ "000001011001 000000101011 000000101100 000001011010 000001100110 "
		+ "000001100111 "
		+ "0000001111 000011001000 000011001001 000001011011 000000110011 "
		+ "000000110100 000000110101 0000001101100 0000001101101 0000001001010 "
		+ "0000001001011 0000001001100 0000001001101 0000001110010 "
		+ "0000001110011 0000001110100 0000001110101 0000001110110 "
		+ "0000001110111 0000001010010 0000001010011 0000001010100 "
		+ "0000001010101 0000001011010 0000001011011 0000001100100 "
		+ "0000001100101";
	/** make-up codes 1792..2560 of both colours */
	private static final String EXTENDED_CODES =
		"00000001000 00000001100 00000001101 000000010010 000000010011 "
		+ "000000010100 000000010101 000000010110 000000010111 000000011100 "
		+ "000000011101 000000011110 000000011111";

	/** next 13 bits -> code length << 12 | run length, 0 for no code */
	private static final int[]
	WHITE = runTable(WHITE_CODES),
	BLACK = runTable(BLACK_CODES);

	/** bits taken by each reader of the mode table */
	private static final int[] READER_BITS = {1, 3, 3, 3, 4, 4, 4, 5, 5, 5, 5, 6, 6, 6, 6};

	private RandomAccessFile file;
	private PositionedByteArrayStream stream;
	private long length;
	private boolean bigEndian;
	/** IfdEntry[] of each page */
	private Vector pages = new Vector();

	/** coded data of the strip being decoded */
	private byte[] coded;
	int
	bitPosition,
	bitLimit;
	/** the mode code being read: bits taken, their value, start, result */
	private int
	state,
	code,
	codeStart,
	mode;
	/** mode reader: next eight bits -> reader, finisher (null for V0) */
	private Transition[]
	readers,
	finishers;

	public TiffDecoder(RandomAccessFile file) throws IOException {
		this.file = file;
		length = file.length();
		readHeader();
	}

	public TiffDecoder(byte[] data) throws IOException {
		stream = new PositionedByteArrayStream(data);
		length = stream.getCount();
		readHeader();
	}

	public int getNumPages() {
		return pages.size();
	}

	/** decodes page 1..getNumPages() */
	public EMemImageSource decodePage(int page) throws IOException {
		// Pages are numbered from 1 in the order the IFD chain lists them.
		if (page < 1 || page > pages.size())
			throw new IOException("TIFF has no page " + page);
		IfdEntry[] ifd = (IfdEntry[])pages.elementAt(page - 1);
		int w = value(ifd, WIDTH, 0), h = value(ifd, HEIGHT, 0);
		int compression = value(ifd, COMPRESSION, 1);
		int photometric = value(ifd, PHOTOMETRIC, 0);
		int bits = value(ifd, BITS, 1), samples = value(ifd, SAMPLES, 1);
		// By default the whole page is a single strip.
		int rowsPerStrip = value(ifd, ROWS_PER_STRIP, h);
		int[] offsets = values(ifd, STRIP_OFFSETS), counts = values(ifd, STRIP_COUNTS);
		// Compression codes 2, 3 and 4 are CCITT modified Huffman, T.4 and T.6. 32773 is PackBits.
		boolean ccitt = compression >= 2 && compression <= 4;

		if (w <= 0 || h <= 0 || offsets == null)
			throw new IOException("Bad TIFF page " + page);
		if (compression != 1 && compression != 32773 && !ccitt)
			throw new IOException(compressionName(compression) + " compressed TIFF not supported");
		if (samples > 1 && value(ifd, PLANAR, 1) != 1)
			throw new IOException("Planar TIFF not supported");
		ColorModel cm = null;
		int outBits = 24;
		if (photometric == 2) {
			if (bits != 8 || samples < 3)
				throw new IOException("RGB TIFF needs 8 bit samples");
		} else {
			if (samples != 1 || (bits != 1 && bits != 4 && bits != 8) || (ccitt && bits != 1))
				throw new IOException("TIFF with " + samples + "x" + bits + " bits not supported");
			if (photometric == 3)
				cm = palette(ifd, bits);
			else if (photometric <= 1)
				cm = gray(bits, photometric == 0);
			else
				throw new IOException("TIFF photometric " + photometric + " not supported");
			outBits = bits;
		}
		// The arithmetic is done in long. For example, width 1000 at 1 bit gives 125 bytes per
		// row. The limit keeps rowBytes * h within int.
		long size = ((long)w * bits * samples + 7) / 8;
		if (size * h > Integer.MAX_VALUE - 8)
			throw new IOException("TIFF page too large");
		int rowBytes = (int)size;
		byte[] pix = new byte[rowBytes * h];
		boolean reversed = value(ifd, FILL_ORDER, 1) == 2;
		int options = value(ifd, T4_OPTIONS, 0);
		// A missing or out-of-range RowsPerStrip is treated as one strip.
		if (rowsPerStrip <= 0 || rowsPerStrip > h)
			rowsPerStrip = h;

		PackBitsReader packBits = (compression == 32773) ? new PackBitsReader(file, stream) : null;
		for (int s = 0, y = 0; y < h; s++, y += rowsPerStrip) {
			if (s >= offsets.length)
				throw new IOException("TIFF strips missing");
			// Offsets and counts are unsigned 32-bit values.
			long pos = offsets[s] & 0xFFFFFFFFL;
			// A strip without a byte count is taken to run to the end of the file.
			long count = (counts != null && s < counts.length) ? counts[s] & 0xFFFFFFFFL : length - pos;
			int rows = Math.min(rowsPerStrip, h - y);
			// This is checked before count bytes are allocated, so count never exceeds the file
			// length.
			if (pos > length || pos + count > length)
				throw new IOException("TIFF file truncated");
			if (ccitt) {
				byte[] data = new byte[(int)count];
				readFully(pos, data, 0, data.length);
				if (reversed)
					reverseBits(data);
				decodeStrip(data, compression, options, pix, y, rows, w, rowBytes);
			} else if (compression == 1) {
				readFully(pos, pix, y * rowBytes, rows * rowBytes);
			} else {
				seek(pos);
				// PackBits state starts fresh at each strip.
				packBits.reset();
				for (int i = y * rowBytes, end = i + rows * rowBytes; i < end; i++)
					pix[i] = (byte)packBits.decodeByte();
			}
		}
		// For uncompressed and PackBits data, FillOrder is applied after reading. CCITT strips
		// were already reversed before decoding.
		if (reversed && bits == 1 && !ccitt)
			reverseBits(pix);
		// Only the first three samples of each pixel are kept. For example, RGBA at 4 samples
		// becomes 3.
		if (outBits == 24 && samples > 3) {	// drop extra samples
			byte[] rgb = new byte[w * h * 3];
			for (int i = 0, j = 0; i < rgb.length; i += 3, j += samples) {
				rgb[i] = pix[j];
				rgb[i + 1] = pix[j + 1];
				rgb[i + 2] = pix[j + 2];
			}
			pix = rgb;
		}
		// scan counts pixels. For example, width 10 at 1 bit gives rowBytes 2 and scan 16.
		int scan = (outBits >= 8) ? w : rowBytes * 8 / outBits;
		return new EMemImageSource(w, h, cm, pix, outBits, scan);
	}

	// ---- file structure

	private void readHeader() throws IOException {
		byte[] b = new byte[8];
		readFully(0, b, 0, 8);
		if (b[0] == 'M' && b[1] == 'M')
			bigEndian = true;
		else if (b[0] != 'I' || b[1] != 'I')
			throw new IOException("Not a TIFF file");
		if (getShort(b, 2) != 42)
			throw new IOException("Not a TIFF file");
		long offset = getInt(b, 4) & 0xFFFFFFFFL;
		// Offsets already visited detect a looping chain, which ends it silently with the pages
		// read so far.
		long[] seen = new long[8];
		while (offset != 0) {
			for (int i = 0; i < pages.size(); i++)
				if (seen[i] == offset)
					return;	// the chain loops
			if (pages.size() == seen.length) {
				long[] more = new long[seen.length * 2];
				System.arraycopy(seen, 0, more, 0, seen.length);
				seen = more;
			}
			seen[pages.size()] = offset;
			readFully(offset, b, 0, 2);
			int n = getShort(b, 0);
			// Each entry is 12 bytes (tag, type, count, value or offset), followed by the 4-byte
			// next-IFD offset.
			byte[] e = new byte[n * 12 + 4];
			readFully(offset + 2, e, 0, e.length);
			IfdEntry[] ifd = new IfdEntry[n];
			for (int i = 0; i < n; i++) {
				IfdEntry entry = new IfdEntry();
				entry.tag = (short)getShort(e, i * 12);
				entry.type = (short)getShort(e, i * 12 + 2);
				entry.count = getInt(e, i * 12 + 4);
				entry.valueOffset = getInt(e, i * 12 + 8);
				ifd[i] = entry;
			}
			pages.addElement(ifd);
			offset = getInt(e, n * 12) & 0xFFFFFFFFL;
		}
		if (pages.size() == 0)
			throw new IOException("TIFF without pages");
	}

	/** the values of a BYTE, SHORT or LONG entry, null if missing */
	private int[] values(IfdEntry[] ifd, int tag) throws IOException {
		for (int k = 0; k < ifd.length; k++) {
			IfdEntry e = ifd[k];
			if ((e.tag & 0xFFFF) != tag)
				continue;
			int type = e.type & 0xFFFF;
			// Type 3 is SHORT and 4 is LONG. Any other type is read as one byte per value.
			int size = (type == 3) ? 2 : (type == 4) ? 4 : 1;
			// Bounding count * size by the file length bounds the allocation below.
			if (e.count < 0 || (long)e.count * size > length)
				throw new IOException("Bad TIFF tag " + tag);
			byte[] b = new byte[Math.max(e.count * size, 4)];
			// valueOffset was assembled in file byte order, so rebuilding its bytes in that order
			// lets getShort/getInt read them back. For example, a big-endian SHORT 5 is
			// 0x00050000, which gives bytes 00 05 00 00 and reads back as 5.
			if (e.count * size <= 4) {	// value is inline, in file byte order
				for (int i = 0; i < 4; i++)
					b[i] = (byte)(e.valueOffset >> (bigEndian ? 24 - 8 * i : 8 * i));
			} else {
				readFully(e.valueOffset & 0xFFFFFFFFL, b, 0, b.length);
			}
			int[] v = new int[e.count];
			for (int i = 0; i < v.length; i++)
				v[i] = (size == 1) ? b[i] & 0xFF : (size == 2) ? getShort(b, 2 * i) : getInt(b, 4 * i);
			return v;
		}
		return null;
	}

	private int value(IfdEntry[] ifd, int tag, int def) throws IOException {
		int[] v = values(ifd, tag);
		return (v == null || v.length == 0) ? def : v[0];
	}

	private int getShort(byte[] b, int i) {
		if (bigEndian)
			return (b[i] & 0xFF) << 8 | b[i + 1] & 0xFF;
		return (b[i + 1] & 0xFF) << 8 | b[i] & 0xFF;
	}

	private int getInt(byte[] b, int i) {
		if (bigEndian)
			return getShort(b, i) << 16 | getShort(b, i + 2);
		return getShort(b, i + 2) << 16 | getShort(b, i);
	}

	private void seek(long pos) throws IOException {
		if (file != null) {
			file.seek(pos);
		} else {
			// Without a file, seeking restarts the byte stream and skips from its start.
			stream.reset();
			stream.skip(pos);
		}
	}

	private void readFully(long pos, byte[] b, int off, int len) throws IOException {
		if (pos < 0 || pos + len > length)
			throw new IOException("TIFF file truncated");
		seek(pos);
		int n = (file != null) ? FileIO.readFully(file, b, off, len) : FileIO.readFully(stream, b, off, len);
		if (n < len)
			throw new IOException("TIFF file truncated");
	}

	private ColorModel palette(IfdEntry[] ifd, int bits) throws IOException {
		int n = 1 << bits;
		int[] map = values(ifd, COLOR_MAP);
		if (map == null || map.length < 3 * n)
			throw new IOException("TIFF palette missing");
		byte[] r = new byte[n], g = new byte[n], b = new byte[n];
		for (int i = 0; i < n; i++) {
			// The colour map holds 3·2^bits 16-bit values, all reds, then greens, then blues. The
			// top byte is kept, so 0xFFFF gives 0xFF.
			r[i] = (byte)(map[i] >> 8);
			g[i] = (byte)(map[n + i] >> 8);
			b[i] = (byte)(map[2 * n + i] >> 8);
		}
		return new IndexColorModel(bits, n, r, g, b);
	}

	private static ColorModel gray(int bits, boolean whiteIsZero) {
		int n = 1 << bits;
		byte[] v = new byte[n];
		for (int i = 0; i < n; i++)
			v[i] = (byte)((whiteIsZero ? n - 1 - i : i) * 255 / (n - 1));
		return new IndexColorModel(bits, n, v, v, v);
	}

	private static String compressionName(int c) {
		switch (c) {
			case 5:
				return "LZW";
			case 6:
			case 7:
				return "JPEG";
			case 8:
			case 32946:
				return "Deflate";
			default:
				return "Type " + c;
		}
	}

	/** FillOrder 2: reverses the bits of each byte */
	private static void reverseBits(byte[] b) {
		for (int i = 0; i < b.length; i++) {
			int v = b[i], r = 0;
			for (int k = 0; k < 8; k++, v >>= 1)
				r = r << 1 | v & 1;
			b[i] = (byte)r;
		}
	}

	// ---- CCITT rows, kept as lists of changing positions

	/** decodes the rows of one CCITT coded strip into pix */
	private void decodeStrip(byte[] data, int compression, int options, byte[] pix,
		int y, int rows, int w, int rowBytes) throws IOException
	{
		coded = data;
		bitPosition = 0;
		bitLimit = data.length * 8;
		if (readers == null)
			buildModeTables();
		// w+4 leaves room for the three sentinels written after the last change.
		int[] ref = new int[w + 4], cur = new int[w + 4], swap;
		// The reference line for the first row is all white, so its first change is at w.
		ref[0] = ref[1] = ref[2] = w;	// imaginary white line
		for (int r = 0; r < rows; r++) {
			boolean twoD = compression == 4;
			// A T.4 EOL begins with at least eight zeros. With bit 0 of T4Options set, a tag bit
			// follows: 0 means 2-D and 1 means 1-D.
			if (compression == 3 && peek(8) == 0) {	// EOL (with fill), then the 1-D/2-D tag
				readMode();
				if ((options & 1) != 0)
					twoD = readBit() == 0;
			}
			int n = twoD ? decode2D(ref, cur, w) : decode1D(cur, w);
			// Changes alternate white-to-black and black-to-white. With an odd count, the last
			// black run extends to w.
			for (int i = 0, start = (y + r) * rowBytes; i < n; i += 2)
				setBlack(pix, start, cur[i], (i + 1 < n) ? cur[i + 1] : w);
			swap = ref;
			ref = cur;
			cur = swap;
			// The sentinels go after the swap, so the b1 search in the next row always stops at w.
			ref[n] = ref[n + 1] = ref[n + 2] = w;
			// Modified Huffman rows start on a byte boundary.
			if (compression == 2)
				bitPosition = (bitPosition + 7) & ~7;
		}
	}

	/** one modified Huffman row; returns the number of changes */
	private int decode1D(int[] cur, int w) throws IOException {
		int a0 = 0, n = 0;
		for (int color = 0; a0 < w; color ^= 1) {
			// Runs alternate starting with white. A leading white run of 0 starts the row black,
			// and addChange drops the zero-length change.
			a0 = Math.min(a0 + readRun(color), w);
			n = addChange(cur, n, a0);
		}
		return n;
	}

	/** one 2-D row against the reference changes; returns the number of changes */
	private int decode2D(int[] ref, int[] cur, int w) throws IOException {
		// a0 starts at -1, an imaginary position before the row, so a change at 0 can be coded.
		int a0 = -1, color = 0, n = 0, i = 0;
		while (a0 < w) {
			// b1 = ref[i]: first change right of a0 to the colour opposite a0's
			while (i > 0 && ref[i - 1] > a0)
				i--;
			while (ref[i] <= a0)
				i++;
			// Even-indexed changes turn to black, so parity picks a change of the colour opposite
			// a0's.
			if ((i & 1) != color)
				i++;
			int m = readMode();
			if (m == PASS) {
				// Pass mode moves a0 to b2, keeps the colour and records no change.
				a0 = ref[i + 1];
			} else if (m == HORIZONTAL) {
				// The first horizontal run of a row is measured from 0, not -1.
				int a1 = Math.min(Math.max(a0, 0) + readRun(color), w);
				a0 = Math.min(a1 + readRun(color ^ 1), w);
				n = addChange(cur, n, a1);
				n = addChange(cur, n, a0);
			} else if (m <= 3) {
				int a1 = ref[i] + m;
				if (a1 < 0 || a1 < a0 || a1 > w)
					throw new IOException("Bad CCITT data");
				n = addChange(cur, n, a1);
				a0 = a1;
				color ^= 1;
			} else {
				throw new IOException("Bad CCITT data: EOL inside a row");
			}
		}
		return n;
	}

	/** appends a change; a change at the same place cancels the last one */
	private static int addChange(int[] c, int n, int pos) {
		// For example, a zero-length run adds a change at the same place, and the two cancel.
		if (n > 0 && c[n - 1] == pos)
			return n - 1;
		c[n] = pos;
		return n + 1;
	}

	private static void setBlack(byte[] pix, int start, int from, int to) {
		// Bits are most significant first: leading bits, then whole bytes, then trailing bits. For
		// example, 3..19 sets bits 3-7 of byte 0, all of byte 1, and bits 0-2 of byte 2.
		for (; from < to && (from & 7) != 0; from++)
			pix[start + (from >> 3)] |= 0x80 >> (from & 7);
		for (; from + 8 <= to; from += 8)
			pix[start + (from >> 3)] = (byte)0xFF;
		for (; from < to; from++)
			pix[start + (from >> 3)] |= 0x80 >> (from & 7);
	}

	/** a white (color 0) or black run: make-up codes, then a terminating code */
	private int readRun(int color) throws IOException {
		int[] table = (color == 0) ? WHITE : BLACK;
		for (int run = 0;;) {
			// 13 bits cover the longest code. Zeros past the data may still match, so the length
			// is checked after advancing.
			int e = table[peek(13)];
			if (e == 0)
				throw new IOException("Bad CCITT code");
			bitPosition += e >> 12;
			if (bitPosition > bitLimit)
				throw new IOException("CCITT data ends early");
			run += e & 0xFFF;
			// A run below 64 is a terminating code. Make-up codes add up until one arrives.
			if ((e & 0xFFF) < 64)
				return run;
		}
	}

	private static int[] runTable(String codes) {
		int[] table = new int[1 << 13];
		StringTokenizer t = new StringTokenizer(codes + " " + EXTENDED_CODES);
		for (int i = 0; t.hasMoreTokens(); i++) {
			String c = t.nextToken();
			// For example, i=64 gives 64, i=90 gives 1728 and i=91 gives 1792.
			int run = (i < 64) ? i : (i < 91) ? (i - 63) * 64 : 1792 + (i - 91) * 64;
			// Every 13-bit word sharing the code's prefix maps to it. For example, a 4-bit code
			// fills 2^9 entries.
			int free = 13 - c.length(), v = Integer.parseInt(c, 2) << free;
			for (int j = 0; j < 1 << free; j++)
				table[v + j] = c.length() << 12 | run;
		}
		return table;
	}

	// ---- bits

	private int bit(int pos) {
		// Bits at or past bitLimit read as 0.
		return (pos < bitLimit) ? coded[pos >> 3] >> (7 - (pos & 7)) & 1 : 0;
	}

	/** the next n (up to 17) bits, zeros past the data */
	private int peek(int n) {
		int p = bitPosition >> 3, v = 0;
		// Three bytes are enough: at most 17 bits plus a 7-bit offset fit in 24.
		for (int i = p; i < p + 3; i++)
			v = v << 8 | ((i < coded.length) ? coded[i] & 0xFF : 0);
		return v >> (24 - n - (bitPosition & 7)) & ((1 << n) - 1);
	}

	private int readBit() throws IOException {
		if (bitPosition >= bitLimit)
			throw new IOException("CCITT data ends early");
		return bit(bitPosition++);
	}

	// ---- 2-D mode codes: V0 1, VR1 011, VL1 010, H 001, P 0001,
	// VR2 000011, VL2 000010, VR3 0000011, VL3 0000010,
	// extension 0000001xxx, EOL 000000000001 (after fill zeros)

	/**
	* A mode code is read by two Steps picked by the next eight bits: a
	* reader (gates of one bit, branches and tails of three) takes its
	* leading bits, then the finisher of that code sets state to the code
	* length, takes the rest and sets the mode; V0 is a lone gate. Every
	* reader no longer than the code fits it, and the bits after the code
	* pick one, so all take turns. A Step stops at bitLimit, and a code
	* cut short by the end of the data leaves the mode NONE.
	*/
	private void buildModeTables() {
		Transition[] r = {
			new Step1Gate(this), new Step3Branch(this), new Step3Tail(this),
			new StepGateGateThree(this), new StepGateChain4(this), new StepBranchFour(this),
			new StepTailFour(this), new StepGateBranchFive(this), new StepGateFiveBranch(this),
			new StepGateFiveTail(this), new StepGateTailGate5(this), new StepBranchSix(this),
			new StepBranchTail(this), new StepTailBranch(this), new StepTailSix(this)};
		Transition shortCode = new Step3Short(this), pass = new Step4Medium(this),
			wideLeft = new Step6WideLeft(this), wideRight = new Step6WideRight(this),
			longLeft = new Step7LongLeft(this), longRight = new Step7LongRight(this),
			extension = new Step7LongExtra(this), eol = new Step8Maximum(this);
		// first lookahead value of each code, its finisher and its length
		int[] from = {128, 32, 16, 12, 8, 6, 4, 2, 0};
		Transition[] f = {null, shortCode, pass, wideRight, wideLeft, longRight, longLeft, extension, eol};
		int[] bits = {1, 3, 4, 6, 6, 7, 7, 7, 8};
		readers = new Transition[256];
		finishers = new Transition[256];
		for (int lookahead = 255, k = 0; lookahead >= 0; lookahead--) {
			// Lookaheads from 128 start V0, 32..127 the 3-bit codes, 16..31 pass, and so on down
			// to 0 for EOL.
			while (lookahead < from[k])
				k++;
			if (lookahead == 1)
				continue;	// 00000001 starts no mode code
			int fit = 0;
			// fit counts the readers no longer than the code. For example, a 3-bit code fits four,
			// and V0 fits only the one-bit gate.
			while (fit < r.length && READER_BITS[fit] <= bits[k])
				fit++;
			readers[lookahead] = r[lookahead % fit];
			finishers[lookahead] = f[k];
		}
	}

	/** reads one mode code through the Step transitions */
	private int readMode() throws IOException {
		int lookahead = peek(8);
		if (readers[lookahead] == null)
			throw new IOException("Bad CCITT code");
		// complete() reads up to codeStart + state, however many bits the reader took.
		codeStart = bitPosition;
		code = 0;
		state = 0;
		mode = NONE;
		readers[lookahead].execute();
		if (finishers[lookahead] != null)
			finishers[lookahead].execute();
		else
			mode = 0;	// V0
		if (mode == NONE)
			throw new IOException("CCITT data ends early");
		return mode;
	}

	/** reads the rest of a code of state bits; false if the data ends first */
	private boolean complete() {
		// If the code would run past the data, mode stays NONE and readMode reports the early end.
		if (codeStart + state > bitLimit)
			return false;
		readBits(codeStart + state - bitPosition);
		return true;
	}

	private void readBits(int n) {
		code = code << n | peek(n);
		bitPosition += n;
	}

	void setState(int state) {
		this.state = state;
	}

	/** one code bit */
	void readGate() {
		code = code << 1 | bit(bitPosition++);
	}

	/** three code bits */
	void readBranch() {
		readBits(3);
	}

	/** three code bits */
	void readTail() {
		readBits(3);
	}

	/** 001 H, 010 VL1, 011 VR1 */
	void finishShort() {
		if (complete())
			mode = (code == 1) ? HORIZONTAL : (code == 2) ? -1 : 1;
	}

	/** 0001 P */
	void finishMedium() {
		if (complete())
			mode = PASS;
	}

	/** 000010 VL2 */
	void finishWideLeft() {
		if (complete())
			mode = -2;
	}

	/** 000011 VR2 */
	void finishWideRight() {
		if (complete())
			mode = 2;
	}

	/** 0000010 VL3 */
	void finishLongLeft() {
		if (complete())
			mode = -3;
	}

	/** 0000011 VR3 */
	void finishLongRight() {
		if (complete())
			mode = 3;
	}

	/** 0000001xxx, extensions (uncompressed mode) */
	void finishLongExtra() throws IOException {
		if (complete())
			throw new IOException("CCITT extension codes not supported");
	}

	/** eight zeros: fill and EOL, at least eleven zeros and a one */
	void finishMaximum() throws IOException {
		if (!complete())
			return;
		// Extra fill zeros are consumed here.
		while (bitPosition < bitLimit && bit(bitPosition) == 0)
			bitPosition++;
		if (bitPosition >= bitLimit)
			return;
		// An EOL needs at least eleven zeros before its one.
		if (bitPosition - codeStart < 11)
			throw new IOException("Bad CCITT code");
		bitPosition++;
		// state becomes the full length, fill included.
		state = bitPosition - codeStart;
		mode = EOL;
	}
}
