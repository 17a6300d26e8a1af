/*
 * Decides, for a content size and its container, whether a horizontal and a vertical scrollbar are
 * needed. It also converts between content offsets and scrollbar values. updateScrollbars adds
 * each bar to the container once (South or East), then only enables and shows or disables and
 * hides it, and stamps the time. getHorizValue and getVertValue read the enabled flags set there.
 * They give the scroll position or, when a bar is off, a negative offset that centres smaller
 * content. doScrollStep undoes steps arriving within 50 ms of an update by restoring oldHvalue and
 * oldVvalue.
 */
package ach;

import app.file.PropertyStore;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Scrollbar;

/**
 * When horizontal or vertical dimension of given Container 
 * is smaller than given Component scrollbars are shown.
 * Otherwise the Component is centered within the Container.
 */


public class SmartScrollPane {

	private boolean  versionEqualGreater1_1 = (System.getProperty("java.version").compareTo("1.1") >= 0);

    /**
     * doScrollStep compares its event source against these two references.
     */
    public ScrollComponent sbHoriz, sbVert;
    private boolean        sbHenabled    = false;
    private boolean        sbVenabled    = false;
    /**
     * A bar is added to the container at most once; afterwards it is only shown or hidden.
     */
    private boolean        isAddedSbHoriz = false;  // true if already added to Container
    private boolean        isAddedSbVert  = false;  // true if already added to Container
    /**
     * True only on pre-1.1 VMs where the constructor's probe did not read back 50. Values are then
     * rescaled between scrollbar and content offset.
     */
    private boolean        needScaling = false;
    public  boolean       needStepAdjust = false;
    /**
     * Stamped at the end of updateScrollbars; doScrollStep ignores steps within 50 ms of it.
     */
    private long lastUpdateTimeMillis = 0;
    
    // line increments and last scrollbar values; the last values are
    // restored when a scroll step follows an update too quickly
    public int     sbHlinc     =  8;
    public int     sbVlinc     =  8;
    public int     oldHvalue   =  0;
    public int     oldVvalue   =  0;
    
    


	// ===============  constructor  ================
 
	public SmartScrollPane(int hVal, int hVis, int hMin, int hMax, int vVal, int vVis, int vMin, int vMax) {

		// Probe: with visible 50 on 0 to 100, a value of 80 comes back as 50 from a scrollbar that
		// caps the value at maximum minus visible. Any other read-back on a pre-1.1 VM turns on
		// scaling.
		sbHoriz = new TScrollBar(Scrollbar.HORIZONTAL, 0,50,0,100);
		sbHoriz.setValues(80,50,0,100);
		needScaling = (sbHoriz.getValue()!=50) && (!versionEqualGreater1_1);

		// The probe values are then replaced by the caller's.
		sbHoriz.setValues(hVal, hVis, hMin, hMax);
		sbVert  = new TScrollBar(Scrollbar.VERTICAL, vVal, vVis, vMin, vMax);

		// needScaling already requires a pre-1.1 version, so this leaves needStepAdjust equal to
		// needScaling.
		if ((System.getProperty("java.version").compareTo("1.1") < 0) && needScaling)
			needStepAdjust = true;

		PropertyStore.checkRegistration(null);
	}


	// ===============  logic  ================


	/**
	 * Shows, hides and resizes the scrollbars according to the
	 * visible size of the container and the size of the content.
	 */
	public void updateScrollbars(Container container, Dimension contDim) {
		int visibleWidth  = 0;
		int visibleHeight = 0;

		// Insets are subtracted only for GridBagLayout containers and Frames, the same rule
		// getVisibleWidth and getVisibleHeight use.
		if ((container.getLayout() instanceof GridBagLayout) || (container instanceof Frame)) {
			visibleWidth  = container.size().width  - container.insets().left - container.insets().right;
			visibleHeight = container.size().height - container.insets().top  - container.insets().bottom;
		}
		else {
			visibleWidth  = container.size().width;
			visibleHeight = container.size().height;
		}

		// leave room for the vertical scrollbar
		if (visibleHeight < contDim.height)
			visibleWidth -= sbVert.size().width;

		// handle horizontal scrollbar
		if (visibleWidth < contDim.width) {
			oldHvalue = sbHoriz.getValue();
			// The line step is a sixteenth of the view, so 400 pixels gives 25; the page step is
			// the whole view.
			sbHlinc = (visibleWidth / 16);

			// When the bar first turns on, it keeps its old value, gets view and range, is added
			// if needed and the container is revalidated. Later calls reset values only when the
			// view size or the content size changed.
			if (sbHenabled == false) {
				sbHoriz.setValues(oldHvalue, visibleWidth, 0, contDim.width);
				sbHoriz.setPageIncrement(visibleWidth);
				sbHoriz.setLineIncrement(sbHlinc);
				if (isAddedSbHoriz == false) {
					container.add("South", sbHoriz.getEmbeddedComponent());
					isAddedSbHoriz = true;
				}
				sbHoriz.enable();
				sbHoriz.show();
				container.validate();
				sbHenabled = true;
			}              
			else if ((sbHoriz.getVisible() != visibleWidth) || (sbHoriz.getMaximum() != contDim.width)) {
				sbHoriz.setValues(oldHvalue, visibleWidth, 0, contDim.width);
				sbHoriz.setPageIncrement(visibleWidth);
				sbHoriz.setLineIncrement(sbHlinc);
			}
		} else if (sbHenabled == true) {
			sbHoriz.disable();
			sbHoriz.hide();
			sbHenabled = false;
			container.validate();
		}

		// handle vertical scrollbar
		if (sbHenabled == true) {
			visibleHeight -= sbHoriz.size().height;
		}
		// For example, take a container of 400 by 300, content of 500 by 250 and bars 16 thick.
		// 300 is not below 250, so the width stays 400; that is below 500, so the horizontal bar
		// comes on. The height then drops to 284, still not below 250, so there is no vertical
		// bar.
		if (visibleHeight < contDim.height) {
			oldVvalue = sbVert.getValue();
			sbVlinc = (visibleHeight / 16);

			if (sbVenabled == false) {
				sbVert.setValues(oldVvalue, visibleHeight, 0, contDim.height);
				sbVert.setPageIncrement(visibleHeight);
				sbVert.setLineIncrement(sbVlinc);
				if (isAddedSbVert == false) {
					container.add("East", sbVert.getEmbeddedComponent());
					isAddedSbVert = true;
				}                
				sbVert.enable();
				sbVert.show();
				container.validate();
				sbVenabled = true;
			} 
			else if ((sbVert.getVisible() != visibleHeight) || (sbVert.getMaximum() != contDim.height)) {
				sbVert.setValues(oldVvalue, visibleHeight, 0, contDim.height);
				sbVert.setPageIncrement(visibleHeight);
				sbVert.setLineIncrement(sbVlinc);
			}
		} 
		else if (sbVenabled == true) {
			sbVert.disable();
			sbVert.hide();
			sbVenabled = false;
			container.validate();
		}
		lastUpdateTimeMillis = System.currentTimeMillis();
	} // updateScrollbars


	public boolean isSbHenabled() {
		return sbHenabled;
	}

	public boolean isSbVenabled() {
		return sbVenabled;
	}
		
	/**
	 * Hides both bars without revalidating the container, unlike updateScrollbars.
	 */
	public void disableScrollPane() {
		if (sbHenabled == true) {
			sbHoriz.disable();
			sbHoriz.hide();
			sbHenabled = false;
		} 
		if (sbVenabled == true) {
			sbVert.disable();
			sbVert.hide();
			sbVenabled = false;
		}
	}

	
    /**
     * Subtracts the width of the vertical scrollbar
     * if it is enabled at the time
     */
    public int getVisibleWidth(Container container) {
        // Depends on sbVenabled, so the result reflects the last updateScrollbars or
        // disableScrollPane call.
        int visibleWidth = 0;
        if ((container.getLayout() instanceof GridBagLayout) ||
                (container instanceof Frame)) {
            visibleWidth  = container.size().width  - container.insets().left - container.insets().right;
        }
        else {
            visibleWidth  = container.size().width;
        }
        if (sbVenabled == true) {
            visibleWidth -= sbVert.size().width;
        }
        return visibleWidth;
    }
 
    /**
     * Subtracts the height of the horizontal scrollbar
     * if it is enabled at the time
     */
    public int getVisibleHeight(Container container) {
        int visibleHeight = 0;
        if ((container.getLayout() instanceof GridBagLayout) ||
                (container instanceof Frame)) {
            visibleHeight = container.size().height - container.insets().top  - container.insets().bottom;
        }
        else {
            visibleHeight = container.size().height;
        }

        if (sbHenabled == true) {
            visibleHeight -= sbHoriz.size().height;
        }
        return visibleHeight;
    }
     
	public int getHorizValue(Container container, int contentWidth) {
	    if (sbHenabled == true) {
	        // Scaling maps the bar value onto the scrollable range. With content 1000, view 400
	        // and value 500, this gives 500 times 600 over 1000, which is 300, capped at 600.
	        if (needScaling) {
				int denom = contentWidth - getVisibleWidth(container);
				return Math.min(((sbHoriz.getValue() * denom) / contentWidth), denom);
			}
			return sbHoriz.getValue();
	    }
	    else {
	        // With no bar, content narrower than the view is centred: a view of 600 and content of
	        // 400 give -100.
	        int visibleWidth = getVisibleWidth(container);
		    if (visibleWidth > contentWidth)
		    	return -((visibleWidth - contentWidth) / 2);
		    else
		        return 0;
	    }
	}
	
	/**
	 * Same rules as getHorizValue, applied to heights and the vertical bar.
	 */
	public int getVertValue(Container container, int contentHeight) {
	    if (sbVenabled == true) {
	        if (needScaling) {
				int denom = contentHeight - getVisibleHeight(container);
				return Math.min(((sbVert.getValue() * denom) / contentHeight), denom);
			}				
			return sbVert.getValue();
	    }
	    else {
	        int visibleHeight = getVisibleHeight(container);
		    if (visibleHeight > contentHeight)
		        return -((visibleHeight - contentHeight) / 2);
		    else
		        return 0;
	    }
	}
	
	public void setHorizValue(int x, Container container, int contentWidth) {
		int showX = 0;
		
		// Inverse of getHorizValue's scaling. With x 300, content 1000 and view 400, this gives
		// 300 times 1000 over 600, which is 500, capped at the content width. A zero range keeps x
		// unchanged.
		if (needScaling) {
			int denom = contentWidth - getVisibleWidth(container);
			if (denom != 0) showX = Math.min((x * contentWidth) / denom, contentWidth);
			else showX = x;
		}
		else
			showX = x;
		
		sbHoriz.setValues(showX, getVisibleWidth(container), 0, contentWidth);
        // Stored as the old value so that a later restore returns to it.
        oldHvalue = showX;
	}
		
	public void setVertValue(int y, Container container, int contentHeight) {
		int showY = 0;
		
	    if (needScaling) {
			int denom = contentHeight - getVisibleHeight(container);
		    if (denom != 0) showY = Math.min((y * contentHeight) / denom, contentHeight);
		    else showY = y;
	    }
	    else
	    	showY = y;
        
	    sbVert.setValues(showY, getVisibleHeight(container), 0, contentHeight);
        oldVvalue = showY;
	}

	
	/**
	 * Pairs with restoreValues; doScrollStep saves after every step it accepts.
	 */
	public void saveValues() {
        oldHvalue = sbHoriz.getValue();
        oldVvalue = sbVert.getValue();
	}
	
	public void restoreValues() {
        sbHoriz.setValue(oldHvalue);
        sbVert.setValue(oldVvalue);
	}
	
    /**
     * Called for each scroll event. Within 50 ms of updateScrollbars the step is undone by
     * restoring the saved values. With needStepAdjust, a unit action moves the value once more by
     * direction times the view size, any other action by direction times the line step less one.
     * The resulting values are then saved.
     */
    public synchronized void doScrollStep(Object src, Container container, int direction, boolean isUnitAction) {
        if (System.currentTimeMillis() - lastUpdateTimeMillis < 50) {
                restoreValues();
                return;
        }
		if (needStepAdjust) {
			if (isUnitAction) {
				if (src == sbVert)
					sbVert.setValue(sbVert.getValue() + (direction * getVisibleHeight(container)));
				else if (src == sbHoriz)
					sbHoriz.setValue(sbHoriz.getValue() + (direction * getVisibleWidth(container)));
			}
			else {
				if (src == sbVert)
					sbVert.setValue(sbVert.getValue() + (direction * (sbVlinc-1)));
				else if (src == sbHoriz)
					sbHoriz.setValue(sbHoriz.getValue() + (direction * (sbHlinc-1)));
			}
		}

		saveValues();
	}
    
    

}
