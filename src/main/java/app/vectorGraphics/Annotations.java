/*
 * Reads and writes a tag-based text format for annotation drawings. createShapeLists tokenizes the
 * text into tags, turns each shape element into a shape object with colors and drawing mode taken
 * from its attributes, and groups the shapes into one ShapeList per PAGE element.
 * getXMLRepresentation writes the reverse: an ANNOTATIONS element holding one PAGE per list and
 * one element per shape. Parsing keeps its progress in instance fields (the current list, the last
 * BOUNDS rectangle and the last parsed attributes), so the helpers depend on the order they are
 * called in, and those fields carry over to a later parse on the same instance.
 */
package app.vectorGraphics;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class Annotations {

    static final char TAG_OPEN = '<';
    static final char TAG_CLOSE = '>';
    static final char TAG_SLASH = '/';
    static final String NEWLINE = "\r\n";

	public static final String sAnnotations = "ANNOTATIONS";

	static final String WIDTH_KEY = "WIDTH";
	static final String HEIGHT_KEY = "HEIGHT";
	static final String SIZE_KEY = "SIZE";

	static final String BOUNDS_KEY = "BOUNDS";
	static final String RECT_KEY = "RECT";
	static final String FILLRECT_KEY = "FILLRECT";
	static final String RECTANGLE_KEY = "RECTANGLE";
	static final String POLYLINE_KEY = "POLYLINE";
	static final String FILLPOLYGON_KEY = "FILLPOLYGON";
	static final String POLYGON_KEY = "POLYGON";
	static final String OVAL_KEY = "OVAL";
	static final String FILLOVAL_KEY = "FILLOVAL";
	static final String ELLIPSE_KEY = "ELLIPSE";
	static final String IMAGE_KEY = "IMAGE";
	static final String TEXT_KEY = "TEXT";
	static final String MEMO_KEY = "MEMO";
	static final String MODE_KEY = "MODE";
	static final String XOR_KEY = "XOR";

	static final String COLOR_KEY = "COLOR";
	static final String OUTLINECOLOR_KEY = "OUTLINECOLOR";
	static final String FILLCOLOR_KEY = "FILLCOLOR";
	static final String TEXTCOLOR_KEY = "TEXTCOLOR";
	static final String FONT_KEY = "FONT";
	static final String PAGE_KEY = "PAGE";

	/**
	 * Page extent set by a BOUNDS element; each PAGE's list receives whatever value is current
	 * once that page's content has been parsed.
	 */
	Rectangle bounds = new Rectangle(0, 0, 1, 1);

	static final int MODE_OUTLINE = 0;
	static final int MODE_FILL = 1;
	static final int MODE_BOTH = 2;

	/**
	 * List that parsed shapes are appended to; it is replaced by a new list at each PAGE after the
	 * first.
	 */
	ShapeList currentList = new ShapeList();

	int pageIndex = 0;

	/**
	 * Attributes of the element being parsed, set by parseBoundsRect or by the add methods
	 * themselves and read right afterwards by those add methods.
	 */
	Properties properties;

	Properties parseProperties(String body) {
		Properties p = new Properties();
		if (body != null) {
			// Splitting on '=' and whitespace yields alternating key and value tokens, so 'X=5
			// Y=7' gives X to 5 and Y to 7; values cannot contain spaces, and a key left without a
			// value at the end is dropped.
			StringTokenizer st = new StringTokenizer(body, " =\t\r\n\f");
			boolean expectKey = true;
			String key = "null";
			while (st.hasMoreTokens()) {
				String tok = st.nextToken();
				if (expectKey) {
					key = tok; expectKey = false;
				}
				else {
					// Keys are upper-cased so attribute names match regardless of case; values
					// keep their case.
					p.put(key.toUpperCase(), tok); expectKey = true;
				}
			}
		}
		return p;
	}

	String getMode(Properties p) {
		return p.getProperty(MODE_KEY, "");
	}

	/**
	 * A missing key reads as 0; a value that is not a number throws NumberFormatException.
	 */
	double getDouble(Properties p, String key) {
		return Double.valueOf(p.getProperty(key, "0")).doubleValue();
	}

	CoordPoint getPoint(Properties p) {
		return new CoordPoint(getDouble(p, "X"), getDouble(p, "Y"));
	}

	/**
	 * Matches the name case-insensitively against the dialog's color names; an absent or unknown
	 * name gives defaultColor, which may be null.
	 */
	Color getColor(Properties p, String key, Color defaultColor) {
		String colorName = p.getProperty(key, "");
		for (int i = 0; i < ShapePropsDialog.colorValues.length; i++)
			if (colorName.equalsIgnoreCase(ShapePropsDialog.colorNames[i]))
				return ShapePropsDialog.colorValues[i];
		return defaultColor;
	}

	Color getDefaultColor(Properties p, Color defaultColor) {
		return getColor(p, COLOR_KEY, defaultColor);
	}

	/**
	 * Also stores the parsed attributes in properties, which the callers read next. The Line
	 * carries X and Y in x1, y1 and WIDTH and HEIGHT in x2, y2, e.g. 'X=10 Y=20 WIDTH=30
	 * HEIGHT=40' gives Line(10, 20, 30, 40).
	 */
	Line parseBoundsRect(String body) {
		properties = parseProperties(body);
		CoordPoint pt = getPoint(properties);
		double w = getDouble(properties, WIDTH_KEY);
		double h = getDouble(properties, HEIGHT_KEY);
		return new Line(pt.x, pt.y, w, h);
	}

	/**
	 * Numbers separated by blanks or semicolons are taken as x,y pairs: '1 2;3 4' gives the points
	 * (1,2) and (3,4); an unpaired trailing number is ignored.
	 */
	PathBuffer parsePathPoints(String body) {
		StringTokenizer st = new StringTokenizer(body, " ;\r\n\f");
		boolean expectX = true;
		double x = 0., y = 0.;
		PathBuffer pb = new PathBuffer();
		while (st.hasMoreTokens()) {
			double value = Double.valueOf(st.nextToken()).doubleValue();
			if (expectX) x = value;
			else pb.add(x, value);
			expectX = !expectX;
		}
		return pb;
	}

	void setBounds(String body) {
		Line line = parseBoundsRect(body);
		// x2 and y2 hold width and height here; the int casts drop fractions.
		bounds = new Rectangle((int)line.x1, (int)line.y1, (int)line.x2, (int)line.y2);
	}

	/**
	 * The single-color modes read the COLOR attribute into the outline or the fill; MODE_BOTH
	 * reads OUTLINECOLOR and FILLCOLOR separately. Any other mode sets no color.
	 */
	void applyColors(Properties p, int mode, ShapeProps s, Color defaultOutline, Color defaultFill) {
		switch (mode) {
		case MODE_OUTLINE:
			s.setOutlineColor(getDefaultColor(p, defaultOutline));
			break;
		case MODE_FILL:
			s.setFillColor(getDefaultColor(p, defaultFill));
			break;
		case MODE_BOTH:
			s.setOutlineColor(getColor(p, OUTLINECOLOR_KEY, defaultOutline));
			s.setFillColor(getColor(p, FILLCOLOR_KEY, defaultFill));
			break;
		}
	}

	void addRectangle(String body, int mode) {
		ShapeProps s;
		s = new RectangleShape(parseBoundsRect(body));
		applyColors(properties, mode, s, Color.blue, Color.cyan);
		s.setXORMode(getMode(properties).equalsIgnoreCase(XOR_KEY));
		currentList.addElement(s);
	}

	void addRect(String body) {
		addRectangle(body, MODE_OUTLINE);
	}

	void addFilledRect(String body) {
		addRectangle(body, MODE_FILL);
	}

	void addPolygon(String body1, String body2, int mode) {
		ShapeProps s = null;
		// The points come from the element's content, the attributes from its start tag.
		s = new PolygonShape(parsePathPoints(body2));
		properties = parseProperties(body1);
		applyColors(properties, mode, s, Color.red, Color.orange);
		s.setXORMode(getMode(properties).equalsIgnoreCase(XOR_KEY));
		currentList.addElement(s);
	}

	void addPolyline(String body1, String body2) {
		addPolygon(body1, body2, MODE_OUTLINE);
	}

	void addFilledPolygon(String body1, String body2) {
		addPolygon(body1, body2, MODE_FILL);
	}

	void addEllipse(String body, int mode) {
		ShapeProps s;
		s = new EllipseShape(parseBoundsRect(body));
		applyColors(properties, mode, s, Color.green, new Color(96, 255, 0));
		s.setXORMode(getMode(properties).equalsIgnoreCase(XOR_KEY));
		currentList.addElement(s);
	}

	void addOval(String body) {
		addEllipse(body, MODE_OUTLINE);
	}

	void addFilledOval(String body) {
		addEllipse(body, MODE_FILL);
	}

	/**
	 * A suffix after the last dot picks the style, e.g. 'Serif.bold' gives Serif in bold; an
	 * unknown suffix is still removed and leaves the style plain. The size is fixed at 16,
	 * independent of the SIZE attribute.
	 */
	Font getFont(Properties p) {
		int style = Font.PLAIN;
		String name = p.getProperty(FONT_KEY, "SansSerif");
		int i1 = name.lastIndexOf('.');
		if (i1 >= 0) {
			String modifier = name.substring(i1 + 1);
			name = name.substring(0, i1);
			if (modifier.equalsIgnoreCase("italic")) style = Font.ITALIC;
			else if (modifier.equalsIgnoreCase("bold")) style = Font.BOLD;
			else if (modifier.equalsIgnoreCase("bolditalic")) style = Font.BOLD | Font.ITALIC;
		}
		return new Font(name, style, 16);
	}

	void addText(String body1, String body2) {
		ShapeProps s;
		properties = parseProperties(body1);
		CoordPoint pt = getPoint(properties);
		s = new TextShape(pt.x, pt.y, body2, getFont(properties), getDouble(properties, SIZE_KEY));
		// A null default tells an absent COLOR apart, so COLOR wins over TEXTCOLOR, and black is
		// used when neither is given.
		Color color = getDefaultColor(properties, null);
		if (color == null)
			color = getColor(properties, TEXTCOLOR_KEY, Color.black);
		s.setTextColor(color);
		s.setXORMode(getMode(properties).equalsIgnoreCase(XOR_KEY));
		currentList.addElement(s);
	}

	void addMemo(String body1, String body2) {
		MemoShape s;
		s = new MemoShape(parseBoundsRect(body1));
		// COLOR sets the fill with yellow as fallback, then FILLCOLOR overrides it when present.
		s.setFillColor(getDefaultColor(properties, Color.yellow));
		s.setFillColor(getColor(properties, FILLCOLOR_KEY, s.getFillColor()));
		s.setOutlineColor(getColor(properties, OUTLINECOLOR_KEY, Color.black));
		s.setTextColor(getColor(properties, TEXTCOLOR_KEY, Color.black));
		s.setFont(getFont(properties));
		s.setFontSize(getDouble(properties, SIZE_KEY));
		s.setMemoText(body2);
		s.setXORMode(getMode(properties).equalsIgnoreCase(XOR_KEY));
		currentList.addElement(s);
	}

	void addImage(String body1, String body2) {
		StampShape s;
		s = new StampShape(parseBoundsRect(body1));
		s.loadImage(body2);
		s.setXORMode(getMode(properties).equalsIgnoreCase(XOR_KEY));
		currentList.addElement(s);
	}


	void parseShapes(String body, Vector shapeLists) {
		// Delimiters come back as tokens of their own, so a tag arrives as '<', its name and
		// attributes, then '>'.
		StringTokenizer st = new StringTokenizer(body, "<>", true);
		String tok = null;
		while (st.hasMoreTokens()) {
			tok = st.nextToken();
			String s = tok.trim();
			// Skips the '<' and '>' tokens and blank text between elements; any other token is
			// taken as a start tag.
			if (tok.indexOf(TAG_OPEN) + tok.indexOf(TAG_CLOSE) > -2 || s.length() <= 0)
				continue;

			String cmd = tok, body1 = null;
			// The command is the text before the first space; everything after it is the attribute
			// string, null when there is none.
			int blank = tok.indexOf(' ');
			if (blank >= 0) {
				body1 = tok.substring(blank + 1);
				cmd = tok.substring(0, blank);
			}
			StringBuffer sbuf = new StringBuffer();
			tok = st.nextToken(); // skip the '>' closing the start tag
			// Collects the raw text, delimiters included, up to the first closing tag with the
			// same name; the '<' appended just before that tag is then cut off. Nested markup thus
			// stays intact in body2 for recursive parsing.
			while (st.hasMoreTokens()) {
				tok = st.nextToken();
				if (tok.equalsIgnoreCase(TAG_SLASH + cmd)) {
					sbuf.setLength(sbuf.length() - 1);
					break;
				}
				else sbuf.append(tok);
			}
			String body2 = sbuf.toString();

			// The first PAGE keeps the list, which may already hold shapes read before it; each
			// later PAGE starts a new list. Bounds are applied after the page's content, so a
			// BOUNDS element inside the page takes effect.
			if (cmd.equalsIgnoreCase(PAGE_KEY)) {
				if (shapeLists.isEmpty())
					shapeLists.addElement(currentList);
				else {
					currentList = new ShapeList();
					shapeLists.addElement(currentList);
				}
				parseShapes(body2, shapeLists);
				currentList.applyBounds(bounds);
			}
			else if (cmd.equalsIgnoreCase(BOUNDS_KEY)) {
				setBounds(body1);
			}
			else if (cmd.equalsIgnoreCase(RECT_KEY)) {
				addRect(body1);
			}
			else if (cmd.equalsIgnoreCase(FILLRECT_KEY)) {
				addFilledRect(body1);
			}
			else if (cmd.equalsIgnoreCase(RECTANGLE_KEY)) {
				addRectangle(body1, MODE_BOTH);
			}
			else if (cmd.equalsIgnoreCase(POLYLINE_KEY)) {
				addPolyline(body1, body2);
			}
			else if (cmd.equalsIgnoreCase(FILLPOLYGON_KEY)) {
				addFilledPolygon(body1, body2);
			}
			else if (cmd.equalsIgnoreCase(POLYGON_KEY)) {
				addPolygon(body1, body2, MODE_BOTH);
			}
			else if (cmd.equalsIgnoreCase(OVAL_KEY)) {
				addOval(body1);
			}
			else if (cmd.equalsIgnoreCase(FILLOVAL_KEY)) {
				addFilledOval(body1);
			}
			else if (cmd.equalsIgnoreCase(ELLIPSE_KEY)) {
				addEllipse(body1, MODE_BOTH);
			}
			else if (cmd.equalsIgnoreCase(TEXT_KEY)) {
				addText(body1, body2);
			}
			else if (cmd.equalsIgnoreCase(MEMO_KEY)) {
				addMemo(body1, body2);
			}
			else if (cmd.equalsIgnoreCase(IMAGE_KEY)) {
				addImage(body1, body2);
			}
			else {
				// not specifically handled ==> try to parse this as shape list
				parseShapes(body2, shapeLists);
			}
		}
		// Text without any PAGE element yields a single list holding all its shapes. Nested calls
		// reach this check too, but once a list has been added it does nothing.
		if (shapeLists.isEmpty()) {
			currentList.applyBounds(bounds);
			shapeLists.addElement(currentList);
		}
	}

	/**
	 * Starts from the instance's current list and bounds, which an earlier call may have left
	 * filled.
	 */
	public ShapeList[] createShapeLists(String body) {
		Vector v = new Vector();
		parseShapes(body, v);
		ShapeList[] vArray = new ShapeList[v.size()];
		v.copyInto(vArray);
		return vArray;
	}

	/**
	 * A non-empty attribute string is separated from the name by a space unless it already starts
	 * with one; null gives a bare tag, e.g. openTag("PAGE", null) is "<PAGE>".
	 */
	static String openTag(String cmd, String body) {
		StringBuffer sbuf = new StringBuffer();
		sbuf.append(TAG_OPEN + cmd);
		if (body != null) {
			if (body.length() > 0 && !body.startsWith(" "))
				sbuf.append(" ");
			sbuf.append(body);
		}
		sbuf.append(TAG_CLOSE);
		return sbuf.toString();
	}

	static String closeTag(String cmd) {
		return "</" + cmd + TAG_CLOSE;
	}

	/**
	 * The description's first part is the element name, the second its attributes and the third,
	 * when not null, its content.
	 */
	static String serializeShape(TextTriple desc) {
		StringBuffer sbuf = new StringBuffer(openTag(desc.first, desc.second));
		if (desc.third != null) sbuf.append(desc.third);
		sbuf.append(closeTag(desc.first));
		return sbuf.toString();
	}

	/** Returns a representation of an ANNOTATIONS element */
	public static String getXMLRepresentation(ShapeList[] theLists, String xmlnsAttr) {
		// The output can be read back by createShapeLists: ANNOTATIONS is not a handled command
		// there, so the parser descends into it and finds the PAGE elements.
		if (theLists == null)
			return null;
		StringBuffer sbuf = new StringBuffer(openTag(Annotations.sAnnotations, xmlnsAttr));
		sbuf.append(Annotations.NEWLINE);
		for (int i = 0; i < theLists.length; i++) {
			ShapeList sl = theLists[i];
			sbuf.append("  ");
			sbuf.append(openTag(Annotations.PAGE_KEY, null));
			sbuf.append(Annotations.NEWLINE);
			for (Enumeration enu = sl.elements(); enu.hasMoreElements(); ) {
				Shape s = (Shape)enu.nextElement();
				sbuf.append("    ");
				sbuf.append(serializeShape(s.toShapeDescription()));
				sbuf.append(Annotations.NEWLINE);
			}
			sbuf.append("  ");
			sbuf.append(closeTag(Annotations.PAGE_KEY));
			sbuf.append(Annotations.NEWLINE);
		}
		sbuf.append(closeTag(Annotations.sAnnotations));
		return sbuf.toString();
	}

}
