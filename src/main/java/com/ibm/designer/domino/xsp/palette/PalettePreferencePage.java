/*
 * Builds a preference page where the user keeps named palette profiles, each recording which
 * palette groups and controls are checked and in what order, plus two palette checkboxes. A
 * profile table drives a checkbox tree of groups and their controls: when a profile row is
 * selected, the tree's current state is first stored in _profilesMap under the previously selected
 * profile's key, and then the new profile is loaded into the tree. Edits stay in that map until
 * performApply writes every entry, saves the tree under the selected profile and stores both
 * checkbox values through the shared preference manager. createPageContents must call setup first,
 * because the content provider and images it makes are used by the widget builders that follow.
 */
package com.ibm.designer.domino.xsp.palette;

import com.ibm.commons.iloader.node.comparators.StringComparator;
import com.ibm.commons.swt.SWTACCUtils;
import com.ibm.commons.swt.SWTLayoutUtils;
import com.ibm.commons.swt.controls.custom.CustomButton;
import com.ibm.commons.swt.controls.custom.CustomCheckBox;
import com.ibm.commons.swt.controls.custom.CustomTable;
import com.ibm.commons.swt.controls.custom.CustomTree;
import com.ibm.commons.swt.util.UIUtils;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.preferences.DominoPreferenceManager;
import com.ibm.designer.domino.preferences.DominoPreferencePage;
import com.ibm.designer.domino.product.ProductUtil;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.editor.XFacesEditorPlugin;
import com.ibm.designer.domino.xsp.internal.XSPControlPaletteControl;
import com.ibm.designer.domino.xsp.internal.XSPControlPaletteItem;
import com.ibm.xsp.library.StandardRegistryMaintainer;
import com.ibm.xsp.registry.FacesSharableRegistry;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;

/**
 * Set up the preference page for choosing which palette items to show
 * 
 * treats the input as a profile
 */
public class PalettePreferencePage extends DominoPreferencePage
{
    /**
     * Array-based provider for the profile table, created in setup; it must exist before
     * createTable hands it to the table viewer.
     */
    private IStructuredContentProvider _profileListContentProvider = null;
    private TableViewer _listViewer = null;
    private CustomButton _newProfileButton = null;
    private CustomButton _deleteProfileButton = null;
    private CustomButton _renameProfileButton = null;
    /**
     * Name of the profile whose data the tree currently shows, or null when the table selection is
     * empty or not a string. The table listener uses it as the key under which the tree state is
     * stored before switching to another profile.
     */
    private String _selectedProfile = null;
    /**
     * Set in setup only when a profile is already active; when it stays empty, createTable lists
     * just the default profile name instead of the workspace profiles.
     */
    private String _activeProfile = null;
    private PaletteProfilesTreeContentProvider _contentProvider = null;
    private CheckboxTreeViewer _treeViewer = null;
    private CustomButton _upButton = null;
    private CustomButton _downButton = null;
    private CustomButton _expandAllButton = null;
    private CustomButton _collapseAllButton = null;
    private CustomButton _selectAllButton = null;
    private CustomButton _deselectAllButton = null;
    /**
     * Images created in createButtonImages and owned by this page; dispose releases them.
     */
    private Image _upImage = null;
    private Image _downImage = null;
    private Image _expandAllImage = null;
    private Image _collapseAllImage = null;
    private CustomCheckBox _paletteStateSavingChk = null;
    private CustomCheckBox _paletteSortChk = null;
    /**
     * Values that performDefaults puts back into the two checkboxes.
     */
    private boolean _paletteStateSavingDefault = true;
    private boolean _paletteSortDefault = false;
    /**
     * Pending profile data, keyed by the result of PaletteProfileUtils.getProfileKey(name) and
     * holding the string generated from the tree. Entries change as profiles are switched,
     * created, renamed or deleted, and nothing is written to preferences until performApply.
     * Deleting the last profile replaces it with a new empty map.
     */
    private HashMap<String, String> _profilesMap = new HashMap<String, String>();

    private static final String PERMANENTLY_REMOVE_PROFILE = ResourceHandler.getString("PalettePreferencePage.Doyouwanttopermanentlydeletethepa"); //$NON-NLS-1$
    private static final String NEW_BUTTON_TITLE = ResourceHandler.getString("PalettePreferencePage.New"); //$NON-NLS-1$
    private static final String RENAME_BUTTON_TITLE = ResourceHandler.getString("PalettePreferencePage.Rename"); //$NON-NLS-1$
    private static final String DELETE_BUTTON_TITLE = ResourceHandler.getString("PalettePreferencePage.Delete"); //$NON-NLS-1$
    private static final String POFILE_LIST_TITLE = ResourceHandler.getString("PalettePreferencePage.Profile"); //$NON-NLS-1$
    private static final String PROFILE_TREE_TITLE = ResourceHandler.getString("PalettePreferencePage.Selectwhattoshow"); //$NON-NLS-1$
    private static final String PALETTE_STATE_SAVING_TITLE = ResourceHandler.getString("PalettePreferencePage.Savepalettestatewhilenavigatingbe"); //$NON-NLS-1$
    private static final String PALETTE_SORT_TITLE = ResourceHandler.getString("PalettePreferencePage.Sortpalettedrawercontentalphabeti"); //$NON-NLS-1$

    /**
     * Shared preference manager instance, fetched once when the class loads and used by every read
     * and write on this page.
     */
    private static DominoPreferenceManager dpm = DominoPreferenceManager.getInstance();


    /**
     * Widgets are added to a two-column grid in the order shown, so the list, tree and checkboxes
     * fill the rows in sequence. The profile list is built before the tree, which leaves
     * _treeViewer null while the list is being set up.
     */
    @Override
    protected void createPageContents()
    {
        setup();

        Composite c = createPaletteProfliePageComposite(pageComposite);

        createProfileListTitle(c);
        createProfileList(c);
        createProfileTreeTitle(c);
        createProfileTree(c);

        createPaletteStateSavingCheckbox(c);
        createPaletteSortCheckbox(c);

        // Runs last because selecting a row fires the table listener, which loads the chosen
        // profile into the tree only once _treeViewer exists.
        selectActiveProfileInProfileList();

        UIUtils.setInfoHelp(getControl(), "com.ibm.designer.domino.ui.doc.designerPrefs"); //$NON-NLS-1$
    }

    /**
     * The checkbox spans both grid columns. Its initial state is read from preferences, with false
     * used when nothing is stored.
     */
    private void createPaletteStateSavingCheckbox(Composite c)
    {
        GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        gridData.horizontalSpan  = 2;
        _paletteStateSavingChk = new CustomCheckBox(c, SWT.CHECK, "PalettePrefPageStateSavingCheck.id"); //$NON-NLS-1$
	_paletteStateSavingChk.setLayoutData(gridData);
        _paletteStateSavingChk.setText(PALETTE_STATE_SAVING_TITLE);
        _paletteStateSavingChk.setSelection(dpm.getBooleanValue("domino.prefs.palette.state.saving", false)); //$NON-NLS-1$
    }

    /**
     * Built the same way as the state-saving checkbox, but backed by the drawer-sort preference
     * key.
     */
    private void createPaletteSortCheckbox(Composite c)
    {
        GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        gridData.horizontalSpan  = 2;
        _paletteSortChk = new CustomCheckBox(c, SWT.CHECK, "PalettePrefPageSortCheck.id"); //$NON-NLS-1$
	_paletteSortChk.setLayoutData(gridData);
        _paletteSortChk.setText(PALETTE_SORT_TITLE);
        _paletteSortChk.setSelection(dpm.getBooleanValue("domino.prefs.palette.sort.drawers", false)); //$NON-NLS-1$
    }

    private void createProfileList(Composite c)
    {
        createTable(c);
        createProfileListButtons(c);
    }

    /**
     * Reads each name shown in the profile table and copies that profile's stored string into
     * _profilesMap. Rows with an empty name, an empty key or no stored value are skipped. A name
     * that is already in the map has its entry replaced by the stored value.
     */
    private void populateProfilesHashMap()
    {
        TableItem items[] = _listViewer.getTable().getItems();
        if(items != null)
        {
            for (int i = 0; i < items.length; i++)
            {
                String profileName = items[i].getText();
                if(StringUtil.isNotEmpty(profileName))
                {
                    String key = PaletteProfileUtils.getProfileKey(profileName);
                    if(StringUtil.isNotEmpty(key))
                    {
                        String profile = dpm.getValue(key, false);
                        if(StringUtil.isNotEmpty(profile))
                        {
                            _profilesMap.put(key, profile);
                        }
                    }
                }
            }
        }
    }

    /**
     * The tree takes the left column, the reorder buttons the right, and the select/deselect
     * buttons start the next row.
     */
    private void createProfileTree(Composite c)
    {
        createControlsTree(c);
        createTreeNodeReorderButtons(c);
        createProfileListSelectionButtons(c);

        // The default profile is stored first, so populateProfilesHashMap finds a value under its
        // key and adds it to the map.
        handleDefaultProfile();
        populateProfilesHashMap();
    }

    /**
     * Two-column composite that places the select-all and deselect-all buttons side by side under
     * the tree.
     */
    private void createProfileListSelectionButtons(Composite c)
    {
        Composite listButtonComposite = new Composite(c, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
        layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
        listButtonComposite.setLayout(layout);

        GridData data = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
        data.grabExcessHorizontalSpace = false;
        listButtonComposite.setLayoutData(data);
        listButtonComposite.setFont(c.getFont());

        // create the buttons
        createSelectAllButton(listButtonComposite);
        createDeselectAllButton(listButtonComposite);

        // make the buttons the same size
        setButtonDimensionHint(new CustomButton[] {_selectAllButton, _deselectAllButton});
    }

    /**
     * Single-column stack of the four image buttons, placed beside the tree.
     */
    private void createTreeNodeReorderButtons(Composite c)
    {
        Composite listButtonComposite = new Composite(c, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
        layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
        listButtonComposite.setLayout(layout);

        GridData data = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
        listButtonComposite.setLayoutData(data);
        listButtonComposite.setFont(c.getFont());

        // create the buttons
        createMoveUpButton(listButtonComposite);
        createMoveDownButton(listButtonComposite);
        createExpandAllButton(listButtonComposite);
        createCollapseAllButton(listButtonComposite);

        // make the buttons the same size
        setButtonDimensionHint(new CustomButton[] {_upButton, _downButton, _expandAllButton, _collapseAllButton});
        _upButton.setSize(new Point(25,25));

        listButtonComposite.layout();
        // When the page is built the tree has no selection yet, so both arrow buttons start
        // disabled.
        enableDisableUpDownButtonsBasedOnSelection();
    }

    /**
     * For each selected tree path, the first segment is the group. If the last segment is the
     * group itself, the whole group moves and null is passed as the control; otherwise the
     * selected control moves within its group. Other kinds of segment are ignored.
     */
    private void createMoveUpButton(Composite c)
    {
        _upButton = new CustomButton(c, SWT.NONE, "move.up.id"); //$NON-NLS-1$
        _upButton.setImage(_upImage);
        _upButton.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));

        _upButton.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent arg0)
            {
            }

            public void widgetSelected(SelectionEvent arg0)
            {
                ISelection selection = _treeViewer.getSelection();
                if(selection instanceof TreeSelection)
                {
                    TreePath[] paths = ((TreeSelection)selection).getPaths();
                    for (int i = 0; i < paths.length; i++)
                    {
                        TreePath treePath = paths[i];
                        Object group = treePath.getFirstSegment();

                        if(group instanceof XSPControlPaletteItem)
                        {
                            XSPControlPaletteItem item = (XSPControlPaletteItem)group;
                            Object control = treePath.getLastSegment();
                            if(control.equals(group))
                            {
                                _contentProvider.moveUp(_treeViewer, item, null);
                            }
                            else
                            {
                                if(control instanceof XSPControlPaletteControl)
                                {
                                    XSPControlPaletteControl paletteControl = (XSPControlPaletteControl)control;
                                    _contentProvider.moveUp(_treeViewer, item, paletteControl);
                                }
                            }
                        }
                    }
                }
                // Enablement is checked again after the move, because the moved element may now be
                // first or last.
                enableDisableUpDownButtonsBasedOnSelection();
            }
        });
    }

    /**
     * Releases the page's four button images after the superclass has disposed the page.
     */
    @Override
    public void dispose()
    {
        super.dispose();
        _collapseAllImage.dispose();
        _expandAllImage.dispose();
        _upImage.dispose();
        _downImage.dispose();
    }

    /**
     * Mirrors the move-up button, calling moveDown with the same group-or-control rule for each
     * selected path.
     */
    private void createMoveDownButton(Composite c)
    {
        _downButton = new CustomButton(c, SWT.NONE, "move.down.id"); //$NON-NLS-1$
        _downButton.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
        _downButton.setImage(_downImage);
        _downButton.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent arg0)
            {
            }

            public void widgetSelected(SelectionEvent arg0)
            {
                ISelection selection = _treeViewer.getSelection();
                if(selection instanceof TreeSelection)
                {
                    TreePath[] paths = ((TreeSelection)selection).getPaths();
                    for (int i = 0; i < paths.length; i++)
                    {
                        TreePath treePath = paths[i];
                        Object group = treePath.getFirstSegment();

                        if(group instanceof XSPControlPaletteItem)
                        {
                            XSPControlPaletteItem item = (XSPControlPaletteItem)group;
                            Object control = treePath.getLastSegment();
                            if(control.equals(group))
                            {
                                _contentProvider.moveDown(_treeViewer, item, null);
                            }
                            else
                            {
                                if(control instanceof XSPControlPaletteControl)
                                {
                                    XSPControlPaletteControl paletteControl = (XSPControlPaletteControl)control;
                                    _contentProvider.moveDown(_treeViewer, item, paletteControl);
                                }
                            }
                        }
                    }
                }
                enableDisableUpDownButtonsBasedOnSelection();
            }
        });
    }

    /**
     * Expands every tree item, nested ones included. A tree with no items is left alone.
     */
    private void createExpandAllButton(Composite c)
    {
        _expandAllButton = new CustomButton(c, SWT.NONE, "expand.all.id"); //$NON-NLS-1$
        _expandAllButton.setImage(_expandAllImage);
        _expandAllButton.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
        _expandAllButton.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent arg0){}

            public void widgetSelected(SelectionEvent arg0)
            {
                Tree tree = _treeViewer.getTree();
                if(tree != null)
                {
                    TreeItem[] items = tree.getItems();
                    if(items != null && items.length > 0)
                    {
                        expand(items);
                    }
                }
            }
        });
    }

    /**
     * Mirrors expand-all, but collapses every tree item, nested ones included.
     */
    private void createCollapseAllButton(Composite c)
    {
        _collapseAllButton = new CustomButton(c, SWT.NONE, "collapse.all.id"); //$NON-NLS-1$
        _collapseAllButton.setImage(_collapseAllImage);
        _collapseAllButton.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
        _collapseAllButton.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent arg0){}

            public void widgetSelected(SelectionEvent arg0)
            {
                Tree tree = _treeViewer.getTree();
                if(tree != null)
                {
                    TreeItem[] items = tree.getItems();
                    if(items != null && items.length > 0)
                    {
                        collapse(items);
                    }
                }
            }
        });
    }

    /**
     * Delegates to PaletteProfileUtils.checkAllTreeItem with the tree viewer. It does not touch
     * _profilesMap, so the change is only recorded when the profile is switched away from or
     * applied.
     */
    private void createSelectAllButton(Composite c)
    {
        _selectAllButton = new CustomButton(c, SWT.NONE, "select.all.id"); //$NON-NLS-1$
        _selectAllButton.setText(ResourceHandler.getString("PalettePreferencePage.SelectAll")); //$NON-NLS-1$
        _selectAllButton.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent arg0)
            {
            }

            public void widgetSelected(SelectionEvent arg0)
            {
                PaletteProfileUtils.checkAllTreeItem(_treeViewer);
            }
        });
    }

    /**
     * Counterpart of select-all that delegates to PaletteProfileUtils.uncheckAllTreeItem.
     */
    private void createDeselectAllButton(Composite c)
    {
        _deselectAllButton = new CustomButton(c, SWT.NONE, "deselect.all.id"); //$NON-NLS-1$
        _deselectAllButton.setText(ResourceHandler.getString("PalettePreferencePage.DeselectAll")); //$NON-NLS-1$
        _deselectAllButton.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent arg0)
            {
            }

            public void widgetSelected(SelectionEvent arg0)
            {
                PaletteProfileUtils.uncheckAllTreeItem(_treeViewer);
            }
        });
    }

    /**
     * Depth-first: each item is expanded before its children, and the recursion stops at items
     * whose child array is empty.
     */
    private void expand(TreeItem[] items)
    {
        for (int i = 0; i < items.length; i++)
        {
            TreeItem item = items[i];
            item.setExpanded(true);
            expand(item.getItems());
        }
    }

    /**
     * Same depth-first walk as expand, but sets every visited item to collapsed.
     */
    private void collapse(TreeItem[] items)
    {
        for (int i = 0; i < items.length; i++)
        {
            TreeItem item = items[i];
            item.setExpanded(false);
            collapse(item.getItems());
        }
    }

    /**
     * The tree is single-select with checkboxes. Its 250 pixel width hint matches the profile
     * table, and it grabs extra space in both directions so it takes the free room on the page.
     */
    private void createControlsTree(Composite c)
    {
        CustomTree tree = new CustomTree(c, SWT.CHECK | SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER, "palette.tree.id"); //$NON-NLS-1$
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL
                        | GridData.VERTICAL_ALIGN_FILL |
                        GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
        gd.widthHint = 250;
        tree.setLayoutData(gd);

        createTreeViewer(tree);
    }

    /**
     * When nothing is stored under the default profile's key, the tree's current state is saved as
     * the default profile, so later reads of that key return a value.
     */
    private void handleDefaultProfile()
    {
        String key = PaletteProfileUtils.getProfileKey(PaletteProfileUtils.getDefaultProfileName());
        if(StringUtil.isEmpty(dpm.getValue(key, false)))
        {
            PaletteProfileUtils.saveTreeData(_treeViewer, PaletteProfileUtils.getDefaultProfileName());
            _treeViewer.refresh();
        }
    }

    /**
     * Wires the tree viewer: a check listener keeps group and control check states consistent, a
     * label provider, a selection listener that updates the arrow buttons, and a content provider
     * built from the standard registry. It then sets the initial checks, either from per-control
     * preferences or from the selected profile.
     */
    private void createTreeViewer(Tree tree)
    {
        _treeViewer = new CheckboxTreeViewer(tree);

        _treeViewer.addCheckStateListener(new ICheckStateListener()
        {
            public void checkStateChanged(CheckStateChangedEvent event)
            {
                // Checking a control updates its parent group's check state, while checking a
                // group pushes its state down to its controls. Each branch delegates to
                // PaletteProfileUtils.
                if(event.getElement() instanceof XSPControlPaletteControl)
                {
                    XSPControlPaletteControl ctrl = (XSPControlPaletteControl)event.getElement();
                    if(ctrl.getParent() != null)
                    {
                        PaletteProfileUtils.updateParentCheckStatus(_treeViewer, ctrl.getParent());
                    }
                }
                else if(event.getElement() instanceof XSPControlPaletteItem)
                {
                    XSPControlPaletteItem groupItem = (XSPControlPaletteItem)event.getElement();
                    PaletteProfileUtils.updateChildCheckStatus(_treeViewer, groupItem);
                }
            }
        });

        // Only palette items produce text; any other element gets a null label.
        _treeViewer.setLabelProvider(new LabelProvider(){
            @Override
            public String getText(Object element)
            {
                String value = null;
                if(element instanceof XSPControlPaletteItem)
                {
                    value = ((XSPControlPaletteItem)element).getLabel();
                }
                return value;
            }
        });

        _treeViewer.addSelectionChangedListener(new ISelectionChangedListener(){

            public void selectionChanged(SelectionChangedEvent arg0)
            {
                enableDisableUpDownButtonsBasedOnSelection();
            }
        });


        FacesSharableRegistry reg = StandardRegistryMaintainer.getStandardRegistry();
        _contentProvider = new PaletteProfilesTreeContentProvider(reg);
        _treeViewer.setContentProvider(_contentProvider);

        // The input is a bare placeholder object. Later in this method the provider is also asked
        // for its elements with null.
        Object root = new Object();
        _treeViewer.setInput(root);
        _treeViewer.refresh();

        Object[] elements = _contentProvider.getElements(root);
        if(elements != null && elements.length > 0)
        {
            // Scrolls to the first top-level element so the tree opens at its start.
            _treeViewer.reveal(elements[0]);
        }

        // With no profile chosen yet, each control's check state comes from its own boolean
        // preference, and each group's state is derived from how many of its controls are checked.
        if(!StringUtil.isNotEmpty(_selectedProfile))
        {
            Object[] groups = ((PaletteProfilesTreeContentProvider)_treeViewer.getContentProvider()).getElements(null);
            for (int i = 0; i < groups.length; i++)
            {
                XSPControlPaletteItem group = (XSPControlPaletteItem)groups[i];
                List controls = group.getChildren();

                // Example: a group with 3 controls, 2 of them enabled, becomes gray-checked. With
                // all 3 enabled it is checked and not grayed. With none enabled,
                // setGrayChecked(group, false) clears both the check and the gray state.
                int checkedChildren = 0;
                for (Object control : controls)
                {
                    // Each control has its own preference key, and a missing value counts as
                    // unchecked.
                    String key = PaletteProfileUtils.getPreferenceKey(control);
                    if(dpm.getBooleanValue(key, false))
                    {
                        _treeViewer.setChecked(control, true);
                        checkedChildren++;
                    }
                    else
                    {
                        _treeViewer.setChecked(control, false);
                    }
                }
                if(checkedChildren > 0)
                {
                    if(checkedChildren == controls.size())
                    {
                        _treeViewer.setChecked(group, true);
                        _treeViewer.setGrayed(group, false);
                    }
                    else
                    {
                        _treeViewer.setGrayChecked(group, true);
                    }
                }
                else
                {
                    _treeViewer.setGrayChecked(group, false);
                }
            }
        }
        else
        {
            // Otherwise the tree is loaded from the data stored for the selected profile.
            PaletteProfileUtils.updateTreeViewerWithSelectedProfile(_treeViewer, _selectedProfile);
        }
    }

    /**
     * The empty label fills the grid's second column, so the table starts in the first column of
     * the next row.
     */
    private void createProfileListTitle(Composite c)
    {
        createLabel(c, POFILE_LIST_TITLE);
        createLabel(c, ""); //$NON-NLS-1$
    }

    /**
     * The tree title spans both columns, so it sits on its own row above the tree.
     */
    private void createProfileTreeTitle(Composite c)
    {
        Label lbl = createLabel(c, PROFILE_TREE_TITLE);
        GridData gd = SWTLayoutUtils.createGDFillHorizontalNoGrab();
        gd.horizontalSpan = 2;
        lbl.setLayoutData(gd);
    }

    /**
     * Two columns of unequal width: the left holds the table and tree, the right holds the button
     * stacks. The composite fills and grabs space in both directions.
     */
    private Composite createPaletteProfliePageComposite(Composite c)
    {
        Composite pageComposite = new Composite(c, SWT.NONE);
        GridLayout gl = new GridLayout();
        gl.numColumns = 2;
        gl.makeColumnsEqualWidth = false;
        pageComposite.setLayout(gl);
        pageComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL|GridData.FILL_VERTICAL|GridData.GRAB_HORIZONTAL|GridData.GRAB_VERTICAL));
        pageComposite.setFont(c.getFont());

        return pageComposite;
    }

    /**
     * Prepares state that the widget builders need: the table content provider, the active profile
     * name when one exists, and the button images.
     */
    private void setup()
    {
        _profileListContentProvider = new ArrayContentProvider();

        // _activeProfile is left null when no profile is active, and createTable then falls back
        // to listing only the default profile.
        String activeProfile = PaletteProfileUtils.getActiveProfile();
        if(activeProfile != null)
        {
            _activeProfile = activeProfile;
        }

        createButtonImages();
    }

    /**
     * Each icon descriptor is passed through the accessibility wrapper before an image is made.
     * When a descriptor is null, no image is created, the field stays null and the button shows no
     * image.
     */
    private void createButtonImages()
    {
        ImageDescriptor up = XFacesEditorPlugin.getImageDescriptor("icons/arrow_up_12.png"); //$NON-NLS-1$
        up = SWTACCUtils.getAccessibleImageDescriptor(up);

        ImageDescriptor down = XFacesEditorPlugin.getImageDescriptor("icons/arrow_down_12.png"); //$NON-NLS-1$
        down = SWTACCUtils.getAccessibleImageDescriptor(down);

        ImageDescriptor expand = XFacesEditorPlugin.getImageDescriptor("icons/expandAll.gif"); //$NON-NLS-1$
        expand = SWTACCUtils.getAccessibleImageDescriptor(expand);

        ImageDescriptor collapse = XFacesEditorPlugin.getImageDescriptor("icons/collapseAll.gif"); //$NON-NLS-1$
        collapse = SWTACCUtils.getAccessibleImageDescriptor(collapse);

        if(up != null)
        {
            _upImage = up.createImage();
        }
        if(down != null)
        {
            _downImage = down.createImage();
        }
        if(expand != null)
        {
            _expandAllImage = expand.createImage();
        }
        if(collapse != null)
        {
            _collapseAllImage = collapse.createImage();
        }
    }

    /**
     * With no active profile, selects the row whose text equals the default profile name.
     * Otherwise it selects the active profile by name. In both cases setSelection fires the table
     * listener, which loads that profile into the tree.
     */
    private void selectActiveProfileInProfileList()
    {
        String activeProfile = PaletteProfileUtils.getActiveProfile();
        if(StringUtil.isEmpty(activeProfile))
        {
            activeProfile = PaletteProfileUtils.getDefaultProfileName();
            TableItem[] items = _listViewer.getTable().getItems();
            for (int i = 0; i < items.length; i++)
            {
                TableItem item = items[i];
                if(StringUtil.equals(item.getText(), activeProfile))
                {
                    _listViewer.setSelection(new StructuredSelection(item.getData()));
                }
            }
        }
        else
        {
            selectProfileInProfileList(activeProfile);
        }
    }

    /**
     * Selects the row whose text exactly equals profile and records it as _selectedProfile. A null
     * or empty name, or a name with no matching row, leaves the selection unchanged. The
     * setSelection call fires the table listener first, which stores the tree under the old
     * _selectedProfile and then loads the new one.
     */
    private void selectProfileInProfileList(String profile)
    {
        if(StringUtil.isNotEmpty(profile))
        {
            TableItem[] items = _listViewer.getTable().getItems();
            for (int i = 0; i < items.length; i++)
            {
                TableItem item = items[i];
                if(StringUtil.equals(item.getText(), profile))
                {
                    _listViewer.setSelection(new StructuredSelection(item.getData()));
                    _selectedProfile = profile;
                }
            }
        }
    }

    /**
     * Selects the first row in the table's sorted order. An empty table is left with no selection.
     */
    private void selectFirstProfileInProfileList()
    {
        TableItem[] items = _listViewer.getTable().getItems();
        if(items.length > 0)
        {
            _listViewer.setSelection(new StructuredSelection(items[0].getData()));
        }
    }

    /**
     * Builds a single-select profile table, ten rows tall, with a viewer that sorts the names and
     * loads the tree whenever a profile row is selected.
     */
    private void createTable(Composite c)
    {
        CustomTable table = new CustomTable(c, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE, "profiles.table.id"); //$NON-NLS-1$
        GridData gd = SWTLayoutUtils.createGDFillHorizontal();
        gd.widthHint = 250;
        table.setLayoutData(gd);
        table.setRows(10);

        _listViewer = new TableViewer(table);
        _listViewer.getTable().setFont(c.getFont());
        _listViewer.setContentProvider(_profileListContentProvider);
        ViewerSorter sorter = new ViewerSorter()
        {
            @Override
            public int compare(Viewer viewer, Object e1, Object e2)
            {
                // String elements are compared with StringComparator.comparatorIgnoreCase. Any
                // other pair falls back to ViewerSorter's default comparison.
                if ((e1 instanceof String) && (e2 instanceof String))
                {
                    return StringComparator.comparatorIgnoreCase.compare((String)e1, (String)e2);
                }
                return super.compare(viewer, e1, e2);
            }
        };
        _listViewer.setSorter(sorter);
        _listViewer.addSelectionChangedListener(new ISelectionChangedListener(){

            public void selectionChanged(SelectionChangedEvent event)
            {
                Object obj = event.getSource();
                if(obj instanceof TableViewer)
                {
                    ISelection sel = ((TableViewer)obj).getSelection();
                    if(sel instanceof StructuredSelection)
                    {
                        Object selection = ((StructuredSelection)sel).getFirstElement();

                        // The tree state is saved under the previous _selectedProfile before that
                        // field is overwritten; in the other order it would be stored under the
                        // newly chosen name. The new profile's data is then read from the map, and
                        // that value is null when the profile has no entry.
                        if(selection != null && selection instanceof String)
                        {
                            if(_selectedProfile != null)
                            {
                                String preferences = PaletteProfileUtils.generateProfileStringFromTree(_treeViewer);
                                _profilesMap.put(PaletteProfileUtils.getProfileKey(_selectedProfile),preferences);
                            }
                            _selectedProfile = selection.toString();
                            enableDisableRenameAndDeleteButton();
                            // _treeViewer is still null while createTable runs during page
                            // construction, because the tree is built afterwards.
                            if(_treeViewer != null)
                            {

                                String preferences = _profilesMap.get(PaletteProfileUtils.getProfileKey(_selectedProfile));
                                PaletteProfileUtils.updateTreeViewerWithSelectedProfile(_treeViewer, _selectedProfile, preferences);
                            }
                        }
                        else
                        {
                            // Clearing the field means the next profile switch does not store the
                            // tree under a name that is no longer selected.
                            _selectedProfile = null;
                        }
                    }
                    else
                    {
                        _selectedProfile = null;
                    }
                }
            }
        });

        // A known active profile means stored profiles exist, so the list is read from the
        // workspace; otherwise only the default name is offered.
        if(StringUtil.isNotEmpty(_activeProfile))
        {
            _listViewer.setInput(PaletteProfileUtils.getProfilesNamesArrayFromWorkspace());
        }
        else
        {
            _listViewer.setInput(new String[]{PaletteProfileUtils.getDefaultProfileName()});
        }
    }

    /**
     * Reloads the profile names from the workspace, so the table reflects profiles just created,
     * renamed or removed.
     */
    private void refreshList()
    {
        _listViewer.setInput(PaletteProfileUtils.getProfilesNamesArrayFromWorkspace());
        _listViewer.refresh();
    }

    /**
     * Single-column stack of the New, Rename and Delete buttons beside the profile table, all
     * given the same width.
     */
    private void createProfileListButtons(Composite c)
    {
        Composite listButtonComposite = new Composite(c, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
        layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
        listButtonComposite.setLayout(layout);

        GridData data = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
        listButtonComposite.setLayoutData(data);
        listButtonComposite.setFont(c.getFont());

        // create the buttons
        createNewProfileButton(listButtonComposite);
        createRenameProfileButton(listButtonComposite);
        createDeleteProfileButton(listButtonComposite);


        // make the buttons the same size
        setButtonDimensionHint(new CustomButton[] {_deleteProfileButton, _newProfileButton, _renameProfileButton});
    }

    /**
     * The dialog opens with the selected profile's name. When the user confirms, the current tree
     * is saved under the new name as a profile that is not made active, the same tree string is
     * added to _profilesMap so performApply keeps it, and the list is reloaded with the new name
     * selected.
     */
    private void createNewProfileButton(Composite c)
    {
        _newProfileButton = new CustomButton(c, SWT.PUSH, "new.profile.id"); //$NON-NLS-1$
        _newProfileButton.setText(NEW_BUTTON_TITLE);
        _newProfileButton.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
        _newProfileButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent arg0)
            {
                PaletteProfileNameDialog dialog = new PaletteProfileNameDialog(getShell(), _selectedProfile, true, false);
                if (dialog.open() == Window.OK)
                {
                    String name = dialog.getName();
                    PaletteProfileUtils.saveTreeDataAsNonActiveProfile(_treeViewer, name);
                    String preferences = PaletteProfileUtils.generateProfileStringFromTree(_treeViewer);
                    _profilesMap.put(PaletteProfileUtils.getProfileKey(name),preferences);
                    refreshList();
                    selectProfileInProfileList(name);
                }
            }
        });
    }

    /**
     * After the user confirms in a question dialog titled with the product name, the profile is
     * removed in one of three ways. If it is the only row, all stored profile data is cleared and
     * the default profile is rebuilt. If it is the active profile, the first row is selected
     * afterwards. Otherwise the active profile is reselected.
     */
    private void createDeleteProfileButton(Composite c)
    {
        _deleteProfileButton = new CustomButton(c, SWT.PUSH, "delete.profile.id"); //$NON-NLS-1$
        _deleteProfileButton.setText(DELETE_BUTTON_TITLE);
        _deleteProfileButton.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
        _deleteProfileButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent arg0)
            {
                Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
                String message = StringUtil.format(PERMANENTLY_REMOVE_PROFILE, _selectedProfile);
                if (MessageDialog.openQuestion(shell, ProductUtil.getProductName(), message))
                {
                    TableItem items[] = _listViewer.getTable().getItems();
                    if(items!=null){
                        // Deleting the last row leaves no profile, so all stored data and the map
                        // are reset, the default profile is regenerated and applied to the tree,
                        // and the map is refilled from the reloaded list before the default is
                        // selected.
                        if(items.length == 1)
                        {
                            PaletteProfileUtils.clearAllProfileData();
                            //remove all entries from the hash map
                            _profilesMap = new HashMap<String, String>();
                            PaletteProfileUtils.regenerateDefaultProfileAndApply(_treeViewer);
                            refreshList();
                            populateProfilesHashMap();
                            selectProfileInProfileList(PaletteProfileUtils.getDefaultProfileName());
                        }
                        else if(StringUtil.equals(PaletteProfileUtils.getActiveProfile(),_selectedProfile))
                        {
                            // The stored profile and its pending map entry are both removed, so
                            // performApply does not write the deleted profile back.
                            PaletteProfileUtils.removeProfile(_selectedProfile);
                            _profilesMap.remove(PaletteProfileUtils.getProfileKey(_selectedProfile));
                            refreshList();
                            selectFirstProfileInProfileList();
                        }
                        else
                        {
                            PaletteProfileUtils.removeProfile(_selectedProfile);
                            _profilesMap.remove(PaletteProfileUtils.getProfileKey(_selectedProfile));
                            refreshList();
                            selectActiveProfileInProfileList();
                        }
                    }
                }
            }
        });
    }

    /**
     * Opens the rename dialog for the selected profile, reloads the list, then moves the profile's
     * pending map entry from the old key to the new one, using the tree's current state as its
     * value, and selects the new name.
     */
    private void createRenameProfileButton(Composite c)
    {
        _renameProfileButton = new CustomButton(c, SWT.PUSH, "rename.profile.id"); //$NON-NLS-1$
        _renameProfileButton.setText(RENAME_BUTTON_TITLE);
        _renameProfileButton.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));

        _renameProfileButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent arg0)
            {
                PaletteProfileNameDialog dialog = new PaletteProfileNameDialog(getShell(), _selectedProfile, false, true);
                dialog.open();
                refreshList();
                String newName = dialog.getName();
                String preferences = PaletteProfileUtils.generateProfileStringFromTree(_treeViewer);
                // The old key is removed before the new one is added; performApply writes every
                // key in the map, so a leftover entry would be saved again under the old name.
                _profilesMap.remove(PaletteProfileUtils.getProfileKey(_selectedProfile));
                _profilesMap.put(PaletteProfileUtils.getProfileKey(newName),preferences);
                selectProfileInProfileList(newName);
            }
        });
    }

    /**
     * Writes each pending profile from _profilesMap, then saves the tree under the selected
     * profile so edits not yet moved into the map are kept. The sort value is stored before
     * notifyActivatePaletteProfile runs, and the state-saving value after it.
     */
    @Override
    protected void performApply()
    {
        Set<String> profiles = _profilesMap.keySet();
        for (String key : profiles)
        {
            String pref = _profilesMap.get(key);
            PaletteProfileUtils.savePofileAs(key, pref);
        }
        PaletteProfileUtils.saveTreeData(_treeViewer, _selectedProfile);

        // This local variable hides the static field but comes from the same getInstance call.
        DominoPreferenceManager dpm = DominoPreferenceManager.getInstance();
        dpm.setValue("domino.prefs.palette.sort.drawers", Boolean.toString(_paletteSortChk.getSelection())); //$NON-NLS-1$
        dpm.notifyActivatePaletteProfile();
        dpm.setValue("domino.prefs.palette.state.saving", Boolean.toString(_paletteStateSavingChk.getSelection())); //$NON-NLS-1$
    }

    /**
     * Applies all changes and returns true, so the preference dialog may close.
     */
    public boolean performOk()
    {
        performApply();
        return true;
    }

    /**
     * Sets the up and down buttons from the selected tree path: saveBool holds the canMoveUp
     * result and addBool the canMoveDown result. A path whose last segment is its group is tested
     * as a group move, and a path ending in a control as a move within its group. With no tree
     * selection, both buttons are disabled.
     */
    private void enableDisableUpDownButtonsBasedOnSelection()
    {
        boolean saveBool = false;
        boolean addBool = false;

        ISelection selection = _treeViewer.getSelection();
        if(selection instanceof TreeSelection)
        {
            TreePath[] paths = ((TreeSelection)selection).getPaths();
            for (int i = 0; i < paths.length; i++)
            {
                TreePath treePath = paths[i];
                Object group = treePath.getFirstSegment();

                if(group instanceof XSPControlPaletteItem)
                {
                    XSPControlPaletteItem item = (XSPControlPaletteItem)group;
                    Object control = treePath.getLastSegment();
                    if(control.equals(group))
                    {
                        saveBool = _contentProvider.canMoveUp(_treeViewer, item, null);
                        addBool = _contentProvider.canMoveDown(_treeViewer, item, null);
                    }
                    else
                    {
                        if(control instanceof XSPControlPaletteControl)
                        {
                            XSPControlPaletteControl paletteControl = (XSPControlPaletteControl)control;
                            saveBool = _contentProvider.canMoveUp(_treeViewer, item, paletteControl);
                            addBool = _contentProvider.canMoveDown(_treeViewer, item, paletteControl);
                        }
                    }
                }
            }
        }
        _upButton.setEnabled(saveBool);
        _downButton.setEnabled(addBool);
    }

    /**
     * The default profile cannot be renamed or deleted, while any other named profile enables both
     * buttons. An empty selection leaves both buttons as they are. Each setEnabled call is made
     * only when the state actually changes.
     */
    private void enableDisableRenameAndDeleteButton()
    {
        if(StringUtil.isNotEmpty(_selectedProfile))
        {
            if(StringUtil.equals(_selectedProfile,PaletteProfileUtils.getDefaultProfileName()))
            {
                if(_deleteProfileButton.getEnabled())
                {
                    _deleteProfileButton.setEnabled(false);
                }
                if(_renameProfileButton.getEnabled())
                {
                    _renameProfileButton.setEnabled(false);
                }
            }
            else
            {
                if(!_deleteProfileButton.getEnabled())
                {
                    _deleteProfileButton.setEnabled(true);
                }
                if(!_renameProfileButton.getEnabled())
                {
                    _renameProfileButton.setEnabled(true);
                }
            }
        }
    }

    /**
     * Gives every button with GridData the same width hint, equal to the widest natural width in
     * the group, and makes it fill its cell. Example with natural widths 75, 90, 80: the first
     * pass sets 75, the second button raises the maximum to 90 and restarts the loop, and then all
     * three get 90. The maximum only grows, so the loop ends. Buttons without GridData are
     * skipped.
     */
    private void setButtonDimensionHint(CustomButton[] buttons)
    {
        Assert.isNotNull(buttons);
        int maxWidth = 0;
        for (int i = 0; i < buttons.length; i++)
        {
            Object gd = buttons[i].getLayoutData();
            if (gd instanceof GridData)
            {
                int width = Math.max(getButtonWidthHint(buttons[i]), maxWidth);
                if(maxWidth < width)
                {
                    i = -1; // restart so every button gets the widest hint
                }
                maxWidth = maxWidth < width ? width : maxWidth;
                ((GridData)gd).widthHint = maxWidth;
                ((GridData)gd).horizontalAlignment = SWT.FILL;
            }
        }
    }

    /**
     * Sets the dialog font before measuring, so the computed width matches the text as it is
     * drawn. The result is the larger of the standard button width in pixels and the button's
     * preferred width; for example, if the standard width is 75 pixels and the text needs 60, the
     * result is 75.
     */
    private int getButtonWidthHint(Button button) {
        button.setFont(JFaceResources.getDialogFont());
        int widthHint = convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
        return Math.max(widthHint, button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
    }

    /**
     * Stores the default profile string under the selected profile's key and selects that profile
     * again. The state-saving default is written to preferences at once, while the sort default
     * only changes the checkbox until apply.
     */
    @Override
    protected void performDefaults()
    {
        String preferences = PaletteProfileUtils.getDefaultProfileString(_treeViewer);
        _profilesMap.put(PaletteProfileUtils.getProfileKey(_selectedProfile),preferences);
        selectProfileInProfileList(_selectedProfile);
        dpm.setValue("domino.prefs.palette.state.saving", Boolean.toString(_paletteStateSavingDefault)); //$NON-NLS-1$
        _paletteStateSavingChk.setSelection(_paletteStateSavingDefault);
        _paletteSortChk.setSelection(_paletteSortDefault);
    }

}
