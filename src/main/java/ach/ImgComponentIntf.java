package ach;

import app.vectorGraphics.ShapeList;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/**
* defines an interface for components displaying a java.awt.Image, error messages
* and vector shapes.
*/

public interface ImgComponentIntf {

/**
* if set, checkFocus() requests the focus for the component
*/
boolean needsFocus = false;

/**
* rendering options: clear before painting, clear the background instead of drawing the pattern
*/
boolean clearBeforePaint = false;
/**
 * Interface fields are implicitly static final, so these three are always false. Through an
 * ImgComponentIntf reference they read false even when the same-named ImgComponent instance fields
 * are set.
 */
boolean clearBackground = false;


/**
* enables painting via an offscreen image
*/
public void setDoubleBuffering(boolean state);

/**
* returns whether double buffering is enabled
*/
public boolean getDoubleBuffering();


/**
* returns the offscreen image used for double buffering
*/
public Image getOffscreen();



/**
* resizes the component
*/
public void resize(Dimension d);

/**
* resizes the component
*/
public void resize(int width, int height);

/**
* resizes the component
*/
public void setSize(Dimension d);

/**
* resizes the component
*/
public void setSize(int width, int height);



/**
* set the background color.
*/
public void setBackground(Color bg);





/**
* excludes this area from the checkered background pattern
*/
public void setBackgroundExclusion(int x, int y, int width, int height);


/**
* intended to be called before drawXY; if 'needsFocus' property is set it will request focus for the component
*/
public void checkFocus();


/**
* draw a image in a specified, possible sized area on the component
*/
public void drawImage(Image image, int x, int y, int width, int height, int hints);

/**
* draw a image in the area as indicated by its width+height, not to be sized
*/
public void drawImage(Image image, int x, int y);

/**
* calculate a rect on the component according to the requestedSize with the same aspect
* as image.XY and call drawImage
*/
public void fitInImage(Image image, Dimension realsize, int hints);


/**
* display a java.lang.String instead of the image, e.g. an error message.
*/
public void drawError(String errorMsg);


/**
 * Replaces the current list; in ImgComponent, null stops shape drawing.
 */
public void drawShapes(ShapeList shapes);



public void paint(Graphics g);

public void update(Graphics g);


/**
 * Same contract as ImageObserver: returning false stops further updates for that image.
 */
public boolean imageUpdate(Image image, int flags, int x, int y, int w, int h);

}
