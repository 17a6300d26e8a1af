/*
 * Hands out consecutive IDAT chunks from the producer's shared stream, each as a stream capped at
 * that chunk's length. After the first nextElement, each hasMoreElements call consumes a CRC, a
 * length and a type, so it must alternate with nextElement and come only after the previous chunk
 * has been fully read.
 */
package app.image.png;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

class ChunkEnumerator implements Enumeration {
	InputStream stream;
	PngImageProducer producer;
	boolean first = true;
	
	public ChunkEnumerator(PngImageProducer producer) {
		this.producer = producer;
		this.stream = producer.inputStream;
	}
	
	public Object nextElement(){
		first = false;
		return new ChunkInputStream(
				stream,producer.chunkLength);
	}

	public boolean hasMoreElements() {
		DataInputStream data = new
				DataInputStream(stream);
		// The first call uses the length and type the producer already holds.
		if (!first){
			try {
				// skip the CRC of the previous chunk
				data.readInt();
			} catch (IOException e1) {
				return false;
			}
			producer.started = false;
			try {
				producer.chunkLength = data.readInt();
				producer.chunkType = data.readInt();
			} catch (IOException e) {
				return false;
			}
		}
		// "IDAT"
		if (producer.chunkType == 0x49444154)
			return true;		
		else
			return false;
	}
}
