/*
 * Thin AWT Dialog subclass whose other constructors all chain to the three-argument form,
 * defaulting the title to an empty string and modality to false.
 */
package ach;

import java.awt.Dialog;
import java.awt.Frame;

/*
 * Base class for dialog boxes.
 */

public 
class BaseDialog extends Dialog 
{ 
    public BaseDialog(Frame parent) 
    { 
        this(parent, "", false); 
    } 
    public BaseDialog(Frame parent, String title) 
    { 
        this(parent, title, false); 
    } 
    public BaseDialog(Frame parent, String title, boolean bModal) 
    { 
        super(parent, title, bModal); 
    } 
    public BaseDialog(Frame parent, boolean bModal) 
    { 
        this(parent, "", bModal); 
    } 
    /**
     * Only passes through to Dialog.dispose.
     */
    public void dispose() 
    { 
        super.dispose(); 
    } 
}
