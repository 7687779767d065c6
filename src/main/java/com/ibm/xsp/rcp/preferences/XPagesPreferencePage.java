package com.ibm.xsp.rcp.preferences;

import com.ibm.commons.util.StringUtil;
import com.ibm.rcp.managedsettings.ManagedSettingsScope;
import com.ibm.rcp.managedsettings.preferences.ManagedSettingsPreferences;
import com.ibm.xsp.rcp.RcpLogger;
import com.ibm.xsp.rcp.ResourceHandler;

import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.Map;
import java.util.TreeMap;

import lotus.domino.Name;
import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.Session;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.CellNavigationStrategy;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationListener;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ColumnViewerEditorDeactivationEvent;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.FocusCellOwnerDrawHighlighter;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This PreferencePage is used to manage both the preloaded XPage applications
 * and applications that should run on a remote server.
 * Storage in the preference store is handled by the PreferenceMarshaller methods
 * and the data is read into memory into maps defined by the DataMap class.
 */
public class XPagesPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	static String s_account = ResourceHandler.getString("str.notes.preferencexpage.account");//$NON-NLS-1$
	static String s_xpagesapp = ResourceHandler.getString("str.notes.preferencexpage.xpagesapp");//$NON-NLS-1$
	static String s_filename = ResourceHandler.getString("str.notes.preferencexpage.filename");//$NON-NLS-1$
	static String s_hostserver = ResourceHandler.getString("str.notes.preferencexpage.hostserver");//$NON-NLS-1$
	
	static final String PREFIX = "com.ibm.xsp.rcp.perf";
	final String PROP_DISABLED = PREFIX + ".disabled";
	public static final String PREFIX_PRELOAD = PREFIX + ".preload";
	public static final String PREFIX_RUNONSERVER = PREFIX + ".runon";

	final int WIDTH_HINT = 500;

	// Used to marshal between the preference store and the in-memory list of attributes
	final PreferenceMarshaller preloadMarshaller = new PreferenceMarshaller(PREFIX_PRELOAD);
	final PreferenceMarshaller runonserverMarshaller = new PreferenceMarshaller(PREFIX_RUNONSERVER);
	
	// This is the set of data for the TableViewers
	final TableEntryProvider.DataMap runonserverMap = TableEntryProvider.createMap();
	final TableEntryProvider.DataMap preloadMap = TableEntryProvider.createMap();
	
	// lists and table viewers
	TableViewer preloadViewer;
	TableViewer runonserverViewer;
	
	static final String ATTR_HOST = "host";
	static final String ATTR_XPAGE = "xpage";

	static final String[] preloadAttrNames = {
		ATTR_XPAGE
	};

	static final String[] runonserverAttrNames = {
		ATTR_HOST
	};

	static final Map<String, String> preloadDefaultAttrs = new TreeMap<String, String>();
	static {
		preloadDefaultAttrs.put(ATTR_HOST, "");
	}
	
	static final Map<String, String> runonserverDefaultAttrs = new TreeMap<String, String>();
	static {
		runonserverDefaultAttrs.put(ATTR_HOST, "");
	}

    /**
     * Create the XPages preference page for the RCP runtime
     */
	public XPagesPreferencePage() {
		super();
	}

	@Override
	public void init(IWorkbench workbench) {
		this.setTitle(ResourceHandler.getString("str.notes.preferencexpage.title2"));
	}
	
	/**
     * Create the XPages preference page widgets for the RCP runtime
     */
	@Override
	protected Control createContents(Composite parent) {
		Text labelText = new Text(parent, SWT.READ_ONLY);
		labelText.setText(ResourceHandler.getString("str.notes.preferencexpage.desc"));
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(new GridLayout(1, false));
		String group0Name = ResourceHandler.getString("str.notes.preferencexpage.title");//$NON-NLS-1$
		GridData gd = new GridData(SWT.FILL, SWT.FILL);
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		panel.setLayoutData(gd);

		// Preload
		Group group0 = new Group(panel, SWT.NONE);
		group0.setText(ResourceHandler.getString("str.notes.preferencexpage.preload.text"));//$NON-NLS-1$
		
		group0.setLayout(new GridLayout(2, false));
		GridData layoutData = new GridData();
		layoutData.verticalAlignment = SWT.BEGINNING;
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.horizontalAlignment = SWT.FILL;
		layoutData.horizontalSpan = 2;
		layoutData.widthHint = WIDTH_HINT;
		group0.setLayoutData(layoutData);
		createPreload(group0);

		// Run on server
		Group group1 = new Group(panel, SWT.NONE);
		group1.setText(ResourceHandler.getString("str.notes.preferencexpage.runonserver.text"));
		group1.setLayout(new GridLayout(2, false));
		group1.setLayoutData(GridDataFactory.copyData(layoutData));
		createRunOnServer(group1);
		checkIfEnabled();
		
		return panel;
	}
	
	/**
	 * Searches the managed settings for the flag that disables the XPages
	 * performance preferences ("true" or "1" disables them) and, if set,
	 * disables all controls of this page.
	 */
	private void checkIfEnabled() {
		// Any failure reading managed settings is only logged, and the page stays enabled.
		try {
			boolean disabled = false;
			ManagedSettingsScope senderScope = new ManagedSettingsScope();
			String[] packageNames = new String[]{ 
					"com.ibm.notes.desktopsets", 
					"com.ibm.xsp.rcp" 
				};
			// Packages are checked in order and the first one whose value disables the page wins.
			// A non-empty value that is neither "true" nor "1" leaves disabled false and the next
			// package is still checked.
			for(String packageName: packageNames) {
				ManagedSettingsPreferences configurationPreferences = (ManagedSettingsPreferences)senderScope.getNode(packageName);
				String disabledSetting = configurationPreferences.get(PROP_DISABLED, null);
				if(StringUtil.isNotEmpty(disabledSetting)) {
					// The comparison is case-insensitive, so "TRUE" and "True" also disable the
					// page.
					String lowercase = disabledSetting.toLowerCase();
					disabled = StringUtil.equals(lowercase, "true")
						|| StringUtil.equals(lowercase, "1"); 
					if(disabled) {
						break;
					}
				}
			}
			if(disabled) {
				// This runs after both groups are built, so every child control exists and is
				// reached by the recursion.
				enableControls(false, getControl());
			}
		} catch(Exception ex) {
			if(RcpLogger.RCP.isWarnEnabled()) {
				RcpLogger.RCP.warn("Error checking for flags to disable XPages perfromance preferences " + ex.toString());
			}
		}
	}
	
	/**
	 * Enables or disables the given control and all of its children
	 * @param enabled -
	 * 		if we should enable or disable the controls
	 * @param control -
	 * 		the parent control whose children are changed too
	 */
	private void enableControls(
			final boolean enabled,
			final Control control)
	{
		if( (null != control) && (!control.isDisposed()) ) {
			// Children are visited only when the parent's state actually changes. A parent already
			// in the requested state stops the recursion, so its children keep whatever state they
			// had.
			if(control.getEnabled() != enabled) {
				control.setEnabled(enabled);
			    if (control instanceof Composite) {
			        Control[] children = ((Composite)control).getChildren();
			        for (Control child : children) {
			        	enableControls(enabled, child);
			        }
			    }
			}
		} else {
			return;
		}
	}
	
	/**
	 * Create the label, tableviewer, and button for the preload widgets
	 */
	private void createPreload(Composite parent){
		// Preloaded list label
		Text text = new Text(parent, SWT.READ_ONLY);
		String ls = ResourceHandler.getString("str.notes.preferencexpage.preload");
		text.setText(ls);
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		text.setLayoutData(gd);
		// Table of preloaded applications
		Table t = new Table(parent, SWT.BORDER | SWT.FULL_SELECTION);
		t.setLinesVisible(true);
		t.setHeaderVisible(true);
		gd = new GridData();
		gd.verticalAlignment = SWT.BEGINNING;
		gd.horizontalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.heightHint = 200;
		t.setLayoutData(gd);

		preloadViewer = new TableViewer(t);
		TableViewerColumn tvc = new TableViewerColumn(preloadViewer, SWT.NONE);
		TableColumn tc = tvc.getColumn();
		tc.setWidth(100);
		tc.setText(ResourceHandler.getString("str.notes.preferencexpage.app"));

		tvc = new TableViewerColumn(preloadViewer, SWT.NONE);
		tc = tvc.getColumn();
		tc.setWidth(100);
		tc.setText(ResourceHandler.getString("str.notes.preferencexpage.server"));

		tvc = new TableViewerColumn(preloadViewer, SWT.NONE);
		tc = tvc.getColumn();
		tc.setWidth(100);
		tc.setText(ResourceHandler.getString("str.notes.preferencexpage.xpage"));
		// Make sure columns are evenly spaced
		addTableLayout(t);
		TableEntryProvider p = new TableEntryProvider(preloadAttrNames);
		preloadViewer.setContentProvider(p);
		preloadViewer.setLabelProvider(p);
		// Initial data
		preloadMap.clear();
		preloadMarshaller.load(preloadMap);
		// The viewer's input is the map itself, so later put and remove calls on the map show up
		// after a refresh.
		preloadViewer.setInput(preloadMap);
		
		// sortable columns
		MyColumnComparator sorter = new MyColumnComparator(preloadViewer, preloadAttrNames);
		tc = preloadViewer.getTable().getColumn(0);
		sorter.addColumn(tc);
		// Add remaining columns and make them sortable too
		tc = preloadViewer.getTable().getColumn(1);
		sorter.addColumn(tc);
		tc = preloadViewer.getTable().getColumn(2);
		sorter.addColumn(tc);

		// Only the last column, the XPage column, can be edited; tvc still refers to it here.
		createTableEditor(preloadViewer, tvc, ATTR_XPAGE);
				
		// Add/remove buttons
		Composite group = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		group.setLayout(layout);
		gd = new GridData();
		gd.verticalAlignment = SWT.BEGINNING;
		gd.grabExcessVerticalSpace = false;
		group.setLayoutData(gd);
		Button addButton = new Button(group, SWT.PUSH);
		addButton.setText(ResourceHandler.getString("str.notes.preferencexpage.preload.add"));
		addButton.setLayoutData(GridDataFactory.copyData(gd));
		addButton.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addPreload(e.display);
			}
		});
		// This repeats the layout data already set a few lines up.
		addButton.setLayoutData(GridDataFactory.copyData(gd));
		Button removeButton = new Button(group, SWT.PUSH);
		removeButton.setText(ResourceHandler.getString("str.notes.preferencexpage.preload.remove"));
		removeButton.setLayoutData(GridDataFactory.copyData(gd));
		removeButton.setLayoutData(GridDataFactory.copyData(gd));
		removeButton.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removePreload(e.display);
			}
		});

		preloadViewer.addSelectionChangedListener( new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				tableSelectionChanged(removeButton, event);
			}
		});
	}

	/**
	 * Make sure the table columns are evenly spaced
	 * @param t
	 */
	private void addTableLayout( final Table t)
	{
		final TableLayout tableLayout = new TableLayout();
		int nCol = t.getColumnCount();
		// Integer division leaves a remainder, so the last column takes what is left to keep the
		// weights summing to 100. With three columns each gets 33, and the last gets 100 - 66 =
		// 34. A table with no columns would divide by zero here, so columns must be created before
		// this is called.
		int weight = 100/nCol;
		for(int i = 0; i < nCol; i++){
			if( i == (nCol-1)) {
				// Only the last column is adjusted; every earlier column keeps the truncated
				// share.
				weight = 100 - (weight*i);
			}
			tableLayout.addColumnData(new ColumnWeightData(weight, true));
		}
		t.setLayout (tableLayout);
	}
	
	 // Enables the remove button only for entries that are not read-only
	static public void tableSelectionChanged(final Button removeButton, final SelectionChangedEvent event) {
		if (event.getSelection() instanceof IStructuredSelection) {
			IStructuredSelection sel = (IStructuredSelection)event.getSelection();
			Object o = sel.getFirstElement();
			if (o instanceof TableEntry) {
				// Only the first selected element decides the button state. A selection that is
				// not a TableEntry, or an empty selection, leaves the button unchanged.
				removeButton.setEnabled( !((TableEntry)o).isReadOnly());
			}
		}
	}
	
	/** add run on server widgets */
	private void createRunOnServer(Composite parent) {
		// Label
		Text text = new Text(parent, SWT.READ_ONLY);
		String ls = ResourceHandler.getString("str.notes.preferencexpage.runonserver");
		text.setText(ls);
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		text.setLayoutData(gd);
		// Table of run on server applications
		gd = new GridData();
		gd.verticalAlignment = SWT.BEGINNING;
		gd.horizontalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.heightHint = 200;
		Table table = new Table(parent, SWT.BORDER | SWT.FULL_SELECTION);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayoutData(gd);

		runonserverViewer = new TableViewer(table);
		TableViewerColumn tvc = new TableViewerColumn(runonserverViewer, SWT.NONE);
		TableColumn tc = tvc.getColumn();
		tc.setWidth(100);
		tc.setText(ResourceHandler.getString("str.notes.preferencexpage.app"));

		tvc = new TableViewerColumn(runonserverViewer, SWT.NONE);
		tc = tvc.getColumn();
		tc.setWidth(100);
		tc.setText(ResourceHandler.getString("str.notes.preferencexpage.server"));

		tvc = new TableViewerColumn(runonserverViewer, SWT.NONE);
		tc = tvc.getColumn();
		tc.setWidth(100);
		// Make sure columns are evenly spaced
		addTableLayout(table);
		// Localize "(optional)"
		String hostname = ResourceHandler.getString("str.notes.preferencexpage.host");
		String optional = ResourceHandler.getString("str.notes.preferencexpage.optional");//$NON-NLS-1$
		// The host header is a pattern with the localized "(optional)" text filled in as its first
		// argument.
		tc.setText(MessageFormat.format(hostname,new Object[] {optional} ));
		
		TableEntryProvider p = new TableEntryProvider(runonserverAttrNames);
		runonserverViewer.setContentProvider(p);
		runonserverViewer.setLabelProvider(p);

		// Initial data
		runonserverMap.clear();
		runonserverMarshaller.load(runonserverMap);
		runonserverViewer.setInput(runonserverMap);
		// Only the last column, the host column, can be edited.
		createTableEditor(runonserverViewer, tvc, ATTR_HOST);
		
		// sortable columns
		MyColumnComparator sorter = new MyColumnComparator(runonserverViewer, runonserverAttrNames);
		tc = runonserverViewer.getTable().getColumn(0);
		sorter.addColumn(tc);
		// Add remaining columns and make them sortable too
		tc = runonserverViewer.getTable().getColumn(1);
		sorter.addColumn(tc);
		tc = runonserverViewer.getTable().getColumn(2);
		sorter.addColumn(tc);
		
		// Add/remove buttons
		Composite group = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		group.setLayout(layout);
		gd = new GridData();
		gd.verticalAlignment = SWT.BEGINNING;
		gd.grabExcessVerticalSpace = false;
		group.setLayoutData(gd);
		Button addButton = new Button(group, SWT.PUSH);
		addButton.setText(ResourceHandler.getString("str.notes.preferencexpage.runonserver.add"));
		addButton.setLayoutData(GridDataFactory.copyData(gd));
		addButton.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addRunOn(e.display);
			}
		});
		Button removeButton = new Button(group, SWT.PUSH);
		removeButton.setText(ResourceHandler.getString("str.notes.preferencexpage.runonserver.remove"));
		removeButton.setLayoutData(GridDataFactory.copyData(gd));
		removeButton.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removeRunOn(e.display);
			}
		});
		
		runonserverViewer.addSelectionChangedListener( new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				tableSelectionChanged(removeButton, event);
			}
		});
	}
	
	
	/**
	 * Sets up in-place cell editing for the given column, with keyboard
	 * navigation between cells.
	 * @param columnViewer
	 * @param column
	 * @param fieldName
	 */
	private void createTableEditor(
			final TableViewer columnViewer,
			final TableViewerColumn column,
			final String fieldName)
	{
		column.setEditingSupport(new MyEditingSupport(columnViewer, fieldName));
        
	    CellNavigationStrategy navigationStrategy = new CellNavigationStrategy();  
	    FocusCellOwnerDrawHighlighter focusCellHighlighter;
	    focusCellHighlighter = new FocusCellOwnerDrawHighlighter(columnViewer); 
	    
	    TableViewerFocusCellManager focusCellManager;
	    focusCellManager = new TableViewerFocusCellManager(columnViewer, focusCellHighlighter);

	    final Table table = columnViewer.getTable();
	    table.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				// Keep the Return key from traversing out of the table
				if(e.detail == SWT.TRAVERSE_RETURN) {
					e.doit = false;
				}
			}
	    });
	    
        try {
            // Replace the focus cell manager's navigation strategy through reflection
            Field field = focusCellManager.getClass().getSuperclass().getDeclaredField("navigationStrategy");
            field.setAccessible(true);
            field.set(focusCellManager, navigationStrategy);
        }catch(Exception e) {
			if(RcpLogger.RCP.isWarnEnabled()) {
				RcpLogger.RCP.warn("Error setting up XPage preference cell navigation:" + e.toString());
			}
        }
        
        // The focus cell manager must exist before the editor is created, and the editing support
        // is already set on the column, so activation has something to open.
        TableViewerEditor.create(
			columnViewer, 
			focusCellManager, 
			new ColumnViewerEditorActivationStrategy(columnViewer){
			    /**
			     * The editor is activated by traversal, double click,
			     * the Return key or programmatically.
			     */
			    protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
			        // A single click does not start editing; only a double click, Return,
			        // traversal or a programmatic request does. Return is also kept from leaving
			        // the table by the traverse listener above, so it reaches this check.
			        boolean b =  event.eventType == ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION 
			           || event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC 
			           || (event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED && event.keyCode == SWT.CR)
			           || event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL; 
			        return b;
			    }
			}, 58);

        columnViewer.getColumnViewerEditor().addEditorActivationListener(
        	    new ColumnViewerEditorActivationListener(){
			        public void beforeEditorActivated(ColumnViewerEditorActivationEvent event) {
			            ViewerCell cell = (ViewerCell) event.getSource();
			            
			            // Scroll the column being edited into view
			            int index = cell.getColumnIndex();
			            TableColumn tc = columnViewer.getTable().getColumn(index);
			            columnViewer.getTable().showColumn(tc);
			        }

			        public void beforeEditorDeactivated(ColumnViewerEditorDeactivationEvent event) {
			        }

			        public void afterEditorDeactivated(ColumnViewerEditorDeactivationEvent event) {
			        }

			        public void afterEditorActivated(ColumnViewerEditorActivationEvent event) {
			        }
	             }
	   );
	}
	
	// This is the interface called by clicking on the button
	void addRunOn(Display display) {
		// Run-on-server entries are validated so that one without a server is rejected; preload
		// entries are added without a check.
		internalAdd(display, runonserverMap, runonserverViewer, runonserverDefaultAttrs, runOnValidator);
	}
	
	void addPreload(Display display) {
		internalAdd(display, preloadMap, preloadViewer, preloadDefaultAttrs, null);
	}
	
	// These are the interfaces called by clicking on the button
	void removeRunOn(Display display) {
		internalRemove(display, runonserverMap, runonserverViewer);
	}
	
	void removePreload(Display display) {
		internalRemove(display, preloadMap, preloadViewer);
	}
	
	/** Common processing to add a value to the list
	 * @param display - used to show a validation error
	 * @param list - the list and attributes to add to
	 * @param viewer - the list display viewer
	 * @param defaultAttr
	 * @param validator
	 */
	private void internalAdd(
			final Display display, 
			final TableEntryProvider.DataMap list, 
			final TableViewer viewer,
			final Map<String, String> defaultAttr,
			final Validator validator)
	{
		if( (null == list) || (null == viewer) ) {
			return;
		}
		try {
			// A null result means nothing was chosen, and nothing is added.
			NotesDatabaseData data = Prompt.ChooseDatabase();
			if(null == data) {
				return;
			}
			String server = data.getServer();
			// The common name is used when it can be found, otherwise the server name stays as
			// returned. A local database with an empty server keeps its empty value.
			String common = getCommonServerName(server);
			if(null != common) {
				server = common;
			}
			String file = data.getFilePath();
			TableEntry entry = new TableEntry(server, file);
			// Every default attribute is copied onto the new entry, so both lists start with an
			// empty host.
			if(null != defaultAttr) {
				for(Map.Entry<String, String> m: defaultAttr.entrySet()) {
					entry.setAttribute(m.getKey(), m.getValue());
				}
			}
			// Run the validator
			if(null != validator) {
				if(!validator.isValid(entry)) {
					validator.displayError(display);
					return;
				}
			}
			// Entries are keyed, so adding an entry whose key is already present replaces the
			// existing one rather than adding a duplicate. Using the common server name makes the
			// same server match however it was spelled.
			list.put(entry.getKey(), entry);
			viewer.refresh();
		} catch (NotesException e) {
			if(RcpLogger.RCP.isWarnEnabled()) {
				RcpLogger.RCP.warn("Error trying to add database selection to XPage preferences: " + e.toString());
			}
		} 
	}
	
	/**
	 * This removes a single value from the list, if it is selected
	 * @param list
	 * @param viewer
	 */
	private void internalRemove(
			final Display display, 
			TableEntryProvider.DataMap list, 
			final TableViewer viewer) 
	{
		if( (null == list) || (null == viewer) ) {
			return;
		}
		ISelection sel = viewer.getSelection();
		if (sel instanceof IStructuredSelection) {
			IStructuredSelection s = (IStructuredSelection)sel;
			// Only the first selected entry is removed; the table does not allow multiple
			// selection.
			TableEntry e = (TableEntry)s.getFirstElement();
			// Read-only entries are never removed, even when the remove button is enabled.
			if(null == e || e.isReadOnly()) {
				return;
			}
			list.remove(e.getKey());
			viewer.refresh();
		}
	}

	protected void displayRunOnServerLocalError(Shell sh) {
		MessageDialog.openError(sh,
				ResourceHandler.getString("str.notes.preferencexpage.title"),//$NON-NLS-1$
				ResourceHandler.getString("XspBrowserWrapper.XPagesRemoteHTTPExecutionFailure"));//$NON-NLS-1$
	}
	
	/**
	 * Validates a run on server entry
	 */	
	Validator runOnValidator = new Validator() {
		public boolean isValid(TableEntry entry) {
			// A server is required, the host is optional
			if(null == entry) {
				return false;
			}
			// A local database has no server and so is rejected for running on a server.
			if(StringUtil.isEmpty(entry.getServer())) {
				return false;
			}
			return true;
		}
		
		public void displayError(Display display) {
			displayRunOnServerLocalError(display.getActiveShell());
		}
	};

	@Override
	protected void performApply() {
		super.performApply();
	}

	/** Called when the user hits the "Ok" button
	 * Saves both lists back to the preference store.
	 */
	@Override
	public boolean performOk() {
		// save the list of run on applications to the preference store
		runonserverMarshaller.save(runonserverMap);
		preloadMarshaller.save(preloadMap);
		return super.performOk();
	}
	
	private interface Validator {
		public boolean isValid(TableEntry entry);
		public void displayError(Display display);
	}
	
	/** 
	 * Uses lotus.domino.Name to get the common server name from the canonical.
	 * This makes it easier to check for duplicates when databases are added.
	 * @param server
	 * @return the common name, or null if it could not be determined
	 */
	public static String getCommonServerName(final String server) {
		String ret = null;
		Session session = null;
		Name name = null;
		
		// An empty or null server returns null without opening a Notes session.
		if(StringUtil.isEmpty(server)) {
			return ret;
		} 
		try {
			// The thread is initialized for Notes before the session is created and always
			// terminated in finally, even when creating the session or name fails.
			NotesThreadUtil.initThread();
			session = NotesFactory.createSession();
			name = session.createName(server);
			ret = name.getCommon();
		} catch (Exception e) {
			if(RcpLogger.RCP.isWarnEnabled()) {
				RcpLogger.RCP.warn("error getting common server name in XPages preferences, using canonical: " + e.toString());
			}
		} finally {
			// ok to swallow
			if(null != name) {
				try {
					name.recycle();
				} catch (Exception e) {
					;
				}
			}
			if(null != session) {
				try {
					session.recycle();
				} catch (Exception e) {
					;
				}
			}
			NotesThreadUtil.termThread();
		}
		return ret;
	}
}
