/*
 * Represents one JavaScript completion proposal that highlights the part of its replacement not
 * yet typed while it is selected, and inserts or replaces text when it is applied. selected and
 * unselected add or remove a black-on-yellow StyleRange. That range goes through the document's
 * IStyleRangeManager adapter when there is one, and otherwise straight onto the widget. styleRange
 * holds the current highlight so that repairPresentation can clear it. apply works out the
 * replaced range, writes the text and records postReferenceOffset, which getSelection then reports
 * as the caret. The xpageEditorProposal flag switches apply, validate and startsWith to a
 * different offset scheme.
 */
package com.ibm.designer.domino.scripting.internal.jscript;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.constants.log.DesignerLoggerAdapter;
import com.ibm.designer.domino.scripting.ResourceHandler;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITextViewerExtension2;
import org.eclipse.jface.text.ITextViewerExtension5;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.wst.sse.ui.internal.contentassist.CustomCompletionProposal;
import org.eclipse.wst.sse.ui.internal.util.EditorUtility;

public class JSCompletionProposal extends CustomCompletionProposal {

	/**
	 * Highlight currently drawn for this proposal, starting at a widget offset; null when nothing
	 * is highlighted or the range was rejected.
	 */
	private StyleRange styleRange;
	/**
	 * Caret position after apply, returned by getSelection; it stays 0 until apply runs.
	 */
	private int postReferenceOffset;
	/**
	 * When true, the replaced range starts replacementLength characters before replacementOffset
	 * and runs to the caret offset, and validate falls back to a prefix check.
	 */
	private boolean xpageEditorProposal;

	public JSCompletionProposal(String replacementString,
			int replacementOffset, int replacementLength, int cursorPosition,
			Image image, String displayString,
			IContextInformation contextInformation,
			String apdditionalProposalInfo, int relevance) {
		super(replacementString, replacementOffset, replacementLength,
				cursorPosition, image, displayString, contextInformation,
				apdditionalProposalInfo, relevance);
	}

	public JSCompletionProposal(String replacementString,
			int replacementOffset, int replacementLength, int cursorPosition,
			Image image, String displayString,
			IContextInformation contextInformation,
			String apdditionalProposalInfo, int relevance,
			boolean isAutoInsertable) {
		super(replacementString, replacementOffset, replacementLength,
				cursorPosition, image, displayString, contextInformation,
				apdditionalProposalInfo, relevance, isAutoInsertable);
	}

	/**
	 * Copies another proposal's text, image, display string, context information, extra info and
	 * relevance; the int argument becomes the cursor position and the replacement length is reset
	 * to the replacement string's length.
	 */
	public JSCompletionProposal(CustomCompletionProposal customProp,
			int replacementOffset) {
		super(customProp.getReplacementString(),
				customProp.getReplacementOffset(), customProp
						.getReplacementString().length(), replacementOffset,
				customProp.getImage(), customProp.getDisplayString(),
				customProp.getContextInformation(), customProp
						.getAdditionalProposalInfo(), customProp.getRelevance());

	}

	public void selected(ITextViewer viewer, boolean smartToggle) {
		// insertCompletion is always false, so this reduces to !smartToggle: without the toggle
		// the rest of the replacement is highlighted, and with it any highlight is removed.
		boolean shouldInsert = !insertCompletion() ^ smartToggle;
		if (shouldInsert) {
			updateStyle(viewer);
		} else {
			unselected(viewer);
		}
	}

	/**
	 * Get the completion convention of Eclipse.
	 * @return default
	 */
	private boolean insertCompletion() {
		return false;
	}

	/**
	 * @see ICompletionProposal#apply(IDocument, char, int)
	 */
	public void apply(ITextViewer viewer, char trigger, int stateMask,
			int offset) {
		IDocument document = viewer.getDocument();
		Point selection = viewer.getSelectedRange();

		// Holding MOD1 flips the default and stretches the replaced span to the end of the current
		// selection, e.g. replacement offset 10 with selection x=14, y=2 gives length 6.
		final boolean insert = insertCompletion()
				^ ((stateMask & SWT.MOD1) != 0);
		if (insert) {
			int replaceOffset = getReplacementOffset();
			int length = selection.x + selection.y - replaceOffset;
			setReplacementLength(length);
		}
		apply(document, trigger, offset);

	}

	/**
	 * Get the selection if this is the current proposal.
	 */
	public Point getSelection(IDocument document) {
		// A zero-length selection, so the caret lands after the inserted text with nothing
		// selected.
		return new Point(postReferenceOffset, 0);
	}

	public void apply(IDocument document, char trigger, int offset) {
		try {
			int replacementOffset = getReplacementOffset();
			int replacementLength = getReplacementLength();

			// Characters typed since the proposal was built extend the replaced span, so they are
			// overwritten too: offset 10, length 3 and caret 15 give end 2 and length 5.
			int end = offset
					- (replacementOffset + replacementLength);
			if (!xpageEditorProposal) {
				if (end > 0) {
					replacementLength += end;
					setReplacementLength(replacementLength);
				}
			}
			String replacementString = getReplacementString();
			// The caret goes to the end of the inserted string; a null replacement string counts
			// as length 0 here.
			postReferenceOffset = replacementOffset
					+ StringUtil.getNonNullString(replacementString).length();
			
			String replaceText = document.get(xpageEditorProposal ? offset : replacementOffset, replacementLength);
			// When the document already holds exactly the replacement text no edit is made, though
			// postReferenceOffset is still updated.
			boolean dataIsValid = !replaceText.equals(replacementString);

			if (dataIsValid) {
				if (!xpageEditorProposal) {
					document.replace(replacementOffset, replacementLength,
							replacementString);
				} else {
					// Replaces from replacementLength characters before replacementOffset through
					// the caret: offset 10, length 3 and caret 12 replace the 5 characters at
					// 7..11, and the caret goes to 7 plus the replacement length.
					document.replace(replacementOffset - replacementLength, replacementLength + (offset - replacementOffset),
							replacementString);
					postReferenceOffset = replacementOffset - replacementLength
							+ replacementString.length();
				}

			}

		} catch (BadLocationException x) {
			// ignore
		}
	}


	/**
	 * @see ICompletionProposal#unselected(ITextViewer)
	 */
	public void unselected(ITextViewer viewer) {
		// The highlight is cleared before it is forgotten, because repairPresentation needs
		// styleRange to know which region to redraw.
		repairPresentation(viewer);
		styleRange = null;
	}

	private void updateStyle(ITextViewer viewer) {
		StyledText text = viewer.getTextWidget();
		if (text == null || text.isDisposed()) {
			return;
		}

		// The widget caret is mapped to a document offset so it can be compared with the
		// replacement range. The mapping goes through ITextViewerExtension5 when available, or
		// else adds the visible region's start.
		int widgetCaret = text.getCaretOffset();
		int modelCaret;
		if (viewer instanceof ITextViewerExtension5) {
			ITextViewerExtension5 extension = (ITextViewerExtension5) viewer;
			modelCaret = extension.widgetOffset2ModelOffset(widgetCaret);
		} else {
			IRegion visibleRegion = viewer.getVisibleRegion();
			modelCaret = widgetCaret + visibleRegion.getOffset();
		}

		int offset = getReplacementOffset();
		int length = getReplacementLength();

		/* bail out if the caret is past the end of the replacement */
		if (modelCaret >= offset + length) {
			repairPresentation(viewer);
			return;
		}

		// Only the part after the caret is highlighted: replacement offset 10, length 6 and model
		// caret 12 give length 4, starting at the widget caret.
		length = offset + length - modelCaret;
		offset = widgetCaret;

		Color c = EditorUtility.getColor(new RGB(0, 0, 0));
		Color foreground = c;
		Color background = EditorUtility.getColor(new RGB(255, 255, 0));

		StyleRange r = text.getStyleRangeAtOffset(offset);
		// Keeps the font style already drawn at the caret, so only the colors change.
		int fontStyle = (r != null) ? r.fontStyle : SWT.NORMAL;
		// Any earlier highlight is removed first, since styleRange is about to be overwritten and
		// its old region could no longer be found.
		repairPresentation(viewer);
		styleRange = new StyleRange(offset, length, foreground, background,
				fontStyle);
		try {
			IStyleRangeManager manager = getStyleRangeManager(viewer);
			if (manager != null) {
				manager.addStyleRange(styleRange);
			} else {
				text.setStyleRange(styleRange);
			}
		} catch (IllegalArgumentException x) {
			// When the range is rejected, styleRange is cleared so that nothing is later removed
			// or redrawn for it.
			styleRange = null;
		}
	}

	private IStyleRangeManager getStyleRangeManager(ITextViewer viewer) {
		IDocument document = viewer.getDocument();
		// The manager comes from the document's adapter; a document that is not IAdaptable gives
		// null, and callers fall back to the widget.
		if (document instanceof IAdaptable) {
			return (IStyleRangeManager) ((IAdaptable) document)
					.getAdapter(IStyleRangeManager.class);
		}
		return null;
	}

	private void repairPresentation(ITextViewer viewer) {
		if (styleRange != null) {
			IStyleRangeManager manager = getStyleRangeManager(viewer);
			if (manager != null) {
				manager.removeStyleRange(styleRange);
			}

			// Marks the highlighted region for repainting so its original colors return. It is
			// mapped through ITextViewerExtension5 when supported and shifted by the visible
			// region's offset otherwise. The whole viewer is invalidated when partial invalidation
			// is unavailable.
			if (viewer instanceof ITextViewerExtension2) {
				ITextViewerExtension2 extension = (ITextViewerExtension2) viewer;

				if (viewer instanceof ITextViewerExtension5) {
					ITextViewerExtension5 extension5 = (ITextViewerExtension5) viewer;
					IRegion range = extension5
							.modelRange2WidgetRange(new Region(styleRange.start,
									styleRange.length));

					if (range != null)
						extension.invalidateTextPresentation(
								range.getOffset(), range.getLength());

				} else {
					extension.invalidateTextPresentation(styleRange.start
							+ viewer.getVisibleRegion().getOffset(),
							styleRange.length);
				}
			} else {
				viewer.invalidateTextPresentation();
			}
		}
	}

	public boolean validate(IDocument document, int offset, DocumentEvent event) {

		// Outside X-page mode the base result is final; in X-page mode a failed base check can
		// still pass when the typed prefix matches.
		boolean superValid = super.validate(document, offset, event);
		if (superValid)
			return true;
		if (!xpageEditorProposal)
			return superValid;

		String displayString = getReplacementString();
		return startsWith(document, offset, displayString, event);

	}

	protected boolean startsWith(IDocument document, int offset,
			String displayString, DocumentEvent event) {
		try {
			// The typed key spans from replacementLength characters before replacementOffset up to
			// the caret: with "get" at 8..10, replacementOffset 10, length 2 and caret 11, key is
			// "get" and the replacement "getName" matches.
			int replaceOffset = getReplacementOffset() - getReplacementLength();
			String key = document.get(replaceOffset, offset - replaceOffset);
			return displayString.startsWith(key);
		} catch (BadLocationException e) {
			// Out-of-range positions are logged at error level and count as no match.
			if (DesignerLoggerAdapter.XPAGES_LOG.isErrorEnabled()) {
				DesignerLoggerAdapter.XPAGES_LOG.errorp(this, "startsWith", e, //$NON-NLS-1$
						ResourceHandler.getLoggingString("err.JSCompletionProposal.Failedtogetcharacteratspecifiedof"), //$NON-NLS-1$ 
						new Object[] {});
			}
		}
		return false;
	}

}
