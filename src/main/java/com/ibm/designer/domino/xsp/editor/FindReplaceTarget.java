/*
 * Wraps another find/replace target and forwards each call to it. After a successful search it
 * raises the page's active editor when that editor is a different part from this one. Calls of the
 * extension interface reach the wrapped target only when it implements the extension; otherwise
 * they do nothing or fall back to a plain call.
 */
package com.ibm.designer.domino.xsp.editor;

import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.text.IFindReplaceTargetExtension;
import org.eclipse.jface.text.IRegion;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Find/replace of the page editor: searches the source text, and brings the source page's editor
 * to the front when it finds a match so that the selection is seen.
 */
public class FindReplaceTarget implements IFindReplaceTarget, IFindReplaceTargetExtension {

	private final IEditorPart editor;
	private final IFindReplaceTarget target;

	public FindReplaceTarget(IEditorPart editor, IFindReplaceTarget target) {
		this.editor = editor;
		this.target = target;
	}

	public boolean canPerformFind() {
		// With no wrapped target the answer is false, not an exception.
		return target != null && target.canPerformFind();
	}

	public int findAndSelect(int widgetOffset, String findString, boolean searchForward, boolean caseSensitive, boolean wholeWord) {
		int found = target.findAndSelect(widgetOffset, findString, searchForward, caseSensitive, wholeWord);
		// A negative result means no match. The raise happens only on a match (found >= 0), and
		// only while the editor still has a site.
		if (found >= 0 && editor.getSite() != null) {
			IWorkbenchPage page = editor.getSite().getPage();
			// Nothing is raised when no editor is active, or when this editor is itself the active
			// one.
			if (page != null && page.getActiveEditor() != null && page.getActiveEditor() != editor) {
				page.bringToTop(page.getActiveEditor());
			}
		}
		return found;
	}

	public Point getSelection() {
		return target.getSelection();
	}

	public String getSelectionText() {
		return target.getSelectionText();
	}

	public boolean isEditable() {
		return target.isEditable();
	}

	public void replaceSelection(String text) {
		target.replaceSelection(text);
	}

	private IFindReplaceTargetExtension ext() {
		// Checked on each call rather than stored. A null here means the wrapped target lacks the
		// extension, and the callers below then become no-ops.
		return target instanceof IFindReplaceTargetExtension ? (IFindReplaceTargetExtension) target : null;
	}

	public void beginSession() {
		if (ext() != null) {
			ext().beginSession();
		}
	}

	public void endSession() {
		if (ext() != null) {
			ext().endSession();
		}
	}

	public IRegion getScope() {
		return ext() != null ? ext().getScope() : null;
	}

	public void setScope(IRegion scope) {
		if (ext() != null) {
			ext().setScope(scope);
		}
	}

	public Point getLineSelection() {
		// Without the extension, the line selection falls back to the wrapped target's plain
		// selection.
		return ext() != null ? ext().getLineSelection() : getSelection();
	}

	public void setSelection(int offset, int length) {
		if (ext() != null) {
			ext().setSelection(offset, length);
		}
	}

	public void setScopeHighlightColor(org.eclipse.swt.graphics.Color color) {
		if (ext() != null) {
			ext().setScopeHighlightColor(color);
		}
	}

	public void setReplaceAllMode(boolean replaceAll) {
		if (ext() != null) {
			ext().setReplaceAllMode(replaceAll);
		}
	}
}
