/*
 * Transition that sets the decoder's state to 3 before having it read a tail.
 */
package image.tiff;

import java.io.IOException;

class Step3Tail implements Transition {

	TiffDecoder decoder;
	
	public Step3Tail(TiffDecoder decoder) {
		this.decoder = decoder;
	}
	
	@Override
	public void execute() throws IOException {
		decoder.setState(3);
		decoder.readTail();
	}
	
}
