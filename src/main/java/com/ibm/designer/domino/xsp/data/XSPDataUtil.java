/*
 * Helpers for a page designer that edit an XPages page model through DataNode wrappers and the
 * underlying DOM. Data sources are added by appending a new tag under a parent's collection
 * property, giving it a unique "var" and wrapping it in a DataNode for further editing. Other
 * helpers remove tags, read "this.data", "this.dataContexts", validator and converter children,
 * and read Domino attributes from data elements. From an XSD element or attribute declaration,
 * converter and validator elements are built, retrying once with the base type. All methods are
 * static and keep no state of their own; the state lives in the DataNode, its loader and the DOM
 * Document passed in.
 */
package com.ibm.designer.domino.xsp.data;

import com.ibm.commons.iloader.node.DataChangeNotifier;
import com.ibm.commons.iloader.node.DataNode;
import com.ibm.commons.iloader.node.IAttribute;
import com.ibm.commons.iloader.node.IClassDef;
import com.ibm.commons.iloader.node.ICollection;
import com.ibm.commons.iloader.node.ILoader;
import com.ibm.commons.iloader.node.IMember;
import com.ibm.commons.iloader.node.IObjectCollection;
import com.ibm.commons.iloader.node.NodeException;
import com.ibm.commons.iloader.node.collections.EmptyCollection;
import com.ibm.commons.iloader.node.collections.SingleCollection;
import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xml.DOMUtil;
import com.ibm.commons.xml.NamespaceContext;
import com.ibm.commons.xsd.xml.XmlDefinition;
import com.ibm.commons.xsdutil.xsd.schema.XSDAttributeDeclSchemaUtil;
import com.ibm.commons.xsdutil.xsd.schema.XSDElementDeclSchemaUtil;
import com.ibm.commons.xsdutil.xsd.schema.XSDPredefinedType;
import com.ibm.commons.xsdutil.xsd.schema.XSDSchemaSet;
import com.ibm.commons.xsdutil.xsd.schema.XSDTypeDefSchemaUtil;
import com.ibm.designer.domino.constants.log.DesignerLoggerAdapter;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.scripting.api.published.DesignerPublishedObject;
import com.ibm.designer.domino.xsp.api.published.XmlPublishedObject;
import com.ibm.designer.domino.xsp.api.util.XPagesDataUtil;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.internal.loaders.XFacesDOMLoader;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.xsp.registry.FacesRegistry;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.xsd.XSDAttributeDeclaration;
import org.eclipse.xsd.XSDComplexTypeDefinition;
import org.eclipse.xsd.XSDComponent;
import org.eclipse.xsd.XSDElementDeclaration;
import org.eclipse.xsd.XSDSimpleTypeDefinition;
import org.eclipse.xsd.XSDTypeDefinition;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * All members are static, so callers never need an instance; inherited helpers such as
 * getChildrenForComplexProperty are called unqualified from here.
 */
public class XSPDataUtil extends XPagesDataUtil
{
    /**
     * Three distinct ints selecting which web-service schema is meant: request is 0, response is 1
     * and fault is 2.
     */
    public static final int WS_REQUEST_SCHEMA = 0;
    public static final int WS_RESPONSE_SCHEMA = 1;
    public static final int WS_FAULT_SCHEMA = 2;
    public static final String METADATA_EXTENSION = "sdo";

    /**
     * Returns the XSDSchemaSet of the published object's XML document, or null if there is none.
     */ 
    public static final XSDSchemaSet getSchemaSet( XmlPublishedObject po, DesignerProject dp )
    {
        // The project is set before the property is read, so that "xmldocument" is looked up in
        // the context of dp; the published object is therefore changed as a side effect.
        po.setProject(dp);
        // The cast assumes the property holds an XmlDefinition when it is present; a value of
        // another type would throw ClassCastException rather than return null.
        XmlDefinition xmldocument = (XmlDefinition)po.getProperty("xmldocument");
        if (xmldocument != null)
        {
            return xmldocument.getSchemaSet();
        }
        
        return null;
    }
  
    /**
     * Delegates entirely to XSPDataUtilHelper using the file path, the absolute path and the
     * project.
     */
    public static final XSDSchemaSet getSchemaSet(String filpath, String absPath, IDominoDesignerProject designerProject)
    {
        return XSPDataUtilHelper.getSchemaSet(filpath, absPath, designerProject);
    }

    /**
     * Wraps a component as DataNode.
     */ 
    public static DataNode createDataNode (Object component, ILoader loader, DataChangeNotifier dataNodeListener)
    {
        // The result is null in two cases: when component is null, and when the loader cannot
        // resolve its class definition.
        DataNode dn = null;
        
        if (component != null) 
        {
            try {
                dn = new DataNode();
                // getClassOf may throw NodeException, in which case the partly built node is
                // dropped and null is returned.
                IClassDef classDef = loader.getClassOf(component); 
                dn.setClassDef(classDef);       
                // A SingleCollection holding just this component makes it the node's current
                // object, which later calls such as getCurrentObject and getMember work against.
                dn.setDataProvider(new SingleCollection(component));
                
            } catch (NodeException e) {
                return null;
            }
        }       
        return dn;
    }
    
    /**
     * Reassigns the DataNode element.
     */ 
    public static void setDataNode (DataNode dn, Object component, ILoader loader, DataChangeNotifier dataNodeListener)
    {       
        // A null component leaves dn exactly as it was.
        if (component != null) 
        {               
            try {
                
                // The class definition is resolved before any setter runs, so a failure here
                // leaves dn's provider, notifier and class untouched.
                IClassDef classDef = loader.getClassOf(component);
                
                dn.setDataProvider(new SingleCollection(component));
                dn.setDataChangeNotifier(dataNodeListener);
                dn.setClassDef(classDef);
                
            } catch (NodeException e) {
                
                // Failures are only logged at error level and not rethrown, so callers cannot tell
                // whether the reassignment happened.
                if ( DesignerLoggerAdapter.XPAGES_LOG.isErrorEnabled() ) {
                  DesignerLoggerAdapter.XPAGES_LOG.errorp(XSPDataUtil.class, "setDataNode(DataNode dn, Object elem, ILoader loader, DataChangeNotifier dataNodeListener)", e,
                        ResourceHandler.getLoggingString("err.XSPDataUtil.Failedtoreassigndatanode")); 
                }
            }
        }       
    }
    
    /**
     * Detaches dn from any object by giving it an empty provider and no class definition, while
     * keeping the given change notifier.
     */
    public static void resetDataNode (DataNode dn,  ILoader loader, DataChangeNotifier dataNodeListener)
    {
        dn.setDataProvider(new EmptyCollection());
        dn.setDataChangeNotifier(dataNodeListener);
        dn.setClassDef(null);
    } 

	/**
	 * Appends a new data source tag to dnode's "data" collection, names it from the registry's tag
	 * name and returns the chosen var name. For example, with no existing vars a "dominoView" tag
	 * gets var "view1".
	 */
	public static String addDataSourceToPage(String pageUri, String pageConstant, DataNode dnode, FacesRegistry registry, Document doc)
	{
	    DataNode dataDN = XSPDataUtil.addNodeToXsp(pageConstant, pageUri, dnode, "data");
	    // The built-in Domino tag names are shortened so the var reads "document" or "view" rather
	    // than the full tag name.
	    String tagname =  registry.findDef(pageUri, pageConstant).getTagName();
	    //We need to map the tag names to match the var names for JSF built in tags
	    if(StringUtil.equals("dominoDocument", tagname))
	    	tagname = "document";
	    else if(StringUtil.equals("dominoView", tagname))
	    	tagname = "view"; 
	    // The candidate name always gains a numeric suffix, e.g. "document" becomes "document1",
	    // or "document2" if "document1" is already a var in doc.
	    tagname = enforceUniqueVar(tagname, doc);
	    // The var is written only when the member is an attribute; otherwise the name is still
	    // returned but not stored on the tag.
	    IMember member = dataDN.getMember("var");
	    if(member instanceof IAttribute)
	    	try {
	    		dataDN.setValue((IAttribute)member,tagname, null);
	           
	        } catch (NodeException e) {
	    	   // A failed write is only printed, and the name is returned regardless.
	    	   e.printStackTrace();
	        }	    
	    return tagname;
	}
    
    /**
     * Returns varName plus the smallest counter from 1 upwards that is not already a var in doc.
     * Trace: with vars {"view1"}, "view1" is found, so "view2" is tried and returned. A null or
     * empty varName is returned unchanged, with no suffix.
     */
    private static String enforceUniqueVar(String varName, Document doc){
        String newName = varName;
        //First check if the string is empty
        if(StringUtil.isNotEmpty(newName)){
            int i=1;   
            newName = varName + String.valueOf(i++);
            // The existing var names are gathered once from the whole document and reused on every
            // pass of the loop below.
            String[] vars = FormModelUtil.getVars(doc, null);             
            
            while(Arrays.asList(vars).contains(newName))            
                newName = varName + String.valueOf(i++);           
        }
        
        return newName;        
    }
    
    /**
     * Creates a tag named tagname in namespace tagURI, appends it at the end of the parent's
     * collection property and returns a new DataNode wrapping it. The parent's loader must be an
     * XFacesDOMLoader, and null is returned on any NodeException.
     */
    public static DataNode addNodeToXsp(String tagURI, String tagname,DataNode parent, String propertyName)
    {
        try
        {
            XFacesDOMLoader loader = (XFacesDOMLoader)parent.getLoader();          
            IClassDef classDef = loader.loadClass(tagname,tagURI);          
            Object ownerTag = parent.getCurrentObject();          
            // The new instance is created against the owner tag, so it belongs to the same
            // document as the parent object.
            Object newtag = classDef.newInstance(ownerTag);           
            // The property must be a collection member; a plain attribute here causes a
            // ClassCastException, which the NodeException handler does not catch.
            ICollection collection = (ICollection) parent.getMember(propertyName);                       
            IObjectCollection children = loader.getObjectCollection(ownerTag,collection);           
            // Passing size() as the index appends after all existing children; the null notifier
            // means this insertion raises no change event.
            children.add(children.size(),newtag, null);             
            
            // The wrapper shares the parent's loader, so later edits through it resolve classes
            // the same way as the parent.
            return createDataNode (newtag, parent.getLoader(), parent.getDataChangeNotifier()); 
        }catch (NodeException e){
            return null;
        }
    }
    
    /*
     * This is for simple tags like converters or validators, which are set as single-valued properties
     */
    public static DataNode addSimpleNodeToXsp(String tagURI, String tagname,DataNode parent, String propertyName)
    {
        try
        {
            // Unlike addNodeToXsp, the new tag is set as the single value of an attribute property
            // instead of being appended to a collection.
            XFacesDOMLoader loader = (XFacesDOMLoader)parent.getLoader();          
            IClassDef classDef = loader.loadClass(tagname,tagURI);          
            Object ownerTag = parent.getCurrentObject();          
            Object newtag = classDef.newInstance(ownerTag);           
            IMember member = parent.getMember(propertyName);   
            // When the property is not an attribute, the tag is still created and a DataNode for
            // it is returned, but it is not attached to ownerTag.
            if(member instanceof IAttribute)
            	loader.setObject(ownerTag,(IAttribute)member, newtag, null);           
            
            return createDataNode (newtag, parent.getLoader(), parent.getDataChangeNotifier()); 
        }catch (NodeException e){
        	e.printStackTrace();
            return null;
        }
    }
    /**
     * Removes the first child of the parent's collection property that is the very same object as
     * tag, notifying the parent's listener. If no child matches, or a NodeException occurs,
     * nothing happens.
     */
    public static void removeNodeFromXsp(Object tag, DataNode parent, String propertyName)
    {
        try
        {
            ILoader loader = parent.getLoader();          
        
            Object ownerTag = parent.getCurrentObject();          
           
            ICollection collection = (ICollection) parent.getMember(propertyName);                       
            IObjectCollection children = loader.getObjectCollection(ownerTag,collection);           
            for (int i=0; i < children.size(); i++){
                Object currentTag = children.get(i);
                // This is an identity comparison, so an equal but distinct object is not removed.
                if (currentTag == tag){
                    children.remove(i, parent.getDataChangeNotifier());
                    // Stopping after the first removal also avoids skipping the element that
                    // shifts into index i.
                    break;
                }
            }
        }catch (NodeException ne){
        }
    }
    
    /**
     * Reads the "project" property and casts it, so the property must hold an
     * IDominoDesignerProject or be absent.
     */
    public static IDominoDesignerProject getProject(DesignerPublishedObject po)
    {
        return (IDominoDesignerProject)po.getProperty("project");
    }
    
    /**
     * Builds NamespaceContext instance with the namespaces declared on the current tag.
     * 
     * Each direct child element named "xmlNsUri" (without namespace) declares one
     * namespace through its "prefix" and "uri" attributes, e.g.
     * 
     * <xmlNsUri prefix="pfx" uri="actual namespace uri"/>
     * 
     * @param ownerElement
     * @return the namespace context, or null if no child list could be obtained
     */
    public static NamespaceContext getNamespaceContext (Element ownerElement)
    {
        // The context stays null only when no node list could be obtained; an element without
        // declarations yields an empty context.
        NamespaceContextImpl context = null;
        
        NodeList list = DOMUtil.getChildElementsByTagNameNS(ownerElement, "", "xmlNsUri");
        if (list != null) {
            
            context = new NamespaceContextImpl();
            for (int j = 0; j < list.getLength(); j++){
                
                Node p = list.item(j);
                // Only nodes that are Elements and whose parent is ownerElement are used, so
                // declarations nested deeper are ignored.
                if (p.getParentNode() == ownerElement && (p instanceof Element)) {
                    Element element = (Element)p;
                    String pfx = element.getAttribute("prefix");
                    String uri = element.getAttribute("uri");
                    // The uri is passed first and the prefix second; a repeated prefix is handed
                    // to the context again, and the shown code does not decide which one wins.
                    context.add(uri, pfx);
                }
            }
        }
        return context; 
    }
    
    /**
     * Extracts from xsp page the data sources of the given panel.
     */
    public static Map<String, Object> getPanelDataFromXsp(DataNode panelModel, FacesRegistry registry)
    {       
        // Panel data sources are the children of its "data" complex property.
        return getChildrenForComplexProperty (panelModel, "data", registry);
    }
    
    /**
     * Extracts from the whole xsp page the "this.data" elements, keyed by the data sources they contain.
     */
    public static Map<String, Node> getAllDataFromXsp(DataNode panelModel, FacesRegistry registry)
    {               
        return getAllChildrenForComplexProperty (panelModel, "data", registry);
    }
    
    /**
     * Climbs to the root element, finds every "this."+propertyName element in the root's namespace
     * and maps each child's registry key to the container element. Children whose key is null are
     * skipped, and a repeated key keeps the container seen last. A non-Element current object
     * yields an immutable empty map; otherwise the map is a modifiable HashMap.
     */
    public static Map<String, Node> getAllChildrenForComplexProperty(DataNode model, String propertyName, FacesRegistry registry)
    {
        Map<String, Node> children = new HashMap<String, Node>();
        Object obj = model.getCurrentObject();
        
        if (obj instanceof Element) {
            // The climb stops at the document element, because the Document node above it is not
            // an Element.
            while (((Element)obj).getParentNode() instanceof Element)
                obj =((Element)obj).getParentNode();
        }
        
        if (obj instanceof Element) {
            // The search covers the whole tree but matches only the root element's namespace, so
            // containers in another namespace are not found.
            NodeList elements = ((Element)obj).getElementsByTagNameNS(
                    ((Element)obj).getNamespaceURI(),
                    "this."+propertyName);
            if (elements != null && elements.getLength() > 0) {
                for (int i =0; i < elements.getLength();i++) {
                    Element propertiesElement = null;
                    if (elements.item(i) instanceof Element)
                        propertiesElement = (Element)elements.item(i);
                    else
                        continue;


                    // Direct children of the container are listed; non-Element children such as
                    // whitespace text are filtered out below.
                    List<Node> nodeChildren = DOMUtil.getChildrenAsList(propertiesElement);
                    
                    if (nodeChildren != null) {
                        for (Node childNode : nodeChildren)
                        {
                            if (childNode instanceof Element) {
                                String tagName = getKeyForXspDefinition((Element)childNode, registry);
                                if (tagName != null)
                                    children.put(tagName, elements.item(i));
                            }
                        }
                    }
                }
            } else {
                return children;
            }
        } else {
            return Collections.emptyMap();
        }
        return children;
    }

    
    /**
     * Extracts from xsp page the data contexts of the given panel.
     */
    public static Map<String, Object> getPanelDataContextsFromXsp(DataNode panelModel, FacesRegistry registry)
    {       
        // Same lookup as getPanelDataFromXsp, but over the "dataContexts" property.
        return getChildrenForComplexProperty (panelModel, "dataContexts", registry);
    }
    
    /**
     * Returns the value of the named attribute property on the model's current object, or null
     * when the property is not an attribute or reading it fails.
     */
    public static Object getChildForProperty(DataNode model, String propertyName)
    {
        Object retValue = null;
        XFacesDOMLoader loader = (XFacesDOMLoader)model.getLoader();          
        Object obj = model.getCurrentObject();
        IMember member = model.getMember(propertyName);  
        try
        {
                                        
            if (member instanceof IAttribute) {
                retValue = loader.getObject(obj,(IAttribute)member);
            }       
        }catch (NodeException e){
            
            if ( DesignerLoggerAdapter.XPAGES_LOG.isWarnEnabled() ) {
                // member is non-null here because the exception can only arise inside the
                // instanceof branch; the failure is logged at warning level only.
                DesignerLoggerAdapter.XPAGES_LOG.warnp(XSPDataUtil.class, "getChildForProperty", 
                      ResourceHandler.getLoggingString("info.XSPDataUtil.Failedtogetinformationforattribut") ,member.getName()); 
            }
            
        }
        return retValue;
    }
    
    
    /**
     * Returns the "databaseName" attribute of an element, or null for a null or non-element node.
     */
    public static String getDominoDatabaseName(Node dataNode){
        String dbName  = null;
        if (dataNode instanceof Element) {
            dbName   = DOMUtil.getAttributeValue((Element)dataNode,"databaseName");
        }
        return dbName;        
    }
    
    public static String getDominoFormName(Node dataNode){
        String formName  = null;
        if (dataNode instanceof Element) {
            // The form name is read through FormModelUtil, unlike the database and view names,
            // which use DOMUtil.
            formName   = FormModelUtil.getAttribute((Element)dataNode,"formName");
        }
        return formName;
    }
    public static String getDominoViewName(Node dataNode){
        String viewName   = null;
        if (dataNode instanceof Element) {
            viewName   = DOMUtil.getAttributeValue((Element)dataNode,"viewName");
        }
        return viewName;
    }   

    /**
     * Scans the model's validators for one whose local name matches classEdName ignoring case,
     * e.g. "validateRequired" matches "ValidateRequired". Each entry is cast to Element, and the
     * first match wins.
     */
    public static Element findValidatorElement(String classEdName, DataNode model)
    {
        Element elem = null;
        IObjectCollection obColl = computeValidators(model);
        if (obColl != null){
            for (int i=0; i<obColl.size(); i++) {
                elem= (Element)obColl.get(i);
                if (elem.getLocalName().equalsIgnoreCase(classEdName)){
                    return elem;
                }
            }
            // Reset so that the last element inspected is not returned when nothing matched.
            elem = null;
        }
        return elem;

    }
    
    /**
     * Returns the collection backing the model's "validators" property, or null when that property
     * is not a collection or the loader throws.
     */
    public static IObjectCollection computeValidators(DataNode model)
    {
        XFacesDOMLoader loader = (XFacesDOMLoader)model.getLoader();          
        Object obj = model.getCurrentObject();
        IMember member = model.getMember("validators");  
        IObjectCollection retColl = null; 
        try
        {
                           
            if (member instanceof ICollection) {
                retColl = loader.getObjectCollection(obj,(ICollection)member);
            } else {
                return null;
            }   
        }catch (NodeException e){
        }
        return retColl;
    }
    
    /**
     * Returns the first descendant of the "this.converter" element whose local name is classEdName
     * in the XSP core namespace, or null when there is no converter container or no match.
     */
    public static Element findConverterElement(String classEdName, DataNode model)
    {
        Element ret_val = null;
        Element elem = computeConverters(model);
        if (elem != null){
            NodeList convertedList =elem.getElementsByTagNameNS("http://www.ibm.com/xsp/core", classEdName);
            if (convertedList !=null && convertedList.getLength() > 0) {
                ret_val = (Element)convertedList.item(0);
            }
        }
        return ret_val;

    }
    
    
    /**
     * The lookup starts from the data provider's parent object rather than the current object, and
     * takes the first direct "this.converter" child in the XSP core namespace.
     */
    public static Element computeConverters(DataNode model)
    {
        Element retElement =null;
        if (model != null && model.getDataProvider()!= null) {       
            if (model.getDataProvider().getParentObject() instanceof Element){
                Element parent = (Element)model.getDataProvider().getParentObject();
                NodeList convertedList =DOMUtil.getChildElementsByTagNameNS(parent,"http://www.ibm.com/xsp/core", "this.converter");
                if (convertedList != null && convertedList.getLength() > 0){
                    retElement = (Element)convertedList.item(0);
                }
            }
        }
        return retElement;
    }
    
    /**
     * Writes propValue to the named attribute, doing nothing when model or propName is null, the
     * member is not an attribute, or the write throws; null propValue is passed through.
     */
    public static void setAttribute(DataNode model, String propName, String propValue)
    {
        if (model==null || propName==null)
            return;
        IMember member = model.getMember(propName);
        if (member instanceof IAttribute) {
            try{
                model.setValue((IAttribute)member, propValue, null);                   
            }catch (NodeException e) {
            }           
        }
    }
    
    /**
     * Resolves the type of an element or attribute declaration within the schema set, and gives
     * null for any other kind of component.
     */
    public static XSDTypeDefinition getTypeDefFromNode (XSDComponent node, XSDSchemaSet ss)
    {
        XSDTypeDefinition typeDef = null;
        if (node instanceof XSDElementDeclaration){
            XSDElementDeclaration elemNode = (XSDElementDeclaration)node;  
            typeDef = XSDElementDeclSchemaUtil.getTypeDefinition(elemNode, ss);
        } else if (node instanceof XSDAttributeDeclaration){
            XSDAttributeDeclaration attNode = (XSDAttributeDeclaration)node;
            typeDef = XSDAttributeDeclSchemaUtil.getType(attNode, ss);
        }
        return typeDef;
    }
      
    /**
     * 
     * @param doc - the document to which the elements are added.
     * @param node - XSDElement or XSDAttribute node
     * @param ss - the schema set
     * @param parentElement - the parent of the elements being added 
     * @return the converter and validator elements, or null
     */
    public static Element[]  generateNodesBasedOnXsdComponent (Document doc, XSDComponent node, XSDSchemaSet ss, Element parentElement ) {
        // The type is resolved as in getTypeDefFromNode, but other component kinds return null
        // straight away.
        XSDTypeDefinition xsdtypeDef = null;
        if (node instanceof XSDElementDeclaration){
            XSDElementDeclaration elemNode = (XSDElementDeclaration)node;  
            xsdtypeDef = XSDElementDeclSchemaUtil.getTypeDefinition(elemNode, ss);
        } else if (node instanceof XSDAttributeDeclaration){
            XSDAttributeDeclaration attNode = (XSDAttributeDeclaration)node;
            xsdtypeDef = XSDAttributeDeclSchemaUtil.getType(attNode, ss);
        } else{
            return null;
        }
        
        //Check for built in types
        Element []convArray = generateConverterValidatorBasedOnType (xsdtypeDef,  doc,  node, parentElement);
        if(convArray != null && convArray.length > 0)
        	return convArray;
      
        //Fall back to the base type
        if (xsdtypeDef instanceof XSDComplexTypeDefinition){
            XSDTypeDefinition xsdBaseType = XSDTypeDefSchemaUtil.getBaseType((XSDComplexTypeDefinition)xsdtypeDef, ss);
            if (xsdBaseType != null){
                xsdtypeDef = xsdBaseType;
            }
        }
        else if (xsdtypeDef instanceof XSDSimpleTypeDefinition){
            XSDTypeDefinition xsdBaseType = XSDTypeDefSchemaUtil.getBaseTypeIncPredefined((XSDSimpleTypeDefinition)xsdtypeDef, ss);
            if (xsdBaseType != null){
                xsdtypeDef = xsdBaseType;
            }
        }  
        // A null base leaves the original type, so the second attempt then repeats the first one.
        return generateConverterValidatorBasedOnType (xsdtypeDef,  doc,  node, parentElement);
    }
    
    /**
     * Produces {converter, validator} only when the type's local name is a key of the predefined
     * types map and its URI starts with the XML Schema namespace; otherwise it returns null.
     */
    public static Element[] generateConverterValidatorBasedOnType(XSDTypeDefinition xsdtypeDef, Document doc, 
    											XSDComponent xsdNode, Element parentElement){
        String sSourceType  = null;
        if(xsdtypeDef != null){
            Element xspTypeConverter = null;
            Element xspTypeValidator = null;
            // The namespace URI of the type is later checked to be the XML Schema namespace.
            sSourceType  = xsdtypeDef.getURI();
            String qualifiedName = xsdtypeDef.getQName();
            
            //Makes sure, the element reflects any new prefixes in the schema
            xsdtypeDef.updateElement(); 
            xsdtypeDef.updateElement(true);
            //Extract the local name
            String qualifiedNoPrefix = qualifiedName;
            if(qualifiedName != null){
                // Strips any prefix, e.g. "xsd:date" becomes "date"; a name with no colon is used
                // as it is.
                int index = qualifiedName.indexOf(":");
                if(index != -1)
                    qualifiedNoPrefix = qualifiedName.substring(index+1, qualifiedName.length());
                
                Map predefinedTypes = XSDPredefinedType.getPredefinedTypesMap();
                if ( predefinedTypes != null
                        && predefinedTypes.containsKey(qualifiedNoPrefix)
                        && sSourceType.startsWith("http://www.w3.org/2001/XMLSchema") )
                {
                    XSDPredefinedType info = (XSDPredefinedType)predefinedTypes.get(qualifiedNoPrefix);
                    // The document's prefix for the XSP core namespace gets a ":" appended, e.g.
                    // "xp" becomes "xp:".
                    String cTypePrefix = FormModelUtil.getNamespacePrefix(doc, "http://www.ibm.com/xsp/core");
                    cTypePrefix = cTypePrefix+":";// add the ":" to the string
                    
                    //Check for the namespace of the reference.
                    String xspNsPrefix = cTypePrefix;
                    // When a parent element is given, its prefix may replace the document prefix
                    // for the generated tags, while cTypePrefix is still passed on separately.
                    if(parentElement != null){
                        String prfix = parentElement.getPrefix();
                        if(!StringUtil.equals(prfix,xspNsPrefix.substring(0, xspNsPrefix.length() -2)))//remove the ':'
                            xspNsPrefix = prfix+":";
                    }
                    
                    xspTypeConverter = info.getConverter(doc,xspNsPrefix, "http://www.ibm.com/xsp/core", cTypePrefix);
                    xspTypeValidator = info.getValidator(doc,xspNsPrefix, "http://www.ibm.com/xsp/core", cTypePrefix, xsdtypeDef , xsdNode , parentElement);
                    // The converter is always at index 0 and the validator at index 1; callers
                    // test only that the array is non-empty.
                    Element convArray[] = new Element[]{xspTypeConverter, xspTypeValidator};
                    return convArray;
                }
            }
        }        
        return null;
    }
    
    /**
     * Finds the data source element used by the parent of the given node,
     * either declared on that parent or referenced through its value binding.
     */
    public static Element getViewDataFromColumn(Node dataNode){
        // The search starts at dataNode's parent; a parent that is not an Element gives null.
        Node tempNode = dataNode.getParentNode();
        
        Element ret = null;
        
        //Get to the Element node. 
        if (!(tempNode instanceof Element))
            return null;
        Element dataNodeOfPNode = (Element)tempNode;
        
        //Find child element for data
        NodeList dataElems = dataNodeOfPNode.getElementsByTagNameNS("http://www.ibm.com/xsp/core", "this.data");
        if (dataElems != null && dataElems.getLength()>0){
            NodeList dataNodeList = dataElems.item(0).getChildNodes();
            for (int i=0; i<dataNodeList.getLength(); i++){
                if (dataNodeList.item(i) instanceof Element){
                    ret = (Element)dataNodeList.item(i);
                    break;
                }
            }
        }else{
            // check for item value
            String value = FormModelUtil.getAttribute(dataNodeOfPNode,"value");
            if (StringUtil.isEmpty(value))//No input box inside the column
                return null;
            
            // Trace: "#{view1}" loses "#{" and then "}", leaving "view1"; a value without these
            // delimiters is kept as it is.
            if (value.startsWith("#{")) value = value.substring(2);//remove the initial part
            if (value.endsWith("}")) value = value.substring(0, value.length()-1); // remove the last part
            
            if (StringUtil.isNotEmpty(value)){
                
                //Search for viewparent
                Element previous = dataNodeOfPNode;
                Element viewElem = dataNodeOfPNode;
                // Walks up the ancestors until an XSP core "view" element is found; viewElem
                // becomes null once the walk passes the root element.
                while (viewElem != null && viewElem.getNodeType() != Node.DOCUMENT_NODE){
                    previous = viewElem;
                    if (StringUtil.equals("http://www.ibm.com/xsp/core", previous.getNamespaceURI()) && StringUtil.equals("view", previous.getLocalName()))
                        break; //found
                    else{//get the next element
                        Node parentOfView = viewElem.getParentNode();
                        viewElem = (parentOfView instanceof Element) ? (Element)parentOfView : null;
                    }
                }
                
                // previous is tested rather than viewElem, because viewElem is null after a failed
                // climb, and it equals previous when the loop broke on a match.
                if (StringUtil.equals("http://www.ibm.com/xsp/core", previous.getNamespaceURI()) && StringUtil.equals("view", previous.getLocalName())){
                    // Every "this.data" under the view is searched, and the first child element
                    // whose "var" equals the whole binding text is returned, so "view1.x" would
                    // not match "view1".
                    NodeList dataList =  viewElem.getElementsByTagNameNS("http://www.ibm.com/xsp/core", "this.data");
                    if (dataList != null){
                        for (int i=0; i<dataList.getLength(); i++){
                            NodeList dataNodeList =((Element) dataList.item(i)).getChildNodes();
                            for (int j=0; j<dataNodeList.getLength(); j++){
                                if (dataNodeList.item(j) instanceof Element){
                                    Element dataElement = (Element)dataNodeList.item(j);
                                    if (dataElement != null && StringUtil.equals(value, dataElement.getAttribute("var"))){
                                        return dataElement;
                                    }
                                }
                            }
                        }
                    }
                }else
                    return null; 
            }
        }
        
        // Null when the local "this.data" had no element children.
        return ret;
    }
}
