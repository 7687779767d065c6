package com.ibm.rcp.ca.utils.internal.caapi.util;

import com.ibm.rcp.ca.utils.internal.caapi.model.ICompositeApplication;
import com.ibm.rcp.ca.utils.internal.caapi.model.ILayout;
import com.ibm.rcp.ca.utils.internal.caapi.model.IPage;
import com.ibm.rcp.ca.utils.internal.caapi.model.IPreference;
import com.ibm.rcp.ca.utils.internal.caapi.model.IPreferenceManager;
import com.ibm.rcp.ca.utils.internal.caapi.model.IWire;
import com.ibm.rcp.ca.utils.internal.caapi.model.impl.Component;
import com.ibm.rcp.ca.utils.internal.caapi.model.impl.CompositeApplication;
import com.ibm.rcp.ca.utils.internal.caapi.model.impl.Page;
import com.ibm.rcp.ca.utils.internal.caapi.model.impl.Preference;
import com.ibm.rcp.ca.utils.internal.caapi.model.impl.Wire;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Object oriented model serializer.
 * <p>
 * Usage: Create an instance per generation file to be generated. Function calls are allowed
 * multiple times with <strong>no correctness guarantees</strong> (due to the object oriented nature).
 * Function calls should be made in blocks to help maintain correctness.
 * </p>
 * <p>
 * Function that are exposed write the whole model (or subsection) to disk. This process performed
 * immediately. Generated documents are properly formated.
 * </p>
 */
public class Serializer implements Constants {
	private static Logger logger = Logger.getLogger(Serializer.class.getPackage().getName());
	private static final String CLAZZ = Serializer.class.getName();
	
	/**
	 * Internally managed document of the serializer
	 */
	private Document doc;
	
	/**
	 * Create a new serializer.
	 * @throws ParserConfigurationException 
	 */
	public Serializer() throws ParserConfigurationException {
		logger.entering(CLAZZ, "Serializer");
		
		// One DOM document serves every write from this instance, so each file written later
		// carries its elements in the same document.
		doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		
		logger.exiting(CLAZZ, "Serializer");
	}
	
	/**
	 * Takes a CA and writes the composite-application.xml and topology.xml files
	 * into the provided folder.
	 * @param compApp
	 * @param fileLoc
	 * @throws ParserConfigurationException
	 * @throws TransformerException 
	 * @throws DOMException 
	 * @throws UnsupportedImplementationException 
	 */
	public void compAppToFile(ICompositeApplication compApp, File fileLoc) throws ParserConfigurationException, TransformerException, DOMException, UnsupportedImplementationException  {
		logger.entering(CLAZZ, "compAppToFile", new Object[] {compApp, fileLoc});
		
		Element composite = doc.createElement("ibm-portal-composite");
		composite.setAttribute("xmlns",
		"http://www.ibm.com/xmlns/prod/websphere/portal/v6.0/ibm-portal-composite");
		composite.setAttribute("xmlns:base",
		"http://www.ibm.com/xmlns/prod/websphere/portal/v6.0/ibm-portal-composite-base");
		composite.setAttribute("xmlns:community",
		"http://www.ibm.com/xmlns/prod/websphere/portal/v6.0/ibm-portal-composite-community");
		composite.setAttribute("xmlns:var",
		"http://www.ibm.com/xmlns/prod/websphere/portal/v6.0/ibm-portal-composite-variable");
		
		Element appInfo = doc.createElement("application-info");
		appInfo.setAttribute("category", "default");
		// A missing guid is generated here and stored back on the application, so later writes of
		// the same application reuse it.
		String guid = compApp.getGuid();
		if (guid == null) {
			guid = CAUtil.createUniqueId();
			appInfo.setAttribute("guid", guid);
			compApp.setGuid(guid);
		} else {
			appInfo.setAttribute("guid", compApp.getGuid());
		}
		
		Element titleElement = doc.createElement("base:title");
		Map titles = compApp.getUnmodifiableTitles();
		for (Iterator iter = titles.keySet().iterator(); iter.hasNext();) {
			String lang = (String)iter.next();
			Element nlSpecStr = doc.createElement("base:nls-string");
			nlSpecStr.setAttribute("xml:lang", lang);
			String val = (String)titles.get(lang);
			if(val == null) val = "";
			nlSpecStr.appendChild(doc.createTextNode(val));
			titleElement.appendChild(nlSpecStr);
		}
		appInfo.appendChild(titleElement);
		
		Element descrElement = doc.createElement("base:description");
		// The descriptions are read from the description map and iterated by their own languages.
		Map descrs = compApp.getUnmodifiableDescriptions();
		for (Iterator iter = descrs.keySet().iterator(); iter.hasNext();) {
			String lang = (String)iter.next();
			Element nlSpecStr = doc.createElement("base:nls-string");
			nlSpecStr.setAttribute("xml:lang", lang);
			String val = (String)descrs.get(lang);
			if(val == null) val = "";
			nlSpecStr.appendChild(doc.createTextNode(val));
			descrElement.appendChild(nlSpecStr);
		}
		appInfo.appendChild(descrElement);
		
		composite.appendChild(appInfo);
		
		Element bizCom = doc.createElement("business-component");
		// A fresh id is generated on every call, so two writes of the same application give
		// different business-component guids.
		bizCom.setAttribute("guid", CAUtil.createUniqueId());
		bizCom.setAttribute("handlerRef", "local:ejb/ejb/com/ibm/wps/internalapp/service/PaaInstantiationServiceHome");
		// TODO: what/where does hander ref go?
		bizCom.setAttribute("name", "com.ibm.portal.blank.paa");
		
		Element objData = doc.createElement("object-data");
		// The topology is nested inside object-data here instead of going to its own file.
		objData.appendChild(generateTopologyElement(compApp));
		
		bizCom.appendChild(objData);
		
		composite.appendChild(bizCom);
		
		writeToFile(composite, fileLoc);
		
		logger.exiting(CLAZZ, "compAppToFile");
	}
	
	/**
	 * Takes a CA and writes the topology file.
	 * @param topology supports only CA as topological 
	 * metadata, but function signature allows for some future proofing 
	 * in that only consumers of this will be internal, not public API.
	 * @throws ParserConfigurationException
	 * @throws TransformerException 
	 * @throws UnsupportedImplementationException 
	 */
	public void topologyToFile(ICompositeApplication topology, File fileLoc) throws ParserConfigurationException, TransformerException, UnsupportedImplementationException {
		logger.entering(CLAZZ, "topologyToFile");
		
		Element topoTree = generateTopologyElement(topology);
		writeToFile(topoTree, fileLoc);
		
		logger.exiting(CLAZZ, "topologyToFile");
	}

	/**
	 * Gets the internal document and writes it to specified location with appropriate
	 * indention. The main XML element is set from from bulider classes/functions and
	 * as such only these functions can use this function.
	 * @param eleMain XML files should only be constructed from one super nested element
	 */
	private void writeToFile(Element eleMain, File fileLoc) throws ParserConfigurationException, TransformerException {
		logger.entering(CLAZZ, "writeToFile");
		// The root is appended to the shared document, and a DOM document takes only one document
		// element, so a second write on the same instance fails here. This is why one instance
		// serves one file.
		doc.appendChild(eleMain);
		DOMSource domSource = new DOMSource(doc);
		StreamResult streamResult = new StreamResult(fileLoc);
		Transformer trans =  TransformerFactory.newInstance().newTransformer();
		// Indentation only; no encoding or declaration options are set, so the transformer
		// defaults apply.
		trans.setOutputProperty(OutputKeys.INDENT, "yes");
		trans.transform(domSource, streamResult);
		
		logger.exiting(CLAZZ, "writeToFile");
	}
	
	/**
	 * Takes a composite-application and returns and element 
	 * which represents the topology 
	 * @param compApp
	 * @return
	 * @throws UnsupportedImplementationException 
	 */
	private Element generateTopologyElement(ICompositeApplication compApp) throws UnsupportedImplementationException {
		logger.entering(CLAZZ, "generateTopologyElement");
		
		Element topology = doc.createElement("ibm-portal-topology");
		topology.setAttribute("xmlns",
		"http://www.ibm.com/xmlns/prod/websphere/portal/v6.0/ibm-portal-topology");
		topology.setAttribute("xmlns:base",
		"http://www.ibm.com/xmlns/prod/websphere/portal/v6.0/ibm-portal-composite-base");
		topology.setAttribute("xmlns:xlink",
		"http://www.w3.org/1999/xlink");
		topology.setAttribute("xmlns:xsi",
		"http://www.w3.org/2001/XMLSchema-instance");
		topology.setAttribute("xsi:schemaLocation",
		"http://www.ibm.com/xmlns/prod/websphere/portal/v6.0/ibm-portal-topology ibm-portal-topology.xsd");
		
		// Only CompositeApplication is accepted. Any other implementation fails the cast on the
		// next line with a ClassCastException, not UnsupportedImplementationException.
		boolean isUICA = compApp instanceof CompositeApplication;
		IPage rootPage = ((CompositeApplication)compApp).getRootPage();
		// Children go in order: component tree, layout tree, navigation.
		topology.appendChild(generateComponentTree(compApp.getAllComponents(), compApp.getAllWires()));
		topology.appendChild(generateLayoutTree(compApp));
		topology.appendChild(generateNavElements(rootPage));
		
		logger.exiting(CLAZZ, "generateTopologyElement", topology);
		return topology;
	}
	
	/**
	 * Creates a Navigation element object from the provided navigation data.
	 * @param curPage
	 * @return
	 * @throws UnsupportedImplementationException 
	 */
	private Element generateNavElements(IPage curPage) throws UnsupportedImplementationException {
		logger.entering(CLAZZ, "generateNavElements", new Object[] {curPage});
		
		// Navigation element
		Element navElement = doc.createElement("navigation-element");
		
		// if the page is null just return an empty element
		if(curPage == null) return navElement;
		
		// ensure using only the supplied impelmentation
		if(!(curPage instanceof Page)) throw new UnsupportedImplementationException();
		
		navElement.setAttribute("id", ((Page)curPage).getNavElemId());
		// A root page gets layoutElementRef only when it has one; a non-root page always gets the
		// attribute, even when the reference is null.
		if(! curPage.isRoot() || ((Page)curPage).getLayoutEleRef() != null)
			navElement.setAttribute("layoutElementRef", ((Page)curPage).getLayoutEleRef());
		
		if(! curPage.getUnmodifiableTitles().isEmpty())  
			navElement.appendChild(addTitleOrDescToElement(curPage.getUnmodifiableTitles(), true));
		if(! curPage.getUnmodifiableDescriptions().isEmpty())  
			navElement.appendChild(addTitleOrDescToElement(curPage.getUnmodifiableDescriptions(), false));
		
		IPreferenceManager prefs = curPage.getPreferenceManager();
		if(prefs != null) {
			// Unlike the component tree, a page preference holds all its values in one attribute
			// joined by "::". For example, values a and b give "a::b", and an empty list gives "".
			for(Iterator iter = prefs.getPreferencesKeys().iterator(); iter.hasNext();) {
				Element pref = doc.createElement("preference");
				IPreference prefObj = prefs.getPreference((String)iter.next());
				pref.setAttribute("name", prefObj.getName());
				Element val = doc.createElement("base:value");
				val.setAttribute("xsi:type", "base:String"); // always string since we use string arrays
				
				// build the values, joined by "::"
				List values = prefObj.getValues();
				StringBuffer sb = new StringBuffer();
				for(Iterator iter2 = values.iterator(); iter2.hasNext();) {
					sb.append((String)iter2.next());
					if(iter2.hasNext()) sb.append("::"); 
				}
				val.setAttribute("value", sb.toString()); 
				pref.appendChild(val);
				navElement.appendChild(pref);
			}
		}
		
		// Only the root page is hooked under the portal root; child pages are nested inside their
		// parent's element instead.
		if(curPage.isRoot()) {
			Element parentTree = doc.createElement("parent-tree");
			Element parentTreeRef = doc.createElement("parent-tree-ref");
			parentTreeRef.setAttribute("parameterId", "portal.root");
			parentTreeRef.setAttribute("value", "wps.application.root");
			parentTree.appendChild(parentTreeRef);
			
			navElement.appendChild(parentTree);
		}

		Element objID = doc.createElement("object-id");
		objID.setAttribute("value", curPage.getId());
		navElement.appendChild(objID);
		
		// add wires to navContent
		for(Iterator iter = curPage.getWires().iterator(); iter.hasNext();) {
			// Each wire is referenced by its wire id as a component definition, and wires come
			// before components.
			IWire wire = (Wire)iter.next();
			Element navContent = doc.createElement("navigation-content");
			navContent.setAttribute("componentDefinitionRef", wire.getId());
			navElement.appendChild(navContent);
		}
		
		// add components to navContent
		for (Iterator iter = curPage.getComponents().iterator(); iter.hasNext();) {
			Component comp = (Component)iter.next();
			Element navContent = doc.createElement("navigation-content");
			navContent.setAttribute("componentDefinitionRef", comp.getPortletEntId());
			navContent.setAttribute("windowRef", comp.getWindowId());
			navElement.appendChild(navContent);
		}
		
		// if the page has sub pages, append their navElements
		if(curPage.hasChildPages()) {
			for(Iterator iter = curPage.getChildPages().iterator(); iter.hasNext();) {
				IPage subPage = (IPage)iter.next();
				// Recursion follows the page tree depth first, and a child page that is not a Page
				// throws UnsupportedImplementationException.
				navElement.appendChild(generateNavElements(subPage));
			}
		}
		
		logger.exiting(CLAZZ, "generateNavElements", navElement);
		return navElement;
	}
	
	/**
	 * Creates a layout-tree element
	 * @param app
	 * @return layout-tree element
	 */
	private Element generateLayoutTree(ICompositeApplication app) {
		logger.entering(CLAZZ, "generateLayoutTree", new Object[] {app});
		Element layoutTree = doc.createElement("layout-tree");
		// For each root container, build a tree
		ILayout[] layouts = app.getLayoutElements();
		// One layout-element is written per layout, each holding its root container's nested tree.
		for(int i = 0; i < layouts.length; ++i) {
			ILayout layout = layouts[i];
			Element eleLayout = doc.createElement("layout-element");
			eleLayout.setAttribute("id", layout.getId());
			eleLayout.appendChild(generateContainerElement(layout.getRootContainer()));
			layoutTree.appendChild(eleLayout);
		}
		logger.exiting(CLAZZ, "generateLayoutTree", layoutTree);
		return layoutTree;
	}
	
	/**
	 * Recusivly generates layout container elements to full nested structure
	 * required for the topology file
	 * @param container
	 * @return
	 */
	private Element generateContainerElement(ILayout.IContainer container) {
		// Child containers are written before windows, so windows always follow nested containers
		// within one container.
		logger.entering(CLAZZ, "generateContainerElement", new Object[] {container});
		// create the container element
		Element eleContainer = doc.createElement("container");
		eleContainer.setAttribute("xsi:type", container.getType());
		eleContainer.setAttribute("orientation", container.getOrientation());
		
		// if the container has children add them to the container element
		if(container.hasChildren()) {
			for(Iterator directChildren = container.getContents().iterator(); directChildren.hasNext();) {
				ILayout.IContainer child = (ILayout.IContainer)directChildren.next();
				eleContainer.appendChild(generateContainerElement(child));
			}
		}
		
		// if container has windows add them to the container element
		if(container.hasWindows()) {
			ILayout.IWindow[] windows = container.getWindows();
			for(int i = 0; i < windows.length; ++i) {
				Element eleWindow = doc.createElement("window");
				eleWindow.setAttribute("id", (windows[i]).getId());
				eleContainer.appendChild(eleWindow);
			}
		}
		logger.exiting(CLAZZ, "generateContainerElement");
		return eleContainer;
	}
	
	/**
	 * Creates a title/ description element for the field provided by the isTitle boolean.
	 * If isTitle is true the result is a title element, otherwise it is a description
	 * element. The return elements will be the same regardless of wheather or not they are
	 * a description or a title.
	 * @return empty elements if titles == null or empty map
	 */
	private Element addTitleOrDescToElement(Map titles, boolean isTitle) {
		logger.entering(CLAZZ, "addTitleOrDescToElement", new Object[] {titles, isTitle});
		Element result;
		
		if(isTitle) result = doc.createElement("title");
		else        result = doc.createElement("description");
		
		if(titles != null) {
			for(Iterator iter = titles.keySet().iterator(); iter.hasNext();) {
				String lang = (String)iter.next();
				Element nlSpecStr = doc.createElement("base:nls-string");
				nlSpecStr.setAttribute("xml:lang", lang);
				String val = (String)titles.get(lang);
				if(val == null) val = "";
				// setNodeValue has no effect on an Element; the text comes from the text node
				// appended next.
				nlSpecStr.setNodeValue(val);
				nlSpecStr.appendChild(doc.createTextNode(val));
				result.appendChild(nlSpecStr);
			}
		}
		logger.exiting(CLAZZ, "addTitleOrDescToElement", result);
		return result;
	}
	
	/**
	 * Generates a component-tree pair based on the components and 
	 * wires provided
	 * @param components
	 * @param wires
	 * @return XML Element representing the component-tree
	 */
	private Element generateComponentTree(List components, List wires) {
		logger.entering(CLAZZ, "generateComponentTree", new Object[] {components, wires});
		Element compTree = doc.createElement("component-tree");
		
		if(components != null) {
			for(Iterator iterComp = components.iterator(); iterComp.hasNext();) {
				// for each component
				Component comp = (Component)iterComp.next();
				
				Element defElement = doc.createElement("portlet-definition");
				defElement.setAttribute("id", comp.getPortletDefId());
				// Add - title
				defElement.appendChild(addTitleOrDescToElement(comp.getUnmodifiableTitles(), true));
				// Add - description
				defElement.appendChild(addTitleOrDescToElement(comp.getUnmodifiableDescriptions(), false));
				// Add - obect id
				Element defObjID = doc.createElement("object-id");
				defObjID.setAttribute("value", comp.getPortletDefObjectId());
				defElement.appendChild(defObjID);
				
				Element entElement = doc.createElement("portlet-entity");
				entElement.setAttribute("id", comp.getPortletEntId());
				entElement.setAttribute("portletDefinitionRef", comp.getPortletDefId());
				
				Element entObjID = null;
				// Add - Preferences, which can go in either the definition or entitiy
				IPreferenceManager prefs = comp.getPreferenceManager();
				// The preference manager is used without a null check, unlike generateNavElements,
				// so a component without one throws.
				for(Iterator iter = prefs.getPreferencesKeys().iterator(); iter.hasNext();) {
					Element pref = doc.createElement("preference");
					IPreference prefObj = prefs.getPreference((String)iter.next());
					pref.setAttribute("name", prefObj.getName());
					
					// one value element per preference value
					Iterator valuesIter = prefObj.getValues().iterator();
					// One base:value element is written per value, unlike the "::" joined form
					// used for page preferences.
					while(valuesIter.hasNext()) {
						Element val = doc.createElement("base:value");
						val.setAttribute("xsi:type", "base:String"); // always string since we use string arrays
						val.setAttribute("value", (String)valuesIter.next());
						pref.appendChild(val);
					}
					
					// Only a Preference whose isEntPref flag is set goes to the entity; every
					// other preference implementation goes to the definition.
					if(prefObj instanceof Preference && ((Preference)prefObj).isEntPref) 
						entElement.appendChild(pref);
					else
						defElement.appendChild(pref);
				}
				
				// Add - entity object id, after the preferences
				entObjID = doc.createElement("object-id");
				entObjID.setAttribute("value", comp.getId());
				entElement.appendChild(entObjID);
				
				// Add results
				compTree.appendChild(defElement);
				// Each definition is directly followed by its entity, and all components come
				// before any wire.
				compTree.appendChild(entElement);
			}
		}
		if(wires != null) {
			for(Iterator iterWire = wires.iterator(); iterWire.hasNext();) {
				Wire wire = (Wire)iterWire.next();
				
				Element wireElement = doc.createElement("wire");
				wireElement.setAttribute("id", wire.getId());
				// Wire values are written as the getters give them; a null reaches setAttribute
				// unchanged.
				wireElement.setAttribute("ordinal", wire.getOrdinal());
				// Add - object-id
				Element wireIdElement = doc.createElement("object-id");
				wireIdElement.setAttribute("value", wire.getObjectId());
				wireElement.appendChild(wireIdElement);
				// Add - source-info
				Element wireSrcInfoElement = doc.createElement("source-info");
				wireSrcInfoElement.setAttribute("portletEntityRef", wire.getSourceId());
				wireSrcInfoElement.setAttribute("property", wire.getProperty());
				wireElement.appendChild(wireSrcInfoElement);
				// Add - target-info
				Element wireTarInfoElement = doc.createElement("target-info");
				wireTarInfoElement.setAttribute("action", wire.getAction());
				wireTarInfoElement.setAttribute("param", wire.getParam());
				wireTarInfoElement.setAttribute("portletEntityRef", wire.getTargetId());
				wireElement.appendChild(wireTarInfoElement);
				
				// Add results
				compTree.appendChild(wireElement);
			}
		}
		
		logger.exiting(CLAZZ, "generateComponentTree", compTree);
		return compTree;
	}
}
