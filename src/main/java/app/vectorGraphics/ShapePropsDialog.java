/*
 * Shows a dialog for editing a shape's fill, outline and text colors, XOR mode, font and stamp,
 * seeded from a ShapeProps and stamp array passed to the constructor. The constructor fills the
 * stamp list and calls buildLayout, which lays out a grid: column titles in rows 0 and 1, then
 * colors, XOR, font, stamp, and the OK/Cancel buttons in rows 2 to 6. Every button routes through
 * actionPerformed. OK rebuilds shapeProps from the widgets and closes the dialog. The "..." button
 * and the color buttons open nested modal dialogs. Callers read the result through the three
 * getters after the dialog closes.
 */
package app.vectorGraphics;

import ach.UiText;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

/**
 * ShapePropsDialog.java - the dialog to show and edit the colors, XOR mode, font and stamp of a shape.
 */
public class ShapePropsDialog extends Dialog implements ActionListener {
	private Panel panel = new Panel();
	private GridBagLayout layout = new GridBagLayout();
	private Label titleLabel1 = new Label(), subtitleLabel1 = new Label(),
			titleLabel2 = new Label(), subtitleLabel2 = new Label(),
			titleLabel3 = new Label(), subtitleLabel3 = new Label();
	/**
	 * Index 0 edits the fill color, 1 the outline color and 2 the text color; applyChanges reads
	 * them back in the same order.
	 */
	private Button[] colorButtons = new Button[3]; // fill, line, text
	private Button stampBrowseButton = new Button();
	private Button okButton = new Button();
	private Button cancelButton = new Button();
	private Checkbox xorModeCheckbox = new Checkbox(UiText.xorModeLabel, false);
	private Label styleLabel = new Label();
	private Choice fontFamilyChoice = new Choice();
	private Choice fontStyleChoice = new Choice();
	private TextField fontSizeField = new TextField("12", 4);
	private Label stampLabel = new Label();
	private Choice stampChoice = new Choice();
	/**
	 * Replaced only by applyChanges; after Cancel or a window close it still refers to the object
	 * passed to the constructor.
	 */
	private ShapeProps shapeProps = null;
	/**
	 * Replaced by the array returned from the stamp editor, so getStamps can return a different
	 * array than the one passed in.
	 */
	private Stamp[] stamps;

	/**
	 * The two arrays run in parallel, 14 entries each. Index 0 pairs null with "none", which marks
	 * a color as unset.
	 */
	static final Color[] colorValues = { null, Color.white, Color.lightGray,
			Color.gray, Color.darkGray, Color.black, Color.red, Color.pink,
			Color.orange, Color.yellow, Color.green, Color.cyan, Color.blue,
			Color.magenta
	};
	static final String[] colorNames = { "none", "white", "lightgray", "gray",
		"darkgray", "black", "red", "pink", "orange", "yellow",
		"green", "cyan", "blue", "magenta"
	};
	static final String[] fontFamilies = { "Dialog", "DialogInput", "Monospaced",
		"Serif", "SansSerif", "Symbol"
	};
	/**
	 * The order matches the Font style constants PLAIN=0, BOLD=1, ITALIC=2, BOLD|ITALIC=3, so a
	 * choice index doubles as a style value.
	 */
	static final String[] fontStyles = { "PLAIN", "BOLD", "ITALIC", "BOLD|ITALIC" };

	//Constructor
	public ShapePropsDialog(Frame parent, String title, boolean modal,
			ShapeProps shapeProps, Stamp[] stamps, int selectedStamp) {
		super(parent, title, modal);
		this.shapeProps = shapeProps;
		this.stamps = stamps;
		for (int i = 0; i < stamps.length; ++i)
			stampChoice.add(stamps[i].stampName);
		// A negative index means there is nothing to select, so the Choice keeps its default.
		if (selectedStamp >= 0) // -1: no stamps left
			stampChoice.select(selectedStamp);
		// Without this mask processWindowEvent would not receive WINDOW_CLOSING, and the close box
		// would not dispose the dialog.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		// An exception while building the layout is only printed, so the dialog still exists but
		// may be incomplete.
		try {
			buildLayout();
			add(panel);
			pack();
			Dimension screenSize = getToolkit().getScreenSize();
			// Centering applies only on screens of at least 640x480. For 1024x768 and an 300x200
			// dialog, the dialog moves to (362, 284).
			if (screenSize.width >= 640 && screenSize.height >= 480) {
				move((screenSize.width - bounds().width) / 2, (screenSize.height - bounds().height) / 2);
			}
			okButton.requestFocus();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registers the constraints with layout before adding, so the component is placed by them. The
	 * layout must be the one set on container.
	 */
	static void addConstrained(Container container, Component component,
			GridBagLayout layout, int gridx, int gridy, int gridwidth,
			int gridheight, double weightx, double weighty, int anchor,
			int fill, Insets insets, int ipadx, int ipady) {
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = gridx;
		constraints.gridy = gridy;
		constraints.gridwidth = gridwidth;
		constraints.gridheight = gridheight;
		constraints.weightx = weightx;
		constraints.weighty = weighty;
		constraints.anchor = anchor;
		constraints.fill = fill;
		constraints.insets = insets;
		constraints.ipadx = ipadx;
		constraints.ipady = ipady;
		layout.setConstraints(component, constraints);
		container.add(component);
	}

	private void buildLayout() throws Exception {
		Insets noInsets = new Insets(0, 0, 0, 0);
		Insets insetsAll = new Insets(1, 1, 1, 1);
		panel.setLayout(layout);
		Font boldFont = new Font("SansSerif", Font.BOLD, 12);

		titleLabel1.setFont(boldFont);
		titleLabel1.setText(UiText.colorItemLabel);
		subtitleLabel1.setFont(boldFont);
		subtitleLabel1.setText("(" + UiText.fillLabel + ")");
		titleLabel2.setFont(boldFont);
		titleLabel2.setText(UiText.lineLabel);

		titleLabel3.setFont(boldFont);
		titleLabel3.setText(UiText.fontLabel);
		subtitleLabel3.setFont(boldFont);
		subtitleLabel3.setText("(" + UiText.textLabel + ")");

		addConstrained(panel, titleLabel1, layout, 1, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						noInsets, 0, 0);
		addConstrained(panel, subtitleLabel1, layout, 1, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						noInsets, 0, 0);
		addConstrained(panel, titleLabel2, layout, 2, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						noInsets, 0, 0);
		addConstrained(panel, subtitleLabel2, layout, 2, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						noInsets, 0, 0);
		addConstrained(panel, titleLabel3, layout, 3, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						noInsets, 0, 0);
		addConstrained(panel, subtitleLabel3, layout, 3, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						noInsets, 0, 0);
			   
		Component colorLabel = new Label(UiText.colorLabel);
		colorLabel.setFont(boldFont);
		addConstrained(panel, colorLabel, layout, 0, 2, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						insetsAll, 0, 0);
			   
		for (int i = 0; i < colorButtons.length; ++i)
		{
			colorButtons[i] = new Button();
			// Column i + 1 puts each color button under its title: fill under column 1, line under
			// 2, text under 3.
			addConstrained(panel, colorButtons[i], layout, (i + 1), 2, 1, 1, 0.0, 0.0,
							GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
							insetsAll, 0, 0);
			colorButtons[i].addActionListener(this);
			Color assignedColor = null;
			switch (i)
			{
			case 0:
				assignedColor = shapeProps.getFillColor();
				break;
			case 1:
				assignedColor = shapeProps.getOutlineColor();
				break;
			case 2:
				assignedColor = shapeProps.getTextColor();
				break;
			default:
				break;
			}
			// An unset color is shown by the label "none" instead of a background color.
			// applyChanges relies on that label to turn it back into null.
			if (assignedColor != null)
				colorButtons[i].setBackground(assignedColor);
			else
				colorButtons[i].setLabel(colorNames[0]);
		}

		addConstrained(panel, xorModeCheckbox, layout, 1, 3, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						insetsAll, 0, 0);
		xorModeCheckbox.setState(shapeProps.getXORMode());

		Font boldFont2 = new Font("SansSerif", Font.BOLD, 12);
		styleLabel.setFont(boldFont2);
		styleLabel.setText(UiText.fontItemLabel);
		addConstrained(panel, styleLabel, layout, 0, 4, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						insetsAll, 0, 0);

		for (int i = 0; i < fontFamilies.length; ++i)
			fontFamilyChoice.addItem(fontFamilies[i]);
		// Selects the entry by name. A family not in fontFamilies leaves the Choice's selection as
		// it was.
		fontFamilyChoice.select(shapeProps.font.getName());
		addConstrained(panel, fontFamilyChoice, layout, 1, 4, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						insetsAll, 0, 0);

		for (int i = 0; i < fontStyles.length; ++i)
			fontStyleChoice.addItem(fontStyles[i]);
		// Selects by position: a BOLD font (style 1) selects "BOLD".
		fontStyleChoice.select(shapeProps.font.getStyle());
		addConstrained(panel, fontStyleChoice, layout, 2, 4, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						insetsAll, 0, 0);

		fontSizeField.setText(String.valueOf(shapeProps.font.getSize()));
		addConstrained(panel, fontSizeField, layout, 3, 4, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						insetsAll, 0, 0);

		//Stamp selection
		stampLabel.setFont(boldFont2);
		stampLabel.setText(UiText.stampLabel);
		addConstrained(panel, stampLabel, layout, 0, 5, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						insetsAll, 0, 0);
		// Spans two columns (gridwidth 2), leaving column 3 of the row for the "..." button.
		addConstrained(panel, stampChoice, layout, 1, 5, 2, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						insetsAll, 0, 0);
		stampBrowseButton.setLabel("..."); // '...' suggests a dialog to be shown.
		stampBrowseButton.addActionListener(this);
		addConstrained(panel, stampBrowseButton, layout, 3, 5, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(1, 1, 1, 2), 0, 0);

		//OK and Cancel buttons
		okButton.setLabel(UiText.okLabel);
		okButton.addActionListener(this);
		cancelButton.setLabel(UiText.cancelLabel);
		cancelButton.addActionListener(this);
		// Each button spans two columns, so the pair together covers columns 0 to 3.
		addConstrained(panel, okButton, layout, 0, 6, 2, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(1, 1, 1, 2), 0, 0);
		addConstrained(panel, cancelButton, layout, 2, 6, 2, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
						new Insets(1, 2, 1, 1), 0, 0);
	}

	//Overridden so the dialog is closed when the window is closed
	protected void processWindowEvent(WindowEvent e) {
		// The event is still passed to the superclass after disposal, so normal window handling
		// runs.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			closeDialog();
		}
		super.processWindowEvent(e);
	}

	//Close the dialog
	void closeDialog() {
		dispose();
	}

	/**
	 * Builds a fresh ShapeProps from the current widget state and closes the dialog. The object
	 * passed to the constructor is not modified.
	 */
	void applyChanges(ActionEvent e) {
		// Build a new ShapeProps from the selected settings...
		// The default color is 'null' (i.e. not set).
		Color fillColor = colorButtons[0].getBackground();
		// A button still labelled "none" yields null, whatever its background.
		if (colorButtons[0].getLabel() == colorNames[0]) // text is 'none'
			fillColor = null;
		Color outlineColor = colorButtons[1].getBackground();
		if (colorButtons[1].getLabel() == colorNames[0]) // text is 'none'
			outlineColor = null;
		Color textColor = colorButtons[2].getBackground();
		if (colorButtons[2].getLabel() == colorNames[0]) // text is 'none'
			textColor = null;

		// Empty or non-numeric text such as "abc" leaves the size at 12.
		int fontSize = 12;
		try {
			fontSize = Integer.parseInt(fontSizeField.getText());
		}
		catch (NumberFormatException nfex) {
		}

		// The style index maps straight onto a Font style value: "BOLD|ITALIC" at index 3 gives
		// Font.BOLD|Font.ITALIC.
		Font font = new Font(fontFamilyChoice.getSelectedItem(),
				fontStyleChoice.getSelectedIndex(), fontSize);

		shapeProps = new ShapeProps(fillColor, outlineColor, textColor,
						xorModeCheckbox.getState(),
						font, // font
						0.0);

		dispose();
	}

	void editStamps(ActionEvent e) {
		// A throwaway Frame serves as the parent of the modal editor and is disposed once show()
		// returns, after the editor has closed.
		Frame frame = new Frame("");
		StampEditorDialog dlg = new StampEditorDialog(stamps, frame, UiText.stampLabel, true);

		dlg.show();
		frame.dispose();
		stamps = dlg.getStamps();
		// and update the stampChoice...
		int stamp2select = stampChoice.getSelectedIndex();
		stampChoice.removeAll();
		for (int i = 0; i < stamps.length; ++i)
			stampChoice.add(stamps[i].stampName);
		if (stamp2select >= 0 && stamp2select < stamps.length) // else the first one added stays selected
			stampChoice.select(stamp2select);
	}

	void chooseColor(ActionEvent e) {
		Frame frame = new Frame("");
		// Receives the same colorValues table, including the null entry, so the user can choose
		// "none".
		ColorChooserDialog dlg = new ColorChooserDialog(colorValues, frame, UiText.colorLabel, true);

		dlg.show();
		frame.dispose();
		Color selectedColor = dlg.getSelectedColor();
		// Choosing null labels the button "none", which applyChanges reads as unset. Any real
		// color clears the label so the background shows.
		if (selectedColor == null)
			((Button)e.getSource()).setLabel(colorNames[0]);
		else
			((Button)e.getSource()).setLabel("");
		((Button)e.getSource()).setBackground(selectedColor);
	}

	//Dispatch the button events
	public void actionPerformed(ActionEvent e) {
		// OK, Cancel and "..." are tested before the generic Button test because they are Buttons
		// too. Only the three color buttons reach chooseColor.
		if (e.getSource() == okButton)
			applyChanges(e);
		else if (e.getSource() == cancelButton)
			closeDialog();
		else if (e.getSource() == stampBrowseButton)
			editStamps(e);
		else if (e.getSource() instanceof Button)
			chooseColor(e);
	}

	/**
	 * Meaningful after the dialog closes. It returns the rebuilt props after OK, and the original
	 * object otherwise.
	 */
	public ShapeProps getShapeProps() {
		return shapeProps;
	}

	/**
	 * Returns -1 when the stamp list is empty.
	 */
	public int getSelectedStampIndex() {
		return stampChoice.getSelectedIndex();
	}

	public Stamp[] getStamps() {
		return stamps;
	}
}
