package ach;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Window;

class GaugeCanvas extends Canvas
{
	public boolean painted = false;
	int width = 200, height = 30;
	int minValue, maxValue = 100, previousValue, value, lastX;
/**
 * Creates a gauge canvas
 * @param minValue the minimum value for the gauge
 * @param maxValue the maximum value for the gauge
 */
	public GaugeCanvas(int minValue, int maxValue)
	{
		this.minValue = minValue;
		this.maxValue = maxValue;
		// Starting at minValue means nothing is drawn until the value rises above it.
		this.previousValue = minValue;
		this.value  = minValue;
		lastX = 0;
	}
	/**
	 * The stored size also drives the preferred and minimum sizes.
	 */
	public void resize(int width, int height)
	{
		this.width = width;
		this.height = height;
		super.resize(width, height);
	}
	public void setDimensions(int width, int height)
	{
		resize(width, height);
	}
	public Dimension preferredSize( )
	{
		return new Dimension(width, height);
	}
	public Dimension getPreferredSize( )
	{
		return preferredSize( );
	}
	public Dimension minimumSize( )
	{
		return new Dimension(width, height);
	}
	public Dimension getMinimumSize( )
	{
		return minimumSize( );
	}
/**
 * Sets the current value of the gauge and repaints it when
 * the value changed.
 * @param v the new value for the gauge
 */
	public void setValue(int v)
	{
		// Paints at once through getGraphics instead of repaint, and an unchanged value costs
		// nothing.
		if (v != value)		// if change in value
		{
			previousValue = value;
			value = v;
			Graphics g = getGraphics();	
			paint(g);
			g.dispose( );	
		}
	}
/**
 * Gets the current value of the gauge.
 * @return the current value of the gauge
 */
	public int getValue( ) { return value; }
/**
 * Draws current portion of gauge as percentage bar (lineal), 
 * blanking out previous value when necessary.
 */
	public void paint(Graphics g)
	{
		if (g == null) return;
		try
		{	
			int x, percentage;
			
			Rectangle d = bounds() ;
			// Bar width in pixels, widened to long against overflow; e.g. width 210, range 0..100
			// and value 50 give x = 100.
			x = (int)((long)(d.width-10)*(value-minValue)/(maxValue-minValue));
			// Pixel change scaled by 100 over the value range; only a step above 2 brings the
			// window to the front.
			percentage = ((x-lastX)*100)/(maxValue-minValue);
			if (x != lastX)
			{
				// A shrinking bar must have the longer old fill erased first.
				if (x < lastX)
				{
					Rectangle rect = bounds();
					g.clearRect(0,0, rect.width, rect.height);	
				}
				// At minValue the cleared canvas stays blank.
				if (value > minValue && value <= maxValue)
				{
					g.setColor(Color.lightGray);
					g.draw3DRect(4, 4, bounds().width-8, bounds().height-9, 
								 false);
					g.draw3DRect(3, 3, bounds().width-6, bounds().height-7, 
								 false);
					g.setColor(Color.blue);
					g.fillRect(5, 5, x, bounds().height-10);
				}	
				lastX = x;
			}
			painted = true;
			// The parent is cast to Window, and any failure here is swallowed by the catch below.
			if (percentage > 2 && Gauge.visible)
				((Window)getParent()).toFront();		
		}
		catch (Throwable ex) { }
	}
/**
 * Supresses the default update method that erases the canvas.
 */
	public void update(Graphics g)
	{
		try
		{
			paint(g);
		}
		catch (Throwable ex) { }
	}
}
