/*
 * Builds a selector panel that shows an XML schema tree for a chosen data source and turns tree
 * picks into XPath text or script calls. Data sources are registered with addDataSource before
 * createGroupArea builds the widgets. After that, the combo, the relative-path checkbox and the
 * initial build all call updateTree, which looks up the PublishedObject, builds a
 * SchemaTreeContent from its XmlDefinition and passes it to updateSchemaProvider. One mouse
 * listener, made in the constructor, handles both a double-click that inserts a node path into the
 * XPath text field and a right-click that fills a popup menu from the object's "methods" map.
 * addPopupMenu must be called before createGroupArea, because the menu manager is created there.
 */
package com.ibm.designer.domino.scripting.ui;

import com.ibm.commons.swt.controls.custom.CustomCheckBox;
import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xsd.SchemaTreeContent;
import com.ibm.commons.xsd.SchemaTreeContent.ItemNode;
import com.ibm.commons.xsd.SchemaTreeContent.Node;
import com.ibm.commons.xsd.xml.XmlDefinition;
import com.ibm.commons.xsdutil.xsd.schema.XSDSchemaSet;
import com.ibm.designer.domino.scripting.IScriptingEditorPart;
import com.ibm.designer.domino.scripting.ResourceHandler;
import com.ibm.designer.domino.scripting.api.IScriptData.PublishedObject;
import com.ibm.designer.domino.scripting.swt.script.IScriptingSelector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class ScriptingSchemaTree implements IScriptingSelector.ControlCreator {
	private Combo _combo = null;
	private Label _dataSourceLabel = null;
	private String _dataSourceString = null;
	private Button _relPathBtn = null;
	/**
	 * Maps data source names to their PublishedObject; its non-empty keys fill the combo, and
	 * updateTree looks names up here.
	 */
	private Map _dataSources = new HashMap();
	private SchemaTreeContent _stc;
	private TreeViewer _schemaTree = null;
	
	private boolean _useDblClickListener = false;
	private boolean _usePopupMenu = false;
	private MouseListener _mouseListener;
	
	private Text _xpathText = null;
	private int  _insertPos = 0;
	
	/**
	 * While this is 0, a right-click stores the clicked item's path in _selectedString.
	 */
	private int _pathType = 0; 
	private Menu _popupMenu = null;
	/**
	 * Path of the last right-clicked item node; it is the format argument for every popup action.
	 */
	private String _selectedString = null;
	
	private IScriptingEditorPart _scriptEditor = null;
	private MenuManager _popupManager = null;
	/**
	 * Object of the data source last passed to updateTree; it supplies the "methods" map and the
	 * name used in popup actions.
	 */
	private PublishedObject _currentPO = null;
	private boolean _useJSOptions = true;
	/**
	 * Initial state of the relative-path checkbox.
	 */
	private boolean _useRelPath = true;


	/**
	 * Sets the JS options flag through the other constructor, then overrides the default
	 * relative-path setting.
	 */
	public ScriptingSchemaTree(boolean useJSOptions,boolean useRelPath){
		this(useJSOptions);
		_useRelPath = useRelPath;
	}
	
	public ScriptingSchemaTree(boolean useJSOptions){
		_useJSOptions = useJSOptions;
		_mouseListener = new MouseListener() {

			// Does nothing unless enabled, when no item is under the pointer, or when the item is
			// the no-data placeholder; otherwise it inserts the path of the selected item node
			// into the XPath text field.
			public void mouseDoubleClick(MouseEvent e) {
				if(!_useDblClickListener)
					return;
				TreeItem item = 
						((Tree) _schemaTree.getControl()).getItem(new Point(e.x, e.y));
				if(item == null)
					return;
				if(item.getText().equals(SchemaTreeContent.NO_DATA_AVAIL))
					return;
				ISelection selection = _schemaTree.getSelection();
				if(selection == null || 
						!(selection instanceof  IStructuredSelection))
					return;

				Object object = ((IStructuredSelection) selection).getFirstElement();
				if(object != null)  {
					Node thisNode = (Node)object;
					if(thisNode instanceof ItemNode){
						String text = parseItemNode((ItemNode)thisNode);
						_xpathText.insert(text);
					}
				}
			}

			public void mouseDown(MouseEvent e) {
				if(!_usePopupMenu)
					return;

				// Only mouse button 3 opens the menu.
				if(e.button != 3)
					return;
				TreeItem item = 
						((Tree) _schemaTree.getControl()).getItem(new Point(e.x, e.y));

				if(item == null)
					return;
				if(item.getText().equals(SchemaTreeContent.NO_DATA_AVAIL))
					return;
				ISelection selection = _schemaTree.getSelection();
				if(selection != null && 
						selection instanceof  IStructuredSelection) {

					Object object = ((IStructuredSelection) selection).getFirstElement();

					if(object != null)  {
						Node thisNode = (Node)object;
						if(thisNode instanceof ItemNode){
							// If the selection is not an item node, _selectedString keeps its
							// value from an earlier click.
							if(_pathType == 0)
								_selectedString = parseItemNode((ItemNode)thisNode);
						}

					}
				}
				// The menu is rebuilt on each right-click so that it reflects the current data
				// source's methods.
				_popupManager.removeAll();

				Map map = null;
				if(_currentPO != null)
					map = (Map)_currentPO.getProperty("methods");
				if((map != null) && (map.size() > 0)){
					Iterator iter = map.keySet().iterator();
					MenuItem[] menuItems = new MenuItem[map.size()];
					ArrayList arrList = new ArrayList();
					while (iter.hasNext()) {
						String key = (String)iter.next();
						arrList.add(key);
					}
					// Sorting the keys gives a stable alphabetical menu order whatever the map's
					// iteration order; each key becomes an action label and its value becomes the
					// action id.
					Collections.sort(arrList);
					Iterator iterator = arrList.iterator();
					while(iterator.hasNext()) {
						String key = (String)iterator.next();
						String val = (String)map.get(key);


						Action nativeAction = new Action(key){
							public void run() {
								super.run();
								String mString = null;
								String poName = "";

								if(_currentPO != null)
									poName = _currentPO.getName();
								// The pattern is the object name, a dot, the action id and a
								// semicolon, so name "ds" with id "m" gives "ds.m;", which is then
								// formatted with _selectedString as its only argument.
								mString = StringUtil.format(poName+"."+getId()+";", new Object[]{_selectedString}); //$NON-NLS-1$ //$NON-NLS-2$
								if(_scriptEditor != null)
									_scriptEditor.insertText(mString);
							}
						};

						nativeAction.setText(key);
						nativeAction.setId(val);
						_popupManager.add(nativeAction);
					}
				}
				_popupMenu = _popupManager.createContextMenu(_schemaTree.getTree());
				// The menu is placed 10 pixels right of and 70 pixels below the click, converted
				// to display coordinates from the tree parent: a click at (5, 20) is shown at
				// parent point (15, 90).
				int rx = e.x + 10;
				int ry = e.y + 70;
				Point p = _schemaTree.getTree().getParent().toDisplay(new Point(rx,ry));
				_popupMenu.setLocation(p);
				_popupMenu.setVisible(true);
			}


			public void mouseUp(MouseEvent e) {
			}

		};
	}


	/**
	 * Releases the menu manager and menu from an earlier build so that a rebuild does not keep the
	 * old ones.
	 */
	private void dispose() {
		if(_popupManager != null) {
			_popupManager.dispose();
		}
		if(_popupMenu != null && !_popupMenu.isDisposed())
			_popupMenu.dispose();
	}

	public void createGroupArea(Composite parent) {

		// Clears menus left from an earlier build before the new widgets are created.
		if(parent != null && !parent.isDisposed())
			dispose();
		parent.setLayout(new GridLayout());  

		Composite contents = new Composite(parent, SWT.NONE);
		contents.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		GridLayout glContents = new GridLayout();
		glContents.marginHeight = 5;
		glContents.marginWidth = 5;
		glContents.verticalSpacing = 5;
		glContents.numColumns = 2;
		glContents.makeColumnsEqualWidth = false;
		GridData gdContents = new GridData();
		gdContents.grabExcessHorizontalSpace = true;
		gdContents.grabExcessVerticalSpace = true;
		gdContents.horizontalAlignment = SWT.FILL;
		gdContents.verticalAlignment = SWT.FILL;
		contents.setLayout(glContents);
		contents.setLayoutData(gdContents);

		//Options
		Composite opts = new Composite(contents, SWT.NONE);
		opts.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		GridLayout glo = new GridLayout();
		glo.numColumns = 2;
		glo.makeColumnsEqualWidth = false;
		glo.marginLeft = 0;
		glo.marginWidth = 0;
		GridData gdo = new GridData();
		gdo.grabExcessHorizontalSpace = true;
		gdo.grabExcessVerticalSpace = false;
		gdo.horizontalAlignment = SWT.FILL;
		gdo.verticalAlignment = SWT.FILL;
		gdo.horizontalSpan = 2;
		opts.setLayout(glo);
		opts.setLayoutData(gdo);

		_relPathBtn = new CustomCheckBox(opts, SWT.CHECK, "CustomCheckBoxScriptingSchemaTree");
		_relPathBtn.addSelectionListener(new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent e) {

			}
			// Toggling the checkbox reloads the tree for the current data source, read from the
			// combo selection or, without a combo, from the label string.
			public void widgetSelected(SelectionEvent e){
				String name = null;
				if(_combo != null)
					name = _combo.getItem(_combo.getSelectionIndex());
				else
					name = _dataSourceString;
				updateTree(name);
			}
		});
		//By default use relativepaths checkbox as selected.
		_relPathBtn.setSelection(_useRelPath);
		_relPathBtn.setText(ResourceHandler.getString("ScriptingSchemaTree.Userelativepaths")); //$NON-NLS-1$


		//Data source
		Label datasource = new Label(contents, SWT.NONE);
		datasource.setText(ResourceHandler.getString("DesignerDataView.DataSource")); //$NON-NLS-1$
		datasource.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		GridData gdb = new GridData();
		String dataSource = null;
		// With JS options the data source is chosen in a combo spanning both columns; otherwise it
		// is shown as a fixed label beside its caption.
		if(_useJSOptions){
			gdb.horizontalSpan = 2;
			datasource.setLayoutData(gdb);

			_combo = new Combo(contents,SWT.BORDER | SWT.READ_ONLY);
			_combo.addSelectionListener(new SelectionAdapter(){
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}

				public void widgetSelected(SelectionEvent e) {
					super.widgetSelected(e);
					String item = _combo.getItem(_combo.getSelectionIndex());
					updateTree(item);
				}
			});
			GridData gdc = new GridData();
			gdc.horizontalAlignment = GridData.FILL;
			gdc.horizontalSpan = 2;
			_combo.setLayoutData(gdc);

			// Empty keys are skipped; only the filled slots of items are set on the combo.
			if(_dataSources != null && _dataSources.size() > 0){
				String[] items = new String[_dataSources.size()];
				Iterator keys = _dataSources.keySet().iterator();
				int i = 0;
				while(keys.hasNext()){
					String key = (String)keys.next();
					if(StringUtil.isNotEmpty(key)){
						items[i] = key;
						i++;
					}

				}
				String[] filled = new String[i];
				System.arraycopy(items, 0, filled, 0, i);
				_combo.setItems(filled);
			}
			// When the combo is empty nothing is selected and no data source is read.
			_combo.select(0);
			if(_combo.getSelectionIndex() >= 0)
				dataSource = _combo.getItem(_combo.getSelectionIndex());
		} else {
			//Just a label
			gdb.horizontalSpan = 1;
			datasource.setLayoutData(gdb);

			_dataSourceLabel = new Label(contents, SWT.LEFT);
			GridData gdc = new GridData();
			gdc.horizontalAlignment = GridData.FILL;
			gdc.horizontalSpan = 1;
			_dataSourceLabel.setLayoutData(gdc);
			// The label shows the name stored by setDataSourceLabel before this build, and that
			// name also picks the initial tree.
			if(_dataSourceString != null){
				_dataSourceLabel.setText(_dataSourceString);
				dataSource = _dataSourceString;
			}
		}


		_schemaTree = new TreeViewer(contents, SWT.BORDER);

		GridData gdTree = new GridData(GridData.VERTICAL_ALIGN_FILL|GridData.FILL_BOTH);
		gdTree.horizontalSpan = 2;
		_schemaTree.getControl().setLayoutData(gdTree);

		// Loading happens only after the viewer exists, because updateSchemaProvider returns early
		// while _schemaTree is null.
		updateTree(dataSource);
		_schemaTree.getTree().addMouseListener(_mouseListener);

		if(_usePopupMenu){
			// The manager is created only when popups are enabled; mouseDown rebuilds its items on
			// each right-click.
			_popupManager = new MenuManager("schema.context.id");
			_popupMenu = _popupManager.createContextMenu(_schemaTree.getControl().getShell());
		}
	}


	public String getId() {
		return getClass().getName();
	}


	public Image getImage() {
		return null;
	}


	public String getTitle() {
		return ResourceHandler.getString("ScriptingSchemaTree.Schema"); //$NON-NLS-1$
	}


	public void refresh() {
	}


	/**
	 * Adding a name that already exists replaces its object; names added after createGroupArea do
	 * not appear in the combo until it is built again.
	 */
	public void addDataSource(String datasource, PublishedObject po){
		_dataSources.put(datasource,po);
	}

	/**
	 * An unknown or null name leaves _currentPO null, so the tree is built with a null schema set.
	 */
	public void updateTree(String datasource){
		_currentPO = (PublishedObject)_dataSources.get(datasource);
		//Reload the SchemaProvider
		XmlDefinition xd = _currentPO != null ? (XmlDefinition)_currentPO.getProperty("xmldocument") : null;
		XSDSchemaSet ds = null;
		String xpath = null;
		if(xd != null){
			ds = xd.getSchemaSet();
			xpath = xd.getCurrentXpath();
		}
		boolean reloadWithRelative = true;

		// Without a live checkbox, relative paths are assumed.
		if(_relPathBtn == null || _relPathBtn.isDisposed())
			reloadWithRelative = true;
		else 
			reloadWithRelative = _relPathBtn.getSelection();

		// Mode 2 roots the tree at the definition's current XPath; an empty or missing XPath, or
		// an unchecked box, falls back to mode 0 with an empty path.
		if(reloadWithRelative && xpath != null && xpath.length() >= 1){
			_stc = new SchemaTreeContent(ds, 2, xpath);
		} else{
			_stc = new SchemaTreeContent(ds, 0, ""); //$NON-NLS-1$
		}
		updateSchemaProvider(_stc);
	}


	/**
	 * Stores the name and updates a live label, but does not reload the tree.
	 */
	public void setDataSourceLabel(String dataSource){
		_dataSourceString = dataSource;
		if(_dataSourceLabel != null && !_dataSourceLabel.isDisposed())
			_dataSourceLabel.setText(_dataSourceString);
	}

	/**
	 * Pushes a content provider into the viewer; it does nothing without a live viewer or when the
	 * provider is already installed.
	 */
	private void updateSchemaProvider(SchemaTreeContent stc){
		if ((_schemaTree == null) || _schemaTree.getTree().isDisposed())
			return;

		IContentProvider tcp = _schemaTree.getContentProvider();

		if ((tcp != null) && tcp.equals(stc))
			return;

		_schemaTree.setLabelProvider(new SchemaTreeLabelProvider());
		// A null content clears the viewer input and leaves the old content provider in place.
		if (stc == null) {
			_schemaTree.setInput(null);
			return;
		}
		_schemaTree.setContentProvider(stc);
		// A new input object makes the viewer query the content provider again; expanding to level
		// 2 shows the roots and their children.
		_schemaTree.setInput(new Object());
		_schemaTree.expandToLevel(2);
	}


	public void addDoubleClickListener(boolean dblClick){
		_useDblClickListener = dblClick;
	}

	public void addPopupMenu(boolean popup){
		_usePopupMenu = popup;
	}

	public void setInsertPosition(int pos){
		_insertPos = pos;
	}

	public void setXPathText(Text xpathText){
		_xpathText = xpathText;
	}

	public void setJavaScriptEditor(IScriptingEditorPart scriptEditor){
		_scriptEditor = scriptEditor;
	}

	/**
	 * Walks from the node up through getParent to the root, putting each non-empty item name in
	 * front with "/" between them, so a root item "a" with child "b" gives "a/b". Nodes that are
	 * not item nodes add nothing. createGroupArea must run first, because the checkbox state is
	 * read.
	 */
	public 	String parseItemNode(ItemNode node){

		StringBuffer xPath = new StringBuffer();
		Object inode  = node;
		while (inode != null){
			// parse the node path 

			if (inode instanceof ItemNode) {
				ItemNode itemData  = (ItemNode) inode;

				if (! StringUtil.isEmpty(itemData.getItemName())) {
					if(xPath.length() > 0)
						xPath.insert(0, "/"); //$NON-NLS-1$
					xPath.insert(0,itemData.getItemName());
				}
			}
			inode = ((Node)inode).getParent();
		}
		// An unchecked relative-path box makes the path absolute, so "a/b" becomes "/a/b".
		if(!_relPathBtn.getSelection())
			xPath.insert(0,"/"); // if absolute path put '/'. //$NON-NLS-1$

		return xPath.toString();
	}

}
