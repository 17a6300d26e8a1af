package ach;

public interface Scrollable {

	public void scrollAbs(int dX, int dY);
}
