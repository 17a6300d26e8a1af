/*
 * Reads a branch; if bitPosition has then reached bitLimit it stops in state 3, otherwise it sets
 * state 6 and reads another branch.
 */
package image.tiff;

import java.io.IOException;

class StepBranchSix implements Transition {

	TiffDecoder decoder;
	
	public StepBranchSix(TiffDecoder decoder) {
		this.decoder = decoder;
	}
	
	@Override
	public void execute() throws IOException {
		decoder.readBranch();
		if (decoder.bitPosition >= decoder.bitLimit) {
			decoder.setState(3);
			return;
		}
		decoder.setState(6);
		decoder.readBranch();
	}

}
