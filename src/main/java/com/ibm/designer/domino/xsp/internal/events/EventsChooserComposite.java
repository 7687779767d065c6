/*
 * Hosts one editor at a time for the current event: radio buttons choose either a simple-actions
 * editor or a script editor, and the chosen editor is built inside a single container. Registered
 * as an events listener on the EventsForm, it answers newEvent by asking the subclass (hasScript,
 * hasSimpleAction) which editor suits the event data, preferring script and otherwise using simple
 * actions. A manual switch first asks the user to confirm removing or converting the existing
 * content through the EventsModel. It then disposes the old editor, builds the new one, syncs the
 * form's selectors and tells the children listeners. Subclasses supply the script editor composite
 * and the content checks.
 */
package com.ibm.designer.domino.xsp.internal.events;

import com.ibm.commons.swt.SWTLayoutUtils;
import com.ibm.commons.swt.SWTUtils;
import com.ibm.commons.swt.controls.CompositeChildrenListener;
import com.ibm.commons.swt.controls.CompositeWithDynamicChildren;
import com.ibm.commons.swt.dialog.LWPDMessageDialog;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.internal.events.simpleactions.SimpleActionsContentProvider;
import com.ibm.designer.domino.xsp.internal.events.simpleactions.SimpleActionsEditor;
import com.ibm.xsp.registry.FacesProperty;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

public abstract class EventsChooserComposite extends Composite implements IEventsListener, CompositeWithDynamicChildren, IAdaptable {

	/**
	 * Told through notifyChildrenChanged each time a radio click replaces the editor child.
	 */
	private ListenerList childrenListeners = new ListenerList();
	
	// The currently shown composite
	private EventsComposite _currentEditor;
	
	private Button _scriptEditorBtn;
	private Button _simpleActionsBtn;

	private EventsForm _form;
	
	/**
	 * Uses FillLayout, so the single editor created in it fills the whole area.
	 */
	private Composite _editorContainer;

	/**
	 * Constructor.
	 */
	public EventsChooserComposite(Composite parent, EventsForm form, String idSuffix) {
		
		super(parent, SWT.NONE);
		
		this._form = form;
		
		// Undone in dispose, so the form stops sending events to a disposed widget.
		this._form.addEventsListener(this);
		
		Layout layout = createLayout();
		setLayout(layout);
		
		// The button panel is created before the editor container, so it sits above it in this
		// composite's grid.
		createChooserButtons();
		createEditorContainer();
		// A null or empty suffix falls back to a fixed default id.
		if (StringUtil.isEmpty(idSuffix)){
			idSuffix = "default.eventschoosercomposite.id";
		}
		SWTUtils.setControlId(this, idSuffix);
	}

	public void addCompositeChildrenListener( CompositeChildrenListener listener ){
		this.childrenListeners.add( listener );
	}

	protected void createChooserButtons() {
		
		Composite chooserButtonsPanel = new Composite(this, SWT.NONE);
		
        GridLayout layout = SWTLayoutUtils.createLayoutNoHeight(2);
        layout.marginTop = 5;
        chooserButtonsPanel.setLayout(layout);
        
        GridData data = new GridData();
        // Spans every column of this composite's grid, so it stays correct when a subclass
        // overrides getNumColumns.
        data.horizontalSpan = getNumColumns();
        chooserButtonsPanel.setLayoutData(data);
        
        _simpleActionsBtn = new Button(chooserButtonsPanel, SWT.RADIO);
        _simpleActionsBtn.setText(ResourceHandler.getString("EventsChooserComposite.SimpleActions")); //$NON-NLS-1$
        _simpleActionsBtn.addSelectionListener(new SelectionAdapter() {
            
        	@Override
			public void widgetSelected(SelectionEvent e) {
                // Verify that the user agrees to converting
                // the existing script.
                if (_simpleActionsBtn.getSelection() && switchToSimpleAction()) {
                    _scriptEditorBtn.setSelection(false);
                    showSimpleActionsEditor();
                    notifyChildrenChanged();
                }
                else {
                    // Runs both when this radio loses selection and when the user cancels the
                    // switch. It forces the script radio back on so only one radio stays selected.
                    _scriptEditorBtn.setSelection(true);
                    _simpleActionsBtn.setSelection(false);
                }
            }
        });
        
        _scriptEditorBtn = new Button(chooserButtonsPanel, SWT.RADIO);
        _scriptEditorBtn.setText(ResourceHandler.getString("EventsChooserComposite.ScriptEditor")); //$NON-NLS-1$
        _scriptEditorBtn.addSelectionListener(new SelectionAdapter() {
            
        	@Override
			public void widgetSelected(SelectionEvent e) {
                // Verify that the user is aware that all the 
                // existing simple actions will be lost.
                if (_scriptEditorBtn.getSelection() && switchToScriptEditor()) {
                    _simpleActionsBtn.setSelection(false);
                    showScriptEditor();
                    notifyChildrenChanged();
                }
                else {
                    // Same as the other listener: on deselection or cancel, the simple-actions
                    // radio is restored as the selected one.
                    _simpleActionsBtn.setSelection(true);
                    _scriptEditorBtn.setSelection(false);
                }
            }
        });
        
        SWTUtils.setControlId(_simpleActionsBtn, "events.simpAbtn.id");
        SWTUtils.setControlId(_scriptEditorBtn, "events.scriptBtn.id");
	}

	protected void createEditorContainer() {
		
	    _editorContainer = new Composite(this, SWT.NONE);
        _editorContainer.setLayout(new FillLayout());
        // Fills the space left below the button panel.
        _editorContainer.setLayoutData(SWTLayoutUtils.createGDFill());
    }

	protected Layout createLayout() {
		
		GridLayout layout = new GridLayout(getNumColumns(), false);
		return layout;
	}
	
	private EventsScriptEditorComposite createScriptEditor(){
		
		EventsScriptEditorComposite scriptEditor = createScriptEditorComposite(_editorContainer, this._form);
		
		// The editor control is made in a second step, after the composite is constructed.
		scriptEditor.createScriptEditorControl();
		
		return scriptEditor;
	}
	
	protected abstract EventsScriptEditorComposite createScriptEditorComposite(Composite editorContainer, EventsForm form);

	@Override
	public void dispose() {
		
		// Disposing this composite also disposes the editor container and its editor; the listener
		// is removed afterwards.
		super.dispose();
		
		this._form.removeEventsListener(this);
	}
	
	private void disposeCurrentEditor(){
		
		// Guards both the state before any editor is shown and an editor already disposed with its
		// parent.
		if (this._currentEditor != null && !this._currentEditor.isDisposed()){
			this._currentEditor.dispose();
		}
	}

	protected EventsComposite getCurrentEditor() {
		return _currentEditor;
	}
	
	protected FacesProperty getEvent() {
		
		return getEventsData().getCurrentProperty();
	}
	
	protected String getEventName() {
		
		return getEvent().getName();
	}

	protected EventsData getEventsData() {
		
		return getEventsForm().getEventsData();
	}

	protected EventsForm getEventsForm() {
		return _form;
	}
	
	protected EventsModel getEventsModel() {
		
		return getEventsData().getModel();
	}

	protected int getNumColumns() {
		
		return 1;
	}

	protected abstract boolean hasScript(EventsData data);
	
	protected abstract boolean hasSimpleAction(EventsData data);
	
	private void initEditor(EventsComposite editor) {
		
        // Stored first so the selector update reads the new editor's engine id; newEvent is sent
        // before newElement.
        this._currentEditor = editor;
        this._form.updateSelectors(this._currentEditor.getSelectorEngineId());
        editor.newEvent();
        editor.newElement();
    }
	
	public void newElement() {
		
		// A no-op until an editor has been shown.
		if (this._currentEditor != null){
			this._currentEditor.newElement();
		}
	}
	
	// A freshly created editor is already initialised for the event
	public void newEvent(){
		
		// updateEditors returns true only when it built a new editor, which initEditor has already
		// fed newEvent; otherwise the existing editor is told here.
		if (!updateEditors()){
			// Not null here, since a false result means an editor of the wanted type is already
			// current.
			this._currentEditor.newEvent();
		}
	}

	private void notifyChildrenChanged(){
		// Loops over the array returned by getListeners, so listeners may be added or removed
		// during notification.
		Object[] listeners = this.childrenListeners.getListeners();
		for( int i = 0; i < listeners.length; i++ ){
			((CompositeChildrenListener)listeners[i]).childrenChanged();
		}
	}

	public void removeCompositeChildrenListener( CompositeChildrenListener listener ){
		this.childrenListeners.remove( listener );
	}
	
	public boolean showScriptEditor() {
		
	    // Keeps the radios in step when the switch comes from code, for example from
	    // updateEditors, rather than from a click.
	    if (this._scriptEditorBtn != null && !this._scriptEditorBtn.getSelection()) {
            this._simpleActionsBtn.setSelection(false);
            this._scriptEditorBtn.setSelection(true);
        }
        
		// Returns true only when a new script editor was built, and false when one is already
		// current.
		if (!(this._currentEditor instanceof EventsScriptEditorComposite)) {
		    
			disposeCurrentEditor();
			initEditor(createScriptEditor());
			this._editorContainer.layout();
			// Walks up the parent chain to the nearest ScrolledComposite, if any, and resets its
			// minimum size to the content's new preferred size so the scroll range fits the new
			// editor.
			ScrolledComposite scrollComp = null;
			Composite parent = this;
			while (parent != null && scrollComp == null) {
			    if (parent instanceof ScrolledComposite) {
			        scrollComp = (ScrolledComposite)parent;
			        break;
			    }
			    parent = parent.getParent();
			}
			if (scrollComp != null) {
				Control c = scrollComp.getContent();
				scrollComp.setMinSize(c.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
				scrollComp.setContent(c);
			}
			
			return true;
		}
		
		return false;
	}

	private boolean showSimpleActionsEditor(){
	
	    // Syncs the radios when called from updateEditors rather than from a click.
	    if (!this._simpleActionsBtn.getSelection()) {
            this._simpleActionsBtn.setSelection(true);
            this._scriptEditorBtn.setSelection(false);
        }
        
		// Returns false and keeps the current editor when it is already a simple-actions editor.
		if (!(this._currentEditor instanceof SimpleActionsEditor)){
			
			disposeCurrentEditor();
			
			initEditor( new SimpleActionsEditor( this._editorContainer, 
	                SWT.NONE,
	                this._form,
					"eventsView.simpleactionseditor.id" ) );
	
			this._editorContainer.layout();
			return true;
		}
		
		return false;
	}
	
	/**
	 * Called when the user selects the Script Editor radio button. Verify
	 * if the user wants to switch to script editor. If there are existing
	 * simple action for this event/control, ask the user if it's ok to lose them.
	 * 
	 * @return true if the script editor should be shown, false if the user
	 * does not want to lose the simple actions.
	 */
	private boolean switchToScriptEditor() {
	    
	    String eventName = getEventName();
	    
	    EventsModel data = getEventsModel();
	    // With no simple actions for the event, the switch needs no prompt.
	    if (data.hasSimpleActionForEvent(eventName)) {
	        
	        String title = ResourceHandler.getString("EventsChooserComposite.SwitchToScriptEditor"); //$NON-NLS-1$
	        String msg = ResourceHandler.getString("EventsChooserComposite.Tousescriptwithsimpleactionsaddan"); //$NON-NLS-1$
	        // On confirm, every simple action for the event is removed and the form is told the
	        // model changed. On cancel, false lets the listener restore the radios.
	        if (LWPDMessageDialog.openConfirm(getShell(), title, msg)) {    
	            data.removeAllSimpleActions(eventName);
	            this._form.modelChanged();
	        }
	        else {
	            return false;
	        }
	    }
	    
	    return true;
	}
	
	/**
	 * Called when the user selects the Simple Actions radio button.
	 * @return true if the user wants to switch to simple action, false otherwise.
	 */
	private boolean switchToSimpleAction() {
		// The client or server tab decides which kind of script is checked and which conversion
		// runs.
		boolean clientSelected = getEventsForm().getEventsData().getModel().isClientTabSelected();
		String title = ResourceHandler.getString("EventsChooserComposite.ConvertServerScript");
		String msg = ResourceHandler.getString("EventsChooserComposite.Onlysimpleactionsorserversidescri");
		String eventName = getEventsForm().getEventsData().getCurrentProperty().getName();
		if (!clientSelected) {
			if (getEventsForm().getEventsData().getModel().hasServerScriptForEvent(eventName)){
				if (LWPDMessageDialog.openConfirm(getShell(), title, msg)) {
					getEventsModel().convertScriptToSimpleAction(getEventName());
					return true;
				}
				else {
		            return false;
		        }
			}
		} else {
			if (getEventsForm().getEventsData().getModel().hasClientScriptForEvent(eventName)){
				if (LWPDMessageDialog.openConfirm(getShell(), title, msg)) {
					// Client conversion also takes the platform from the events data.
					getEventsModel().convertClientScriptToSimpleAction(getEventName(), getEventsData().getPlatform());
					return true;
				}
				else {
		            return false;
		        }
			}
		}
        // No script of the checked kind means nothing to convert, so the switch proceeds without a
        // prompt.
        return true;
	}

	public void updateClientScript(){}
	
	public boolean updateEditors(){

		// Script takes precedence when the event has both script and simple actions.
		if (this.hasScript(this._form.getEventsData())){
			return showScriptEditor();
		}
		if (this.hasSimpleAction(this._form.getEventsData())){
			return showSimpleActionsEditor();
		}
		// Default to simple actions
		return showSimpleActionsEditor();
	}

	public void updateEventsPanel(){

		if (this._currentEditor != null){
			
			// Refreshes the shown editor from the data before the server-options hook runs.
			this._currentEditor.updateValue();
		}
		updateServerOptions();
	}

	public void updateServerOptions() {}

	public void updateServerScript() {}

	public void updateSelectors(){
		
		if (this._currentEditor != null){
			
			// Re-applies the current editor's selector engine to the form, then tells the editor
			// it is visible again.
			this._form.updateSelectors(this._currentEditor.getSelectorEngineId());
			this._currentEditor.beingShown();
		}
	}
	
	public Object getAdapter(Class adapter){
		
		// Only the simple-actions content provider is offered, and only while a simple-actions
		// editor is current; every other request gets null.
		if (adapter == SimpleActionsContentProvider.class){
		
			if (this._currentEditor instanceof SimpleActionsEditor){
				
				return ((SimpleActionsEditor)this._currentEditor).getAdapter(adapter);
			}
		}
		
		return null;
	}
}
