/*
 * Applet that shows one image, or a ';'-separated list of images, in an ImagePanel framed by a
 * BevelPanel, and lets page script drive it through the public zoom, load, annotation and
 * thumbnail methods, each of which hands straight to that panel. init reads the Filename and
 * Options parameters and builds the panel. stop cleans the panel up and drops it, and start
 * rebuilds it through init when it is gone, so those public methods need a live panel between
 * start and stop.
 */
import ach.BevelPanel;
import ach.ImagePanel;
import ach.OkBox;
import app.file.ParamUtil;
import ach.image.ImageInfo;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Label;
import java.net.MalformedURLException;
import java.net.URL;

/*
** TiffyApplet:  applet wrapper around an ImagePanel
*/
 
public class TiffyApplet extends Applet
{
ImagePanel imagePanel;

private String m_Filename = "images\\00000083.tif";
private String m_Options = "";

private final String PARAM_Filename = "Filename";
private final String PARAM_Options = "Options";
//=========================================================================
void GetParameters()
{
String param;

	// getParameter returns null for a missing parameter, which keeps the field's default; an empty
	// value still replaces it.
	if ((param = getParameter(PARAM_Filename))!= null) m_Filename =param;
	if ((param = getParameter(PARAM_Options))!= null) m_Options = param;
}
//=========================================================================
public void init()
{
	GetParameters();
	setBackground(java.awt.Color.lightGray);
	setLayout(new BorderLayout());

	//
	// Retrieve the code base location
	//
	ParamUtil.retrieveCodeBase(this);

	try
	{
		// Any ';' sends the whole string, unresolved, to the multi-URL constructor. A single name
		// is first made absolute against the page's document base, e.g. img/a.tif on a page in
		// /docs/ becomes /docs/img/a.tif.
		if(m_Filename.indexOf(';') >=0)
		{
			//
			// multi-url image
			//
			imagePanel = new ImagePanel(this,m_Filename,m_Options,true);
		}
		else
		{
			URL absoluteURL = new URL(getDocumentBase(),m_Filename);
			//
			// Load the image
			//
			imagePanel = new ImagePanel(this,absoluteURL,m_Options,true);
		}

		imagePanel.fitHoriz();
		BevelPanel bPanel = new BevelPanel(2);
		bPanel.add(imagePanel);
		add("Center",bPanel);
	}
	catch(java.net.MalformedURLException mue)
	{
		// A malformed URL leaves imagePanel null and shows this label instead, so every later
		// start runs init again.
		add(new java.awt.Label("Can not access image URL \"" + m_Filename + "\""));
	}
}
//=========================================================================
public void destroy()
{
	if(imagePanel != null)
	{
		try
		{
			// Failures during cleanup are swallowed so destroy still goes on to its remaining
			// step.
			imagePanel.cleanUp();
		}
		catch(Throwable t)
		{
		}
	}
	if(System.getProperty("java.version").equals("1.1.5"))
	{
		//
		// on Java 1.1.5, wait a while before returning
		//
		try
		{
			Thread.sleep(2000);
		}
		catch(InterruptedException e)
		{
		}
	}
}
//=========================================================================
public void start()
{
	if(OkBox.currentOkBox != null)
	{
		OkBox.showCurrentOkBox();
	}
	if(imagePanel == null)
	{
		// stop cleaned up the panel: build it again
		removeAll();
		// removeAll first drops the old bevel panel or error label so init does not add a second
		// copy, and validate then lays out the new one.
		init();
		validate();
	}
}
//=========================================================================
public void stop()
{
	if(OkBox.currentOkBox != null)
	{
		OkBox.currentOkBox.cleanUp();
	}
	if(imagePanel != null)
	{
		imagePanel.cleanUp();
	}
	// Nulling the panel is what makes the next start rebuild it.
	imagePanel = null;
	System.gc();
}
//=========================================================================
public void zoomIn()
{
	imagePanel.zoomIn();
}
//=========================================================================
public void zoomOut()
{
	imagePanel.zoomOut();
}
//=========================================================================
public void zoomTo(double zoomFact)
{
	imagePanel.zoom(zoomFact);
}
//=========================================================================
public void loadImage(String strImgURL)
{
ImageInfo imgInfo;
URL absoluteURL;

	imgInfo = new ImageInfo();
	imgInfo.imgName = strImgURL;
	try
	{
		// A malformed name is only logged; the ImageInfo is still passed on with its name set and
		// no URL.
		absoluteURL = new URL(getDocumentBase(),strImgURL);
		imgInfo.imgURL = absoluteURL;
	}
	catch(java.net.MalformedURLException mue)
	{
		System.err.println(mue.toString());
	}

	imagePanel.loadImage(imgInfo);
}
//---------------------------------------------------------------------------
public void setAnnotations(String annotations)
{
	imagePanel.setAnnotations(annotations);
}
//---------------------------------------------------------------------------
public String getAnnotations(boolean resetModifiedState)
{
	return imagePanel.getAnnotations(resetModifiedState);
}
//---------------------------------------------------------------------------
public void toggleThumbnails()
{
	imagePanel.toggleThumbnails();
}
//---------------------------------------------------------------------------
}
