/*
 * A rectangle shape that also draws multi-line note text clipped to its rectangle, and saves that
 * text in its shape description.
 */
package app.vectorGraphics;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.StringTokenizer;

public class MemoShape extends RectangleShape
{
	
	String memoText = "";
	
	public MemoShape(double originX_, double originY_, double width_, double height_)
	{
		super(originX_, originY_, width_, height_);
	}
	
	public MemoShape(Line line)
	{
		super(line);
	}
	
	public void setMemoText(String text)
	{
		memoText = text;
	}
	
	public void paintShape(Graphics graphics)
	{
		super.paintShape(graphics); // the note's background and outline
		if(textColor == null || memoText == null)
			return;
		Rectangle rectangle = getRectangle();
		CoordPoint pixelSize = transform.transformDelta(0.0, fontSize); // scaled as TextShape does
		// Length of the transformed font-height vector, so rotation doesn't shrink the text; e.g.
		// scale(2,2) and fontSize 12 give (0,24), so 24 pixels.
		int pixelFontSize = (int) Math.sqrt(pixelSize.x*pixelSize.x + pixelSize.y*pixelSize.y);
		// A copy takes the clip and XOR mode, so the caller's Graphics keeps its state once the
		// copy is disposed.
		Graphics clipped = graphics.create();
		clipped.clipRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
		if(xorMode)
			clipped.setXORMode(java.awt.Color.white);
		clipped.setColor(textColor);
		clipped.setFont(new Font(font.getName(), font.getStyle(), pixelFontSize));
		// Each run of CR, LF or FF ends a line, so blank lines are dropped; line n's baseline sits
		// 0.78 + 1.25·n font sizes below the top.
		StringTokenizer lines = new StringTokenizer(memoText, "\r\n\f");
		for(int line = 0; lines.hasMoreTokens(); line++)
			clipped.drawString(lines.nextToken(), rectangle.x + outlineInset,
					rectangle.y + (int)(pixelFontSize*0.78 + pixelFontSize*line*1.25));
		clipped.dispose();
	}
	
	public TextTriple toShapeDescription()
	{
		TextTriple textTriple = super.toShapeDescription();
		textTriple.first = "MEMO";
		textTriple.second += getFontDescription();
		textTriple.third = memoText;
		return textTriple;
	}
	
}
