/*
 * Supplies a JFace tree viewer with the events of an XPages component definition, grouped into
 * categories. getElements rebuilds categoryList from the definition's properties and the model's
 * data sources. getChildren expands each category into EventProperty rows, the data category into
 * DataSourceElement nodes that expand into their method-binding properties, and the component
 * category into platformEvent rows plus a "New Event..." row. inputChanged must run first: it
 * captures the EventsModel, definition and data sources, and hooks an SSE node adapter so that
 * data-source changes refresh the viewer. getParent searches the list built by the last
 * getElements call, and deprecated events appear only when the model already holds a handler for
 * them.
 */
package com.ibm.designer.domino.xsp.internal.events;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xml.DOMUtil;
import com.ibm.designer.domino.xsp.data.XSPDataUtil;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.registry.DefinitionDesignerExtension;
import com.ibm.designer.domino.xsp.registry.DesignerExtensionUtil;
import com.ibm.designer.domino.xsp.registry.PropertyDesignerExtension;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesMethodBindingProperty;
import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.RegistryUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.faces.el.MethodBinding;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EventsContentProvider implements ITreeContentProvider {

    
    /**
     * These values are compared with PropertyDesignerExtension.getSubCategory(); getElements adds
     * the known ones in a fixed order (mouse, focus, select/change, key, page, data, component,
     * dojo, container), followed by any other subcategories found.
     */
    public static final String MOUSE_EVENT     = "mouse-event";
    public static final String FOCUS_EVENT     = "focus-event";
    /**
     * Select and change events share one tree node: SELECT_EVENT is its category and CHANGE_EVENT
     * its category2.
     */
    public static final String SELECT_EVENT    = "selected-event";
    public static final String CHANGE_EVENT    = "change-event";
    public static final String KEY_EVENT       = "key-event";
    public static final String PAGE_EVENT      = "page-event";
    /**
     * Unlike the others, the data category is created from the model's data sources, not from
     * property subcategories.
     */
    public static final String DATA_EVENT      = "data-event";         //$NON-NLS-1$
    public static final String COMPONENT_EVENT = "component-event";
    public static final String DOJO_EVENT = "dojo-event";
    public static final String CONTAINER_EVENT = "container-event";
    
    
    /**
     * Definition whose properties are scanned; inputChanged overwrites it from the model, and
     * while it is null getChildren and getElements list no properties.
     */
    private FacesDefinition _def;
    /**
     * Rebuilt on every getElements call; findEventCategory, and so getParent, search only this
     * list.
     */
    private List<EventCategory> categoryList = new ArrayList<EventCategory>();
    
    private EventsModel _eventsModel;
    /**
     * Data-source elements of the model, reread by the adapter on each change notification; null
     * while the input is not an EventsModel.
     */
    private List<Element> _dataSources;
    private Viewer _viewer;
    /**
     * One adapter instance, created lazily and shared by both notifiers, so that removeAdapter is
     * given the same object that addAdapter was.
     */
    private INodeAdapter _dataAdapter;
    /**
     * Notifier that currently holds the adapter, or null when not hooked; add and remove keep at
     * most one of each kind.
     */
    private INodeNotifier _viewNotifier;
    private INodeNotifier _dataNotifier;

    /**
     * Sets the <code>FacesDefinition</code> whose events are shown.
     */
    public void setDefinition(FacesDefinition def) {
        // inputChanged replaces this value with the model's own definition whenever a new
        // EventsModel is set.
        this._def = def;
    }
    
    public Object[] getChildren(Object element) {
        // Tested before the EventCategory branch because SpecialEventCategory is a subclass and
        // would otherwise go through the property scan.
        if(element instanceof SpecialEventCategory){
             List list = new ArrayList();
             Element parent = ((SpecialEventCategory)element).getParent();
             if(parent != null){
                 // Each platformEvent child of the base element becomes a row with a made-up
                 // MethodBinding property named after its eventName attribute and an EventsModel
                 // rooted at that child element.
                 NodeList nl = DOMUtil.getChildElementsByTagNameNS(parent,"http://www.ibm.com/xsp/core", "platformEvent");
                 if(nl != null && nl.getLength() > 0){
                     int len = nl.getLength();
                     Node aNode = null;
                     for(int i=0;i<len;i++){
                         aNode = nl.item(i);
                         if(aNode instanceof Element){
                             String name = FormModelUtil.getAttribute((Element)aNode, "eventName");
                             FacesProperty prop = RegistryUtil.createFakeProperty(name, MethodBinding.class);
                             EventsModel model =  new EventsModel(_eventsModel,(Element)aNode);
                             list.add(new EventsContentProvider.EventProperty(model,prop));
                         }
                     }
                 }
             }
             // The "New Event..." row is appended in every case, even when there is no parent
             // element, and is bound to the shared model rather than to a platformEvent element.
             FacesProperty prop = RegistryUtil.createFakeProperty("New Event...", MethodBinding.class);
             list.add(new EventsContentProvider.EventProperty(_eventsModel,prop));
             return list.toArray();
        }
        
        List list = new ArrayList();
        if (element instanceof EventCategory) {
            EventCategory cat = (EventCategory) element;
            if (_def != null) {
                // The data category lists data sources instead of properties, each wrapped with
                // its own EventsModel on that element.
                if (DATA_EVENT.equals(cat.category)) {
                    List dsList = new ArrayList();
                    for (Element elmt : _dataSources) {
                        dsList.add(new DataSourceElement(new EventsModel(_eventsModel, elmt)));
                    }
                    return dsList.toArray();
                }
                String name;
                // A property whose event subcategory matches either field of the category is
                // added, and continue stops the method-binding branch below from adding it a
                // second time.
                Iterator itr = _def.getPropertyNames().iterator();
                while (itr.hasNext()) {
                    name = (String) itr.next();
                    FacesProperty p = _def.getProperty(name);
                    if (showDeprecatedEvent(p) == true) {
                        PropertyDesignerExtension ext = DesignerExtensionUtil.getPropertyExtension(p);
                        if (ext != null && ext.isEvent()) {
                            String tmpCat = ext.getSubCategory();
                            //This checks if a given event matches the category 
                            if (tmpCat.equals(cat.category) || tmpCat.equals(cat.category2)) {
                                // Each row gets a fresh EventsModel built from the shared model
                                // and its base element.
                                EventsModel tempModel = new EventsModel(_eventsModel, _eventsModel.getBaseElement());
                                list.add(new EventProperty(tempModel, p));
                                continue;
                            } else if (StringUtil.equals(tmpCat, CONTAINER_EVENT) && StringUtil.equals(cat.category, PAGE_EVENT) && StringUtil.equals(_def.getTagName(), "view")){
                                // on a view, container events are listed under the page events
                                EventsModel tempModel = new EventsModel(_eventsModel, _eventsModel.getBaseElement());
                                list.add(new EventProperty(tempModel, p));
                                continue;
                            }
                        } 
                        // Method-binding properties not placed above, including those with no
                        // event extension, are placed by their subcategory, or under page events
                        // when it is empty; for example, a binding with no extension appears only
                        // when the page category is expanded.
                        if (p instanceof FacesMethodBindingProperty) {
                            if (StringUtil.equals(_def.getNamespaceUri(), FormModelUtil.getNamespaceUri())&& StringUtil.equals(_def.getTagName(), "view")) {
                                // A method-binding property without a designer extension has
                                // no subcategory, so it falls into the page category.
                                String category2 = ext != null ? ext.getSubCategory() : null;
                                if(StringUtil.isEmpty(category2)) {
                                    category2 = PAGE_EVENT;
                                }
                                if (category2.equals(cat.category) || category2.equals(cat.category2)) { 
                                    EventsModel tempModel = new EventsModel(_eventsModel,
                                            _eventsModel.getBaseElement());
                                    list.add(new EventProperty(tempModel, p));
                                }
                            } else {
                                String category2 = ext != null ? ext.getSubCategory() : null;
                                if(StringUtil.isEmpty(category2)) {
                                    category2 = PAGE_EVENT;
                                }
                                if (category2.equals(cat.category) || category2.equals(cat.category2)) { 
                                    EventsModel tempModel = new EventsModel(_eventsModel, _eventsModel.getBaseElement());
                                    list.add(new EventProperty(tempModel, p));
                                }
                            }
                        }
                    }
                } //while statement
            }
        } else if (element instanceof DataSourceElement) {
            Element elmt = ((DataSourceElement) element).getElement();
            // The data source's definition is looked up in the registry by namespace and local
            // name; an element with no registered definition has no children.
            FacesDefinition def = _eventsModel.getFacesRegistry().findDef(elmt.getNamespaceURI(), elmt.getLocalName());
            if (def != null) {
                Iterator itr = def.getPropertyNames().iterator();
                while (itr.hasNext()) {
                    String name = (String) itr.next();
                    FacesProperty prop = def.getProperty(name);
                    // Only method-binding properties are listed for a data source, after the same
                    // deprecated-event filter as the category rows.
                    if ((prop instanceof FacesMethodBindingProperty) && showDeprecatedEvent(prop) == true) {
                        if (element instanceof DataSourceElement) {
                            list.add(new EventProperty(new EventsModel(_eventsModel, elmt), prop));
                        }
                    }
                }
            }
        }
        return list.toArray();
    }

    /**
     * Categories are found through categoryList, so this returns null until getElements has built
     * a matching category.
     */
    public Object getParent(Object element) {
        if (element instanceof String) {
            return null;
        }
        if (element instanceof EventProperty) {
            EventProperty ep = (EventProperty) element;
            FacesProperty p = ep.getFacesProperty();
            PropertyDesignerExtension ext = DesignerExtensionUtil.getPropertyExtension(p);
            if (ext != null && ext.isEvent()) {
                String category = ext.getSubCategory();
                // A change event resolves to the combined select/change node because
                // findEventCategory also matches category2.
                EventCategory ec = this.findEventCategory(category);
                return ec;
            } else if (p instanceof FacesMethodBindingProperty) {
                Element e = ep.getElement();
                // A method binding without an event extension belongs to the page category when
                // its element is the view, and is otherwise taken to hang under the data category.
                if (FormModelUtil.isXFacesNodeNamed(e, "view")) {
                    return this.findEventCategory(PAGE_EVENT);
                } else {
                    return this.findEventCategory(DATA_EVENT);
                }
            }
        } else if(element instanceof DataSourceElement){
            return this.findEventCategory(DATA_EVENT);
        }
        return null;
    }

    public boolean hasChildren(Object element) {
        // Every category and data source reports children even when getChildren would return an
        // empty array, so the viewer shows an expand arrow for each.
        if (element instanceof EventCategory || element instanceof DataSourceElement || element instanceof SpecialEventCategory ) {
            return true;
        }
        return false;
    }

    public Object[] getElements(Object inputElement) {
        
        String category;
        
        // Cleared first so repeated calls by the viewer do not pile up duplicate categories.
        if(!categoryList.isEmpty()) {
            categoryList.clear();
        }
                
        // Only the current model as input produces categories; any other input yields an empty
        // array.
        if (inputElement == _eventsModel) {
            // deprecated events are only shown when they have a handler
            if (_def != null) {
                Vector categories = new Vector();
                Iterator itr = _def.getPropertyNames().iterator();
                while (itr.hasNext()) {
                    String name = (String) itr.next();
                    FacesProperty p = _def.getProperty(name);
                    
                    if(showDeprecatedEvent(p) == true){
                        PropertyDesignerExtension ext = DesignerExtensionUtil.getPropertyExtension(p);
                        // The onevent property does not create a category here, though its
                        // subcategory may still be added by the method-binding branch below.
                        if (ext != null && ext.isEvent() && !StringUtil.equals(name, "onevent")) {
                            category = ext.getSubCategory();
                            if(!categories.contains(category))
                                categories.add(category);
                        }
                        // On the core view tag, any method-binding property forces the page and
                        // component categories; elsewhere the property's own subcategory is used.
                        if (p instanceof FacesMethodBindingProperty) {
                            if (StringUtil.equals(_def.getNamespaceUri(), FormModelUtil.getNamespaceUri())&& StringUtil.equals(_def.getTagName(), "view")) {
                                if(!categories.contains(PAGE_EVENT))
                                    categories.add(PAGE_EVENT);
                                if(!categories.contains(COMPONENT_EVENT))
                                    categories.add(COMPONENT_EVENT);
                            }
                            else if (ext != null) {
                                category = ext.getSubCategory();
                                if(!categories.contains(category))
                                    categories.add(category);
                            } 
                        }
                    }
                }
                
                // Vector.remove returns true when the entry was present, so each known category is
                // added once, in this order, and removed from the leftovers handled at the end.
                if(categories.remove(MOUSE_EVENT)){
                    categoryList.add(new EventCategory(MOUSE_EVENT,null, getLocalizedCategory(MOUSE_EVENT)));
                    
                }
                
                if(categories.remove(FOCUS_EVENT)){
                    categoryList.add(new EventCategory(FOCUS_EVENT,null,getLocalizedCategory(FOCUS_EVENT)));
                }
                // The || short-circuits: when select is present, change is not removed in the
                // test, so the next line removes it. For example, {select, change} gives one node
                // with category2 set to change.
                if(categories.remove(SELECT_EVENT) || categories.remove(CHANGE_EVENT)){
                    categories.remove(CHANGE_EVENT);
                    categoryList.add(new EventCategory(SELECT_EVENT,CHANGE_EVENT,getLocalizedCategory(SELECT_EVENT)));
                }
                
                if(categories.remove(KEY_EVENT)){
                    categoryList.add(new EventCategory(KEY_EVENT,null,getLocalizedCategory(KEY_EVENT)));
                }
                if(categories.remove(PAGE_EVENT)){
                    categoryList.add(new EventCategory(PAGE_EVENT,null,getLocalizedCategory(PAGE_EVENT)));
                }
                // The data category depends only on the data sources, whether or not any property
                // has that subcategory.
                if (_dataSources.size() > 0) {
                    categoryList.add(new EventCategory(DATA_EVENT,null,getLocalizedCategory(DATA_EVENT)));                    
                }
                if(categories.remove(COMPONENT_EVENT)){
                   
                   // The component category carries the base element so that getChildren can list
                   // its platformEvent children.
                   categoryList.add(new SpecialEventCategory(((EventsModel) inputElement).getBaseElement(),COMPONENT_EVENT,null,getLocalizedCategory(COMPONENT_EVENT)));
               }
                
                if(categories.remove(DOJO_EVENT)){
                    categoryList.add(new EventCategory(DOJO_EVENT,null,getLocalizedCategory(DOJO_EVENT)));
                }
                // Container events are always removed from the leftovers; on a view no node is
                // created because getChildren lists them under page events.
                if(categories.remove(CONTAINER_EVENT)){
                    // can't create a category on a view
                    // if _def is null or the tagName == view then don't add
                    if(!(_def == null || (StringUtil.equals("view", _def.getTagName())))) {
                        categoryList.add(new EventCategory(
                                CONTAINER_EVENT,null,getLocalizedCategory(CONTAINER_EVENT)));
                    }
                }
                // this is for custom events
                if (!categories.isEmpty()) {
                    // Remaining custom subcategories are added in the order they were found; null
                    // or empty ones are skipped.
                    for (Iterator itr1=categories.iterator();itr1.hasNext();) {
                        String str = (String)itr1.next();
                        if(StringUtil.isEmpty(str)){
                            continue;
                        }
                        categoryList.add(new EventCategory(str,null,getLocalizedCategory(str)));
                    }
                }
            }
        }

        return categoryList.toArray();
    }

    public void dispose() {
        // Detaches any adapter left on the view or data-source node.
        unhookDataSourceListeners();
    }

    /**
     * Any input other than an EventsModel clears the state and removes the listeners already
     * hooked.
     */
    public void inputChanged(Viewer v, Object oldInput, Object newInput) {
        // The old adapters are unhooked before new ones are hooked so that switching input never
        // leaves an adapter on the previous document's nodes.
        _viewer = v;
        if (newInput instanceof EventsModel) {
            _eventsModel = (EventsModel)newInput;
            _def = _eventsModel.getFacesDefinition();
            _dataSources = _eventsModel.getDataSources();
            unhookDataSourceListeners();
            hookDataSourceListeners();
        }
        else {
            unhookDataSourceListeners();
            _eventsModel = null;
            _def = null;
            _dataSources = null;
        }
    }
 
    /**
     * Listens only when the base is the view root or a viewPanel and is an SSE node: on its "data"
     * element when one exists, otherwise on the base itself so that adding one is noticed.
     */
    private void hookDataSourceListeners() {
        Element base = _eventsModel.getBaseElement();
        Element view = FormModelUtil.getViewNode(base.getOwnerDocument());
        if ((view == base || FormModelUtil.isXFacesNodeNamed(base, "viewPanel")) && base instanceof INodeNotifier) {
            if (FormModelUtil.getAttributeElement(base, "data") != null) {
                addDataSourceListener();
            } else {
                addViewListener();
            }
        }
    }
    
    private void unhookDataSourceListeners() {
        removeDataSourceListener();
        removeViewListener();
    }
    
    private void addViewListener() {
        // A previous view hook is dropped first, so the adapter is never added to two view nodes
        // at once.
        if (_viewNotifier != null)
            removeViewListener();
        Element base = _eventsModel.getBaseElement();
        if (base instanceof INodeNotifier) {
            _viewNotifier = (INodeNotifier)base;
            _viewNotifier.addAdapter(getDataSourceAdapter());
        }
    }
    
    private void removeViewListener() {
        if (_viewNotifier != null) {
            _viewNotifier.removeAdapter(getDataSourceAdapter());
            _viewNotifier = null;
        }
    }

    private void addDataSourceListener() {
        if (_dataNotifier != null)
            removeDataSourceListener();
        Element elmt = FormModelUtil.getAttributeElement(_eventsModel.getBaseElement(), "data");
        if (elmt instanceof INodeNotifier) {
            _dataNotifier = (INodeNotifier)elmt;
            _dataNotifier.addAdapter(getDataSourceAdapter());
        }
    }
    
    private void removeDataSourceListener() {
        if (_dataNotifier != null) {
            // Removes the cached _dataAdapter, the same instance that getDataSourceAdapter handed
            // to addAdapter.
            _dataNotifier.removeAdapter(_dataAdapter);
            _dataNotifier = null;
        }
    }

    /**
     * The adapter only listens: isAdapterForType returns false, so it is never returned as an
     * adapter of any type.
     */
    private INodeAdapter getDataSourceAdapter() {
        if (_dataAdapter == null) {
            _dataAdapter = new INodeAdapter() {
                public boolean isAdapterForType(Object type) {
                    return false;
                }
                public void notifyChanged(INodeNotifier notifier, int eventType, Object changedFeature,
                        Object oldValue, Object newValue, int pos) {
                    // If we're listening for data-defining elements then we want to know
                    // about changes to the root element
                    _dataSources = _eventsModel.getDataSources();
                    int size = _dataSources.size();
                    // If we went from one definition to zero, or vice versa, we need to re-hook
                    if (size==0 || size==1) {
                        unhookDataSourceListeners();
                        hookDataSourceListeners();
                    }
                    // The viewer is refreshed on every change, which calls getElements and
                    // getChildren again.
                    _viewer.refresh();
                }
                
            };
        }
        return _dataAdapter;
    }
        
    /**
     * A null or empty category becomes the unknown resource string; known categories map to
     * resource strings, select and change share one label, and other names are returned unchanged
     * as labels.
     */
    private String getLocalizedCategory(String category) {
        if(StringUtil.isEmpty(category)){
            category = ResourceHandler.getString("EventsContentProvider.unknown");
        }
        String localCategory = category;
        
            if (category.equals(MOUSE_EVENT)) {
                return ResourceHandler.getString("EventsContentProvider.str.events.categories.mouseevent");
            } else if (category.equals(FOCUS_EVENT)) {
                return ResourceHandler.getString("EventsContentProvider.str.events.categories.focusevent");
            } else if (category.equals(SELECT_EVENT)) {
                return ResourceHandler.getString("EventsContentProvider.str.events.categories.selectchangeevent");
            } else if (category.equals(CHANGE_EVENT)) {
                return ResourceHandler.getString("EventsContentProvider.str.events.categories.selectchangeevent");
            } else if (category.equals(KEY_EVENT)) {
                return ResourceHandler.getString("EventsContentProvider.str.events.categories.keyevent");
            } else if (category.equals(PAGE_EVENT)) {
                return ResourceHandler.getString("EventsContentProvider.str.events.categories.pageevent");
            } else if (category.equals(DOJO_EVENT)) {
                return ResourceHandler.getString("EventsContentProvider.Dojo");
            } else if (DATA_EVENT.equals(category)) {
                return ResourceHandler.getString("EventsContentProvider.Data");
            } else if (category.equals(COMPONENT_EVENT)) {
                return ResourceHandler.getString("EventsContentProvider.ComponentsReceive");
            } else if (category.equals(CONTAINER_EVENT)) {
                category = ResourceHandler.getString("EventsContentProvider.Container");
                // The container label is replaced by the definition's display name when it has
                // one; for example, a definition named "Tabbed Panel" shows that name instead of
                // the generic container text.
                if (_def != null && DesignerExtensionUtil.getDefinitionExtension(_def) != null) {
                    DefinitionDesignerExtension extension = DesignerExtensionUtil.getDefinitionExtension(_def);
                    if (extension != null && StringUtil.isNotEmpty(extension.getDisplayName()))
                        category = extension.getDisplayName();
                }
                return category;
            }
        
        
        return localCategory;
        
    }
    
    /**
     * Returns the first category whose category or category2 equals the name, or null when none
     * matches.
     */
    private EventCategory findEventCategory(String categoryName){
        EventCategory retObject = null;
        for(Iterator itr=categoryList.iterator();itr.hasNext();){
            retObject = (EventCategory) itr.next();
            if(retObject.category.equals(categoryName)){
                return retObject;
            } else if(retObject.category2 != null && retObject.category2.equals(categoryName) ){
                return retObject;
            }
        }
        return null;          
    }
    
    
    /**
     * Tree node for one category; category2 lets a single node stand for two subcategories and
     * label is the text shown.
     */
    public class EventCategory{
        public String category;
        public String category2;
        public String label;
        public EventCategory(String category,String category2,String description){
            this.category = category;
            this.category2 = category2;
            this.label = description;
            // An empty category is replaced with a resource string so that equals and
            // findEventCategory do not meet a null category.
            if(StringUtil.isEmpty(category)){
                this.category =ResourceHandler.getString("EventsContentProvider.unknown.1");
            }
        }
        
        /**
         * Two categories are equal when their label and category match and their category2 values
         * also match, two nulls counting as a match.
         */
        public boolean equals(Object object){
            if(object instanceof EventCategory){
                EventCategory temp = (EventCategory)object;
                if( StringUtil.equals(label, temp.label) && category.equals(temp.category)) {
                    if(category2 == null && temp.category2 == null){
                       return true;
                    } else if(category2 == null && temp.category != null){
                        return false;
                    } else if(category2.equals(temp.category2)){
                        return true;
                    }
                }
            }
            return false;
        }
    }
    
    /**
     * Category whose children are read from the DOM under parent rather than from the definition's
     * properties.
     */
    public class SpecialEventCategory extends EventCategory{
        
        private Element parent = null;
        public SpecialEventCategory(Element parent,String category,String category2,String description){
            super(category,category2,description);
            this.parent = parent;
        }
        
        
        public Element getParent(){
            return this.parent;
        }
    }
    
    /**
     * Leaf row pairing an event property with the model for the element it belongs to; both are
     * required and null raises NullPointerException.
     */
    public class EventProperty {
        private EventsModel _eventsModel;
        private FacesProperty _prop;
        public EventProperty(EventsModel model, FacesProperty prop) {
            if (model == null || prop == null)
                throw new NullPointerException();
            _eventsModel = model;
            _prop = prop;
        }
        
        public EventsModel getEventsModel() {
            return _eventsModel;
        }
        
        /**
         * For platformEvent rows this is the platformEvent element, not the component.
         */
        public Element getElement() {
            return _eventsModel.getElement();
        }
        
        public FacesProperty getFacesProperty() {
            return _prop;
        }
        
        public boolean equals(Object obj) {
            if (obj instanceof EventProperty) {
                EventProperty ep2 = (EventProperty)obj;
                // Rows are equal when both their model and their property are equal.
                return this._eventsModel.equals(ep2.getEventsModel()) && this._prop.equals(ep2.getFacesProperty());
            }
            return false;
        }
        
    }
    
    /**
     * Node for one data source, holding a model rooted at the data-source element.
     */
    public class DataSourceElement {
        private EventsModel _eventsModel;
        public DataSourceElement(EventsModel model) {
            if (model == null)
                throw new NullPointerException();
            _eventsModel = model;
        }
        public Element getElement() {
            return _eventsModel.getElement();
        }
        public String getName() {
            // Key from the registry, or an empty string when there is none, so that equals never
            // compares a null name.
            return StringUtil.getNonNullString(XSPDataUtil.getKeyForXspDefinition(getElement(), _eventsModel.getFacesRegistry()));
        }
        public EventsModel getEventsModel() {
            return _eventsModel;
        }
        
        public boolean equals(Object obj) {
            if (obj instanceof DataSourceElement) {
                DataSourceElement dse2 = (DataSourceElement)obj;
                return _eventsModel.equals(dse2.getEventsModel()) && getName().equals(dse2.getName());
            }
            return false;
        }
    }
    
    /**
     * Returns false only for a deprecated event when a model exists and has no handler under the
     * property name; for example, a deprecated event with a handler stays visible, and without one
     * it is hidden. Every other property returns true.
     */
    private boolean showDeprecatedEvent(FacesProperty p) {
        PropertyDesignerExtension ext = DesignerExtensionUtil.getPropertyExtension(p);
        if (ext != null && ext.isEvent() && ext.isDeprecated()) {
            if (_eventsModel != null) {
                if (_eventsModel.getEventHandler(p.getName()) != null) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return true;
    }
    
}
