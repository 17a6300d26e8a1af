/*
 * Builds PNG ImageProducers for Toolkit.createImage() from either a file name or a URL. Each
 * method first runs a registration check that refuses service once a fixed cutoff date has passed
 * without registration. It then opens a stream and hands it to PngImageProducer. I/O failures and
 * missing-class linkage errors are turned into AWTException, so callers handle one exception type.
 */
package app.image.png;

import app.file.PropertyStore;
import ach.UiText;

import java.awt.AWTException;
import java.awt.image.ImageProducer;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class PngToolkit {

	/**
	 * Shared message used by both methods when the decoder classes cannot be linked at runtime.
	 */
	static String errorMessage = "No PNG-Decoder available - please install required classes.";

	/**
	 * Static method which create a ImageProducer to be used with Toolkit.createImage().
	 */
	public static ImageProducer getImageProducer(String fileName) throws AWTException {

		try {
			if (false) throw new ClassNotFoundException();
			Object is1 = null;
			Object is2 = null;
			int result = PropertyStore.checkRegistration(null);
			Date today = new Date(System.currentTimeMillis());
			// A checkRegistration result below 1 counts as unregistered, and such callers are
			// blocked only after the cutoff date.
			if (result < 1 && today.after(new Date(108, 0, 31)))
			throw new AWTException(UiText.trialExpiredMessage);
			try {
				// This method does not close the stream it opens; it passes it to the producer.
				return new PngImageProducer(new FileInputStream(fileName));
			} catch (IOException e) {
				throw new AWTException(e.toString());
			}
		} catch (NoSuchMethodError e1) {
  			// Linkage errors from an absent or mismatched decoder class end up here and are
  			// reported with errorMessage.
  			throw new AWTException(errorMessage);
		} catch (NoClassDefFoundError e1) {
			throw new AWTException(errorMessage);
		} catch (ClassNotFoundException e2) {
			throw new AWTException(errorMessage);
		}
	}

	/**
	 * Static method which create a ImageProducer to be used with Toolkit.createImage().
	 */
	public static ImageProducer getImageProducer(URL url) throws AWTException {

try {
		if (false) throw new ClassNotFoundException();
		Object is1 = null;
		Object is2 = null;
String filename = null;
String s = url.toString();
int slash = s.lastIndexOf('/');
if (slash >= 0) {
  filename = s.substring(slash + 1);
}
		int result = PropertyStore.checkRegistration(null);
		Date today = new Date(System.currentTimeMillis());
		// Same registration gate as the file-name overload.
		if (result < 1 && today.after(new Date(108, 0, 31)))
			throw new AWTException(UiText.trialExpiredMessage);
		try {
			// Failures from openStream are rethrown as AWTException carrying the exception's text;
			// MalformedURLException is a subclass of IOException.
			return new PngImageProducer(url.openStream());
		}
		catch (MalformedURLException e) {
			
      throw new AWTException(e.toString());
      
		}
		catch (IOException e1) {
      throw new AWTException(e1.toString());

		}
} catch (NoSuchMethodError e1) {
  throw new AWTException(errorMessage);
} catch (NoClassDefFoundError e1) {
  throw new AWTException(errorMessage);
} catch (ClassNotFoundException e2) {
  throw new AWTException(errorMessage);
}
	}
}
