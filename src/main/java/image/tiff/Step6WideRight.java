/*
 * Transition that puts the decoder into state 6 and then runs its finishWideRight step.
 */
package image.tiff;

import java.io.IOException;

class Step6WideRight implements Transition {

	TiffDecoder decoder;
	
	public Step6WideRight(TiffDecoder decoder) {
		this.decoder = decoder;
	}
	
	@Override
	public void execute() throws IOException {
		decoder.setState(6);
		decoder.finishWideRight();
	}
	
}
