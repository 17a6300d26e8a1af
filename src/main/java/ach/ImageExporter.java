package ach;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class ImageExporter
{
	/**
	 * Shared counter gives each tracked image its own id.
	 */
	private static int mediaTrackerId = 36;
	/*
	 * Redraws an image and saves it as JPEG.
	 * @param img The image to export
	 * @param pdf_filename The file name the JPEG name is based on
	 * @param subdir_name Name of the subdirectory where JPEGs will 
	 *     be created. The base directory is extracted from the 
	 *     given file name.
	 * @return New name; null, or the directory name if the
	 *     directory could not be created
	 */
	public static String saveImageAsJpeg(Image img, String pdf_filename, 
									     String subdir_name)
	{
		String new_filename = null;
		try			// Fails if there is no JPEG encoder class in JVM
		{
			if (subdir_name == null) return null;
			// forName throws when a class is absent, and the outer catch turns that into a null
			// result.
			if (Class.forName ("com.sun.image.codec.jpeg.JPEGImageEncoder") 
							   == null || 
				Class.forName("java.awt.image.BufferedImage") == null)
				return null;
			File f = new File(pdf_filename);
			String directory = f.getAbsoluteFile( ).getParent( );
			// A root directory already ends with a separator, so none is added twice.
			if (!directory.endsWith(File.separator)) 
				directory += File.separatorChar;
			directory += subdir_name;
			new_filename = directory;
			File newDir = new File(directory);
			if (!newDir.exists( ))
				newDir.mkdir( );
			// Returning the directory name rather than null tells the caller that the directory is
			// missing.
			if (!newDir.isDirectory( )) // Program could not create directory?
				return new_filename;
			// E.g. /docs/a.pdf with subdirectory jpg gives /docs/jpg/a.pdf.jpg.
			new_filename = directory +File.separatorChar +f.getName( ) +".jpg";
			BufferedImage bi;
			MediaTracker mt = new MediaTracker(new Panel( )); 
			int trackerId = mediaTrackerId++;
			mt.addImage(img, trackerId) ;
			// Waits until the image is loaded, because width and height are -1 before that.
			try{mt.waitForID(trackerId); }
			catch (InterruptedException e) {}
			int w = img.getWidth(null), h = img.getHeight(null);	
			// TYPE_INT_RGB has no alpha channel, since JPEG stores none.
			bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g2d = bi.createGraphics();
			g2d.drawImage(img, new AffineTransform(), null);
			g2d.dispose();
			OutputStream out = new FileOutputStream(new_filename);
			try									// JPG
			{
		   		JPEGImageEncoder jpegEncoder = 
					JPEGCodec.createJPEGEncoder(out);
	    		jpegEncoder.encode(bi);
			}
			catch(IOException ex)	
			{
				new_filename = null;
			}
			finally
			{
				// The stream is closed even if encoding fails; a close error reaches the outer
				// catch and yields null.
				out.close();
			}
		}
		catch (Throwable t) { new_filename = null; }
		return new_filename;
	}
}
