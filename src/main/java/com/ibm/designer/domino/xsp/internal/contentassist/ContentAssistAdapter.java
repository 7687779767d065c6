package com.ibm.designer.domino.xsp.internal.contentassist;

import org.eclipse.wst.xml.core.internal.contentmodel.util.CMDocumentCache;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.ssemodelquery.ModelQueryAdapterImpl;

import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;

/**
 * Hung on a page's document so that the XML content assist asks the page's model query, which
 * knows the controls of the project's faces registry, for the elements and attributes it offers.
 */
public class ContentAssistAdapter extends ModelQueryAdapterImpl {

	public ContentAssistAdapter(IDominoDesignerProject project, IDOMDocument document) {
		// A single cache is shared by the adapter and its model query.
		this(new CMDocumentCache(), project);
	}

	private ContentAssistAdapter(CMDocumentCache cache, IDominoDesignerProject project) {
		super(cache, new XSPModelQueryImpl(cache, project), null);
	}
}
