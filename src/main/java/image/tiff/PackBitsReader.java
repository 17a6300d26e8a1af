/*
 * Decodes a PackBits run-length stream one byte per call, refilling a 2048-byte buffer from the
 * file when one is set, else from the byte array stream. decodeByte keeps the current run between
 * calls: a header below 128 yields that many plus one literal bytes, a header above 128 repeats
 * the next byte 257 minus the header times, and 128 is skipped.
 */
package image.tiff;

import app.file.FileIO;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

class PackBitsReader {
	static final int BUFFER_SIZE = 2048;

	/**
	 * Both start at the buffer size so the first read triggers a refill.
	 */
	int 	
	bufferPos = BUFFER_SIZE,
	bufferLen = BUFFER_SIZE;
	byte[]
	buffer = new byte[BUFFER_SIZE];
	int 
	literalCount,
	repeatCount,
	repeatValue,
	lastHeader;
	RandomAccessFile
	file;
	ByteArrayInputStream
	input;

	PackBitsReader(
		RandomAccessFile file, 
		ByteArrayInputStream input) 
	{
		reset();
		this.file = file;
		this.input = input;
	}

	public void reset()	{
		bufferPos = BUFFER_SIZE;
		bufferLen = BUFFER_SIZE;
		literalCount = 0;
		repeatCount = 0;
	}
	
	private int readBufferedByte() throws IOException {
		if (bufferPos >= bufferLen) {
			if (file != null) {
				bufferLen = FileIO.readFully(file,buffer);
			} else {
				bufferLen = FileIO.readFully(
						input,buffer);
			}
			bufferPos = 0;
		}
		return (buffer[bufferPos++]&0xFF);
	}

	public int decodeByte() throws IOException {
		if (repeatCount > 0){
			repeatCount--;
			return repeatValue;
		}
		if (literalCount>0){
			literalCount--;
			return readBufferedByte();
		}
		lastHeader = readBufferedByte();
		if (lastHeader<128) {
			literalCount = lastHeader;
			return readBufferedByte();
		}
		if (lastHeader>128) {
			// Header 254 sets repeatCount to 2, so with this return the byte appears three times.
			repeatCount = 256-lastHeader;
			repeatValue = readBufferedByte();
			return repeatValue;
		}
		return decodeByte();	// 128: no operation
	}
}
