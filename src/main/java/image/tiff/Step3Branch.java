/*
 * Transition that sets the decoder's state to 3 first and then has it read a branch.
 */
package image.tiff;

import java.io.IOException;

class Step3Branch implements Transition {

	TiffDecoder decoder;
	
	public Step3Branch(TiffDecoder decoder) {
		this.decoder = decoder;
	}
	
	@Override
	public void execute() throws IOException {
		decoder.setState(3);
		decoder.readBranch();
	}

}
