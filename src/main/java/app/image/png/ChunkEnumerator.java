package app.image.png;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

class ChunkEnumerator implements Enumeration {
	InputStream stream;
	PngImageProducer rd;
	boolean first = true;
	
	public ChunkEnumerator(PngImageProducer rd) {
		this.rd = rd;
		this.stream = rd.inputStream;
	}
	
	public Object nextElement(){
		first = false;
		return new ChunkInputStream(
				stream,rd.chunkLength);
	}

	public boolean hasMoreElements() {
		DataInputStream data = new
				DataInputStream(stream);
		if (!first){
			try {
				// skip the CRC of the previous chunk
				data.readInt();
			} catch (IOException e1) {
				return false;
			}
			rd.started = false;
			try {
				rd.chunkLength = data.readInt();
				rd.chunkType = data.readInt();
			} catch (IOException e) {
				return false;
			}
		}
		// "IDAT"
		if (rd.chunkType == 0x49444154)
			return true;		
		else
			return false;
	}
}
