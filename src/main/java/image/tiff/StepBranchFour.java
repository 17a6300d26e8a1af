/*
 * Reads a branch; if bitPosition has then reached bitLimit it stops in state 3, otherwise it sets
 * state 4 and reads a gate.
 */
package image.tiff;

import java.io.IOException;

class StepBranchFour implements Transition {

	TiffDecoder decoder;
	
	public StepBranchFour(TiffDecoder decoder) {
		this.decoder = decoder;
	}
	

	@Override
	public void execute() throws IOException {
		decoder.readBranch();
		if (decoder.bitPosition >= decoder.bitLimit) {
			decoder.setState(3);
			return;
		}
		decoder.setState(4);
		decoder.readGate();
	}

}
