/*
 * Radio-style grouping of IconButtons: setSelected with true turns the given button on and every
 * other member off, while false only turns the given one off. getSelected returns the first
 * member, in insertion order, whose toggle state is on, or null.
 */
package ach;

import java.util.Enumeration;
import java.util.Vector;

public class ButtonGroup
{
private Vector buttons = new Vector();

	public void add(IconButton button)
	{
		buttons.addElement(button);
	}
	public void remove(IconButton button)
	{
		buttons.removeElement(button);
	}
	public void setSelected(IconButton button,boolean selected)
	{
	IconButton otherButton;

		button.setToggleState(selected);
		if(selected == false)
		{
			return;
		}
		Enumeration e = buttons.elements();
		while(e.hasMoreElements())
		{
			otherButton = (IconButton)e.nextElement();
			if(otherButton != button)
			{
				otherButton.setToggleState(false);
			}
		}
	}
	public IconButton getSelected()
	{
	IconButton button;

		Enumeration e = buttons.elements();
		while(e.hasMoreElements())
		{
			button = (IconButton)e.nextElement();
			if(button.getToggleState() == true)
			{
				return button;
			}
		}
		return null;
	}
}
