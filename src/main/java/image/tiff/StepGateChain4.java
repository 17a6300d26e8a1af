/*
 * Reads up to four gates in a row, stopping in state 1, 2 or 3 when the first, second or third
 * read leaves bitPosition at or past bitLimit. If none does, state 4 is set before the fourth gate
 * is read, and that read's position is not checked here.
 */
package image.tiff;

import java.io.IOException;

class StepGateChain4 implements Transition {

	TiffDecoder decoder;
	
	public StepGateChain4(TiffDecoder decoder) {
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
		decoder.readGate();
		if (decoder.bitPosition >= decoder.bitLimit) {
			decoder.setState(3);
			return;
		}
		decoder.setState(4);
		decoder.readGate();
	}
	
}
