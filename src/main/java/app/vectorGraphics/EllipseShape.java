/*
 * Draws an ellipse inside the bounds inherited from RectangleShape. It fills and outlines the
 * ellipse with whichever colors are set, and its description carries the ELLIPSE tag.
 */
package app.vectorGraphics;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class EllipseShape extends RectangleShape {

    public EllipseShape(double x1, double y1, double x2, double y2) {
	super(x1, y1, x2, y2);
    }
    public EllipseShape(Line line) {
	super(line);
    }
    public void paintShape(Graphics g) {

	Rectangle circBnds = getRectangle();

	if(xorMode) {
	    g.setXORMode(Color.white);
        }
        if(fillColor != null) {
	    g.setColor(fillColor);
	    g.fillOval(circBnds.x, circBnds.y, circBnds.width, circBnds.height);
	}
	if(outlineColor != null) {	    

	    g.setColor(outlineColor);
	    g.drawOval(circBnds.x, circBnds.y, circBnds.width, circBnds.height);
            // When drawing offscreen, three more ovals are drawn shifted one pixel right, down and
            // both, which thickens the outline to about two pixels.
            if(isOffscreen()) {
		g.drawOval(circBnds.x, circBnds.y+1, circBnds.width, circBnds.height-1); 
		g.drawOval(circBnds.x+1, circBnds.y, circBnds.width-1, circBnds.height); 
		g.drawOval(circBnds.x+1, circBnds.y+1, circBnds.width-1, circBnds.height-1); 
	    }

	}
	// Resets XOR mode so that later painting on the same Graphics is not affected.
	g.setPaintMode();

    }
    public TextTriple toShapeDescription() {
        TextTriple stringDesc = super.toShapeDescription();
	stringDesc.first = "ELLIPSE";
	return(stringDesc);
    }

}
