/*
 * Embeds an editor part inside an SWT composite so a host UI can show and edit script text.
 * initEditor finds or takes a part, wraps it in a ScriptingEmbeddedEditor, gives it a site and an
 * input, initialises it and builds its controls once; disposeCreatedPart tears down any previous
 * part first. Focus changes switch the nested key binding service to the editor's site, and most
 * other requests are forwarded to the wrapper.
 */
package com.ibm.commons.script;

import com.ibm.commons.script.internal.ScriptingEditorSite;
import com.ibm.commons.script.internal.ScriptingEmbeddedEditor;
import com.ibm.commons.script.internal.ScriptingUnitEditorInput;
import com.ibm.commons.swt.SWTUtils;
import com.ibm.commons.util.StringUtil;

import java.lang.reflect.Method;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IKeyBindingService;
import org.eclipse.ui.INestableKeyBindingService;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.registry.EditorDescriptor;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.ui.texteditor.IDocumentProvider;

/**
 * Composite embedding a scripting editor part.
 */
@SuppressWarnings("unchecked")
public class ScriptingEditorControl extends Composite implements IAdaptable {
		/**
		 * Always holds a ScriptingEmbeddedEditor, as the casts below assume; after construction
		 * only the dispose listener added by initEditor sets it to null.
		 */
		private IEditorPart embeddedEditor=null;
	    /**
	     * True from createPartControl in initEditor(site, input) until disposeCreatedPart, so each
	     * embedded part builds its controls once.
	     */
	    private boolean bIsPartCreated;
	    /**
	     * Host adaptable passed to each wrapper and to the fallback input, and the one asked for
	     * ISaveEditorAction.
	     */
	    private IAdaptable uiController;
	    private ScriptingEditorSite site;

		public ScriptingEditorControl(final IAdaptable uiController, Composite parent, int style) {
			super(parent, style);

			// remove the focus listener when the control is disposed
			parent.addDisposeListener(new DisposeListener() {
				// Disposing the parent detaches the shared focus listener from this tree, unhooks
				// this listener and disposes the control together with its editor and site.
				public void widgetDisposed(DisposeEvent e) {
					removeFocusListeners(ScriptingEditorControl.this);
					parent.removeDisposeListener(this);
					ScriptingEditorControl.this.dispose();
				}
			});

			this.uiController = uiController;
			this.setLayout(new FillLayout());
	    	// A wrapper with no part, so delegating calls have an editor object to reach before
	    	// any initEditor runs.
	    	embeddedEditor = new ScriptingEmbeddedEditor(null,uiController) ;   	
			if (!(parent.getLayout() instanceof FillLayout)) {
				setLayoutData(new GridData(GridData.FILL_BOTH));
			}
	        SWTUtils.setControlId(this,"scriptingEditorControl.id");
		}

	/**
	 * One shared instance, so removeFocusListeners detaches exactly what
	 * addKeyBindingFocusListener attached.
	 */
	private final FocusListener focusListener = new FocusListener() {
		/* (non-Javadoc)
		 * @see org.eclipse.swt.events.FocusListener#focusLost(org.eclipse.swt.events.FocusEvent)
		 */
		public void focusLost(FocusEvent e) {
			INestableKeyBindingService keyBindingService = getService();
			if (keyBindingService != null) {
				keyBindingService.activateKeyBindingService(null);
			}
		}

		/**
		 * Get nestable keyBinding service from adaptable, and use that to activate
		 * the page.
		 * 
		 * @return nestable keyBinding service
		 */
		private INestableKeyBindingService getService() {
		 // Calls the enclosing getAdapter, so the service comes from the embedded editor; a
		 // service that is neither nestable nor adaptable yields null and the focus change is
		 // ignored.
		 IKeyBindingService service = (IKeyBindingService) getAdapter(IKeyBindingService.class);
		  if (service instanceof INestableKeyBindingService) {
		   return (INestableKeyBindingService) service;
		  }
		  else if (service instanceof IAdaptable) {
		   return (INestableKeyBindingService) ((IAdaptable) service)
		     .getAdapter(INestableKeyBindingService.class);
		  }
		  else
		   return null;
		}
		/* (non-Javadoc)
		 * @see org.eclipse.swt.events.FocusListener#focusGained(org.eclipse.swt.events.FocusEvent)
		 */
		public void focusGained(FocusEvent e) {
			INestableKeyBindingService keyBindingService = getService();
			if (keyBindingService != null) {
				if (embeddedEditor != null) {
					// The editor site's key bindings apply while focus is inside the control;
					// focusLost activates null again.
					keyBindingService.activateKeyBindingService(embeddedEditor.getEditorSite());
				}
				else {
					keyBindingService.activateKeyBindingService(null);
				}
			}
		}
	};


		private Method getSourceViewerMethod;

		public Object getAdapter(Class adapter)
		{
	    	// ISaveEditorAction is answered by the host controller; every other adapter comes from
	    	// the wrapper, or is null without one.
	    	if ( adapter == ISaveEditorAction.class )
	    		return uiController.getAdapter(adapter);
			if ( embeddedEditor != null )
	    		return embeddedEditor.getAdapter(adapter);
			
			return null;
		}		

			
	// helper for editorPartRegistry
	public void initEditor( String editorId,IEditorInput input)
	{
		IEditorRegistry editorReg = PlatformUI.getWorkbench().getEditorRegistry();
		IEditorDescriptor editorDesc = editorReg.findEditor(editorId);
		// createEditor exists only on the workbench's internal EditorDescriptor, so an unknown id
		// or another descriptor type ends in an IllegalStateException naming the id.
		if ( (editorDesc==null) || !(editorDesc instanceof EditorDescriptor) )
		{
			throw new IllegalStateException(StringUtil.format(ResourceHandler.getString("ScriptingEditorControl.Notavalideditorid0"), new Object[]{editorId}));
		}
		else
		{
			try
			{
				
				IEditorPart partToEmbed = ((EditorDescriptor)editorDesc).createEditor();
			    // Without an input, the part's own input is used, or a ScriptingUnitEditorInput on
			    // the host when the part has none.
			    if ( input== null)
			    	{
			    	initEditor(partToEmbed);
			    	}
			    else
			    	{
			    	initEditor(partToEmbed,input);
			    	}
			}
			catch( CoreException e ) {
				e.printStackTrace();
				throw new IllegalStateException(StringUtil.format(ResourceHandler.getString("ScriptingEditorControl.Notavalideditorid0exceptionis1"), new Object[]{editorId,e.getStatus().getException().getMessage()}));
			}
		}
	}
	// helper for editorPartRegistry
	public void initEditor( String editorId)
	{
		initEditor( editorId,null);
	}

    public void initEditor(IEditorPart editorToEmbed, IEditorInput input) 
    {
		disposeCreatedPart();
		embeddedEditor = new ScriptingEmbeddedEditor(editorToEmbed,uiController);
    	getSourceViewerMethod = null;
    	
    	// Added on each call; on disposal it disposes the current wrapper and clears it, so
    	// getText then throws instead of reaching a disposed part.
    	this.addDisposeListener( new DisposeListener() {
    		
    		public void widgetDisposed(DisposeEvent e) {
    			if ( embeddedEditor != null ) {
    				embeddedEditor.dispose();
    				embeddedEditor = null;
    				getSourceViewerMethod = null;
    			}
    		}
    	});
		site = new ScriptingEditorSite(this);
		initEditor(site, input);
	}

    public void initEditor(IEditorPart editorToEmbed) 
    {
		disposeCreatedPart();
		embeddedEditor = new ScriptingEmbeddedEditor(editorToEmbed,uiController);
	   	IEditorInput input = editorToEmbed.getEditorInput();
    	if ( input == null )
    		input = new ScriptingUnitEditorInput( uiController );
		initEditor(editorToEmbed, input);
	}

    public void initEditor(IEditorSite site, IEditorInput input) {
		try {
			// Init failures are only printed; controls are still created below.
			embeddedEditor.init(site, input);
		}  catch (Exception e) {
			e.printStackTrace();
		}	

		// Part controls are created once per part, so a later initEditor(site, input) reinitialises
		// the part without building a second widget tree.
		if (!bIsPartCreated) {
			embeddedEditor.createPartControl(this);

			// Added after createPartControl so the listener reaches the composites the part just
			// built.
			addKeyBindingFocusListener(this);
			bIsPartCreated = true;
		}

	}    

	// A part embedded in place of one whose controls were made: that part and its controls go, so
	// the new part makes its own.
	private void disposeCreatedPart() {
		if (bIsPartCreated) {
			// Listeners come off first, while the child composites that the recursive walk needs
			// still exist.
			removeFocusListeners(this);
			embeddedEditor.dispose();
			Control[] children = getChildren();
			for (int i = 0; i < children.length; i++) {
				children[i].dispose();
			}
			bIsPartCreated = false;
		}
	}

	/**	
	 * Adds a focus listener to all nested controls of the given <code>Composite</code>
	 *
	 * @param composite main <code>Composite</code> to add focus lister to
	 */
	private void addKeyBindingFocusListener(Composite composite) {
		composite.addFocusListener(this.focusListener);
		
		Control[] children = composite.getChildren();
		for (int index = 0; index < children.length; index++){
			// Only Composite descendants are visited; leaf controls that are not composites get no
			// listener.
			if (children[index] instanceof Composite){
				addKeyBindingFocusListener((Composite) children[index]);
			}
		}
	}

	/**
	 * Remove the focus listener from the composite and
	 * all controls contained            in the composite
	 * 
	 * @param composite <code>Composite</code> to remove the
	 *           focus listener from
	 */
	private void removeFocusListeners(Composite composite) {
		composite.removeFocusListener(focusListener);

		Control[] children = composite.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof Composite) {
				removeFocusListeners((Composite) children[i]);
			}
		}
	}


    public String getText() {
    	// Throws once the wrapper has been cleared; a wrapper without a document yields an empty
    	// string.
    	if (embeddedEditor == null) {
    		throw new java.lang.IllegalStateException(ResourceHandler.getString("ScriptingEditorControl.CallinggetTextwithnoembeddededito"));
    	}
    	IDocument doc = ((ScriptingEmbeddedEditor)embeddedEditor).getDocument();
    	if ( doc!=null)
    		{
        	return doc.get();
    		}
    	else
    		{
    		return "";
    		}
    	
	}
   public void setText(String text) {
    	// No null checks here: the wrapper and its document must exist. The text is also copied
    	// into a ScriptingUnitEditorInput so that the input matches the document.
    	IDocument doc = ((ScriptingEmbeddedEditor)embeddedEditor).getDocument();
    	doc.set(text);
    	IEditorInput input = embeddedEditor.getEditorInput();
		if ( input instanceof ScriptingUnitEditorInput ) {
			((ScriptingUnitEditorInput)input).setScriptContents( text );
		}
	}

	public void doSave(IProgressMonitor monitor) {
    	if ( embeddedEditor != null ) {
	    	embeddedEditor.doSave(monitor);
    	}

	}	
    public IEditorPart getEditorPart()
    	{
    	return ((ScriptingEmbeddedEditor)embeddedEditor).getEditorPart();
    	}
    /**
     * Builds controls in another parent directly, without setting bIsPartCreated or adding focus
     * listeners.
     */
    public void createPartControl(Composite parent) 
    {
    	embeddedEditor.createPartControl(parent);
    }

    public IDocument getDocument() {
    	if ( embeddedEditor == null )
    		return null;
    	else
    		return ((ScriptingEmbeddedEditor)embeddedEditor).getDocument();
    }
    // Modify listeners are not supported; the listener is ignored
    public void addModifyListener(ModifyListener l) {
    }

    public IAnnotationModel getAnnotationModel() {
    	// Assumes the part is an AbstractTextEditor; the model comes from its document provider,
    	// keyed by the wrapper's current input, and any other part type throws ClassCastException.
    	AbstractTextEditor editor = (AbstractTextEditor)((ScriptingEmbeddedEditor)embeddedEditor).getEditorPart();
        IDocumentProvider dp = editor.getDocumentProvider();
        IAnnotationModel amodel = dp.getAnnotationModel(embeddedEditor.getEditorInput());
        return amodel;
    }

	public ScriptingEmbeddedEditor getEmbeddedEditor() {
		return (ScriptingEmbeddedEditor)embeddedEditor;
	}
	
	@Override
	public void dispose() {
    	// Disposes the wrapper and releases the site before super.dispose, which notifies this
    	// control's dispose listeners, including those added by initEditor.
    	if ( embeddedEditor != null ) {
    		embeddedEditor.dispose();
    	}
    	if ( site!=null ) {
    		site.setWorkbenchPart(null);
    		site.disposeSite();
    		site=null;
    	}
    	super.dispose();
	}
}
