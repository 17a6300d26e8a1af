package ach;

import app.file.PropertyStore;
import ach.image.EMemImageSource;
import app.vectorGraphics.ShapeList;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;

/**
* ImgComponent provides a component capable of displaying an image. It is basically a ImgComponentIntf
* interface implementation.
*/
	public class ImgComponent extends Component implements ImgComponentIntf {
	/**
	 * Lexicographic string comparison, not numeric: "1.0.2" sorts below "1.1", while "1.8.0" and
	 * "17" sort at or above it.
	 */
	static boolean versionEqualGreater1_1 = System.getProperty("java.version").compareTo("1.1") >= 0;
	/**
	 * Same string comparison as above; this gates the one-pixel width adjustment of
	 * EMemImageSource in paint().
	 */
	static boolean javaVersionNeedsPixelscanWorkaround = System.getProperty("java.version").compareTo("1.2") >= 0;

		Container parent;
		Dimension requestedSize = new Dimension(0, 0);
		/**
		 * Set only while resize() runs, so a nested resize() call made during reshape() returns
		 * without effect.
		 */
		boolean isResizing = false;
		boolean firstPaintAfterResize = true;
		/**
		 * Created lazily in paint() at the component's size and dropped on every resize, so its
		 * size follows the component.
		 */
		private Image offscreen = null;
		private boolean doubleBuffering = false;

		public ImgComponent(Container parent) {
			initialize(parent);
		}
		public ImgComponent(Container parent, ImageObserver ho) {
			chainedImageObserver = ho;
			initialize(parent);
		}


		/**
		 * Field initializers run before this body, so backgroundImage already exists here;
		 * trackImage blocks until it is fully produced.
		 */
		void initialize(Container parent) {
			this.parent = parent;
			requestedSize = size();
			trackImage(backgroundImage, this);
			setBackground(Color.white);

			PropertyStore.checkRegistration(null);
		}



		public void setDoubleBuffering(boolean doubleBuffering)
		{
			this.doubleBuffering = doubleBuffering;
		}



		public boolean getDoubleBuffering()
		{
			return doubleBuffering;
		}




		public Image getOffscreen()
			{
				return offscreen;
			}


		/**
		 * While this component is still 0x0, the size of an ImgCanvas in the parent that wraps
		 * this component is used instead. If none matches, the previous requestedSize is returned.
		 * requestedSize is updated either way.
		 */
		private Dimension size(Container parent) {
			if (super.size().width == 0 && super.size().height == 0) {
				/* size of this component not set yet, but parent might know the size */
				Container frame = parent;
				if (frame != null) {
					for (int i=0; i < frame.countComponents(); i++) {
						Component comp = frame.getComponent(i);
						// If several canvases match, the last one wins.
						if (comp != null && comp instanceof ImgCanvas && ((ImgCanvas)comp).imgComponent == this) {
							requestedSize = new Dimension(comp.size().width, comp.size().height);
						}
					}
				}
			} else {
				requestedSize = super.size();
			}

			return requestedSize;
		}


		public Dimension size() {
			return size(parent);
		}

		public Dimension getSize() {
			return size();
		}



		/**
		 * Every size setter ends here. Dropping offscreen and setting firstPaintAfterResize makes
		 * the next paint reallocate the buffer and clear the whole area.
		 */
		public void resize(Dimension d) {
			/* protect against endless recursion: */

			if (isResizing)
				return;

			isResizing = true;

			super.reshape(location().x, location().y, d.width, d.height);

			requestedSize = d;
			offscreen = null;   // re-allocated lazily in paint()
			isResizing = false;
			firstPaintAfterResize = true;
		}

		public void resize(int width, int height) {
			resize(new Dimension(width, height));
		}

		public void setSize(Dimension d) {
			resize(d);
		}

		public void setSize(int width, int height) {
			resize(width, height);
		}

		/**
		 * Minimum and preferred size both report requestedSize, so a layout manager keeps the
		 * requested size.
		 */
		public Dimension minimumSize() {
			return requestedSize;
		}

		public Dimension getMinimumSize() {
			return requestedSize;
		}

		public Dimension preferredSize() {
			return requestedSize;
		}

		public Dimension getPreferredSize() {
			return requestedSize;
		}





		Rectangle bgExcludeArea = new Rectangle();
		/**
		 * Starts unequal to any real area, so the first paint always draws the background.
		 */
		Rectangle oldBgExcludeArea = new Rectangle(-1, -1, -1, -1);
		public void setBackgroundExclusion(int x, int y, int width, int height)
		{
			bgExcludeArea.reshape(x, y, width, height);
		}



		/**
		 * Instance field hiding the interface constant of the same name; true only on versions
		 * below 1.1.
		 */
		public boolean needsFocus = ! versionEqualGreater1_1; // Java 1.0 requires focus set for each image

		public void checkFocus()
		{
			if (needsFocus)
				super.requestFocus();
		}




		static int trackId = 12;   // just some arbitrary number


		Image backgroundImage = createImage(createBackgroundImage());	// calls below method..

		static void trackImage(Image image, Component component) {
			// Always 13, but each call uses its own MediaTracker, so the ids never collide. An
			// interrupt ends the wait early, possibly with an incomplete image.
			int theId = trackId + 1;
			MediaTracker Tracker = new MediaTracker(component);
			Tracker.addImage(image, theId);
			try {
				Tracker.waitForID(theId);
			}
			catch (InterruptedException ie) { ; } // never mind
		}

/**
* create a background ImageProducer with a black and white
* checkered pattern
*/
		static ImageProducer createBackgroundImage() {

			// Pixel index (x+y)%2 gives a one-pixel checkerboard: (0,0) is black, (1,0) white,
			// (1,1) black.
			int w = 128, h = 128, paletteSize = 2;
			byte[] pixels = new byte[w*h];
			int p=0;
			for (int y=0; y<h;y++) {
				for (int x=0; x<w; x++) {
					pixels[p++] = (byte)((x+y)%paletteSize);
				}
			}
			byte[] rgb = new byte[3*paletteSize];
			rgb[0] = (byte)0; rgb[1] = (byte)0; rgb[2] = (byte)0;
			rgb[3] = (byte)255; rgb[4] = (byte)255; rgb[5] = (byte)255;
			IndexColorModel palette = new IndexColorModel(8, paletteSize, rgb, 0, false);
			return new MemoryImageSource(w, h, palette, pixels, 0, w);
		}


/**
* draw a pattern across a container area exclude a rectangular area (where we got an image)
*/
		static void drawBackground(Component component, Graphics g, Image image, Rectangle exclude, boolean clearBackground) {

			// An empty exclusion area suppresses all background drawing, including the plain fill.
			if (exclude.width <= 0 || exclude.height <= 0)
				return;
			Rectangle compInsideSize = component.bounds();

			if (clearBackground)
			{
				g.setColor(component.getBackground());
				// The four strips around the area are top, left, bottom and right. Example: bounds
				// 100x80, exclude (10,20,50,30) gives (0,0,100,20), (0,20,10,60), (10,50,90,30)
				// and (60,20,40,30).
				g.fillRect(0, 0, compInsideSize.width, exclude.y);
				g.fillRect(0, exclude.y, exclude.x, compInsideSize.height-exclude.y);
				g.fillRect(exclude.x, exclude.y+exclude.height, compInsideSize.width-exclude.x, compInsideSize.height-exclude.height-exclude.y);
				g.fillRect(exclude.x+exclude.width, exclude.y, compInsideSize.width-exclude.x-exclude.width, exclude.height);
				return;
			}


			Image newtile;

			int iconWidth = image.getWidth(null);
			int iconHeight = image.getHeight(null);

			// A height of zero or less means the tile is not available yet, so nothing is drawn.
			if (iconHeight<=0) return;

			// Tiles start at the origin. A tile touching the excluded area is cropped into up to
			// four pieces, and each piece is fully loaded before it is drawn.
			for (int j=0; j<compInsideSize.height; j+=iconHeight) {
				for (int i=0; i<compInsideSize.width; i+=iconWidth) {

					if (! exclude.intersects(new Rectangle(i, j, iconWidth, iconHeight))) {
						g.drawImage(image, i, j, null);
						continue;
					}

			/* upper side */
					if (j<exclude.y) {
						CropImageFilter cropfilter = new CropImageFilter(0, 0, iconWidth, exclude.y-j);
						newtile = component.createImage(new FilteredImageSource(image.getSource(), cropfilter));
						trackImage(newtile, component);
						g.drawImage(newtile, i, j, null);
					}
			/* lower side */
					if (j<exclude.y+exclude.height) {
						// k is the tile row level with the area's bottom edge. Example: j=0 and
						// exclude y=20, h=30 give k=50, so rows 50..127 are drawn at y=50.
						int k = exclude.y+exclude.height-j;		// new upper border
						if (iconHeight > k && j+k < compInsideSize.height) {	// else already outside visible area
							CropImageFilter cropfilter = new CropImageFilter(0, k, iconWidth, iconHeight-k);
							newtile = component.createImage(new FilteredImageSource(image.getSource(), cropfilter));
							trackImage(newtile, component);
							g.drawImage(newtile, i, j+k, null);
						}
					}
			/* left side */
					if (i<exclude.x) {
						CropImageFilter cropfilter = new CropImageFilter(0, 0, exclude.x-i, iconHeight);
						newtile = component.createImage(new FilteredImageSource(image.getSource(), cropfilter));
						trackImage(newtile, component);
						g.drawImage(newtile, i, j, null);
					}
			/* right side */
					if (i<exclude.x+exclude.width) {
						int k = exclude.x+exclude.width-i;		// new left border
						if (iconWidth > k && i+k < compInsideSize.width) {
							CropImageFilter cropfilter = new CropImageFilter(k, 0, iconWidth-k, iconHeight);
							newtile = component.createImage(new FilteredImageSource(image.getSource(), cropfilter));
							trackImage(newtile, component);
							g.drawImage(newtile, i+k, j, null);
						}
					}

				}
			}
		}





		/* Image component def */

/**
* methods and attributes related to displaying an image follow
*/
		Image img = null;
		/**
		 * width/height of -1 mean draw at the image's own size.
		 */
		int x, y, width, height;
		int lastFlags = ImageObserver.ALLBITS;

		public void drawImage(Image _img, int _x, int _y, int _width, int _height, int hints)
		{
			if (_img != null && versionEqualGreater1_1) {
				try {
					// The scaled instance already has the target size, so paint() draws it
					// unscaled. On runtimes without this method, paint() scales the original
					// through drawImage instead.
					img = _img.getScaledInstance(_width, _height, hints);
					width = height = -1;
				} catch (java.lang.NoSuchMethodError e) {
					img = _img;
					width = _width;
					height = _height;
				}
			} else {
				img = _img;
				width = _width;
				height = _height;
			}

			x = _x;
			y = _y;
			errorMsg = null; 		// to quit any abort state right this way
		}

		public void drawImage(Image _img, int _x, int _y) {
			img = _img;
			x = _x;
			y = _y;
			width = height = -1;
			errorMsg = null; 		// to quit any abort state right this way
		}


		public void fitInImage(Image img, Dimension dim, int hints)
		{
			double scaleDown;
			Dimension bds = this.requestedSize;

			// If fitting the width would overflow the height, fit the height instead. Example:
			// area 200x100, image 400x100: 200/400*100=50 fits, scale 0.5, giving 200x50 at
			// (0,25).
			if (((double)bds.width/(double)dim.width) * dim.height > bds.height)
			{
					scaleDown = ((double)bds.height/(double)dim.height);
			} else
			{
					scaleDown = ((double)bds.width/(double)dim.width);
			}
			int newWidth = (int)(dim.width * scaleDown);
			int newHeight = (int)(dim.height * scaleDown);
			int newX = (bds.width-newWidth)/2;
			int newY = (bds.height-newHeight)/2;

			// The fitted rectangle is excluded from the checker pattern.
			bgExcludeArea.reshape(newX,newY,newWidth,newHeight);

			if (dim.equals(new Dimension(newWidth,newHeight)))
				drawImage(img, newX, newY);
			else
				drawImage(img, newX, newY, newWidth, newHeight, hints);
		}


		String errorMsg = null;
		public void drawError(String msg) {
			img = null;
			errorMsg = msg;
			if (parent != null)
				repaint();
		}


/**
* methods and attributes related to displaying vector graphics follow
* -> see paint()
*/
		ShapeList shapeList = null;
		Color rectColor = Color.lightGray;
		ImageObserver chainedImageObserver = null;
		public void drawShapes(ShapeList vectorShapeList) {
			shapeList = vectorShapeList;
		}

		/**
* set to true if you want the component to be erased before repainting the contents
*/
		public boolean clearBeforePaint = false;
		public boolean clearBackground = false;



/**
* paints the error message or the image, the background pattern and the vector shapes,
* via an offscreen image if double buffering is enabled
*/

		void paint(Graphics g, Container viewport, Component comp)
		{
		Graphics offsc;

		if (doubleBuffering)
			{
				if (offscreen == null) {
					// Component.createImage returns null while comp has no peer; that paint is
					// then skipped entirely.
					offscreen = comp.createImage(comp.size().width, comp.size().height);
				}
				if (offscreen == null)
				{
					return;
				}

				offsc = offscreen.getGraphics();
				offsc.setClip(0, 0, size().width, size().height);
			} else
			{
				offsc = g;
			}


			if (clearBeforePaint || errorMsg != null || firstPaintAfterResize) {
			/* a redraw occurs: clear if set, on 'error' and after a resize */
				comp.setBackground(getBackground());

				offsc.setColor(getBackground());
				offsc.fillRect(0, 0, comp.size().width, comp.size().height);
				firstPaintAfterResize = false;
			}
			if (errorMsg != null) {
				// redraw error message:
				offsc.setColor(Color.black);
				// "\r" separates lines, optionally followed by "\n". Lines are 20 px apart from
				// baseline 15. A "\r" at index 0 is not treated as a break.
				String s = errorMsg;
				int p;
				int y=15;
				do {
					p = s.indexOf("\r");
					if (p>0) {
						offsc.drawString(s.substring(0, p), 0, y);
						s = s.substring(p+1);
						if (s.startsWith("\n")) s=s.substring(1);
						y+=20;
					} else {
						offsc.drawString(s, 0, y);
					}
				} while (p>0);
			} else {
				// check errorMsg
				if (img != null) {

					boolean bug_pixelscansmaller1 = false;

					if ((img.getSource() instanceof EMemImageSource))
					{
						EMemImageSource ims = (EMemImageSource)img.getSource();
						Dimension dim = size(viewport);

						// Applies only at natural size, with a source narrower and taller than the
						// viewport. The width is lowered by one for this single draw and restored
						// after it; both steps must stay paired.
						if (ims.pixelscan == ims.width && width <1 && ims.width < dim.width && ims.height > dim.height &&
							javaVersionNeedsPixelscanWorkaround)
						{
							bug_pixelscansmaller1 = true;
							ims.width--;
						}
					}


					{
						Component observer = comp;
						if (observer == this)
							observer = null;  // null means default
						if (width<1 || height<1)
							offsc.drawImage(img, x, y, observer);
						else
							offsc.drawImage(img, x, y, width, height, observer);
					}



						if (bug_pixelscansmaller1)
							((EMemImageSource)(img.getSource())).width++;


				} else if (height != 0 || ! viewport.isVisible()) {
					// no image: draw a crossed placeholder rectangle
					offsc.setColor(rectColor);
					offsc.fillRect(x, y, width, height);
					offsc.setColor(Color.black);
					offsc.drawRect(x, y, width, height);
					offsc.drawLine(x+1, y+1, x+width-2, y+height-2);
					offsc.drawLine(x+width-2, y+1, x+1, y+height-2);
				}


				// checker pattern around the excluded area
				if (img==null || lastFlags!=ImageObserver.SOMEBITS || ! bgExcludeArea.equals(oldBgExcludeArea))
				{
					oldBgExcludeArea =  new Rectangle(bgExcludeArea.x,bgExcludeArea.y,bgExcludeArea.width,bgExcludeArea.height);
					drawBackground(comp, offsc, backgroundImage, bgExcludeArea,clearBackground);
				}

				// 'vector shapes
				if (shapeList != null) {
					// Delays every paint that has shapes by 50 ms on the painting thread.
					try { Thread.sleep(50); } catch (InterruptedException ie) { ; }
					shapeList.drawAll(offsc, true);
				}

			}



			if (doubleBuffering)
			{
				// Only the offscreen Graphics is disposed; g belongs to the caller.
				g.drawImage(offscreen, 0, 0, null);	// from offscreen to screen
				offsc.dispose();
			}
		}



		public void requestFocus()
		{
			if (OkBox.currentOkBox != null)
				OkBox.showCurrentOkBox();   // bring a pending OkBox up first
			super.requestFocus();
		}



/**
* called by a ComponentPeer or AWT
*/
		public void paint(Graphics g) {
			super.paint(g);
			if (parent != null) {
				paint(g, parent, this);
			}
		}



/**
* called by a ComponentPeer or AWT while displaying an image
*/
		public boolean imageUpdate(Image image, int flags, int x, int y, int w, int h) {
			// Read by paint() to decide whether the background must be redrawn.
			lastFlags = flags;

			if ((flags & 0xf0) != 0)  {
				System.gc();
			}

			if ((flags & ImageObserver.ABORT) != 0)  {

				repaint();

				// Returning false tells AWT this observer needs no further updates for the image;
				// chainedImageObserver is not notified of the abort.
				return false;   // bye bye

			}

			if ((flags & ImageObserver.ABORT) != 0) {

				img.flush();

			}

			if (chainedImageObserver != null) {
				/* UI element needs to forward update events to the chainedImageObserver: */
				chainedImageObserver.imageUpdate(image, flags, x, y, w, h);
			}

			/* let AWT handle the remaining conditions */

			return super.imageUpdate(image, flags, x, y, w, h);
		}



/**
* paint without cls
*/
		public void update(Graphics g) { paint(g); }


		}
