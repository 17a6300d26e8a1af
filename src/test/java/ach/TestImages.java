package ach;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Test images made with javax.imageio: a page n carries a black bar
 * n tenths of its width long at its top.
 */
public class TestImages
{
	public static BufferedImage page(int n, int width, int height)
	{
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY);
		Graphics g = image.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.black);
		// The bar is n tenths wide and a tenth high. For example, page 3 at 100 x 60 gives a bar
		// 30 px wide and 6 px high.
		g.fillRect(0, 0, width * n / 10, height / 10);
		// The diagonal meets the bar's row near the right edge. Counting stops at the first white
		// pixel, so the diagonal does not lengthen a shorter bar.
		g.drawLine(0, height - 1, width - 1, 0);
		g.dispose();
		return image;
	}

	/** a TIFF of pages 1 to n */
	public static File tiff(File dir, String name, int pages, int width, int height) throws Exception
	{
		File file = new File(dir, name);
		// next() throws NoSuchElementException when no TIFF writer is registered.
		ImageWriter writer = (ImageWriter)ImageIO.getImageWritersByFormatName("tiff").next();
		ImageOutputStream out = ImageIO.createImageOutputStream(file);
		writer.setOutput(out);
		writer.prepareWriteSequence(null);
		for (int n = 1; n <= pages; n++)
			writer.writeToSequence(new IIOImage(page(n, width, height), null, null), null);
		writer.endWriteSequence();
		out.close();
		return file;
	}

	public static File write(File dir, String name, String format, BufferedImage image) throws Exception
	{
		File file = new File(dir, name);
		ImageIO.write(image, format, file);
		return file;
	}

	/** the length of the black bar at the top of a page: its number */
	public static int pageNumber(int[] argb, int width, int height)
	{
		int x = 0;
		// Row height / 20 lies in the middle of the bar. At height 60 that is row 3 of rows 0 to
		// 5.
		while (x < width && argb[(height / 20) * width + x] == 0xFF000000)
			x++;
		// A bar 40 px long at width 100 rounds to page 4.
		return Math.round(x * 10f / width);
	}
}
