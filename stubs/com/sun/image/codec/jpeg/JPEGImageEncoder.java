package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Replacement for the old JDK's JPEG encoder: writes the image as
 * JPEG through javax.imageio.
 */
public class JPEGImageEncoder
{
	OutputStream out;

	JPEGImageEncoder(OutputStream out)
	{
		this.out = out;
	}

	public void encode(BufferedImage image) throws IOException
	{
		if (!ImageIO.write(image, "jpg", out))
			throw new IOException("no JPEG writer");
	}
}
