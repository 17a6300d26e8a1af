/*
 * Transition that puts the decoder into state 7 and then runs its finishLongLeft step.
 */
package image.tiff;

import java.io.IOException;

class Step7LongLeft implements Transition {

	TiffDecoder decoder;
	
	public Step7LongLeft(TiffDecoder decoder) {
		this.decoder = decoder;
	}
	
	@Override
	public void execute() throws IOException {
		decoder.setState(7);
		decoder.finishLongLeft();
	}
}
