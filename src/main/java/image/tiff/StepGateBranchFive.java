/*
 * Reads a gate and then a branch, stopping in state 1 or 4 when the first or second read leaves
 * bitPosition at or past bitLimit; if neither does, it sets state 5 and reads another gate.
 */
package image.tiff;

import java.io.IOException;

class StepGateBranchFive implements Transition{

	TiffDecoder decoder;
	public StepGateBranchFive(TiffDecoder decoder) {
		this.decoder = decoder;
	}

	@Override
	public void execute() throws IOException {
		decoder.readGate();
		if (decoder.bitPosition >= decoder.bitLimit) {
			decoder.setState(1);
			return;
		}
		decoder.readBranch();
		if (decoder.bitPosition >= decoder.bitLimit) {
			decoder.setState(4);
			return;
		}
		decoder.setState(5);
		decoder.readGate();
	}

}
