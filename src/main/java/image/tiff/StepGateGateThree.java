/*
 * Reads two gates, stopping in state 1 or 2 when the first or second read leaves bitPosition at or
 * past bitLimit; if neither does, it sets state 3 and reads a third gate.
 */
package image.tiff;

import java.io.IOException;

class StepGateGateThree implements Transition {

	TiffDecoder decoder;
	
	public StepGateGateThree(TiffDecoder decoder) {
		this.decoder = decoder;
	}
	
	@Override
	public void execute() throws IOException {
		decoder.readGate();
		if (decoder.bitPosition >= decoder.bitLimit) {
			decoder.setState(1);
			return;
		}
		decoder.readGate();
		if (decoder.bitPosition >= decoder.bitLimit) {
			decoder.setState(2);
			return;
		}
		decoder.setState(3);
		decoder.readGate();
	}

}
