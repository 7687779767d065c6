package com.ibm.designer.domino.scripting;

import com.ibm.designer.domino.scripting.model.IScriptingUnit;
import com.ibm.designer.prj.resources.commons.ICommonDesignerProject;
import com.ibm.jscript.JavaScriptSourceInfo;
import com.ibm.server.jscript.editor.scripting.ResolveImportException;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

/**
 * Handler for computing the content assist proposals.
 * It is attached to a PageObject with:
 * 
 * pageObject.setTransientProperty(CONTENT_ASSIST_KEY,  [IContentAssistHander] );
 * 
 */
public interface IContentAssistHandler {

	/**
	 * Content assist key used to assign an IContentAssistHandler on a PageObject
	 */
	public static final String CONTENT_ASSIST_KEY = "transient.ContextAssistHander"; //$NON-NLS-1$
        
    /**
     * Lets a processor tell the caller to stop asking further processors for proposals once it
     * returns true.
     */
    static interface IProcessorsComputeRule {
        boolean stopComputeProposals() ;
    }
	
	/**
	 * @param scriptingUnit the current scripting unit
	 * @return an array of IContentAssistProcessor
	 */
	public IContentAssistProcessor[] getProcessors(IScriptingUnit scriptingUnit);

	/*********************************************************************************
	 * openOn
	 *********************************************************************************/
	/**
	 * Resolve and import in order to get the JavascriptSourceInfo corresponding to the key
	 * @param designerProject the designer project
	 * @param key the specified key
	 * @return the JavascriptSourceInfo corresponding to the key, <code>null</code> if the key cannot be resolved
	 * @throws ResolveImportException if the resolution of the key failed
	 */
	public JavaScriptSourceInfo resolveImport(ICommonDesignerProject designerProject, String key) throws ResolveImportException;

	/**
	 * @param document the document
	 * @param offset the offset
	 * @return the area to hilight when the pointer is near the offset
	 */
	public IRegion getOpenOnRegion(IDocument document, int offset);

	/**
	 * Open the definition of the element at offset
	 * @param designerProject the designer project
	 * @param document the source document
	 * @param region the region to open the definition for
	 */
	public void openOn(ICommonDesignerProject designerProject, IDocument document, IRegion region);

}
