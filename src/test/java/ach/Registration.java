/*
 * Lets tests pass the registration check without a person: a helper thread presses OK on boxes as
 * they appear, while the test thread runs the check.
 */
package ach;

import app.file.PropertyStore;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;

/**
 * Passes the registration box as an unregistered user does: it is
 * shown twice, and OK is pressed each time.
 */
public class Registration
{
	public static synchronized void pass() throws InterruptedException
	{
		// Returns at once when PropertyStore already counts any instance.
		if (PropertyStore.getInstanceCount() > 0)
			return;
		Thread presser = new Thread()
		{
			public void run()
			{
				OkBox pressed = null;
				for (int count = 0; count < 2; )
				{
					try { sleep(100); } catch (InterruptedException e) { return; }
					// Polls the current box every 100 ms and presses each new showing one once,
					// stopping after two.
					OkBox box = OkBox.currentOkBox;
					if (box != null && box != pressed && box.isShowing())
					{
						pressOk(box);
						pressed = box;
						count++;
					}
				}
			}
		};
		presser.setDaemon(true);
		presser.start();
		PropertyStore.checkRegistration(null);
		// Waits at most 20 s for the presser; as a daemon thread, it cannot keep the JVM alive.
		presser.join(20000);
	}

	/** presses the box's OK button */
	public static void pressOk(Container box)
	{
		Button ok = findButton(box, "OK");
		ok.dispatchEvent(new ActionEvent(ok, ActionEvent.ACTION_PERFORMED, ok.getLabel()));
	}

	public static Button findButton(Container c, String label)
	{
		for (int i = 0; i < c.getComponentCount(); i++)
		{
			Component comp = c.getComponent(i);
			// Matches by prefix after trimming, depth first; returns null when no button matches.
			if (comp instanceof Button && ((Button)comp).getLabel().trim().startsWith(label))
				return (Button)comp;
			if (comp instanceof Container)
			{
				Button b = findButton((Container)comp, label);
				if (b != null)
					return b;
			}
		}
		return null;
	}
}
