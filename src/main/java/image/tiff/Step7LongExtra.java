/*
 * Transition that puts the decoder into state 7 and then runs its finishLongExtra step.
 */
package image.tiff;

import java.io.IOException;

class Step7LongExtra implements Transition {

	TiffDecoder decoder;
	
	public Step7LongExtra(TiffDecoder decoder) {
		this.decoder = decoder;
	}
	
	@Override
	public void execute() throws IOException {
		decoder.setState(7);
		decoder.finishLongExtra();
	}	
}
