package app.vectorGraphics;

/**
 * A triple of three text strings.
*/
public class TextTriple {
	public String first;
	public String second;
	public String third;

	public TextTriple() {
	}

	public TextTriple(String h1, String h2, String h3) {
		first = h1;
		second = h2;
		third = h3;
	}
}
