/*
 * Adapts a designer project's faces registry to the generic node-loader model, so that property
 * editors can read and change XSP page elements held in a W3C DOM. Each registry definition is
 * wrapped in a ClassDef, whose members are built on demand as XFacesAttribute, XFacesMethodBinding
 * or XFacesCollection, chosen by the concrete property class. A property value lives either as an
 * attribute on the element or inside a "this.<name>" wrapper child element. getValue, setObject
 * and the collection views read and rewrite that DOM in place. The registry and project are fixed
 * at construction and shared by every inner class: the registry serves validation and visibility
 * scripts, and the project is used when a new namespace needs a global definition.
 */
package com.ibm.designer.domino.xsp.internal.loaders;

import com.ibm.commons.iloader.node.DataChangeNotifier;
import com.ibm.commons.iloader.node.IAttribute;
import com.ibm.commons.iloader.node.IClassDef;
import com.ibm.commons.iloader.node.ICollection;
import com.ibm.commons.iloader.node.ILoader;
import com.ibm.commons.iloader.node.IMember;
import com.ibm.commons.iloader.node.IObjectCollection;
import com.ibm.commons.iloader.node.IPropertyEditor;
import com.ibm.commons.iloader.node.IScript;
import com.ibm.commons.iloader.node.IValueCollection;
import com.ibm.commons.iloader.node.NodeException;
import com.ibm.commons.iloader.node.loaders.AbstractLoader;
import com.ibm.commons.iloader.node.lookups.api.ILookup;
import com.ibm.commons.iloader.node.validators.IValidator;
import com.ibm.commons.swt.data.editors.support.EditorRegistry;
import com.ibm.commons.util.EmptyIterator;
import com.ibm.commons.util.FilteredIterator;
import com.ibm.commons.util.IteratorWrapper;
import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xml.DOMUtil;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.scripting.JScriptValidator;
import com.ibm.designer.domino.scripting.PropertyJSExpressionResolver;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.editor.XFacesEditorLogger;
import com.ibm.designer.domino.xsp.internal.editors.MethodBindingEditor;
import com.ibm.designer.domino.xsp.registry.ComplexDesignerExtension;
import com.ibm.designer.domino.xsp.registry.DesignerExtensionUtil;
import com.ibm.designer.domino.xsp.registry.PropertyDesignerExtension;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.designer.runtime.DesignerRuntime;
import com.ibm.jscript.IValue;
import com.ibm.jscript.InterpretException;
import com.ibm.jscript.JSContext;
import com.ibm.jscript.parser.ParseException;
import com.ibm.xsp.registry.FacesComplexDefinition;
import com.ibm.xsp.registry.FacesContainerProperty;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesMethodBindingProperty;
import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.FacesPropertyType;
import com.ibm.xsp.registry.FacesRegistry;
import com.ibm.xsp.registry.FacesSharableRegistry;
import com.ibm.xsp.registry.FacesSimpleProperty;
import com.ibm.xsp.registry.RegistryUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XFacesDOMLoader extends AbstractLoader{
	/**
	 * Passed to createElement as the proposed prefix when a collection value element is added; an
	 * existing prefix for the core namespace in the document takes precedence.
	 */
	public static final String XSP_PREFIX = "xp";
	/**
	 * Local name given to each element that add() creates inside a value collection wrapper.
	 */
	public static final String XSP_COLLECTION_VALUE = "value";
	public static final String XSP_TEXT = "text";
	
	/**
	 * Fallback since-version used in descriptions when a method binding is null or a type-2
	 * registry gives no since-version.
	 */
	public static final String LIB_VERSION_DEFAULT = "8.5.0";
	
	/**
	 * Wraps one FacesDefinition as a loader class. A new instance is created on every lookup
	 * (loadClass, getClassOf, getClassDefFromProperty), so two ClassDef objects for the same
	 * definition are separate objects.
	 */
	private class ClassDef implements IClassDef {
        private XFacesDOMLoader loader;
        
        private FacesDefinition facesDefinition;
        ClassDef(XFacesDOMLoader loader, FacesDefinition facesDefinition) {
            this.loader = loader;
            this.facesDefinition = facesDefinition;
        }
        public FacesDefinition getFacesDefinition() {
            return facesDefinition;
        }

        public String getDefaultNamespacePrefix() {
            // Falls back to "ns" when the registry gives no default prefix, so
            // createNamespacePrefix always gets a non-empty base, for example "ns", then "ns2" if
            // that is taken.
            String prefix = RegistryUtil.getDefaultPrefix(facesDefinition);
            if (StringUtil.isEmpty(prefix)) {
                prefix = "ns";
            }
            return prefix;
        }
        
        public String getNamespaceURI() {
            return facesDefinition.getNamespaceUri();
        }
        public String getName() {
            return facesDefinition.getId();
        }
        public String getDisplayName() {
            return getName();
        }
        public ILoader getLoader() {
            return loader;
        }
        public Object getNativeClass() throws NodeException {
            return facesDefinition;
        }
        /**
         * Builds a new element for this definition that is not yet attached to the container. The
         * container element only supplies the owner document and may receive a new xmlns
         * declaration. Containers that are not Elements throw NodeException. If createElement
         * refuses the namespace, the result is null rather than an exception.
         */
        public Object newInstance(Object objectContainerType) throws NodeException {
            if(objectContainerType instanceof Element)
            {
                Element element = (Element) objectContainerType;
                Element newobj = null;
                
                try {
                    // May declare a new namespace prefix on the document element as a side effect
                    // when the document has none for this definition's URI.
                    newobj = createElement(element, getDefaultNamespacePrefix(),getNamespaceURI(), getName());
                }
                catch(UnsupportedOperationException e){
                    return null;
                }               
            
                FacesDefinition def = facesDefinition;
                Collection<String> names = def.getPropertyNames();
                // Only properties whose designer extension has a non-empty default value get an
                // attribute, so a new element carries just those explicit defaults and nothing
                // else.
                for(String name : names) {
                    FacesProperty prop = def.getProperty(name);
                    
                    PropertyDesignerExtension ext = DesignerExtensionUtil.getPropertyExtension(prop);
                    if(ext!=null){
                        String defaultValue = ext.getDesignerDefaultValue();                    
                        if(StringUtil.isNotEmpty(defaultValue)) {
                            newobj.setAttribute(prop.getName(), defaultValue);
                        }
                    }
                }
                // The element is formatted before it is returned, so callers receive it already
                // laid out by FormModelUtil.
                FormModelUtil.formatNode(newobj, null);
    
                return newobj;
            }
            throw new NodeException(null,"Wrong objectContainerType "+ objectContainerType);
        }
        public Iterator<IMember> getMembers() {
            // The returned iterator is lazy: each call to next wraps the next registry property
            // only when it is requested.
            Iterator it = RegistryUtil.getProperties(facesDefinition).iterator();
            return new Iterator<IMember>() {
                public boolean hasNext() {
                    return it.hasNext();
                }
                public IMember next() {
                    Object value = it.next();
                    // Dispatches on the concrete property class; a null entry or any other
                    // property kind falls through to null. hasNext still counts such entries, so
                    // callers must skip null members.
                    if(value!=null) {
                        if(value instanceof FacesSimpleProperty)
                            return new XFacesAttribute(ClassDef.this,(FacesSimpleProperty)value);
                        else if(value instanceof FacesMethodBindingProperty)
                            return new XFacesMethodBinding(ClassDef.this,(FacesMethodBindingProperty)value);
                        else if(value instanceof FacesContainerProperty)
                            return new XFacesCollection(ClassDef.this,(FacesContainerProperty)value);
                    }
                    return null;
                }
                // Removal is passed straight to the iterator over the registry's property
                // collection.
                public void remove() {
                    it.remove();
                }
            };
        }
        /**
         * Same dispatch as getMembers, for one property; an unknown name or an unhandled property
         * kind gives null.
         */
        public IMember getMember(String name) {
            FacesProperty prop = facesDefinition.getProperty(name);
            if (prop instanceof FacesSimpleProperty)
                return new XFacesAttribute(this,(FacesSimpleProperty)prop);
            if (prop instanceof FacesMethodBindingProperty)
                return new XFacesMethodBinding(this,(FacesMethodBindingProperty)prop);
            if (prop instanceof FacesContainerProperty)
                return new XFacesCollection(this,(FacesContainerProperty)prop);
            return null;
        }
    }
    
    /**
     * Loader member for a simple property. Its loader type code and, for complex types, its
     * ClassDef are fixed once in the constructor.
     */
    private class XFacesAttribute implements IAttribute, XSPPropertyMember {
        private ClassDef parent;
        private FacesSimpleProperty property;
        private int type;
        /**
         * Set only for non-primitive properties whose Java class is not Object; in all other cases
         * it stays null, and getTypeDef returns it unchanged.
         */
        private ClassDef classDef;
        XFacesAttribute(ClassDef parent, FacesSimpleProperty property) {
            this.parent = parent;
            this.property = property;
            // Primitive registry type codes collapse onto fewer loader codes: registry 2, 3 and 4
            // all become 1; 5, 6 and 7 become 2; 8 becomes 3; 1 and any other code become 0.
            // Non-primitive properties become 4, except properties typed as Object.
            if(RegistryUtil.isPrimitive(property)) {
                // maps the registry property type onto the loader attribute type
                switch(property.getType()) {
                    case 1:   type = 0; break;
                    case 2:   type = 1; break;
                    case 3:   type = 1; break;
                    case 4:   type = 1; break;
                    case 5:   type = 2; break;
                    case 6:   type = 2; break;
                    case 7:   type = 2; break;
                    case 8:   type = 3; break;
                    default:  type = 0; break;
                }
            } else {
                if(property.getJavaClass()==Object.class) {
                    // Special case: an attribute allowing any type is edited like a plain string
                    type = 0; 
                } else {
                    type = 4; 
                    // getClassDefFromProperty returns a new ClassDef over the property's type
                    // definition for a simple property, so the cast matches what it builds.
                    classDef = (ClassDef)getClassDefFromProperty(property);
                }
            }
        }
        public IClassDef getParent() {
            return parent;
        }
        public FacesProperty getFacesProperty() {
            return property;
        }
        
        /**
         * Never returns null: a missing extension or a null designer default both give an empty
         * string.
         */
        public String getDefaultValue() {
            String ret = "";
            PropertyDesignerExtension ext = getPropertyExtension();
            if(ext!=null) {
                String defaultValue = ext.getDesignerDefaultValue();
                if(defaultValue!=null)
                    ret = defaultValue;
            } 
            return ret;
        }
        /**
         * Editor choice runs in order. An explicit editor id in the extension is used together
         * with its parameter. Otherwise, the "events" category selects a fixed client-side event
         * editor with null parameters. Otherwise there is no editor. A NodeException from the
         * registry is printed, and the method then returns null.
         */
        public IPropertyEditor getEditor() {
            if (property != null) {
                PropertyDesignerExtension ext = getPropertyExtension();
                if(ext!=null) {
                    String editorId = ext.getEditorId();
                    String editorParams = null;
                    if (StringUtil.isNotEmpty(editorId)) {
                        editorParams = ext.getEditorParameter();
                    }
                    else
                    {
                        // check if the category is the events one
                        if ( StringUtil.equals(ext.getCategoryId(), "events") )
                        {
                            //use the specific events editor
                            editorId = "com.ibm.workplace.designer.ide.xfaces.internal.editors.ClientSideEventEditor";
                        }
                    }
                    
                    if (StringUtil.isNotEmpty(editorId)) {
                        try {
                            return EditorRegistry.getInstance().createEditor(editorId,editorParams);
                        }
                        catch(NodeException e) {
                            e.printStackTrace();
                        }
                    }
               }
            } 
            return null;
        }
        private PropertyDesignerExtension getPropertyExtension() {
            return DesignerExtensionUtil.getPropertyExtension(property);
        }
        private ComplexDesignerExtension getComplexPropertyExtension() {
            return DesignerExtensionUtil.getComplexExtension((FacesComplexDefinition)parent.getFacesDefinition());
        }
        /**
         * The IScript argument is ignored. The answer depends only on whether the property allows
         * load-time or run-time binding.
         */
        public boolean isScriptable(IScript arg0) {
            if (property.isAllowLoadTimeBinding() || property.isAllowRunTimeBinding())
            {
                return true;
            }
            else
                return false;
        }
        public String getName() {
            return property.getName();
        }
        public String getDisplayName() {
            PropertyDesignerExtension ext = getPropertyExtension();
            if(ext!=null) {
                String displayName = ext.getDisplayName();
                if(StringUtil.isNotEmpty(displayName))
                    return displayName;
            }
            return getName();
        }
        /**
         * The since-version is looked up for this property within its parent definition, then
         * merged with the extension text by getAttributeDescription.
         */
        public String getDescription() {
            FacesDefinition def = parent.getFacesDefinition();
            String sinceVersion = DesignerExtensionUtil.getSinceVersion(def,property);
            PropertyDesignerExtension ext = getPropertyExtension();
            String desc= getAttributeDescription(ext,def,property, sinceVersion);
            return desc;
        }
        public String getCategory() {
            return DesignerExtensionUtil.getPropertyCategoryLabel(parent.getFacesDefinition(),property);
        }
        public int getType() {
            return type;
        }
        public IClassDef getTypeDef() {
            return classDef;
        }
        public boolean isReadOnly() {
            return false;
        }
        /**
         * Only Element instances have the extension's visible expression evaluated. Any other
         * object, including null, counts as visible.
         */
        public boolean isVisible(Object instance) {
            if (instance instanceof Node) {
                Node instanceNode = (Node) instance;
                if (instanceNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element elementNode = (Element) instanceNode;
                    return isPropertyVisible(elementNode,getPropertyExtension(),this);
                }
            }
            
            // default value is set to visible
            return true;
        }      
        public ILookup getLookup() {
            return null;
        }
        private String getValidationFormula()
        {
            String validationFormula = "";
            PropertyDesignerExtension ext = getPropertyExtension();
            if(ext!=null) {
                String formula = ext.getValidationFormula();
                if(formula!=null)
                    validationFormula = formula;
            }
            return validationFormula;
        }
        /**
         * A validator is built only when the extension has a non-empty validation formula. In that
         * case the instance is cast to Element, so it must be an element.
         */
        public IValidator getScriptValidator(Object instance) {
            String validationFormula = getValidationFormula();
            if (StringUtil.isNotEmpty(validationFormula))
            {
                return new JScriptValidator(registry, (Element)instance, validationFormula, getName());
            }
            return null;
        }
    }
    
    /**
     * Loader member for a method-binding property. It is always edited with MethodBindingEditor,
     * is always scriptable, reports loader type 0 with no type definition, and never has a
     * validator.
     */
    private class XFacesMethodBinding implements IAttribute, XSPPropertyMember {
        private ClassDef parent;
        private FacesMethodBindingProperty methodBinding;
        private FacesDefinition container;
        
        XFacesMethodBinding(ClassDef parent, FacesMethodBindingProperty methodBinding) {
            this.parent = parent;
            this.methodBinding = methodBinding;
        }
        public IClassDef getParent() {
            return parent;
        }
        public FacesProperty getFacesProperty() {
            return methodBinding;
        }
        
        
        /**
         * Same rule as the other members: the result is an empty string, never null, when there is
         * no extension or no default.
         */
        public String getDefaultValue() {
            String ret = "";
            PropertyDesignerExtension ext = getPropertyExtension();
            if(ext!=null) {
                String defaultValue = ext.getDesignerDefaultValue();
                if(defaultValue!=null)
                    ret = defaultValue;
            }
            return ret;
        }
        
        private PropertyDesignerExtension getPropertyExtension() {
            return DesignerExtensionUtil.getPropertyExtension(methodBinding);
        }
        private ComplexDesignerExtension getComplexPropertyExtension() {
            return DesignerExtensionUtil.getComplexExtension((FacesComplexDefinition)parent.getFacesDefinition());
        }
        public IPropertyEditor getEditor() {
            return new MethodBindingEditor();
        }
        public boolean isScriptable(IScript arg0) {
            return true;
        }
        public String getName() {
            return methodBinding.getName();
        }
        public String getDisplayName() {
            PropertyDesignerExtension ext = getPropertyExtension();
            if(ext!=null) {
                String displayName = ext.getDisplayName();
                if(StringUtil.isNotEmpty(displayName))
                    return displayName;
            }
            return getName();
        }
        public String getDescription() {
            FacesDefinition def = parent.getFacesDefinition();
            FacesProperty prop = getFacesProperty();
            // When methodBinding is null, the registry is not asked and LIB_VERSION_DEFAULT is
            // used as the since-version.
            String sinceVersion = methodBinding==null ? LIB_VERSION_DEFAULT : DesignerExtensionUtil.getSinceVersion(def,prop);
            String desc = getAttributeDescription(getPropertyExtension(),parent.getFacesDefinition(),prop, sinceVersion);
            return desc;
        }

        public String getCategory() {
            return DesignerExtensionUtil.getPropertyCategoryLabel(container,methodBinding);
        }
        public int getType() {
            // same type as plain string attributes
            return 0;
        }
        
        public IClassDef getTypeDef() {
            return null;
        }
        public boolean isReadOnly() {
            return false;
        }
        public boolean isVisible(Object instance) {
            if (instance instanceof Node) {
                Node instanceNode = (Node) instance;
                if (instanceNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element elementNode = (Element) instanceNode;
                    return isPropertyVisible(elementNode,getPropertyExtension(),this);
                }
            }
            
            // default value is set to visible
            return true;
        }    
        
        public ILookup getLookup() {
            return null;
        }
        public IValidator getScriptValidator(Object instance) {
            // no validation
            return null;
        }
    }
    
    /**
     * Loader member for a container property. Its values are child elements of a "this.<name>"
     * wrapper under the instance element. The type code comes from the item property, not the
     * container.
     */
    private class XFacesCollection implements ICollection, XSPPropertyMember {
        private ClassDef parent;
        private FacesContainerProperty property;
        private int type;
        private IClassDef classDef;
        
        XFacesCollection(ClassDef parent, FacesContainerProperty property) {
            this.parent = parent;
            this.property = property;
            // Primitive item codes map as follows: item type 4 becomes 1, 8 becomes 3, 9 becomes
            // 0, and any other becomes 2. Non-primitive items become 4, with a ClassDef resolved
            // from the item property.
            if(RegistryUtil.isItemPrimitive(property)) {
                // maps the registry item type onto the loader collection type
                switch(((FacesSimpleProperty)property.getItemProperty()).getType()) {
                    case 4:   type = 1; break;
                    case 8:   type = 3; break;
                    case 9:   type = 0; break;
                    default:  type = 2; break;
                }
            } else {
                type = 4; 
                classDef = getClassDefFromProperty(property);
            }
        }
        public IClassDef getParent() {
            return parent;
        }
        public FacesProperty getFacesProperty() {
            return property;
        }
        public String getName() {
            return property.getName();
        }
        public String getDisplayName() {
            PropertyDesignerExtension ext = getPropertyExtension();
            if(ext!=null) {
                String displayName = ext.getDisplayName();
                if(StringUtil.isNotEmpty(displayName))
                    return displayName;
            }
            return getName();
        }
        public String getDescription() {
            FacesDefinition def = parent.getFacesDefinition();
            String sinceVersion = DesignerExtensionUtil.getSinceVersion(def,property);
            String desc = getAttributeDescription(getPropertyExtension(),def,property, sinceVersion);
            return desc;
        }
        public String getCategory() {
            return DesignerExtensionUtil.getPropertyCategoryLabel(parent.getFacesDefinition(),property);
        }
        public int getType() {
            return type;
        }
        public IClassDef getTypeDef() {
            return classDef;
        }
        public boolean isReadOnly() {
            return false;
        }
        public boolean isVisible(Object instance) {
            if (instance instanceof Node) {
                Node instanceNode = (Node) instance;
                if (instanceNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element elementNode = (Element) instanceNode;
                    return isPropertyVisible(elementNode,getPropertyExtension(),this);
                }
            }
            
            // default value is set to visible
            return true;
        }    
        
        public String getDefaultValue() {
            String ret = "";
            PropertyDesignerExtension ext = getPropertyExtension();
            if(ext!=null) {
                String defaultValue = ext.getDesignerDefaultValue();
                if(defaultValue!=null)
                    ret = defaultValue;
            }
            return ret;
        }
        
        private String getValidationFormula()
        {
            String validationFormula = "";
            PropertyDesignerExtension ext = getPropertyExtension();
            if(ext!=null) {
                String formula = ext.getValidationFormula();
                if(formula!=null)
                    validationFormula = formula;
            }
            return validationFormula;
        }
        public IValidator getScriptValidator(Object instance) {
            String validationFormula = getValidationFormula();
            if (StringUtil.isNotEmpty(validationFormula))
            {
                return new JScriptValidator(registry, (Element)instance, validationFormula, getName());
            }
            return null;
        }
        private PropertyDesignerExtension getPropertyExtension() {
            return DesignerExtensionUtil.getPropertyExtension(property);
        }
        private ComplexDesignerExtension getComplexPropertyExtension() {
            return DesignerExtensionUtil.getComplexExtension((FacesComplexDefinition)parent.getFacesDefinition());
        }
        /**
         * Unlike XFacesAttribute, there is no events-category fallback. The extension's editor id
         * and parameter are passed to the registry as they are, even when empty.
         */
        public IPropertyEditor getEditor() {
            if (property != null) {
                PropertyDesignerExtension ext = getPropertyExtension();
                if( ext!=null) {
                    String editorId = ext.getEditorId();
                    String editorParams = ext.getEditorParameter();
                    try {
                        return EditorRegistry.getInstance().createEditor(editorId,editorParams);
                    }
                    catch(NodeException e) {
                        e.printStackTrace();
                    }
               }
            } 
            return null;
            
        }
        /**
         * Scriptability follows the item property: true only for a simple item that allows
         * load-time or run-time binding; non-simple items are never scriptable.
         */
        public boolean isScriptable(IScript arg0) {
            FacesProperty item = property.getItemProperty();
            if (item instanceof FacesSimpleProperty)
            {
                FacesSimpleProperty simpleProp = (FacesSimpleProperty)item;
                if (simpleProp.isAllowLoadTimeBinding() || simpleProp.isAllowRunTimeBinding())
                    return true;
                else
                    return false;
            }
            else
                return false;
        }
        
        /**
         * Finds the first "this.<name>" child in the instance element's own namespace. The
         * returned view re-reads the DOM on every call, so it sees changes made elsewhere. It
         * creates the wrapper only on the first add, and drops the wrapper once it becomes empty.
         */
        IValueCollection getValueCollection(Object instance) throws NodeException {
            Element root = (Element)instance;
            NodeList nal = DOMUtil.getChildElementsByTagNameNS(root,root.getNamespaceURI(),"this."+property.getName());
            final Element collectionElement = (Element) (nal.getLength()>0 ? nal.item(0): null); 
            
            return new IValueCollection() {
                // Null until a wrapper exists; size and get treat null as an empty collection
                // rather than failing.
                Element eCollection=collectionElement;
                
                
                private NodeList getNodeList()
                {
                    if (eCollection != null)
                    {
                        // Only children in the core XSP namespace count as values, whatever their
                        // local name; children in other namespaces are ignored.
                        return DOMUtil.getChildElementsByTagNameNS(eCollection, "http://www.ibm.com/xsp/core", "*");
                    }
                    return null;
                }
                
                private void createCollectionElement(){
                    if (eCollection == null){
                        eCollection = FormModelUtil.addComplexProperty(root,property.getName(), null);
                    }
                }
                
                public int size() {
                    // Zero when no wrapper exists yet.
                    return getNodeList() == null ? 0 : getNodeList().getLength() ;                       
                }
                
                
                // Reads only the first child, and only if it is text or CDATA, trimmed. For
                // example, a value element containing " a " gives "a". An element or missing first
                // child gives "", as does any exception, after printing its stack.
                public String getNodeTextValue(Node node){
                    if (node == null)
                        return "";
                    try
                    {
                        Node textNode = node.getFirstChild();
                        if ((textNode != null) && (textNode.getNodeType() == Node.TEXT_NODE || textNode.getNodeType() == Node.CDATA_SECTION_NODE))
                        {
                            String nodeValue = textNode.getNodeValue().trim();
                            return nodeValue;
                        }
                        else
                        {
                            // this is an error situation
                            return "";
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                        return "";
                    }
                }

                
                // An empty string is returned when there is no wrapper, and likewise when the node
                // at the index is null.
                public String get(int index) {
                    if (getNodeList() == null)
                        return "";
                    
                    Node objectNode = getNodeList().item(index);
                    return getNodeTextValue(objectNode);
                }
                
                private Node getObject(int index){
                    Node objectNode = getNodeList().item(index);
                    return objectNode;
                }
                
                // Inserts a new value element at the given index in the core namespace, with the
                // value as its text. An index at or past the current count appends: with two
                // values, index 5 becomes the third. The notifier is ignored, and the result is
                // always true.
                public boolean add(int arg0, String arg1,
                        DataChangeNotifier arg2) {
                    Element node=null;
                    try{
                        node = XFacesDOMLoader.this.createElement(root, XSP_PREFIX,"http://www.ibm.com/xsp/core", XSP_COLLECTION_VALUE);
                    }
                    catch(UnsupportedOperationException e){
                        // TODO: need to handle refused element like the one in default ns
                    }
                    
                    // The wrapper must exist before getNodeList is called below; without a wrapper
                    // getNodeList returns null, and its getLength call would fail.
                    createCollectionElement();
                    
                    // the value is stored as the text content of the new element
                    if (arg1 != null)
                        node.appendChild(node.getOwnerDocument().createTextNode(arg1));
                    NodeList valueChildren = getNodeList();
                    if (arg0 >= valueChildren.getLength())
                        eCollection.appendChild(node);
                    else
                        eCollection.insertBefore(node, valueChildren.item(arg0));
                    
                    return true;
                }

                
                // Overwrites the first child's value, whatever its node type, or appends a new
                // text node when the value element is empty. The index must point at an existing
                // value element.
                public boolean set(int arg0, String arg1,
                        DataChangeNotifier arg2) {
                    Node node = getObject(arg0);
                    if (node.getFirstChild() != null)
                        node.getFirstChild().setNodeValue(arg1);
                    else  
                    {
                        Node tn = node.getOwnerDocument().createTextNode(arg1);
                        node.appendChild(tn);
                    }
                    
                    return true;
                }

                
                // Returns false when there is no wrapper. After a removal, if the wrapper has no
                // child nodes left at all (whitespace text counts as a child), it is detached and
                // the field is reset, so the next add creates a new one.
                public boolean remove(int arg0,
                        DataChangeNotifier arg1) {
                    if (eCollection != null)
                    {
                        eCollection.removeChild(getObject(arg0));
                        if (eCollection.getChildNodes().getLength() == 0)
                        {
                            Node parent = eCollection.getParentNode();
                            parent.removeChild(eCollection);
                            eCollection = null;
                        }
                        return true;
                    }
                    return false;    
                }

                
                public boolean removeAll(
                        DataChangeNotifier arg0) {
                    if (eCollection != null)
                    {
                        Node parent = eCollection.getParentNode();
                        NodeList children = eCollection.getChildNodes();
                        for ( int i = 0 ; i < children.getLength() ;i++){
                            eCollection.removeChild(children.item(i));
                        }
                            
                        // Detaching the wrapper takes any children still under it along, and
                        // resetting the field makes a later add create a fresh wrapper.
                        parent.removeChild(eCollection);
                        eCollection = null;
                        return true;
                    }
                    return false;
                }
            };
        }
        
        /**
         * Hands ChildNodesCollection the existing wrapper (or null) and the instance element, plus
         * a callback that creates the wrapper through FormModelUtil.addComplexProperty when it is
         * called.
         */
        IObjectCollection getObjectCollection(Object instance) throws NodeException {
            Element root = (Element)instance;
            NodeList collectionChildren = DOMUtil.getChildElementsByTagNameNS(root,root.getNamespaceURI(),"this."+property.getName());
            final Element collectionNode = (Element) (collectionChildren.getLength()>0 ? collectionChildren.item(0): null); 
            
            ChildNodesCollection chc = new ChildNodesCollection(collectionNode,root);
            chc.setParentElementCreator(new ChildNodesCollection.IParentElementCreator(){
                public Element createParentElement()
                {
                    return FormModelUtil.addComplexProperty(root,property.getName(), null);
                }
            });
            
            return chc;
        }
    }
    
    /**
     * A simple property yields a new ClassDef of its type definition. A container recurses into
     * its item property, so nested containers unwrap down to the innermost item. Any other
     * property kind gives null.
     */
    private IClassDef getClassDefFromProperty(FacesProperty prop) {
        if (prop instanceof FacesSimpleProperty)
            return new ClassDef(this, ((FacesSimpleProperty)prop).getTypeDefinition());
        else if (prop instanceof FacesContainerProperty)
            return getClassDefFromProperty(((FacesContainerProperty)prop).getItemProperty());
        else
            return null;
    }
    
    //========================================================
    // XFaces Loader
    //========================================================
    private FacesRegistry registry;    
    /**
     * Passed to FormModelUtil.findGlobalDefAndAddDependency when createElement meets a namespace
     * the document has no prefix for.
     */
    private DesignerProject project;
    
    /**
     * The registry is read from the project once, here; this loader keeps using that same registry
     * object for its whole lifetime.
     */
    public XFacesDOMLoader(DesignerProject project) { 
        this.project = project;
        this.registry = project.getFacesRegistry(); 
    }
    /**
     * A namespace is handled only when the registry has a library for that exact URI.
     */
    public boolean handleNamespace(String namespaceUri) {
        if(registry.getLibrary(namespaceUri)!=null)
                return true;
        
        return false;
    }
    public String[] getNamespaces() {
        return StringUtil.toStringArray(registry.getNamespaceUris());
    }
    /**
     * Checks the runtime class of the given object, so it is true for FacesDefinition instances
     * such as those that ClassDef.getNativeClass returns.
     */
    public boolean isNativeClass(Object nativeClass) {
        return FacesDefinition.class.isAssignableFrom(nativeClass.getClass());
    }
    /**
     * Elements are resolved through getClassOfElement, and FacesDefinitions are wrapped directly.
     * Anything else, or an element that cannot be resolved, throws NodeException wrapping an
     * IllegalStateException.
     */
    public IClassDef getClassOf(Object object) throws NodeException {
        if(object instanceof Element) {
            Element node = (Element)object;
            FacesDefinition def = getClassOfElement(node);
            if (def != null)
                return loadClass(def);
        } else if (object instanceof FacesDefinition) {
            return new ClassDef(this,(FacesDefinition)object);
        }
        throw new NodeException(new IllegalStateException("Can't obtain IClassDef for "+ object));
    }
    
    // if the element is not a definition, we should check if it is a collection
    // in which case the collection and its parent will be checked instead.
    private FacesDefinition getClassOfElement(Element node)
    {
        // A direct registry lookup by namespace and local name is tried first.
        String nsUri = node.getNamespaceURI();
        String tag = node.getLocalName();
        FacesDefinition def = registry.findDef(nsUri, tag);
        if (def!=null)
            return def;
        
        // collection test
        if (node.getParentNode() instanceof Element)
        {
            Element parentNode = (Element)node.getParentNode();
            String parentNsUri = parentNode.getNamespaceURI();
            String parentTag = parentNode.getLocalName();
            // check if the parent node is part of the collection
            if ( StringUtil.equals(nsUri, parentNsUri))
            {
                if ( StringUtil.equals(parentTag, "this."+tag) )
                {
                    // it could be a collection, check if the parent is an element and check it's class
                    Node parentParentNode = parentNode.getParentNode();
                    if ( parentParentNode instanceof Element){
                        // The recursion climbs as long as each grandparent is itself a collection
                        // item, and it stops at the first element found directly in the registry.
                        FacesDefinition pdef = getClassOfElement((Element)parentParentNode);
                        if ( pdef != null){
                            FacesProperty prop = pdef.getProperty(tag);
                            if ( prop instanceof FacesContainerProperty){
                                FacesProperty itemProp = ((FacesContainerProperty) prop).getItemProperty();
                                if(itemProp instanceof FacesPropertyType){
                                    return (FacesPropertyType) itemProp;
                                }
                            }
                            else if ( prop instanceof FacesPropertyType){
                                return (FacesPropertyType) prop;
                            }
                            
                        }
                    }
                }
            }
        }
        
        return null;
    }

    /**
     * A definition that is not found throws "Invalid faces definition". Any exception or error
     * thrown during the lookup is wrapped in a NodeException with the same namespace and name.
     */
    public IClassDef loadClass(String namespaceUri, String name) throws NodeException {
        try {
            FacesDefinition def = registry.findDef(namespaceUri,name);
            if(def!=null)
                return loadClass(def);
        } catch (Throwable t) {
              throw new NodeException(t,"Error while loading faces definition {0},{1}",namespaceUri,name);
        }
        throw new NodeException(null,"Invalid faces definition {0},{1}",namespaceUri,name);
    }

    /**
     * Creates a new ClassDef on every call; nothing is cached.
     */
    private IClassDef loadClass(FacesDefinition def) throws NodeException {
        return new ClassDef(this,def);
    }
    
    public boolean isNativeObject(Object object) {
        return object instanceof Element;
    }
    /**
     * The attribute form wins over the complex form: value="x" returns "x" even if a matching
     * child element exists. From a complex element, the first non-blank text or CDATA child is
     * returned. When neither form exists, the result is null. Any exception, such as a non-Element
     * object, is wrapped.
     */
    public String getValue(Object object, IAttribute attribute) throws NodeException {
        try {
            Element node = (Element) object;
            String propName = attribute.getName();
            Attr prop = getPropertyAttribute(node, propName);
            if(prop!=null)
                return prop.getValue();
            Element element = getComplexPropertyElement(node, propName);
            if(element==null)
                return null;
            return getElementText(element);
        } catch(Exception ex) {
            throw new NodeException(ex,"Error while reading faces value");
        }
    }

    /**
     * FormModelUtil.setAttribute decides how the value is stored and reports whether reformatting
     * is needed; formatNode runs only in that case.
     */
    public void setValue(Object object, IAttribute attribute, String value, DataChangeNotifier notifier) throws NodeException {
        try {
            try {
                Element node = (Element)object;
                boolean formatNeeded = FormModelUtil.setAttribute(node,attribute.getName(), value);
                if(formatNeeded)
            		FormModelUtil.formatNode(node, null);
            } catch(Exception ex) {
                throw new NodeException(ex,"Error while reading faces value");
            }
        } catch(Exception ex) {
            throw new NodeException(ex,"Error while setting instance value");
        }
    }
    /**
     * The complex form is checked first and returns its first element child, or null when the
     * wrapper holds only text. Without a wrapper, the method falls back to getValue, so the result
     * may be a String.
     */
    public Object getObject(Object object, IAttribute attribute) throws NodeException {
        try {
            Element node = (Element) object;
            String propName = attribute.getName();
            Element element = getComplexPropertyElement(node, propName);
            if(element!=null) {
                NodeList valueList = element.getChildNodes();
                int count = getElementCount(valueList);
                if(count>0) {
                    return getElement(valueList, 0);
                }
                return null;
            }
            String value = getValue(object, attribute);
            if(value==null) {
                return null;
            }
            return value;
        } catch(Exception ex) {
            throw new NodeException(ex,"Error while reading faces value");
        }
    }
    
    /**
     * The value must be an Element or null. Empty-valued attributes are first removed from the
     * incoming element: for example, a="" b="1" leaves only b="1". Names are collected before any
     * removal because the attribute map is live, and removing while iterating by index would shift
     * the positions.
     */
    public void setObject(Object object, IAttribute attribute, Object value, DataChangeNotifier notifier) throws NodeException {
    	
        try {
        	
			// first we need to remove the empty attributes from the element passed to setObject (value)
        	if( value != null)
        	{
        		Element valueElement = (Element)value;
        		
        		// Initializing an empty list of attributes to be removed
        		ArrayList removeAttributeList = new ArrayList();
        		// Get all the attributes of the Element
        		NamedNodeMap  elementAttributeMap = valueElement.getAttributes();

        		// Get the number of attributes of the element
        		int elementAttributesNo = elementAttributeMap.getLength(); 
        		for (int i = 0; i < elementAttributesNo; i++) 
				{ 
					Node thisElementAttribute = elementAttributeMap.item(i);
					if( thisElementAttribute.getNodeValue().length() == 0 || thisElementAttribute.getNodeValue() == null)
					{
						removeAttributeList.add(thisElementAttribute.getNodeName());
					}
					
				}
        		// Get all the attributes of the  Attribute Element and remove them if its value empty
        		for(Iterator iterator = removeAttributeList.iterator();iterator.hasNext();)
        		{
        			String attributeNameToBeRemoved = (String)iterator.next();
        			elementAttributeMap.removeNamedItem(attributeNameToBeRemoved);
        		}

        	}
			// done the removal
        	
            try {
                Element node = (Element) object;
                String propName = attribute.getName();
                // From here, a null value removes the wrapper. A non-null value replaces the first
                // element child of an existing wrapper, or otherwise becomes the only child of a
                // newly created wrapper.
                Element propElement = getComplexPropertyElement(node, propName);
                if(value!=null) {
                    if(propElement!=null) {
                        NodeList valueList = propElement.getChildNodes();
                        int count = getElementCount(valueList);
                        if(count>0) {
                            Element oldValue = getElement(valueList, 0);
                            propElement.replaceChild((Element)value, oldValue);
                            // This early return skips the formatNode call below, so an in-place
                            // replacement leaves the surrounding layout as it is.
                            return;
                        }
                    } else {
                        propElement = FormModelUtil.addComplexProperty(node, propName, null);
                    }
                    // setChildElement clears every existing child, including whitespace text, so
                    // the wrapper ends up holding only the new element.
                    setChildElement(propElement, (Element)value);
                } else {
                    if(propElement!=null)
                        node.removeChild(propElement);
                }
                // Reformats after the wrapper was created or removed.
                FormModelUtil.formatNode(node, null);
            } catch(Exception ex) {
            	ex.printStackTrace();
                throw new NodeException(ex,"Error while reading faces value");
            }
        } catch(Exception ex) {
            throw new NodeException(ex,"Error while setting instance value");
        }
    }    
    
    public IValueCollection getValueCollection(Object object, ICollection valueCollection) throws NodeException {
        // The cast requires a collection member built by this loader (from getMembers or
        // getMember); any other ICollection implementation raises ClassCastException.
        return ((XFacesCollection)valueCollection).getValueCollection(object);
    }
    public IObjectCollection getObjectCollection(Object object, ICollection objectCollection) throws NodeException {
        return ((XFacesCollection)objectCollection).getObjectCollection(object);
    }
    
    //========================================================
    // Internal routines 
    //========================================================
    private void removeAll(Element parent, NodeList children) {
        // the child list is live, so remove from the end
        for(int i=children.getLength()-1; i>=0; i--) {
            parent.removeChild(children.item(i));
        }
    }
    /**
     * Counts only element nodes, ignoring text and comments; a null list counts as zero.
     */
    private int getElementCount(NodeList nl) {
        if(nl!=null) {
            int count = 0;
            for(int i=0; i<nl.getLength(); i++) {
                Node item = nl.item(i);
                if(item.getNodeType()==Node.ELEMENT_NODE)
                    count++;
            }
            return count;
        }
        return 0;
    }
    /**
     * The index counts element nodes only. For example, index 0 over [text, element, text] returns
     * that element. When there are fewer elements than needed, the result is null.
     */
    private Element getElement(NodeList nl, int index) {
        if(nl!=null) {
            for(int i=0; i<nl.getLength(); i++) {
                Node item = nl.item(i);
                if(item.getNodeType()==Node.ELEMENT_NODE) {
                    if(index--==0) {
                        return (Element)item;
                    }
                }
            }
            return null;
        }
        return null;
    }
    private Attr getPropertyAttribute(Element node, String id) {
        return(node.getAttributeNode(id));        
    }
    private Element getComplexPropertyElement(Element node, String id) {
        return FormModelUtil.getAttributeElement(node, id);
    }
    /**
     * Returns the first child that is text or CDATA and not blank, untrimmed. For example, ["\n
     * ", " abc "] gives " abc ". Element children have a null node value and are skipped. When no
     * such child exists, the result is null.
     */
    private String getElementText(Element node) {
        NodeList nodes = node.getChildNodes();
        for(int i=0; i<nodes.getLength(); i++) {
            String text = nodes.item(i).getNodeValue();
            if(text!=null && !text.trim().equals("")) {
                Node n = nodes.item(i);
                if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
                    return nodes.item(i).getNodeValue();
            }
        }
        return null;
    }
    /**
     * Removal runs from the end of the live child list before the append, leaving newChild as the
     * only child.
     */
    private void setChildElement(Element newParent, Element newChild){
        Element parent = newParent;
        removeAll(parent, parent.getChildNodes());
        parent.appendChild(newChild);
    }
    
    /**
     * Anything other than this loader's ClassDef gives an empty iterator. Otherwise the registry's
     * substitutable definitions are kept when they are FacesDefinitions that are tags, and each is
     * wrapped through getClassOf. A failure there prints its stack and yields a null entry.
     */
    public Iterator getInheritingClassesOf(IClassDef classDef) {
        if(!(classDef instanceof ClassDef))
            return EmptyIterator.getInstance();
        
        FacesDefinition def = ((ClassDef)classDef).facesDefinition;
        Collection derived = RegistryUtil.getSubstitutableDefinitions(def, registry);
        
        return new IteratorWrapper(new FilteredIterator(derived.iterator()) {
            @Override
            protected boolean accept(Object object) {
                if(!(object instanceof FacesDefinition))
                    return false;
                FacesDefinition facesDef = (FacesDefinition)object;
                return facesDef.isTag();
            }               
        }) {
            @Override
            protected Object wrap(Object object) {
                try {
                    return getClassOf(object);
                } catch (NodeException e) {
                    e.printStackTrace();
                }
                return null;
            }
            
        };
    }
    
    private Element createElement(Element node, String prefixProposed, String nsUri, String tag) throws UnsupportedOperationException
    {        
        // An empty namespace URI produces a plain element without a namespace, and no prefix is
        // looked up.
        if(StringUtil.isEmpty(nsUri) )
            return node.getOwnerDocument().createElement(tag);
        
        
        String prefix = FormModelUtil.getNamespacePrefix(node.getOwnerDocument(),nsUri);
        // An existing prefix for the URI is reused. Otherwise
        // FormModelUtil.findGlobalDefAndAddDependency is called with the project, and a false
        // result throws UnsupportedOperationException, which callers catch. Only after that is a
        // new prefix declared.
        if (prefix==null)
        {
            if(!FormModelUtil.findGlobalDefAndAddDependency(nsUri, tag, project))
                    throw new UnsupportedOperationException("");
            
            prefix = createNamespacePrefix(node, prefixProposed, nsUri);
        }
        // The element is created in node's document but never attached to node; callers insert it
        // themselves.
        Element result = node.getOwnerDocument().createElementNS(nsUri,FormModelUtil.createQualifiedTagName(prefix, tag));
        
        return result;
    }
    
    /**
     * Tries the proposed prefix, then the prefix followed by 2, 3 and so on, until no xmlns
     * attribute of that name is on the document element. For example, "xp" taken gives "xp2". The
     * free prefix is then declared there. An empty string is returned when the document has no
     * root element.
     */
    private String createNamespacePrefix(Node root, String prefix, String nsUri) {
        Element child = root.getOwnerDocument().getDocumentElement();
        if(child!=null) {
            int index = 1;
            while(true) {
                String prefixStr = prefix;
                if(index>1)
                    prefixStr+=index;
                if(child.getAttributeNode("xmlns:"+ prefixStr)==null) {
                    child.setAttribute("xmlns:"+ prefixStr, nsUri);
                    return prefixStr;
                }                
                index++;
            }
        }
        return "";
    }
    
    /**
     * A missing extension or missing expression means visible, and the literals "true" and "false"
     * are answered without evaluation. Any other text is evaluated as JavaScript, with a
     * PropertyJSExpressionResolver bound to the registry, the instance and the member name. Only a
     * boolean result is used. A non-boolean result, a parse error or an interpreter error each log
     * a warning when enabled, and the property then counts as visible.
     */
    private boolean isPropertyVisible(Element instance, PropertyDesignerExtension ext, IMember member)
    {
        if(ext!=null) {
            String visibleExpression = ext.getVisible();
            if (visibleExpression != null){
                visibleExpression = visibleExpression.trim();
                if( visibleExpression.equals("true")){
                    return true;
                }
                if( visibleExpression.equals("false") ){
                    return false;
                }
                Exception exception = null;
                try
                {
                    JSContext jsContext = DesignerRuntime.getJSContext();
                    // Try to evaluate it
                    IValue value = jsContext.createExpression(visibleExpression).evaluateValue(new PropertyJSExpressionResolver(
                            jsContext, registry, instance, member.getName(), null), null);
                    // A boolean result is returned directly; anything else falls through to a
                    // warning and to visible.
                    if(value.isBoolean())
                        return value.booleanValue();
                    // If it not a bool, return true with a warning
                    if (XFacesEditorLogger.get().isWarnEnabled())
                    {
                        String warning_str = ResourceHandler.getLoggingString("warn.XFacesDOMLoader.str.javascript.error");
                        XFacesEditorLogger.get().warn(warning_str, new Object[]{visibleExpression});
                    }
                }
                catch(ParseException e)     
                {
                    exception = e;
                }
                catch(InterpretException ie)
                {
                    exception = ie;
                }
                
                // Parse and interpreter errors are collected here so that both are logged the same
                // way; an empty message falls back to the exception's toString.
                if ( exception != null){
                    if (XFacesEditorLogger.get().isWarnEnabled()) {
                        String warning_msg = ResourceHandler.getLoggingString("warn.XFacesDOMLoader.visible.javascript.exception");
                        String msg = exception.getMessage();
                        if (StringUtil.isEmpty(msg))
                            msg = exception.toString();
                        XFacesEditorLogger.get().warnp(this,"isPropertyVisible",warning_msg, new Object[]{member.getName(), msg, visibleExpression});
                        // The debug trace with the exception is nested inside the warning check,
                        // so it is written only when both warnings and trace debugging are
                        // enabled.
                        if (XFacesEditorLogger.get().isTraceDebugEnabled())
                            XFacesEditorLogger.get().traceDebugp(this,"isPropertyVisible", exception, "Problem calculating whether the property {0} is visible. The visible JavaScript expression is:\n{1}", new Object[]{member.getName(), visibleExpression});
                    }
                    return true;
                }

                return true;
            }
        }
        return true;
    }
    
    /**
     * Localized message patterns loaded once when the class is initialized. sFromLibrary and
     * sWithVersion are formatted with one argument each, while sWithoutVersion is appended as it
     * is.
     */
    private static final String sWithVersion              =ResourceHandler.getString("XFacesDOMLoader.0nrnrSinceversion1");
    private static final String sWithoutVersion         =ResourceHandler.getString("XFacesDOMLoader.nrnrSinceinitialversion");
    private static final String sFromLibrary               =ResourceHandler.getString("XFacesDOMLoader.0nrnrFromlibrary0");
    
    /**
     * Builds the description from the extension text (empty if absent), then adds a suffix chosen
     * by the definition's registry type. Type 1 adds the library id, then either the since-version
     * or the initial-version text. Type 2 adds the since-version, falling back to
     * LIB_VERSION_DEFAULT. Any other type adds nothing.
     */
    private String getAttributeDescription(PropertyDesignerExtension ext, FacesDefinition def, FacesProperty prop, String sinceVersion)
    {
        String desc = null;
        if (ext!=null)
        {
            desc = ext.getDescription();
        }
        
        StringBuffer description = new StringBuffer(StringUtil.getNonNullString(desc));
        
        // An empty since-version is treated the same as a missing one, so type 1 prints the
        // initial-version text and type 2 uses the default version.
        if (sinceVersion!=null &&  sinceVersion.length()==0) 
            sinceVersion = null;
        
        // The definition's registry must be a FacesSharableRegistry, or this cast throws.
        FacesSharableRegistry ssr = (FacesSharableRegistry)RegistryUtil.getRegistry(def);
        int regType = ssr.getRegistryType();
        
        // Only add the library name when it is not the main library.
        if(regType==1) 
        {
            // "\n\r" separates the suffix from the extension text, even when that text is empty.
            description.append("\n\r");
            description.append(StringUtil.format(sFromLibrary, StringUtil.getNonNullString(ssr.getId()))); 
            if (sinceVersion!=null)
            {
                description.append(StringUtil.format(sWithVersion, StringUtil.getNonNullString(sinceVersion)));
            }
            else
                description.append(sWithoutVersion);
        }
        else if (regType==2)
        {
            if (sinceVersion == null)
                sinceVersion = LIB_VERSION_DEFAULT;
            description.append("\n\r");
            description.append(StringUtil.format(sWithVersion, StringUtil.getNonNullString(sinceVersion)));
        }
        
        return(description.toString());
    }
}
