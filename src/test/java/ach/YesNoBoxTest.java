package ach;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Label;
import java.util.Vector;

import org.junit.Test;

public class YesNoBoxTest
{
	static void labels(Container c, Vector texts)
	{
		for (int i = 0; i < c.getComponentCount(); i++)
		{
			Component comp = c.getComponent(i);
			if (comp instanceof Label)
				texts.addElement(((Label)comp).getText());
			else if (comp instanceof Container)
				labels((Container)comp, texts);
		}
	}

	@Test
	public void captionIsSplitIntoLines()
	{
		Frame frame = new Frame();
		YesNoBox box = new YesNoBox(frame, "Question", "one\r\ntwo\r\nthree");
		Vector texts = new Vector();
		labels(box, texts);
		assertEquals("[one, two, three]", texts.toString());
		box.dispose();
		frame.dispose();
	}
}
