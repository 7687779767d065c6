/*
 * Shows a page's preference extensions in a JFace tree viewer over an SWT Tree, and shows the
 * selected entry's editing controls in a stacked pane inside prefGroup. createTable must run
 * before populateTable. createTable builds the Tree, the viewer, its providers and the selection
 * listener, and binds the viewer to prefList. populateTable then fills prefList from descs and
 * shows the first entry. Each preference's controls are built once into a Composite tagged with
 * that preference through setData. Later selections find that Composite by its tag and raise it in
 * prefGroupStack instead of building the controls again. Saving and restoring defaults walk
 * prefList and log any extension that throws, then go on with the next one.
 */
package com.ibm.collaboration.realtime.ui.prefs;

import com.ibm.collaboration.realtime.ui.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

/**
 * A preference page that displays a preference selection pane as a table tree
 * widget and a corresponding preference value editing pane.
 * 
 */
public class PreferenceListTableTreePage extends PreferenceListPage {

	/**
	 * SWT tree shown in the selection pane; created in createTable and used by the selection
	 * listener, the item lookups and populateTable.
	 */
	private Tree prefTable;
	private TreeViewer treeViewer;
	
	/**
	 * Top-level extensions that serve as the viewer's input; the same list instance stays the
	 * input, so populateTable adds to it and refreshes instead of setting new input.
	 */
	private final ArrayList<PreferenceListExtension> prefList = new ArrayList<PreferenceListExtension>();
	
	/**
	 * Optional custom label provider; createTable reads it once, so it only takes effect if set
	 * before the table is created.
	 */
	private ITableLabelProvider labelProvider;

	// get a logger to log messages during runtime
	private static final Logger logger = Logger
		.getLogger(PreferenceListTableTreePage.class.getPackage().getName());

	/**
	 * Instantiate a preference page for the given plugin id and page title.
	 * 
	 * @param pluginId
	 *            the id of the plugin the page belongs to.
	 * @param title
	 *            the preference page title.
	 */
	public PreferenceListTableTreePage(String pluginId, String title) {
		super(pluginId, title, false);
	}
	
	public void setLabelProvider(ITableLabelProvider labelProvider) {
		this.labelProvider = labelProvider;
	}

	@Override
	protected void createTable(Composite parent) {
		// FULL_SELECTION highlights the whole row; in high-contrast mode the tree gets only a
		// border, so only the cell is highlighted.
		int style = SWT.BORDER | SWT.FULL_SELECTION;
		if (SwtUtils.usingHighContrast()) {
			style = SWT.BORDER;
		}
		prefTable = new Tree(parent, style);
		prefTable.setHeaderVisible(true);
		
		treeViewer = new TreeViewer(prefTable);
		if (labelProvider != null) {
			treeViewer.setLabelProvider(labelProvider);
		} else {
			// Fallback provider: column 0 shows the extension's label, while any other column or
			// any element that is not an extension gets an empty string, and no column gets an
			// image.
			treeViewer.setLabelProvider(new ITableLabelProvider() {
	
				public void addListener(ILabelProviderListener listener) {
				}
	
				public void dispose() {
				}
	
				public boolean isLabelProperty(Object element, String property) {
					return false;
				}
				
				public void removeListener(ILabelProviderListener listener) {
				}
	
				public Image getColumnImage(Object element, int columnIndex) {
					return null;
				}
	
				public String getColumnText(Object element, int columnIndex) {
					if (element instanceof PreferenceListExtension) {
						PreferenceListExtension pref = (PreferenceListExtension) element;
						switch (columnIndex) {
						case 0:
							return pref.getLabel();
						case 1:
							return "";
						}
					}
					return "";
				}
			});
		}
		
		// Roots come from the input and children only from PreferenceListNode.getChildren; a node
		// whose children array is non-null is shown as expandable even if that array is empty, and
		// no element reports a parent.
		treeViewer.setContentProvider(new ITreeContentProvider() {
	
			public Object[] getChildren(Object element) {
				if (element instanceof PreferenceListNode) {
					return ((PreferenceListNode) element).getChildren();
				}
				return null;
			}
	
			public Object getParent(Object element) {
				return null;
			}
	
			public boolean hasChildren(Object element) {
				if(element instanceof PreferenceListNode) {
					if(((PreferenceListNode) element).getChildren()!=null){
						return true;
					} else {
						return false;
					}
				}
				return false;
			}
	
			public Object[] getElements(Object element) {
				if (element instanceof PreferenceListNode) {
					return ((PreferenceListNode) element).getChildren();
				}
				if (element instanceof ArrayList<?>) {
					// The ArrayList input is copied into a PreferenceListExtension array, so every
					// entry must be of that type or toArray throws ArrayStoreException.
					return ((ArrayList<?>) element).toArray(new PreferenceListExtension[0]);
				}
				// Any other input object is shown as a single root element.
				return new Object[] { element };
			}
	
			public void dispose() {
			}
	
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
	
		});
		// The input is bound while prefList is still empty; populateTable fills it later and
		// refreshes the viewer.
		treeViewer.setInput(prefList);
		
		
		
		// The event column is always column 0; the enabled column is appended only when
		// showEnabledCheckbox is set.
		TreeColumn column = new TreeColumn(prefTable, SWT.NONE);
		column.setText(Messages.event);
		column.setWidth(300);

		// when a preference is selected in the table tree, then
		// show its controls on the right hand side
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection sel = (StructuredSelection) event
					.getSelection();
				PreferenceListExtension obj = (PreferenceListExtension) sel.getFirstElement();
				int columnIndex = (showEnabledCheckbox ? 0 : 1);
				boolean updated = true;
				boolean enabled = true;
				// If the tree has a selection that matches the viewer's current selection, the
				// preference is read from the data of the first selected TreeItem rather than from
				// the event.
				if (prefTable.getSelectionCount() > 0 && sel.equals(treeViewer.getSelection())) {
					enabled = true;
					updated = true;
					obj = (PreferenceListExtension) prefTable.getSelection()[0].getData();
				}
				if (updated) {
					currentPref = obj;
					if (currentPref != null) {
						if (currentPref instanceof PreferenceListChild) {
							((PreferenceListChild) currentPref).setParentPreferencePage(PreferenceListTableTreePage.this);
						}
						// Plain entries show their label, while nodes show the full path from the
						// root, built by getBreadcrumbTrail.
						String labelText = getLabel(currentPref, null);
						if (currentPref instanceof PreferenceListNode) {
							labelText = getBreadcrumbTrail((PreferenceListNode) currentPref);
						}
						if (pluginid.equalsIgnoreCase("com.ibm.collaboration.realtime.alertmanager.notifications.preferences.NotificationsPreferences")) { 
							labelText=Messages.selectedEvent + " " + labelText;  // the Notifications page prefixes the label with the selected-event text
						}
						groupLabel.setText(labelText);
						// A Composite that already exists for this preference is raised and
						// re-enabled; otherwise a new one is built, and that one also becomes the
						// top control.
						if (!setSelectedPreference(currentPref)) {
							createPreferenceControls(currentPref, prefGroup,
								enabled);
						} else {
							currentPref.setEnabled(enabled);
						}
						// Both prefGroup and its parent are laid out again so that the new top
						// control and the changed label text take effect.
						prefGroup.layout();
						prefGroup.getParent().layout();
					}	
				}
			}

		});
		
		if (showEnabledCheckbox) {
			TreeColumn c1 = new TreeColumn(prefTable, SWT.NONE);
			c1.setText(Messages.enabled);
			c1.setWidth(80);
			c1.setAlignment(SWT.CENTER);
		}
	}
	
	/**
	 * Builds the path by recursing through the parents. Example: node "Sounds" whose parent node
	 * "Alerts" has no parent gives "Sounds", then " > Sounds", then "Alerts > Sounds". A parent
	 * that is not a node still adds the separator, which gives " > Sounds".
	 */
	private String getBreadcrumbTrail(PreferenceListNode node) {
	    StringBuffer buffer=new StringBuffer();
	    buffer.append(((PreferenceListExtension) node).getLabel());
	    
	    PreferenceListExtension parent=node.getParent();
	    if (parent!=null) {
			buffer.insert(0, " > "); //$NON-NLS-1$
	        if (parent instanceof PreferenceListNode) {
	            buffer.insert(0, getBreadcrumbTrail((PreferenceListNode) parent));
	        }
	    }
	    return buffer.toString();
	}

	/**
	 * Scans prefGroup's Composite children for one whose data equals obj and raises it in the
	 * stack. It returns false if none was built yet; obj must be non-null.
	 */
	protected boolean setSelectedPreference(PreferenceListExtension obj) {
		Control[] controls = prefGroup.getChildren();
		for (int i = 0; i < controls.length; i++) {
			if (!(controls[i] instanceof Composite)) {
				continue;
			}
			Composite comp = (Composite) controls[i];
			PreferenceListExtension prefObj = (PreferenceListExtension) comp.getData();
			// if it is shown already, then bring to front
			if (obj.equals(prefObj)) {
				prefGroupStack.topControl = comp;
				return true;
			}
		}
		return false;
	}

	/**
	 * Depth-first search that starts from the top-level items.
	 */
	protected TreeItem getTreeItem(PreferenceListExtension desc) {
		TreeItem[] items = prefTable.getItems();
		return getTreeItem(items, desc);
	}
	
	private boolean isTreeItem(TreeItem item, PreferenceListExtension desc) {
		PreferenceListExtension itemDesc = (PreferenceListExtension) item.getData();
		if (itemDesc != null && desc != null && itemDesc.equals(desc)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Checks each item before its descendants and returns the first match; it returns null if
	 * nothing matches or desc is null.
	 */
	private TreeItem getTreeItem(TreeItem[] items, PreferenceListExtension desc) {
		TreeItem treeItem = null;
		for (int i = 0; i < items.length; i++) {
			TreeItem item = items[i];
			if (isTreeItem(item, desc)) {
				return item;
			}
			treeItem = getTreeItem(item.getItems(), desc);
			if (treeItem != null) {
				break;
			}
		}
		return treeItem;
	}

	@Override
	protected void populateTable() {
		// Extensions that are null or not visible are skipped; the viewer is refreshed after each
		// add so that new rows appear.
		if (descs != null) {
			for (int i = 0; i < descs.length; i++) {
				PreferenceListExtension obj = createPreferenceExtension(descs[i]);
				if (obj != null && obj.isVisible()) {
					if(obj instanceof PreferenceListChild){
						((PreferenceListChild) obj).setParentPreferencePage(this);
					}
					prefList.add(obj);
					treeViewer.refresh();
				}
			}
		}

		// getItemCount counts only top-level items. Row 0 is selected, but the pane shows whatever
		// getFirstVisibleDesc returns.
		if (prefTable.getItemCount() > 0) {
			// select the first preference from the list and
			// create the corresponding description label, and
			// preference group.
			prefTable.setSelection(prefTable.getItem(0));
			PreferenceListDescriptor desc = getFirstVisibleDesc();
			if (desc != null) {
				currentPref = desc.getObject();
				if (currentPref instanceof PreferenceListChild) {
					((PreferenceListChild) currentPref).setParentPreferencePage(this);
				}
				TreeItem ti = prefTable.getItem(0);
				if (pluginid.equalsIgnoreCase("com.ibm.collaboration.realtime.alertmanager.notifications.preferences.NotificationsPreferences")) {
					groupLabel.setText(Messages.selectedEvent + " "+ getLabel(currentPref, desc)); //$NON-NLS-1$
				} else {
					groupLabel.setText(getLabel(currentPref, desc));
				}
				if (!setSelectedPreference(currentPref)) {
					// With the enabled column shown, the initial enabled state comes from row 0's
					// check state; without it the controls are always enabled.
					createPreferenceControls(currentPref, prefGroup,
						(showEnabledCheckbox ? ti.getChecked() : true));
				} else {
					currentPref.setEnabled((showEnabledCheckbox ? ti
						.getChecked() : true));
				}
				prefGroup.layout();
				prefGroup.getParent().layout();
			}
		}
	}
	
	@Override
	protected Control getTableControl() {
		return prefTable;
	}
	
	/**
	 * The Composite is tagged with the preference before its controls are built, so
	 * setSelectedPreference can find it later. initializeValues runs only after the controls
	 * exist, and setEnabled runs last.
	 */
	@Override
	protected void createPreferenceControls(PreferenceListExtension pref,
		Composite parent, boolean enabled) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new FillLayout());
		comp.setData(pref);
		pref.createControls(comp);
		prefGroupStack.topControl = comp;
		pref.initializeValues();
		pref.setEnabled(enabled);
		comp.layout();
	}
	
	@Override
	protected void refreshTableItems() {
        super.refreshTableItems();
	    treeViewer.refresh();
	}
	
    @Override
    public void refreshTableItem(PreferenceListExtension preferenceListExtension) {
        super.refreshTableItem(preferenceListExtension);
        treeViewer.refresh();
    }
	
	/**
	 * Saves each top-level entry of prefList on its own; an exception is logged at INFO and the
	 * loop moves on to the next entry.
	 */
	@Override
	protected void savePreferenceValues() {
		if(prefList != null) {
			for (Iterator<PreferenceListExtension> it = prefList.iterator(); it.hasNext();) {
				PreferenceListExtension obj = it.next();
				try{
					obj.saveValues();
				}catch (Exception e) {
	                if (logger.isLoggable(Level.INFO)) {
	                    logger.log(Level.INFO, e.getMessage(), e);
	                }
				}
			}
		}
	}
	
	protected void restoreDefaultPrefs() {
		if(prefList != null) {
			for (Iterator<PreferenceListExtension> it = prefList.iterator(); it.hasNext();) {
				PreferenceListExtension obj = it.next();
				try{ 
					obj.resetDefaults();
				}catch (Exception e) {
	                if (logger.isLoggable(Level.INFO)) {
	                    logger.log(Level.INFO, e.getMessage(), e);
	                }
				}
			}
		}
	}
	
	public TreeViewer getTreeViewer() {
		return this.treeViewer;
	}

	@Override
	protected void performDefaults() {
		restoreDefaultPrefs();
	}
	
	/**
	 * Returns a new array holding the current entries, so the caller can change the array without
	 * changing prefList.
	 */
	public PreferenceListExtension[] getPreferenceExtensions() {
		if(prefList != null){
			return prefList.toArray(new PreferenceListExtension[prefList.size()]);
		}else{
			return null;
		}
	}

}
