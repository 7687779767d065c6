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
 * the elements that the page's model query allows in the enclosing element, with their prefixes.
 */
public class XMLContentAssistProcessor implements IContentAssistProcessor {

	private char[] autoActivationChars = { '<' };

	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		IDocument document = viewer.getDocument();
		String typed = typedTagName(document, offset);
		if (typed == null) {
			return new ICompletionProposal[0];
		}
		IStructuredModel model = StructuredModelManager.getModelManager().getExistingModelForRead(document);
		if (!(model instanceof IDOMModel)) {
			if (model != null) {
				model.releaseFromRead();
			}
			return new ICompletionProposal[0];
		}
		try {
			int start = offset - typed.length();
			Element parent = enclosingElement(model, start - 1);
			List<String> names = parent != null ? childElementNames((IDOMModel) model, parent) : Collections.<String>emptyList();
			List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
			for (String name : names) {
				if (name.startsWith(typed)) {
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
					return document.get(i + 1, offset - i - 1);
				}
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

	/** The element that holds a tag starting at the given "<". */
	private Element enclosingElement(IStructuredModel model, int ltOffset) {
		IndexedRegion region = model.getIndexedRegion(Math.max(0, ltOffset - 1));
		Node node = region instanceof Node ? (Node) region : null;
		// a sibling that ends before the tag being typed does not hold it
		if (node instanceof Element && region.getEndOffset() <= ltOffset) {
			node = node.getParentNode();
		}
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
		List<Object> available = new ArrayList<Object>(query.getAvailableContent(parent, decl, ModelQuery.INCLUDE_CHILD_NODES));
		// a control (a global element of its library's schema, each of which substitutes core:container) holds controls
		CMDocument library = (CMDocument) decl.getProperty("CMDocument"); //$NON-NLS-1$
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
				String name = DOMNamespaceHelper.computeName((CMNode) o, parent, null);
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
