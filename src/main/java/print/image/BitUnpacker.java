package print.image;

/**
 * Convert packed Bitfields.
 */

public class BitUnpacker {

/** Table of Bits */
public static byte[][] bitTable = new byte[256][8];

/**
 * Initialize Bit-Table.
 */
public static void initBitTable() {
    // Entry i holds the eight bits of byte value i, most significant bit first, one per element;
    // 0xA0 gives 1,0,1,0,0,0,0,0. Call this before unpackBits, or every lookup yields zeros.
    for (int i = 0; i < 256; i++) {
        byte[] bitTable_i = bitTable[i];
        for (int b = 0; b < 8; b++)
            bitTable_i[b] = (byte) ((i >> (7 - b)) & 1);
    }
}

/**
 * Unpack Bitfield.
 * @param packed Source-Array
 * @param rowStart raw start-offset
 * @param sx x-offset
 * @param result Result-Array
 * @param offset Result-Array-offset.
 * @param len length
 */
public static void unpackBits(byte[] packed, int rowStart, int sx, byte[] result, int offset, int len) {
    // Bytes holding the first and last wanted pixel; sx=5, len=10 reads rowStart+0 to rowStart+1.
    int start_x = rowStart + sx / 8;
	int     lastByte    = rowStart + (sx + len - 1) / 8;
	int		endRes		= offset + len;
	byte[] btable;

	// A leading partial byte starts at bit sx%8 and may also hold the end of the run.
	if(sx % 8 > 0) {
		btable = bitTable[packed[start_x] & 0xFF];
		for (int b = sx % 8; b < 8; b++)
			if(offset < endRes)
				result[offset++] = btable[b];
		start_x++;
	}
	if(offset >= endRes)
		return;
    // Middle bytes lie wholly inside the run, so all eight bits are copied without a bound check.
    while (start_x < lastByte) {
        btable = bitTable[packed[start_x++] & 0xFF];
        for (int b = 0; b < 8; b++)
            result[offset++] = btable[b];
    }
    // The last byte may hold bits past the run; they are dropped at endRes.
    btable = bitTable[packed[start_x] & 0xFF];
    for (int b = 0; b < 8; b++)
    	if(offset < endRes)
			result[offset++] = btable[b];
}

/**
 * Unpack Nibbles.
 * @param packed Source-Array
 * @param rowStart raw start-offset
 * @param sx x-offset
 * @param result Result-Array
 * @param offset Result-Array-offset.
 * @param len length
 */
public static void unpackNibbles(byte[] packed, int rowStart, int sx, byte[] result, int offset, int len) {
    int start_x    = rowStart + sx / 2;
    int lastByte   = rowStart + (sx + len - 1) / 2;
    int bytePacked, endRes = offset + len;

	// An odd sx starts at the low nibble; within each byte the high nibble comes first.
	if(sx % 2 > 0)
		result[offset++] = (byte) (packed[start_x++] & 0x0F);
	if (offset >= endRes)
		return;

    while (start_x < lastByte) {
        bytePacked       = packed[start_x++] & 0xFF;
        result[offset++] = (byte) (bytePacked >> 4);
        result[offset++] = (byte) (bytePacked & 0x0F);
    }

    bytePacked       = packed[start_x] & 0xFF;
    // The high nibble of the last byte is always wanted; the low one only when the run includes
    // it.
    result  [offset++] = (byte) (bytePacked >> 4);
    if (offset<endRes)
        result[offset++] = (byte) (bytePacked & 0x0F);
}

/**
 * Convert Bytearray to intarray.
 * @param btarray Byte-Array
 * @param offset raw start-offset
 * @param intarray Int-Array
 * @param intoffset raw start-offset
 * @param len length
 */
public static void bgrToInts(byte[] btarray, int offset, int[] intarray, int intoffset, int len) {
    int i = offset;
    int endFor = offset + len*3;
    while( i < endFor){
    	// Input is B,G,R per pixel and the result is 0x00RRGGBB with zero alpha. The masks drop
    	// sign extension, and the operands run left to right, so the i++ order holds.
    	intarray[intoffset++] = ( (btarray[i++] & 0x000000FF) +
    												( (btarray[i++] << 8) & 0x0000FF00 ) +
    												( (btarray[i++] << 16) & 0x00FF0000 ));
    }
}

/**
 * Convert Bytearray to intarray.
 * @param btarray Byte-Array
 * @param offset raw start-offset
 * @param intarray Int-Array
 * @param intoffset raw start-offset
 * @param len length
 */
public static void rgbToInts(byte[] btarray, int offset, int[] intarray, int intoffset, int len) {
    int i = offset;
    int endFor = offset + len*3;
    while( i < endFor){
    	// Same packing as bgrToInts, with input order R,G,B.
    	intarray[intoffset++] = (((btarray[i++] << 16) & 0x00FF0000) +
    												 ((btarray[i++] << 8) & 0x0000FF00) +
    												 (btarray[i++] & 0x000000FF));
    }
}
}
