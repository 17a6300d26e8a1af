package ach;

import ach.image.EMemImageSource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.image.ImageObserver;

/*
** ImagePanel2:  a catalog thumbnail, the image fitted into an ImgCanvas
** with its description under it. The observer hears once when the
** thumbnail is done, failed or aborted.
*/
public class ImagePanel2 extends Panel
{
ImgCanvas canvas;
ImageObserver observer;
Image image = null;
Image shown = null;		// the image on the canvas
int hints;
Dimension imageSize = null;
boolean done = false;

//-------------------------------------------------
//
//-------------------------------------------------
public ImagePanel2(String name,String description,Dimension thumbSize,ImageObserver observer)
{
	super(new BorderLayout());
	setName(name);
	this.observer = observer;
	canvas = new ImgCanvas(this,this);
	canvas.resize(thumbSize);
	add("Center",canvas);
	if(description != null)
	{
		add("South",new Label(description,Label.CENTER));
	}
}
//-------------------------------------------------
// size of the image, null until it is known
//-------------------------------------------------
public Dimension getImageSize()
{
	return imageSize;
}
//-------------------------------------------------
//
//-------------------------------------------------
public void startLoading(Image image,int hints)
{
	this.image = image;
	this.hints = hints;
	if(prepareImage(image,this))	// produced already
	{
		imageUpdate(image,WIDTH | HEIGHT | ALLBITS,0,0,image.getWidth(null),image.getHeight(null));
	}
}
//-------------------------------------------------
//
//-------------------------------------------------
public void showError(String message)
{
	canvas.drawError(message);
}
//-------------------------------------------------
//
//-------------------------------------------------
public void abortLoading()
{
	if(image != null && image.getSource() instanceof EMemImageSource)
	{
		((EMemImageSource)image.getSource()).abort();
	}
	finish(image,ABORT,0,0,0,0);
}
//-------------------------------------------------
// tells the observer once that the thumbnail is done, failed or aborted
//-------------------------------------------------
void finish(Image img,int infoFlag,int x,int y,int width,int height)
{
	synchronized(this)
	{
		if(done)
		{
			return;
		}
		done = true;
	}
	if((infoFlag & ERROR) != 0)
	{
		showError(DemoLocal.s_fileNotFoundOrError);
	}
	if(observer != null)
	{
		observer.imageUpdate(img,infoFlag,x,y,width,height);
	}
}
//-------------------------------------------------
// the image's own updates until its size is known,
// then those of the image the canvas shows
//-------------------------------------------------
@Override
public boolean imageUpdate(Image img,int infoFlag,int x,int y,int width,int height)
{
	if(img == shown || (shown == null && (infoFlag & (ERROR | ABORT)) != 0))
	{
		if((infoFlag & (ALLBITS | FRAMEBITS | ERROR | ABORT)) != 0)
		{
			finish(img,infoFlag,x,y,width,height);
		}
		return !done;
	}
	if(img != image || (infoFlag & (WIDTH | HEIGHT)) != (WIDTH | HEIGHT))
	{
		return shown == null;
	}
	synchronized(this)
	{
		if(shown != null)
		{
			return false;
		}
		imageSize = new Dimension(width,height);
		canvas.fitInImage(image,imageSize,hints);
		shown = canvas.imgComponent.img;
	}
	if(prepareImage(shown,this))
	{
		finish(shown,ALLBITS,0,0,width,height);
	}
	return shown == image && !done;
}
//-------------------------------------------------
}
