/*
 * Transition that puts the decoder into state 8 and then runs its finishMaximum step.
 */
package image.tiff;

import java.io.IOException;

class Step8Maximum implements Transition {

	TiffDecoder decoder;
	
	public Step8Maximum(TiffDecoder decoder) {
		this.decoder = decoder;
	}
	
	@Override
	public void execute() throws IOException {
		decoder.setState(8);
		decoder.finishMaximum();
	}
	
}
