package ach;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Date;

/**
	 A progress window showing a message, a gauge
		and an optional cancel button.
*/

public class Gauge extends Frame implements Runnable
{
	
	/** Set to true when the user cancels the gauge. */
	public boolean cancelled = false;
	/** When false, the gauge window is never shown. */
	public static boolean visible = true;
	
	/**
	 * The label is read from DemoLocal.s_cancel when the Gauge is constructed. Later changes to
	 * that string do not relabel the button.
	 */
	private Button cancelBtn = new Button(DemoLocal.s_cancel);
	/**
	 * Stays false until paint() completes without a Throwable. Until then, every setValue()
	 * requests another repaint.
	 */
	private boolean wasPainted = false;
	private boolean updated = false;
	
	/**
	 * Taken from the clock on the first setValue() only; later calls leave it unchanged.
	 */
	private long startTime;
	private GaugeCanvas progressCanvas;
	
	
	Panel p1 = new Panel();
	/**
	 * When cancelable is false, p2 is never added, so its height is 0 in the frame height sum.
	 */
	Panel p2 = new Panel();
	
	
	/**
		 Create a Gauge object.
		 @param title Allow the caller to set the Gauge frame/window title.
		 @param message Use this string as a information message that
			tells what this window is doing.
		 @param min Use this integer as the minimum value of the Gauge.
		 @param max Use this integer as the maximum value of the Gauge.
		 @param cancelable Use this boolean to set if the Gauge can be canceled
			or stopped by the user or not.  If the value is true, then
				a cancel button is displayed in the Gauge.
	*/
	public Gauge (String title, String message, int min, int max, boolean cancelable)
	{
		super(title);
		setLayout( new BorderLayout());
		p1.add(new Label(message));
		p1.setBackground(Color.lightGray);
		add("North", p1);
		progressCanvas = new GaugeCanvas(min, max);
		progressCanvas.setBackground(Color.lightGray);
		add("Center", progressCanvas);
		
		if(cancelable)
		{
			p2.add(cancelBtn);
			p2.setBackground(Color.lightGray);
			add("South", p2);
		}
		setBackground(Color.lightGray);
		
		validate();
		// java.version is compared as a string: "1.0.2" sorts below "1.1", while "1.8.0" and "17"
		// do not. On VMs that sort below, and only when visible, the frame is briefly shown at
		// 60x50 and hidden again before pack().
		if(System.getProperty("java.version").compareTo("1.1") < 0)
		{
			if(visible)
			{
				show();
				resize(60, 50);
				hide();
			}
		}
		pack();
		
		int d_mesgWidth = p1.size().width;
		int d_mesgHeight = 30;
		
		// The message row is at least 200 pixels wide. For example, a 150-pixel label still yields
		// 200 plus the left and right insets.
		if(d_mesgWidth < 200) d_mesgWidth = 200;
		int canvasHeight = 30;
		int frameWidth = insets().left  + insets().right + d_mesgWidth;
		int frameHeight = insets().top + insets().bottom + canvasHeight +
		p1.size().height + p2.size().height;
		
		// Both heights are 30, so the frame is never less than 60 pixels tall.
		if(frameHeight < canvasHeight + 30)
		{
			frameHeight = d_mesgHeight + 30;
		}
		
		resize(frameWidth, frameHeight);
		progressCanvas.resize(d_mesgWidth, d_mesgHeight);
		
		// center on screen
		Toolkit toolkit = this.getToolkit();
		Dimension dimension = toolkit.getScreenSize();
		int w= dimension.width;
		int h= dimension.height;
		int frameX, frameY;
		// The frame is centered only on screens of at least 640x480. On smaller screens it keeps
		// its default location.
		if(w >= 640 && h >= 480)
		{
			frameX = (w-size().width)/2;
			frameY = (h-size().height)/2;
			move(frameX,frameY);
		}
		
		validate();
		
		if(visible)
		{
			show();
			requestFocus();
		}
		
		
	}
	
	/**
		 Create a Gauge object.
		 Use default values for minimum value, maximum value
			and make it stoppable.
			<p>
			Gauge minimum set to 0. <p>
			Gauge maximum set to 100. <p>
			
		 @param title Allow the caller to set the Gauge frame/window title.
		 @param message Use this string as an informative message.
	*/
	public Gauge (String title, String message)
	{
		this(title, message, 0, 100, true);
	}
	
	/**
	 * Does nothing, so a Thread started on a Gauge returns at once.
	 */
	public void run()
	{
	}
	
	public boolean handleEvent(Event e)
	{
		// Expose events on the frame itself are consumed here and never reach Frame's handler.
		if( (e.id == Event.WINDOW_EXPOSE) &&
				(e.target instanceof Gauge))
		{
			return true;
		}
		
		if(e.id == Event.ACTION_EVENT)
		{
			
			if(e.target == cancelBtn)
			{
				// Both the cancel button and Escape only set cancelled and close the window; no
				// event is sent, so the caller has to read the flag.
				cancelled = true;
				this.dispose();
				return true;
		 } else
			 return super.handleEvent(e);
		 
		} else if(e.id == Event.KEY_PRESS && e.key == Event.ESCAPE)
		{
			cancelled = true;
			this.dispose();
			return true;
		} else return super.handleEvent(e);
	}
	
	
	public void paint(Graphics g)
	{
		
	 try
	 {
		// The canvas is cleared and painted through its own Graphics, which is disposed here. Any
		// Throwable is ignored and leaves wasPainted false.
		if(progressCanvas != null)
		{
		 Rectangle r = progressCanvas.bounds();
		 Graphics progressGraphics = progressCanvas.getGraphics();
		 progressGraphics.clearRect(0, 0, r.width, r.height);
		 
		 progressCanvas.paint(progressGraphics);
		 progressGraphics.dispose();
		}
		wasPainted = true;
	 } catch(Throwable thrw) { }
	 
		super.paint(g);
	 
	}
	
	public void setValue(int amount)
	{
		
		if(!wasPainted)
		{
			repaint();
		}
		
		progressCanvas.setValue(amount);
		if(!updated)
		{
			Date d = new Date();
			startTime = d.getTime();
			updated = true;
		}
		
	}
	
	public void dispose()
	{
		// Closing any Gauge, whether by cancel or by the caller, brings OkBox's current box
		// forward if one is set.
		super.dispose();
		
		if( OkBox.currentOkBox != null)
		{
			OkBox.showCurrentOkBox();
		}
		
	}
	
	public int getValue()
	{
		return progressCanvas.getValue();
	}
	
	
}
