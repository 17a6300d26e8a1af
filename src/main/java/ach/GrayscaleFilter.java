package ach;

import java.awt.image.RGBImageFilter;

/**
 * Converts an image to a light, low-contrast grayscale.
 */

class GrayscaleFilter extends RGBImageFilter 
{
    public GrayscaleFilter() 
	{
		super();
		canFilterIndexColorModel = true;
    }
	public int filterRGB(int x, int y, int rgb) 
	{
        int mmax = (rgb >> 16) & 0xff; 
        mmax = (((((((rgb >> 8) & 0xff) * 3) + mmax + mmax + ((rgb & 0xff) >> 0)) / 6) - 128) / 4) + 128; 
        return (rgb & 0xff000000) | (mmax << 16) | (mmax << 8) | mmax; 
    }
}
