package ach.image;

import java.awt.image.ImageProducer;

/**
* Told by ImageInfo when the producer of an image is made.
*/
public interface ImgProdObserver {

	/**
	* @param ip the producer, null on error
	* @param status null or empty on success, else the error text
	* @param imgInfo the image asked for
	*/
	public void imageProducerUpdate(ImageProducer ip, String status, ImageInfo imgInfo);
}
