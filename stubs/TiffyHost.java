/*
 * A Frame acting as applet host: NAME=VALUE arguments become parameters looked up without regard
 * to case, and the working directory is the document and code base.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/*
** TiffyHost:  stand-in for a browser's Java plug-in. A Frame holding a
** TiffyApplet; the command line's NAME=VALUE words are its parameters,
** the current directory its document and code base.
**
**	java TiffyHost Filename=doc.tif Options="thumbnails annotations"
*/

public class TiffyHost extends Frame implements AppletStub, AppletContext
{
TiffyApplet applet = new TiffyApplet();
Hashtable params = new Hashtable();
URL base;

//=========================================================================
public static void main(String[] args) throws MalformedURLException
{
	new TiffyHost(args);
}
//=========================================================================
public TiffyHost(String[] args) throws MalformedURLException
{
	super("Tiffy");
	for(int i = 0; i < args.length; i++)
	{
		int eq = args[i].indexOf('=');
		if(eq > 0) params.put(args[i].substring(0,eq).toUpperCase(),args[i].substring(eq + 1));
	}
	base = new File(System.getProperty("user.dir")).toURI().toURL();
	applet.setStub(this);
	add("Center",applet);
	resize(800,600);
	show();
	applet.init();
	validate();
	applet.start();
}
//=========================================================================
public boolean handleEvent(Event evt)
{
	if(evt.id == Event.WINDOW_DESTROY)
	{
		applet.stop();
		applet.destroy();
		dispose();
		System.exit(0);
	}
	return super.handleEvent(evt);
}
//=========================================================================
public boolean isActive() { return true; }
public URL getDocumentBase() { return base; }
public URL getCodeBase() { return base; }
public String getParameter(String name) { return (String)params.get(name.toUpperCase()); }
public AppletContext getAppletContext() { return this; }
public void appletResize(int width, int height) { }
//=========================================================================
public AudioClip getAudioClip(URL url) { return Applet.newAudioClip(url); }
public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
/**
 * Always null here, while a browser's AppletContext returns the applet of that name on the page.
 */
public Applet getApplet(String name) { return null; }
public Enumeration getApplets()
{
Vector v = new Vector();

	v.addElement(applet);
	return v.elements();
}
public void showDocument(URL url) { showStatus(url.toString()); }
public void showDocument(URL url, String target) { showStatus(url.toString()); }
public void showStatus(String status) { System.out.println(status); }
public void setStream(String key, InputStream stream) { }
public InputStream getStream(String key) { return null; }
public Iterator getStreamKeys() { return new Vector().iterator(); }
}
