/* Stand-in for WST SSE UI's drop-transfer lookup (no registry serves SSE UI): called members only. */
package org.eclipse.wst.sse.ui.internal;

import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;

/** The kinds of data an editor accepts when something is dropped on it. */
public class TransferBuilder {

	/** Every structured editor accepts text; no other transfer is contributed here. */
	public Transfer[] getDropTargetTransfers(String targetEditorId) {
		return new Transfer[] { TextTransfer.getInstance() };
	}
}
