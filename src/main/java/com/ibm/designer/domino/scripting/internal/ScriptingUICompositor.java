/*
 * Builds a script-editing pane: an optional language combo, a description label and a stack that
 * shows one editor per scripting engine. createScriptingPaneControl must run first, because it
 * creates the combo row and the stack, then loads the engines, which selects an initial engine and
 * builds its editor. Each engine id gets its editor composite built on first selection and cached
 * in _scriptEditorMap, so switching back reuses it and only re-initialises it with the current
 * content and data. Content and data set through updateScriptContentData are shared by every
 * cached editor and by the optional script dialog button.
 */
package com.ibm.designer.domino.scripting.internal;

import com.ibm.commons.swt.SWTLayoutUtils;
import com.ibm.commons.swt.controls.custom.CustomLabel;
import com.ibm.commons.swt.util.FontUtil;
import com.ibm.commons.swt.util.UIUtils;
import com.ibm.designer.domino.constants.log.DesignerLoggerAdapter;
import com.ibm.designer.domino.scripting.IScriptContent;
import com.ibm.designer.domino.scripting.IScriptingEditorPart;
import com.ibm.designer.domino.scripting.LWPDScriptingPlugin;
import com.ibm.designer.domino.scripting.ResourceHandler;
import com.ibm.designer.domino.scripting.ScriptEngineRegistry;
import com.ibm.designer.domino.scripting.api.IScriptData;
import com.ibm.designer.domino.scripting.dialog.ScriptDialog;
import com.ibm.designer.domino.scripting.swt.script.IScriptingPaneUIController;
import com.ibm.designer.domino.scripting.swt.script.IScriptingPaneUIController.IScriptingButtonController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.accessibility.AccessibleListener;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Script pane user interface compositor.
 * This compositor is used to display list of supported scripting languages and allow for scripting
 * editor selection.
 */
public class ScriptingUICompositor extends DefaultScriptingCompositor {
    
    /**
     * Tab identifier values handed to ScriptDialog through tabId; the single-argument constructor
     * leaves tabId at 0.
     */
    public static final short CLIENT_TAB=1;
    public static final short SERVER_TAB=2;
    
    /**
     * Plugin-relative path of the icon shown on the open-script-dialog button.
     */
    private static final String EDITSCRIPT_IMG_PATH = "icons/editScript.gif";
    
    /**
     * Created only when more than one engine id was supplied, so code touching it must tolerate
     * null.
     */
    private Combo _scriptEngineSelectorCombo;
    private Composite _editorStackComposite;
    private StackLayout _editorStackLayout;
    private CustomLabel _descLanguageLabel;
    /**
     * Matches the -1 that Combo.getSelectionIndex returns when nothing is selected, and also marks
     * "no initial engine chosen yet" in loadScriptEngines.
     */
    private static int NO_ENGINE_SELECTION = -1;
    // Map<LanguageIdentifier as String, ScriptEditorData>
    private Map<String, ScriptEditorData> _scriptEditorMap = new HashMap<String, ScriptEditorData>();
    // Map<String, ScriptEngineElement>
    private Map<String, ScriptEngineElement> _displayToEditorMap = new HashMap<String, ScriptEngineElement>();
    /**
     * Id of the engine whose editor is on top of the stack; set in switchEditorToScriptEngine and
     * compared against in the combo listener to ignore reselecting the same engine.
     */
    private String _selectedEngineId;
    /**
     * Raw ids as passed in, including any not registered; positions here can differ from combo
     * positions.
     */
    private String[] _engineIds;
    /**
     * Registered ids only, in the same order as the combo items, so a combo index maps directly
     * into this list.
     */
    private List<String> _engineIdsList;
    private ModifyListener _modListener;
    /**
     * Read only when an editor composite is first built, so changing it later does not affect
     * editors already cached.
     */
    private boolean _useDialogButton = true;
    private Button _openScriptDialogBtn;
    private Image imageForScriptEditorDialog = null;
    private short tabId;
    /**
     * Uses the default tabId of 0.
     */
    public ScriptingUICompositor(IScriptingPaneUIController uiController) {
        super(uiController);
        _engineIdsList = new ArrayList<String>();
    }
    public ScriptingUICompositor(IScriptingPaneUIController uiController,short tabId){
    	super(uiController);
    	this.tabId = tabId;
    	_engineIdsList = new ArrayList<String>();
    }
    
    public void createScriptingPaneControl(Composite parent, ModifyListener modListener,
            String[] engineIds) {
        // A null engine list falls back to the server-side JavaScript engine alone, which also
        // means no combo is created.
        _engineIds = engineIds;
        if (_engineIds == null) {
            _engineIds = new String[] { "com.ibm.designer.domino.scripting.javascript" }; // Default is JS if no language
                                           // was set as input
        }
        _modListener = modListener;
        
        // Composite to hold all the designerScripting UI-elements
        addScriptingCombo(parent);
        
        // This is the stack composite, where each stack contains a UI for one of the script editors.
        // The top control of the stack will be set according to the script type
        _editorStackComposite = new Composite(parent, SWT.NONE);
        _editorStackLayout = new StackLayout();
        _editorStackLayout.marginHeight = 0;
        _editorStackLayout.marginWidth = 0;
        _editorStackComposite.setLayout(_editorStackLayout);
        GridData gData = SWTLayoutUtils.createGDFill();
        gData.horizontalSpan = 3;
        _editorStackComposite.setLayoutData(gData);
        
        // Must run after the stack composite exists, since loading ends by switching to an editor,
        // and switchEditorToScriptEngine returns early while the container is null.
        loadScriptEngines(_engineIds);
        UIUtils.setInfoHelp(getScriptEditorContainer(),
                "com.ibm.designer.domino.ui.doc.designerScripting"); // $NON-NLS-1$
    }
    
    /*
     * Load the specified script engines and fill the combo with the engines display names.
     * @param engineIds
     */
    private void loadScriptEngines(String[] engineIds) {
        // Walks the ids, keeps those the registry knows, fills the combo and _engineIdsList in
        // parallel, and picks the engine whose id equals the content's "language" part; e.g. ids
        // [A, X, B] with X unregistered and language B gives list [A, B], so B gets index 1.
        int count;
        int firstEngineId = NO_ENGINE_SELECTION;
        int sortedIndex = 0;
        
        for (count = 0; count < engineIds.length; count++) {
            ScriptEngineElement element = ScriptEngineRegistry.getInstance().findEngine(
                    engineIds[count]);
            if (element == null) {
                // The engine is not registered, skip it
                continue;
            }
            
            if (_scriptEngineSelectorCombo != null) {
                _scriptEngineSelectorCombo.add(element.getEngineName());
            }
            _displayToEditorMap.put(element.getEngineName(), element);
            // sortedIndex equals the number of ids added so far, so on a fresh list this appends
            // in input order.
            _engineIdsList.add(sortedIndex++, engineIds[count]);
            
            // Only the first matching engine is taken; with no content, or no match, the selection
            // stays unset here.
            if (_content != null && firstEngineId == NO_ENGINE_SELECTION) {
                if (element.getEngineId().equals(_content.getPart("language"))) {
                    // This stores the index into _engineIdsList, which matches the combo index
                    // even when an earlier id was skipped.
                    firstEngineId = sortedIndex - 1;
                }
            }
        }
        
        if (firstEngineId == NO_ENGINE_SELECTION) {
            // Default to first engine
            firstEngineId = 0;
        }
        if (_scriptEngineSelectorCombo != null) {
            // With one registered engine or fewer the combo is absent and the selection is implied
            // by getSelectedEngineId instead.
            _scriptEngineSelectorCombo.select(firstEngineId);
            
        }
        // Builds or shows the editor for the selected engine and refreshes the description label.
        updateScriptingEditor();
    }
    
    /**
     * Returns the current editor's control when that control is IAdaptable, otherwise null.
     */
    public IAdaptable getJSEditorControl() {
        IAdaptable jseditor = null;
        if (_scriptEditor != null) {
            Control ctl = _scriptEditor.getEditorControl();
            if (ctl instanceof IAdaptable) {
                jseditor = (IAdaptable) ctl;
            }
        }
        return jseditor;
    }
    
    /**
     * Stores content and data for later editor switches and the dialog button; the visible editor
     * is re-initialised only when content is non-null and an editor exists.
     */
    public void updateScriptContentData(IScriptContent content, IScriptData data) {
        _content = content;
        _data = data;
        if (content != null && _scriptEditor != null) {
            
            _scriptEditor.init(content, data);
            
        }
        
    }
    
    /**
     * Creates the UI to display the scripting engines in a combo.
     */
    protected void addScriptingCombo(Composite parent) {
        // Composite to hold all the designerScripting UI-elements
        Composite scriptingUIComposite = new Composite(parent, SWT.NONE);
        // add a left margin to fix the combo position
        GridLayout scriptingUIGridLayout = new GridLayout(3, false);
        scriptingUIGridLayout.marginLeft = 5;
        scriptingUIComposite.setLayout(scriptingUIGridLayout);
        
        // A single engine needs no chooser, so only the description label is added in that case.
        if (_engineIds.length > 1) {
            // Adding the two controls which display a designerScripting combo
            // Label for different languages
            Label langLabel = new Label(scriptingUIComposite, SWT.WRAP);
            langLabel.setFont(FontUtil.getBoldFont(langLabel));
            langLabel
                    .setText(ResourceHandler
                            .getString("ScriptingUICompositor.str.scripting.language.label"));
            /*
             * Combo box with all scripting languages
             */
            _scriptEngineSelectorCombo = new Combo(scriptingUIComposite, SWT.READ_ONLY);
            _scriptEngineSelectorCombo.addSelectionListener(new SelectionAdapter() {
                
                public void widgetSelected(SelectionEvent e) {
                    // Reselecting the engine already shown does nothing, which avoids
                    // re-initialising the editor and notifying the controller needlessly.
                    if (_selectedEngineId.equals(getSelectedEngineId())) {
                        return;
                    }
                    
                    updateScriptingEditor();
                    // The controller is told only after the stack has switched, so it sees the new
                    // editor in place.
                    _uiController.scriptEditorChanged(getSelectedEngineId());
                }
            });
        }
        
        // Label for a description of the selected script editor
        _descLanguageLabel = new CustomLabel(scriptingUIComposite, SWT.WRAP, "scripting.engine.label");
        
    }
    
    /**
     * With zero registered engines it logs a warning and returns null; with one it returns that id
     * without touching the combo; with more, the combo exists because _engineIds had more entries
     * than the list, and its index maps into _engineIdsList.
     */
    protected String getSelectedEngineId() {
        if (_engineIdsList.size() == 0) {
            if (DesignerLoggerAdapter.SCRIPTING_LOG.isWarnEnabled()) {
                DesignerLoggerAdapter.SCRIPTING_LOG.warnp(this, "getSelectedEngineId",
                        "No scripting engine found!", new Object[] {});
            }
            return null;
        } else if (_engineIdsList.size() == 1) {
            return _engineIdsList.get(0);
        } else {
            int idx = _scriptEngineSelectorCombo.getSelectionIndex();
            if (idx == NO_ENGINE_SELECTION) {
                return null;
            }
            return _engineIdsList.get(idx);
        }
    }
    
    /**
     * Re-selects engineId in the combo by its position in the raw _engineIds array; if the id is
     * not found, i ends equal to the array length.
     */
    protected void cancelChangeScript(String engineId) {
        int i;
        for (i = 0; i < _engineIds.length; ++i) {
            if (engineId.equals(_engineIds[i])) {
                break;
            }
        }
        if (_scriptEngineSelectorCombo != null) {
            _scriptEngineSelectorCombo.select(i);
        }
    }

    /**
     * Does nothing when no engine is selected or the registry no longer finds the selected id.
     */
    protected void updateScriptingEditor() {
        String newSelectedEngineId = getSelectedEngineId();
        if (newSelectedEngineId == null) {
            // No engines found.
            return;
        }
        
        ScriptEngineElement engine = ScriptEngineRegistry.getInstance().findEngine(
                newSelectedEngineId);
        int currentStep = 0;
        if (engine != null) {
            boolean forceInit = false;
            // currentStep is always 0 here and forceInit is false, so a found engine always leads
            // to a switch and a description update.
            if (currentStep == 0) {
                switchEditorToScriptEngine(engine, forceInit);
                updateDescription();
            }
        }
    }
    
    /*
     * Switch the editor
     */
    protected void switchEditorToScriptEngine(ScriptEngineElement scriptEngine, boolean force) {
        // Guards against calls before createScriptingPaneControl has built the stack.
        if (getScriptEditorContainer() == null) {
            return;
        }
        _selectedEngineId = scriptEngine.getEngineId();
        ScriptEditorData scriptEditorData = getScriptEditorData(_selectedEngineId);
        // A cached entry is reused; a new composite and editor are built only the first time an
        // engine is chosen.
        if (scriptEditorData == null || scriptEditorData.editorParent == null) {
            Composite contentComposite = new Composite(_editorStackComposite, SWT.NONE);
            contentComposite.setLayout(SWTLayoutUtils.createLayoutNoMarginDefaultSpacing(3));
            contentComposite.setBackground(contentComposite.getDisplay().getSystemColor(
                    SWT.COLOR_LIST_BACKGROUND));
            GridData data = new GridData();
            data.horizontalAlignment = GridData.FILL;
            data.verticalAlignment = GridData.FILL;
            data.grabExcessHorizontalSpace = true;
            data.grabExcessVerticalSpace = true;
            data.horizontalSpan = 3;
            contentComposite.setLayoutData(data);
            
            IScriptingEditorPart editor = null;
            // The editor class comes from the engine's "scriptingEditor" extension attribute; any
            // failure is logged and leaves editor null, so no entry is cached for that engine.
            try {
                editor = (IScriptingEditorPart) scriptEngine
                        .createExecutableExtension("scriptingEditor");
            } catch (Exception ex) {
                if (DesignerLoggerAdapter.SCRIPTING_LOG.isErrorEnabled()) {
                    DesignerLoggerAdapter.SCRIPTING_LOG.errorp(this, "switchEditorToScriptEngine",
                            "Failed to create editor for {0}",
                            new Object[] { scriptEngine.getEngineName() });
                }
            }
            
            if (editor != null) {
                editor.createEditorControl(contentComposite, _uiController);
                editor.addModifyListener(_modListener);
                // Only a successfully created editor is wrapped and cached, and the modify
                // listener is attached once per editor at creation.
                scriptEditorData = new ScriptEditorData(contentComposite, editor);
            }
            
            if (scriptEditorData != null) {
                _scriptEditorMap.put(_selectedEngineId, scriptEditorData);
            }
            
            // The button goes into the same content composite as the editor and is added even when
            // the editor could not be created.
            if (_useDialogButton) {
            	// The image is created from the plugin's descriptor and released by the dispose
            	// listener below.
            	imageForScriptEditorDialog = LWPDScriptingPlugin.getImageDescriptor(EDITSCRIPT_IMG_PATH).createImage();
                _openScriptDialogBtn=new Button(contentComposite,SWT.NONE);
                _openScriptDialogBtn.setImage(imageForScriptEditorDialog);
                _openScriptDialogBtn.setToolTipText(ResourceHandler.getString("ScriptingUICompositor.OpenScriptDialog"));
                // Supplies only an accessible name, the same text as the tooltip, so screen
                // readers can announce the image-only button.
                _openScriptDialogBtn.getAccessible().addAccessibleListener(new AccessibleListener() {
    				
    				@Override
    				public void getName(AccessibleEvent e) {
    				    e.result = ResourceHandler.getString("ScriptingUICompositor.OpenScriptDialog");
    				}
    				
    				@Override
    				public void getKeyboardShortcut(AccessibleEvent e) {
    					
    				}
    				
    				@Override
    				public void getHelp(AccessibleEvent e) {
    					
    				}
    				
    				@Override
    				public void getDescription(AccessibleEvent e) {
    					
    				}
    			});
                GridData gd=new GridData();
                gd.verticalAlignment= SWT.TOP;
                _openScriptDialogBtn.setLayoutData(gd);
                _openScriptDialogBtn.addSelectionListener(new SelectionListener() {
                    
                    public void widgetSelected(SelectionEvent e) {
                        // Do backup incase cancel button is pressed
                    	String backup = _content.getPart("text");
                    	ScriptDialog sd = new ScriptDialog(_openScriptDialogBtn.getShell(),_content,_data,tabId);
                    	
                		if(sd.open() == Window.OK){
                			IScriptContent content =  sd.getScriptContent();  
                			// buttonUsedToSetValue brackets the value hand-off and the editor
                			// re-init, so the controller can tell these changes come from the
                			// dialog rather than typing.
                			if(_uiController instanceof IScriptingButtonController){
                				((IScriptingButtonController)_uiController).buttonUsedToSetValue(true);
                				((IScriptingButtonController)_uiController).valueFromDialog(content.getExpression());
                			}
                			if(_scriptEditor != null)
                				_scriptEditor.init(content, _data);
            				if(_uiController instanceof IScriptingButtonController){
    	                		((IScriptingButtonController)_uiController).buttonUsedToSetValue(false);
    	                	}
                		}
                		else {
                			// Reloading the backup incase cancel button is clicked.
                        	_content.setPart("text",backup);
                		}
                    }
                    
                    public void widgetDefaultSelected(SelectionEvent e) {
                    }
                });
                _openScriptDialogBtn.addDisposeListener(new DisposeListener() {
                    
                    public void widgetDisposed(DisposeEvent e) {
                        // Frees the image held in the field when the button goes away; the check
                        // avoids disposing it twice.
                        if (imageForScriptEditorDialog != null
                                && !imageForScriptEditorDialog.isDisposed()) {
                            imageForScriptEditorDialog.dispose();
                        }
                    }
                });
            }
            
        }
        
        // Every switch re-initialises the chosen editor with the current content, so a cached
        // editor picks up content set since it was last shown.
        if (scriptEditorData != null) {
            if (_content != null) {
                scriptEditorData.scriptEditor.init(_content, _data);
            }
            _scriptEditor = scriptEditorData.scriptEditor;
        }
        
        // An engine whose editor failed to create has no cache entry, so the previous top control
        // stays visible.
        if (_scriptEditorMap.get(_selectedEngineId) != null) {
            _editorStackLayout.topControl = _scriptEditorMap.get(_selectedEngineId).editorParent;
        }
        
        // Re-lays out the stack so the new top control is shown.
        _editorStackComposite.layout(true);
    }
    
    protected ScriptEditorData getScriptEditorData(String scriptEngineId) {
        return _scriptEditorMap.get(scriptEngineId);
    }
    
    /**
     * Pairs an editor's wrapping composite, used as the stack's top control, with the editor part
     * itself.
     */
    protected class ScriptEditorData {
        public Control editorParent;
        public IScriptingEditorPart scriptEditor;
        
        public ScriptEditorData(Control editorParent, IScriptingEditorPart scriptEditor) {
            this.editorParent = editorParent;
            this.scriptEditor = scriptEditor;
        }
    }
    
    /**
     * Returns the cached editor for the currently selected engine, or null when none was created.
     */
    public IScriptingEditorPart getScriptingEditorPart() {
        ScriptEditorData scriptEditorData = getScriptEditorData(_selectedEngineId);
        
        if (scriptEditorData != null) {
            return scriptEditorData.scriptEditor;
        } else {
            return null;
        }
    }
    
    protected Composite getScriptEditorContainer() {
        return _editorStackComposite;
    }
    
    /*
     * update the description field based on Content Language
     */
    protected void updateDescription() {
        String desc = "";
        if (getSelectedEngineId().equals("com.ibm.designer.domino.scripting.javascript")) {

            desc = ResourceHandler
                    .getString("ScriptingUICompositor.str.events.script.javascript.desc");

        } else if (getSelectedEngineId().equals("com.ibm.workplace.designer.ide.xpath.editor")) {

            desc = ResourceHandler.getString("ScriptingUICompositor.str.dialog.script.xpath.desc");
        }
        else if (getSelectedEngineId().equals("com.ibm.designer.domino.scripting.el")) {
			desc = ResourceHandler
					.getString("ScriptingUICompositor.str.dialog.script.el.desc");
        }
        else if (getSelectedEngineId().equals("com.ibm.designer.domino.scripting.javascript_client")) {
			desc = ResourceHandler
					.getString("ScriptingUICompositor.WriteaclientsideJavaScriptexpress"); 
		}
        // Guards against a null resource string.
        if (desc != null) {
            _descLanguageLabel.setText(desc);
            // set the size of the description label relative to the parent width
            if (_editorStackComposite != null && !_editorStackComposite.isDisposed()) {
                GridData gData = new GridData();
                // Width hint is seven ninths of the parent's preferred width using integer
                // division; e.g. a width of 455 gives 455/9 = 50, times 7 = 350.
                gData.widthHint = ((_editorStackComposite.getParent().computeSize(SWT.DEFAULT,
                        SWT.DEFAULT).x / 9) * 7);
                _descLanguageLabel.setLayoutData(gData);
                // Lays out the label's grandparent so the new text and width hint take effect on
                // the whole row.
                _descLanguageLabel.getParent().getParent().layout(true);
                
            }
        }
    }

    /**
     * Must be called before the editors are built to take effect, since it is read only when an
     * editor composite is first created.
     */
    public void setUseDialogButton(boolean show) {
        _useDialogButton = show;
    }
    
    /*
     * Dispose the compositor 
     */
    public void dispose() {
        // Dispose references.
        if (_scriptEditorMap != null) {
            _scriptEditorMap.clear();
        }
        if (_displayToEditorMap != null) {
            _displayToEditorMap.clear();
        }
        if (_engineIdsList != null) {
            _engineIdsList.clear();
        }
        _modListener = null;
        
        super.dispose();
    }
    
    
    
}
