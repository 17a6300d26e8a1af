/*
 * A multi-line text shape anchored at a model point and drawn through the inherited transform. The
 * text is split into lines on CR, LF and form feed, and each line sits 1.25 font sizes below the
 * previous one. When the transform keeps both axes positive, the lines are drawn directly with
 * drawString. If either axis is flipped, the text is rendered white on black into an offscreen
 * image, and its lit pixels are copied to the target as runs of rectangles along flipped or
 * swapped axes. Width and height are estimated from the characters and serve both for the image
 * size and for getRectangle.
 */
package app.vectorGraphics;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.PixelGrabber;
import java.util.StringTokenizer;

public class TextShape extends Shape {

    double x, y;
    String text;

    public TextShape(double x, double y, String text, Font font, double fontSize) {
	this.x = x;
	this.y = y;
	textColor = Color.black;
	this.text = text;
	this.font = font;
	this.fontSize = fontSize;
    }
    public void setText(String text) {
	this.text = text;
    }
    public void translateBy(double tx, double ty) {
	x += tx;
	y += ty;
    }
    /**
     * Only the position is stored; the size always follows from the text and the font size.
     */
    public void setBoundsCoords(double x, double y, double width, double height) {
	this.x = x;
	this.y = y;
    }
    void drawText(Graphics g) {

	g.setFont(new Font(font.getName(),
                           font.getStyle(), getPixelFontSize()));

	// Runs of delimiters produce no empty tokens, so blank lines are dropped.
	StringTokenizer st = new StringTokenizer(text, "\r\n\f");
	int i = 0;
	if(xorMode) {
	    g.setXORMode(Color.white);
        }
	if(textColor != null) {
	    g.setColor(textColor);
        }
        else {
	    g.setColor(fillColor);
        }
	while(st.hasMoreTokens()) {
	    String line = st.nextToken();
	    CoordPoint screenPos = transform.transformPoint(x, y+fontSize*0.78+(fontSize*i)*1.25);
	    g.drawString(line, (int)screenPos.x, (int)screenPos.y);
	    ++i;
	}
	g.setPaintMode();

    }
    public void paintShape(Graphics g) {

	CoordPoint textSizeFactors = transform.transformDelta(fontSize, fontSize);
        if(textSizeFactors.x > 0 && textSizeFactors.y > 0) {
	    drawText(g);
	}
	else {
	    // Mirrored axes: render the text offscreen and copy its lit pixels
	    // in runs, flipping or swapping the axes as needed.

	    boolean xInverted = false;
	    boolean yInverted = false;
	    if(textSizeFactors.x < 0) {
		xInverted = true;
	    }
	    if(textSizeFactors.y < 0) {
		yInverted = true;
	    }
	    boolean swapXY = false;
	    // With exactly one axis negative, image rows are drawn as screen columns. With both axes
	    // negative, they stay rows and are walked in reverse on each axis.
	    if(xInverted && !yInverted || !xInverted && yInverted) {
                swapXY = true;
	    }

	    CoordPoint rasterOrigin = transform.transformPoint(x, y);
	    int width = getPixelWidth();
	    int height = getPixelHeight();

	    // Empty text, or a transform that collapses the size to zero, draws nothing.
	    if(width == 0 || height == 0) {
		return;
	    }

	    int psize = getPixelFontSize();
	    Frame hiddenFrame = new Frame("");
	    hiddenFrame.pack();
	    // pack() makes the hidden frame displayable so it can create an image; if createImage
	    // still returns null, nothing is drawn.
	    Image img = hiddenFrame.createImage(width, height);
	    if(img == null) {
		return;
	    }

	    Graphics imgG = img.getGraphics();
            imgG.setColor(Color.black);
	    // Drawing white on black means any nonzero RGB value marks a lit text pixel.
	    imgG.fillRect(0, 0, width, height);
	    imgG.setFont(new Font(font.getName(),
                                font.getStyle(), psize));
	    imgG.setColor(Color.white);
	    StringTokenizer st = new StringTokenizer(text, "\r\n\f");
	    int i = 0;
	    while(st.hasMoreTokens()) {
		String line = st.nextToken();
		// Uses the same line spacing as drawText, but in pixels based on the pixel font size,
		// starting at x 0.
		imgG.drawString(line, 0, (int)((psize*0.78)+(psize*i)*1.25));
		++i;
	    }

	    int[] pixels = new int[width*height];
	    PixelGrabber pg = new PixelGrabber(img, 0, 0, width, height,
	                                       pixels, 0, width);
	    try {
		pg.grabPixels();
            }
	    catch(InterruptedException iex) {

	    }

	    if(xorMode) {
		g.setXORMode(Color.white);
	    }
	    if(textColor != null) {
		g.setColor(textColor);
            }
	    else {
		g.setColor(fillColor);
	    }

	    int index = 0;
	    int x = (int)rasterOrigin.x;
	    int y = (int)rasterOrigin.y;
	    
	    for(int h = 0; h < height; ++h) {

		if(swapXY) {
		    for(int w = 0; w < width; ++w) {
			int xc = 1;
			if(x >= 0 && y >= 0) {
			    if((pixels[index+w] & 0x00FFFFFF) != 0) {
   			        while(++w < width && (pixels[index+w] & 0x00FFFFFF) != 0) {
				    ++xc;
			        }
				--w;
				    if(yInverted) {
                            	        y -= xc - 1;
		                        g.fillRect(x, y, 1, xc);
				    }
                                    else {
					g.fillRect(x, y, 1, xc);
					y += xc - 1;
				    }
                            }                               
			}
			if(yInverted) {
			    --y;
                        }
                        else {
			    ++y;
			}
		    }
                }
		else {
		    for(int w = 0; w < width; ++w) {
			int xc = 1;
			if(x >= 0 && y >= 0) {
			    if((pixels[index+w] & 0x00FFFFFF) != 0) {
			        // Extends the run over the lit pixels that follow, then steps w back so the
			        // loop increment lands just after the run. For example, lit pixels at w 3..6
			        // give xc 4 and one rectangle 4 pixels wide; when x is inverted, x first moves
			        // back 3 so the rectangle covers the mirrored span.
			        while(++w < width && (pixels[index+w] & 0x00FFFFFF) != 0) {
				    ++xc;
			        }
				--w;
				    if(xInverted) {
					x -= xc - 1;
					g.fillRect(x, y, xc, 1);
                                    }
				    else {
					g.fillRect(x, y, xc, 1);
					x += xc - 1;
				    }
                            }
			}
			if(xInverted) {
			    --x;
                        }
			else {
			    ++x;
			}
		    }
                }

		// After each image row, steps one output row (one column when swapped) and undoes the
		// width steps taken along the row. In total x, or y when swapped, moved by width per row,
		// so the next row starts level with the first.
		index += width;
		if(swapXY) {
		    x += xInverted ? -1 : 1;
		    y -= width * (yInverted ? -1 : 1);
                }
		else {
		    y += yInverted ? -1 : 1;
		    x -= width * (xInverted ? -1 : 1);
		}

	    }
            g.setPaintMode();
            imgG.dispose();
            hiddenFrame.dispose();
        }
    }
    /**
     * Uses the length of the transformed vertical font-size vector, so mirroring and rotation do
     * not change the pixel size. For example, a delta of (9, 12) gives 15.
     */
    int getPixelFontSize() {
	CoordPoint psize = transform.transformDelta(0.0, fontSize);
	return((int)Math.sqrt(psize.x*psize.x+psize.y*psize.y));
    }
    /**
     * Adds 1.25 font sizes per line and drops the trailing 0.25 gap: three lines at size 10 give
     * 37.5 - 2.5 = 35. Empty text gives -0.25 font sizes.
     */
    double getTextHeight() {
	double totalHeight = 0.0;
	StringTokenizer st = new StringTokenizer(text, "\r\n\f");
	while(st.hasMoreTokens()) {
	    st.nextToken();
	    totalHeight += fontSize * 1.25;
	}
	totalHeight -= fontSize * 0.25;
	return(totalHeight);
    }
    int getPixelHeight() {
	double totalHeight = getTextHeight();
	CoordPoint psize = transform.transformDelta(0.0, totalHeight);
	return((int)Math.sqrt(psize.x*psize.x + psize.y*psize.y));
    }

    // estimated width: upper case letters count double
    double getTextWidth() {
	// The widest line wins, counting 1.2 font sizes per uppercase character and 0.6 otherwise. For
	// example, "Ab" at size 10 gives (1.2+0.6)*10 = 18.
	double maxWidth = 0.0;
	StringTokenizer st = new StringTokenizer(text, "\r\n\f");
	while(st.hasMoreTokens()) {
	    String line = st.nextToken();
	    double lw = 0.0;
	    for(int i=0; i < line.length(); ++i) {
		if(Character.isUpperCase(line.charAt(i))) {
		    lw += 1.2;
                }
                else {
		    lw += 0.6;
		}
	    }
	    if(lw > maxWidth) {
		maxWidth = lw;
	    }
	}
	return(fontSize * maxWidth);
    }
    int getPixelWidth() {
	double boundsWidth = getTextWidth();
	CoordPoint psize = transform.transformDelta(boundsWidth, 0.0);
	return((int)Math.sqrt(psize.x*psize.x + psize.y*psize.y));
    }
    /**
     * A negative transformed width or height moves the corner back by that amount and flips the
     * sign. For example, x 100 with width -40 becomes x 60 with width 40.
     */
    public Rectangle getRectangle() {
	CoordPoint topLeft = transform.transformPoint(x, y);
	CoordPoint size = transform.transformDelta(getTextWidth(), getTextHeight());
        if(size.x < 0) {
	    topLeft.x += size.x;
	    size.x = -size.x;
        }
        if(size.y < 0) {
	    topLeft.y += size.y;
	    size.y = -size.y;
	}
	return(new Rectangle((int)topLeft.x, (int)topLeft.y,
                             (int)size.x, (int)size.y));

    }
    /**
     * The second field holds the position, color and font descriptions, and the third holds the
     * raw text.
     */
    public TextTriple toShapeDescription() {
        TextTriple stringDesc = new TextTriple("TEXT", "", text);
        stringDesc.second = "X="+ShapeProps.formatDouble(x)+
                            " Y="+ShapeProps.formatDouble(y)+getColorDescription()
	                    +getFontDescription();
	return(stringDesc);
    }
}
