package ach.image;

import ach.DemoLocal;
import app.file.ParamUtil;
import app.image.png.PngToolkit;
import image.tiff.TiffDecoder;

import java.awt.Toolkit;
import java.awt.image.ImageProducer;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLDecoder;

/**
* ImageInfo names an image (a URL, or a local path when imgURL is null)
* and the page wanted, and makes its ImageProducer: TIFF through the
* TiffDecoder, PNG through the PngToolkit, GIF and JPEG through the
* Toolkit. The producer, or an error text, is reported to the
* ImgProdObserver.
*/
public class ImageInfo implements Runnable {

	public String imgName;
	public URL imgURL;
	public String imageDescription;
	public int numPages = 1;
	/** 1-based */
	public int page = 1;

	Toolkit toolkit;
	ImgProdObserver observer;
	boolean async;

	public void setAsynchronousTools(Toolkit toolkit, ImgProdObserver observer, boolean async) {
		this.toolkit = toolkit;
		this.observer = observer;
		this.async = async;
	}

	public void run() {
		createImageProducer();
	}

	/** makes the producer of the page and reports it to the observer */
	public void createImageProducer() {
		ImageProducer ip = null;
		String status = null;
		try {
			ip = makeProducer();
		} catch (Throwable t) {
			String msg = t.getMessage();
			status = DemoLocal.s_fileNotFoundOrError + ":\r\n" + imgName + "\r\n" + (msg == null ? t.toString() : msg);
		}
		observer.imageProducerUpdate(ip, status, this);
	}

	ImageProducer makeProducer() throws Exception {
		File file = null;
		byte[] data = null;
		byte[] magic = new byte[4];

		// With a null URL, imgName is a local path.
		if (imgURL == null)
			file = new File(imgName);
		else if (imgURL.getProtocol().equals("file"))
			file = new File(URLDecoder.decode(imgURL.getPath().replace("+", "%2B"), "UTF-8"));
		else
			data = ParamUtil.netFileToRam(imgURL, async);

		RandomAccessFile raf = null;
		try {
			if (file != null) {
				raf = new RandomAccessFile(file, "r");
				// A file shorter than 4 bytes throws here. Data shorter than 4 bytes keeps a zero
				// header and ends as an unknown format.
				raf.readFully(magic);
				// Back to the start so the decoder reads the whole file.
				raf.seek(0);
			} else if (data.length >= 4)
				System.arraycopy(data, 0, magic, 0, 4);

			// "II" or "MM" is the TIFF byte order mark.
			if ((magic[0] == 'I' && magic[1] == 'I') || (magic[0] == 'M' && magic[1] == 'M')) {
				TiffDecoder decoder = (raf != null) ? new TiffDecoder(raf) : new TiffDecoder(data);
				numPages = decoder.getNumPages();
				// The page is checked against the real count before decoding.
				if (page < 1 || page > numPages)
					throw new IOException("page " + page + " / " + numPages);
				return decoder.decodePage(page);
			}
		} finally {
			// The file is closed once decodePage has returned.
			if (raf != null)
				raf.close();
		}
		// Every format other than TIFF counts as one page.
		numPages = 1;
		if (magic[0] == (byte)0x89 && magic[1] == 'P' && magic[2] == 'N' && magic[3] == 'G')
			return (file != null) ? PngToolkit.getImageProducer(file.getPath()) : PngToolkit.getImageProducer(imgURL);
		if ((magic[0] == 'G' && magic[1] == 'I' && magic[2] == 'F') || (magic[0] == (byte)0xFF && magic[1] == (byte)0xD8))
			return ((file != null) ? toolkit.createImage(file.getPath()) : toolkit.createImage(data)).getSource();
		throw new IOException("unknown image format");
	}
}
