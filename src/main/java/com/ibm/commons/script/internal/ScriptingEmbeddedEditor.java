/*
 * Wraps an IEditorPart so that it can sit inside a host workbench part. Lifecycle, title, save and
 * property calls are passed straight to the wrapped editor, and getAdapter decides where adapters
 * come from. The controller adaptable supplies the host part through IHostWorkbenchPartProvider.
 * The host site's key binding service is wrapped by KeyBindingServiceEmbedded, and
 * createPartControl triggers that setup once the editor's controls exist.
 */
package com.ibm.commons.script.internal;

import com.ibm.commons.script.IHostWorkbenchPartProvider;
import com.ibm.commons.script.ResourceHandler;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IKeyBindingService;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

public class ScriptingEmbeddedEditor implements IEditorPart {
    private IEditorPart editorPart;
    private IAdaptable uiController;

    public ScriptingEmbeddedEditor(IEditorPart editorPart, IAdaptable controller) {
        super();
        this.editorPart = editorPart;
        this.uiController = controller;
    }
    
    /**
     * For a text editor, the document comes from its document provider for the current input.
     * Other editors, or a text editor without a provider, fall back to the IDocument adapter,
     * which may be null.
     */
    public IDocument getDocument() {
		if (editorPart==null) {
			//If the context is not embedded editor
			throw new IllegalStateException(ResourceHandler.getString("ScriptingEmbeddedEditor.CallinggetDocumentwithnoembeddede")); //$NON-NLS-1$
		}
		if(editorPart instanceof AbstractTextEditor) {
			IDocumentProvider documentProvider = ((AbstractTextEditor)editorPart).getDocumentProvider();
			if (documentProvider != null) {
				return documentProvider.getDocument(editorPart.getEditorInput());
			}
		}
		return (IDocument) editorPart.getAdapter(IDocument.class);
	}
    
	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.EditorPart#getEditorInput()
	 */
    @Override
	public IEditorInput getEditorInput() {
		return editorPart.getEditorInput();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.EditorPart#getEditorSite()
	 */
    @Override
	public IEditorSite getEditorSite() {
		return editorPart.getEditorSite();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.EditorPart#init(org.eclipse.ui.IEditorSite, org.eclipse.ui.IEditorInput)
	 */
    @Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		editorPart.init(site, input);
	}

	@Override
	public void addPropertyListener(IPropertyListener listener) {
		editorPart.addPropertyListener(listener);
	}

	@Override
	public void createPartControl(Composite parent) {
		// The following adapter call runs after the controls exist; it creates and caches the
		// embedded key binding service for this part and site and discards the result.
		editorPart.createPartControl(parent);
		// Sets up the embedded key binding service
		getAdapter(IKeyBindingService.class);
	}

	@Override
	public void dispose() {
		editorPart.dispose();
	}

	@Override
	public IWorkbenchPartSite getSite() {
		return editorPart.getSite();
	}

	@Override
	public String getTitle() {
		return editorPart.getTitle();
	}

	@Override
	public Image getTitleImage() {
		return editorPart.getTitleImage();
	}

	@Override
	public String getTitleToolTip() {
		return editorPart.getTitleToolTip();
	}

	@Override
	public void removePropertyListener(IPropertyListener listener) {
		editorPart.removePropertyListener(listener);
	}

	@Override
	public void setFocus() {
		editorPart.setFocus();
	}
	/**
	 * Adapters are looked up in the controller first, then in the embedded editor, then in the host part.
	 */
    @Override
	@SuppressWarnings("rawtypes")
	public Object getAdapter(Class adapter) {
        if(adapter==IKeyBindingService.class) {
        	// Throws when the host part or its service cannot be found. The wrapper is created for
        	// this object, whose site is the wrapped editor's site, so the cache tells embedded
        	// editors apart by that site.
        	IKeyBindingService initialService=getHostWorkbenchPart().getSite().getKeyBindingService();
        	if(initialService==null) {
                throw new IllegalStateException(ResourceHandler.getString("JsEditorEmbedded.UnabletofindahostBindingservice")); //$NON-NLS-1$
            }
            return KeyBindingServiceEmbedded.get(this, initialService);
        } else if(adapter==ITextOperationTarget.class) {
        	//not the controller but the editor
            return editorPart.getAdapter(adapter);
        } else if(adapter==IContentOutlinePage.class) {
        	//optionally, support IContentOutlinePage
            Object out=editorPart.getAdapter(adapter);
            // With no outline page from the editor, the lookup continues through controller,
            // editor and host like any other adapter.
            if(out!=null) {
                return out;
            }
        }
        
        // A null controller skips straight to the editor.
        Object result=uiController==null ? null : uiController.getAdapter(adapter);
        if(result!=null) {
            return result;
        }

        result=editorPart.getAdapter(adapter);
        if(result!=null) {
            return result;
        }

        // Last resort; because getHostWorkbenchPart throws when no host can be found, an adapter
        // that neither controller nor editor supplies then raises IllegalStateException instead of
        // giving null.
        result=getHostWorkbenchPart().getAdapter(adapter);
        return result;
    }
    
    /**
     * The host part must come from the controller's IHostWorkbenchPartProvider adapter; a missing
     * controller, provider or host part all end in IllegalStateException.
     */
    private IWorkbenchPart getHostWorkbenchPart() {
        IWorkbenchPart hostWorkbenchPart=null;
        if(uiController!=null) {
            IHostWorkbenchPartProvider provider=(IHostWorkbenchPartProvider)uiController.getAdapter(IHostWorkbenchPartProvider.class);
            if(provider!=null) {
                hostWorkbenchPart=provider.getHostWorkbenchPart();
            }
        }
        if(hostWorkbenchPart==null) {
            throw new IllegalStateException(ResourceHandler.getString("JsEditorEmbedded.UnabletofindhostWorkbenchPartfort")); //$NON-NLS-1$
        }
        return hostWorkbenchPart;
    }

	@Override
	public void doSave(IProgressMonitor monitor) {
		editorPart.doSave(monitor);
	}

	@Override
	public void doSaveAs() {
		editorPart.doSaveAs();
	}

	@Override
	public boolean isDirty() {
		return editorPart.isDirty();
	}

	@Override
	public boolean isSaveAsAllowed() {
		return editorPart.isSaveAsAllowed();
	}

	@Override
	public boolean isSaveOnCloseNeeded() {
		return editorPart.isSaveOnCloseNeeded();
	}
	
	public IEditorPart getEditorPart() {
		return editorPart;
	}
}
