package com.ibm.designer.domino.xsp.internal.contentassist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.provisional.IndexedRegion;
import org.eclipse.wst.xml.core.internal.contentmodel.CMDocument;
import org.eclipse.wst.xml.core.internal.contentmodel.CMElementDeclaration;
import org.eclipse.wst.xml.core.internal.contentmodel.CMNode;
import org.eclipse.wst.xml.core.internal.contentmodel.modelquery.ModelQuery;
import org.eclipse.wst.xml.core.internal.contentmodel.util.DOMNamespaceHelper;
import org.eclipse.wst.xml.core.internal.modelquery.ModelQueryUtil;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Content assist on tag names in the page source: after "&lt;" (and the start of a name) it offers
 * the elements that the page's model query allows in the enclosing element, with their prefixes;
 * in a start tag it offers the attributes of its element.
 */
public class XMLContentAssistProcessor implements IContentAssistProcessor {

	/**
	 * '<' by default; setAutoCompleteActivationChars replaces it.
	 */
	private char[] autoActivationChars = { '<' };

	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		IDocument document = viewer.getDocument();
		String typed = typedTagName(document, offset);
		if (typed == null) {
			// When the offset is not in a tag name, attribute names are offered instead.
			return attributeProposals(document, offset);
		}
		// Only a model that is already open is used. Every path below releases this read
		// reference.
		IStructuredModel model = StructuredModelManager.getModelManager().getExistingModelForRead(document);
		if (!(model instanceof IDOMModel)) {
			if (model != null) {
				model.releaseFromRead();
			}
			return new ICompletionProposal[0];
		}
		try {
			// This is the offset just after "<". For "<xp:v" typed up to offset 20, start is 16.
			int start = offset - typed.length();
			// start - 1 is the "<" of the tag being typed.
			Element parent = enclosingElement(model, start - 1);
			// Without an enclosing element, as at the root, nothing is proposed.
			List<String> names = parent != null ? childElementNames((IDOMModel) model, parent) : Collections.<String>emptyList();
			List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
			for (String name : names) {
				// The prefix match is case-sensitive, on the prefixed name, such as "xp:view".
				if (name.startsWith(typed)) {
					// Replaces the typed prefix and puts the cursor after the full name.
					proposals.add(new CompletionProposal(name, start, typed.length(), name.length()));
				}
			}
			return proposals.toArray(new ICompletionProposal[proposals.size()]);
		} finally {
			model.releaseFromRead();
		}
	}

	/** The tag name typed since the last "&lt;" before the offset, or null when not in a tag name. */
	static String typedTagName(IDocument document, int offset) {
		try {
			int i = offset - 1;
			while (i >= 0) {
				char c = document.getChar(i);
				if (c == '<') {
					// "<xp:bu" with the offset at its end gives "xp:bu"; a "<" just before the
					// offset gives "".
					return document.get(i + 1, offset - i - 1);
				}
				// Any other character, such as a space, a quote or ">", means the offset is not in
				// a tag name.
				if (!(Character.isLetterOrDigit(c) || c == ':' || c == '.' || c == '-' || c == '_')) {
					return null;
				}
				i--;
			}
		} catch (BadLocationException e) {
			// offset outside the document
		}
		return null;
	}

	/** In a start tag, after a space: the attributes of the tag's element that it does not have yet, as name="". */
	private ICompletionProposal[] attributeProposals(IDocument document, int offset) {
		List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
		int lt = startTagOf(document, offset);
		IStructuredModel model = lt < 0 ? null : StructuredModelManager.getModelManager().getExistingModelForRead(document);
		if (model == null) {
			return new ICompletionProposal[0];
		}
		try {
			// The region at lt + 1 must start exactly at lt to be this start tag's element.
			IndexedRegion region = model.getIndexedRegion(lt + 1);
			ModelQuery query = model instanceof IDOMModel ? ModelQueryUtil.getModelQuery(((IDOMModel) model).getDocument()) : null;
			if (region instanceof Element && region.getStartOffset() == lt && query != null) {
				Element element = (Element) region;
				CMElementDeclaration decl = query.getCMElementDeclaration(element);
				String typed = document.get(offset - typedNameLength(document, offset), typedNameLength(document, offset));
				for (Iterator<?> i = decl != null ? decl.getAttributes().iterator() : Collections.emptyIterator(); i.hasNext();) {
					String name = ((CMNode) i.next()).getNodeName();
					// Attributes the element already has are not offered again.
					if (name.startsWith(typed) && !element.hasAttribute(name)) {
						// "id" inserts id="" and leaves the cursor between the quotes, 4
						// characters in.
						proposals.add(new CompletionProposal(name + "=\"\"", offset - typed.length(), typed.length(), name.length() + 2)); //$NON-NLS-1$
					}
				}
			}
		} catch (BadLocationException e) {
			// offset outside the document
		} finally {
			model.releaseFromRead();
		}
		return proposals.toArray(new ICompletionProposal[proposals.size()]);
	}

	private static int typedNameLength(IDocument document, int offset) throws BadLocationException {
		int i = offset;
		// Letters, digits, '.' and '-' make up an attribute name here; ':' and '_' are excluded,
		// unlike in typedTagName.
		while (i > 0 && (Character.isLetterOrDigit(document.getChar(i - 1)) || document.getChar(i - 1) == '.' || document.getChar(i - 1) == '-')) {
			i--;
		}
		return offset - i;
	}

	/** The "<" of the start tag in which an attribute name is typed at the offset (after a space), or -1. */
	static int startTagOf(IDocument document, int offset) {
		try {
			// A whitespace must precede the typed name, so "<xp:view i" qualifies but "<xp:view"
			// does not.
			int i = offset - typedNameLength(document, offset) - 1;
			if (i < 0 || !Character.isWhitespace(document.getChar(i))) {
				return -1;
			}
			char quote = 0;
			// Scans backwards; characters inside a quoted value, including "<" and ">", are
			// skipped.
			for (; i >= 0; i--) {
				char c = document.getChar(i);
				if (quote != 0) {
					quote = c == quote ? 0 : quote;
				} else if (c == '"' || c == '\'') {
					quote = c;
				} else if (c == '>') {
					// A ">" before any "<" means the offset is in text, not in a tag.
					return -1;
				} else if (c == '<') {
					// An end tag "</" has no attributes.
					return document.getChar(i + 1) == '/' ? -1 : i;
				}
			}
		} catch (BadLocationException e) {
			// offset outside the document
		}
		return -1;
	}

	/** The element that holds a tag starting at the given "<". */
	private Element enclosingElement(IStructuredModel model, int ltOffset) {
		// The character before the "<" finds the preceding node; Math.max keeps a "<" at offset 0
		// in range.
		IndexedRegion region = model.getIndexedRegion(Math.max(0, ltOffset - 1));
		Node node = region instanceof Node ? (Node) region : null;
		// a sibling that ends before the tag being typed does not hold it
		if (node instanceof Element && region.getEndOffset() <= ltOffset) {
			node = node.getParentNode();
		}
		// Text and other nodes climb to their element; at document level this ends in null.
		while (node != null && !(node instanceof Element)) {
			node = node.getParentNode();
		}
		return (Element) node;
	}

	/** The qualified names of the elements allowed in the parent, in the model query's order, then the controls. */
	protected List<String> childElementNames(IDOMModel model, Element parent) {
		ModelQuery query = ModelQueryUtil.getModelQuery(model.getDocument());
		List<String> names = new ArrayList<String>();
		if (query == null) {
			return names;
		}
		CMElementDeclaration decl = query.getCMElementDeclaration(parent);
		if (decl == null) {
			return names;
		}
		// Copied so that controls can be appended without changing the query's own list.
		List<Object> available = new ArrayList<Object>(query.getAvailableContent(parent, decl, ModelQuery.INCLUDE_CHILD_NODES));
		// a control (a global element of its library's schema, each of which substitutes core:container) holds controls
		CMDocument library = (CMDocument) decl.getProperty("CMDocument"); //$NON-NLS-1$
		// Only when the declaration is the library's own global element, by identity, are the
		// library's controls added.
		if (library != null && library.getElements().getNamedItem(decl.getNodeName()) == decl) {
			for (Iterator<?> i = library.getElements().iterator(); i.hasNext();) {
				CMNode control = (CMNode) i.next();
				if (control.getNodeName().indexOf('.') < 0) { // a definition with no tag is named by its id (a class name)
					available.add(control);
				}
			}
		}
		for (Object o : available) {
			if (o instanceof CMNode && ((CMNode) o).getNodeType() == CMNode.ELEMENT_DECLARATION) {
				// The name gets the prefix declared for its namespace at the parent; a null name
				// is skipped.
				String name = DOMNamespaceHelper.computeName((CMNode) o, parent, null);
				// Duplicates are dropped, keeping the first occurrence and its order.
				if (name != null && !names.contains(name)) {
					names.add(name);
				}
			}
		}
		return names;
	}

	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		return null;
	}

	public char[] getCompletionProposalAutoActivationCharacters() {
		return autoActivationChars;
	}

	public void setAutoCompleteActivationChars(char[] chars) {
		// The array is kept as given, not copied.
		this.autoActivationChars = chars;
	}

	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	public String getErrorMessage() {
		return null;
	}

	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}
}
