/*
 * A single decoding step whose execute may throw IOException; the implementations here update a
 * TiffDecoder's state.
 */
package image.tiff;

import java.io.IOException;

interface Transition {
	void execute() throws IOException;
}
