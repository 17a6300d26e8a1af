/*
 * Lets content be scrolled to an absolute x, y position.
 */
package ach;

public interface Scrollable {

	public void scrollAbs(int x, int y);
}
