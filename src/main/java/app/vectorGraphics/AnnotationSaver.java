/*
 * Declares a single callback for saving the current annotations.
 */
package app.vectorGraphics;

public interface AnnotationSaver {

	public void saveAnnotations();

}
