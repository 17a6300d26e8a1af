/*
 * Paints a logo image at the origin with shadowed text over it, or an error line when the image is
 * null or its width is not yet positive.
 */
package ach;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Graphic canvas for a logo image with shadowed title text.
 */

class SplashCanvas extends Canvas
{
	Image image;
	String title, subtitle;
	public SplashCanvas(Image image, String title, String subtitle)
	{
		this.image = image;			// Logo
		this.title = title;			// Title
		this.subtitle = subtitle;	// Second line of title text
	}
	/**
	 * The gray copy one pixel down-right is drawn first so the white text lands over it as a
	 * shadow.
	 */
	void drawShadowedText(Graphics g, String text, int x, int y)
	{
		g.setColor(Color.gray);
		g.drawString(text, x+1, y+1);
		g.setColor(Color.white);
		g.drawString(text, x, y);
	}
	public void paint(Graphics g)
	{
		if (image != null && image.getWidth(this) > 0)
		{
			g.drawImage(image, 0, 0, this);
			if (title != null)		// Title text provided?
			{
				g.setFont(new Font("Helvetica", Font.ITALIC, 14));
				// Text positions are fixed pixel offsets over the image; the subtitle is drawn
				// whenever a title is given.
				drawShadowedText(g, "Java Edition", 106, 59);
				g.setFont(new Font("Helvetica", Font.PLAIN, 18));
				drawShadowedText(g, title, 130, 83);
				g.setFont(new Font("Helvetica", Font.PLAIN, 12));
				drawShadowedText(g, subtitle, 120, 124);
			}
		}
		else g.drawString("Error: Image not found", 0, 15);
	}
}
