/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.editor.commands;

import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.w3c.dom.NodeList;
import org.w3c.dom.ranges.Range;

import com.ibm.etools.xve.internal.editor.commands.util.ClipboardUtil;
import com.ibm.etools.xve.internal.editor.commands.util.NodeSelectionUtil;
import com.ibm.etools.xve.internal.editor.commands.util.XMLTransfer;

/** Copies the selected source to the clipboard, as text and as XML. */
public class CopyCommand extends AbstractSelectionCommand {

	protected Transfer[] transfers = { TextTransfer.getInstance(), XMLTransfer.getInstance() };

	public CopyCommand(String label) {
		super(label);
	}

	@Override
	protected void doExecute(Range range) {
		StringBuffer buf = new StringBuffer();
		NodeSelectionUtil.getSelectedSource(buf, range.getStartContainer(), range.getStartOffset(), range.getEndContainer(), range.getEndOffset());
		copy(buf.toString());
	}

	@Override
	protected void doExecute(NodeList nodes) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < nodes.getLength(); i++) {
			buf.append(NodeSelectionUtil.generateSource(nodes.item(i)));
		}
		copy(buf.toString());
	}

	private void copy(String source) {
		if (source.length() > 0) {
			ClipboardUtil.setContents(new Object[] { source, source }, transfers);
		}
	}

	/** Keeps the selection: copying changes nothing. */
	@Override
	protected void postExecute() {
	}

	public void dispose() {
		transfers = null;
	}
}
