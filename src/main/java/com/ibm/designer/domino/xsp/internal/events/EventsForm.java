/*
 * Builds an events editor panel with two parts: a tree of the selected component's event
 * properties and a tab folder with a client tab and a server tab for editing that event's scripts.
 * initNewElement has to run first. It builds an EventsModel for the element, stores it in the
 * shared EventsData, sets it as the tree input and selects a starting event. Each later tree
 * selection goes through setCurrentSelection, which stores the model and property, refreshes tab
 * icons and the client platform drop-down, picks the tab that holds content, and notifies every
 * registered IEventsListener. The same tree also lets users create, rename and delete
 * platformEvent child elements through a context menu, a double-click on the "New Event..." entry,
 * or the Delete key.
 */
package com.ibm.designer.domino.xsp.internal.events;

import com.ibm.commons.swt.SWTACCUtils;
import com.ibm.commons.swt.SWTUtils;
import com.ibm.commons.swt.controls.DropDownTabFolder;
import com.ibm.commons.swt.controls.DropDownTabItem;
import com.ibm.commons.swt.controls.custom.CustomTree;
import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xml.DOMUtil;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.scripting.internal.ScriptingForm;
import com.ibm.designer.domino.xsp.api.events.SimpleActionRegistry;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.internal.events.icons.EventsIconsRegistry;
import com.ibm.designer.domino.xsp.internal.events.icons.IEventsIconsFactory;
import com.ibm.designer.domino.xsp.internal.events.simpleactions.SimpleActionsContentProvider;
import com.ibm.designer.domino.xsp.registry.DesignerExtensionUtil;
import com.ibm.designer.domino.xsp.registry.PropertyDesignerExtension;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesMethodBindingProperty;
import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.FacesRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IViewSite;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The public update methods (updateClientScript, updateServerScript, updateEventsPanel) forward to
 * each registered IEventsListener and then call modelChanged, so the current tree row and the tab
 * icons show the edit.
 */
public class EventsForm extends ScriptingForm implements IEventsModelListener {

	// class for drop down menu items for selecting platform
	class DropDownItemAction extends Action {
		/**
		 * The tab whose label is replaced by this action's menu text when the action runs.
		 */
		private CTabItem _item;
		/**
		 * The platform key stored in EventsData when the action runs; updateDropDownActions
		 * creates its only entry with null here.
		 */
		private String _platformText;

		public DropDownItemAction(String text, String platformText, CTabItem item) {
			super(text);
			this._platformText = platformText;
			this._item = item;
		}

		public String getPlatformText() {
			return _platformText;
		}

		/**
		 * The label changes first, then setCurrentPlatform stores the platform and refreshes the
		 * client icon and the client script for it.
		 */
		public void run() {
			_item.setText(getText());
			setCurrentPlatform(_platformText);
		}
	}

	private static final String DEFAULT_TEXT = ResourceHandler.getString("EventsForm.DefaultAllPlatforms");

	private static final String PREF_ID = "eventsFormSash";
	
	/**
	 * The default split returned by getDefaultSashWeights: 25 parts to the first pane and 75 to
	 * the second, a quarter and three quarters.
	 */
	private static final int[] DEFAULT_SASH_WEIGHTS = new int[] { 25, 75}; 

	private EventsData _eventsData; // data holder for various objects

	private DropDownTabItem _clientTab; // first item in tab folder - called client. showing drop down menu for selecting platform

	private CTabItem _serverTab; // server tab

	private ScrolledComposite _scrolledComposite; // holds the platform tab folder

	private CTabFolder _platformTabFolder; // the folder containing Client and Server tabs

	/**
	 * Set by updateDropDownActions from the platform list; while it is null, updateClientTabIcon
	 * does nothing.
	 */
	private IEventsIconsFactory _iconFactory; // icon factory, depending on available platforms
	
	private Menu _ceMenu; // Treeviewer context menu

	private MenuManager _cMenuMgr=null; // Treeviewer menu manager

	private List<DropDownItemAction> _dropDownActions; // actions of the client tab drop down menu

	/** maps the FacesRegistry to the locally created SimpleActionRegistry */
	private Map<FacesRegistry, SimpleActionRegistry> _regToSimpleActionRegistrys = new HashMap<FacesRegistry, SimpleActionRegistry>();

	/**
	 * Holds IEventsListener instances; every notify loop walks a getListeners() snapshot, so
	 * listeners can add or remove themselves during a callback.
	 */
	private ListenerList _listeners = new ListenerList();

	// contains the treeviewer content provider - used to create new EventProperty objects when needed.
	private EventsContentProvider _eventsContentProvider; 
	
	private TreeViewer _treeViewer; // the treeviewer showing the events in the top left corner.

	/**
	 * Null until setViewSite is called.
	 */
	private IViewSite _site;

	/**
	 * True only inside initNewElement while the tree input and first selection are set, so
	 * setCurrentSelection does not skip a property equal to the one already stored.
	 */
	private boolean _newElement = false;

	private Image _clientIcon; // client icon - created on modelChanged

	/**
	 * Cleared by the first stored selection so that updateScrolledComposite runs once, after the
	 * tabs have real content.
	 */
	private boolean _firstSelection = true; 

	/**
	 * Created once by hookContextMenu and reused for every MenuManager it builds later.
	 */
	private IMenuListener _cMenuListener = null;

	/** contains the listener to selection changes in the widget tree */
	private EventsModelSourceListener _eventsModelSourceListener;

	/**
	 * @param parent
	 */
	public EventsForm(Composite parent, IAdaptable adaptable) {
		super(parent, adaptable);
		// The source listener keeps a reference back to this form; initNewElement later gives it
		// the root node to watch.
		_eventsModelSourceListener = new EventsModelSourceListener(this);
		_dropDownActions = new ArrayList<DropDownItemAction>();
		_eventsData = new EventsData();
		// The adapter may return null here; initNewElement replaces the project with its own
		// argument.
		_eventsData.setProject((IDominoDesignerProject) adaptable.getAdapter(IDominoDesignerProject.class));
	}

	/**
	 * @param listener
	 */
	public void addEventsListener(IEventsListener listener) {
		// Eclipse's ListenerList ignores a listener that is already registered, so adding the same
		// one twice does not cause two notifications.
		_listeners.add(listener);
	}

	private void clearDropDownActions() {
		// Each action is removed from the tab's menu before the list is emptied, so the menu and
		// _dropDownActions stay in step; _clientTab must still be alive.
		for (Iterator actions = _dropDownActions.iterator(); actions.hasNext();) {
			_clientTab.removeAction((Action)actions.next());
		}
		_dropDownActions.clear();
	}

	/**
	 * @param tabFolderParent
	 */
	private void createClientTab(CTabFolder tabFolderParent) {
		// Created at index 0 so it sits before the server tab, and getPlatformTabSelection treats
		// index 0 as the only possible client position.
		_clientTab = new DropDownTabItem(tabFolderParent,SWT.NONE,0,"eventsview.dropdowntabitem.client.id");
		_clientTab.setText(DEFAULT_TEXT);// default text
		ClientEventsChooserComposite ceComposite = new ClientEventsChooserComposite(tabFolderParent, this, "eventsView.clienttab.id"); //$NON-NLS-1$
		_clientTab.setControl(ceComposite);
		// updateClientTab disposes this tab for server-only events, so the icon image owned by the
		// form is released here as well.
		_clientTab.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				disposeClientIcon();
			}
		});
		SWTUtils.setBackgroundColor(tabFolderParent);
	}

	/**
	 * Tree nodes are lightweight wrappers that are recreated often. For example, initNewElement
	 * and modelChanged each build a new EventProperty. This comparer matches them by content so
	 * setSelection and update find the existing tree item.
	 */
	protected IElementComparer createElementComparer(){
		return 	new IElementComparer(){

			public boolean equals(Object a, Object b) {
				// Two nulls are equal, and null never equals a non-null element.
				if (a==null){
					if (b==null)
						return true;
					else
						return false;
				} else {
					if (a.equals(b)){
						return true;
					}
					// Event nodes match when they wrap the same DOM element and the same faces
					// property, whichever model instance holds them.
					if (a instanceof EventsContentProvider.EventProperty && b instanceof EventsContentProvider.EventProperty){
						EventsContentProvider.EventProperty p_a = (EventsContentProvider.EventProperty)a;
						EventsContentProvider.EventProperty p_b = (EventsContentProvider.EventProperty)b;
						if (p_a.getElement().equals(p_b.getElement()) && p_a.getFacesProperty().equals(p_b.getFacesProperty())){
							return true;
						}
					}
					// Data-source nodes match on their element and their name.
					if (a instanceof EventsContentProvider.DataSourceElement && b instanceof EventsContentProvider.DataSourceElement){
						EventsContentProvider.DataSourceElement p_a = (EventsContentProvider.DataSourceElement)a;
						EventsContentProvider.DataSourceElement p_b = (EventsContentProvider.DataSourceElement)b;
						if (p_a.getElement().equals(p_b.getElement()) && p_a.getName().equals(p_b.getName())){
							return true;
						}
					}
					// Category nodes match on their label alone.
					if (a instanceof EventsContentProvider.EventCategory && b instanceof EventsContentProvider.EventCategory){
						EventsContentProvider.EventCategory cat_a  = (EventsContentProvider.EventCategory)a;
						EventsContentProvider.EventCategory cat_b  = (EventsContentProvider.EventCategory)b;
						if (cat_a.label.equals(cat_b.label)){
							return true;
						}
					}
				}
				return false;
			}

			public int hashCode(Object element) {
				return element.hashCode();
			}
			
		};

	}

	/**
	 * @param tabFolder
	 */
	protected void createExtraTabs(CTabFolder tabFolder) {
		
		tabFolder.setBackground(tabFolder.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

		//Create new tab for events
		CTabItem eventsTab = new CTabItem(tabFolder, SWT.NONE);
		eventsTab.setText(ResourceHandler.getString("EventsForm.str.events.tabs.events"));
		CustomTree eventsTree = new CustomTree(tabFolder, SWT.NONE, "events.tree");

		// The content provider is kept in a field because initNewElement and modelChanged need it
		// to create inner EventProperty instances.
		_treeViewer=new TreeViewer(eventsTree);
		_eventsContentProvider = new EventsContentProvider();		
		_treeViewer.setContentProvider(_eventsContentProvider);
		EventsLabelProvider _eventsLabelProvider = new EventsLabelProvider(this);
		_treeViewer.setLabelProvider(_eventsLabelProvider);

		// With this comparer in place, rows recreated after a refresh are still recognised by
		// selection and update.
		_treeViewer.setComparer(createElementComparer());
		_treeViewer.addSelectionChangedListener(eventListener);
		eventsTab.setControl(_treeViewer.getControl());
		SWTUtils.setControlId(eventsTab, "eventsTab.id");
		
		tabFolder.setSelection(eventsTab);
		
		_treeViewer.addOpenListener(new IOpenListener(){

			public void open(OpenEvent event) {
				//do nothing
			}
		});

		// Only the synthetic "New Event..." entry reacts to a double-click. After the dialog the
		// tree is refreshed, and each node that was expanded before is expanded again by one
		// level.
		_treeViewer.addDoubleClickListener(new IDoubleClickListener(){
			public void doubleClick(DoubleClickEvent event) {
				ISelection sel = event.getSelection();
				if( sel instanceof IStructuredSelection ) {
					Object firstSelectedElement = ((IStructuredSelection)sel).getFirstElement();					
					if (firstSelectedElement==null) return;
					if (firstSelectedElement instanceof EventsContentProvider.EventProperty && ((EventsContentProvider.EventProperty)firstSelectedElement).getFacesProperty().getName().equals("New Event...")){
				    	Object[] expandedNodes = _treeViewer.getExpandedElements();
				    	launchComponentEventsEdit(true, null);
						_treeViewer.refresh();
					   	if (expandedNodes!=null)
					   		for(Object node : expandedNodes){
					   			_treeViewer.expandToLevel(node,1);
					   		}
				     }  	
				}
			
			}});
		
		_treeViewer.getTree().addKeyListener(new KeyListener(){
			public void keyPressed(KeyEvent e) {
				// Only an unmodified Delete key counts, and only when the node's model element is
				// a platformEvent; deleting other events from the keyboard is not offered.
				if( e.stateMask==0 && e.character == SWT.DEL ) { 
					Object firstSelectedElement = ((IStructuredSelection)_treeViewer.getSelection()).getFirstElement();	
					if (firstSelectedElement!=null && firstSelectedElement instanceof EventsContentProvider.EventProperty && StringUtil.equals(((EventsContentProvider.EventProperty)firstSelectedElement).getEventsModel().getElement().getLocalName(), "platformEvent")){
						// re-expand the nodes after delete
						Object[] expandedNodes = _treeViewer.getExpandedElements();
				    	deleteSelectedElement(firstSelectedElement);
				    	if (expandedNodes!=null)
				    		for(Object node : expandedNodes){
				    			_treeViewer.expandToLevel(node,1);
				    		}
				     }  
				}
			}

			public void keyReleased(KeyEvent e) {
				//nothing to see here
			}
		});

	}

	protected void createRightContents() {
		// The scrolled composite expands to fill its area until updateScrolledComposite later sets
		// a minimum size, which lets scroll bars appear.
		_scrolledComposite = new ScrolledComposite(this, SWT.HORIZONTAL | SWT.VERTICAL);
		_scrolledComposite.setExpandHorizontal(true);
		_scrolledComposite.setExpandVertical(true);
		_platformTabFolder = new DropDownTabFolder(_scrolledComposite, SWT.BORDER, "eventsView.platformFolder.id");	
		_platformTabFolder.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {				
				handlePlatformTabSelected();
			}
		});	
			
		_scrolledComposite.setContent(_platformTabFolder);

		// The client tab is created first and the server tab second, so the server tab is at index
		// 1.
		createClientTab(_platformTabFolder);
		createServerTab(_platformTabFolder);
		SWTUtils.setBackgroundColor(this);
		
		// Adds keyboard scrolling to the scrolled composite.
		SWTACCUtils.installScrolledCompositeKeyboardMover(_scrolledComposite);
	}

	/**
	 * @param tabFolderParent
	 */
	private void createServerTab(CTabFolder tabFolderParent) {
		_serverTab = new CTabItem(tabFolderParent, SWT.NONE);
		_serverTab.setText(ResourceHandler.getString("EventsForm.Server"));
		ServerEventsChooserComposite seComposite = new ServerEventsChooserComposite(tabFolderParent, this, "eventsView.servertab.id");
		_serverTab.setControl(seComposite);
	}


	private void disposeClientIcon() {
		// Setting the field to null makes a second call do nothing, which matters because both the
		// tab's dispose listener and updateClientTabIcon call this method.
		if (_clientIcon != null) {
			_clientIcon.dispose();
			_clientIcon = null;
		}

	}

	protected int[] getDefaultSashWeights(){
		return DEFAULT_SASH_WEIGHTS;
	}
	
	
	/**
	 * @param facesDefinition 
	 * @return object array containing FacesProperties representing the events of the current element
	 */
	private Object[] getEvents(Element baseElement,Object facesDefinition,FacesRegistry registry) {
		// Returns null when the argument is not a FacesDefinition; initNewElement treats that the
		// same as having no events.
		if (facesDefinition instanceof FacesDefinition) {
			FacesDefinition definition = (FacesDefinition) facesDefinition;
			List<FacesProperty> events = new ArrayList<FacesProperty>();
			List<FacesProperty> methods = new ArrayList<FacesProperty>();

			EventsModelHelper eventsHelper = new EventsModelHelper(baseElement, registry);

			// Properties marked as events with a subcategory are collected in definition order.
			// Method-binding properties go into a second list that is appended afterwards. For
			// example, properties [a (event), b (method), c (event)] give [a, c, b].
			for (Iterator props = definition.getPropertyNames().iterator(); props.hasNext();) {
				String propName = (String) props.next();
				FacesProperty prop = definition.getProperty(propName);
				PropertyDesignerExtension pde = DesignerExtensionUtil.getPropertyExtension(prop);
				// A property with no designer extension can still enter through the method-binding
				// check below.
				if (pde!=null && (pde.isEvent() && pde.getSubCategory()!= null)){
					if (showEventIfDeprecated(eventsHelper, prop)) events.add(prop);
				}
				if ((prop instanceof FacesMethodBindingProperty)) {
					if (showEventIfDeprecated(eventsHelper, prop)) methods.add(prop);
				}
			}
			if (!methods.isEmpty()) {
				// add methods to event list
				events.addAll(methods);
			}
			return events.toArray();
		}
		return null;
	}

	// returns whether an event should be shown if it's deprecated
	private boolean showEventIfDeprecated(EventsModelHelper eventsHelper, FacesProperty prop){
		if (prop != null){
			PropertyDesignerExtension pde = DesignerExtensionUtil.getPropertyExtension(prop);
			if (eventsHelper != null && pde != null && pde.isDeprecated()){			
				if (eventsHelper.getEventHandlerForEvent(prop.getName()) == null){
					return false;
				}
			}
		}
		return true;
	}
	

	/**
	 * @return current DataHolder instance
	 */
	public EventsData getEventsData() {
		return _eventsData;
	}

	/**
	 * @return FacesRegistry instance referenced by the current DataHolder model
	 */
	public FacesRegistry getFacesRegistry() {
		// Null until initNewElement or a tree selection has stored a model.
		if (_eventsData.getModel() != null) {
			return _eventsData.getModel().getFacesRegistry();
		}
		return null;
	}
	
	public String getPreferenceId(){
		return PREF_ID;
	}

	public IViewSite getViewSite() {
		return _site;
	}

	protected void handlePlatformTabSelected() {
		// Expects a selected tab, because the selected item's control is used directly. It also
		// assumes every tab control is an EventsChooserComposite.
		EventsChooserComposite comp = (EventsChooserComposite)_platformTabFolder.getSelection().getControl();
		comp.updateSelectors();
		if (_eventsData.getModel() != null) {
			// The model's client flag has to follow the visible tab so that later script reads and
			// writes use the right side.
			if (getPlatformTabSelection() == 0) {
				_eventsData.getModel().setClientTab(true);
			} else {
				_eventsData.getModel().setClientTab(false);
			}
		}
		notifyListenersNewEvent();
	}

	/**
	 * @return 0 if client side platform
	 */
	public int getPlatformTabSelection() {
		// SWT returns -1 when no tab is selected, and that value is passed through unchanged.
		int idx= _platformTabFolder.getSelectionIndex();
		if (idx<0) {
			return idx;
		}
		
		String text = _platformTabFolder.getSelection().getText().trim();
		// Index 0 counts as client only while its trimmed label equals the "EventsForm.Client.1"
		// resource string. Any other label at index 0, and any other index, gives 1.
		if (idx==0 && StringUtil.equals(text, ResourceHandler.getString("EventsForm.Client.1")) ) {
			return idx;
		}
		return 1;
	}

	/**
	 * initializes properties and the model from current parent element
	 * 
	 * @param ele
	 * @return true if ok to continue, false on invalid state
	 */
	public boolean initNewElement(Element ele,IDominoDesignerProject project,CommandStack commandStack) {

		// Returns false, with nothing changed, for a null element, a project without a faces
		// registry, an element with no faces definition, or a definition with no visible events.
		if (ele != null) {

			if (project != null && project.getFacesRegistry() != null) {
				FacesRegistry facesRegistry = project.getFacesRegistry();
				SimpleActionRegistry sar = _regToSimpleActionRegistrys.get(facesRegistry);
				if (sar == null) {
					// Used when no registry has been recorded for this faces registry.
					sar = new SimpleActionRegistry(facesRegistry);
				}

				FacesDefinition def = facesRegistry.findDef(ele.getNamespaceURI(), ele.getLocalName());
				if (def == null){
					return false;
				}
				String currentEvent = DesignerExtensionUtil.getSelectedEvent(def);
				FacesProperty defaultProp = def.getDefaultFacesProperty();

				Object[] events = getEvents(ele,def,facesRegistry);
				if (events != null && events.length != 0) {

					EventsModel model = new EventsModel(ele, facesRegistry, sar);
					model.setListener(_eventsModelSourceListener);
					_eventsData.setModel(model);
					FacesProperty initalSelection = null;
					// The starting choice is the definition's default property, or else the first
					// listed event.
					if (defaultProp != null) {
						initalSelection = defaultProp;
					} else { // save first event for selection
						initalSelection = (FacesProperty) events[0];
					}
					// if the default property is empty, select one that is not
					if (!_eventsData.getModel().hasEvent(initalSelection.getName())) {
						for (int i = 0; i < events.length; i++) {
							FacesProperty tmpProp = (FacesProperty) events[i];

							if (_eventsData.getModel().hasEvent(tmpProp.getName())) {
								initalSelection = tmpProp;
								currentEvent = null;
								break;
							}

						}
					}

					//important that this is set before we set the new input to the model.
					_newElement = true; 
					
					_eventsData.setCommandStack(commandStack);
					_eventsData.setProject(project);
					notifyListenersNewElement();
					// Listeners are told about the new element before the tree gets its input.
					_treeViewer.setInput(_eventsData.getModel());

					// The tree selection is made only when the model reports ele itself as its
					// element.
					if (_eventsData.getModel().getElement()==ele){
						//select this event generically by expanding the tree and selecting the default node
						if (currentEvent==null){ // if no currentEvent exists, just open the node
							// Expanding two levels shows the categories and their events, so the
							// new EventProperty below can be found and selected through the
							// comparer.
							_treeViewer.expandToLevel(2);
							EventsContentProvider.EventProperty prop = _eventsContentProvider.new EventProperty(_eventsData.getModel(),initalSelection);
							_treeViewer.setSelection(new StructuredSelection(prop));
						} else { // has a currentEvent registered
							FacesProperty fprop =  def.getProperty(currentEvent);
							EventsContentProvider.EventProperty prop = _eventsContentProvider.new EventProperty(_eventsData.getModel(),fprop);
							_treeViewer.setSelection(new StructuredSelection(prop));
						}
					}
					// listener in place for changing events
					_eventsModelSourceListener.setRootNode(ele);
					_newElement = false;
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
		
	}
	
	public void modelChanged() {
		// Only the current property's row is updated; the new wrapper matches the existing item
		// through the element comparer.
		_treeViewer.update(_eventsContentProvider.new EventProperty(_eventsData.getModel(),_eventsData.getCurrentProperty()),null);
		updateTabs();
	}

	private void notifyListenersNewElement() {
		Object[] listeners = _listeners.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			((IEventsListener) listeners[i]).newElement();
		}
	}

	private void notifyListenersNewEvent() {
		Object[] listeners = _listeners.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			((IEventsListener) listeners[i]).newEvent();
		}
	}

	/**
	 * @param listener
	 */
	public void removeEventsListener(IEventsListener listener) {
		_listeners.remove(listener);
	}

	/**
	 * @param platformText
	 */
	private void setCurrentPlatform(String platformText) {
		// The platform is stored first, because updateClientTab and the composite's
		// updateClientScript both read it from EventsData.
		_eventsData.setPlatform(platformText);
		updateClientTab();// update icon and text
		if (_clientTab != null) {
			EventsChooserComposite ecc = (EventsChooserComposite) _clientTab.getControl();
			if (ecc != null) {
				ecc.updateClientScript();
			}
		}
	}
	

	/**
	 * Stores the current selection object in the DataHolder object for later reference.
	 * 
	 * @param prop
	 * @param model
	 */
	private void setCurrentSelection(FacesProperty prop, EventsModel model) {

		// Stays true when either model is missing, so the comparison then depends only on the
		// property and the _newElement flag.
		boolean sameElementCheck = true;
		//in an inspector, we sometimes have multiple elements
		if (model !=null && 
			model.getBaseElement()!=null && 
			_eventsData!= null && 
			_eventsData.getModel()!=null)
		{
			sameElementCheck = model.getElement().equals(_eventsData.getModel().getElement());	
		}

		// Selecting the same property on the same element again does nothing, except during
		// initNewElement.
		if (StringUtil.equals(_eventsData.getCurrentProperty(), prop) && sameElementCheck && !_newElement){
			return;
		}

		if (model != null) {
			// The client flag is set on the incoming model before it replaces the stored one.
			if (getPlatformTabSelection() == 0) {
				model.setClientTab(true);
			} else {
				model.setClientTab(false);
			}
		}
		_eventsData.setModel(model);
		_eventsData.setCurrentProperty(prop);
		// Tabs are updated before the drop-down actions, because updateTabs may dispose or
		// recreate the client tab and updateDropDownActions needs a live one.
		updateTabs();
		updateDropDownActions();
		notifyListenersNewEvent();
		notifyListenersNewElement();
		// update tabselection when select from tree view
		updateTabSelection();

		if (_firstSelection) {
			_firstSelection = false;
			updateScrolledComposite();
		}
	}

	/**
	 * @param site
	 */
	public void setViewSite(IViewSite site) {
		this._site = site;
	}

	public void updateClientScript() {
		Object[] listeners = _listeners.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			((IEventsListener) listeners[i]).updateClientScript();
		}
		modelChanged();
	}

	/**
	 * called inside updateTabs
	 */
	private void updateClientTab() {
		// A server-only event destroys the client tab and its composite. Any other event recreates
		// the tab if it is missing, and createClientTab places it back at index 0.
		if (_eventsData.getModel()!=null && _eventsData.getModel().isServerOnlyEvent(_eventsData.getCurrentProperty())) {			
			if (!_clientTab.isDisposed()) {
				Control comp = _clientTab.getControl();
				if (comp != null) {
					comp.dispose();
				}
				_clientTab.dispose();
			}
		} else {
			if (_clientTab == null || _clientTab.isDisposed()) {
				createClientTab(_platformTabFolder);

			}
		}
		updateClientTabIcon();

	}

	/**
	 * Updates the icons of the client tab and of its drop down menu items
	 */
	private void updateClientTabIcon() {

		// Does nothing while the tab is gone or before updateDropDownActions has created an icon
		// factory.
		if (_clientTab != null && !_clientTab.isDisposed() && _iconFactory != null) {
			List<String> containScript = new ArrayList<String>();
			List<String> containNoScript = new ArrayList<String>();

			for (Iterator actions = _dropDownActions.iterator(); actions.hasNext();) {
				DropDownItemAction action = (DropDownItemAction) actions.next();

				String platformText = action.getPlatformText();
				// Each platform's client JavaScript for the current event decides whether its menu
				// entry gets a filled icon or an empty one.
				String script = _eventsData.getModel().getClientScriptForEvent(_eventsData.getCurrentProperty().getName(), "text/javascript",
						platformText);

				if (StringUtil.isNotEmpty(script)){
					containScript.add(platformText);
					action.setImageDescriptor(getImageDescriptor(_iconFactory.getMenuIconFor(platformText, true), true));					
				} else {
					containNoScript.add(action.getPlatformText());
					action.setImageDescriptor(getImageDescriptor(_iconFactory.getMenuIconFor(platformText, false), false));
				}
			}
			// The top icon depends on the current platform and both lists. When the factory
			// returns null, the fallback is filled only if the current platform has a script. For
			// example, platform null with script present gives the filled default.
			Image img = getImageDescriptor(_iconFactory.getTopIconFor(_eventsData.getPlatform(), containScript, containNoScript), containScript.contains(_eventsData.getPlatform())).createImage();
			_clientTab.setImage(img);
			// The old image is disposed only after the tab shows the new one, so the tab never
			// holds a disposed image.
			disposeClientIcon(); // if already created, dispose of the old icon
			_clientIcon = img;
		}
	}
	
	private ImageDescriptor getImageDescriptor(ImageDescriptor image, boolean nonEmpty){
		//if there is an image, just send that back!
		if (image!=null){
			return image;
		}else if (nonEmpty){
			return EventsUtils.getNonEmptyImgDescriptor();
		}else{
			return EventsUtils.getEmptyImgDescriptor();
		}		
	}

	private void updateDropDownActions() {
		// The list is null after dispose, and the method then returns early.
		if (_dropDownActions == null) {
			return;			
		}

		if (_clientTab == null || _clientTab.isDisposed()){
			return;
		}
		clearDropDownActions();
		// After the clear, this is the only action, a generic Client entry with a null platform,
		// so platformListNames ends up holding a single null.
		_dropDownActions.add(new DropDownItemAction(ResourceHandler.getString("EventsForm.Client"), null, _clientTab));

		List<String> platformListNames = new ArrayList<String>();
		//now add the generic tabs to the top drop down.
		Iterator actions = _dropDownActions.iterator();
		DropDownItemAction action = (DropDownItemAction) actions.next();
		_clientTab.addAction(action);
		platformListNames.add(action.getPlatformText());
		while (actions.hasNext()) {
			DropDownItemAction nextAction = (DropDownItemAction) actions.next();
			_clientTab.addAction(nextAction);
			platformListNames.add(nextAction.getPlatformText());
		}

		// The icon factory is chosen for the exact set of platforms listed in the menu.
		_iconFactory = EventsIconsRegistry.getInstance().getIconFactory(getDisplay(), platformListNames);
		// Running the first action resets the tab label to its text and makes its platform
		// current, which refreshes the client icon and the client script.
		action.run(); // select first
	}

	public void updateEventsPanel() {
		Object[] listeners = _listeners.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			((IEventsListener) listeners[i]).updateEventsPanel();
		}
		modelChanged();
	}

	/**
	 * Runs once, on the first stored selection.
	 */
	private void updateScrolledComposite() {

		// code to allow showing up/down scroll if needed
		if (_scrolledComposite.getMinWidth() != -1) {
			_scrolledComposite.setMinWidth(-1);
		}
		if (_scrolledComposite.getMinHeight() != -1) {
			_scrolledComposite.setMinHeight(-1);
		}
		SWTACCUtils.reinstallScrolledCompositeActivateListeners(_scrolledComposite);
		layoutScrolledComposite(_scrolledComposite);
	}

	protected void layoutScrolledComposite(Composite comp){
		// code to allow showing up/down scroll if needed
		ScrolledComposite scrComposite = null;
		Composite parent = comp; 
		// Walks up from comp, which may be the scrolled composite itself, to the nearest
		// ScrolledComposite ancestor; if there is none, the method does nothing.
		while( parent!=null && scrComposite==null ) {
			if( parent instanceof ScrolledComposite ) {
				scrComposite = (ScrolledComposite)parent;						
			} else {
				parent = parent.getParent();
			}
		}
		if( scrComposite!=null ) {
			Control scrContent = scrComposite.getContent();
			// The minimum becomes the content's preferred size, so scroll bars appear whenever the
			// visible area is smaller than that.
			scrComposite.setMinSize(scrContent.computeSize(-1,-1,true));				
			scrComposite.setContent(scrContent);	
		}
	}
	
	public void updateServerOptions() {
		Object[] listeners = _listeners.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			((IEventsListener) listeners[i]).updateServerOptions();
		}
	}

	public void updateServerScript() {
		Object[] listeners = _listeners.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			((IEventsListener) listeners[i]).updateServerScript();
		}
		modelChanged();
	}

	/**
	 * called inside updateTabs
	 */
	private void updateServerTab() {
		// Without a model or a property there is nothing to inspect, and the server icon is left
		// as it was.
		if (_eventsData.getModel() != null && _eventsData.getCurrentProperty() !=  null) {
			updateServerTabIcon();
		} 
	}

	/**
	 * called inside updateServerTab
	 */
	private void updateServerTabIcon() {
		String propName =_eventsData.getCurrentProperty().getName();
		boolean serverEvent = _eventsData.getModel().hasServerScriptForEvent(propName);
		boolean simpleAction = _eventsData.getModel().hasServerSimpleActionForEvent(propName);
		// Either a server script or a server simple action makes the tab show the filled server
		// icon.
		if (serverEvent || simpleAction ) {
			_serverTab.setImage(EventsUtils.getServerNonEmptyImg());
		} else {
			_serverTab.setImage(EventsUtils.getServerEmptyImg());
		}
	}

	private void updateTabs() {
		updateClientTab();
		updateServerTab();
	}

	/**
	 * sets the selected tab according to the script presence in the Server/Client tabs
	 */
	private void updateTabSelection() {
		String prop = _eventsData.getCurrentProperty().getName();
		// The server tab is the default choice.
		CTabItem tabToSelect = _serverTab;

		boolean isClient = _eventsData.getModel().hasClientScriptForEvent(prop);
		boolean isSimpleAction =_eventsData.getModel().hasClientSimpleActionForEvent(prop);

		// The client tab is chosen only when the event has client content and no server content,
		// and the client tab is still alive. For example, client script plus server action gives
		// the server tab; client script alone gives the client tab.
		if (isClient || isSimpleAction ) {
			// the client tab is only preferred when the server tab is empty
			if (_clientTab!=null && !_clientTab.isDisposed()
					&& !_eventsData.getModel().hasServerScriptForEvent(prop)
					&& !_eventsData.getModel().hasServerSimpleActionForEvent(prop)){
				tabToSelect = _clientTab;
			}
		}

		// select right platform menu item
		if (isClient || isSimpleAction ) {
			for (Iterator actions = _dropDownActions.iterator(); actions.hasNext();) {
				DropDownItemAction action = (DropDownItemAction) actions.next();
				String platformText = action.getPlatformText();

				String script = _eventsData.getModel().getClientScriptForEvent(_eventsData.getCurrentProperty().getName(), "text/javascript",
						platformText);			

				// The first platform whose client JavaScript is not blank after trimming becomes
				// current. A script of only spaces does not count.
				if (StringUtil.isNotEmpty(script) && (script.trim().length() > 0)) {
					action.run();
					break;
				}
			}
		}

		// Programmatic setSelection on an SWT tab folder sends no selection event, so the handler
		// is called directly to sync the model and the listeners.
		_platformTabFolder.setSelection(tabToSelect);		
		handlePlatformTabSelected();
	}
	
	private void launchComponentEventsEdit(boolean isNew, Object firstSelectedElement){
		// Pressing Cancel in either dialog leaves the DOM unchanged.
		if (isNew){
			ComponentEventsDialog ced= new ComponentEventsDialog(getShell(), true, "",getViewParent());
			String xspNamespace = FormModelUtil.getNamespaceUri();
			if (ced.open() == Dialog.OK) {			
				Document doc = getEventsData().getModel().getBaseElement().getOwnerDocument();
				// The new platformEvent gets unique ids and an optional eventName. It is
				// formatted, and only then appended to the view node, not to the current element.
				Element result=FormModelUtil.createElement(doc, getFacesRegistry(), xspNamespace, "platformEvent");
				Element viewParent = getViewParent();
				FormModelUtil.ensureUniqueIds(doc, result, getFacesRegistry());
				String eventName = ced.getNewName();
				if (StringUtil.isNotEmpty(eventName))
					FormModelUtil.setAttribute(result, "eventName", eventName);
				FormModelUtil.formatNode(result, null);
				FormModelUtil.formatNode(viewParent, null);
				viewParent.appendChild(result);      
			}		
		} else {
			String eventName = ((EventsContentProvider.EventProperty)firstSelectedElement).getFacesProperty().getName();
			ComponentEventsDialog ced= new ComponentEventsDialog(getShell(), false, eventName, getViewParent());
			if (ced.open() == Dialog.OK) {
				Element baseElement = getEventsData().getModel().getBaseElement();					
				if (baseElement!=null){	
					// Renames every platformEvent child of the base element whose eventName equals
					// the selected event's name. An empty new name leaves them as they are.
					NodeList children = DOMUtil.getChildElementsByTagNameNS(baseElement, "http://www.ibm.com/xsp/core", "platformEvent");
					if (children!=null && children.getLength()>0){
						for (int i=0 ; i<children.getLength() ; i++){
							Node node = children.item(i);
							if (node instanceof Element){
								if (StringUtil.equals(FormModelUtil.getAttribute((Element)node, "eventName"), eventName)){
									String newName = ced.getNewName();
									if (StringUtil.isNotEmpty(newName)){
										FormModelUtil.setAttribute((Element)node, "eventName", newName);
										FormModelUtil.formatNode(baseElement, null);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	private Element getViewParent() {
		// Finds the view node of the document that owns the model's base element; this requires a
		// stored model.
		return FormModelUtil.getViewNode(getEventsData().getModel().getBaseElement().getOwnerDocument());
	}

	protected void deleteSelectedElement(Object firstSelectedElement) {
		// Every platformEvent child of the base element with a matching eventName is removed, and
		// the tree is refreshed without label updates after each removal.
		String eventName = ((EventsContentProvider.EventProperty)firstSelectedElement).getFacesProperty().getName();
		Element baseElement = getEventsData().getModel().getBaseElement();					
		if (baseElement!=null){	
			NodeList children = DOMUtil.getChildElementsByTagNameNS(baseElement, "http://www.ibm.com/xsp/core", "platformEvent");
			if (children!=null && children.getLength()>0){
				for (int i=0 ; i<children.getLength() ; i++){
					Node node = children.item(i);
					if (node instanceof Element){
						if (StringUtil.equals(FormModelUtil.getAttribute((Element)node, "eventName"), eventName)){
							baseElement.removeChild(node);
							_treeViewer.refresh(false);
						}
					}
				}
			}
		}
	}
	
	private ISelectionChangedListener eventListener = new ISelectionChangedListener(){
		public void selectionChanged(SelectionChangedEvent event){
			// Category, special-category and data-source nodes are only expanded when selected.
			// Every other node is treated as an EventProperty and stored as the current event.
			StructuredSelection sel= ((StructuredSelection)event.getSelection());

			if (!sel.isEmpty()){
				//deal with category selections
				if ( sel.getFirstElement() instanceof EventsContentProvider.EventCategory || sel.getFirstElement() instanceof EventsContentProvider.SpecialEventCategory || sel.getFirstElement() instanceof EventsContentProvider.DataSourceElement){
					if (_treeViewer.getExpandedState(sel.getFirstElement())==false){
						_treeViewer.setExpandedState(sel.getFirstElement(), true);
					}
				} else {
					EventsContentProvider.EventProperty ep = (EventsContentProvider.EventProperty) sel.getFirstElement();				
					FacesProperty prop = ep.getFacesProperty(); 
					// The synthetic "New Event..." entry is never stored as the current property.
					if (prop!=null && !StringUtil.equals(prop.getName(), "New Event...")){						
						setCurrentSelection(prop,ep.getEventsModel());
					}
					// The context menu is rebuilt on every event selection, so it always belongs
					// to the current tree state.
					hookContextMenu();
				}
			}
		}

	};
	
	private void hookContextMenu() {		
		// The listener is taken off the previous manager so that an old menu cannot call
		// fillContextMenu again.
		if  (_cMenuMgr!=null && _cMenuListener!=null){
			_cMenuMgr.removeMenuListener(_cMenuListener);
			_cMenuMgr.updateAll(true);
		}
		_cMenuMgr = new MenuManager();
		// With remove-all-when-shown set, the menu is emptied before each display and rebuilt from
		// scratch by fillContextMenu.
		_cMenuMgr.setRemoveAllWhenShown(true);	
		if (_cMenuListener==null){
			_cMenuListener = new IMenuListener() {
				public void menuAboutToShow(IMenuManager manager) {
					EventsForm.this.fillContextMenu(manager);
				}
			};
		}	
		_cMenuMgr.addMenuListener(_cMenuListener);

		_ceMenu = _cMenuMgr.createContextMenu(_treeViewer.getTree());
		_treeViewer.getTree().setMenu(_ceMenu);
		_cMenuMgr.updateAll(true);
	}
	
	protected void fillContextMenu(IMenuManager manager){
		IStructuredSelection sel= ((IStructuredSelection)_treeViewer.getSelection());		
		Element element = null;
		// Categories and data sources get an empty menu. An event node gets one only when the
		// model's element is a platformEvent in the core namespace.
		if (sel.getFirstElement() instanceof EventsContentProvider.EventCategory || sel.getFirstElement() instanceof EventsContentProvider.SpecialEventCategory || sel.getFirstElement() instanceof EventsContentProvider.DataSourceElement ) return;

		//dont display if not "<xp:platformEvent".
		else if (sel.getFirstElement() instanceof EventsContentProvider.EventProperty){
			element = getEventsData().getModel().getElement();
			if (!StringUtil.equals(element.getLocalName(), "platformEvent") || !StringUtil.equals(element.getNamespaceURI(), "http://www.ibm.com/xsp/core")){
				return;
			}
		}

		// New and Edit restore the whole expansion state after refreshing; Delete only refreshes.
		Action action = new Action() {
			public void run() {
				Object[] expandedNodes = _treeViewer.getExpandedElements();
		    	launchComponentEventsEdit(true, null);				
		    	_treeViewer.refresh();
		    	if (expandedNodes!=null)
		    		_treeViewer.setExpandedElements(expandedNodes);
			}
		};
		action.setText(ResourceHandler.getString("EventsForm.New"));
		// Items go to _cMenuMgr, which is the manager passed in as manager.
		_cMenuMgr.add(action);
		action = new Action() {
			public void run() {
				Object firstSelectedElement = ((IStructuredSelection)_treeViewer.getSelection()).getFirstElement();	
		    	Object[] expandedNodes = _treeViewer.getExpandedElements();
		    	launchComponentEventsEdit(false, firstSelectedElement);
		    	_treeViewer.refresh();
		    	if (expandedNodes!=null)
		    		_treeViewer.setExpandedElements(expandedNodes);
			}
		};
		action.setText(ResourceHandler.getString("EventsForm.Edit"));
		_cMenuMgr.add(action);
		action = new Action() {
				public void run() {			
					Object firstSelectedElement = ((IStructuredSelection)_treeViewer.getSelection()).getFirstElement();	
					deleteSelectedElement(firstSelectedElement);
					_treeViewer.refresh();
				}
			};
				action.setText(ResourceHandler.getString("EventsForm.Delete"));
			_cMenuMgr.add(action);

	}

	public Object getAdapter(Class adapter){
		// The source listener is handed out so that callers can release the model and remove its
		// listeners.
		if (adapter==EventsModelSourceListener.class){//for dereferencing the model and removing listeners
			return this._eventsModelSourceListener;
		}else if (adapter ==  SimpleActionsContentProvider.class ){ //for retrieving the content provided by the EventsChooserComposite
			// The request goes to the composite of the visible side; null is returned when that
			// control is not IAdaptable.
			if (getPlatformTabSelection()==0){
				Control c =  this._clientTab.getControl();
				if (c instanceof IAdaptable){
					return ((IAdaptable)c).getAdapter(adapter);
				}
			} else {
				Control c =  this._serverTab.getControl();
				if (c instanceof IAdaptable){
					return ((IAdaptable)c).getAdapter(adapter);
				}
			}
		}else if( adapter == ServerEventsChooserComposite.class){
			return this._serverTab.getControl();
		}else if( adapter == ClientEventsChooserComposite.class){
			return this._clientTab.getControl();
		}else if( adapter == IFile.class){
			return super.getAdapter(adapter);
		}
		return super.getAdapter(adapter);
	}

	public void dispose() {
		// Dispose can be called twice in some cases, so we need to be sure it 
		// doesn't execute twice
		if( isDisposed() )
			return;		
		
		// super.dispose runs first. The menu listener is then removed and the source listener
		// disposed, before the fields are set to null.
		super.dispose();
		if (_cMenuMgr != null ){
			_cMenuMgr.removeMenuListener(_cMenuListener);
			_cMenuMgr.updateAll(true);
		} 

		if (_eventsModelSourceListener != null) {
			_eventsModelSourceListener.dispose();
			_eventsModelSourceListener = null;
		}
		
		_eventsData = null;
		_clientTab = null;
		_serverTab = null;
		_scrolledComposite = null;
		_platformTabFolder = null;
		_iconFactory = null;
		_ceMenu = null;
		_cMenuMgr = null;
		_dropDownActions = null;
		_regToSimpleActionRegistrys = null;
		_listeners = null;
		_eventsContentProvider = null;
		_treeViewer =null;
		_site = null;
		_clientIcon = null;
		_cMenuListener = null;
	}
}
