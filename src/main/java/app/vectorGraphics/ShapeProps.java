/*
 * Serializable bundle of the appearance settings used by shapes. It holds fill, outline and text
 * colors, where null means that part is not drawn, together with an XOR flag, an outline inset, a
 * font and a separate font size. It also formats colors, the font and numbers as text for shape
 * descriptions.
 */
package app.vectorGraphics;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ShapeProps implements Serializable
{
	Color fillColor = null;
	Color outlineColor = null;
	Color textColor = null;
	boolean xorMode = false;
	/**
	 * This is the inset in pixels used by RectangleShape for its thick outline band.
	 */
	int outlineInset = 2;
	Font font = new Font("SansSerif",Font.PLAIN,12); // Default font is 12 point SansSerif
	/**
	 * This value is kept apart from the Font's own point size, and getFontDescription writes it as
	 * SIZE.
	 */
	double fontSize = 0.04;
	
	public ShapeProps(Color fillColor, Color outlineColor, Color textColor, boolean xorMode,
			Font font, double fontSize)
	{
		this.fillColor = fillColor;
		this.outlineColor = outlineColor;
		this.textColor = textColor;
		this.xorMode = xorMode;
		this.font = font;
		this.fontSize = fontSize;
	}
	
	public ShapeProps()
	{
	}
	
	public Color getFillColor()
	{
		return fillColor;
	}
	
	public void setFillColor(Color fillColor_)
	{
		fillColor = fillColor_;
	}
	
	public Color getOutlineColor()
	{
		return outlineColor;
	}
	
	public void setOutlineColor(Color outlineColor_)
	{
		outlineColor = outlineColor_;
	}
	
	public Color getTextColor()
	{
		return textColor;
	}
	
	public void setTextColor(Color textColor_)
	{
		textColor = textColor_;
	}
	
	public void setXORMode(boolean mode)
	{
		xorMode = mode;
	}
	
	public boolean getXORMode()
	{
		return xorMode;
	}
	
	public Font getFont()
	{
		return font;
	}
	
	public void setFont(Font font_)
	{
		font = font_;
	}
	
	public double getFontSize()
	{
		return fontSize;
	}
	
	public void setFontSize(double fontSize_)
	{
		fontSize = fontSize_;
	}
	
	/**
	 * Looks up the outline, fill and text colors in ShapePropsDialog.colorValues and appends "
	 * TYPE=name" for each matching entry, then " MODE=XOR" if XOR is set. A null outline or fill
	 * matches a null table entry, while a null text color is skipped.
	 */
	public String getColorDescription()
	{
		StringBuffer buffer = new StringBuffer();
		String colorType = "";
		Color color = null;
		
		for (int colorIndex = 0; colorIndex <= 2; colorIndex++)
		{
			if ( (getOutlineColor() == null) && (getFillColor() == null))
			{
				// When neither outline nor fill is set, the loop jumps straight to the text color,
				// and the loop ends after that pass.
				colorIndex = 2;
			}
			// A color with no entry in the table adds nothing, and one matching two entries is
			// written twice.
			for (int index = 0; index < ShapePropsDialog.colorValues.length; index++)
			{
				switch (colorIndex)
				{
				case 0:
					color = getOutlineColor();
					colorType = "OUTLINECOLOR";
					break;
				case 1:
					color = getFillColor();
					colorType = "FILLCOLOR";
					break;
				case 2:
					color = getTextColor();
					colorType = "TEXTCOLOR";
					break;
				}
				if( (colorIndex != 2) || (color != null) )
				{
					if( ((ShapePropsDialog.colorValues[index] == null) && (color == null)) ||
							((ShapePropsDialog.colorValues[index] != null) &&
									ShapePropsDialog.colorValues[index].equals(color)) )
					{
						buffer.append(" ");
						buffer.append(colorType);
						buffer.append("=");
						buffer.append(ShapePropsDialog.colorNames[index]);
					}
				}
			}
		}
		if(xorMode)
		{
			buffer.append(" MODE=XOR");
		}
		return buffer.toString();
	}
	
	/**
	 * Truncates rather than rounds, to at most 9 characters: 0.123456789 becomes "0.1234567".
	 */
	static String formatDouble(double number)
	{
		String doubleString = Double.toString(number);
		int stringLength = doubleString.length();
		final int maxLength = 9;
		if(stringLength > maxLength-1)
			stringLength = maxLength;
		return doubleString.substring(0,stringLength);
	}
	
	public String getFontDescription()
	{
		String description = font.getName();
		// Only the four plain, bold, italic and bold-italic combinations are recognized; any other
		// style adds no suffix.
		switch (font.getStyle())
		{
		case Font.PLAIN:
			break;
		case Font.BOLD:
			description = description+".bold";
			break;
		case Font.ITALIC:
			description = description+".italic";
			break;
		case (Font.ITALIC | Font.BOLD):
			description = description+".bolditalic";
			break;
		}
		description = " FONT="+description+" "+
				"SIZE"+"="+formatDouble(fontSize);
		return description;
	}
	
	private void writeFields(ObjectOutputStream output) throws IOException
	{
		output.writeObject(fillColor);
		output.writeObject(outlineColor);
		output.writeObject(textColor);
		output.writeBoolean(xorMode);
		output.writeInt(outlineInset);
		output.writeObject(font);
		output.writeDouble(fontSize);
	}
	
	/**
	 * Reads in exactly the order writeFields writes, so any change to one must be made to the
	 * other.
	 */
	private void readFields(ObjectInputStream input) throws IOException, ClassNotFoundException
	{
		fillColor = (Color) input.readObject();
		outlineColor = (Color) input.readObject();
		textColor = (Color) input.readObject();
		xorMode = input.readBoolean();
		outlineInset = input.readInt();
		font = (Font) input.readObject();
		fontSize = input.readDouble();
	}
}
