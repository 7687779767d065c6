/*
 * An SWT composite that edits the tree of simple-action elements for the event being edited. It
 * shows a two-column tree viewer with add, add group, edit and delete buttons above it and move up
 * and down buttons beside it, plus cut, copy, paste, delete and move actions in a context menu and
 * in the view site's handler service. The host form drives it: newElement binds the content
 * provider, command stack and dialog builder to the form's events data, and newEvent sets the tree
 * input to the current property. The content provider reports model changes through
 * _modelListener, which refreshes the changed branch, reselects and recomputes enablement through
 * checkSelection. dispose deactivates the handlers and drops every reference.
 */
package com.ibm.designer.domino.xsp.internal.events.simpleactions;

import com.ibm.commons.swt.SWTLayoutUtils;
import com.ibm.commons.swt.SWTUtils;
import com.ibm.commons.swt.controls.custom.CustomTree;
import com.ibm.commons.swt.controls.custom.CustomTreeColumn;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.internal.editors.complex.ComplexPropertyDialog;
import com.ibm.designer.domino.xsp.internal.events.EventsComposite;
import com.ibm.designer.domino.xsp.internal.events.EventsForm;
import com.ibm.designer.domino.xsp.internal.events.simpleactions.uiactions.AddSimpleActionAction;
import com.ibm.designer.domino.xsp.internal.events.simpleactions.uiactions.AddSimpleActionGroupAction;
import com.ibm.designer.domino.xsp.internal.events.simpleactions.uiactions.CopyAction;
import com.ibm.designer.domino.xsp.internal.events.simpleactions.uiactions.CutAction;
import com.ibm.designer.domino.xsp.internal.events.simpleactions.uiactions.DeleteAction;
import com.ibm.designer.domino.xsp.internal.events.simpleactions.uiactions.PasteAction;
import com.ibm.designer.domino.xsp.internal.events.simpleactions.uimodel.SimpleActionElement;
import com.ibm.designer.domino.xsp.internal.model.util.ElementModel;
import com.ibm.designer.domino.xsp.internal.model.util.IElementModelListener;
import com.ibm.designer.domino.xsp.internal.model.util.actions.MoveDownAction;
import com.ibm.designer.domino.xsp.internal.model.util.actions.MoveUpAction;
import com.ibm.designer.domino.xsp.internal.model.util.commands.MoveDownCommand;
import com.ibm.designer.domino.xsp.internal.model.util.commands.MoveUpCommand;
import com.ibm.designer.domino.xsp.registry.RegistryContentsUtil;
import com.ibm.designer.domino.xsp.utils.ImagesUtil;

import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Simple actions editor. Work closely with SimpleActionsContentProvider model
 * 
 */
public class SimpleActionsEditor extends EventsComposite implements IAdaptable {

	// GUI
	private TreeViewer _treeViewer;
	/**
	 * Created with _modelListener so that model changes come back to this editor, and returned by
	 * getAdapter to callers that need the model.
	 */
	private SimpleActionsContentProvider _contentProvider;
	private SimpleActionsLabelProvider _labelProvider;
	private Button _downBtn;
	private Button _upBtn;
	private Button _addBtn;
	private Button _addGroupBtn;
	private Button _delButton;
	private Button _editBtn;
	/**
	 * Stays null until newElement finds a project; launchEdit and both add actions take it from
	 * this field.
	 */
	private SimpleActionDialogBuilder _builder;
	/**
	 * Host form that supplies the view site, events data and platform tab index; it is nulled in
	 * dispose.
	 */
	private EventsForm _form;
    /**
     * These actions are created only when the form has a view site, so they may stay null; the
     * setEnabled overloads below check for that.
     */
    private PasteAction _pasteAction;
    private CopyAction _copyAction;
    private CutAction _cutAction;
    private DeleteAction _deleteAction;
    private MoveUpAction _moveUpAction;
    private MoveDownAction _moveDownAction;
    /**
     * Recomputed on every launchEdit from the platform tab; tab 0 means client side.
     */
    private boolean _isClientSideSimpleAction = false;
    /**
     * Activations are kept so that dispose can hand each one back to the handler service.
     */
    private IHandlerActivation _pasteActionHandler;
    private IHandlerActivation _copyActionHandler;
    private IHandlerActivation _cutActionHandler;
    private IHandlerActivation _deleteActionHandler;
    private IHandlerActivation _moveUpActionHandler;
    private IHandlerActivation _moveDownActionHandler;

    /**
     * The tree takes column 1 and spans two rows, so the up and down buttons stack in column 2
     * beside it.
     */
    private static final int NUM_EDITOR_COLS = 2;
    /**
     * Match the creation order of the tree columns: the action column first, then the arguments
     * column.
     */
    public final static int ACTION_COL_INDEX = 0;
    public final static int ARGS_COL_INDEX = 1;

	public SimpleActionsEditor(Composite parent, int style, EventsForm form, String ctrlType) {
		super(parent, style, ctrlType);
        // Disposing the parent also disposes this editor, which deactivates its handlers.
        parent.addDisposeListener(new DisposeListener() {

            public void widgetDisposed(DisposeEvent e) {
                dispose();
            }
        }
        );
		_form = form;
		// The order matters. The button row is created first so that it lays out above the tree.
		// Actions come after the viewer because the move actions read getSingleSelection from
		// _treeViewer. checkSelection then disables controls for the empty initial selection, and
		// setIds runs once every control exists.
		initLayout();
		createButtonComposite();
		createViewerWithNavComposite();
		createActions();
		checkSelection();
		setIds();
		SWTUtils.setBackgroundColor(parent);
	}

    /**
     * Returns early without a view site, leaving every action and activation field null. Each of
     * the four edit actions gets its standard command id, is activated through an ActionHandler
     * wrapper and becomes the global handler for the matching ActionFactory id. CutAction receives
     * the delete action instance.
     */
    private void createActions() {
        if (_form ==null || _form.getViewSite() ==null) {
            return;
        }
        IHandlerService service = (IHandlerService) _form.getViewSite().getService(IHandlerService.class);
        _deleteAction = new DeleteAction(this);
        _deleteAction.setActionDefinitionId("org.eclipse.ui.edit.delete"); //$NON-NLS-1$
        _deleteActionHandler = service.activateHandler(_deleteAction.getId(), new ActionHandler(_deleteAction));
        _form.getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.DELETE.getId(), _deleteAction);
        
        _cutAction = new CutAction(this, _deleteAction);
        _cutAction.setActionDefinitionId("org.eclipse.ui.edit.cut"); //$NON-NLS-1$
        _cutActionHandler = service.activateHandler(_cutAction.getId(), new ActionHandler(_cutAction));
        _form.getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.CUT.getId(), _cutAction);
        
        _copyAction= new CopyAction(this);
        _copyAction.setActionDefinitionId("org.eclipse.ui.edit.copy"); //$NON-NLS-1$
        _copyActionHandler = service.activateHandler(_copyAction.getId(), new ActionHandler(_copyAction));
        _form.getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.COPY.getId(), _copyAction);
        
        _pasteAction = new PasteAction(this);
        _pasteAction.setActionDefinitionId("org.eclipse.ui.edit.paste"); //$NON-NLS-1$
        _pasteActionHandler = service.activateHandler(_pasteAction.getId(), new ActionHandler(_pasteAction));
        _form.getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.PASTE.getId(), _pasteAction);
        // The action bars are refreshed so the global handlers registered above take effect.
        _form.getViewSite().getActionBars().updateActionBars();
        // At construction the selection is empty and getCmdStack may be null; enableUp and
        // enableDown later set the model, and newElement sets the stack.
        _moveUpAction = new MoveUpAction(getSingleSelection(), getCmdStack());
        _moveUpActionHandler = service.activateHandler(_moveUpAction.getId(), new ActionHandler(_moveUpAction));
        _moveDownAction = new MoveDownAction(getSingleSelection(), getCmdStack());
        _moveDownActionHandler = service.activateHandler(_moveDownAction.getId(), new ActionHandler(_moveDownAction));            
    }
	/**
	 * One column with no margins, so the button row and the tree composite stack vertically.
	 */
	protected void initLayout() {
		setLayout(SWTLayoutUtils.createLayoutNoMarginNoSpacing(1));
	}

	public String getSelectorEngineId() {
		return "com.ibm.designer.domino.scripting.simpleActions"; //$NON-NLS-1$
	}

	/**
	 * Launch properties editor
	 */
	private void launchEdit() {
		// Needs a single non-root selection. The edit button and the open listener both rely on
		// _editBtn being enabled, which checkSelection grants only in that case.
		SimpleActionElement element = getSingleSelection();
		SimpleActionElement parent = null;
		// tab 0 holds the client side events
		if (_form.getPlatformTabSelection()== 0) {
            _isClientSideSimpleAction = true;
        } else {
            _isClientSideSimpleAction = false;
        }
		ComplexPropertyDialog dlg = null;
		// Containers get the group dialog and other elements get the action dialog; both receive
		// the element's parent as a SimpleActionElement.
		if(element.isContainer()) {
			parent = (SimpleActionElement) element.getParent();
			dlg = _builder.createGroupDialog(getShell(), parent, element, _isClientSideSimpleAction);
		} else {
			parent = (SimpleActionElement) element.getParent();
			dlg = _builder.createDialog(getShell(), parent, element, _isClientSideSimpleAction);
		}
		// The tree is refreshed, labels included, only when the dialog returns OK; cancel leaves
		// it untouched.
		if(dlg.open() == IDialogConstants.OK_ID) {
			_treeViewer.refresh(true);
		}
	}
	/**
	 * Four grid columns hold one button each: add, add group, edit and delete.
	 */
	protected void createButtonComposite() {
		Composite composite = new Composite(this, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		composite.setLayoutData(gd);
		composite.setLayout(new GridLayout(4, false));

		_addBtn = new Button(composite, SWT.NONE);
		_addBtn.setText(ResourceHandler.getString("SimpleActionsEditor.str.events.simpleactions.editor.add.action")); //$NON-NLS-1$
		_addBtn.setToolTipText(ResourceHandler.getString("SimpleActionsEditor.Addanewsimpleaction")); //$NON-NLS-1$
		_addBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The add buttons insert into getCurrentParent(), which may first select the top
				// tree item; false marks the new element as a non-child insert.
				getAddAction(getCurrentParent(), false).run();
			}
		});
		
		_addGroupBtn =  new Button(composite, SWT.NONE);
		_addGroupBtn.setText(ResourceHandler.getString("SimpleActionsEditor.str.events.simpleactions.editor.add.group")); //$NON-NLS-1$
		_addGroupBtn.setToolTipText(ResourceHandler.getString("SimpleActionsEditor.Addanewsimpleactiongroup")); //$NON-NLS-1$
		_addGroupBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				getAddGroupAction(getCurrentParent(), false).run();
			}
		});

		_editBtn = new Button(composite, SWT.NONE);
		_editBtn.setText(ResourceHandler.getString("SimpleActionsEditor.str.events.simpleactions.editor.edit")); //$NON-NLS-1$
		_editBtn.setToolTipText(ResourceHandler.getString("SimpleActionsEditor.Editthecurrentlyselectedsimpleact")); //$NON-NLS-1$
		_editBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				launchEdit();
			}
		});

		_delButton = new Button(composite, SWT.NONE);
		_delButton.setText(ResourceHandler.getString("SimpleActionsEditor.str.events.simpleactions.editor.delete")); //$NON-NLS-1$
		_delButton.setToolTipText(ResourceHandler.getString("SimpleActionsEditor.Deletethecurrentlyselectedsimplea")); //$NON-NLS-1$
		_delButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				_deleteAction.run();
			}
		});
	}
	
	/**
	 * Returns null when there is no form or the form has no events data yet.
	 */
	public CommandStack getCmdStack() {
	    if(_form != null && _form.getEventsData() != null) {
	        return _form.getEventsData().getCommandStack();
	    }
	    return null;
	}
	/**
	 * A new action is built on each call and carries the current platform tab index for the
	 * dialog.
	 */
	private AddSimpleActionAction getAddAction(SimpleActionElement parent, boolean isChild) {
		return new AddSimpleActionAction(this, getShell(), _builder, parent, isChild, _form.getPlatformTabSelection());
	}

	private IStructuredSelection getStructuredSelection() {
		return (IStructuredSelection) _treeViewer.getSelection();
	}

	/**
	 * Returns the first element even when several are selected, and null when nothing is.
	 */
	private SimpleActionElement getSingleSelection() {
		return (SimpleActionElement) getStructuredSelection().getFirstElement();
	}
	
	private boolean hasSingleSelection() {
		if(getStructuredSelection().size() == 1) {
			return true;
		}
		return false;
	}
	private boolean hasSelection() {
		if(getStructuredSelection().size() > 0) {
			return true;
		}
		return false;
	}

	private boolean hasMultipleSelection() {
		if(getStructuredSelection().size() > 1) {
			return true;
		}
		return false;
	}	
	/**
	 * Selected elements in selection order, as a raw List.
	 */
	public List getMultipleSelection() {
		return getStructuredSelection().toList();
	}

	/**
	 * Resolves where a new element goes. If nothing is selected and the root has children, it
	 * selects the first top tree item as a side effect. A container resolves to itself and a leaf
	 * to its parent, with the root as fallback. Example: an action inside group G gives G, and G
	 * itself also gives G.
	 */
	public SimpleActionElement getCurrentParent() {
		SimpleActionElement currentElement = getSingleSelection();
		if (currentElement==null && _contentProvider.getSimpleActionRoot().hasChildren() ) {
			//just select the first item of the root by default
			TreeItem firstChild = _treeViewer.getTree().getItem(0); 
			_treeViewer.getTree().setSelection(firstChild);
			currentElement=getSingleSelection();
		}
		if(currentElement != null) {
			if(currentElement.isContainer()){
				return currentElement;
			} else if(currentElement.getParent() != null) {
				return (SimpleActionElement) currentElement.getParent();
			}
		} 
		return _contentProvider.getSimpleActionRoot();
	}

	private AddSimpleActionGroupAction getAddGroupAction(SimpleActionElement parent, boolean isChild) {
		return new AddSimpleActionGroupAction(this, getShell(), _builder, parent, isChild, _form.getPlatformTabSelection());
	}

	/**
	 * With setRemoveAllWhenShown the menu is rebuilt from the current selection every time it
	 * opens. Example: with group G selected, the menu shows cut, copy, paste, delete, move up and
	 * down, add child action and add child group into G, then add sibling action and group into
	 * G's parent.
	 */
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager();
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				SimpleActionElement element = getSingleSelection();
				if (element != null) {
                    if (!element.isRoot()) {
                        manager.add(_cutAction);
                        manager.add(_copyAction);
                    }
                    // paste is offered only when a single node is selected
                    if (!hasMultipleSelection()) {
                        manager.add(_pasteAction);
                    }
                    // The root can't be cut, copied, deleted or moved, so it only gets paste and
                    // the child add entries.
                    if (!element.isRoot()) {
                        manager.add(new Separator());
                        manager.add(_deleteAction);
                        if (hasSingleSelection()) {
                            manager.add(new Separator());
                            manager.add(_moveUpAction);
                            manager.add(_moveDownAction);
                        }
                    }
                    // Target for child inserts; for a selected container this is the container
                    // itself.
                    SimpleActionElement parent = getCurrentParent();
                    if (!hasMultipleSelection()) {
                        manager.add(new Separator());
                        if (element != null && element.isContainer()) {
                            manager.add(getAddAction(parent, true));
                            manager.add(getAddGroupAction(parent, true));
                            manager.add(new Separator());
                        }
                        // Sibling inserts go into the selected element's own parent.
                        if (!element.isRoot()) {
                            if (hasSingleSelection()) {
                                parent = (SimpleActionElement) element.getParent();
                            }
                            manager.add(getAddAction(parent, false));
                            manager.add(getAddGroupAction(parent, false));
                        }
                    }
				}
			}
		});

		Menu menu = menuMgr.createContextMenu(_treeViewer.getControl());
		_treeViewer.getControl().setMenu(menu);
	}
	
  protected void createViewerWithNavComposite() {
    Composite treeComposite = new Composite(this, SWT.NONE);
    GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
    treeComposite.setLayoutData(gd);
    treeComposite.setLayout(new GridLayout(NUM_EDITOR_COLS, false));

    // SWT.MULTI allows several rows to be selected, so the helpers above tell none, one and many
    // apart.
    CustomTree tree = new CustomTree(treeComposite, SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL, "simpleaction.tree.id");
    _treeViewer = new TreeViewer(tree);
    CustomTreeColumn col = new CustomTreeColumn(tree, SWT.LEFT, "simpleaction.tree.action.col.id"); //$NON-NLS-1$
    col.setText(ResourceHandler.getString("SimpleActionsEditor.str.events.simpleactions.editor.action.colname")); //$NON-NLS-1$
    col.setWidthUnit(2);
    col.setColWidth(40);
    CustomTreeColumn col2 = new CustomTreeColumn(tree, SWT.LEFT, "simple.action.tree.arguments.col.id"); //$NON-NLS-1$
    col2.setText(ResourceHandler.getString("SimpleActionsEditor.str.events.simpleactions.editor.arguments.colname")); //$NON-NLS-1$
    col2.setWidthUnit(3);
    tree.setHeaderVisible(true);
    
    SWTUtils.setBackgroundColor(tree,  tree.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		// _modelListener is an instance field initializer, so it is already set when this runs
		// from the constructor.
		_contentProvider = new SimpleActionsContentProvider(_modelListener);
		_treeViewer.setContentProvider(_contentProvider);
		_labelProvider = new SimpleActionsLabelProvider();
    	_treeViewer.setLabelProvider(_labelProvider);
    
    	// Spanning two rows leaves room for the up and down buttons in the second column.
    	_treeViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));
    	_treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				checkSelection();
			}
		});
    	
    	_treeViewer.addOpenListener(new IOpenListener() {

            public void open(OpenEvent event) {
                // Double-click or Enter opens the editor only for a single non-root selection, the
                // same rule as the edit button.
                if (_editBtn.isEnabled()) {
                    launchEdit();
                }
            }

        });
    
    	GridData upDownGD = new GridData(SWT.CENTER, SWT.BEGINNING, false, false);
    	
    	_upBtn = new Button(treeComposite, SWT.NONE);
    	_upBtn.setImage(ImagesUtil.getUpImg());
    	_upBtn.setLayoutData(upDownGD);
    	_upBtn.setToolTipText(ResourceHandler.getString("SimpleActionsEditor.Movethecurrentlyselectedsimpleact.1")); //$NON-NLS-1$
    	_upBtn.addSelectionListener(new SelectionAdapter() {
    		public void widgetSelected(SelectionEvent e) {
    			SimpleActionElement element = getSingleSelection();
    			// The move goes through the command stack. The model then notifies _modelListener,
    			// which refreshes the tree and re-enables the buttons.
    			_form.getEventsData().getCommandStack().execute(new MoveUpCommand(element));
    		}
    	});

    	_downBtn = new Button(treeComposite, SWT.NONE);
    	_downBtn.setImage(ImagesUtil.getDownImg());
    	_downBtn.setLayoutData(upDownGD);
    	_downBtn.setToolTipText(ResourceHandler.getString("SimpleActionsEditor.Movethecurrentlyselectedsimpleact")); //$NON-NLS-1$
    	_downBtn.addSelectionListener(new SelectionAdapter() {
    		public void widgetSelected(SelectionEvent e) {
    			SimpleActionElement element = getSingleSelection();
    			_form.getEventsData().getCommandStack().execute(new MoveDownCommand(element));
    		}
    	});

    	hookContextMenu();
	}

    /**
     * Looks only at the first selected element, and returns false when nothing is selected.
     */
    private boolean selectionIsRoot() {
        SimpleActionElement selected = getSingleSelection();
        if (selected != null) {
            return selected.isRoot();
        }
        return false;
    }

	/**
	 * Single place for enablement. Delete, cut and copy need a selection whose first element is
	 * not the root. The add buttons need at most one element selected. Edit needs one non-root
	 * element. Up and down need one element with a parent that permits the move. Example: two
	 * items selected gives delete on, add off, edit off, and up and down off.
	 */
	public void checkSelection() {
	    toggleSelectionOnlyButtons(hasSelection() && !selectionIsRoot());
	    toggleAdd(!hasMultipleSelection());
	    _editBtn.setEnabled(hasSingleSelection() && !selectionIsRoot());
		if(hasSingleSelection()){
			SimpleActionElement element = getSingleSelection();
			if(element.getParent() != null) {
				ElementModel model = element.getParent();
				if (model.canMoveDown(element)){
					enableDown();
				} else {
					disableDown();
				}
				if (model.canMoveUp(element)){
					enableUp();
				} else {
					disableUp();
				}
				// Skips the disabling below once the parent has decided both directions.
				return;
			}
		}
		// Reached for an empty selection, a multiple selection or a parentless element.
		disableUp();
		disableDown();
	}

    /**
     * Paste is not toggled here; it is filtered only in the context menu.
     */
    private void toggleSelectionOnlyButtons(boolean on) {
        setEnabled(_delButton, on);
        setEnabled(_deleteAction, on);
        setEnabled(_cutAction, on);
        setEnabled(_copyAction, on);
    }

    /**
     * Tolerates null because actions are absent without a view site.
     */
    private void setEnabled(IAction a, boolean enabled) {
        if (a != null) {
            a.setEnabled(enabled);
        }

    }

    private void setEnabled(Control ctrl, boolean enabled) {
        if (ctrl != null) {
            ctrl.setEnabled(enabled);
        }

    }

    /**
     * Covers only the buttons; the context menu filters its add entries separately.
     */
    private void toggleAdd(boolean on) {
        setEnabled(_addBtn, on);
        setEnabled(_addGroupBtn, on);
        
    }

	/**
	 * Rebinds the move action to the current element, since it was created with the initial empty
	 * selection. Icons are swapped explicitly between the normal and disabled images.
	 */
	private void enableUp() {
		setEnabled(_upBtn,true);
		setImage(_upBtn, ImagesUtil.getUpImg());
		setEnabled(_moveUpAction, true);
		if (_moveUpAction != null) {
		    _moveUpAction.setModel(getSingleSelection());
		}
	}
	private void disableUp() {
		setEnabled(_upBtn,false);
		setImage(_upBtn, ImagesUtil.getUpImgDisabled());
		setEnabled(_moveUpAction, false);
        }
	private void disableDown() {
		setEnabled(_downBtn,false);
		setImage(_downBtn,ImagesUtil.getDownImgDisabled());
		setEnabled(_moveDownAction, false);
	}
    private void enableDown() {
        setEnabled(_downBtn, true);
        setImage(_downBtn, ImagesUtil.getDownImg());
        setEnabled(_moveDownAction, true);
        if (_moveDownAction != null) {
            _moveDownAction.setModel(getSingleSelection());
        }
    }
	private void setImage(Button btn, Image img) {
		if(btn!= null){
			btn.setImage(img);
		}
	}
	/**
	 * Fired for model changes. Example: an action added inside group G refreshes and expands G,
	 * becomes the selection unless it already is, updates enablement and marks the form changed.
	 */
	private IElementModelListener _modelListener = new IElementModelListener() {
		public void notifyModelUpdated(ElementModel model) {
			refresh(model);
			if(model!=null && (getSingleSelection() == null || !getSingleSelection().equals(model)) ) {
				_treeViewer.setSelection(new StructuredSelection(model));
			}
			checkSelection();
			_form.modelChanged();
		}

	};

	

	/**
	 * Healing the tree when an element has been added.
	 * @param element
	 */
	private void refresh(ElementModel element) {
		// when a element has been added on the root, we just need to refresh
		// the whole tree
		if(element ==null || element.isRoot()) {
			_treeViewer.refresh();
			_treeViewer.expandAll();
		} else {
			// other wise, we just refresh the parent
			if(element.getParent() != null && 
					element.getParent().isRoot()) {
				_treeViewer.refresh();
				_treeViewer.expandToLevel(element,  TreeViewer.ALL_LEVELS);
			} else {
				_treeViewer.refresh(element.getParent());
				_treeViewer.expandToLevel(element.getParent(),  TreeViewer.ALL_LEVELS);
			}
		}
	}
	public void newElement() {
	  // Rebinds to the form's current events data.
	  _contentProvider.setEventsModel(_form.getEventsData().getModel());
	  // The move actions exist only when createActions found a view site.
	  if (_moveUpAction != null && _moveDownAction != null) {
	      _moveUpAction.setCommandStack(_form.getEventsData().getCommandStack());
	      _moveDownAction.setCommandStack(_form.getEventsData().getCommandStack());
	  }
	  // Without a project, the previous builder and the label provider's registry are kept.
	  if (_form.getEventsData().getProject() != null) {
	      _builder = new SimpleActionDialogBuilder(RegistryContentsUtil.getSimpleActionsBaseDefinition(_form.getEventsData().getProject().getFacesRegistry()),_form.getEventsData().getProject(), _form.getEventsData().getCommandStack());
	      _labelProvider.setRegistry(_form.getEventsData().getProject().getFacesRegistry());
	  }
	}

	/**
	 * With no current property, the previous tree input stays.
	 */
	public void newEvent() {
		if(_form.getEventsData().getCurrentProperty() != null) {
			_treeViewer.setInput(_form.getEventsData().getCurrentProperty());
			_treeViewer.expandAll();
		}
	}
	
	/**
	 * Registers control ids through SWTUtils; each button's id is built by setCtrlId, so the key
	 * dbtn gives simple.dbtn.id.
	 */
	private void setIds() {
		if (_treeViewer!=null && _treeViewer.getTree()!=null && !_treeViewer.getTree().isDisposed()) {
			SWTUtils.setControlId(_treeViewer.getTree(), "simpleaction.tree.id");
		}
		setCtrlId("dbtn", _downBtn);
		setCtrlId("ubtn", _upBtn);
		setCtrlId("abtn", _addBtn);
		setCtrlId("abtng", _addGroupBtn);
		setCtrlId("delbtn", _delButton);
		setCtrlId("ebtn", _editBtn);
		
	}	
	private void setCtrlId(String ctlId, Control ctrl) {
		if (StringUtil.isNotEmpty(ctlId) && ctrl!=null && !ctrl.isDisposed()) {
			SWTUtils.setControlId(ctrl, "simple."+ctlId+".id");
		}
	}

    /**
     * Only the content provider is offered; any other type yields null.
     */
    @SuppressWarnings("unchecked")
    public Object getAdapter(Class type) {
        if (type ==SimpleActionsContentProvider.class) {
            return _contentProvider;
        }
        return null;
    }

    /**
     * The content provider is disposed first. Handlers are deactivated while _form is still set,
     * and only then does super.dispose run and every field get cleared. A later call finds _form
     * null and skips the handler service.
     */
    public void dispose() {
        if (_contentProvider != null) {
            _contentProvider.dispose();
            _modelListener = null;
        }
        if (_form !=null && _form.getViewSite() != null) {
            IHandlerService service = (IHandlerService) _form.getViewSite().getService(IHandlerService.class);
            service.deactivateHandler(_pasteActionHandler);
            service.deactivateHandler(_copyActionHandler);
            service.deactivateHandler(_cutActionHandler);
            service.deactivateHandler(_deleteActionHandler);
            service.deactivateHandler(_moveUpActionHandler);
            service.deactivateHandler(_moveDownActionHandler);
        }
        super.dispose();
        _pasteActionHandler = null;
        _copyActionHandler = null;
        _cutActionHandler = null;
        _deleteActionHandler = null;
        _moveUpActionHandler = null;
        _moveDownActionHandler = null;
        _pasteAction = null;
        _copyAction= null;
        _cutAction= null;
        _deleteAction= null;
        _moveUpAction= null;
        _moveDownAction= null;
        _treeViewer = null;
        _labelProvider = null;
        _downBtn = null;
        _upBtn = null;
        _addBtn = null;
        _addGroupBtn = null;
        _delButton = null;
        _editBtn = null;
        _builder = null;
        _form = null;
        
    }
}
