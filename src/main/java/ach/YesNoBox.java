package ach;

import java.awt.Button;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;

public class YesNoBox extends BaseDialog 
{
	public static final int CANCEL = 0, YES = 1, NO = 2;
	/**
	 * Stays CANCEL if the box is closed without pressing a button.
	 */
	int answer = CANCEL;			// Which button was pressed
	private Button yesButton = new Button(" " +UiText.yesLabel +" "), 
				   noButton = new Button(" " +UiText.noLabel +" ");
	private Frame owner;
/**
 * Constructor for pop-up dialog box with Yes and No buttons
 * with caption text. Dialog box is centered on large enough screens.
 */
	public YesNoBox(Frame parent, String wintitle, String captiontext)
	{
		super(parent, wintitle, true);// Modal dialog
		String text = captiontext;
		owner = parent;
		int linebreak;
		Container lines = new Panel(new GridLayout(0, 1));
		// Each CRLF-separated line goes into the North grid, and the text after the last break
		// goes in Center.
		do
		{
			linebreak = text.indexOf("\r\n"); // Look for carriage return 
			Container panel = new Panel();
			// A break at index 0 counts as none, so text starting with CRLF shows as one label.
			if (linebreak>0)		// Got it, break text into pieces
			{
		    	lines.add(new Label(text.substring(0, linebreak),
		    		Label.CENTER));
		    	text = text.substring(linebreak+2);
				// Adding the same panel again each pass leaves it in North only once.
				add("North", lines);
			}
			else					// No CR found
			{
		    	panel.add(new Label(text, Label.CENTER));
				add("Center", panel);
			}
		}
		while (linebreak>0);
		Container p2 = new Panel();
		p2.add(yesButton);
		p2.add(noButton);
		add("South", p2);
		resize(320, 130);
		hide( );
		resize(320, 120+insets().top+insets().bottom);
		// pack replaces the sizes set above with one fitted to the content.
		pack( );
		Dimension d = getToolkit().getScreenSize();
		if (d.width>=640 && d.height>=480)
			move((d.width -bounds().width)/2,(d.height-bounds().height)/2);
		setResizable(false);
	}
/**
 * Event handler.
 */
	public boolean handleEvent(Event evt)
	{
		if (evt.id == Event.ACTION_EVENT)
		{
			if (evt.target == yesButton)
			{
				answer = YES;
				dispose();
				// An owner of type DialogFrame is closed together with the box.
				if (owner instanceof DialogFrame)
					((DialogFrame)owner).dispose();
				return true;
			}
			else if (evt.target == noButton)
			{
				answer = NO;
				dispose();
				if (owner instanceof DialogFrame)
					((DialogFrame)owner).dispose();
				return true;	
			}
			else
				return false;
		}
		else
			return false;
	}
/**
 * Return answer to yes/no question. If dialog box has not been
 * handled, return CANCEL
 */
	public int getAnswer( ) { return answer; }
}
