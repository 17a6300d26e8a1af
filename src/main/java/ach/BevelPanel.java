/*
 * Draws a two-pixel bevel around the panel's area in colors chosen by bevelMode, then lets Panel
 * paint the child inside the 2-pixel border reserved by insets().
 */
package ach;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;

/**
 * A panel showing its one child inside a bevel:
 * 0 flat, 1 raised, 2 lowered, 3 selected.
 */
public class BevelPanel extends Panel
{
	int bevelMode;

	public BevelPanel(int mode)
	{
		super(new BorderLayout());
		bevelMode = mode;
	}

	public int getBevelMode() { return bevelMode; }

	public void setBevelMode(int mode)
	{
		bevelMode = mode;
		repaint();
	}

	public Insets insets()
	{
		return new Insets(2, 2, 2, 2);
	}

	public void paint(Graphics g)
	{
		Dimension d = size();
		Color light = Color.white, dark = Color.gray;
		// Any mode other than 0, 2 or 3 keeps white top-left and gray bottom-right edges, the
		// raised look.
		switch (bevelMode)
		{
			case 0:
				light = dark = getBackground();
				break;
			case 2:
				light = Color.gray;
				dark = Color.white;
				break;
			case 3:
				light = dark = Color.blue;
				break;
		}
		// Two rings: i=0 is the outer edge and i=1 lies one pixel in, both inside the insets.
		for (int i = 0; i < 2; i++)
		{
			g.setColor(light);
			g.drawLine(i, i, d.width - 1 - i, i);
			g.drawLine(i, i, i, d.height - 1 - i);
			g.setColor(dark);
			g.drawLine(d.width - 1 - i, i, d.width - 1 - i, d.height - 1 - i);
			g.drawLine(i, d.height - 1 - i, d.width - 1 - i, d.height - 1 - i);
		}
		super.paint(g);
	}
}
