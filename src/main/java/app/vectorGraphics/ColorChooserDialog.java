/*
 * A dialog that shows one button per given color, stacked in a single column. Clicking a button
 * stores that button's background color and closes the dialog, and the caller then reads the
 * result with getSelectedColor. The first button, labelled X, closes the dialog without setting a
 * color, so the result stays null. Closing the window disposes the dialog and leaves the selection
 * unchanged.
 */
package app.vectorGraphics;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

public class ColorChooserDialog extends Dialog
    implements ActionListener {

    Panel buttonPanel = new Panel();

    private Color selectedColor = null;
    private Color[] colors;
    private GridLayout gridLayout = new GridLayout();
    private Button[] colorButtons;

    public ColorChooserDialog(Color[] colors, Frame parent, String title, boolean modal) {
	super(parent, title, modal);
	this.colors = colors;
	enableEvents(AWTEvent.WINDOW_EVENT_MASK);
	try  {
	    buildButtons();
	    add(buttonPanel);
	    pack();
        }
        catch(Exception e) {
	    e.printStackTrace();
        }
    }
    private void buildButtons() throws Exception {
        gridLayout.setColumns(1);
	gridLayout.setRows(colors.length);
	buttonPanel.setLayout(gridLayout);
        colorButtons = new Button[colors.length];
	for(int i = 0; i < colors.length; ++i) {
	    colorButtons[i] = new Button();
	    // the first button clears the selection
	    if(i == 0) {
		colorButtons[i].setLabel("X");

	    }
	    colorButtons[i].setBackground(colors[i]);
	    colorButtons[i].addActionListener(this);
	    buttonPanel.add(colorButtons[i]);
	}
    }
    protected void processWindowEvent(WindowEvent e) {
        if(e.getID() == WindowEvent.WINDOW_CLOSING) {
	    dismiss();
        }
	super.processWindowEvent(e);
    }    
    void dismiss() {
      	dispose();
    }
    public Color getSelectedColor() {
	return(selectedColor);
    }
    void onColorChosen(ActionEvent e) {
	// Index 0 is the X button, so selectedColor stays as it was; any other button's background is
	// the chosen color.
	if(e.getSource() != colorButtons[0]) {
	    selectedColor = ((Button)e.getSource()).getBackground();
        }
	dismiss();
    }
    public void actionPerformed(ActionEvent e) {
	// A source that is not a Button just closes the dialog without touching the selection.
	if(e.getSource() instanceof Button) {
	    onColorChosen(e);
        }
	else {
	    dismiss();
        }
    }
}
