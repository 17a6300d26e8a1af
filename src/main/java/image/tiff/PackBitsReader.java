package image.tiff;

import app.file.FileIO;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

class PackBitsReader {
	static final int BUFFER_SIZE = 2048;

	int 	
	bufferPos = BUFFER_SIZE,
	bufferLen = BUFFER_SIZE;
	byte[]
	buffer = new byte[BUFFER_SIZE];
	int 
	repeatCount,
	literalCount,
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
		repeatCount = 0;
		literalCount = 0;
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
		if (literalCount > 0){
			literalCount--;
			return repeatValue;
		}
		if (repeatCount>0){
			repeatCount--;
			return readBufferedByte();
		}
		lastHeader = readBufferedByte();
		if (lastHeader<128) {
			repeatCount = lastHeader;
			return readBufferedByte();
		}
		if (lastHeader>128) {
			literalCount = 256-lastHeader;
			repeatValue = readBufferedByte();
			return repeatValue;
		}
		return decodeByte();	// 128: no operation
	}
}
