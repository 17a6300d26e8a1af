/*
 * Position-independent per-pixel filter, so palette images are converted through their color
 * table; alpha is kept.
 */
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
        int gray = (rgb >> 16) & 0xff; 
        // Green weighs 3, red 2, blue 1; the average is squeezed toward 128, so black gives 96 and
        // white 159.
        gray = (((((((rgb >> 8) & 0xff) * 3) + gray + gray + ((rgb & 0xff) >> 0)) / 6) - 128) / 4) + 128; 
        return (rgb & 0xff000000) | (gray << 16) | (gray << 8) | gray; 
    }
}
