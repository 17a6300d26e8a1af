/*
 * Checks that YesNoBox shows each CRLF-separated part of its caption as its own label, found
 * through LicenseTest.after.
 */
package ach;

import static org.junit.Assert.assertNotNull;

import java.awt.Frame;

import org.junit.Test;

public class YesNoBoxTest
{
	@Test
	public void captionIsSplitIntoLines()
	{
		Frame frame = new Frame();
		YesNoBox box = new YesNoBox(frame, "Question", "one\r\ntwo\r\nthree");
		String[] lines = {"one", "two", "three"};
		for (int i = 0; i < lines.length; i++)
			assertNotNull(lines[i], LicenseTest.after(box, lines[i]));
		box.dispose();
		frame.dispose();
	}
}
