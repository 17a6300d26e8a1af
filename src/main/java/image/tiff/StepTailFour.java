/*
 * Reads a tail; if that reaches bitLimit it stops in state 3, otherwise it sets state 4 and reads
 * a gate.
 */
package image.tiff;

import java.io.IOException;

class StepTailFour implements Transition {

	TiffDecoder decoder;
	
	public StepTailFour(TiffDecoder decoder) {
		this.decoder = decoder;
	}
	
	@Override
	public void execute() throws IOException {
		decoder.readTail();
		if (decoder.bitPosition >= decoder.bitLimit) {
			decoder.setState(3);
			return;
		}
		decoder.setState(4);
		decoder.readGate();
	}
}
