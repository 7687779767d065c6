/*
 * Builds a scripting pane with an optional top row and, below it, a stack of script editors, one
 * per engine id. The top row holds a language label, a read-only engine combo, a "Condition" label
 * and a description label. For non-fixed JSF content it also holds two radio buttons that write
 * the "mode" part of the content. createScriptingPaneControl must run first. It loads the engines
 * into the combo and into _engineIdsList (both in the same order), selects the engine matching the
 * content's "language" part, and shows that engine's editor. Editors are created lazily, cached by
 * engine id, re-initialised with the current content on every switch, and flipped into view
 * through the StackLayout.
 */
package com.ibm.designer.domino.scripting.internal;

import com.ibm.commons.swt.SWTACCUtils;
import com.ibm.commons.swt.SWTLayoutUtils;
import com.ibm.commons.swt.dialog.LWPDMessageDialog;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.product.ProductUtil;
import com.ibm.designer.domino.scripting.IScriptContent;
import com.ibm.designer.domino.scripting.IScriptingEditorPart;
import com.ibm.designer.domino.scripting.JSFScriptContent;
import com.ibm.designer.domino.scripting.LWPDScriptingPlugin;
import com.ibm.designer.domino.scripting.ResourceHandler;
import com.ibm.designer.domino.scripting.ScriptEngineRegistry;
import com.ibm.designer.domino.scripting.api.IScriptData;
import com.ibm.designer.domino.scripting.swt.script.IScriptingPaneUIController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;

public class ScriptingDialogUICompositor extends DefaultScriptingCompositor {

	/**
	 * Its item positions match _engineIdsList, so a selection index is used directly as an index
	 * into that list.
	 */
	private Combo 					_scriptEngineSelectorCombo; 	// IS THIS CONTROL REALLY NECESSARY FOR PURPOSE
																	// OF THIS CLASS? CAN CONSIDER REMOVING IT!
	private Composite 				_editorStackComposite;		// composite in which all script editors are hosted
	/**
	 * Created only when _languageSelectorCombo is true; the computed-value radios are added only
	 * when it exists.
	 */
	private Composite _topComposite; // the parent composite for anything above the _editorStackComposite
	private StackLayout 			_editorStackLayout;			// layout manager for above composite
																// flips between editors
	private Label 					_descLanguageLabel;
	/**
	 * Same value SWT's Combo.getSelectionIndex returns when nothing is selected, so both cases are
	 * tested with one comparison.
	 */
	private static int NO_ENGINE_SELECTION = -1;	
	/**
	 * Filled lazily by switchEditorToScriptEngine, so an engine's editor is built on first display
	 * and reused on later switches.
	 */
	private Map<String,ScriptEditorData>		_scriptEditorMap = new HashMap<String,ScriptEditorData>();	// map engine id to script editor data
	private Map<String,ScriptEngineElement>	_displayToEditorMap = new HashMap<String,ScriptEngineElement>();	// map engine name to script engine element
	private String 									_selectedEngineId = null;
	/**
	 * Engine ids as passed in, including any the registry cannot resolve, unlike _engineIdsList,
	 * which keeps only resolved ids.
	 */
	private String[]							_engineIds = null;
	private List<String>						_engineIdsList = new ArrayList<String>();
	private ModifyListener						_modListener;
	private boolean 								useDescription = true;
	/**
	 * Set at the end of createScriptingPaneControl; until then setScriptContentData only stores
	 * content and data and touches no widgets.
	 */
	private boolean 								_uiInitialized = false;
	private SelectionAdapter	 					_buttonSelectionAdapter;
	private Button 								_pageLoad;
	private Button 								_dynamicLoad;
	/**
	 * When false no combo row is built and getSelectedEngineId always answers the first loaded
	 * engine.
	 */
	boolean _languageSelectorCombo = true;

	/**
	 * d decides whether the description label is created; a non-null listener adds an edit-script
	 * push button beside the editor stack.
	 */
	public ScriptingDialogUICompositor( IScriptingPaneUIController controller, boolean d, SelectionAdapter listener ) {
		super(controller);
		useDescription = d;
		_buttonSelectionAdapter = listener;
	}     

	public ScriptingDialogUICompositor( IScriptingPaneUIController controller, boolean d, SelectionAdapter listener, boolean languageSelectorCombo ) {
		super(controller);
		useDescription = d;
		_buttonSelectionAdapter = listener;
		_languageSelectorCombo = languageSelectorCombo;
	}
	/**
	 * engineIds are the Ids of the scripting engines that will appear in the
	 * scripting engine drop down list.
	 */
	public void createScriptingPaneControl( Composite sectionClient, ModifyListener modifyListener, String[] _engineIds ) {
		this._engineIds = _engineIds;
		if( this._engineIds == null ) {
			// A null id array falls back to the JavaScript engine alone.
			this._engineIds = new String[] { "com.ibm.designer.domino.scripting.javascript" };
		}
		// Avoid checking for parent layout within loadScriptEngines and
		// doing the same for every engine Id mentioned, call this just once
		Layout sectionClientLayout = sectionClient.getLayout();
		// The top row and the editor stack each span every parent column so they occupy full-width
		// rows of the parent grid.
		int nParentNumColumns = 1; // Default
		if ( sectionClientLayout instanceof GridLayout ) {
			nParentNumColumns = ((GridLayout)sectionClientLayout).numColumns;
        }

		_modListener = modifyListener;

		// first create the language selector combo if required
		if( _languageSelectorCombo ) {
			_topComposite = new Composite(sectionClient, SWT.NONE );
			_topComposite.setVisible( _languageSelectorCombo );

			GridLayout layout = new GridLayout();
			layout.horizontalSpacing = 0;
			layout.verticalSpacing = 0;
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			_topComposite.setLayout( layout );     
			GridData data = new GridData();
			data.horizontalAlignment = GridData.FILL;
			data.grabExcessHorizontalSpace = true;
			data.horizontalSpan = nParentNumColumns;
			_topComposite.setLayoutData( data );

			addScriptingCombo( _topComposite );       
		}

		// _content is dereferenced here, so it must already be set when this method is called.
		if( !_content.isModeFixed() && _content instanceof JSFScriptContent && _topComposite != null ) {
			addComputedValueRadios( _topComposite );
		}

		_editorStackComposite = new Composite(sectionClient, SWT.NONE);
		_editorStackLayout = new StackLayout();            
		GridData data = SWTLayoutUtils.createGDFill();
		_editorStackComposite.setLayout(_editorStackLayout);

		data.horizontalSpan = nParentNumColumns;
		data.grabExcessVerticalSpace = true;

		// Must run after the stack composite and its StackLayout exist, because it ends by adding
		// the selected editor's parent to that stack.
		loadScriptEngines(this._engineIds);
		if(_buttonSelectionAdapter != null){
			// The button takes one column of the parent's row, so the stack spans one fewer, e.g.
			// a 3-column parent gives the stack 2 columns and the button 1.
			data.horizontalSpan--;
			Button button = new Button(sectionClient, SWT.PUSH);
	    	SWTACCUtils.setToolTipAndAccessibleName(button, ResourceHandler.getString("ScriptingDialogUICompositor.OpenScriptEditor"));
			GridData layoutData = new GridData(SWT.DEFAULT, SWT.BEGINNING, false, false);
			button.setLayoutData(layoutData);

			button.setImage(LWPDScriptingPlugin.getImage("icons/editScript.gif"));
			button.addSelectionListener(_buttonSelectionAdapter);
		}

		// Applied only after the span may have been reduced for the button.
		_editorStackComposite.setLayoutData(data);          

		_uiInitialized = true;
	}

	/**
	 * Only ids the registry resolves get a combo item and a list slot, so item positions stay
	 * aligned. For example, ids [A, X, B] with X unknown and content language B give list [A, B]
	 * and selected index 1. With no match the first engine is selected.
	 */
	private void loadScriptEngines( String[] engineIds ) {

		int selectedIndex = NO_ENGINE_SELECTION;

		int index = 0;

		for( int i = 0; i < engineIds.length; i++ ) {
			ScriptEngineElement engine = ScriptEngineRegistry.getInstance().findEngine( engineIds[i] );
			if( engine != null ) {
				updateScriptEngineSelectorCombo( engine.getEngineName() );
				_displayToEditorMap.put( engine.getEngineName(), engine );
				_engineIdsList.add(index, engineIds[i] );
				index++; 

				// if the engine id matches the engine id specified in the content model
				// the new selected index is this index
				if( (_content != null) && (selectedIndex == NO_ENGINE_SELECTION) && (engine.getEngineId().equals( _content.getPart( "language" ) ) == true ) ) {
					// index was already incremented for this engine, so the engine's own position
					// is one less.
					selectedIndex = index - 1;
				}
			}
		}      
		if( selectedIndex == NO_ENGINE_SELECTION ) {
			// When no engine resolved at all, getSelectedEngineId later returns null and
			// updateScriptingEditor returns without building an editor.
			selectedIndex = 0;
		}
		updatescriptEngineSelectorComboSelection( selectedIndex );

		// notify the controller of the selected engine
		if( _languageSelectorCombo ) {
			_uiController.scriptEditorChanged( getSelectedEngineId() );      	
		}

		// lets update the text editors
		updateScriptingEditor();
	}

	public void updateScriptEngineSelectorCombo( String entry ) {
		if( _languageSelectorCombo ) {
			_scriptEngineSelectorCombo.add( entry );         
		}
	}

	public void updatescriptEngineSelectorComboSelection( int index ) {
		if( _languageSelectorCombo ) {
			_scriptEngineSelectorCombo.select( index );         
		}
	}

	/**
	 * Builds the two mode radios and reflects the content's current "mode" part in them.
	 */
	private void addComputedValueRadios( Composite parent ) {
		Composite radioComp = new Composite( parent, SWT.NONE );
		radioComp.setLayout(SWTLayoutUtils.createLayoutNoHeight(2));
		radioComp.setLayoutData(SWTLayoutUtils.createGDFill());

		_dynamicLoad = new Button( radioComp, SWT.RADIO);
		_dynamicLoad.setText(ResourceHandler.getString("ScriptingDialogUICompositor.ComputeDynamically"));
		_pageLoad = new Button( radioComp, SWT.RADIO);      
		_pageLoad.setText(ResourceHandler.getString("ScriptingDialogUICompositor.ComputeonPageLoad"));
		if ( _content.getPart( "mode" ) != null ) { // the mode is already set
			// A mode other than "valuebinding" or "computed" leaves both radios unselected.
			if ( _content.getPart( "mode" ).equals( "valuebinding" ) ) {
				_pageLoad.setSelection(false);
				_dynamicLoad.setSelection(true);            
			} else if ( _content.getPart( "mode" ).equals( "computed" ) ) {
				_pageLoad.setSelection(true);
				_dynamicLoad.setSelection(false);
			} 
		} else { // no mode set yet
			// With neither a mode nor an expression, both radios are hidden and no mode is
			// offered.
			if ( _content.getExpression() == null ) { // no value or display text (tree view)
				_dynamicLoad.setVisible( false );
				_pageLoad.setVisible( false );
			} else if( _content.getExpression() != null ) { // setting for text
				_dynamicLoad.setSelection(true);
				_pageLoad.setSelection(false);    			
			}
		}
		// Each handler sets both buttons explicitly and records the chosen mode in the content
		// immediately, without waiting for the dialog to close.
		_pageLoad.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {                    
			}
			public void widgetSelected( SelectionEvent e ) {
				_pageLoad.setSelection( true ); 
				_dynamicLoad.setSelection( false );
				_content.setPart( "mode", "computed" );            
			}
		});
		_dynamicLoad.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {          
			}
			public void widgetSelected( SelectionEvent e ) {
				_pageLoad.setSelection( false );
				_dynamicLoad.setSelection( true );
				_content.setPart( "mode", "valuebinding" );
			}
		});
	}


	private void addScriptingCombo( Composite orientationComboComposite ) {
		Composite comboComposite = new Composite( orientationComboComposite, SWT.NONE );
		GridLayout gridLayout = new GridLayout(); 

		if( _languageSelectorCombo ) {
			// Three columns hold the language label, the combo and the optional description label.
			gridLayout.numColumns = 3;
			comboComposite.setLayout( gridLayout );

			GridData data = new GridData();
			data.horizontalSpan = 3;
			data.grabExcessHorizontalSpace = true;
			comboComposite.setLayoutData( data );

			Label lbl = new Label( comboComposite, SWT.NULL );

			// The label's font is copied with a plain style. Fonts created this way must be
			// disposed by their creator, so disposal is tied to the label's lifetime.
			Font f = lbl.getFont();
			if ( f != null && f.getFontData().length > 0){
				FontData d = f.getFontData()[0];
				d.setStyle(SWT.NORMAL);
				Font fontplain = new Font(comboComposite.getDisplay(),d);
				lbl.setFont( fontplain );
				lbl.addDisposeListener(new DisposeListener(){
					public void widgetDisposed(DisposeEvent e) {
					if ( fontplain!=null && !fontplain.isDisposed() )
							fontplain.dispose();
		        	}
				});
			}			
			lbl.setText( ResourceHandler.getString( "ScriptingDialogUICompositor.str.scripting.language.label" ) );
			lbl.setVisible( _languageSelectorCombo );
		}

		_scriptEngineSelectorCombo = new Combo( comboComposite, SWT.READ_ONLY );

		// A sibling of the combo row inside the top composite, holding only the "Condition" label.
		Composite condComposite = new Composite( orientationComboComposite, SWT.NONE );
		GridLayout conditiongridLayout = new GridLayout(); 
		conditiongridLayout.numColumns = 1;
		condComposite.setLayout( conditiongridLayout );     
		GridData conditionData = new GridData();
		conditionData.horizontalSpan = 1;
		conditionData.grabExcessVerticalSpace = false;
		condComposite.setLayoutData( conditionData );            

		Label condLbl = new Label( condComposite, SWT.NULL );

		condLbl.setText( ResourceHandler.getString( "ScriptingDialogUICompositor.Condition" ) );
		condLbl.setVisible( _languageSelectorCombo );

		if( _languageSelectorCombo ) {
			_scriptEngineSelectorCombo.addSelectionListener( new SelectionListener(){
	
	
				public void widgetDefaultSelected( SelectionEvent event ) {
				}
	
		        public void widgetSelected( SelectionEvent event ) {		    	        	  
						String currentEngineId = getSelectedEngineId();         
					// _selectedEngineId holds the engine last switched to, so reselecting the
					// current item changes nothing.
					if( _selectedEngineId.equals( currentEngineId ) ) {
						return;
					}                              
	
	
					String productName = ProductUtil.getProductName();
	
					String message = ResourceHandler.getString("ScriptingDialogUICompositor.Switchingthescriptcontroltypewill");
	
					boolean isContentEmpty = false;
					// Switching into the undefined engine, or away from blank text, skips the
					// confirmation dialog.
					boolean isUndefined = StringUtil.equals( currentEngineId, "com.ibm.designer.domino.scripting.undefined");
	
					if( _content != null ) {
						isContentEmpty = StringUtil.isSpace( _content.getPart( "text" ));
					}             
	
					if( isUndefined || isContentEmpty ) {
						// Avoid showing the confirmation dialog if current content is empty
						// or if we switch into "No script selected" mode
						// We still want to show it if we change our mind later
						if ( !isUndefined ) {
							// The stored "document" part is emptied on a real engine change but
							// kept when moving to the undefined engine.
							_content.setPart( "document", "");
						}
						// changing the script engine means different editors required
						_uiController.scriptEditorChanged( getSelectedEngineId() );
						updateScriptingEditor();
					} else {
						// Show a confirmation dialog
						boolean accepted = LWPDMessageDialog.openConfirm(_scriptEngineSelectorCombo.getShell(), productName, message );
						if( accepted  ) {
							if ( !isUndefined ) {
								_content.setPart( "document", "");
							}
							_uiController.scriptEditorChanged( getSelectedEngineId() );
							updateScriptingEditor();
						} else {
							// When the change is refused, the combo returns to the engine named by
							// the content's "language" part and the content is left as it was.
							cancelChangeScript( _content.getPart("language") );
						}
					}

					/* update description is happening as part of the updateScriptingEditor() */
				}         
			});         
		}                  

		// Placed as the third column of the combo row; FILL_BOTH lets the wrapped text use the
		// remaining space.
		if (useDescription) {
			String initialLanguage = "" ;
			_descLanguageLabel = new Label( comboComposite, SWT.WRAP );
			_descLanguageLabel.setText( initialLanguage );
			_descLanguageLabel.setLayoutData(new GridData(GridData.FILL_BOTH));
		}

		_scriptEngineSelectorCombo.setVisible( _languageSelectorCombo );
		comboComposite.setVisible( _languageSelectorCombo );
	}

	/**
	 * Maps the combo selection to an engine id through _engineIdsList. It returns null when no
	 * engine was loaded or nothing is selected.
	 */
	protected String getSelectedEngineId() {      	  
	if ( _engineIdsList.size() == 0 ) {
	return null;
	}          
	
	int index = -1;
			if( _languageSelectorCombo == false ) {
				index = 0;
			} else {
				index = _scriptEngineSelectorCombo.getSelectionIndex();
			}
			if( index == NO_ENGINE_SELECTION ) {
				return null;
			}          
			
			String engineId = _engineIdsList.get( index );
	return engineId;	
	}

	/**
	 * Selects the combo item at the position where oldScript first appears in _engineIds.
	 */
	protected void cancelChangeScript( String oldScript ) {
		int i = 0;
		for ( ; i < _engineIds.length ; i++){
			if ( oldScript.equals(_engineIds[i]) ){
				break; 
			} 
		}
		_scriptEngineSelectorCombo.select(i);
		
	}

	/**
	 * Resolves the selected id through the registry and quietly does nothing when either the id or
	 * the engine is missing. Otherwise it shows that engine's editor and refreshes the
	 * description.
	 */
	protected void updateScriptingEditor() {
		String selectedEngineId = getSelectedEngineId();
		if( selectedEngineId == null ) {
			return;
		}

		ScriptEngineElement engine = ScriptEngineRegistry.getInstance().findEngine(selectedEngineId);

		if( engine == null ) {
			return;
		}

		// content written for a different engine is left unchanged
		if( ( _content != null ) && ( _content.getPart("language").equals(selectedEngineId) == false ) ) {
			String content = _content.getPart("text");
			if( content != null ) {
				int length = content.length();

				if( length > 0 ) {
					// no content patching is performed
				}
			}   
		}

		// next ensure that we have the correct editor
		boolean reset = false;

		if( reset == false ) {
			switchEditorToScriptEngine( engine, _content, reset );
			updateDescription();
		}         
	}

	/**
	 * Finds or builds the editor for the engine, feeds it the current content and data, and raises
	 * its parent to the top of the stack.
	 */
	protected void switchEditorToScriptEngine( ScriptEngineElement engine, IScriptContent scriptContent, boolean reset ) {
		Composite editorContainer = getScriptEditorContainer();      

		if ( editorContainer == null ) {         
			return;
		}

		// Recorded before the editor is built, so the combo listener treats this engine as current
		// even if building fails.
		_selectedEngineId = engine.getEngineId();

		ScriptEditorData data = getScriptEditorData( _selectedEngineId );

		if( ( data == null ) || ( data.editorParent == null ) ) {
			Composite parent = new Composite( _editorStackComposite, SWT.NONE );
			parent.setLayout(SWTLayoutUtils.createLayoutNoMarginNoSpacing(3));      
			GridData data1 = SWTLayoutUtils.createGDFill();
			data1.horizontalSpan = 2;
			parent.setLayoutData(data1);

			// create the script editor panel			
			IScriptingEditorPart scriptEditor = null;
			try {
				// The editor class comes from the engine's "scriptingEditor" extension attribute.
				// On failure no cache entry is made, so the next switch to this engine tries
				// again.
				scriptEditor = (IScriptingEditorPart)engine.createExecutableExtension( "scriptingEditor" );
			} catch ( Exception e ) {
				// do nothing. Just print some debug information
				e.printStackTrace();
			}

			if( scriptEditor != null ) {               
				scriptEditor.createEditorControl( parent, _uiController );
				// Every editor shares the one modify listener passed to
				// createScriptingPaneControl.
				scriptEditor.addModifyListener( _modListener );
				data = new ScriptEditorData( parent, scriptEditor );
			}

			if( data != null ) {
				_scriptEditorMap.put( _selectedEngineId, data );
			}         
		}

		if( data != null ) {
			if( scriptContent != null ) {
				// Runs on every switch, not only on creation, so a cached editor is reloaded with
				// the content current at switch time.
				data.scriptEditor.init( scriptContent, _data );
			}

			// lets keep a reference to it
			_scriptEditor = data.scriptEditor;
		}

		// The stack shows the editor cached for the engine; if editor creation failed, the top
		// control is left as it was.
		if( data != null ) {
			_editorStackLayout.topControl = data.editorParent;
		}
		// A StackLayout shows a new topControl only after its composite is laid out again.
		_editorStackComposite.layout(true);

		// The undefined engine disables both mode radios and any other engine re-enables them; the
		// disposed checks allow calls after the radio row is gone.
		if( _selectedEngineId.equals( "com.ibm.designer.domino.scripting.undefined" ) ) {
			if( ( _pageLoad != null ) && (! _pageLoad.isDisposed() ) ) {
				_pageLoad.setEnabled( false );
			}
			if ( (_dynamicLoad != null ) && (! _dynamicLoad.isDisposed() ) ) {
				_dynamicLoad.setEnabled( false );
			}
		} else {
			if( ( _pageLoad != null ) && (! _pageLoad.isDisposed() ) ) {
				_pageLoad.setEnabled( true );
			}
			if( ( _dynamicLoad != null ) && (! _dynamicLoad.isDisposed() ) ) {
				_dynamicLoad.setEnabled( true );
			}
		}
	}

	/**
	 * Returns null for an engine whose editor has not been built yet.
	 */
	protected ScriptEditorData getScriptEditorData( String engineId ) {
		return _scriptEditorMap.get( engineId );
	}

	//
	// container class for the script editor panels to be switched between
	//
	protected class ScriptEditorData {
		// the parent control that the script editor hooks to
		public Control editorParent;
		// the editor particpant for this script engine.
		public IScriptingEditorPart scriptEditor;

		public ScriptEditorData( Control editorParent, IScriptingEditorPart scriptEditor ) {
			this.editorParent = editorParent;
			this.scriptEditor = scriptEditor;
		}
	}

	/**
	 * Answers the editor cached for the engine last switched to, or null before any editor was
	 * built.
	 */
	public IScriptingEditorPart getScriptingEditorPart() {
		ScriptEditorData data = getScriptEditorData(  _selectedEngineId );
		if( data != null ) {
			return data.scriptEditor;
		}
		return null;
	}

	protected Composite getScriptEditorContainer() {
		return _editorStackComposite;
	}

	private void updateDescription() {
		if ( useDescription && _descLanguageLabel != null ) {
			String containerDesc = "";
			// Engines not listed here get an empty description. The label exists only when
			// useDescription is true and the language combo row was built.
			if( getSelectedEngineId().equals( "com.ibm.designer.domino.scripting.javascript" ) || getSelectedEngineId().equals( "com.ibm.designer.domino.scripting.javascript_client" ) ) {
				containerDesc = ResourceHandler.getString( "ScriptingDialogUICompositor.str.dialog.script.javascript.desc" );
			} else if( getSelectedEngineId().equals( "com.ibm.workplace.designer.ide.xpath.editor" ) ) {
				containerDesc = ResourceHandler.getString( "ScriptingDialogUICompositor.str.dialog.script.xpath.desc" );
			} else if( getSelectedEngineId().equals( "com.ibm.designer.domino.scripting.el" ) ) {
	    		containerDesc =  ResourceHandler.getString( "ScriptingDialogUICompositor.str.dialog.script.el.desc" );
	    	} else if( getSelectedEngineId().equals( "com.ibm.designer.domino.scripting.undefined" ) ) {
				containerDesc =  ResourceHandler.getString( "ScriptingDialogUICompositor.str.dialog.script.undef.desc" );
			}
			// Laying out the parent again lets the wrapping label resize to the new text length.
			_descLanguageLabel.setText( containerDesc );
			_descLanguageLabel.getParent().layout(true);			
		}
	}

	/**
	 * Replaces the content and data. Once the UI exists, it reselects the matching engine and
	 * rebuilds the editor view so the editor is re-initialised with the new content.
	 */
	public void setScriptContentData(IScriptContent scriptContent, IScriptData scriptData){
		_content = scriptContent;
		_data = scriptData;		
		
		if ( _content != null && _uiInitialized){
			int i = 0;
			for(int j = 0 ; j < _engineIdsList.size() ; j++){
				// No break, so the last matching position wins; with no match i stays 0, e.g. list
				// [A, B] and language B give i = 1.
				if (_content.getPart("language").equals(_engineIdsList.get(j))){
					i = j;
				}
			}
			if ( _languageSelectorCombo){
				_scriptEngineSelectorCombo.select(i);
			}
			updateScriptingEditor();
		}
	}
}
