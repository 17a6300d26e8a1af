package app.vectorGraphics;

/**
 * A triple of three text strings.
*/
public class TextTriple {
	public String first;
	public String second;
	public String third;

	/**
	 * All three fields stay null until set.
	 */
	public TextTriple() {
	}

	public TextTriple(String first, String second, String third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}
}
