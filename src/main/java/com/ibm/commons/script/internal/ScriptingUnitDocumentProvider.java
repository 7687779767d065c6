package com.ibm.commons.script.internal;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.texteditor.AbstractDocumentProvider;

/**
 * Document provider of an embedded script editor: the document of a ScriptingUnitEditorInput holds
 * its script contents, and saving writes the document back into the input.
 */
public class ScriptingUnitDocumentProvider extends AbstractDocumentProvider {

	protected IDocument createDocument(Object element) {
		// Any other element, or null contents, gives an empty document rather than failing.
		String contents = element instanceof ScriptingUnitEditorInput ? ((ScriptingUnitEditorInput)element).getScriptContents() : null;
		return new Document(contents == null ? "" : contents); //$NON-NLS-1$
	}

	protected IAnnotationModel createAnnotationModel(Object element) {
		// No annotation model, so no markers are shown.
		return null;
	}

	protected void doSaveDocument(IProgressMonitor monitor, Object element, IDocument document, boolean overwrite) {
		// Only a ScriptingUnitEditorInput is written back; the monitor and overwrite flag are not
		// used.
		if (element instanceof ScriptingUnitEditorInput) {
			((ScriptingUnitEditorInput)element).setScriptContents(document.get());
		}
	}

	protected IRunnableContext getOperationRunner(IProgressMonitor monitor) {
		return null;
	}

	/**
	 * Every element is editable, whatever its input.
	 */
	public boolean isReadOnly(Object element) {
		return false;
	}

	public boolean isModifiable(Object element) {
		return true;
	}
}
