/*
 * A model query that installs XSPModelAssociationProvider, built from the given document cache and
 * project, so element declaration lookups go through that provider.
 */
package com.ibm.designer.domino.xsp.internal.contentassist;

import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;

import org.eclipse.wst.xml.core.internal.contentmodel.modelqueryimpl.ModelQueryImpl;
import org.eclipse.wst.xml.core.internal.contentmodel.util.CMDocumentCache;

public class XSPModelQueryImpl extends ModelQueryImpl {

	public XSPModelQueryImpl(CMDocumentCache cache, IDominoDesignerProject project) {
		super(new XSPModelAssociationProvider(cache, project));
	}

}
