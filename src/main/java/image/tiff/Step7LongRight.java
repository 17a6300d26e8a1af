/*
 * Transition that puts the decoder into state 7 and then runs its finishLongRight step.
 */
package image.tiff;

import java.io.IOException;

class Step7LongRight implements Transition {

	TiffDecoder decoder;
	public Step7LongRight(TiffDecoder decoder) {
		this.decoder = decoder;
	}
	
	@Override
	public void execute() throws IOException {
		decoder.setState(7);
		decoder.finishLongRight();
	}
	
}
