package ach;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Label;

/**
* MinLabel provides a label which simply returns the real size of the string instead of more...
*/

public class MinLabel extends Label {

	/**
	 * Measured at construction while the label is still empty, so this is the width the label
	 * reports with no text.
	 */
	int baseMinWidth = super.minimumSize().width;

	/**
	 * Example: text measuring 60 with an empty-label width of 8 reports 52.
	 */
	public Dimension minimumSize() {
		/* subtract the width of the empty label */
		return new Dimension(super.minimumSize().width-baseMinWidth, super.minimumSize().height);
	}

	public Dimension getMinimumSize() {
		return minimumSize();
	}

	public Dimension preferredSize() {
		return minimumSize();
	}

	public Dimension getPreferredSize() {
		return minimumSize();
	}

	public void setText(String str) {
		boolean relay = false;
		// String comparison of the version. Below 1.1, one leading space is dropped and the parent
		// is laid out again on every call.
		if (System.getProperty("java.version").compareTo("1.1") < 0) {
		/* strip a leading space and relayout */
			if (str.indexOf(' ') == 0) {
				str = str.substring(1);
			}
			relay = true;

		} else {
			// If the empty width measured as 0 at construction, it is measured once more here
			// while still empty, reduced by 3 when at least 3.
			if (baseMinWidth == 0 && (super.getText() == null || super.getText().length() == 0)) {
			/* base value was not measured yet because there was no text -> measure it now */
				baseMinWidth = super.minimumSize().width;
				if (baseMinWidth >=3) {
					baseMinWidth -= 3;
				}
				relay = true;
			}
		}

		super.setText(str);

		if (relay) {
		/* size now changed without information from layout manager */
			Container parent = getParent();
			if (parent != null) {
				parent.layout();
			}
		}

	}




}
