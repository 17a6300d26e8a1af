/*
 * Scrolling grid of thumbnails that loads a list of image names one at a time and lets the user
 * select thumbnails with mouse and keyboard. addImageList stores the list, or queues it behind the
 * current one, and a helper thread posts EVENT_LOAD_NEXT; handleEvent turns that into addImage,
 * which resolves the name to a URL or local file and has an ImageInfo build a producer that comes
 * back through imageProducerUpdate to create an ImagePanel2 thumbnail. When that image completes
 * or fails, imageUpdate may cache it as a JPEG and posts currentEventId again, until the list ends
 * and the parent gets EVENT_NOTIFY_PARENT. Stop, clear and forwarded events go through queueEvent,
 * which holds them in deferredEvents while a stop is in progress, and handleEvent releases one
 * deferred event after each event it handles. Each thumbnail sits in a BevelPanel inside a
 * centering panel in gridPanel, and bevel mode 3 on that BevelPanel marks it selected.
 */
package ach;

import app.file.ParamUtil;
import ach.image.EMemImageSource;
import ach.image.ImageInfo;
import ach.image.ImgProdObserver;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.io.File;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

public class CatalogPanel extends Panel implements	MouseListener,MouseMotionListener,
													ComponentListener,KeyListener,
													ImgProdObserver,ImageObserver,Runnable
{
//-------------------------------------------------
// Member variables
//-------------------------------------------------
boolean asyncLoad = true;

//-------------------------------------------------
// Display variables
//-------------------------------------------------
int hGap = 2;
int vGap = 2;
/**
 * columns and rowCount hold the last layout computed by updateColumns, which rebuilds the
 * GridLayout only when the column count changes.
 */
int columns = 4;
int rowCount = 3;
/**
 * Set by any resize or setSize call; once set it is reported as both the minimum and the preferred
 * size.
 */
Dimension sizeOverride;
/**
 * Size handed to each new ImagePanel2; every addImage and addImageList call replaces it.
 */
Dimension thumbSize = null;

ScrollPane scrollPane = new ScrollPane();
Panel gridPanel = new Panel(new GridLayout(0,columns,hGap,vGap));
Vector thumbs = new Vector(12,0);		// thumbnail components, in display order
int lastIndex;							// used with SHIFT to indicate the last component clicked

/**
 * Current list of names. imageIndex is the next one to load, so imageNames[imageIndex-1] is the
 * one in progress, and -1 means no list.
 */
String[] imageNames = null;
int imageIndex = -1;
/**
 * Thumbnail whose image is still loading; imageUpdate clears it when the image finishes.
 */
ImagePanel2 currentThumb = null;

int hints = Image.SCALE_FAST;

int pendingCount = 0;		// Number of incompleted ImgProdObserver.imageProducerUpdate calls
int loadingCount = 0;		// Number of incompleted image loading

//-------------------------------------------------
// Event passing variables
//-------------------------------------------------
static final int EVENT_LOAD_NEXT = 99997;
static final int EVENT_STOP = 99996;
static final int EVENT_CLEAR = 99995;
static final int EVENT_FORWARD = 99994;
static final int EVENT_NOTIFY_PARENT = 99993;
/**
 * Id that imageUpdate posts after each finished image: EVENT_LOAD_NEXT normally, EVENT_STOP while
 * a stop waits for the current load to end.
 */
int currentEventId = CatalogPanel.EVENT_LOAD_NEXT;
/**
 * Events held back by queueEvent, released one per handled event in arrival order.
 */
Vector deferredEvents = new Vector(2,0);
/**
 * Lists given to addImageList while another list is active; EVENT_CLEAR takes the oldest.
 */
Vector queuedLists = new Vector(2,0);

//-------------------------------------------------
// Cache variables
//-------------------------------------------------
boolean cacheEnabled = true;
String cacheDirName;		// Subdir under local images to use as cache, null = do not cache
/**
 * Pixel count above which a named thumbnail is cached, e.g. 800x600 = 480000 is not above it,
 * while 1000x800 is.
 */
long pixelThreshold = 480*1000;

//-------------------------------------------------
// Misc. variables
//-------------------------------------------------
boolean withDescription = true;
/**
 * When true, gridPanel is emptied before each loaded thumbnail is added.
 */
boolean replaceOnLoad = false;

//-------------------------------------------------
//
//-------------------------------------------------
public CatalogPanel(boolean withDescription,String cacheDirName,boolean asyncLoad)
{
	this.withDescription = withDescription;
	this.cacheDirName = cacheDirName;
	this.asyncLoad = asyncLoad;
	setLayout(new BorderLayout());
	try
	{
		initComponents();
	}
	catch(Exception e)
	{
		e.printStackTrace();
	}
}
//-------------------------------------------------
//
//-------------------------------------------------
private void initComponents()throws Exception
{
	// The scroll pane holds gridPanel, whose GridLayout with zero rows adds rows as thumbnails
	// arrive.
	this.add(scrollPane,BorderLayout.CENTER);
	scrollPane.add(gridPanel);

	addComponentListener(this);
	addKeyListener(this);
}
//-------------------------------------------------
//
//-------------------------------------------------
public void resize(Dimension d)
{
	sizeOverride = new Dimension(d);
	super.resize(d);
}
//-------------------------------------------------
//
//-------------------------------------------------
public void resize(int width,int height)
{
	sizeOverride = new Dimension(width,height);
	super.resize(width,height);
}
//-------------------------------------------------
//
//-------------------------------------------------
public void setSize(Dimension d)
{
	sizeOverride = new Dimension(d);
	super.setSize(d);
}
//-------------------------------------------------
//
//-------------------------------------------------
public void setSize(int width,int height)
{
	sizeOverride = new Dimension(width,height);
	super.setSize(width,height);
}
//-------------------------------------------------
//
//-------------------------------------------------
public Dimension getMinimumSize()
{
	if(sizeOverride == null)
	{
		return super.getMinimumSize();
	}
	else
	{
		return sizeOverride;
	}
}
//-------------------------------------------------
//
//-------------------------------------------------
public Dimension minimumSize()
{
	if(sizeOverride == null)
	{
		return super.minimumSize();
	}
	else
	{
		return sizeOverride;
	}
}
//-------------------------------------------------
//
//-------------------------------------------------
public Dimension preferredSize()
{
	// Preferred size equals minimum size, so an explicit size also fixes the preferred size.
	return getMinimumSize();
}
//-------------------------------------------------
//
//-------------------------------------------------
public Dimension getPreferredSize()
{
	return preferredSize();
}
//-------------------------------------------------
//
//-------------------------------------------------
void addListenersRecursive(Component comp)
{
	// Listeners go on every nested component because a click lands on the innermost one;
	// findThumbIndex later walks back up to the registered thumbnail.
	comp.addMouseListener(this);
	comp.addMouseMotionListener(this);
	comp.addKeyListener(this);
	if(comp instanceof Container)
	{
	Container container = (Container)comp;
	int index;

		for(index=0; index<container.countComponents(); index++)
		{
			addListenersRecursive(container.getComponent(index));
		}
	}
}
//-------------------------------------------------
//
//-------------------------------------------------
@Override
public Component add(Component comp)
{
	// Nesting is thumbnail, then a BevelPanel that shows selection, then a centering FlowLayout
	// panel in the grid; getSelected, setSelected and removeSelected rely on these parents.
	thumbs.addElement(comp);

	addListenersRecursive(comp);

	BevelPanel bp = new BevelPanel(0);
	bp.add(comp);

	Panel centered = new Panel(new FlowLayout(FlowLayout.CENTER,0,0));
	centered.add(bp);
	gridPanel.add(centered);

	validate();
	// Columns are recomputed after validate so the new bevel panel's laid-out width is counted.
	updateColumns();
	return comp;
}
//-------------------------------------------------
//
//-------------------------------------------------
void logError(String errStr)
{
	System.err.println(errStr);
}
//-------------------------------------------------
// called from ImgProdObserver
//-------------------------------------------------
@Override
public void imageProducerUpdate(ImageProducer ip,String status,ImageInfo imgInfo)
{
String imgName = null;
String imgDescription = null;
ImagePanel2 imagePanel;
int i;

	// One less producer update pending
	pendingCount--;
	if(pendingCount < 0)
	{
		// stale update, abort the producer
		if(ip instanceof EMemImageSource)
		{
			((EMemImageSource)ip).abort();
		}
		return;
	}

	// The description is a quoted name followed by free text, as addImage builds it: "img/a.tif"
	// gives name img/a.tif and an empty description, and any text after the closing quote becomes
	// the description.
	if(imgInfo.imageDescription != null && imgInfo.imageDescription.length() > 0)
	{
	String desc1 = imgInfo.imageDescription.substring(1);

		imgDescription = desc1.substring(desc1.indexOf('\"') + 1);
		imgName = desc1.substring(0,desc1.indexOf('\"'));

		// On the first page of a multi-page image the list is expanded so each later page loads as
		// its own entry. With [a, b, c], b loading (imageIndex 2) and 3 pages, it becomes [a,
		// b[1], b[2], b[3], c], and imageIndex 2 now points at b[2]; this step uses the list
		// position that handleEvent set.
		if(imgInfo.numPages > 1)
		{
			imgName = imgName + "[" + imgInfo.page + "]";
			if(imgInfo.page == 1)
			{
			String[] newImageNames = new String[imageNames.length + imgInfo.numPages - 1];

				for(i=0; i<imageIndex; i++)
				{
					newImageNames[i] = imageNames[i];
				}
				for(i=2; i<=imgInfo.numPages; i++)
				{
					newImageNames[imageIndex + i - 2] = imageNames[imageIndex - 1] + '[' + i + ']';
				}
				newImageNames[imageIndex-1] = imageNames[imageIndex - 1] + "[1]";
				for(i=imageIndex; i<imageNames.length; i++)
				{
					newImageNames[i + imgInfo.numPages - 1] = imageNames[i];
				}
				imageNames = newImageNames;
			}
		}
	}

	// A non-empty status means no image: an error thumbnail is shown and a synthetic ERROR update
	// advances the list as a finished image would.
	if(status != null && status.length() > 0)
	{
		imagePanel = new ImagePanel2(imgName,imgDescription,thumbSize,null);
		add(imagePanel);
		imagePanel.showError(status);
		imageUpdate(null,ERROR,0,0,0,0);	// go on with the next image
	}
	else
	{
		synchronized(this)
		{
			// Counted in loadingCount until imageUpdate sees the image finish, and held in
			// currentThumb so stopLoading and EVENT_STOP can abort it.
			loadingCount++;

			currentThumb = new ImagePanel2(imgName,imgDescription,thumbSize,this);
			if(replaceOnLoad)
			{
				gridPanel.removeAll();
			}
			add(currentThumb);
			currentThumb.startLoading(createImage(ip),hints);
		}
	}

}
//-------------------------------------------------
// called from ImageObserver
//-------------------------------------------------
@Override
public boolean imageUpdate(Image image,int infoFlag,int x,int y,int width,int height)
{
	// the image is complete, aborted or failed
	if((infoFlag & (ABORT | ERROR | FRAMEBITS | ALLBITS)) != 0)
	{
		synchronized(this)
		{
		Dimension imageSize = null;
		String imageName = null;

			//
			// update global progress
			//
			if(loadingCount > 0)
			{
				// Floored at zero because the synthetic ERROR update from the error path arrives
				// with no load counted.
				loadingCount--;
			}

			if(currentThumb != null)
			{
				// Size and name are read before currentThumb is cleared; with no thumbnail, as on
				// the error path, they stay null and nothing is cached.
				imageSize = currentThumb.getImageSize();
				imageName = currentThumb.getName();
				currentThumb = null;
			}

			//
			// Cache large or unnamed thumbnails as jpg files.
			// A failed save turns caching off; a file of w*h/50 bytes
			// or less is deleted.
			//
			if( cacheEnabled && (infoFlag & (ABORT | ERROR)) == 0 && image != null && 
				cacheDirName != null && imageSize != null &&
				((imageSize.width * imageSize.height) > pixelThreshold || imageName == null || imageName.length() == 0))
			{
				try
				{
				// The cache file name comes from the list entry in progress,
				// imageNames[imageIndex-1]. A null result turns caching off, and nothing in this
				// class turns it back on.
				String jpgName = ImageExporter.saveImageAsJpeg(image,imageNames[imageIndex-1],cacheDirName);

					cacheEnabled = (jpgName != null);
					if(cacheEnabled)
					{
					int w;
					int h;
					File f = new File(jpgName);

						w = image.getWidth(null);
						h = image.getHeight(null);
						// e.g. a 1000x1000 image gives 20000, so a JPEG of 20000 bytes or less is
						// removed.
						if(f.length() <= w * h / 50)
						{
							f.delete();
						}
					}
				}
				catch(Throwable t)
				{
					cacheEnabled = false;
				}
			}

			try
			{
				// Resets the wait cursor set in addImage; cursor errors are ignored.
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
			catch(Throwable t)
			{
			}

			if(imageNames != null)
			{
				// Posting currentEventId rather than EVENT_LOAD_NEXT lets a pending stop come back
				// here as EVENT_STOP once the aborted load ends.
				if(imageIndex < imageNames.length)
				{
					postEvent(new Event(this,currentEventId,null));
				}
				else
				{
					// Notify the parent that we are done with all the images
					getParent().postEvent(new Event(getParent(),CatalogPanel.EVENT_NOTIFY_PARENT,imageNames));
				}
			}
		}
	}

	// Component.imageUpdate repaints and tells the producer whether more updates are wanted.
	return super.imageUpdate(image,infoFlag,x,y,width,height);
}
//-------------------------------------------------
//
//-------------------------------------------------
void queueEvent(Event event)
{
	// Events are posted at once only when nothing is waiting and no stop is in progress; otherwise
	// they join deferredEvents behind earlier ones, so order is kept.
	if(deferredEvents.isEmpty() == true)
	{
		if(currentEventId == CatalogPanel.EVENT_STOP)
		{
			deferredEvents.addElement(event);
		}
		else
		{
			postEvent(event);
		}
	}
	else
	{
		deferredEvents.addElement(event);
	}
}
//-------------------------------------------------
//
//-------------------------------------------------
void queueEventId(int eventId)
{
	queueEvent(new Event(this,eventId,null));
}
//-------------------------------------------------
//
//-------------------------------------------------
String formatSize(long len)
{
	// Units switch only above ten of the next unit, with integer division: 10240 gives 10240 B,
	// 50000 gives 48 KB, 20000000 gives 19 MB.
	if(len > 10*1024*1024)
	{
		return Long.toString(len/(1024*1024)) + " MB";
	}
	else if(len > 10*1024)
	{
		return Long.toString(len/1024) + " KB";
	}
	else
	{
		return Long.toString(len) + " B";
	}
}
//-------------------------------------------------
//
//-------------------------------------------------
public void addImage(String imgName,Dimension thumbSize,int hints)
{
ImageInfo imgInfo;
URL fullURL;
Toolkit toolkit = this.getToolkit();

	this.hints = hints;

	imgInfo = new ImageInfo();

	int index;
	// A trailing [n] selects a page, e.g. scan.tif[2] loads page 2 of scan.tif. A '[' at index 0
	// is left alone, and a non-numeric page keeps the default page.
	if(imgName.endsWith("]"))
	{
		index = imgName.lastIndexOf('[');
		if(index > 0)
		{
		String pageStr = imgName.substring(index + 1,imgName.length() - 1);

			try
			{
				imgInfo.page = Integer.parseInt(pageStr);
			}
			catch(Exception e)
			{
			}
			imgName = imgName.substring(0,index);
		}
	}
    imgInfo.imgName = imgName;
	// Resolution order is relative to ParamUtil.documentBase, then as an absolute URL, then as a
	// local file; each description starts with the quoted name, which imageProducerUpdate splits
	// off.
	try
	{
		fullURL = new URL(ParamUtil.documentBase,imgName);
		imgInfo.imgURL = fullURL;
		if(withDescription)
		{
			imgInfo.imageDescription = "\"" + imgName + "\"";
		}
	}
	catch(Throwable t)	// try again with a local image or other protocol
	{
		try
		{
			fullURL = new URL(imgName);
			imgInfo.imgURL = fullURL;
			if(withDescription)
			{
				imgInfo.imageDescription = "\"" + imgName + "\"";
			}
		}
		catch(Exception e1)
		{
			try
			{
			File file = new File(imgName);
			Date dtReal = new Date(file.lastModified());

				if(withDescription)
				{
					imgInfo.imageDescription = "\"" + imgName + "\"" + 
												DateFormat.getDateTimeInstance(
													DateFormat.SHORT,DateFormat.SHORT).format(dtReal) +
											   " (" + formatSize(file.length()) + ")";
				}
				if(cacheDirName != null)
				{
				String dirname = file.getAbsoluteFile().getParent();
				String jpgName;
				File jpgFile;

					if(dirname.endsWith(File.separator) == false)
					{
						dirname = dirname + File.separatorChar;
					}
					jpgName = dirname + cacheDirName + File.separatorChar + file.getName() + ".jpg";
					jpgFile = new File(jpgName);
					if(jpgFile.exists())
					{
					Date dtJpg = new Date(jpgFile.lastModified());

						if(dtJpg.after(dtReal))
						{
							imgInfo.imgName = jpgName;
						}
					}
				}
			}
			catch(Throwable t2)								// Not a local file
			{
			}
		}
	}
	this.thumbSize = thumbSize;
	try
	{
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
	}
	catch(Throwable t)
	{
	}
	// Counted before the producer is requested, so the matching imageProducerUpdate finds it.
	pendingCount++;

	try
	{
		imgInfo.setAsynchronousTools(toolkit,this,asyncLoad);

		// Async mode runs the ImageInfo on a daemon thread so addImage returns before the producer
		// is built; otherwise it is built before addImage returns.
		if(asyncLoad)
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
	catch(Throwable t2)
	{
		logError(t2.toString());
	}
}
//-------------------------------------------------
//
//-------------------------------------------------
public void addImageList(String[] imgNames,Dimension thumbSize,int hints)
{
	if(imgNames == null || imgNames.length == 0)
	{
		return;
	}

	this.hints = hints;
	// Only the first list starts at once; later lists wait in queuedLists until EVENT_CLEAR.
	// Either way a new thread queues one EVENT_LOAD_NEXT.
	if(imageNames == null)
	{
		imageNames = imgNames;
		imageIndex = 0;
	}
	else
	{
		queuedLists.addElement(imgNames);
	}
	this.thumbSize = thumbSize;
	(new Thread(this)).start();
}
//-------------------------------------------------
// Warning: sends event out of thread
//-------------------------------------------------
@Override
public void run()
{
	// Goes through queueEvent so a load request made during a stop is deferred rather than posted.
	queueEventId(CatalogPanel.EVENT_LOAD_NEXT);
}
//-------------------------------------------------
//
//-------------------------------------------------
void updateColumns()
{
int i;
int newColumns = 0;
int newRows = 0;
int thumbWidth = 0;
Component comp,parent;
Dimension curSize = scrollPane.getViewportSize();

	// Column width is the widest laid-out bevel panel; thumbnails not yet parented are skipped.
	for(i=0; i<thumbs.size(); i++)
	{
		comp = (Component)thumbs.elementAt(i);
		parent = comp.getParent();
		if(parent != null && thumbWidth < parent.size().width)
		{
			thumbWidth = parent.size().width;
		}
	}
	// e.g. a 500-pixel viewport and 120-pixel thumbnails give 500/122 = 4 columns, and 10
	// thumbnails then need 3 rows; a zero width or a too-narrow viewport falls back to one column.
	if(thumbWidth > 0)
	{
		newColumns = curSize.width / (thumbWidth + hGap);
	}
	if(newColumns == 0)
	{
		newColumns = 1;
	}
	newRows = thumbs.size() / newColumns;
	if(newRows * newColumns < thumbs.size())
	{
		newRows++;
	}

	if(rowCount != newRows || columns != newColumns)
	{
		System.gc();

		if(columns != newColumns)
		{
			gridPanel.setLayout(new GridLayout(0,newColumns,hGap,vGap));
		}

		rowCount = newRows;
		columns = newColumns;

		validate();
		//
		// Scroll to the bottom
		//
		if(gridPanel.size().height > scrollPane.getViewportSize().height)
		{
			scrollPane.setScrollPosition(0,gridPanel.size().height - scrollPane.getViewportSize().height);
		}

		validate();
	}
}
//-------------------------------------------------
//
//-------------------------------------------------
public void stopLoading()
{
int i;

	if(loadingCount > 0 && currentThumb != null)
	{
		currentThumb.abortLoading();
	}
	//
	// Make sure that queued up commands do not overwrite the STOP
	//
	for(i=0; i<deferredEvents.size(); i++)
	{
		if(((Event)deferredEvents.elementAt(i)).id == CatalogPanel.EVENT_LOAD_NEXT)
		{
			// i-- rechecks the index that the next element has shifted into.
			deferredEvents.removeElementAt(i--);
		}
	}
	queueEventId(CatalogPanel.EVENT_STOP);
}
//-------------------------------------------------
//
//-------------------------------------------------
public void clearCatalog()
{
	stopLoading();
	// postEvent handles STOP at once; if a load is still running the stop leaves currentEventId at
	// EVENT_STOP, so CLEAR is deferred until that load has ended.
	queueEventId(CatalogPanel.EVENT_CLEAR);
}
//-------------------------------------------------
// event is forwarded out of thread, so be prepared
//-------------------------------------------------
public void scheduleParentEvent(Event event)
{
	// The wrapped event goes through the same deferral as stop and clear and is delivered to its
	// own target by handleEvent.
	queueEvent(new Event(this,CatalogPanel.EVENT_FORWARD,event));
}
//-------------------------------------------------
//
//-------------------------------------------------
Component findThumbIndex(Component comp)
{
Component parent;

	if(comp == null)
	{
		return null;
	}
	parent = comp.getParent();
	// Walks up from the clicked component to the registered thumbnail it sits in and records that
	// thumbnail's position in lastIndex for shift-click ranges; a component outside every
	// thumbnail gives null.
	while(thumbs.contains(comp) == false && parent != null)
	{
		comp = parent;
		parent = comp.getParent();
	}
	if(thumbs.contains(comp))
	{
		lastIndex = thumbs.indexOf(comp);
		return comp;
	}
	else
	{
		return null;
	}
}
//-------------------------------------------------
//
//-------------------------------------------------
public String[] getSelected()
{
Vector selVect = new Vector(12,0);
int i;
Component thumbComp;
String[] selected;

	for(i=0; i<thumbs.size(); i++)
	{
		thumbComp = (Component)thumbs.elementAt(i);
		BevelPanel bp = (BevelPanel)thumbComp.getParent();
		// Bevel mode 3 marks a selected thumbnail; names come back in display order, or null when
		// none is selected.
		if(bp.getBevelMode() == 3)
		{
			selVect.addElement(thumbComp.getName());
		}
	}
	if(selVect.size() == 0)
	{
		return null;
	}
	selected = new String[selVect.size()];
	for(i=0; i<selVect.size(); i++)
	{
		selected[i] = (String)selVect.elementAt(i);
	}
	return selected;
}
//-------------------------------------------------
// comp param may be validly null
//-------------------------------------------------
public void setSelected(Component comp,boolean selected)
{
Container cont;

	// Any component inside a thumbnail counts as that thumbnail, and the lookup also moves
	// lastIndex.
	comp = findThumbIndex(comp);
	if(comp == null)
	{
		return;
	}

	cont = comp.getParent();
	if(cont != null && cont instanceof BevelPanel)
	{
		if(selected)
		{
			((BevelPanel)cont).setBevelMode(3);
		}
		else
		{
			((BevelPanel)cont).setBevelMode(0);
		}
	}
}
//-------------------------------------------------
//
//-------------------------------------------------
public void setSelected(int index,boolean selected)
{
	if(index < 0 || index >= thumbs.size())
	{
		return;
	}
	setSelected((Component)thumbs.elementAt(index),selected);
}
//-------------------------------------------------
// comp param may be validly null
//-------------------------------------------------
public boolean isSelected(Component comp)
{
Container cont;

	comp = findThumbIndex(comp);
	if(comp == null)
	{
		return false;
	}

	cont = comp.getParent();
	return (cont != null && cont instanceof BevelPanel && 
			((BevelPanel)cont).getBevelMode() == 3);
}
//-------------------------------------------------
//
//-------------------------------------------------
public void toggleSelected(Component comp)
{
	setSelected(comp,isSelected(comp) == false);
}
//-------------------------------------------------
//
//-------------------------------------------------
public void toggleSelected(int index)
{
	toggleSelected((Component)thumbs.elementAt(index));
}
//-------------------------------------------------
//
//-------------------------------------------------
public void setSelectedRange(int index1,int index2,boolean selected)
{
int i;

	// Both ends are inclusive and either order works, e.g. (5,2) sets 5, 4, 3 and 2; out-of-range
	// indices are skipped by setSelected(int).
	if(index1 <= index2)
	{
		for(i=index1; i<=index2; i++)
		{
			setSelected(i,selected);
		}
	}
	else
	{
		for(i=index1; i>=index2; i--)
		{
			setSelected(i,selected);
		}
	}
}
//-------------------------------------------------
//
//-------------------------------------------------
public void setSelectedAll(boolean selected)
{
	setSelectedRange(0,thumbs.size()-1,selected);
}
//-------------------------------------------------
//
//-------------------------------------------------
public void removeSelected()
{
int i;
Component comp;

	// Walking backwards keeps unvisited indices valid as entries are removed; the bevel panel's
	// parent, the centering panel, is what gridPanel holds.
	for(i=thumbs.size()-1; i>=0; i--)
	{
		comp = (Component)thumbs.elementAt(i);
		comp = comp.getParent();
		if(((BevelPanel)comp).getBevelMode() == 3)
		{
			thumbs.removeElementAt(i);
			gridPanel.remove(comp.getParent());
		}
		this.repaint();
	}
}
//-------------------------------------------------
// handles: LOAD_NEXT, STOP, CLEAR, FORWARD
// Queued events are posted one at a time after each handled event.
//-------------------------------------------------
@Override
public boolean handleEvent(Event event)
{
boolean consumed = false;
Event newEvent = null;

	if(event.id == CatalogPanel.EVENT_LOAD_NEXT)
	{
		consumed = true;
		// Loads the next name and advances imageIndex, so imageNames[imageIndex-1] is the entry in
		// progress.
		addImage(imageNames[imageIndex++],thumbSize,hints);
	}
	else if(event.id == CatalogPanel.EVENT_STOP)
	{
		consumed = true;
		// With a load in progress the stop only aborts it and returns without releasing deferred
		// events. imageUpdate then posts EVENT_STOP again, and that second pass, with nothing
		// loading, skips the rest of the list, restores EVENT_LOAD_NEXT and lets deferred events
		// through.
		if(loadingCount > 0)
		{
			currentEventId = CatalogPanel.EVENT_STOP;
			if(currentThumb != null)
			{
				currentThumb.abortLoading();
			}
			return true;
		}
		else
		{
			if(imageNames != null)
			{
				imageIndex = imageNames.length;
			}
			currentEventId = CatalogPanel.EVENT_LOAD_NEXT;
		}
	}
	else if(event.id == CatalogPanel.EVENT_CLEAR)
	{
		consumed = true;
		imageNames = null;
		imageIndex = -1;
		thumbs.removeAllElements();
		gridPanel.removeAll();
		repaint();

		// The oldest waiting list becomes current from index 0.
		if(queuedLists.isEmpty() == false)
		{
			imageNames = (String[])queuedLists.elementAt(0);
			queuedLists.removeElementAt(0);
			imageIndex = 0;
		}
	}
	else if(event.id == CatalogPanel.EVENT_FORWARD)
	{
	    // event.arg holds the event given to scheduleParentEvent, posted here to its own target.
	    consumed = true;
		((Component)((Event)event.arg).target).postEvent((Event)event.arg);
    }

	// Posting the deferred event runs handleEvent again, which releases the next one, so the queue
	// empties in order unless a stop holds it.
	if(deferredEvents.isEmpty() == false)
	{
		newEvent = (Event)deferredEvents.elementAt(0);
		deferredEvents.removeElementAt(0);
		postEvent(newEvent);
	}

	if(consumed)
	{
		return true;
	}
	else
	{
		return super.handleEvent(event);
	}
}
//-------------------------------------------------
//
//-------------------------------------------------
public void mouseClicked(MouseEvent e)
{
	if(e.getClickCount() == 1 && (e.getModifiers() & InputEvent.BUTTON1_MASK) != 0)
	{
		// Shift-click selects from the anchor in lastIndex to the clicked thumbnail, clearing
		// other selections unless Ctrl is also down; lastIndex is set back to the anchor so
		// further shift-clicks extend from the same place.
		if(e.isShiftDown())
		{
		int prevIndex = lastIndex;

			if(e.isControlDown() == false) // Not append to the previous selection
			{
				setSelectedRange(0,thumbs.size()-1,false);
			}

			findThumbIndex(e.getComponent());
			setSelectedRange(prevIndex,lastIndex,true);
			lastIndex = prevIndex;
		}
		else if(e.isControlDown())
		{
			toggleSelected(e.getComponent());
		}
		else
		{
			setSelectedRange(0,thumbs.size()-1,false);	// Not append to the previous selection
			setSelected(e.getComponent(),true);
		}
	}
	else if(e.getClickCount() == 2 && (e.getModifiers() & InputEvent.BUTTON1_MASK) != 0)
	{
		// A double-click is passed to the parent as an ENTER key press stamped with the current
		// time.
		getParent().postEvent(new Event(getParent(),(new Date()).getTime(),Event.KEY_PRESS,0,0,Event.ENTER,0));
	}
}
//-------------------------------------------------
//
//-------------------------------------------------
public void mousePressed(MouseEvent e)
{
}
//-------------------------------------------------
//
//-------------------------------------------------
public void mouseReleased(MouseEvent e)
{                                   
}
//-------------------------------------------------
//
//-------------------------------------------------
public void mouseEntered(MouseEvent e)
{                                   
}
//-------------------------------------------------
//
//-------------------------------------------------
public void mouseExited(MouseEvent e)
{                                   
}
//-------------------------------------------------
//
//-------------------------------------------------
public void mouseMoved(MouseEvent e)
{                                   
}
//-------------------------------------------------
//
//-------------------------------------------------
public void mouseDragged(MouseEvent e)
{                                   
	// Each drag event is replayed as a single click with the same modifiers on the component the
	// event came from.
	mouseClicked(new MouseEvent((Component)e.getSource(),e.getID(),e.getWhen(),e.getModifiers(),e.getX(),e.getY(),1,false));
}
//-------------------------------------------------
//
//-------------------------------------------------
public void componentResized(ComponentEvent e)
{                                   
	// A new viewport width can change how many thumbnails fit in a row.
	updateColumns();
}
//-------------------------------------------------
//
//-------------------------------------------------
public void componentMoved(ComponentEvent e)
{                                   
}
//-------------------------------------------------
//
//-------------------------------------------------
public void componentShown(ComponentEvent e)
{                                   
}
//-------------------------------------------------
//
//-------------------------------------------------
public void componentHidden(ComponentEvent e)
{                                   
}
//-------------------------------------------------
//
//-------------------------------------------------
public void keyTyped(KeyEvent e)
{
	// The key listener is on this panel and on every thumbnail part, so both shortcuts work
	// whichever of them has focus.
	if(e.getKeyChar() == 0x1b)	// ESCAPE
	{
		stopLoading();
	}
	else if((e.getKeyChar() == 'a' || e.getKeyChar() == 0x01) && (e.getModifiers() & InputEvent.CTRL_MASK) != 0)	// ctrl-A types 0x01
	{
		setSelectedAll(true);
	}
}
//-------------------------------------------------
//
//-------------------------------------------------
public void keyPressed(KeyEvent e)
{                                   
}
//-------------------------------------------------
//
//-------------------------------------------------
public void keyReleased(KeyEvent e)
{
}
//-------------------------------------------------
//
//-------------------------------------------------
}
