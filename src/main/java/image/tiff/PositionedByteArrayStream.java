/*
 * Byte array stream that exposes its protected read position and end count as long values.
 */
package image.tiff;

import java.io.ByteArrayInputStream;

class PositionedByteArrayStream extends ByteArrayInputStream {

	public PositionedByteArrayStream(byte[] buf) {
		super(buf);
	}

	public long getPosition() {
		return pos;
	}

	public long getCount() {
		return count;
	}

}
