/*
 * Describes a scrollbar that SmartScrollPane drives. getEmbeddedComponent yields the AWT component
 * it adds to a container. The remaining methods follow java.awt.Scrollbar and Component, in both
 * the older and the get/set-style names.
 */
package ach;

import java.awt.Component;
import java.awt.Dimension;

public interface ScrollComponent {
	
	// ================== API for ScrollBar ==================
	
	public Component getEmbeddedComponent();

	
	
	// ================== API ==================

   public int getLineIncrement();
   public int getPageIncrement();
   public void setPageIncrement(int i);
   public void setLineIncrement(int i);
   public int getVisible();
   public int getMaximum();
   public int getMinimum();
   
   public int getValue();
   public void setValue(int value);
   /**
    * Argument order follows java.awt.Scrollbar: value, visible amount, minimum, maximum.
    */
   public void setValues(int value, int visible, int minimum, int maximum);

   // size
   public Dimension size();
   public Dimension getSize();

   // enabled / disabled
   public void disable();
   public void enable();
   public void setEnabled(boolean b);

   // visible / hidden
   public void show();
   public void hide();
   public void setVisible(boolean b);
   
   // minimumSize / preferredSize
   public Dimension minimumSize();
   public Dimension getMinimumSize();
   public Dimension preferredSize();
   public Dimension getPreferredSize();
	
}
