package com.sun.image.codec.jpeg;

import java.io.OutputStream;

/**
 * Replacement for the old JDK's JPEG codec, which the JDK no longer
 * has: the encoder it makes hands on to javax.imageio.
 */
public class JPEGCodec
{
	public static JPEGImageEncoder createJPEGEncoder(OutputStream out)
	{
		return new JPEGImageEncoder(out);
	}
}
