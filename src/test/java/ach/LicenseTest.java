/*
 * Tests licensing while unregistered: the name encoding round trip, the refusal of PNG decoding,
 * and how the registration dialog handles a typed serial number. The dialog test runs
 * PropertyStore.showDialog on threads of its own and finds boxes by the label text they show,
 * through waitForBox and after. It presses buttons by dispatching action events, so no person is
 * needed.
 */
package ach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.file.PropertyStore;
import app.image.png.PngToolkit;

import java.awt.AWTException;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

public class LicenseTest
{
	@BeforeClass
	public static void register() throws Exception
	{
		Registration.pass();
	}

	@Test
	public void namesAreEncodedAndDecoded()
	{
		String name = "Jan Kowalski, Sp. z o.o.";
		// A name with a comma, spaces and dots must change under encoding and come back unchanged.
		String encoded = LicenseUtil.encodeString(name);
		assertFalse(name.equals(encoded));
		assertEquals(name, LicenseUtil.decodeString(encoded));
	}

	@Test
	public void pngIsRefusedToUnregisteredUser() throws Exception
	{
		File png = File.createTempFile("trial", ".png");
		png.deleteOnExit();
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		try
		{
			// The user is still unregistered after Registration.pass, so decoding must throw with
			// the trial message.
			PngToolkit.getImageProducer(png.getPath());
			throw new AssertionError("PNG decoded without registration");
		}
		catch (AWTException e)
		{
			assertEquals(UiText.trialExpiredMessage, e.getMessage());
		}
	}

	@Test(timeout = 30000)
	public void typedSerialNumberIsRefused() throws Exception
	{
		Thread dialog = showDialog();
		OkBox box = waitForBox(null, UiText.licenseInfoTitle);
		Thread second = showDialog();	// waits for the first box, as at the start
		Button register = Registration.findButton(box, UiText.registerLabel);
		register.dispatchEvent(new ActionEvent(register, ActionEvent.ACTION_PERFORMED, ""));
		// Each field is found as the component laid out right after its label.
		TextField serial = (TextField)after(box, UiText.serialNumberLabel + ":");
		serial.setText("12345678");
		((TextField)after(box, UiText.licenseeLabel + ":")).setText("Jan Kowalski");

		final OkBox registration = box;
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				Registration.pressOk(registration);	// as a click does
			}
		});
		// A wrong number opens a second box whose label joins the serial-number and invalid
		// labels.
		OkBox refusal = waitForBox(null, UiText.serialNumberLabel + " " + UiText.invalidLabel);
		Registration.pressOk(refusal);
		// The refusal leaves the user unregistered and the registration box open for another try.
		assertFalse(PropertyStore.isRegistered());
		assertTrue(box.isShowing());
		serial.setText("");	// without a number OK closes the box
		Registration.pressOk(box);
		// Closing the box ends the first showDialog; the second then shows a box of its own, told
		// apart from the first by waitForBox.
		dialog.join(10000);
		assertFalse(dialog.isAlive());
		Registration.pressOk(waitForBox(box, UiText.licenseInfoTitle));
		second.join(10000);
		assertFalse(second.isAlive());
	}

	static Thread showDialog()
	{
		Thread dialog = new Thread()
		{
			public void run()
			{
				PropertyStore.showDialog(null);
			}
		};
		dialog.start();
		return dialog;
	}

	/** a showing box other than old that holds the text */
	static OkBox waitForBox(OkBox old, String text) throws InterruptedException
	{
		// There is no limit of its own: a box that never shows is caught by the test's timeout.
		while (true)
		{
			Window[] windows = Window.getWindows();
			for (int i = 0; i < windows.length; i++)
				if (windows[i] instanceof OkBox && windows[i] != old && windows[i].isShowing()
						&& after(windows[i], text) != null)
					return (OkBox)windows[i];
			Thread.sleep(100);
		}
	}

	/** the component after the label with that text, or the label itself when last */
	static Component after(Container c, String text)
	{
		// Searches depth first through nested containers and returns null when no label has
		// exactly that text.
		for (int i = 0; i < c.getComponentCount(); i++)
		{
			Component comp = c.getComponent(i);
			if (comp instanceof Label && ((Label)comp).getText().equals(text))
				return (i + 1 < c.getComponentCount()) ? c.getComponent(i + 1) : comp;
			if (comp instanceof Container)
			{
				Component found = after((Container)comp, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
