/*
 * Prints an image tiled over a grid of pages. countPages divides the printed image size by the
 * imageable page size to get columns and rows, and print maps each page index to one tile of the
 * source pixels, draws it scaled to page units, then overlays a rotated and shifted copy of the
 * annotations. setup, directly or through the full constructor, must run before print, which
 * recomputes the grid fields on every call.
 */
package print.image;

import ach.image.EMemImageSource;
import app.vectorGraphics.ShapeList;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Hashtable;

/**
 * Prints an image tiled over as many pages as its size needs.
 * The Hashtable describes the following properties:
 * ANNOTATIONS, ROTATIONINDEX.
 */
public class TiledImagePrinter implements Printable {
    protected Image image = null;
    /**
     * Source size is in image pixels, while imageSize is the printed size in page units; the tile
     * math converts between the two.
     */
    protected int sourceWidth	    = 0;
    protected int sourceHeight	    = 0;
    protected Dimension imageSize = null;
    protected ShapeList annotations = null;
    protected int rotationIndex;
    protected int pageWidth, pageHeight;
    protected int imageWidth, imageHeight;
    protected int columns, rows;

    /**
     * Page count from the latest print call; it starts at 1.
     */
    int pageCount = 1;

    /** Creates a new TiledImagePrinter with the given values. */
    public TiledImagePrinter(Image image, int sourceWidth, int sourceHeight,
                                                Dimension imageSize, Hashtable props) {
        setup(image, sourceWidth, sourceHeight, imageSize, props);
    }
    /** Creates a new TiledImagePrinter. The setup method has to be called before printing. */
    public TiledImagePrinter(){
    }

    /** Sets the variables. */
    public void setup(Image image, int sourceWidth, int sourceHeight,
            Dimension imageSize, Hashtable props) {
        this.image        = image;
        this.sourceWidth  = sourceWidth;
        this.sourceHeight = sourceHeight;
        this.imageSize		  = imageSize;
        // A missing ANNOTATIONS entry gives null, and print then draws no annotations; props
        // itself must not be null.
        annotations	      = (ShapeList)props.get("ANNOTATIONS");
        Object rot = props.get("ROTATIONINDEX");
        // Without ROTATIONINDEX the previous value is kept, 0 on a fresh instance.
        if(rot != null) rotationIndex = ((Integer)rot).intValue();
    }

    /** Calculates the number of pages and returns it. */
    public int countPages(PageFormat pageFormat){
        pageWidth    = (int) pageFormat.getImageableWidth();
        pageHeight   = (int) pageFormat.getImageableHeight();
        imageWidth   = imageSize.width;
        imageHeight  = imageSize.height;

        // Example: imageWidth 1000 and pageWidth 400 give ceil(2.5) = 3 columns; the max keeps at
        // least one column for a zero width.
        columns = Math.max((int)Math.ceil((double)imageWidth/(double)pageWidth), 1);
        rows    = Math.max((int)Math.ceil((double)imageHeight/(double)pageHeight), 1);
        return columns * rows;
    }

    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
    throws PrinterException {
        if (image == null) return NO_SUCH_PAGE;

        // Move origin to the imageable area of the page Format
        graphics.translate((int) pageFormat.getImageableX(), (int) pageFormat.getImageableY());

        pageCount = countPages(pageFormat);
        if((imageWidth == 0) || (imageHeight == 0)) return NO_SUCH_PAGE;

        // A single-page job asked for a later index reprints page 0; multi-page jobs end instead.
        if (pageIndex>=pageCount) {
            if (pageCount!=1)
                return NO_SUCH_PAGE;
            pageIndex=0; // Single page: print it again
        }

        // Pages run row by row, so with 3 columns index 4 is column 1 of row 1.
        int dx = pageIndex % columns;
        int dy = pageIndex /  columns;

        // Example: sourceWidth 2000, imageWidth 1000, pageWidth 400, dx 2 give xStart 1600,
        // tileWidth min(800, 400) = 400 and drawWidth 200.
        int xStart    = (dx * pageWidth  * sourceWidth )  / imageWidth;
        int yStart    = (dy * pageHeight * sourceHeight)  / imageHeight;
        int tileWidth  = Math.min( (sourceWidth  * pageWidth ) / imageWidth, sourceWidth - xStart );
        int tileHeight = Math.min( (sourceHeight * pageHeight) / imageHeight, sourceHeight - yStart);
        int drawWidth  = (tileWidth  * imageWidth)  / sourceWidth;
        int drawHeight = (tileHeight * imageHeight) / sourceHeight;

        // The flag is set only while this page is being drawn.
        if(image.getSource() instanceof EMemImageSource)
            ((EMemImageSource)image.getSource()).useProdGauge=true;
        graphics.drawImage(image, 0, 0, drawWidth, drawHeight,
                            xStart, yStart, xStart + tileWidth, yStart + tileHeight, null);

        if(annotations != null){
            ShapeList sl = new ShapeList (annotations);
            sl.applyQuadrantRotation(rotationIndex);
            // The negative origin shifts the annotations by the tile offset in page units so they
            // line up with the drawn tile.
            sl.applyBounds(new Rectangle(-xStart * imageWidth / sourceWidth, -yStart * imageHeight / sourceHeight, imageWidth, imageHeight));
            sl.drawAll(graphics, false);
            sl.setAffineTransformAll(annotations.getAffineTransform());
        }
        if(image.getSource() instanceof EMemImageSource)
            ((EMemImageSource)image.getSource()).useProdGauge=false;
        System.gc();
        return PAGE_EXISTS;
    }
}
