/*
 * Builds a two-pane scripting editor: a horizontal sash whose left pane is a tab folder of
 * scripting selectors and whose right pane holds a script editor built by a pane compositor.
 * createContents must be called after construction; it adds exactly two sash children and then
 * restores sash weights from the plugin preference store, falling back to defaults. Selector tabs
 * are kept in a list that is cleared whenever a different id reaches updateSelectors, and
 * addScriptingSelector reuses a tab whose creator id matches. The form is its own selector
 * container and pane controller, sending adapter lookups to the wrapped adaptable first and then
 * to the compositor's editor part.
 */
package com.ibm.designer.domino.scripting.internal;

import com.ibm.commons.swt.SWTLayoutUtils;
import com.ibm.commons.swt.SWTUtils;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.scripting.IScriptContent;
import com.ibm.designer.domino.scripting.IScriptingEditorPart;
import com.ibm.designer.domino.scripting.LWPDScriptingPlugin;
import com.ibm.designer.domino.scripting.dialog.ScriptDialog;
import com.ibm.designer.domino.scripting.internal.jscript.IHelpCallBack;
import com.ibm.designer.domino.scripting.model.IScriptingUnit;
import com.ibm.designer.domino.scripting.swt.script.GridAdapter;
import com.ibm.designer.domino.scripting.swt.script.IScriptingPaneUICompositor;
import com.ibm.designer.domino.scripting.swt.script.IScriptingPaneUIController;
import com.ibm.designer.domino.scripting.swt.script.IScriptingSelector;
import com.ibm.designer.domino.scripting.swt.script.IScriptingSelectorContainer;

import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.wst.jsdt.core.IJavaScriptElement;

public class ScriptingForm extends SashForm implements IScriptingSelectorContainer, IScriptingPaneUIController {
	/**
	 * Tabs created by addScriptingSelector, in creation order; updateSelectors disposes and
	 * empties them together.
	 */
	private Vector<CTabItem> selectors = new Vector<CTabItem>();
    /**
     * Id from the last updateSelectors call that changed it; a repeated id leaves the existing
     * tabs in place.
     */
    private String scriptEngineId;
	private CTabFolder _tabFolder;
    private IScriptingPaneUICompositor _uiCompositor;
    private IAdaptable _uiController;
    private IFile _file;
    /**
     * Re-entry guard for getAdapter, so an editor part that asks this form for an adapter cannot
     * loop back forever.
     */
    private boolean recursiveCall = false;
    
    private static final String SASH_WEIGHT_X = ".scriptingFrom.sashweightx";
    private static final String SASH_WEIGHT_Y = ".scriptingFrom.sashweighty";
    /**
     * Left and right pane weights, so by default the tab folder gets 30 parts and the editor 70
     * parts of the width.
     */
    private static final int[] SASH_WEIGHTS = new int[]{30,70};
	
    public ScriptingForm(Composite parent,IAdaptable adaptable) {
		super(parent,SWT.HORIZONTAL);
		// SashForm's public divider width, in pixels.
		SASH_WIDTH=2;
		this._uiController = adaptable;
	}

    protected int[] getDefaultSashWeights() {
        return SASH_WEIGHTS;
    }
    
    /**
     * The dispose listener is registered before the panes exist. The left pane must be created
     * before the right one because SashForm weights follow child order, and setWeights needs
     * exactly one weight per child.
     */
    public void createContents(){
	    setLayout(SWTLayoutUtils.createLayoutNoMarginNoSpacing(1));
	    setLayoutData(createFillGridData());
	    this.addDisposeListener(new DisposeListener() {
        public void widgetDisposed(DisposeEvent e) {
            // Removes itself first so the listener runs once, then stores the current left and
            // right weights under the preference id.
            ScriptingForm.this.removeDisposeListener(this);
            int[] weights = getWeights();
            LWPDScriptingPlugin.getDefault().getPreferenceStore().setValue(getPreferenceId()+SASH_WEIGHT_X, weights[0]);
            LWPDScriptingPlugin.getDefault().getPreferenceStore().setValue(getPreferenceId()+SASH_WEIGHT_Y, weights[1]);
            ScriptingForm.this.dispose();
        }
        });
		createLeftContents();
		createRightContents();
        
        if(getPreferenceId() != null) {
        	int[] sashWeights = new int[2];
            int size = LWPDScriptingPlugin.getDefault().getPreferenceStore().getInt(getPreferenceId()+SASH_WEIGHT_X);
            int growth = LWPDScriptingPlugin.getDefault().getPreferenceStore().getInt(getPreferenceId()+SASH_WEIGHT_Y);
  
        	// getInt gives 0 for a key that was never set, so 0 and 0 counts as no saved layout;
        	// the defaults are then used and written back for later runs.
        	if(size == 0 && growth == 0) {
    	        int[] weights = getDefaultSashWeights();
    	        // A subclass may return null or the wrong number of weights; the two-element
    	        // constant is used instead.
    	        if(weights== null || weights.length != 2) {
    	        	weights = SASH_WEIGHTS;
    	        }
    	        sashWeights[0] = weights[0];
    	        sashWeights[1] = weights[1];
    	        LWPDScriptingPlugin.getDefault().getPreferenceStore().setValue(getPreferenceId()+SASH_WEIGHT_X, sashWeights[0]);
                LWPDScriptingPlugin.getDefault().getPreferenceStore().setValue(getPreferenceId()+SASH_WEIGHT_Y, sashWeights[1]);
        	} else {
                sashWeights[0] = size;
                sashWeights[1] = growth;
       		}
            
            setWeights(sashWeights);        	
        } else {
        	setWeights(getDefaultSashWeights());
        }
	}


    protected void createLeftContents() {
        // One composite wraps the tab folder, so the left pane adds exactly one child to the sash.
        Composite tree = new Composite(this,SWT.NULL);
        tree.setLayout(SWTLayoutUtils.createFillLayoutNoMarginNoSpacing(true));
        _tabFolder = new CTabFolder(tree,SWT.BORDER);
        // Hook for subclasses, run before the selection listener is added and before any tabs
        // exist.
        customizeTabFolder(_tabFolder);
        _tabFolder.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent event) {
        		handleTabSelected();
        	}
        	
        });
        // Hook for subclasses to add their own tabs; handleTabSelected also handles tabs whose
        // control is a GridAdapter.
        createExtraTabs(_tabFolder);
    }
    
    protected void customizeTabFolder(CTabFolder tabFolder) {
    	
    }
	
	protected void createExtraTabs(CTabFolder tabFolder) {
		
	}

	/**
	 * Returns null when the folder was never created or has been disposed, and also for a null
	 * selector; otherwise the new tab shows the selector under its creator's title.
	 */
	public CTabItem addTabFolder(final SASelector selector) {
	    if(_tabFolder == null || selector == null) {
	        return null;
	    }
		CTabItem item = new CTabItem(_tabFolder, SWT.NULL);
		item.setText(selector.getTabTitle());
		item.setControl(selector);
		
	    return item;
	}
	
	/**
	 * Runs on user tab selection, and is called directly after setting the first selection,
	 * because a programmatic setSelection fires no selection event. A selector's creator is
	 * refreshed; then any GridAdapter, selectors included, creates its controls, and the tab is
	 * laid out again when that call returns true.
	 */
	private void handleTabSelected() {
		int index = _tabFolder.getSelectionIndex();
		CTabItem item = _tabFolder.getItem(index);
		if(item != null) {
			Control c = item.getControl();
			if(c instanceof SASelector) {
				((SASelector)c).controlCreator.refresh();
			}
			if(c instanceof GridAdapter) {
				if(((GridAdapter)c).createControls()) {
					((GridAdapter)c).layout(true);
				}
			}
			
		}
	}



	protected GridData createFillGridData() {
        return SWTLayoutUtils.createGDFill();
    }
    
    /**
     * The compositor builds the editor inside a three-column composite, getting the no-op modify
     * listener and the list of engine ids.
     */
    protected void createRightContents() {
        Composite scriptContent = createScriptEditorComposite(this);
        getScriptingPaneUICompositor().createScriptingPaneControl(scriptContent, getModifyListener(), getScriptEngineIds());
    }
    
    
    /**
     * On a new id, each tab that is still alive has its control disposed before the tab itself,
     * then the list is emptied. A repeated id returns early and keeps the current tabs.
     */
    public void updateSelectors(final String scriptEngId) {
    	if(StringUtil.equals(this.scriptEngineId, scriptEngId)) {
    		return;
    	}
        this.scriptEngineId = scriptEngId;
		CTabItem item = null;
		for(int i=0;i<selectors.size();i++) {
			item = selectors.get(i);
			if(item.isDisposed()) {
				continue;
			}
			Control c = item.getControl();
			if(c != null) {
				c.dispose();
			}
			item.dispose();
		}
		selectors.removeAllElements();
    }

	/**
	 * Tab page whose content, title and image all come from a ControlCreator; the creator id is
	 * how addScriptingSelector finds an existing tab.
	 */
	private class SASelector extends GridAdapter implements IScriptingSelector {
		private ControlCreator controlCreator;
		
        public SASelector(Composite parent, ControlCreator controlCreator) {
			super(parent, 0, GridData.FILL_BOTH);
			this.controlCreator = controlCreator;
		}
        
        public String getControlCreatorId() {
        	return controlCreator.getId();
        }

        public boolean isValid() {
            return !this.isDisposed();
        }

		@Override
        protected void createGroupArea() {
			this.setLayout(SWTLayoutUtils.createFillLayoutNoMarginNoSpacing(true));
			controlCreator.createGroupArea(this);
			SWTUtils.setBackgroundColor(this);
		}

		public String getTabTitle() {
			return controlCreator.getTitle();
		}

		/**
		 * Set while asking the dialog form for its size, because that call measures this selector
		 * again and would otherwise recurse.
		 */
		boolean computing;
		@Override
		public Point computeSize(int wHint, int hHint, boolean changed) {
			Point estSize = super.computeSize(wHint, hHint,changed);
			if(computing) {
				return estSize;
			}
			Composite parent = this.getParent();
			while(parent != null && !parent.isDisposed()) {
				if(parent instanceof ScriptDialog.ScriptDialogForm) {
					computing = true;
					Point sp = parent.computeSize(-1, -1);
					computing = false;
					// The active shell's monitor is used, or this widget's own shell when no shell
					// is active.
					Rectangle bounds = (this.getDisplay().getActiveShell() != null ? this.getDisplay().getActiveShell() : this.getShell()).getMonitor().getBounds();
					Rectangle rec = parent.getBounds();
					Point p = parent.toDisplay(rec.x, rec.y);
					if(sp.y+p.y > (bounds.y + bounds.height - 40)) {
						estSize.y = bounds.height - 345 - bounds.y;
					}
					if(sp.x+p.x >(bounds.x+bounds.width - 30)) {
						estSize.x = bounds.width-200-bounds.x;
					}
					break;
				}
				parent = parent.getParent();
			}
			return estSize;
		}
		public Image getTabImage() {
			return controlCreator.getImage();
		}
        @Override
        public void layout() {
            super.layout();
        }
        @Override
        public void layout(boolean changed) {
            super.layout(changed);
        }
        @Override
        public void layout(boolean changed, boolean all) {
            super.layout(changed, all);
        }
        
        
	}
	
	
	/**
	 * The tabId argument goes to updateSelectors as the engine id, so a change in it first removes
	 * all existing tabs. A tab whose selector, directly or as the content of a ScrolledComposite,
	 * has the same creator id is returned as is; otherwise a new tab is added.
	 */
	public IScriptingSelector addScriptingSelector(final String tabId,
			final IScriptingSelector.ControlCreator controlCreator) {
        updateSelectors(tabId);
        SASelector gridAdapter = null;
		for(int i=0;i<selectors.size();i++) {
			CTabItem item = selectors.get(i);
			SASelector second = null;
			if(item.getControl() instanceof SASelector) {
				second = (SASelector)item.getControl();
			} else if(item.getControl() instanceof ScrolledComposite) {
				if(((ScrolledComposite)item.getControl()).getContent() instanceof SASelector) {
					second = (SASelector)((ScrolledComposite)item.getControl()).getContent();
				}	
			}
			if(second != null && controlCreator.getId().equals(second.getControlCreatorId())) {
				return second;
			}
		}
		gridAdapter = new SASelector(_tabFolder,controlCreator);
		selectors.add(addTabFolder(gridAdapter));
		// If nothing is selected yet, the first tab is shown and its content refreshed or built at
		// once.
		if(_tabFolder != null && _tabFolder.getSelectionIndex() == -1) {
			//select the first tab
			_tabFolder.setSelection(0);
			handleTabSelected();
		}
		return gridAdapter;
	}
	
	
    public Object getAdapter(Class adapter) {
        Object obj = null;
        // IJavaScriptElement is never asked of the wrapped adaptable; it is looked up only through
        // the editor part.
        if (adapter != IJavaScriptElement.class)
            obj = _uiController == null ? null: _uiController.getAdapter(adapter);
        // The finally block resets the guard even when the editor part throws.
        if (obj == null && !recursiveCall) {
            try {
                recursiveCall = true;
                if (this.getScriptingPaneUICompositor() != null) {
                    IScriptingEditorPart epart = getScriptingPaneUICompositor().getScriptingEditorPart();
                    if (epart != null && epart.getEditorPart()!=null)
                        obj = epart.getEditorPart().getAdapter(adapter);
                }
            } finally {
                recursiveCall = false;
            }
        }
        return obj;
    }

    @Override
    public void markStateManagerDirty(boolean dirty) {
        
    }

    public IScriptingUnit getScriptingUnit() {
        return null;
    }

    public IScriptContent getScriptContent() {
        return null;
    }

    public IScriptingSelectorContainer getScriptSelectorContainer() {
        return this;
    }

    public IHelpCallBack getHelpCallback() {
        return null;
    }

    @Override
    public void scriptEditorChanged(String scriptEngineId) {
        
    }

    /**
     * Built lazily. getScriptSelectorContainer returns this form, so the factory method below
     * supplies it unless a subclass overrides that method; a null result falls back to a plain
     * ScriptingUICompositor.
     */
    public IScriptingPaneUICompositor getScriptingPaneUICompositor() {
        if (_uiCompositor == null) {
            if (this.getScriptSelectorContainer() != null)
                _uiCompositor = this.getScriptSelectorContainer().createScriptingPaneUICompositor(this);
            if (_uiCompositor == null)
                _uiCompositor = new ScriptingUICompositor(this);
        }
        return _uiCompositor;
    }

    public IScriptingPaneUICompositor createScriptingPaneUICompositor(IScriptingPaneUIController uiController) {
        return new ScriptingUICompositor(uiController);
    }

    public String[] getScriptEngineIds() {

        // Engine ids handed to the compositor when the editor pane is created.
        return new String[] {"com.ibm.designer.domino.scripting.javascript",
                "com.ibm.workplace.designer.ide.xpath.editor", "com.ibm.designer.domino.scripting.javascript_client" };
    }

    public ModifyListener getModifyListener() {
        ModifyListener listener = new ModifyListener() {
            public void modifyText(ModifyEvent e) {

            }
        };
        return listener;
    }

    private Composite createScriptEditorComposite(Composite parent) {
        Composite scriptEditorComposite = new Composite(parent, SWT.NONE);
        scriptEditorComposite.setLayout(SWTLayoutUtils.createLayoutNoMarginNoSpacing(3));
        scriptEditorComposite.setLayoutData(SWTLayoutUtils.createGDFill());
        return scriptEditorComposite;
    }
    /**
     * Null means sash weights are neither read nor saved under a preference key; subclasses return
     * a key prefix to keep the layout between uses.
     */
    public String getPreferenceId() {
    	return null;
    }
    
    /**
     * References are dropped before the widget is disposed; the folder reference is cleared only
     * afterwards, after which addTabFolder returns null.
     */
    public void dispose() {
        if(selectors != null) {
            selectors.clear();
        }
        _uiCompositor = null;
        _uiController = null;
        super.dispose();
        _tabFolder = null;
    }


}
