/*
 * Tests InsertCharacterFixSpacesCommand and FormModelUtil's child search. Each command test builds
 * a small DOM, puts a collapsed caret in a text node through caretIn, and runs the command through
 * run. The command finds the caret's XMLSelectionMediator through its context, then rewrites the
 * node from the given value and typed character and moves the caret. The last test checks that the
 * search for a child before or after an index skips whitespace text.
 */
package com.ibm.designer.domino.xsp.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IAdaptable;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.ranges.DocumentRange;
import org.w3c.dom.ranges.Range;

import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.etools.xve.selection.XMLSelectionMediator;

/** Typing in the design page edits the page DOM and moves the caret. */
public class InsertCharacterFixSpacesCommandTest {

	/**
	 * Builds a caret at offset in the node; the cast requires the node's document to implement
	 * DocumentRange.
	 */
	private static XMLSelectionMediator caretIn(Node text, int offset) {
		XMLSelectionMediator mediator = new XMLSelectionMediator();
		Range caret = ((DocumentRange) text.getOwnerDocument()).createRange();
		caret.setStart(text, offset);
		// Collapsing to the start makes the range a caret rather than a selection.
		caret.collapse(true);
		mediator.setRange(caret);
		return mediator;
	}

	private static void run(InsertCharacterFixSpacesCommand command, final XMLSelectionMediator mediator) {
		// The context adapts only to XMLSelectionMediator and returns null for any other class.
		command.setCommandContext(new IAdaptable() {
			public Object getAdapter(Class adapter) {
				return adapter == XMLSelectionMediator.class ? mediator : null;
			}
		});
		command.execute();
	}

	@Test
	public void typedCharacterIsAppendedAndTheCaretFollowsIt() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		doc.appendChild(doc.createElement("p")).appendChild(doc.createTextNode("ab "));
		Node text = doc.getDocumentElement().getFirstChild();
		XMLSelectionMediator mediator = caretIn(text, 3);

		run(new InsertCharacterFixSpacesCommand("Type", text, "ab\u00a0", 'c'), mediator);

		assertEquals("ab\u00a0c", text.getNodeValue());
		assertSame(text, mediator.getRange().getStartContainer());
		assertEquals(4, mediator.getRange().getStartOffset());
	}

	@Test
	public void noValueLeavesTheTextAlone() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		doc.appendChild(doc.createElement("p")).appendChild(doc.createTextNode("ab"));
		Node text = doc.getDocumentElement().getFirstChild();
		XMLSelectionMediator mediator = caretIn(text, 2);

		// With an empty value the node stays "ab" and the caret stays at 2.
		run(new InsertCharacterFixSpacesCommand("Type", text, "", 'c'), mediator);

		assertEquals("ab", text.getNodeValue());
		assertEquals(2, mediator.getRange().getStartOffset());
	}

	/** Backspace's paragraph join finds the sibling before the caret past whitespace, also a first child (and after, a last one). */
	@Test
	public void siblingsArePassedOverWhitespaceUpToTheEnds() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Node view = doc.appendChild(doc.createElement("view"));
		Node div = view.appendChild(doc.createElement("div"));
		view.appendChild(doc.createTextNode("\n  "));
		Node span = view.appendChild(doc.createElement("span"));

		// The view's children are div (0), whitespace text (1) and span (2): from index 2 the
		// whitespace is skipped back to div, and from index 0 it is skipped forward to span.
		assertSame(div, FormModelUtil.getPreviousChild(view, 2));
		assertSame(span, FormModelUtil.getNextChild(view, 0));
	}
}
