/*
 * Runs a cancellable countdown for an IconButton: run decrements delay once per 50 ms sleep and
 * posts SHOW_TIP_EVENT to the owner only if delay lands on exactly zero, while cancel sets it to
 * -1 so the loop exits silently.
 */
package ach;

import java.awt.Component;
import java.awt.Event;

import javax.swing.JToggleButton;

class DelayTimerThread extends Thread
{
	private IconButton owner = null;
	private int delay = 20;
	private boolean running = false;
	
	public DelayTimerThread(IconButton ib)
	{
		owner = ib;	
	}

	public void startCountdown(int millisecs)
	{
		delay = millisecs;
		// While the countdown is running, a call only resets delay; 20 means roughly 20 × 50 ms =
		// 1 second.
		if (!running) super.start();
	}

	public void run()
	{
		running = true;
		while (delay>0) 
		{
			try { Thread.sleep(50); }
			catch (InterruptedException e) { }
			synchronized (this) { delay--; }
		}
		running = false;
		// Notify the button once the countdown ran out without being cancelled
		if (delay==0 && owner != null)
			owner.postEvent(new Event(owner, IconButton.SHOW_TIP_EVENT, null));
	}
	public synchronized void cancel()
	{ 
		delay = -1; 
	}
	
	static void setToggleState(Component comp, boolean state)
	{
		try
		{	
			if (comp instanceof JToggleButton)
				((JToggleButton)comp).setSelected(state);
		}
		catch (Throwable ex) { }	
	}
}
