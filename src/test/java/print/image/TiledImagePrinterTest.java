package print.image;

import static org.junit.Assert.assertEquals;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.util.Hashtable;

import org.junit.Test;

import app.vectorGraphics.Annotations;

public class TiledImagePrinterTest
{
	/** an image twice as wide as the paper: its annotation prints where it lies on the second sheet */
	@Test
	public void annotationPrintsOnItsTile() throws Exception
	{
		Hashtable props = new Hashtable();
		// X and WIDTH are fractions of the image: 0.6 * 200 = 120, 40 wide; Y gives rows 40 to 59.
		props.put("ANNOTATIONS", new Annotations().createShapeLists(
			"<PAGE><FILLRECT X=0.6 Y=0.4 WIDTH=0.2 HEIGHT=0.2 COLOR=red></FILLRECT></PAGE>")[0]);
		props.put("ROTATIONINDEX", new Integer(0));
		Paper paper = new Paper();
		// A 100 by 100 paper with the whole of it imageable splits the 200-wide image into exactly
		// two sheets.
		paper.setSize(100, 100);
		paper.setImageableArea(0, 0, 100, 100);
		PageFormat format = new PageFormat();
		format.setPaper(paper);
		TiledImagePrinter printer = new TiledImagePrinter(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB),
			200, 100, new Dimension(200, 100), props);
		assertEquals(2, printer.countPages(format));

		BufferedImage sheet = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		// Page index 1 is the second sheet.
		assertEquals(Printable.PAGE_EXISTS, printer.print(sheet.getGraphics(), format, 1));
		// x 120..159, y 40..59 of the image: x 20..59 on the second sheet
		assertEquals(0xFFFF0000, sheet.getRGB(20, 40));
		assertEquals(0xFFFF0000, sheet.getRGB(59, 59));
		// The image was never painted, so outside the annotation it stays black.
		assertEquals(0xFF000000, sheet.getRGB(60, 40));
	}
}
