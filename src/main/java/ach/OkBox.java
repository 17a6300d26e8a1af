/*
 * Builds AWT dialog boxes in four forms. The first is a plain message split into centred lines.
 * The second adds a text input below that message. The third shows a splash picture with an OK
 * button and a JVM-info button. The fourth shows an information text with an optional picture and
 * licence fields. The constructors share a static busy flag: off the event dispatch thread they
 * wait until it clears, then set it, and cleanUp clears it again. OK, Cancel, Enter or closing the
 * window lead, outside the help view, to cleanUp. That method checks the entered licence data and
 * stores it in the caller's table, disposes the box and a DialogFrame owner, then runs the
 * callback.
 */
package ach;

import app.file.ParamUtil;
import app.file.PropertyStore;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextComponent;
import java.awt.TextField;
import java.util.Hashtable;

public class OkBox extends BaseDialog {

	/**
	 * Shared by all boxes. Every constructor sets it, and cleanUp clears it, as does the JVM-info
	 * button before building its box. Constructors running off the dispatch thread poll it every
	 * 100 ms.
	 */
	private static volatile boolean  busy = false;

	/**
	 * Set by show and paint and cleared by dispose; showCurrentOkBox raises the box it holds.
	 */
	public static OkBox currentOkBox = null;

	
	// variables 
	// ----------

	private Button   okButton      = new Button("  OK  ");
	private Button   clearButton   = new Button(" "+UiText.cancelLabel+" ");
	private Button   infoButton    = new Button(" "+UiText.yourJvmLabel+"... ");
	private Button   switchButton  = new Button(" "+UiText.registerLabel+"... ");

	/**
	 * Pairing used by layoutCredentialFields: secretLabel (licensee) goes before nameField,
	 * nameLabel (serial number) before codeField, and codeLabel (organisation) before secretField.
	 * cleanUp parses codeField as the serial number.
	 */
	private Label    nameLabel     = new Label(UiText.serialNumberLabel+":");
	private Label    secretLabel   = new Label(UiText.licenseeLabel+":");  
	private Label    codeLabel     = new Label(UiText.organisationLabel+":");
	private TextField      nameField     = new TextField(25);  
	private TextField      secretField   = new TextField(25);
	private TextField      codeField     = new TextField(8);

	/**
	 * Set only by the four-argument constructor, as a TextField or a TextArea; the kind also
	 * decides how Enter is handled.
	 */
	private TextComponent inputField;
	private SplashCanvas      splashCanvas;

	/**
	 * The caller's table. The read-only licence view reads the licensee and organisation from it,
	 * and cleanUp writes the id, name and organisation into it.
	 */
	private Hashtable   resultTable;
	private Runnable    callback;
	private Frame       ownerFrame;
	/**
	 * True for the help view; while it is set, Enter and closing the window do not call cleanUp.
	 */
	private boolean showsHelp = false;	
	/**
	 * Lets paint repaint the splash canvas and repack only once.
	 */
	private boolean needsRepaint = true;
	/**
	 * Plain string comparison: "1.0.2" sorts before "1.1", while "1.8.0" and "17" sort after it.
	 * Older VMs get a fixed size and timed closing of nested boxes.
	 */
	private boolean versionAtLeast1_1 = 
			(System.getProperty("java.version").compareTo("1.1") >= 0);

	// construction and setup
	// ----------------------

	// gen. purpose - button labels: OK
	public OkBox(Frame parentFrame, String title, String text) {
		super(parentFrame, title, true);
		// Off the event dispatch thread, this waits in 100 ms steps until busy is clear. On the
		// dispatch thread the wait is skipped. Either way busy is then set.
		while (!EventQueue.isDispatchThread()) {
			try { Thread.sleep(100); } catch (InterruptedException e) { }
			if (busy==false) 
				break;
		}
		busy = true;

		ownerFrame = parentFrame;

		// break rest into lines with: "\r\n"
		String remainder = text;
		// Splits the text at each CRLF into one centred label, so "Line one", CRLF, "Line two"
		// gives two labels. A break at index 0 is not split, so the rest, break included, becomes
		// a single label.
		int breakIndex = 1;
		Panel  stringPanel = new Panel();
		Label  stringLabel;
		stringPanel.setLayout(new GridLayout(0,1));
		do {
			breakIndex = remainder.indexOf("\r\n");
			if (breakIndex > 0) {
				stringLabel = new Label(remainder.substring(0, breakIndex), Label.CENTER);
				stringLabel.setFont(new Font("Arial",Font.PLAIN,12));
				stringPanel.add(stringLabel);
				remainder = remainder.substring(breakIndex+2);
			}
			else if ((remainder != null) && (remainder.length() > 0)) {
				stringLabel = new Label(remainder, Label.CENTER);
				stringLabel.setFont(new Font("Arial",Font.PLAIN,12));
				stringPanel.add(stringLabel);
			}
		} while (breakIndex>0);

		add("Center", stringPanel);

		Panel smallPanel = new Panel();
		smallPanel.add(okButton);
		add("South", smallPanel);

		// pack right after this sets the size from the contents' preferred sizes.
		resize(320, 120 + insets().top + insets().bottom);
		pack();
		centerOnScreen();
		okButton.requestFocus();
		setResizable(false);
	}

	// gen. purpose - button labels: OK
	public OkBox(Frame parentFrame, String title, String text, int numInput) {
		this(parentFrame, title, text);

		// Up to 160 columns gives a one-line TextField of that width, for example 30 columns.
		// Anything larger gives a 5 by 80 TextArea. getComponent(0) is taken to be the message
		// panel placed first by the chained constructor.
		if (numInput<=160) {
			inputField = new TextField(numInput);
		}
		else {
			inputField = new TextArea(5, 80);
		}
		((Container)getComponent(0)).add(inputField);

		setResizable(true);
		pack();
		centerOnScreen();
		setResizable(false);

		// details
		inputField.requestFocus();
	}

	// special: splash page - button labels: OK, JVM info
	public OkBox(Frame parentFrame, String title, Image splashPic, String message, String message2, String message3) {
		super(parentFrame, title, true);
		// Same busy wait as the plain message constructor.
		while (!EventQueue.isDispatchThread()) {
			try { Thread.sleep(100); } catch (InterruptedException e) { }
			if (busy==false) 
				break;
		}
		busy = true;

		ownerFrame = parentFrame;

		splashCanvas = new SplashCanvas(splashPic, message, message2);
		add("Center", splashCanvas);

		Panel  smallPanel = new Panel();
		GridBagLayout      gridbag      = new GridBagLayout();
		GridBagConstraints constraints  = new GridBagConstraints();
		smallPanel.setLayout(gridbag);

		// message3 takes a full row (REMAINDER), and OK and the JVM-info button then share the
		// next row.
		Label messageLabel = new Label(message3);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.insets.left = 4;
		constraints.insets.right = 4;
		constraints.insets.top = 2;
		constraints.insets.bottom = 4;
		gridbag.setConstraints(messageLabel, constraints);
		smallPanel.add(messageLabel);

		constraints.gridwidth = 1;
		gridbag.setConstraints(okButton, constraints);
		smallPanel.add(okButton);

		gridbag.setConstraints(infoButton, constraints);
		smallPanel.add(infoButton);

		add("South", smallPanel);
		validate();

		if (!versionAtLeast1_1)
			resize(320, 130);

		// Waits for the picture so getWidth and getHeight report its size instead of -1 while
		// loading. If loading fails, the floors of 120 by 50 below still apply.
		waitForImage(splashPic);

		pack();

		// For example, a 300 by 200 picture gives a width of 300 plus the side insets. The height
		// is 200 plus the top and bottom insets plus the button panel's minimum height.
		resize(Math.max(splashPic.getWidth(this), 120) + insets().left + insets().right,
				Math.max(splashPic.getHeight(this), 50) + insets().top + insets().bottom +
				smallPanel.minimumSize().height);

		centerOnScreen();
		okButton.requestFocus();
		setResizable(false);
	}

	// special: info text with optional image and registration fields
	public OkBox(Frame parentFrame, String title, String heading, String text, Image splashPic, Hashtable resultData, Runnable callbackObj) {
		// Modal only when ParamUtil.codeBase is null; the busy wait below is the same as in the
		// other constructors.
		super(parentFrame, title, (ParamUtil.codeBase==null));
		while (!EventQueue.isDispatchThread()) {
			try { Thread.sleep(100); } catch (InterruptedException e) { }
			if (busy==false) 
				break;
		}
		busy = true;

		ownerFrame  = parentFrame;
		callback    = callbackObj;
		resultTable = resultData;
		// The help view is chosen by title text: any title containing UiText.testInfoTitle.
		showsHelp = (title.indexOf(UiText.testInfoTitle) >= 0);

		setLayout(new BorderLayout());

		Panel headingPanel = new Panel();
		headingPanel.setLayout(new BorderLayout()); 
		headingPanel.setBackground(Color.white);
		Label headingLabel = new Label(heading);

		// Font sizes below 12 are raised to 12, and the heading gets one point more in bold. For
		// example, a 10 pt dialog font gives a 13 pt bold heading and 12 pt text. With no font
		// yet, every component keeps its default.
		Font f = getFont(); Font f2 = null;
		if (f != null) {
			int fs = f.getSize();
			if (fs < 12) 
				fs = 12;
			headingLabel.setFont(new Font(f.getName(), Font.BOLD, fs+1));
			f2 = new Font(f.getName(), Font.PLAIN, fs);
		}

		headingPanel.add("North", headingLabel);

		// The text area is 13 rows by 72 columns without a picture and 8 by 64 beside one.
		TextArea textarea;
		if (splashPic==null)
			textarea = new TextArea(text,13,72);
		else
			textarea = new TextArea(text,8,64);

		// Reference comparison: the credits are appended only when heading is that very String
		// object.
		if (heading==DemoLocal.s_keyHelpTitle) {
			textarea.setText(text + "\r\n"+UiText.separatorLine+"\r\n"+UiText.creditsText);
		}

		if (f2!=null) {
			textarea.setFont(f2);
			nameLabel.setFont(f2);
			codeField.setFont(f2);
			secretLabel.setFont(f2);
			nameField.setFont(f2);
			codeLabel.setFont(f2);
			secretField.setFont(f2);
			okButton.setFont(f2);
			switchButton.setFont(f2);
			clearButton.setFont(f2);
		}
		textarea.setBackground(new Color(0xFFFFE7));
		textarea.setEditable(false);
		headingPanel.add("Center", textarea);

		add("West", headingPanel);

		if (splashPic!=null) {
			splashCanvas = new SplashCanvas(splashPic,null,null);
			add("East", splashCanvas);
		}

		Panel  smallPanel = new Panel();
		// Three bottom layouts. Without result data there is OK alone. The help view gets OK plus
		// the register button. Otherwise the read-only licence fields appear with OK and Cancel.
		if (resultData==null) {
			smallPanel.add(okButton);
		}
		else if (showsHelp) {
			smallPanel.add(okButton);
			smallPanel.add(switchButton);
		}
		else {
			layoutCredentialFields(smallPanel);

			// The serial number is shown masked. The mask does not parse as a number, so
			// getCodeValue returns 0 and cleanUp stores nothing from this view.
			codeField.setEditable(false);
			codeField.setText("****************");

			nameField.setEditable(false);
			nameField.setText((String)resultData.get(PropertyStore.userNameKey));

			secretField.setEditable(false);
			secretField.setText((String)resultData.get(PropertyStore.userOrgKey));
		}
		applyBackground(smallPanel);
		add("South", smallPanel);
		validate();

		if (!versionAtLeast1_1)
			resize(320, 130);

		if (splashPic!=null)	{
			waitForImage(splashPic);
			splashCanvas.resize(splashPic.getWidth(this), splashPic.getHeight(this));
		}

		pack();

		centerOnScreen();
		requestFocus();
	}

	void centerOnScreen() {
		Dimension screenSize = getToolkit().getScreenSize();
		// Centres only on screens of at least 640 by 480; smaller screens keep the current
		// position. For example, a 320 by 150 box on a 1024 by 768 screen moves to 352, 309.
		if ((screenSize.width>=640) && (screenSize.height>=480))
			move((screenSize.width-bounds().width) / 2,
					(screenSize.height-bounds().height) / 2);
	}

	/**
	 * Sets light gray on the component and, recursively, on every nested child.
	 */
	void applyBackground(Component c) {
		c.setBackground(Color.lightGray);
		if (c instanceof Container) {
			Container cont = (Container)c;
			for (int n=0; n<cont.countComponents(); n++) {
				Component sub = cont.getComponent(n);
				applyBackground(sub);
			}
		}
	}

	/*---- show ---------------------------------
   starts an OkBoxRaiser thread when the
   dialog is about to show.                  */
	public void show() {
		// The box is recorded and the raiser started before super.show, which for a modal dialog
		// returns only once the box is closed.
		currentOkBox = this;
		new OkBoxRaiser(this).start();
		super.show();
	}

	public void run() {
		show();
	}

	/**
	 * Parses the serial number field. Empty or non-numeric text gives 0, which cleanUp treats as
	 * no entry; "12345" gives 12345.
	 */
	int getCodeValue() { 
		int n = 0;
		try { n = Integer.parseInt(codeField.getText()); }
		catch (NumberFormatException ex) { n = 0; }
		return n;
	}

	/**
	 * Only the four-argument constructor sets inputField.
	 */
	public String getInput() {
		return inputField.getText(); 
	}


	/**
	 * Builds two GridBag rows. The first holds the licensee label and nameField, then the serial
	 * number label and codeField, which ends the row. The second holds the organisation label,
	 * secretField, OK and Cancel. Components added without setConstraints take the layout's
	 * default constraints.
	 */
	void layoutCredentialFields(Container c) {

		GridBagLayout lay   = new GridBagLayout();
		c.setLayout(lay);
		GridBagConstraints con = new GridBagConstraints();
		con.anchor = GridBagConstraints.WEST;

		lay.setConstraints(secretLabel, con);
		c.add(secretLabel);
		c.add(nameField);

		// A left gap of 12 separates the serial number label from the licensee field, and 6 pixels
		// are added below it.
		con.insets = new Insets(0,12,6,0);
		lay.setConstraints(nameLabel, con);
		c.add(nameLabel);
		con.insets = new Insets(0,0,0,0);
		con.gridwidth = con.REMAINDER;
		lay.setConstraints(codeField, con);
		c.add(codeField);
		con.gridwidth = 1;
		c.add(codeLabel);
		c.add(secretField);

		c.add(okButton);
		c.add(clearButton);
	}

	/**
	 * Blocks until the picture finishes loading or fails; an interrupt ends the wait early.
	 */
	void waitForImage(Image img) {
		int trackerId = 5;
		MediaTracker tracker = new MediaTracker(this);
		tracker.addImage(img, trackerId);
		try { 
			tracker.waitForID(trackerId); 
		} catch(InterruptedException ex) {
		}
	}

	// interaction: message area
	// ------------------------

	public void paint(Graphics g) {
		// Each paint records this box as current and refocuses an enabled input. The first paint
		// with a splash canvas also repaints the canvas and repacks once.
		currentOkBox = this;
		if ((inputField != null) && inputField.isEnabled())
			inputField.requestFocus();
		if ((splashCanvas != null) && (needsRepaint)) {
			splashCanvas.repaint();
			needsRepaint = false;
			pack();
		}
	}

	public void dispose() {
		// Any Throwable from the superclass dispose is swallowed so that currentOkBox is still
		// cleared.
		try {
			super.dispose();
		}
		catch (Throwable th) {
		}
		OkBox.currentOkBox = null;
	}

	public void cleanUp() {
		// busy is cleared first, even on the paths that keep this box open.
		busy = false;
		int c = 0;
		// A non-zero serial number is checked first. An invalid number or an empty licensee shows
		// an error box and returns, leaving this box open. Otherwise the id, licensee and
		// organisation go into resultTable. A code of 0 skips all checks and just closes.
		if ((c=getCodeValue())!=0) {
			if (LicenseUtil.isValidLicense(c) == false) {
				boolean displayWait = false;
				OkBox box = new OkBox(ownerFrame, getTitle(), 
						UiText.serialNumberLabel+" "+UiText.invalidLabel);
				box.show();
				// Older VMs close the error box after 2 seconds; newer ones leave it to the user.
				if (!versionAtLeast1_1) {
					try { Thread.sleep(2000); } 
					catch (InterruptedException e) { return; }
					box.dispose();
				}
				return;
			}
			else if (nameField.getText().length()==0) {
				OkBox box = new OkBox(ownerFrame, getTitle(),
						UiText.licenseeLabel+" "+UiText.mustNotBeEmptyMessage);
				box.show();
				if (!versionAtLeast1_1) {
					try { Thread.sleep(2000); } 
					catch (InterruptedException e) { return; }
					box.dispose();
				}
				return;
			}
			resultTable.put(PropertyStore.idKey,       new Integer(c));
			resultTable.put(PropertyStore.userNameKey, nameField.getText());
			resultTable.put(PropertyStore.userOrgKey,  secretField.getText());
		}

		// A NullPointerException from dispose is ignored so the owner and callback steps still
		// run.
		try {
			dispose();
		}
		catch (NullPointerException ex) {
		}

		// call callback if necessary
		if (ownerFrame instanceof DialogFrame)
			((DialogFrame)ownerFrame).dispose();
		// Runs after disposal, on the thread that called cleanUp.
		if (callback != null) {
			callback.run();
		}
	}

	/**
	 * Routes AWT 1.0 events: window close, the four buttons and Enter, each returning true;
	 * anything else goes to the superclass.
	 */
	public boolean handleEvent(Event evt) {
		// window closed
		if (evt.id == Event.WINDOW_DESTROY && (evt.target instanceof OkBox)) {
			// In the help view the close request is consumed and the box stays open.
			if (!showsHelp) {
				cleanUp();
			}
			return true; 
		}
		else if (evt.id == Event.ACTION_EVENT) {
			// ok button
			if (evt.target == okButton) {
				cleanUp();
				return true;
			}
			// clear button
			else if (evt.target == clearButton) {
				// Emptying the serial number makes getCodeValue return 0, so cleanUp closes
				// without checking or storing anything.
				codeField.setText("");
				cleanUp();
				return true;
			}	
			// switch button
			else if (evt.target == switchButton) {
				// Replaces OK and register with the licence fields in the same panel, then clears
				// showsHelp so that Enter and closing call cleanUp.
				Container c = switchButton.getParent();
				c.remove(switchButton);
				c.remove(okButton);
				layoutCredentialFields(c);
				validate();
				pack();
				nameField.requestFocus();
				showsHelp = false;
				return true;
			}
			// jvm info button
			else if (evt.target == infoButton) {
				// busy is cleared before the info box is built; once it is shown, this box is
				// closed through cleanUp.
				busy = false;
				OkBox box = new OkBox(ownerFrame, "Java Virtual Machine Info", 
						UiText.jvmVendorLabel+": "+System.getProperty("java.vendor")+"\r\n"+
						"Version: "+System.getProperty("java.version"));
				box.show();
				if (!versionAtLeast1_1) {
					try {
						Thread.sleep(2000);
						box.dispose();
					} 
					catch (InterruptedException e) { }
				}
				cleanUp();
				return true;
			}
			else {
				return super.handleEvent(evt);
			}    
		} 
		// enter pressed
		else if (evt.id == Event.KEY_PRESS && evt.key == Event.ENTER) {
			// With a TextArea input, Enter goes to the default handling instead of closing the
			// box.
			if ((inputField != null) && (inputField instanceof TextArea)) {
				return super.handleEvent(evt);
			}
			else if (!showsHelp) {
				cleanUp();
			}
			return true;
		}
		else {
			return super.handleEvent(evt);
		}	    	
	}

	/**
	 * Brings the box last shown or painted to the front, if one is recorded.
	 */
	public static void showCurrentOkBox() {
		if (OkBox.currentOkBox != null)
			OkBox.currentOkBox.toFront();
	}
}
