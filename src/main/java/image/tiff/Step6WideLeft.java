/*
 * Transition that puts the decoder into state 6 and then runs its finishWideLeft step.
 */
package image.tiff;

import java.io.IOException;

class Step6WideLeft implements Transition {

	TiffDecoder decoder;
	public Step6WideLeft(TiffDecoder decoder) {
		this.decoder = decoder;
	}
	
	@Override
	public void execute() throws IOException {
		decoder.setState(6);
		decoder.finishWideLeft();
	}	
}
