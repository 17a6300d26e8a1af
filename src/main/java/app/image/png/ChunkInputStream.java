/*
 * Caps how many bytes can be read or skipped from a wrapped stream, reporting end of stream once
 * the count is spent. Reads, skip, available and mark/reset all keep the remaining counter in step
 * with the wrapped stream; close does nothing, so the wrapped stream stays open.
 */
package app.image.png;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ChunkInputStream extends FilterInputStream {
	int remaining;
	int markedRemaining;
	public ChunkInputStream(InputStream in,int remaining) {
		super(in);
		this.remaining = remaining;
	}
	
	public final int read() throws IOException {
		if (this.remaining > 0) {
			int nextByte = in.read();
			if (nextByte != -1) {
				remaining--;
			}
			return nextByte;
		}
		return -1;
	}

	public final int read(byte b[]) throws IOException {
		return read(b, 0, b.length);
	}

	public final int read(byte b[], int off, int len)
			throws IOException {
		if (remaining > 0) {
			int nbytes;
			// Clamping keeps reads inside the limit: with 10 remaining and len 64, only 10 bytes
			// are requested.
			if (len > remaining)
				len = remaining;
			nbytes = in.read(b, off, len);
			if (nbytes > 0) {
				remaining -= nbytes;
			}
			return nbytes;
		}
		return -1;
	}

	public final long skip(long n) throws IOException {
		if (n > remaining)
			n = remaining;
		long skipped = in.skip(n);
		if (skipped > 0)
			remaining -= skipped;
		return skipped;
	}

	public final int available() throws IOException {
		int n = in.available();
		return n > remaining ? remaining : n;
	}

	public final void close() throws IOException {}

	public final void mark(int readlimit) {
		markedRemaining = remaining;
		in.mark(readlimit);
	}

	public final void reset() throws IOException {	
		// Restores the count saved by mark so it matches the wrapped stream's restored position.
		in.reset();
		remaining = markedRemaining;
	}

	public final boolean markSupported() {
		return in.markSupported();
	}
}
