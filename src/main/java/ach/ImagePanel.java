/*
 * Shows the pages of one or more documents one after another, with zoom, scrolling, printing,
 * thumbnails and page annotations. Each page is requested through showPage, which records the
 * target document and page and then calls loadImage; the ImageInfo builds its producer either on a
 * daemon thread or on the caller's thread, with this panel passed as its observer.
 * imageProducerUpdate turns the producer into an Image, and imageUpdate records the page size once
 * it is known. updateView then scales the page, sets the scroll bars and draws the page with its
 * shapes. docIndex, page, pageCounts and shapeLists are shared by all of these methods, and
 * shapeLists is indexed by the page's position among every document's pages.
 */
package ach;

import app.file.ParamUtil;
import ach.image.EMemImageSource;
import ach.image.ImageInfo;
import ach.image.ImgProdObserver;
import app.vectorGraphics.Annotations;
import app.vectorGraphics.GraphicEditor;
import app.vectorGraphics.ShapeList;
import app.vectorGraphics.Stamp;
import print.image.TiledImagePrinter;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.ImageProducer;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

/*
** ImagePanel:  the viewer. The page on an ImgCanvas with scroll bars,
** a toolbar, keys, annotations, printing, navigation and thumbnails.
** A document's pages follow one another, and so do the documents.
*/
public class ImagePanel extends Panel implements ImgProdObserver,Scrollable,ComponentListener
{
//-------------------------------------------------
// Member variables
//-------------------------------------------------
static final int FIT_NONE = 0;
/**
 * The fit modes make updateView recompute zoomFactor from the view size on every call; FIT_NONE
 * leaves it as it is.
 */
static final int FIT_WIDTH = 1;
static final int FIT_WINDOW = 2;

/**
 * Each zoom step multiplies or divides the factor, so 1.0 becomes 1.25, then 1.5625, and one
 * zoomOut from 1.25 gives 1.0 again.
 */
static final double ZOOM_STEP = 1.25;
/**
 * The key under which the editor's stamps are read from and written back to the saved properties.
 */
static final String STAMPS_KEY = "STAMPS";

/**
 * The entries must stay in the same order as toolIcons and toolTips in initialize, because
 * toolButtons[i] selects toolModes[i].
 */
static final int[] toolModes = {GraphicEditor.POINTERMODE,GraphicEditor.RECTANGLEMODE,
								GraphicEditor.OVALMODE,GraphicEditor.POLYGONMODE,
								GraphicEditor.TEXTMODE,GraphicEditor.MEMOMODE,
								GraphicEditor.STAMPMODE};

Applet applet;
/**
 * When true, each page's producer is built on a daemon thread, and thumbnails are also handed this
 * flag.
 */
boolean async;

ImageInfo[] documents;
/**
 * A count stays 0 until that document's first producer update arrives, and page stepping treats 0
 * as one page.
 */
int[] pageCounts;
int docIndex = 0;
/**
 * The page number starts at 1.
 */
int page = 1;

/**
 * The size of this panel is the view size used by updateView, and its resize events trigger a
 * redraw.
 */
Panel viewPanel = new Panel(new BorderLayout());
ImgCanvas canvas;
SmartScrollPane scrollPane;
Panel bars = new Panel(new GridLayout(0,1));
Panel toolbar = new Panel(new FlowLayout(FlowLayout.LEFT,2,2));
Panel annotationBar = new Panel(new FlowLayout(FlowLayout.LEFT,2,2));

ImageProducer source = null;
Image image = null;
/**
 * This is a cache keyed by contentSize and scaledHints, and it is rebuilt only when either of them
 * changes.
 */
Image scaledImage = null;
Dimension imageSize = null;
Dimension contentSize = new Dimension(0,0);
int scaledHints;
/**
 * The fit modes overwrite this factor, while zoom sets it directly.
 */
double zoomFactor = 1.0;
int fitMode = FIT_NONE;
int hints = Image.SCALE_FAST;
Rectangle imageRect = new Rectangle();		// where the page stands on the canvas

/**
 * These lists grow on demand in currentShapeList and hold one list per page across all documents.
 */
ShapeList[] shapeLists = new ShapeList[0];
GraphicEditor editor = null;
Hashtable props = null;
/**
 * The previous mouse point, so each drag reports its segment from the last position.
 */
Point lastPoint = new Point();

CatalogPanel catalog = null;
NavDialog navDialog = null;

IconButton zoomInButton,zoomOutButton,origSizeButton,fitButton,navButton,printButton;
IconButton firstButton,backButton,forwardButton,smoothButton,thumbsButton,annotButton,helpButton;
IconButton settingsButton;
IconButton[] toolButtons = new IconButton[toolModes.length];
ButtonGroup toolGroup = new ButtonGroup();

//-------------------------------------------------
//
//-------------------------------------------------
public ImagePanel(Applet applet,URL url,String options,boolean async)
{
	// A single document is opened, and its display name is the full URL text.
	ImageInfo imgInfo = new ImageInfo();
	imgInfo.imgName = url.toString();
	imgInfo.imgURL = url;
	initialize(applet,new ImageInfo[] {imgInfo},options,async);
}
//-------------------------------------------------
// names separated by ';', relative to the document base
//-------------------------------------------------
public ImagePanel(Applet applet,String names,String options,boolean async) throws MalformedURLException
{
// Each entry resolves against the applet's document base, and a malformed one throws before any UI
// is built.
String[] parts = ParamUtil.retrieveParameters(names,';');
ImageInfo[] docs = new ImageInfo[parts.length];

	for(int i=0; i<parts.length; i++)
	{
		docs[i] = new ImageInfo();
		docs[i].imgName = parts[i];
		docs[i].imgURL = new URL(applet.getDocumentBase(),parts[i]);
	}
	initialize(applet,docs,options,async);
}
//-------------------------------------------------
//
//-------------------------------------------------
void initialize(Applet applet,ImageInfo[] docs,String options,boolean async)
{
boolean showThumbs = false;
boolean showAnnotations = false;
String[] words = ParamUtil.retrieveParameters(options);

	this.applet = applet;
	this.async = async;
	setLayout(new BorderLayout());

	// viewPanel must already exist here, because the canvas is created on it and layout events are
	// observed there.
	canvas = new ImgCanvas(viewPanel,this);
	scrollPane = new SmartScrollPane(0,1,0,1,0,1,0,1);
	viewPanel.add("Center",canvas);
	viewPanel.addComponentListener(this);
	add("Center",viewPanel);

	zoomInButton = addButton(toolbar,"zoomin",DemoLocal.s_zoomIn);
	zoomOutButton = addButton(toolbar,"zoomout",DemoLocal.s_zoomOut);
	origSizeButton = addButton(toolbar,"zoom11",DemoLocal.s_origSize);
	fitButton = addButton(toolbar,"fit",DemoLocal.s_fitInWindow);
	navButton = addButton(toolbar,"nav",DemoLocal.s_navigation);
	printButton = addButton(toolbar,"print",DemoLocal.s_print);
	toolbar.add(new IconButton(null));
	firstButton = addButton(toolbar,"first",DemoLocal.s_firstPage);
	backButton = addButton(toolbar,"prev",DemoLocal.s_pageBack);
	forwardButton = addButton(toolbar,"next",DemoLocal.s_pageFwd);
	toolbar.add(new IconButton(null));
	smoothButton = addButton(toolbar,"smooth",DemoLocal.s_scaleSmooth);
	thumbsButton = addButton(toolbar,"thumbs",DemoLocal.s_preview);
	annotButton = addButton(toolbar,"annot",DemoLocal.s_Annotations);
	helpButton = addButton(toolbar,"help",DemoLocal.s_help);
	// These three buttons keep an on/off state that their toggle methods set back after each
	// change.
	smoothButton.setToggleMode(true);
	thumbsButton.setToggleMode(true);
	annotButton.setToggleMode(true);

	String[] toolIcons = {"select","rect","oval","polygon","text","memo","stamp"};
	String[] toolTips = {DemoLocal.s_select,DemoLocal.s_Rectangle,DemoLocal.s_Oval,DemoLocal.s_Polygon,
						 DemoLocal.s_Text,DemoLocal.s_Memo,DemoLocal.s_Stamp};
	// The loop assumes toolIcons and toolTips have as many entries as toolModes.
	for(int i=0; i<toolButtons.length; i++)
	{
		toolButtons[i] = addButton(annotationBar,toolIcons[i],toolTips[i]);
		toolButtons[i].setToggleMode(true);
		toolGroup.add(toolButtons[i]);
	}
	settingsButton = addButton(annotationBar,"settings",DemoLocal.s_Settings);
	// Only the main toolbar is shown at first, and toggleAnnotations adds or removes annotationBar
	// beneath it.
	bars.add(toolbar);
	add("North",bars);

	// Option words match without regard to case, and unknown words are ignored.
	for(int i=0; i<words.length; i++)
	{
		if(words[i].equalsIgnoreCase("smooth"))
		{
			hints = Image.SCALE_SMOOTH;
			smoothButton.setToggleState(true);
		}
		showThumbs |= words[i].equalsIgnoreCase("thumbnails");
		showAnnotations |= words[i].equalsIgnoreCase("annotations");
	}

	// documents must be set before showPage(0,1), which reads documents[0].
	documents = docs;
	pageCounts = new int[docs.length];
	showPage(0,1);
	// The annotations are toggled after the first page is requested, so the new editor binds to
	// that page's shape list.
	if(showAnnotations)
	{
		toggleAnnotations();
	}
	if(showThumbs)
	{
		toggleThumbnails();
	}
}
//-------------------------------------------------
//
//-------------------------------------------------
IconButton addButton(Panel bar,String icon,String tip)
{
// The icon file name is the icon name plus ".gif", so "zoomin" loads "zoomin.gif".
IconButton button = new IconButton(icon + ".gif",tip);

	bar.add(button);
	return button;
}
//-------------------------------------------------
// the Frame enclosing the applet, else a DialogFrame
//-------------------------------------------------
Frame getFrame()
{
	// The loop walks up the parent chain from this panel to the first enclosing Frame.
	for(Component c = this; c != null; c = c.getParent())
	{
		if(c instanceof Frame)
		{
			return (Frame)c;
		}
	}
	// A fresh DialogFrame is created on each call that finds no Frame.
	return new DialogFrame();
}
//-------------------------------------------------
// Pages
//-------------------------------------------------
public void loadImage(ImageInfo imgInfo)
{
boolean known = false;

	// Documents are compared by identity, not by name.
	for(int i=0; i<documents.length; i++)
	{
		known |= (documents[i] == imgInfo);
	}
	// An unknown document replaces the whole list, which resets page counts, the position and all
	// annotations.
	if(!known)	// another document
	{
		documents = new ImageInfo[] {imgInfo};
		pageCounts = new int[1];
		docIndex = 0;
		setShapeLists(new ShapeList[0]);
	}
	// The page to show comes from the ImageInfo itself, which showPage sets beforehand.
	page = imgInfo.page;
	imgInfo.setAsynchronousTools(getToolkit(),this,async);
	// The result arrives later through imageProducerUpdate in either branch; only the thread that
	// builds the producer differs.
	if(async)
	{
	Thread thread = new Thread(imgInfo);

		thread.setDaemon(true);
		thread.start();
	}
	else
	{
		imgInfo.createImageProducer();
	}
}
//-------------------------------------------------
//
//-------------------------------------------------
void showPage(int doc,int newPage)
{
	// The target is recorded before loading, so the staleness test in imageProducerUpdate accepts
	// only updates for this document and page.
	docIndex = doc;
	page = newPage;
	documents[doc].page = newPage;
	if(editor != null)
	{
		// The editor is rebound to the shape list of the new position, since currentShapeList
		// reads docIndex and page.
		editor.setShapeList(currentShapeList());
	}
	loadImage(documents[doc]);
}
//-------------------------------------------------
// {document,page} steps pages away, across the documents;
// null past either end
//-------------------------------------------------
int[] stepPage(int steps)
{
// With counts {3,2} at document 0 page 3, one step gives newPage 4, which is above 3, so it
// becomes page 1 of document 1. From there, -1 gives page 0, which moves back to document 0 and
// adds 3 to give page 3.
int doc = docIndex;
int newPage = page + steps;

	while(newPage > Math.max(pageCounts[doc],1))
	{
		newPage -= Math.max(pageCounts[doc],1);
		if(++doc >= documents.length)
		{
			return null;
		}
	}
	// Stepping back uses the earlier document's count, so the subtraction order differs from
	// stepping forward.
	while(newPage < 1)
	{
		if(--doc < 0)
		{
			return null;
		}
		newPage += Math.max(pageCounts[doc],1);
	}
	return new int[] {doc,newPage};
}
//-------------------------------------------------
//
//-------------------------------------------------
void turnPage(int steps)
{
int[] target = stepPage(steps);

	// Past either end, nothing changes.
	if(target != null)
	{
		showPage(target[0],target[1]);
	}
}
//-------------------------------------------------
// index of the page among all the documents' pages
//-------------------------------------------------
int pageIndex()
{
// With counts {3,2} and position document 1 page 2, the index is 1 + 3 = 4.
int index = page - 1;

	for(int i=0; i<docIndex; i++)
	{
		index += Math.max(pageCounts[i],1);
	}
	return index;
}
//-------------------------------------------------
// called from ImgProdObserver
//-------------------------------------------------
@Override
public void imageProducerUpdate(ImageProducer ip,String status,ImageInfo imgInfo)
{
	// The update belongs to a document or page that is no longer wanted, so its producer is
	// stopped if it can be aborted.
	if(imgInfo != documents[docIndex] || imgInfo.page != page)
	{
		// stale update
		if(ip instanceof EMemImageSource)
		{
			((EMemImageSource)ip).abort();
		}
		return;
	}
	// The first real update tells how many pages the document has, and stepPage needs that count.
	pageCounts[docIndex] = imgInfo.numPages;
	// Any production still running for the previous page is stopped before it is replaced.
	if(source instanceof EMemImageSource)
	{
		((EMemImageSource)source).abort();
	}
	// The navigation dialog was built on the old source, so it is closed.
	if(navDialog != null)
	{
		navDialog.dispose();
		navDialog = null;
	}
	// The lock matches the synchronized updateView, so a redraw never sees the new source together
	// with the old sizes.
	synchronized(this)
	{
		source = ip;
		image = null;
		scaledImage = null;
		imageSize = null;
	}
	// A non-empty status is an error message, which is drawn in place of the page.
	if(status != null && status.length() > 0)
	{
		canvas.drawError(status);
		return;
	}
	image = createImage(ip);
	// prepareImage returns true when the image is already complete, and in that case no callback
	// follows, so the full set of flags is delivered by hand.
	if(prepareImage(image,this))	// produced already
	{
		imageUpdate(image,WIDTH | HEIGHT | ALLBITS,0,0,image.getWidth(null),image.getHeight(null));
	}
}
//-------------------------------------------------
// called from ImageObserver until the page is complete;
// an image nobody watches any more is aborted
//-------------------------------------------------
@Override
public boolean imageUpdate(Image img,int infoFlag,int x,int y,int width,int height)
{
	// Updates for an image already replaced are ignored, and returning false stops them.
	if(img != image)
	{
		return false;
	}
	if((infoFlag & (ERROR | ABORT)) != 0)
	{
		canvas.drawError(DemoLocal.s_fileNotFoundOrError);
		return false;
	}
	// The size is taken only once, at the first update that carries both width and height, and
	// only then does the view get drawn.
	if(imageSize == null && (infoFlag & (WIDTH | HEIGHT)) == (WIDTH | HEIGHT))
	{
		imageSize = new Dimension(width,height);
		updateView();
	}
	// Returning true keeps the updates coming until ALLBITS reports the page complete.
	return (infoFlag & ALLBITS) == 0;
}
//-------------------------------------------------
// Zoom and scroll
//-------------------------------------------------
public void fitHoriz()
{
	fitMode = FIT_WIDTH;
	updateView();
}
//-------------------------------------------------
//
//-------------------------------------------------
public void zoomIn()
{
	zoom(zoomFactor * ZOOM_STEP);
}
//-------------------------------------------------
//
//-------------------------------------------------
public void zoomOut()
{
	zoom(zoomFactor / ZOOM_STEP);
}
//-------------------------------------------------
//
//-------------------------------------------------
public void zoom(double zoomFact)
{
	// An explicit zoom leaves any fit mode.
	fitMode = FIT_NONE;
	zoomFactor = zoomFact;
	updateView();
}
//-------------------------------------------------
//
//-------------------------------------------------
void toggleSmooth()
{
	hints = (hints == Image.SCALE_SMOOTH) ? Image.SCALE_FAST : Image.SCALE_SMOOTH;
	smoothButton.setToggleState(hints == Image.SCALE_SMOOTH);
	updateView();
}
//-------------------------------------------------
// scales the page, sets the scroll bars and draws the page and its shapes
//-------------------------------------------------
synchronized void updateView()
{
// Drawing needs the view size, so nothing is drawn until the page size is known and the panel has
// been laid out.
Dimension view = viewPanel.size();

	if(imageSize == null || view.width <= 0 || view.height <= 0)
	{
		return;
	}
	if(fitMode == FIT_WINDOW)
	{
		// With an 800x600 view and a 1600x2400 page, the factor is min(0.5, 0.25) = 0.25.
		zoomFactor = Math.min((double)view.width / imageSize.width,(double)view.height / imageSize.height);
	}
	else if(fitMode == FIT_WIDTH)
	{
		zoomFactor = (double)view.width / imageSize.width;
	}
	Dimension content = zoomedSize();
	scrollPane.updateScrollbars(viewPanel,content);
	// When a vertical scroll bar appears, the visible width shrinks below the content width, so
	// the factor is recomputed from the narrower width and the bars are set again.
	if(fitMode == FIT_WIDTH && scrollPane.getVisibleWidth(viewPanel) != content.width)
	{
		// less the vertical scroll bar
		zoomFactor = (double)scrollPane.getVisibleWidth(viewPanel) / imageSize.width;
		content = zoomedSize();
		scrollPane.updateScrollbars(viewPanel,content);
	}
	// Rescaling happens only when no scaled copy exists, the zoomed size changed or the smoothing
	// hint changed.
	if(scaledImage == null || !content.equals(contentSize) || scaledHints != hints)
	{
		// Only a scaled copy is flushed, never the original page image.
		if(scaledImage != null && scaledImage != image)
		{
			scaledImage.flush();
		}
		contentSize = content;
		scaledHints = hints;
		// At exactly the page size, the original image is drawn without scaling.
		scaledImage = content.equals(imageSize) ? image : image.getScaledInstance(content.width,content.height,hints);
	}

	// The page origin lies at the negative scroll offsets, so scrolling right moves the page left.
	imageRect = new Rectangle(-scrollPane.getHorizValue(viewPanel,content.width),
							  -scrollPane.getVertValue(viewPanel,content.height),
							  content.width,content.height);
	canvas.setBackgroundExclusion(imageRect.x,imageRect.y,imageRect.width,imageRect.height);
	ShapeList shapeList = currentShapeList();
	// Shapes are placed relative to the page rectangle, so they follow both zoom and scrolling.
	shapeList.applyBounds(imageRect);
	canvas.drawShapes(shapeList);
	canvas.drawImage(scaledImage,imageRect.x,imageRect.y);

	if(navDialog != null)
	{
		// The visible area is converted back to page pixels: at zoom 0.5 with imageRect.x at -200,
		// x becomes 400. The result is then clipped to the page.
		Rectangle viewRect = new Rectangle((int)(-imageRect.x / zoomFactor),(int)(-imageRect.y / zoomFactor),
										   (int)(scrollPane.getVisibleWidth(viewPanel) / zoomFactor),
										   (int)(scrollPane.getVisibleHeight(viewPanel) / zoomFactor));
		navDialog.setViewRect(viewRect.intersection(new Rectangle(imageSize)));
	}
}
//-------------------------------------------------
//
//-------------------------------------------------
Dimension zoomedSize()
{
	// Each side is rounded and held at least 1, so 1000 pixels at 0.333 become 333 and a tiny zoom
	// never gives an empty image.
	return new Dimension(Math.max((int)Math.round(imageSize.width * zoomFactor),1),
						 Math.max((int)Math.round(imageSize.height * zoomFactor),1));
}
//-------------------------------------------------
// called from NavDialog, in page pixels
//-------------------------------------------------
@Override
public void scrollAbs(int x,int y)
{
	// Page pixels become content pixels, so x 400 at zoom 0.5 scrolls to 200.
	scrollPane.setHorizValue((int)(x * zoomFactor),viewPanel,contentSize.width);
	scrollPane.setVertValue((int)(y * zoomFactor),viewPanel,contentSize.height);
	updateView();
}
//-------------------------------------------------
//
//-------------------------------------------------
void showNavigation()
{
	// Any open dialog is closed first, so at most one exists.
	if(navDialog != null)
	{
		navDialog.dispose();
		navDialog = null;
	}
	// The dialog opens only for an EMemImageSource page whose size is already known; otherwise the
	// button just closes it.
	if(source instanceof EMemImageSource && imageSize != null)
	{
		navDialog = new NavDialog(getFrame(),this,(EMemImageSource)source,new Dimension(160,160));
		updateView();
	}
}
//-------------------------------------------------
// Annotations
//-------------------------------------------------
ShapeList currentShapeList()
{
int index = pageIndex();

	// With 2 lists and index 4, a 5-slot array keeps the first two and fills slots 2 to 4 with
	// empty lists.
	if(index >= shapeLists.length)
	{
	ShapeList[] lists = new ShapeList[index + 1];

		System.arraycopy(shapeLists,0,lists,0,shapeLists.length);
		for(int i=shapeLists.length; i<lists.length; i++)
		{
			lists[i] = new ShapeList();
		}
		shapeLists = lists;
	}
	return shapeLists[index];
}
//-------------------------------------------------
//
//-------------------------------------------------
void setShapeLists(ShapeList[] lists)
{
	// The lists are replaced as a whole, then the editor is rebound and the view redrawn.
	shapeLists = lists;
	if(editor != null)
	{
		editor.setShapeList(currentShapeList());
	}
	updateView();
}
//-------------------------------------------------
//
//-------------------------------------------------
public void setAnnotations(String xml)
{
	setShapeLists(new Annotations().createShapeLists(xml));
}
//-------------------------------------------------
//
//-------------------------------------------------
public String getAnnotations(boolean resetModifiedState)
{
	// Modified flags are cleared before serializing when the caller asks for it.
	if(resetModifiedState)
	{
		for(int i=0; i<shapeLists.length; i++)
		{
			shapeLists[i].resetModifiedState();
		}
	}
	// Every page's list is serialized, not just the current one.
	return Annotations.getXMLRepresentation(shapeLists,null);
}
//-------------------------------------------------
// shows or hides the annotation tools
//-------------------------------------------------
void toggleAnnotations()
{
	// The editor is created on first use, together with the saved properties, and falls back to a
	// single default stamp when none was saved.
	if(editor == null)
	{
		props = ParamUtil.loadProps(this);
		Stamp[] stamps = (Stamp[])props.get(STAMPS_KEY);
		if(stamps == null)
		{
			stamps = new Stamp[] {new Stamp(DemoLocal.s_Stamp,Stamp.TEXT,"%DATE %TIME")};
		}
		editor = new GraphicEditor(getFrame());
		editor.setStamps(stamps);
		editor.setShapeList(currentShapeList());
	}
	// A bar without a parent is hidden; showing it selects the pointer tool, and hiding it
	// disables the editor.
	if(annotationBar.getParent() == null)
	{
		bars.add(annotationBar);
		selectTool(toolButtons[0]);
	}
	else
	{
		bars.remove(annotationBar);
		editor.setMode(GraphicEditor.DISABLED,canvas.getGraphics());
	}
	annotButton.setToggleState(annotationBar.getParent() != null);
	// validate lays out the bars again after adding or removing a row.
	validate();
}
//-------------------------------------------------
//
//-------------------------------------------------
void selectTool(IconButton button)
{
	// The clicked button's index selects the matching editor mode, and only the pointer and
	// polygon tools show a help text.
	for(int i=0; i<toolButtons.length; i++)
	{
		if(toolButtons[i] == button)
		{
			toolGroup.setSelected(button,true);
			editor.setMode(toolModes[i],canvas.getGraphics());
			if(toolModes[i] == GraphicEditor.POINTERMODE)
			{
				applet.showStatus(DemoLocal.s_PointerHelp);
			}
			else if(toolModes[i] == GraphicEditor.POLYGONMODE)
			{
				applet.showStatus(DemoLocal.s_PolygonHelp);
			}
		}
	}
}
//-------------------------------------------------
//
//-------------------------------------------------
void requestShapeProps()
{
	// editor and props exist here, because the settings button sits on annotationBar, which is
	// only shown after toggleAnnotations has created both.
	editor.requestShapeProps();
	props.put(STAMPS_KEY,editor.getStamps());
	ParamUtil.saveProps(props,this);
}
//-------------------------------------------------
// mouse on the canvas, in canvas coordinates
//-------------------------------------------------
boolean canvasMouse(Event evt,int x,int y)
{
Graphics g;
boolean repaint = false;

	// Any press gives the canvas the focus, even when annotations are off.
	if(evt.id == Event.MOUSE_DOWN)
	{
		canvas.requestFocus();
	}
	// Without an active editor, false lets the event go on to other handlers.
	if(editor == null || editor.getMode() == GraphicEditor.DISABLED)
	{
		return false;
	}
	g = canvas.getGraphics();
	switch(evt.id)
	{
		case Event.MOUSE_DOWN:
			repaint = editor.handleMouseDown(x,y,evt.modifiers,evt.clickCount,g);
			// The press point starts the first drag segment.
			lastPoint = new Point(x,y);
			break;
		case Event.MOUSE_DRAG:
			editor.handleMouseDrag(lastPoint.x,lastPoint.y,x,y,evt.modifiers,g);
			lastPoint = new Point(x,y);
			break;
		case Event.MOUSE_UP:
			repaint = editor.handleMouseUp(x,y,evt.modifiers,g);
			// A finished edit that changed the shapes redraws the view.
			if(repaint)
			{
				updateView();
			}
			break;
		default:
			// Other event kinds still dispose the Graphics before returning unhandled.
			g.dispose();
			return false;
	}
	g.dispose();
	if(repaint)
	{
		canvas.repaint();
	}
	return true;
}
//-------------------------------------------------
// Printing
//-------------------------------------------------
void print()
{
PrinterJob job = PrinterJob.getPrinterJob();
PageFormat format = job.defaultPage();

	// Nothing is printed until the page image and its size exist.
	if(image == null || imageSize == null)
	{
		return;
	}
	job.setPageable(createBook(format));
	try
	{
		if(job.printDialog())
		{
			job.print();
		}
	}
	catch(Exception e)
	{
		// A print failure is only reported in the applet's status line.
		applet.showStatus(DemoLocal.s_error + ": " + e.getMessage());
	}
}
//-------------------------------------------------
// the page with its annotations, fitted to the paper,
// on as many sheets as the printer counts
//-------------------------------------------------
Book createBook(PageFormat format)
{
Hashtable printProps = new Hashtable();
Book book = new Book();
MediaTracker tracker = new MediaTracker(this);

	// The tracker waits until the whole page is produced before it is tiled for printing.
	tracker.addImage(image,0);	// the whole page first
	try
	{
		tracker.waitForID(0);
	}
	catch(InterruptedException e)
	{
	}
	// Only the current page's annotations are printed, without rotation.
	printProps.put("ANNOTATIONS",currentShapeList());
	printProps.put("ROTATIONINDEX",new Integer(0));
	// The page size is fitted into the imageable area of the default page format.
	Dimension printSize = NavDialog.calcFitInDim(new Dimension((int)format.getImageableWidth(),
															   (int)format.getImageableHeight()),imageSize);
	TiledImagePrinter printer = new TiledImagePrinter(image,imageSize.width,imageSize.height,printSize,printProps);
	// The book gets as many pages as the tiled printer counts for this format.
	book.append(printer,format,printer.countPages(format));
	return book;
}
//-------------------------------------------------
// Thumbnails
//-------------------------------------------------
public void toggleThumbnails()
{
	// Opening the thumbnails builds a 140 pixel wide side panel from the document names, with
	// 100x120 thumbnails scaled with the current hints.
	if(catalog == null)
	{
	String[] names = new String[documents.length];

		for(int i=0; i<documents.length; i++)
		{
			names[i] = documents[i].imgName;
		}
		catalog = new CatalogPanel(true,null,async);
		catalog.resize(140,size().height);
		add("West",catalog);
		validate();
		// Thumbnails are added after validate has laid out the new panel.
		catalog.addImageList(names,new Dimension(100,120),hints);
	}
	else
	{
		// Loading is stopped before the panel is removed and dropped.
		catalog.stopLoading();
		remove(catalog);
		catalog = null;
		validate();
	}
	thumbsButton.setToggleState(catalog != null);
}
//-------------------------------------------------
// shows the page of the selected thumbnail: "name" or "name[page]"
//-------------------------------------------------
void showSelectedThumbnail()
{
String[] selected = catalog.getSelected();

	if(selected == null)
	{
		return;
	}
	String name = selected[0];
	int thumbPage = 1;
	// A name like "scan.tif[3]" gives page 3 of "scan.tif"; the bracket must not be the first
	// character.
	if(name.endsWith("]") && name.lastIndexOf('[') > 0)
	{
		thumbPage = Integer.parseInt(name.substring(name.lastIndexOf('[') + 1,name.length() - 1));
		name = name.substring(0,name.lastIndexOf('['));
	}
	// The first document with that name is shown, and an unknown name changes nothing.
	for(int i=0; i<documents.length; i++)
	{
		if(name.equals(documents[i].imgName))
		{
			showPage(i,thumbPage);
			return;
		}
	}
}
//-------------------------------------------------
//
//-------------------------------------------------
void showHelp()
{
	new OkBox(getFrame(),DemoLocal.s_help,DemoLocal.s_keyHelpTitle,DemoLocal.s_keyHelpInfoText,null,null,null).show();
}
//-------------------------------------------------
// Events
//-------------------------------------------------
boolean keyPress(int key)
{
	switch(key)
	{
		case '1':
			zoom(1.0);
			break;
		case '0':
			// '0' fits the whole page in the window, while the fit button fits only the width.
			fitMode = FIT_WINDOW;
			updateView();
			break;
		case '+':
			zoomIn();
			break;
		case '-':
			zoomOut();
			break;
		case 'p':
		case 'P':
			print();
			break;
		case '#':
			toggleSmooth();
			break;
		case '>':
			turnPage(1);
			break;
		case '<':
			turnPage(-1);
			break;
		// Delete removes the tagged shapes of the current page, but only once the editor exists.
		case Event.DELETE:
			if(editor == null)
			{
				return false;
			}
			currentShapeList().removeTaggedShapes();
			updateView();
			break;
		default:
			return false;
	}
	return true;
}
//-------------------------------------------------
//
//-------------------------------------------------
boolean buttonAction(Object target)
{
	// The named buttons are tested first. Any other IconButton goes to selectTool, which changes
	// nothing unless it is one of toolButtons.
	if(target == zoomInButton) zoomIn();
	else if(target == zoomOutButton) zoomOut();
	else if(target == origSizeButton) zoom(1.0);
	else if(target == fitButton) fitHoriz();
	else if(target == navButton) showNavigation();
	else if(target == printButton) print();
	else if(target == firstButton) showPage(0,1);
	else if(target == backButton) turnPage(-1);
	else if(target == forwardButton) turnPage(1);
	else if(target == smoothButton) toggleSmooth();
	else if(target == thumbsButton) toggleThumbnails();
	else if(target == annotButton) toggleAnnotations();
	else if(target == helpButton) showHelp();
	else if(target == settingsButton) requestShapeProps();
	else if(target instanceof IconButton) selectTool((IconButton)target);
	else return false;
	return true;
}
//-------------------------------------------------
//
//-------------------------------------------------
@Override
public boolean handleEvent(Event evt)
{
	if(evt.id == Event.ACTION_EVENT && buttonAction(evt.target))
	{
		return true;
	}
	// Mouse events are moved into canvas coordinates by subtracting the canvas's and the view
	// panel's positions.
	if(evt.target == canvas && evt.id >= Event.MOUSE_DOWN && evt.id <= Event.MOUSE_DRAG)
	{
		Point origin = canvas.location();
		origin.translate(viewPanel.location().x,viewPanel.location().y);
		if(canvasMouse(evt,evt.x - origin.x,evt.y - origin.y))
		{
			return true;
		}
	}
	if(evt.id >= Event.SCROLL_LINE_UP && evt.id <= Event.SCROLL_END)
	{
		// The bar is chosen by comparing the event target with the vertical bar's component; up
		// events step by -1, and line events take small steps.
		ScrollComponent bar = (evt.target == scrollPane.sbVert.getEmbeddedComponent()) ? scrollPane.sbVert : scrollPane.sbHoriz;
		boolean lineStep = (evt.id == Event.SCROLL_LINE_UP || evt.id == Event.SCROLL_LINE_DOWN);
		scrollPane.doScrollStep(bar,viewPanel,(evt.id == Event.SCROLL_LINE_UP || evt.id == Event.SCROLL_PAGE_UP) ? -1 : 1,lineStep);
		updateView();
		return true;
	}
	// Enter on this panel opens the selected thumbnail's page, but only while the thumbnails are
	// shown.
	if(evt.id == Event.KEY_PRESS && evt.key == Event.ENTER && evt.target == this && catalog != null)
	{
		showSelectedThumbnail();
		return true;
	}
	if(evt.id == Event.KEY_PRESS && keyPress(evt.key))
	{
		return true;
	}
	return super.handleEvent(evt);
}
//-------------------------------------------------
//
//-------------------------------------------------
public void componentResized(ComponentEvent e)
{
	// Registered on viewPanel, so the view is refitted and redrawn when the panel is resized.
	updateView();
}
public void componentMoved(ComponentEvent e)
{
}
public void componentShown(ComponentEvent e)
{
}
public void componentHidden(ComponentEvent e)
{
}
//-------------------------------------------------
//
//-------------------------------------------------
public void cleanUp()
{
	// Loading, navigation and production are stopped, then the page image is flushed and all child
	// components removed.
	if(catalog != null)
	{
		catalog.stopLoading();
	}
	if(navDialog != null)
	{
		navDialog.dispose();
	}
	if(source instanceof EMemImageSource)
	{
		((EMemImageSource)source).abort();
	}
	if(image != null)
	{
		image.flush();
	}
	removeAll();
}
//-------------------------------------------------
}
