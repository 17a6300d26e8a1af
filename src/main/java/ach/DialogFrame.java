package ach;

import java.awt.Frame;

/**
 * Owner frame for dialogs where no Frame encloses the caller;
 * OkBox and YesNoBox dispose it with the dialog.
 */
public class DialogFrame extends Frame
{
	public DialogFrame()
	{
		super("");
	}
}
