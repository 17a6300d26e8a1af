package ach;

/**
 * Interface implemented by classes that contain the code
 * to run the viewer toolbar.
 */
public interface ToolbarController
{
	void setPageNumText(int pagenum);
	int getPageNum();
	void setNumPagesText(int num_pages);
	/**
	 * Takes zoom as a percentage, while getZoomFactor returns a factor.
	 */
	void setZoomText(double zoom_pct);
	double getZoomFactor(double min_dpi);
}
