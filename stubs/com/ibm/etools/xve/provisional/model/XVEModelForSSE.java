/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.provisional.model;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.core.internal.undo.IDocumentSelectionMediator;
import org.eclipse.wst.sse.core.internal.undo.UndoDocumentEvent;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.Document;

import com.ibm.etools.xve.editor.XVEModel;

/**
 * A design-view model over a structured (SSE) XML model: read for edit from a workspace file or
 * from a source string, shared with the source editor of the same file. The model's undo manager
 * records the model's changes while the design view is on it (the design's commands are undone there).
 */
public class XVEModelForSSE implements XVEModel {

	private final boolean onXML;
	private IStructuredModel model;
	private String baseLocation;
	private final IDocumentSelectionMediator undoMediator = new IDocumentSelectionMediator() {
		public IDocument getDocument() {
			return model.getStructuredDocument();
		}

		public void undoOperationSelectionChanged(UndoDocumentEvent event) {
		}
	};

	public XVEModelForSSE(boolean onXML) {
		this.onXML = onXML;
	}

	public boolean isOnXML() {
		return onXML;
	}

	public void setFile(IFile file) {
		release();
		try {
			model = StructuredModelManager.getModelManager().getModelForEdit(file);
		} catch (IOException | CoreException e) {
			throw new IllegalStateException(e);
		}
		baseLocation = model != null ? model.getBaseLocation() : file.getFullPath().toString();
		if (model != null) {
			model.getUndoManager().connect(undoMediator);
		}
	}

	public void setSource(String modelId, InputStream source) {
		release();
		try {
			model = StructuredModelManager.getModelManager().getModelForEdit(modelId, source, null);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		baseLocation = modelId;
		model.getUndoManager().connect(undoMediator);
	}

	public void setSource(String modelId, String source) {
		setSource(modelId, new java.io.ByteArrayInputStream(source.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
	}

	public IStructuredModel getSSEModel() {
		return model;
	}

	public IDOMModel getDOMModel() {
		return model instanceof IDOMModel ? (IDOMModel) model : null;
	}

	public Document getDocument() {
		IDOMModel dom = getDOMModel();
		return dom != null ? dom.getDocument() : null;
	}

	public String getBaseLocation() {
		return baseLocation;
	}

	public void setBaseLocation(String baseLocation) {
		this.baseLocation = baseLocation;
		if (model != null) {
			model.setBaseLocation(baseLocation);
		}
	}

	private void release() {
		if (model != null) {
			model.getUndoManager().disconnect(undoMediator);
			model.releaseFromEdit();
			model = null;
		}
	}

	public void dispose() {
		release();
	}
}
