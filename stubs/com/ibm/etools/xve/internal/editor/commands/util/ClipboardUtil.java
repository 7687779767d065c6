/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.internal.editor.commands.util;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

public class ClipboardUtil {

	public static void setContents(Object[] data, Transfer[] transfers) {
		Clipboard c = new Clipboard(Display.getDefault());
		try {
			c.setContents(data, transfers);
		} finally {
			c.dispose();
		}
	}

	public static Object getContents(Transfer transfer) {
		Clipboard c = new Clipboard(Display.getDefault());
		try {
			return c.getContents(transfer);
		} finally {
			c.dispose();
		}
	}
}
