package ach;

/**
 * Keeps an OkBox in front while it is the current OkBox and showing.
 */
class OkBoxRaiser extends Thread
{
	OkBox box;

	public OkBoxRaiser(OkBox box)
	{
		this.box = box;
		setDaemon(true);
	}

	public void run()
	{
		boolean shown = false;
		while (OkBox.currentOkBox == box)
		{
			try { sleep(500); } catch (InterruptedException e) { return; }
			if (box.isShowing())
			{
				shown = true;
				box.toFront();
			}
			else if (shown)
				break;
		}
	}
}
