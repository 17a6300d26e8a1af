/*
 * A dialog for editing a list of named stamps, each holding either text or an image source taken
 * from a file or URL field. The AWT list and the stamps Vector are kept parallel by index, so
 * every add, replace and remove changes both at the same position. New clears the form and Edit
 * loads the selected stamp; both unlock the fields. Apply or OK then builds a Stamp from the form
 * and either appends it or replaces the selected entry, depending on isAdding. getStamps hands
 * back the current list as an array.
 */
package app.vectorGraphics;

import app.file.ParamUtil;
import ach.UiText;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.Vector;

public class StampEditorDialog extends Dialog
    implements ActionListener, ItemListener {

    private Panel        panel     = new Panel();
    private GridBagLayout layout      = new GridBagLayout();
    private List         stampList = new List();
    private Button  newButton = new Button();
    private Button  editButton = new Button();
    private Button  removeButton = new Button();
    private CheckboxGroup typeGroup = new CheckboxGroup();
    private Checkbox textCheckbox = new Checkbox();
    private Checkbox fileCheckbox = new Checkbox();
    private Label nameLabel = new Label();
    private TextField nameField = new TextField();
    private Label  valueLabel = new Label();
    private TextArea  valueArea = new TextArea();
    private static final int valueColumns = 25;
    private TextField fileField  = new TextField();
    private Button  browseButton = new Button();
    private Button  insertDateButton = new Button();
    private Button  insertTimeButton = new Button();
    private Button  okButton = new Button();
    private Button  applyButton = new Button();
    private Button  closeButton = new Button();

    /**
     * Holds Stamp objects in the same order as the names in stampList, so index i in one matches
     * index i in the other.
     */
    private Vector   stamps = new Vector();

    /**
     * Set by New and cleared by Edit and Remove; it decides whether saveStamp appends a new entry
     * or replaces the selected one.
     */
    private boolean isAdding = false;

    /**
     * Shared by the image checkbox and by valueLabel when the form is in image mode.
     */
    private static final String imageSourceLabel = UiText.imageLabel + " (" +
                                          UiText.fileMenu + "/" +
                                          UiText.urlLabel + ")";

    public StampEditorDialog(Stamp[] stamps, Frame parent, String title, boolean modal) {
	super(parent, title, modal);
	enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        // Fills the visible name list and the parallel Vector in the same order.
        for(int i = 0; i < stamps.length; ++i) {
	    stampList.add(stamps[i].stampName);
	    this.stamps.addElement(stamps[i]);
	}
	try  {
	    buildLayout();
	    add(panel);
	    pack();
	    Dimension dim = getToolkit().getScreenSize();
	    // Centres the dialog only on screens of at least 640x480. For example, a 300x400 dialog on
	    // a 1024x768 screen moves to (362, 184).
	    if(dim.width >= 640 && dim.height >= 480) {
	        Rectangle dlgBounds = bounds();
	        move((dim.width - dlgBounds.width) / 2,
		     (dim.height - dlgBounds.height) / 2);
	    }
	    // Shows the first stamp before the fields are locked; with no stamps the form stays blank
	    // and read-only.
	    if(stamps.length > 0) {
		stampList.select(0);
		showSelected();
	    }
	    setEditing(false);
        }
        catch(Exception e) {
	    e.printStackTrace();
        }
    }
    private void buildLayout() throws Exception {
	Insets noInsets = new Insets(0, 0, 0, 0);
        panel.setLayout(layout);
	stampList.addActionListener(this);
        stampList.addItemListener(this);
	newButton.setLabel(UiText.addLabel);
	newButton.addActionListener(this);
	editButton.setLabel(UiText.editMenu);
	editButton.addActionListener(this);
	removeButton.setLabel(UiText.deleteLabel);
	removeButton.addActionListener(this);
	nameLabel.setText(UiText.stampLabel+":");
	// Fields start read-only, and setEditing unlocks them for New or Edit.
	nameField.setEditable(false);
	textCheckbox.setLabel(UiText.textLabel);
	textCheckbox.setCheckboxGroup(typeGroup);
	textCheckbox.setEnabled(false);
	textCheckbox.addItemListener(this);
	fileCheckbox.setCheckboxGroup(typeGroup);
	fileCheckbox.setEnabled(false);
	fileCheckbox.setLabel(imageSourceLabel);
	fileCheckbox.addItemListener(this);
	insertDateButton.setLabel("   " + UiText.dateLabel + "   ");
	insertDateButton.addActionListener(this);
	insertTimeButton.setLabel("   " + UiText.timeLabel + "   ");
	insertTimeButton.addActionListener(this);
	okButton.setLabel("   " + UiText.okLabel + "   ");
	okButton.addActionListener(this);
	applyButton.setLabel(UiText.applyLabel);
	applyButton.addActionListener(this);
	closeButton.setLabel(UiText.cancelLabel);
	closeButton.addActionListener(this);
	valueLabel.setText(UiText.textLabel+":");
	valueArea.setEditable(false);
	valueArea.setRows(2);
	valueArea.setColumns(valueColumns);
	browseButton.setLabel(UiText.browseLabel+"...");
	browseButton.addActionListener(this);

	ShapePropsDialog.addConstrained(panel, stampList, layout, 
			 0, 0, 2, 3, 0.0d, 0.0d, 
			 GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
			 noInsets, 0, 0);  
	ShapePropsDialog.addConstrained(panel, newButton, layout,
                         2, 0, 1, 1, 0.0d, 0.0d,
                         GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
                         noInsets, 0, 0);
	ShapePropsDialog.addConstrained(panel, editButton, layout,
			 2, 1, 1, 1, 0.0d, 0.0d, 
			 GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
			 noInsets, 0, 0);
	ShapePropsDialog.addConstrained(panel, removeButton, layout,
			 2, 2, 1, 1, 0.0d, 0.0d, 
			 GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL,
			 noInsets, 0, 0);
	ShapePropsDialog.addConstrained(panel, nameLabel, layout,
			 0, 3, 1, 1, 0.0d, 0.0d,
			 GridBagConstraints.CENTER, GridBagConstraints.NONE,
			 new Insets(10, 0, 0, 0), 0, 0);
	ShapePropsDialog.addConstrained(panel, nameField, layout,
			 0, 4, 2, 1, 0.0d, 0.0d,
			 GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
			 noInsets, 0, 0);
	ShapePropsDialog.addConstrained(panel, fileCheckbox, layout,
			 0, 5, 2, 1, 0.0d, 0.0d, 
			 GridBagConstraints.WEST, GridBagConstraints.NONE,
			 noInsets, 0, 0);
	ShapePropsDialog.addConstrained(panel, textCheckbox, layout,
			 2, 5, 1, 1, 0.0d, 0.0d, 
			 GridBagConstraints.CENTER, GridBagConstraints.NONE,
			 noInsets, 0, 0);  
	ShapePropsDialog.addConstrained(panel, valueLabel, layout,
			 0, 6, 1, 1, 0.0d, 0.0d, 
			 GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,
			 noInsets, 0, 0);  
	ShapePropsDialog.addConstrained(panel, valueArea, layout,
	       0, 7, 3, 1, 0.0d, 0.0d, GridBagConstraints.WEST,
	       GridBagConstraints.BOTH, noInsets, 0, 0); 
	ShapePropsDialog.addConstrained(panel, browseButton, layout,
			 2, 8, 1, 1, 0.0d, 0.0d,
			 GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
			 noInsets, 0, 0);  
	ShapePropsDialog.addConstrained(panel, fileField, layout,
			 0, 8, 2, 1, 0.0d, 0.0d,
			 GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
			 noInsets, 0, 0);
	ShapePropsDialog.addConstrained(panel, insertDateButton, layout,
			 0, 9, 1, 1, 0.0d, 0.0d, 
			 GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
			 new Insets(8, 0, 0, 0), 0, 0);
	ShapePropsDialog.addConstrained(panel, insertTimeButton, layout,
			 1, 9, 1, 1, 0.0d, 0.0d,
			 GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
			 new Insets(8, 4, 0, 4), 0, 0);
	ShapePropsDialog.addConstrained(panel, okButton, layout,
			 0, 10, 1, 1, 0.0d, 0.0d,
			 GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
			 new Insets(8, 0, 0, 0), 0, 0);
	ShapePropsDialog.addConstrained(panel, applyButton, layout,
			 1, 10, 1, 1, 0.0d, 0.0d,
			 GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
			 new Insets(8, 4, 0, 4), 0, 0);
	ShapePropsDialog.addConstrained(panel, closeButton, layout,
			 2, 10, 1, 1, 0.0d, 0.0d,
			 GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
			 new Insets(8, 0, 0, 0), 0, 0);
					   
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
    /**
     * Shows the text area in text mode, or the file field and Browse button in image mode. It also
     * relabels the value caption and enables the date and time buttons only for text. pack() then
     * resizes the dialog to fit the widgets that are now visible.
     */
    void updateVisibility() {  
	valueArea.setVisible(textCheckbox.getState());
	fileField.setVisible(fileCheckbox.getState());
	browseButton.setVisible(fileCheckbox.getState());
        if(textCheckbox.getState()) {
	    valueLabel.setText(UiText.textLabel+":");
	    insertDateButton.setEnabled(true);
	    insertTimeButton.setEnabled(true);
        }
        else {
	    valueLabel.setText(imageSourceLabel+":");
	    valueArea.setColumns(valueColumns);
	    insertDateButton.setEnabled(false);
	    insertTimeButton.setEnabled(false);
        }
	pack();
    }
    /**
     * Locks or unlocks all input fields together; the callers handle the New and Edit button
     * states.
     */
    void setEditing(boolean editable) {
	nameField.setEditable(editable);
	textCheckbox.setEnabled(editable);
	fileCheckbox.setEnabled(editable);
	valueArea.setEditable(editable);
	fileField.setEditable(editable);
    }
    /**
     * Copies the selected stamp into the form. An item must be selected first, because an index of
     * -1 makes elementAt throw.
     */
    void showSelected() {
        nameField.setText(stampList.getSelectedItem());
	Stamp stamp = (Stamp)stamps.elementAt(stampList.getSelectedIndex());
	// Any type other than TEXT is shown as an image stamp, with its value in the file field.
	if(stamp.stampType == Stamp.TEXT) {
	    textCheckbox.setState(true);
	    valueArea.setText(stamp.stampValue);
	    fileField.setText("");
	}
	else {
	    fileCheckbox.setState(true);
	    fileField.setText(stamp.stampValue);
	    valueArea.setText("");
	}
	updateVisibility();
    }
    /**
     * Clears and unlocks the form for a new entry. New stays disabled until saveStamp appends the
     * entry, while Edit stays available to drop the new entry and load the selected one instead.
     */
    void startNew(ActionEvent e) {
	nameField.setText("");
	fileField.setText("");
	valueArea.setText("");
        setEditing(true);
	newButton.setEnabled(false);
	editButton.setEnabled(true);
	nameField.requestFocus();
	isAdding = true;
    }
    /**
     * Reloads the selected stamp, which discards unsaved input, and unlocks the form. Edit stays
     * disabled until saveStamp replaces the entry. With an empty list nothing happens.
     */
    void editSelected(ActionEvent e) {
	if(stampList.getItemCount() > 0) {
	    showSelected();
            setEditing(true);
	    editButton.setEnabled(false);
	    newButton.setEnabled(true);
	    nameField.requestFocus();
	    isAdding = false;
	}
    }
    /**
     * Removes the same index from both collections and then selects the previous entry. For
     * example, removing index 3 selects 2, and removing index 0 selects the new first entry. The
     * fields are locked again, so any unsaved add or edit is dropped.
     */
    void removeSelected(ActionEvent e) {
	int i = stampList.getSelectedIndex();
	if(i < 0) {
	    return;
	}
	stampList.remove(i);
	stamps.removeElementAt(i);
	isAdding = false;
        setEditing(false);
	if(stampList.getItemCount() > 0) {
	    stampList.select(Math.max(i-1, 0));
	    showSelected();
	}
    }
    /**
     * Opens a load-file chooser through ParamUtil, owned by a temporary frame that is never shown.
     * A null result or an IOException leaves the field unchanged.
     */
    void browseFile(ActionEvent e) {
	Frame hiddenFrame = new Frame("");
	try {
	    String filePath = ParamUtil.getFilename(hiddenFrame, null,
						    "", "", FileDialog.LOAD);
	    if(filePath != null) {
		fileField.setText(filePath);
	    }
        }
	catch(IOException ioe) {
	}
	hiddenFrame.dispose();
    }
    /**
     * Saves first so that OK keeps what is in the form, then disposes the dialog.
     */
    void saveAndClose(ActionEvent e) {
        saveStamp(e);
	dispose();
    }
    void saveStamp(ActionEvent e) {
	// Nothing is saved unless the form is unlocked and the name is not empty, so Apply on a locked
	// form does nothing.
	if(nameField.isEditable() && nameField.getText().length() > 0) {
	    int stampType = Stamp.TEXT;
	    String stampValue = valueArea.getText();
	    // When the image option is checked the value comes from fileField; otherwise the text area
	    // content is used.
	    if(fileCheckbox.getState()) {
		stampType = Stamp.IMAGE;
		stampValue = fileField.getText();
	    }
	    Stamp stamp = new Stamp(nameField.getText(),
				    stampType, stampValue);
	    // When adding, the stamp is appended to both collections and the new last item is
	    // selected.
	    if(isAdding) {
		stampList.add(nameField.getText());
		stamps.addElement(stamp);
		newButton.setEnabled(true);
		stampList.select(stampList.getItemCount()-1);
	    }
	    else {
		// When editing, position i is replaced in both collections. Choosing another list item
		// during an edit reloads the form, so the save goes to whichever item is selected at this
		// moment.
		int i = stampList.getSelectedIndex();
		stampList.replaceItem(nameField.getText(), i);
		stamps.removeElementAt(i);
		stamps.insertElementAt(stamp, i);
		editButton.setEnabled(true);
		stampList.select(i);
	    }
            // Locks the fields again, so a second Apply is ignored by the check above.
            setEditing(false);
	}
    }
    void closeWindow(ActionEvent e) {
        dismiss();
    }
    void insertDate(ActionEvent e) {
	// The %DATE marker is appended as plain text and stored as part of the stamp value.
	valueArea.append("%DATE");
    }
    void insertTime(ActionEvent e) {
	valueArea.append("%TIME");
    }
    /**
     * Dispatches by comparing the event source with each widget. An action on the list, such as a
     * double-click, reloads the selected item into the form.
     */
    public void actionPerformed(ActionEvent e) {
        if(e.getSource() == stampList) {
	    showSelected();
        }
        else if(e.getSource() == newButton) {
	    startNew(e);
        }
        else if(e.getSource() == editButton) {
	    editSelected(e);
        }
        else if(e.getSource() == removeButton) {
	    removeSelected(e);
	}
        else if(e.getSource() == browseButton) {
	    browseFile(e);
	}
        else if(e.getSource() == insertDateButton) {
	    insertDate(e);
	}
        else if(e.getSource() == insertTimeButton) {
	    insertTime(e);
	}
        else if(e.getSource() == okButton) {
	    saveAndClose(e);
	}
        else if(e.getSource() == applyButton) {
	    saveStamp(e);
	}
        else if(e.getSource() == closeButton) {
	    closeWindow(e);
	}
    }
    /**
     * A selection change in the list reloads the form, and toggling either checkbox switches which
     * value field is shown.
     */
    public void itemStateChanged(ItemEvent e) {
        if(e.getSource() == stampList) {
	    showSelected();
        }
	else if(e.getSource() instanceof Checkbox) {
	    updateVisibility();
	}
    }
    /**
     * Copies the Vector into a new array, in list order, including all edits applied so far.
     */
    public Stamp[] getStamps() {
	Stamp[] stampArray = new Stamp[stamps.size()];
        stamps.copyInto(stampArray);
	return stampArray;
    }
}
