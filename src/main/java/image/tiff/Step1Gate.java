/*
 * Transition that sets the decoder's state to 1 before reading one gate from it.
 */
package image.tiff;

import java.io.IOException;

class Step1Gate implements Transition {

	TiffDecoder decoder;
	public Step1Gate(TiffDecoder decoder) {
		this.decoder = decoder;
	}
		@Override
	public void execute() throws IOException {
		decoder.setState(1);
		decoder.readGate();
	}
	
}
