/*
 * A growable list of x/y pairs, kept in two parallel arrays that share one count. Slots at or past
 * count are slack.
 */
package app.vectorGraphics;

public class PathBuffer {

    double[] xs = new double[8];
    double[] ys = new double[8];
    int count = 0;

    public PathBuffer() {

    }
    public PathBuffer(double[] xs, double[] ys, int count) {
	this.xs = xs;
	this.ys = ys;
	this.count = count;
    }
    public void add(double x, double y) {
	// grow both arrays by half (and one) when full
	if(xs.length <= count) {
	    // Starting from 8 slots the capacity grows 8 -> 13 -> 20 -> 31, and only the first count
	    // entries are copied across.
	    double[] newXs = new double[xs.length + xs.length/2 + 1];
	    double[] newYs = new double[ys.length + ys.length/2 + 1];
	    System.arraycopy(xs, 0, newXs, 0, count);
	    System.arraycopy(ys, 0, newYs, 0, count);
	    xs = newXs;
	    ys = newYs;
        }	    
	xs[count] = x;
	ys[count++] = y;
    }
    public void removeLast() {
	if(count > 0) {
	    --count;
        }
    }
    public void translate(double tx, double ty) {
        for(int i = 0; i < count; ++i) {
	    xs[i] += tx;
	    ys[i] += ty;
	}
    }
    /**
     * Returns the backing array itself, which may be longer than size(); callers must read only
     * the first size() entries.
     */
    public double[] getXs() {
	return(xs);
    }
    public double[] getYs() {
	return(ys);
    }
    public int size() {
	return(count);
    }
}
