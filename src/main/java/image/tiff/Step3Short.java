/*
 * Transition that sets the decoder's state to 3, then calls its finishShort step.
 */
package image.tiff;

import java.io.IOException;

class Step3Short implements Transition {

	TiffDecoder decoder;
	
	public Step3Short(TiffDecoder decoder) {
		this.decoder = decoder;
	}
	
	@Override
	public void execute() throws IOException {
		decoder.setState(3);
		decoder.finishShort();
	}

}
