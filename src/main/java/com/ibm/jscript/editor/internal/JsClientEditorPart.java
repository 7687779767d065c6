/*
 * Embeds a JavaScript source editor, built on the JSDT compilation unit editor, in hosts that may
 * supply their own controller, document provider and action bars. The constructor stores the
 * controller and optional provider, and init installs that provider before the superclass sets up
 * site and input. doSetInput moves the one stored document listener from the old document to the
 * new one. createPartControl ties the editor's life to its parent composite, takes a save action
 * the parent offers and may enlarge the text font, which dispose later releases. A focus listener
 * re-routes the host's global edit actions to this editor each time the text gains focus.
 */
package com.ibm.jscript.editor.internal;

import com.ibm.commons.script.IHostWorkbenchPartProvider;
import com.ibm.commons.script.ISaveEditorAction;
import com.ibm.commons.swt.util.SimpleRegistry;
import com.ibm.jscript.editor.ResourceHandler;
import com.ibm.server.jscript.editor.internal.JSServerContentOutlinePage;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.SubActionBars;
import org.eclipse.ui.ide.IDEActionFactory;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.texteditor.ITextEditorActionDefinitionIds;
import org.eclipse.ui.texteditor.ResourceAction;
import org.eclipse.ui.texteditor.SourceViewerDecorationSupport;
import org.eclipse.ui.texteditor.TextOperationAction;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.eclipse.wst.jsdt.internal.ui.javaeditor.CompilationUnitEditor;

public class JsClientEditorPart extends CompilationUnitEditor {

	/**
	 * The one listener kept for the editor document; it is attached and detached only in
	 * doSetInput, so it follows every input change.
	 */
	private IDocumentListener documentListener;
	/**
	 * Host controller; getHostWorkbenchPart asks it for an IHostWorkbenchPartProvider, and init
	 * uses the provider only when this is non-null.
	 */
	private IAdaptable uiController;
	/**
	 * Set only when createPartControl enlarged the text font, so dispose knows there is a font of
	 * its own to release.
	 */
	private Font styledTextCustomizedFont;
	/**
	 * Host-supplied provider, or null to keep the one the superclass chooses.
	 */
	private IDocumentProvider docProvider;   


	/**
	 * Constructor for binding.
	 * Default a Javascript Client Editor.
	 */
    public JsClientEditorPart(){
        // Chains to the one-argument constructor with no controller, which in turn passes an empty
        // string and no provider, leaving the superclass's document provider in place.
        this (null);
    }
    
	/**
	 * Constructor.
	 * @param adaptable
	 */
    public JsClientEditorPart(IAdaptable adaptable){
        this(adaptable,"",null);
    }
    
	/**
	 * Constructor.
	 * @param uiController
	 * @param mediatorPlugin
	 * @param docProvider
	 */
    public JsClientEditorPart(IAdaptable uiController, String mediatorPlugin , IDocumentProvider docProvider){
		
    	//set document provider if exists.
    	this.docProvider = docProvider;
        // A null provider is skipped so the superclass default is not overwritten.
        if (this.docProvider != null){
            setDocumentProvider(docProvider);
        }		
		this.uiController = uiController;
	}
	
	//********************************************************************
	// init
	//********************************************************************
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        //Set Document provider only if we have an UI Controller to get the document from
        //the appropriate build path
        //provide an IAdaptable to support this, since there is not a file resource here! 
        if (uiController != null && docProvider!=null){        
        	// Must run before super.init, which loads the input through whatever provider is set
        	// at that moment.
        	setDocumentProvider(getDocumentProvider(uiController, input));
            super.setDocumentProvider(input);
        }
        super.init(site, input);
    }
    
	/**
	 * Get the document provider for this editor part.
	 * @param uiController
	 * @param editorInput
	 * @return
	 */
    private IDocumentProvider getDocumentProvider(
            IAdaptable uiController, IEditorInput editorInput
    ){
        // Both arguments are ignored; the result is the provider given to the constructor.
        return docProvider;
    }	
	
	/** (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.AbstractTextEditor#isEditable()
	 */
	public boolean isEditable() {
		// Editability is the inverse of the input's read-only state, so a read-only input opens as
		// a viewer only.
		return !isEditorInputReadOnly();
	}
    
	//********************************************************************
	// addDocumentListener
	//********************************************************************
	/**
	 */
    public void addDocumentListener(IDocumentListener listener){
	    // Stores the listener without attaching it; it reaches a document at the next doSetInput,
	    // and a second call replaces the first listener.
	    this.documentListener = listener;
	}

    //********************************************************************
    // createActions
	//********************************************************************
    /**
     * Adds the content assist context information action.
	 */
	protected void createActions() {
		super.createActions();
		ResourceBundle bundle= ResourceHandler.getBundle();
		// The bundle supplies the action's label and tooltip under keys that start with the prefix
		// passed below.
		ITextEditor editor= this;
				
		ResourceAction action= new TextOperationAction(bundle, "ContentAssistContextInformation.", editor, ISourceViewer.CONTENTASSIST_CONTEXT_INFORMATION); //$NON-NLS-1$
		action.setActionDefinitionId(ITextEditorActionDefinitionIds.CONTENT_ASSIST_CONTEXT_INFORMATION);
		setAction("ContentAssistContextInformation", action); //$NON-NLS-1$
		// State-dependent actions are updated when the editor state changes, so the action follows
		// the editor's editable state.
		markAsStateDependentAction("ContentAssistContextInformation", true); //$NON-NLS-1$	
	}
    
    //********************************************************************
    // createPartControl
    //********************************************************************
    /**
     * Creates the SWT controls for this workbench part.
     * <p>
     * Clients should not call this method (the workbench calls this method at
     * appropriate times).
     * </p>
     * <p>
     * For implementors this is a multi-step process:
     * <ol>
     *   <li>Create one or more controls within the parent.</li>
     *   <li>Set the parent layout as needed.</li>
     *   <li>Register any global actions with the <code>IActionService</code>.</li>
     *   <li>Register any popup menus with the <code>IActionService</code>.</li>
     *   <li>Register a selection provider with the <code>ISelectionService</code>
     *       (optional). </li>
     * </ol>
     * </p>
     *
     * @param parent the parent control
     */
    public void createPartControl(Composite parent) {
        // The superclass builds the viewer first, so getViewer below has a text widget to read.
        super.createPartControl(parent);
        // Dispose this editor when the parent gets disposed.
        parent.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent event) {
            	// The listener removes itself before dispose so the editor is disposed once per
            	// parent disposal.
            	parent.removeDisposeListener(this);
                dispose();
            }
        });
		if( parent instanceof IAdaptable ) {
			// A host composite can offer its own save action through the adapter; it is registered
			// under the action's own id, replacing any action already held under that id.
			IAction saveAction = (IAction)((IAdaptable)parent).getAdapter(ISaveEditorAction.class);
			if(saveAction!=null) {
				setAction(saveAction.getId(), saveAction);
			}
		}
		final StyledText styledText = getViewer().getTextWidget();
		if( styledText != null ) {
			final Font jsEditorFont = styledText.getFont();
			if( jsEditorFont != null ) {
				try {
					// Use the system font size when it is larger than the editor font size.
					final int systemFontHeight = getFontHeight( parent.getDisplay().getSystemFont() );
					final int jsEditorFontHeight = getFontHeight( jsEditorFont );
					if( systemFontHeight > jsEditorFontHeight ) {
						// The font comes from SimpleRegistry and is remembered so dispose can
						// release it.
						styledTextCustomizedFont = SimpleRegistry.getFont( getFontDataWithHeight( jsEditorFont, systemFontHeight ));
						styledText.setFont( styledTextCustomizedFont );
					}
				}
				catch( RuntimeException e ) {
					// A failure while reading or building fonts is printed and the editor keeps
					// its current font.
					e.printStackTrace();
				}
			}
		}
    }
    /**
     * Returns the font's first FontData with its height set to the given value, or null when the
     * font is null or has no font data.
     */
    private FontData getFontDataWithHeight( final Font font, final int height ) {
    	if( font == null ) {
    		return null;
    	}
		FontData[] fontData = font.getFontData();
		if( fontData != null && fontData.length > 0 ) {
			fontData[0].setHeight( height );
			return fontData[0];
		}
		return null;
    }
    /**
     * Reads the height of the first FontData; 0 for a null font or one without data, so such a
     * font never counts as larger in the comparison above.
     */
    private int getFontHeight( Font font ) {
    	if( font == null ) {
    		return 0;
    	}
		FontData[] fontData = font.getFontData();
		if( fontData != null && fontData.length > 0 ) {
			return fontData[0].getHeight();
		}
		return 0;
    }
    
    //********************************************************************
    // createJavaSourceViewer
    //********************************************************************
    
    /**
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.wst.jsdt.internal.ui.javaeditor.CompilationUnitEditor#
	 *      createJavaSourceViewer(org.eclipse.swt.widgets.Composite,
	 *      org.eclipse.jface.text.source.IVerticalRuler,
	 *      org.eclipse.jface.text.source.IOverviewRuler, boolean, int,
	 *      org.eclipse.jface.preference.IPreferenceStore)
	 */
    protected ISourceViewer createJavaSourceViewer(Composite parent,
            IVerticalRuler ruler, 
            IOverviewRuler overviewRuler,
            boolean isOverviewRulerVisible, 
            int styles,
            IPreferenceStore store) {
        
    	// The focus listener is added here, as soon as the viewer and its text widget exist.
    	ISourceViewer sourceViewer = super.createJavaSourceViewer(
                parent, 
                ruler, 
                overviewRuler,
                isOverviewRulerVisible, 
                styles, 
                store);
        
        addFocusListener(sourceViewer, new FocusListener() {
      		public void focusGained(FocusEvent e) {
      		  	// Initializing the site's action contributor on focus lets it run once the editor
      		  	// is fully built.
      		  	if (getSite() instanceof JsEditorSite)
      		  			((JsEditorSite)getSite()).init();
      		    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService();
      			// Runs while the widget holds focus, which the createUndoRedoActions override
      			// below requires.
      			createUndoRedoActions();
      			
      			IActionBars actionBars = getEditorSite().getActionBars();
      			// Only SubActionBars can be activated as a group; other action bars keep their
      			// handlers.
      			if (actionBars instanceof SubActionBars) {
      	      		actionBars.setGlobalActionHandler(ITextEditorActionConstants.CUT, getAction(ITextEditorActionConstants.CUT));
      	      		actionBars.setGlobalActionHandler(ITextEditorActionConstants.COPY, getAction(ITextEditorActionConstants.COPY));
      	      		actionBars.setGlobalActionHandler(ITextEditorActionConstants.PASTE, getAction(ITextEditorActionConstants.PASTE));
      	      		actionBars.setGlobalActionHandler(ITextEditorActionConstants.DELETE, getAction(ITextEditorActionConstants.DELETE));
      	      		actionBars.setGlobalActionHandler(ITextEditorActionConstants.SELECT_ALL, getAction(ITextEditorActionConstants.SELECT_ALL));
      	      		actionBars.setGlobalActionHandler(ITextEditorActionConstants.FIND, getAction(ITextEditorActionConstants.FIND));
      	      		actionBars.setGlobalActionHandler(IDEActionFactory.BOOKMARK.getId(), getAction(IDEActionFactory.BOOKMARK.getId()));
      	      		actionBars.setGlobalActionHandler(IDEActionFactory.ADD_TASK.getId(), getAction(IDEActionFactory.ADD_TASK.getId()));
      	      		((SubActionBars)actionBars).activate(true);      	            
      	            actionBars.updateActionBars();      				
      			}
      		}
      	     
      		public void focusLost(FocusEvent e) {
      		}
        });
        
        return sourceViewer;
    }
    
	public Object getAdapter(Class adapter) {
		if (adapter == IContentOutlinePage.class) {
			// A new outline page over the current document and viewer is built on each request.
			return new JSServerContentOutlinePage(getDocument(), getSourceViewer());
		}
		// embedded in a view (e.g. the Properties view), the editor takes the action bars of the view hosting it
		if (adapter == IActionBars.class && getHostWorkbenchPart() != null && getHostWorkbenchPart().getSite() instanceof IViewSite) {
			return ((IViewSite) getHostWorkbenchPart().getSite()).getActionBars();
		}
		return super.getAdapter(adapter);
	}

	public IDocument getDocument() {
		// Looks up the document for the current input each call, so after doSetInput it returns
		// the new input's document.
		return getDocumentProvider().getDocument(getEditorInput());
	}
	
    //********************************************************************
    // dispose
    //********************************************************************
    /**
     * Disposes of this workbench part.
     * <p>
     * Subclasses must implement this method to clean up all references to the
     * workbench part.
     * </p>
     * <p>
     * Clients should not call this method (the workbench calls this method at
     * appropriate times).
     * </p>
     */
    public void dispose() {
        // The superclass is disposed first; the enlarged font is released afterwards, and is
        // skipped if it was already disposed.
        super.dispose();
    	if( styledTextCustomizedFont != null ) {
    		if( !styledTextCustomizedFont.isDisposed() ) {
    			styledTextCustomizedFont.dispose();
    		}
    		styledTextCustomizedFont = null;
    	}
        
    	// Clearing the references lets the host's controller, provider and listener be collected
    	// even if this part object is still referenced.
    	documentListener = null;
    	uiController = null;    	
    	styledTextCustomizedFont = null;
    	docProvider = null;
    
    }    
    
    //********************************************************************
    // initializeViewerColors
    //********************************************************************
	/**
	 * @param viewer
	 */
	protected void initializeViewerColors(ISourceViewer viewer) {
		// Colors are set first; only the cursor-line highlight is changed afterwards.
		super.initializeViewerColors(viewer);
		// In high contrast mode, don't highlight the current cursor line
		final Display display = Display.getCurrent();
		// Display.getCurrent is null outside the UI thread, in which case the highlight is left as
		// configured.
		if( display != null && display.getHighContrast() ) {
    		final SourceViewerDecorationSupport decorationSupport = getSourceViewerDecorationSupport(viewer);
			// Null preference keys leave the cursor-line painter with no preference turning it on,
			// so the current line is not highlighted.
			decorationSupport.setCursorLinePainterPreferenceKeys(null, null);
		}
	}
	   
	public IWorkbenchPart getHostWorkbenchPart() {
		// Without a controller there is no host part, and getAdapter then falls back to the
		// superclass for IActionBars.
		if( uiController == null ) {
			return null;
		}
		IHostWorkbenchPartProvider hostWorkbenchPartProvider = (IHostWorkbenchPartProvider)uiController.getAdapter(IHostWorkbenchPartProvider.class);		
		if( hostWorkbenchPartProvider != null ) {
			return hostWorkbenchPartProvider.getHostWorkbenchPart();
		}
		return null;
	}
	
	protected void doSetInput( IEditorInput editorInput ) throws CoreException {
		// The listener is detached from the old document before the input changes, so it does not
		// stay on a document this editor no longer shows.
		if( getDocument() != null && documentListener != null ) {
			getDocument().removeDocumentListener(documentListener);
		}
        // The superclass swaps the input, after which getDocument returns the new input's
        // document.
        super.doSetInput(editorInput);
		if( getDocument() != null && documentListener != null ) {
			getDocument().addDocumentListener(documentListener);
		}
	}
	
	// ********************************************************************
	//addFocusListener
	// ********************************************************************
	public void addFocusListener( FocusListener listener ) {
		// Uses the current source viewer; before createPartControl or once the viewer is gone, the
		// call does nothing.
		addFocusListener(getSourceViewer(), listener);
	}
	private void addFocusListener( final ISourceViewer sourceViewer, final FocusListener listener ) {
		// A missing viewer or text widget makes the call do nothing.
		if( sourceViewer == null ) {
			return;
		}
		final StyledText styledText = sourceViewer.getTextWidget();
		if( styledText == null ) {
			return;
		}
		styledText.addFocusListener(listener);
	}
	// ********************************************************************
	//removeFocusListener
	// ********************************************************************
	public void removeFocusListener( final FocusListener listener ) {
		// Mirrors addFocusListener: nothing is removed when the viewer or its widget is missing.
		final ISourceViewer sourceViewer = getSourceViewer();
		if( sourceViewer != null ) {
			final StyledText styledText = sourceViewer.getTextWidget();
			if( styledText != null ) {
				styledText.removeFocusListener(listener);
			}
		}
	}
	
	/**
	 * @param actionId
	 * @param newName
	 */
	private void renameAction( String actionId, String newName ) {
		// Unknown action ids are ignored.
		final IAction action = getAction(actionId);
		if( action != null ) {
			action.setText(newName);
		}
	}
	
	/**
	 * @param menu
	 */
	protected void addContextMenuActions(IMenuManager menu) {
		// do nothing
	}

	// ********************************************************************
	// addExtendedContextMenuActions
	// ********************************************************************
	/**
	 * @param menu
	 */
	protected void addExtendedContextMenuActions(IMenuManager menu) {
		// do nothing	
	}
	
	//********************************************************************
	//add the bookmark action to the ruler context menu.
	//********************************************************************
	/**
	 * @param menu
	 */
	protected void rulerContextMenuAboutToShow(IMenuManager menu) {
		// The bookmark action is added before the superclass fills in its own ruler menu entries.
		addAction(menu, "ManageBookmarks"); //$NON-NLS-1$
		super.rulerContextMenuAboutToShow(menu);
	}	
	
	/**
	 * @return
	 */
	public IContentAssistant getContentAssistant(){
		
		// Null when no viewer configuration is set yet.
		if (getSourceViewerConfiguration() != null) 
			return getSourceViewerConfiguration().getContentAssistant(getSourceViewer());

		return null;
	}
	
	public int getCaretPosition(){
		// Needs an existing viewer and text widget, so it is only valid between createPartControl
		// and dispose.
		return getSourceViewer().getTextWidget().getCaretOffset();	
	}
    //********************************************************************
    // createCombinedPreferenceStore
    //********************************************************************
    private IPreferenceStore createCombinedPreferenceStore() {
        return null;
    }

	
	/**
	 * @return
	 */
	public IAnnotationModel getAnnotationModel() {
	    // The annotation model is looked up through the provider for the current input, so it
	    // changes with the input.
	    return getDocumentProvider().getAnnotationModel(getEditorInput());
	}

	/**
	 * @param configuration
	 */
	public void setSourceViewerConfiguration(
		SourceViewerConfiguration configuration) {
	
		super.setSourceViewerConfiguration(configuration);
	}
	
	public SourceViewerConfiguration getSrcViewerConfiguration(){
		// Public access to the protected superclass getter.
		return super.getSourceViewerConfiguration();
	}
	
	public void createUndoRedoActions() {

		if (getViewer() == null)
			return;

		if (getViewer().getTextWidget() == null)
			return;
		// Undo and redo actions are created only when the widget has focus and the site has a
		// page; otherwise the call is skipped and a later focus gain retries.
		if (getViewer().getTextWidget().isFocusControl() == true && getSite().getPage() != null) {
			super.createUndoRedoActions();
		}
	}	
	
	/******
	 * Returns the trimmed preference page ids of the super class without duplicates.
	 */
	protected String[] collectContextMenuPreferencePages() {
		// Example: parent ids " a", "a " and "b" give ["a", "b"]; each id is trimmed before the
		// duplicate check and first-seen order is kept.
		List preferencesList = new ArrayList(0);
		String[] parentList = super.collectContextMenuPreferencePages();
		for(int i = 0; i < parentList.length; i++) {
				String preferenceID = parentList[i].trim();
				if (!preferencesList.contains(preferenceID))
					preferencesList.add(preferenceID);
		}
		
		String[] preferenceList = (String[]) preferencesList.toArray(new String[0]);
		return preferenceList;
	}    
}
