/*
 * Reads a tail; if bitPosition has then reached bitLimit it stops in state 3, otherwise it sets
 * state 6 and reads a branch.
 */
package image.tiff;

import java.io.IOException;

class StepTailBranch implements Transition {

	TiffDecoder decoder;
	
	public StepTailBranch(TiffDecoder decoder) {
		this.decoder = decoder;
	}
	

	@Override
	public void execute() throws IOException {
		decoder.readTail();
		if (decoder.bitPosition >= decoder.bitLimit) {
			decoder.setState(3);
			return;
		}
		decoder.setState(6);
		decoder.readBranch();
	}

}
