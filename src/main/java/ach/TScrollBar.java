/*
 * Wraps an AWT Scrollbar behind the ScrollComponent interface, forwarding increment, size, enable
 * and visibility calls and exposing the bar through getEmbeddedComponent for layout. Value setters
 * clamp into minimum..maximum-visible before passing on, so the thumb never runs past the end.
 */
package ach;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Scrollbar;

public class TScrollBar implements ScrollComponent
{
	public Component getEmbeddedComponent() { return scrollBar; }
	Scrollbar scrollBar;
	public TScrollBar(int orientation, int value, int visible, int minimum, 
					  int maximum)
	{
		scrollBar = new Scrollbar(orientation, value, visible, minimum, maximum);
	}
	/**
	 * The minimum check comes first; e.g. min 0, max 100, visible 10: 120 becomes 90 and -5
	 * becomes 0.
	 */
	int clamp(int newValue)
	{
		return
			(newValue < scrollBar.getMinimum()) ? (scrollBar.getMinimum()) :
			(newValue > scrollBar.getMaximum()-scrollBar.getVisible()) ? 
				(scrollBar.getMaximum()-scrollBar.getVisible()) : newValue;
	}
	public int getLineIncrement()
	{
		return scrollBar.getLineIncrement();
	}
	public int getPageIncrement()
	{
		return scrollBar.getPageIncrement();
	}
	public void setPageIncrement(int pageIncrement)
	{
		scrollBar.setPageIncrement(pageIncrement);
	}
	public void setLineIncrement(int lineIncrement)
	{
		scrollBar.setLineIncrement(lineIncrement);
	}
	public int getVisible()
	{
		return scrollBar.getVisible();
	}
	public int getMaximum()
	{
		return scrollBar.getMaximum();
	}
	public int getMinimum()
	{
		return scrollBar.getMinimum();
	}
	public int getValue()
	{
		return scrollBar.getValue();
	}
	public void setValue(int newValue)
	{
		scrollBar.setValue(clamp(newValue));
	}
	/**
	 * Same clamp as clamp(), but against the new bounds, because the scrollbar still holds the old
	 * ones.
	 */
	public void setValues(int value, int visible, int minimum, int maximum)
	{
		int localValue = value;
		if (localValue < minimum) localValue = minimum;
		else if (localValue > maximum-visible) 
			localValue = maximum-visible;
		scrollBar.setValues(localValue, visible, minimum, maximum);
	}
	public Dimension size()
	{
		return scrollBar.size();
	}
	/**
	 * getSize, getMinimumSize and getPreferredSize delegate to the older-style methods beside
	 * them.
	 */
	public Dimension getSize()
	{
		return size();
	}
	public void disable()
	{	
		scrollBar.disable();
	}
	public void enable()
	{	
		scrollBar.enable();
	}
	/**
	 * Routed through enable() and disable() so an override of those covers this entry point too.
	 */
	public void setEnabled(boolean mode)
	{
		if (mode) enable();
		else disable();
	}
	public void show()
	{
		scrollBar.show();
	}
	public void hide()
	{
		scrollBar.hide();
	}
	public void setVisible(boolean mode)
	{
		if (mode) show();
		else hide();
	}
	public Dimension minimumSize()
	{
		return scrollBar.minimumSize();
	}
	public Dimension getMinimumSize()
	{
		return minimumSize();
	}
	public Dimension preferredSize()
	{
		return scrollBar.preferredSize();
	}
	public Dimension getPreferredSize()
	{
		return preferredSize();
	}
		
}
