/* Stand-in for the client platform's font preference page (outside code that cannot be had): called members only. */
package com.ibm.rcp.ui.internal.preferences;

/** Told when the user picks another font size on the fonts page. */
public interface FontsizeChangedListener {
	void fontsizeChanged(int fontsizeIndex);
}
