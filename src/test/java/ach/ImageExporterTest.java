/*
 * Checks where saveImageAsJpeg writes: in a cache folder, named by the third argument, beside the
 * image's path, under the image's file name plus .jpg, and it returns that path. JPEG is lossy, so
 * the red is checked within bounds rather than exactly.
 */
package ach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ImageExporterTest
{
	@Test
	public void savesJpegBesideTheImage() throws Exception
	{
		File dir = Files.createTempDirectory("export").toFile();
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.red);
		g.fillRect(0, 0, 64, 48);
		g.dispose();

		String name = ImageExporter.saveImageAsJpeg(image, new File(dir, "page.tif").getPath(), "cache");
		// page.tif is never created; only its path decides the target.
		assertEquals(new File(new File(dir, "cache"), "page.tif.jpg").getPath(), name);
		BufferedImage back = ImageIO.read(new File(name));
		assertEquals(64, back.getWidth());
		assertEquals(48, back.getHeight());
		Color c = new Color(back.getRGB(32, 24));
		assertTrue(c.toString(), c.getRed() > 200 && c.getGreen() < 60 && c.getBlue() < 60);

		// a bare name lies in the working directory, the build folder serves as its cache
		name = ImageExporter.saveImageAsJpeg(image, "page.tif", "target");
		// For a bare name, the returned path is absolute.
		assertEquals(new File("target", "page.tif.jpg").getAbsolutePath(), name);
		assertEquals(64, ImageIO.read(new File(name)).getWidth());
	}
}
