/*
 * Transition that puts the decoder into state 4 and then runs its finishMedium step.
 */
package image.tiff;

import java.io.IOException;

class Step4Medium implements Transition {

	TiffDecoder decoder;
	
	public Step4Medium(TiffDecoder decoder) {
		this.decoder = decoder;
	}
	
	@Override
	public void execute() throws IOException {
		decoder.setState(4);
		decoder.finishMedium();
	}
	
}
