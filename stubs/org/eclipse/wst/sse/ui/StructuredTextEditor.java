/* Stand-in for WST SSE UI's structured text editor (no registry serves SSE UI): called members only. */
package org.eclipse.wst.sse.ui;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.editors.text.FileDocumentProvider;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IModelStateListener;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.sse.ui.internal.StructuredTextViewer;

/**
 * A text editor over the shared structured model of its file: the editor's document is the
 * model's structured document, so every other user of the model (a design view) sees the edits at
 * once.
 */
public class StructuredTextEditor extends TextEditor {

	private IStructuredModel model;

	public StructuredTextEditor() {
		setDocumentProvider(new ModelDocumentProvider());
	}

	/** The structured model being edited, or null before an input is set. */
	public IStructuredModel getModel() {
		return model;
	}

	public StructuredTextViewer getTextViewer() {
		return (StructuredTextViewer) getSourceViewer();
	}

	@Override
	protected ISourceViewer createSourceViewer(Composite parent, IVerticalRuler ruler, int styles) {
		StructuredTextViewer viewer = createStructedTextViewer(parent, ruler, styles);
		getSourceViewerDecorationSupport(viewer);
		initSourceViewer(viewer);
		return viewer;
	}

	protected StructuredTextViewer createStructedTextViewer(Composite parent, IVerticalRuler ruler, int styles) {
		return new StructuredTextViewer(parent, ruler, getOverviewRuler(), isOverviewRulerVisible(), styles);
	}

	protected void initSourceViewer(StructuredTextViewer viewer) {
	}

	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		uninstallTextDragAndDrop(getSourceViewer()); // one drop target on the text: the editor's own
		initializeDrop(getTextViewer());
	}

	/** Sets up dropping onto the text; nothing by default. */
	protected void initializeDrop(ITextViewer textViewer) {
	}

	@Override
	protected void doSetInput(IEditorInput input) throws CoreException {
		releaseModel();
		// Only file inputs get a model here; for any other input the model stays null and a plain
		// file document is used, unlike SSE, which models non-file inputs too.
		if (input instanceof IFileEditorInput) {
			IFile file = ((IFileEditorInput) input).getFile();
			try {
				model = StructuredModelManager.getModelManager().getModelForEdit(file);
				model.addModelStateListener((ModelDocumentProvider) getDocumentProvider());
			} catch (IOException e) {
				throw new CoreException(new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.ERROR,
						"org.eclipse.wst.sse.ui", e.getMessage(), e)); //$NON-NLS-1$
			}
		}
		super.doSetInput(input);
	}

	private void releaseModel() {
		if (model != null) {
			model.removeModelStateListener((ModelDocumentProvider) getDocumentProvider());
			model.releaseFromEdit();
			model = null;
		}
	}

	@Override
	public void dispose() {
		releaseModel();
		super.dispose();
	}

	/**
	 * Documents of file inputs are the structured documents of the editor's model; their dirty state is the model's
	 * (which a design view of the model changes and saves too).
	 */
	private class ModelDocumentProvider extends FileDocumentProvider implements IModelStateListener {
		@Override
		protected IDocument createDocument(Object element) throws CoreException {
			if (model != null && element instanceof IFileEditorInput) {
				return model.getStructuredDocument();
			}
			return super.createDocument(element);
		}

		public void modelDirtyStateChanged(IStructuredModel changed, boolean dirty) {
			ElementInfo info = getElementInfo(getEditorInput());
			if (info != null && info.fCanBeSaved != dirty) {
				info.fCanBeSaved = dirty;
				if (!dirty && info instanceof FileInfo) {
					((FileInfo) info).fModificationStamp = computeModificationStamp(((IFileEditorInput) getEditorInput()).getFile());
				}
				fireElementDirtyStateChanged(getEditorInput(), dirty);
			}
		}

		public void modelAboutToBeChanged(IStructuredModel changed) {
		}

		public void modelChanged(IStructuredModel changed) {
		}

		public void modelResourceDeleted(IStructuredModel changed) {
		}

		public void modelResourceMoved(IStructuredModel from, IStructuredModel to) {
		}

		public void modelAboutToBeReinitialized(IStructuredModel changed) {
		}

		public void modelReinitialized(IStructuredModel changed) {
		}
	}
}
