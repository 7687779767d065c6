package com.ibm.designer.domino.xsp.api.util;

import com.ibm.commons.swt.dialog.LWPDMessageDialog;
import com.ibm.commons.util.AbstractRuntimeException;
import com.ibm.commons.util.StringUtil;
import com.ibm.commons.util.TextUtil;
import com.ibm.commons.xml.DOMUtil;
import com.ibm.commons.xml.XMLChar;
import com.ibm.commons.xml.XMLException;
import com.ibm.designer.domino.constants.log.DesignerLoggerAdapter;
import com.ibm.designer.domino.ide.resources.dbproperties.ProvisioningFileBean;
import com.ibm.designer.domino.ide.resources.dbproperties.ProvisioningFileBean.InstallFeatureDescriptor;
import com.ibm.designer.domino.ide.resources.dbproperties.XSPProperties;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.preferences.DominoPreferenceManager;
import com.ibm.designer.domino.product.ProductUtil;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.internal.dom.SelectionElementImpl;
import com.ibm.designer.domino.xsp.registry.ComponentDesignerExtension;
import com.ibm.designer.domino.xsp.registry.DesignerExtensionUtil;
import com.ibm.designer.domino.xsp.registry.PropertyDesignerExtension;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.designer.domino.xsp.utils.XFacesNodeFinder;
import com.ibm.etools.xve.provisional.command.util.NodeFormatter;
import com.ibm.xsp.library.LibraryServiceLoader;
import com.ibm.xsp.library.LibraryWrapper;
import com.ibm.xsp.library.StandardRegistryMaintainer;
import com.ibm.xsp.registry.FacesComponentDefinition;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.FacesRegistry;
import com.ibm.xsp.registry.RegistryUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.xml.core.internal.document.NodeContainer;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.ranges.Range;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

public class XPagesDOMUtil {

    public static final int MODE_ATTRIBUTE = 0;
    public static final int MODE_COMPLEXTEXT = 1;
    public static final int MODE_COMPLEXCDATA = 2;
    public static final int MODE_INVALID_CDATA = 3;

    protected static final String XML_PI_TAG = "xml";

    /** Note: must be name/value pairs separated by a space. This is a syntax requirement. */
    protected static final String XML_PI_DATA = "version=\"1.0\" encoding=\"UTF-8\"";

    public static final String XML_NAMESPACE = "xmlns";
    public static final String XML_NAMESPACE_PREFIX_SEP = ":";
    private static NodeFormatter _nodeFormatter;

    public static final String XSI = "xsi";
    public static final String XSDXP_PROTOCOL = "xsdxp:";

    protected static final String LINE_TERMINATORS_REGEX = "[\\r\\n|\\r|\\u000B|\\u000C|\\n|\\u0085|\\u2028|\\u2029]+";
    protected static final String WHITE_SPACE_REGEX = "[\\s|\\u0085|\\u2028|\\u2029]+";
    protected static final String FORMATTING_REGEX = "[\\t|\\r\\n|\\r|\\u000B|\\u000C|\\n|\\u0085|\\u2028|\\u2029]+";
    protected static String _platformNewLine;
    static {
        if(SWT.getPlatform().equals("gtk")) {
            _platformNewLine = "\n";
        } else {
            _platformNewLine = "\r\n";
        }
    };
    protected static Pattern _lineTermPattern = Pattern.compile(LINE_TERMINATORS_REGEX);
    protected static Pattern _whitespacePattern = Pattern.compile(WHITE_SPACE_REGEX);
    protected static Pattern _formattingPattern = Pattern.compile(FORMATTING_REGEX);

    /**
     * Adds a complex property or complex attribute to the given element.
     * This does NOT change any existing property elements of the element.
     * @param element
     * @param name
     * @param value
     * @return The added element
     */
    public static Element addComplexProperty(Element element, String name, String value) {
        Element complexProperty = element.getOwnerDocument().createElementNS(element.getNamespaceURI(),
                FormModelUtil.createQualifiedTagName(element.getPrefix(), "this." + name));
        if (StringUtil.isNotEmpty(value)) {
            DOMUtil.setTextValue(complexProperty, value, true);
        }

        // Insert the element before the first non-complex property
        NodeList childNodes = element.getChildNodes();
        if (childNodes != null) {
            for (int i = 0; i < childNodes.getLength(); i++) {
                Node child = childNodes.item(i);
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    Element childElement = (Element) child;
                    if (!StringUtil.equals(childElement.getNamespaceURI(), element.getNamespaceURI())
                            || !childElement.getLocalName().startsWith("this.")) {
                        element.insertBefore(complexProperty, childElement);
                        return complexProperty;
                    }
                }
            }
        }
        // We didn't find a non-complex property so append
        element.appendChild(complexProperty);
        return complexProperty;
    }

    protected static boolean checkParent(FacesDefinition def, String namespaceUri, String id) {
        if (def == null) {
            // top of the chain
            return false;
        }
        FacesDefinition parent = def.getParent();
        if (parent != null) {
            // eliminate possibility of loop
            if (parent.equals(def)) {
                return false;
            }
            if (isComponent(parent, namespaceUri, id)) {
                // this is a kid of the specified component
                return true;
            }
        }
        return checkParent(parent, namespaceUri, id);
    }

    /**
     * Removes all children nodes from the given Element.
     * 
     * @param element
     */
    public static void clearElement(Element element) {
        NodeList nodeList = element.getChildNodes();
        List<Node> nodes = new ArrayList<Node>(nodeList.getLength());
        for (int i = 0; i < nodeList.getLength(); i++) {
            nodes.add(nodeList.item(i));
        }
        for (Node node : nodes) {
            element.removeChild(node);
        }
    }

    /**
     * Remove all of the id attributes from this element or its descendants.
     * 
     * @param element
     */
    public static void clearIds(Element element) {
        if (element == null) {
            return;
        }
        FormModelUtil.setAttribute(element, "id", null);
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element) {
                clearIds((Element) child);
            }
        }
    }

    /**
     * Creates an XPage element and adds it to the given Element. Also calls
     * ensureUniqueIds() and formatNode() after the element is added.
     * 
     * @param parent
     * @param registry
     * @param tagName
     * @return The added element or null if the element could not be created
     */
    public static Element createChildElement(Element parent, FacesRegistry registry, String tagName) {
        Document document = parent.getOwnerDocument();
        Element element = createElement(document, registry, FormModelUtil.getNamespaceUri(), tagName);
        if (element != null) {
            parent.appendChild(element);
            FormModelUtil.ensureUniqueIds(document, element, registry);
            FormModelUtil.formatNode(parent, null);
        }
        return element;
    }

    public static Element createElement(Document document, FacesRegistry registry, String namespaceUri, String tagName) {
        String prefix = null;
        if (registry == null) {
            prefix = getNamespacePrefix(document, namespaceUri);
        } else {
            prefix = getPrefix(document, namespaceUri, registry, tagName);
        }
        return document.createElementNS(namespaceUri, createQualifiedTagName(prefix, tagName));
    }

    /**
     * Creates a namespace prefix given the prefix value, prepending /"xmlns:/".
     * 
     * @param prefix
     * @return
     */
    public static String createNamespacePrefix(String prefix) {
        if (prefix == null) {
            throw new NullPointerException("prefix may not be null");
        }
        return XML_NAMESPACE + XML_NAMESPACE_PREFIX_SEP + prefix;
    }

    /**
     * Creates an schemaLocation with the given prefix.
     * 
     * @param namespace
     * @return
     */
    public static String createSchemaLocationPrefix(String namespace) {
        if (namespace == null) {
            throw new NullPointerException("prefix may not be null");
        }
        return namespace + XML_NAMESPACE_PREFIX_SEP + "schemaLocation";
    }

    /**
     * 
     * @param prefix
     * @param tagName
     * @return
     */
    public static String createQualifiedTagName(String prefix, String tagName) {
        if (prefix != null) {
            StringBuffer qualifiedName = new StringBuffer(prefix);
            qualifiedName.append(XML_NAMESPACE_PREFIX_SEP);
            qualifiedName.append(tagName);
            return qualifiedName.toString();
        }
        // if no prefix, we don't want to create a :tagName, so make sure the user knows if they want a prefix they need to provide one
        return tagName;
    }

    /**
     * This method creates an Element node with the namespace uri for the XPage's core namespace (xp) and with the passed in
     * localName
     * Warning: This method expects the namespace prefix for that namespace to be declared. If it is not, an assertion
     * failure is raised.
     * 
     * @param document
     *            the dom document
     * @param localName
     *            The local name of the XPage tag.
     * @return an Element node.
     */
    public static Element createXPagesElement(Document document, String localName) {
        String namespaceUri = getNamespaceUri(); // this is what is declared in the schemas.
        String rootNamespacePrefix = getNamespacePrefix(document, namespaceUri);
        Assert.isNotNull(rootNamespacePrefix); // the namespace prefix MUST be set.
        return document.createElementNS(namespaceUri, FormModelUtil.createQualifiedTagName(rootNamespacePrefix, localName));
    }

    /**
     * Check that the element has an id if it should have one. false will be
     * returned if the element is not a component, and not an extension of 'component'.
     * 
     * @param registry
     * @param element
     * @return
     */
    protected static boolean elementNeedsId(FacesRegistry registry, Element element, Document document) {
        if (element == null || registry == null) {
            return false;
        }
        String localName = element.getLocalName();
        String namespaceUri = getNamespaceUriForPrefix(document, element.getPrefix());
        if (namespaceUri == null) {
            namespaceUri = element.getNamespaceURI();
        }
        FacesDefinition def = registry.findDef(namespaceUri, localName);
        FacesProperty idProperty = null;
        if (def != null) {
            idProperty = def.getProperty("id"); //$NON-NLS-1$
            if (def instanceof FacesComponentDefinition) {
                ComponentDesignerExtension ext = DesignerExtensionUtil.getComponentExtension((FacesComponentDefinition) def);
                if (ext != null) {
                    return ext.isGenerateId();
                }
            }
        }
        if (idProperty != null) {
            return true;
        }
        return false;
    }

    /**
     * Check that the element has a 'var' property - Return true of false.
     * 
     * @param registry
     * @param element
     * @param document
     * 
     * @return true if an element has a 'var' property.
     */
    protected static boolean elementNeedsVar(FacesRegistry registry, Element element, Document document) {
    	
        //If Element is bad then report false
    	if (element == null || registry == null) {
            return false;
        }
        String localName = element.getLocalName();
        String namespaceUri = getNamespaceUriForPrefix(document, element.getPrefix());
        if (namespaceUri == null) {
            namespaceUri = element.getNamespaceURI();
        }
        
        //Get Definition and Property
        FacesDefinition def = registry.findDef(namespaceUri, localName);
        FacesProperty varProperty = null;
        if (def != null) {
            varProperty = def.getProperty("var"); //$NON-NLS-1$
        }
        
        if (varProperty != null) {
            return true;
        }
        return false;
    }

    /**
     * Ensure that the declaration for this namespace exists as xmlns,
     * setting it up if not.
     * 
     * @param document
     * @param namespaceUri
     * @param defaultPrefix
     * @return The prefix that was created when the default prefix was already taken, otherwise null.
     */
    public static String ensureNamespaceDeclaration(Document document, String namespaceUri, String defaultPrefix) {
        if (defaultPrefix == null || namespaceUri == null) {
            return null;
        }
        String prefixReturned = null;
        String currentPrefix = getNamespacePrefix(document, namespaceUri);
        Element viewNode = getViewNode(document);
        if (currentPrefix == null) {
            // then it doesn't exist yet, we will add it.
            String namespaceDecl = createNamespacePrefix(defaultPrefix);
            NamedNodeMap attrs = viewNode.getAttributes();
            int i = 1;
            while (attrs.getNamedItem(namespaceDecl) != null) {
                prefixReturned = defaultPrefix + "_" + i++;
                namespaceDecl = createNamespacePrefix(prefixReturned);
            }
            viewNode.setAttribute(namespaceDecl, namespaceUri);
            // now check the schema ref.
            ensureSchemaLocationDeclaration(document, namespaceUri, false);
            formatNode(viewNode, null);
        } else {
            // it is ok the namespace is declared but we need to ensure that the
            // schema reference is added. Otherwise it will fail validation.
            ensureSchemaLocationDeclaration(document, namespaceUri, true);
        }
        return prefixReturned;
    }

    /**
     * Create the schema declaration if it does not exist for the uri,
     * the formatWhenCreated attribute is documented below.
     * 
     * @param document
     * @param namespaceUri
     * @param formatWhenCreated should the dom formatNode() function needs to be called
     *            after the schema declaration has been added. If this is
     *            false then the formatting step should be done
     *            by the caller (usually because the caller also has local
     *            changes that are to be added to the view until later on and formatting can
     *            be done at that point.
     * @return the schemaLocation value for the namespace uri, or null if none is handled.
     */
    public static String ensureSchemaLocationDeclaration(Document document, String namespaceUri, boolean formatWhenCreated) {
        if (namespaceUri == null) {
            return null;
        }

        // only add schemas on drop when the preference is set
        if (!Boolean.valueOf(DominoPreferenceManager.getInstance().getBooleanValue("dde.add.schema.on.drop", false))) {
            return null;
        }

        Element viewNode = getViewNode(document);

        // check that the xsi namespace has been declared.
        String xsiPrefix = getNamespacePrefix(document, "http://www.w3.org/2001/XMLSchema-instance");
        if (StringUtil.isEmpty(xsiPrefix)) {
            // then it doesn't exist, we will add it.
            String namespaceDecl = createNamespacePrefix(XSI);
            NamedNodeMap attrs = viewNode.getAttributes();
            int i = 1;
            while (attrs.getNamedItem(namespaceDecl) != null) {
                namespaceDecl = createNamespacePrefix(XSI + "_" + i++);
            }
            viewNode.setAttribute(namespaceDecl, "http://www.w3.org/2001/XMLSchema-instance");
            String[] schemaPrefixSegs = namespaceDecl.split(XML_NAMESPACE_PREFIX_SEP);
            if (schemaPrefixSegs.length <= 2) {
                xsiPrefix = schemaPrefixSegs[1];
            }
        }
        // Now check for namespaceUri
        String existingSchemaLocForUri = getSchemaLocationDeclaration(document, namespaceUri);
        if (StringUtil.isEmpty(existingSchemaLocForUri)) {
            // so we need to add the schemaLocation declaration,
            existingSchemaLocForUri = addSchemaLocation(document, xsiPrefix, namespaceUri);
            // add formatting if the caller requested formatting
            if (formatWhenCreated) {
                formatNode(viewNode, null);
            }
        }
        return existingSchemaLocForUri;

    }

    /**
     * Return the full schemaLocation declaration value for a namespace uri.
     * 
     * @param document
     * @param namespaceUri
     * @return
     */
    public static String getSchemaLocationDeclaration(Document document, String namespaceUri) {
        Element viewNode = getViewNode(document);
        if (viewNode != null) {
            NamedNodeMap namedNodes = viewNode.getAttributes();
            for (int i = 0; i < namedNodes.getLength(); i++) {
                Node node = namedNodes.item(i);
                String nodeValue = node.getNodeValue();
                if (nodeValue != null && nodeValue.indexOf(namespaceUri) != -1) {
                    // this looks to be the right value so do more checks
                    String name = node.getNodeName();
                    String[] nameSegs = name.split(XML_NAMESPACE_PREFIX_SEP);
                    if (nameSegs.length > 1 && nameSegs[1].equals("schemaLocation")) {
                        String[] valueSegs = nodeValue.split(" ");
                        if (valueSegs.length > 1) {
                            return valueSegs[1];
                        }
                        return nodeValue;
                    }
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * This method takes the prefix for the xsi schema and the tnamespace for the xpages schema and adds the value to the root.
     * 
     * @param document
     * @param schemaPrefix
     * @param schemaNameSpaceUri
     * @return the schema location that has been added.
     */
    public static String addSchemaLocation(Document document, String schemaPrefix, String schemaNameSpaceUri) {
        Element viewNode = getViewNode(document);
        if (viewNode != null) {
            // add the XML schema attribute for the XPages.
            String schemaLocationDecl = createSchemaLocationPrefix(schemaPrefix);
            String val = viewNode.getAttribute(schemaLocationDecl);
            StringBuffer valbuf = new StringBuffer();
            if (StringUtil.isNotEmpty(val)) {
                if (val.indexOf(schemaNameSpaceUri) != -1) {
                    return val; // then it is already added, no need to add again.
                }
                valbuf.append(val);
                valbuf.append("\n");
            }
            valbuf.append(schemaNameSpaceUri);
            valbuf.append(" ");
            valbuf.append(generateSchemaNameFromURI(schemaNameSpaceUri));
            viewNode.setAttribute(schemaLocationDecl, valbuf.toString());
            return valbuf.toString();
        }
        return null;
    }

    /**
     * Returns a generated name for the xsd in the schemaLocation attribute value
     * 
     * @param uri
     * @return
     */
    public static String generateSchemaNameFromURI(String uri) {
        String[] segs = uri.split("/");
        StringBuffer buf = new StringBuffer();
        buf.append(XSDXP_PROTOCOL);
        buf.append("//localhost/");
        if (segs.length >= 2) {
            buf.append(segs[segs.length - 2]);
            buf.append("~");
        }

        if (segs.length >= 1) {
            buf.append(segs[segs.length - 1]);
        } else {
            buf.append(uri);
        }
        buf.append(".xsd");
        return buf.toString();
    }

    /**
     * Ensure the processing instruction exists.
     * 
     * @param document
     * @return
     */
    private static boolean ensureProcessingInstructionExists(Document document) {
        boolean foundPi = false;
        NodeList documentNodes = document.getChildNodes();
        for (int i = 0; i < documentNodes.getLength(); i++) {
            Node node = documentNodes.item(i);
            // any processing instruction or node named xml counts
            if (node.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE || node.getNodeName().equals("xml")) {
                foundPi = true;
                break;
            }
        }
        if (!foundPi) {
            ProcessingInstruction pi = document.createProcessingInstruction(XML_PI_TAG, XML_PI_DATA);
            Node node = null;
            if (documentNodes.getLength() > 0) {
                node = documentNodes.item(0);
            }
            document.insertBefore(pi, node);
            formatNode(pi, null);
        }
        return foundPi;
    }

    /**
     * Ensure that the base content for the xsp model exists.
     * 
     * @param document
     * @return
     */
    public static boolean ensureRequiredNodesExist(Document document) {
        // make sure the pi exists
        boolean piStatus = ensureProcessingInstructionExists(document);
        // make sure the view exist
        boolean viewStatus = ensureViewExists(document);
        if (piStatus && viewStatus) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * This method goes through the document, from the parentNode passed in, and ensures that all of the id attributes are unique.
     * If they are not unique or are absent then they will be generated and placed into the id attribute.
     * 
     * @param document
     *            - the document of the web page being edited.
     *            NOTE: The document should not be in an inconsistent state at the time this method is called.
     * @param node
     *            - the parent node of the newly inserted dom subtree.
     * @param registry
     *            The faces registry may be required if the node given is an element. It is required to process the elements.
     */
    public static void ensureUniqueIds(Document document, Node node, FacesRegistry registry) {
        ensureUniqueIds(document, node, registry, true);
    }

    public static void ensureUniqueIds(Document document, Node parentNode, FacesRegistry registry, boolean addMissingId) {
        String[] idsInBaseDocument = FormModelUtil.getIds(document, null);
        List idList = new ArrayList(idsInBaseDocument.length);
        for (int i = 0; i < idsInBaseDocument.length; i++) {
            idList.add(idsInBaseDocument[i]);
        }
        // add the ids for the current node.
        String[] currentIds = FormModelUtil.getIds(parentNode, null);
        for (int i = 0; i < currentIds.length; i++) {
            idList.add(currentIds[i]);
        }

        // Now create a NodeIterator to walk the document elements ensuring that they have unique ids.
        DocumentTraversal traversal = (DocumentTraversal) document;
        NodeIterator nodeIterator = traversal.createNodeIterator(parentNode, NodeFilter.SHOW_ELEMENT, null, false);
        Node nextNode = null;
        while ((nextNode = nodeIterator.nextNode()) != null) {
            Element nextElement = (Element) nextNode; // since we are only looking for elements.
            String currentId = nextElement.getAttribute("id");
            if (StringUtil.isNotEmpty(currentId)) {
                String[] idsToRemove = FormModelUtil.getIds(document, nextElement);
                boolean foundElementToRemove = false;
                for (int j = 0; j < idsToRemove.length; j++) {
                    String id = idsToRemove[j];
                    if (currentId.equals(id)) {
                        // the id is already used elsewhere in the document,
                        // so this element needs a new one.
                        foundElementToRemove = true;
                        break;
                    }
                }
                if (!foundElementToRemove) {
                    // continue to next iteration
                    continue;
                }
            } else {
                // check that we want to add ids or not.
                if (!addMissingId) {
                    // then we don't add ids, even though this element doesn't have one, we continue to the next element
                    continue;
                } else {
                    // only add an Id if required.
                    if (!elementNeedsId(registry, nextElement, document)) {
                        continue;
                    }
                    // will now acquire a new id.
                }
            }

            // create the unique id.
            String generatedId = FormModelUtil.generateUniqueId(idList, nextElement);
            nextElement.setAttribute("id", generatedId);
            idList.add(generatedId);

        }
    }

    /**
     * This method goes through the document, from the parentNode passed in, and ensures that all of the id attributes are unique.
     * Unlike ensureUniqueIds, when addMissingId is true an id is generated for every element that has none,
     * whether or not the element needs one.
     * 
     * @param document
     *            - the document of the web page being edited.
     *            NOTE: The document should not be in an inconsistent state at the time this method is called.
     * @param parentNode
     *            - the parent node of the newly inserted dom subtree.
     * @param registry
     *            The faces registry.
     * @param addMissingId
     *            whether ids are generated for elements without one.
     */
    
    public static void ensureUniqueIdsGenerateIfRequested(Document document, Node parentNode, FacesRegistry registry, boolean addMissingId) {
        String[] idsInBaseDocument = FormModelUtil.getIds(document, null);
        List idList = new ArrayList(idsInBaseDocument.length);
        for (int i = 0; i < idsInBaseDocument.length; i++) {
            idList.add(idsInBaseDocument[i]);
        }
        // add the ids for the current node.
        String[] currentIds = FormModelUtil.getIds(parentNode, null);
        for (int i = 0; i < currentIds.length; i++) {
            idList.add(currentIds[i]);
        }

        // Now create a NodeIterator to walk the document elements ensuring that they have unique ids.
        DocumentTraversal traversal = (DocumentTraversal) document;
        NodeIterator nodeIterator = traversal.createNodeIterator(parentNode, NodeFilter.SHOW_ELEMENT, null, false);
        Node nextNode = null;
        while ((nextNode = nodeIterator.nextNode()) != null) {
            Element nextElement = (Element) nextNode; // since we are only looking for elements.
            String currentId = nextElement.getAttribute("id");
            if (StringUtil.isNotEmpty(currentId)) {
                String[] idsToRemove = FormModelUtil.getIds(document, nextElement);
                boolean foundElementToRemove = false;
                for (int j = 0; j < idsToRemove.length; j++) {
                    String id = idsToRemove[j];
                    if (currentId.equals(id)) {
                        // the id is already used elsewhere in the document,
                        // so this element needs a new one.
                        foundElementToRemove = true;
                        break;
                    }
                }
                if (!foundElementToRemove) {
                    // continue to next iteration
                    continue;
                }
            } else {
                // check that we want to add ids or not.
                if (!addMissingId) {
                    // then we don't add ids, even though this element doesn't have one, we continue to the next element
                    continue;
                } else {
                    // every element without an id will now acquire a new id.
                }
            }

            // create the unique id.
            String generatedId = FormModelUtil.generateUniqueId(idList, nextElement);
            nextElement.setAttribute("id", generatedId);
            idList.add(generatedId);

        }
    }

    /**
     * Setup the var name for the parameterized node given. The node may be either an Element or Document node.
     * 
     * @param document
     *            - the document of the web page being edited.
     *            NOTE: The document should not be in an inconsistent state at the time this method is called.
     * @param node
     *            - the parent node of the newly inserted dom subtree.
     * @param registry
     *            The faces registry may be required if the node given is an element. It is required to process the elements.
     */
    public static void ensureUniqueVars(Document document, Node node, FacesRegistry registry) {
        String[] varsInBaseDocument = FormModelUtil.getVars(document, null);
        List varList = new ArrayList(varsInBaseDocument.length);
        for (int i = 0; i < varsInBaseDocument.length; i++) {
            varList.add(varsInBaseDocument[i]);
        }
        // Now create a NodeIterator to walk the document elements ensuring that they have unique vars.
        DocumentTraversal traversal = (DocumentTraversal) document;
        NodeIterator nodeIterator = traversal.createNodeIterator(node, NodeFilter.SHOW_ELEMENT, null, false);
        Node nextNode = null;
        while ((nextNode = nodeIterator.nextNode()) != null) {
           Element nextElement = (Element) nextNode; // since we are only looking for elements.
           if (!elementNeedsVar(registry, nextElement, document)) {
               // then we don't add values, and/or continue to the next element
               continue;
           }
           String currentVal = nextElement.getAttribute("var");
           if (StringUtil.isNotEmpty(currentVal)) {
               // then we will validate if the current value is unique
               String[] elementVars = FormModelUtil.getVars(document, nextElement); // remove this elements existing var
               boolean foundExistingVar = false;
               for (int j = 0; j < elementVars.length; j++) {
                   String varName = elementVars[j];
                   if (currentVal.equals(varName)) {
                       foundExistingVar = true;
                       break;
                   }
               }
               if (!foundExistingVar) {
                   // then its unique and we move to the next node.
                   continue;
               }
               // the var is already in use, so create a new var name.
               String genVar = FormModelUtil.generateUniqueVar(varList, nextElement);
               nextElement.setAttribute("var", genVar);
               varList.add(genVar);
           }
           
        }
    }

    private static boolean ensureViewExists(Document document) {
        String rootNodeTagName = "view";
        String namespaceURIToUse = "http://www.ibm.com/xsp/core";
        String prefixToUse = "xp";
        Node viewNode = XFacesNodeFinder.findElement(document, rootNodeTagName);
        if (viewNode == null) {
            viewNode = document.createElementNS(namespaceURIToUse, prefixToUse + ":" + rootNodeTagName);
            Element viewElement = (Element) viewNode;
            String xmlns = "xmlns:" + prefixToUse;
            String xmlnsVal = namespaceURIToUse;
            viewElement.setAttribute(xmlns, xmlnsVal);
            document.appendChild(viewElement);
            formatNode(viewNode, null);
            return false;
        }
        return true;
    }

    public static boolean findGlobalDefAndAddDependency(String namespace, String tagName, DesignerProject ext) {
        IFile file = null;
        // We need to bring it into the.project and addDependency, get registry from designer project
        FacesRegistry facesRegistry = ext.getFacesRegistry();
        if (facesRegistry != null) {
            // might already be in the project
            if (facesRegistry.findDef(namespace, tagName) != null) {
                return true;
            }
        }
        // Bring it in from std libraries
        FacesRegistry stdFacesRegistry = StandardRegistryMaintainer.getStandardRegistry();
        FacesDefinition fdef = null;
        if (stdFacesRegistry != null) {
            fdef = stdFacesRegistry.findDef(namespace, tagName);
            if (fdef != null) {
                // if the xsp properties editor of this project is open, show a message and stop
                IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                if (window != null && window.getActivePage() != null) {
                    IEditorReference[] refs = window.getActivePage().getEditorReferences();
                    if (refs != null) {
                        for (IEditorReference ref : refs) {
                            if (StringUtil.equals(ref.getId(), "com.ibm.xsp.extlib.designer.xspprops.editor")) {
                                // the xsp properties editor; check whether it belongs to this project
                                IEditorPart part = ref.getEditor(false);
                                if (part != null) {
                                    try {
                                        file = (IFile) ref.getEditorInput().getAdapter(IFile.class);
                                        if (file != null && file.getProject() != null && file.getProject().equals(ext.getProject())) {
                                            String message = ResourceHandler.getString("XPagesDOMUtil.Thiscontrolisinalibrarythatisnoty");
                                            LWPDMessageDialog dialog = new LWPDMessageDialog(PlatformUI.getWorkbench()
                                                    .getActiveWorkbenchWindow().getShell(), ProductUtil.getProductName(), null,
                                                    message, MessageDialog.WARNING, new String[] { IDialogConstants.CLOSE_LABEL }, 0);
                                            dialog.open();
                                            return false;
                                        }
                                    } catch (PartInitException e) {
                                        if (DesignerLoggerAdapter.XPAGES_LOG.isErrorEnabled()) {
                                            DesignerLoggerAdapter.XPAGES_LOG.errorp("XPagesDOMUtil",
                                                    "findGlobalDefAndAddDependency", e, ResourceHandler
                                                            .getLoggingString("err.XPagesDOMUtil.Failedtogetinputfromxspproperties"),
                                                    new Object[0]);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                String projectId = RegistryUtil.getProject(fdef).getId();
                // a message if not extlib; but not for extlib
                if (!StringUtil.equals("com.ibm.xsp.extlib.library", projectId)) //$NON-NLS-1$
                {
                    String message = ResourceHandler.getString("AbstractXPDropAction.Thiscontrolisinalibrarythatisnoty");
                    LWPDMessageDialog dialog = new LWPDMessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                            ProductUtil.getProductName(), null, message, MessageDialog.INFORMATION, new String[] {
                                    ResourceHandler.getString("XPagesDOMUtil.Continue"), IDialogConstants.CANCEL_LABEL }, 0);
                    int result = dialog.open();
                    if (result != 0) {
                        return false;
                    }
                }

                LibraryWrapper lw = LibraryServiceLoader.getLibrary(projectId);
                XSPProperties xspProperties = new XSPProperties((IDominoDesignerProject) ext);
                xspProperties.appendDependencies(projectId);
                xspProperties.save();
                if (lw != null) {
                	String file_name = lw.getProvisioningInstallfeaturePath();
                	if (StringUtil.isNotEmpty(file_name) && lw.getClassLoader() != null) {
                        InputStream is = lw.getClassLoader().getResourceAsStream(file_name);
                        Document doc;
        				try {
        					doc = DOMUtil.createDocument(is);
            				if (doc != null) {
                                InstallFeatureDescriptor[] installFeatureDescriptors = InstallFeatureDescriptor.parseDocumentForFeatures(doc);
                                if (installFeatureDescriptors != null) {
                                    ProvisioningFileBean pfBean = new ProvisioningFileBean((IDominoDesignerProject) ext);
                                    for (InstallFeatureDescriptor installFeatureDescriptor : installFeatureDescriptors) {
                                        pfBean.addInstallMarkup(installFeatureDescriptor);
                                    }
                                    pfBean.save();
                                    return true;
                                }
                            }
        				} catch (XMLException e) {
        	                if (DesignerLoggerAdapter.XPAGES_LOG.isWarnEnabled()) { 
        	                    DesignerLoggerAdapter.XPAGES_LOG.warnp("FormModelUtil", "findGlobalDefAndAddDependency", e, "Unable to create document from content of provisioning file", new Object[0]);
        	                }
        				}

                	}
                }
            }
        }

        return true;
    }

    /**
     * Formats the contents of the provided node
     * 
     * @param node
     * @param rangeToReplace
     *            string offsets to replace with the result
     */
    public static void formatNode(Node node, Range rangeToReplace) {
        if (_nodeFormatter == null) {
            _nodeFormatter = new NodeFormatter();
        }
        _nodeFormatter.formatNode(node, rangeToReplace);
    }

    /**
     * Formats the contents of the provided nodes
     * 
     * @param nodes
     * @param rangeToReplace
     *            string offsets to replace with the result
     */
    public static void formatNodes(Node[] nodes, Range rangeToReplace) {
        if (_nodeFormatter == null) {
            _nodeFormatter = new NodeFormatter();
        }
        _nodeFormatter.formatNodes(nodes, rangeToReplace);
    }

    /**
     * generates a unique id based on either the element's existing id or its tagname/localName
     * 
     * @param list
     * @param element
     * @return
     */
    public static String generateUniqueId(List<String> list, Element element) {
        if (StringUtil.isNotEmpty(element.getAttribute("id")) && !list.contains(element.getAttribute("id"))) {
            return element.getAttribute("id");
        }
        int i = 1;
        String tagName = element.getLocalName();
        // text tags get computedField ids
        if (StringUtil.equals(tagName, "text")) {
            tagName = "computedField";
        }
        String uniqueId = tagName + i;
        while (list.contains(uniqueId)) {
            i++;
            uniqueId = tagName + i;
        }
        return uniqueId;
    }

    /**
     * generates a unique id based on either the element's existing id or its tagname/localName
     * 
     * @param list
     * @param element
     * @param xfName
     * @return
     */
    public static String generateUniqueId(List<String> list, Element element, String xfName) {
        if (StringUtil.isNotEmpty(element.getAttribute("id")) && !list.contains(element.getAttribute("id"))) {
            return element.getAttribute("id");
        }
        int i = 1;
        String tagName;
        if (StringUtil.isNotEmpty(xfName)) {
            tagName = xfName;
        } else {
            tagName = element.getLocalName();
        }
        // text tags get computedField ids
        if (StringUtil.equals(tagName, "text")) {
            tagName = "computedField";
        }
        String uniqueId = tagName + i;
        while (list.contains(uniqueId)) {
            i++;
            uniqueId = tagName + i;
        }
        return uniqueId;
    }

    public static String generateUniqueVar(List<String> list, Element element) {
        return generateUniqueVar(list, element, null);
    }

    public static String generateUniqueVar(List<String> list, Element element, String xfName) {
        if (StringUtil.isNotEmpty(element.getAttribute("var")) && !list.contains(element.getAttribute("var"))) {
            return element.getAttribute("var");
        }
        int i = 1;
        String tagName;
        if (StringUtil.isNotEmpty(xfName)) {
            tagName = xfName;
        } else {
            tagName = element.getLocalName();
        }

        // text tags get computedField names
        if (StringUtil.equals(tagName, "text")) {
            tagName = "computedField";
        }
        String uniqueId = tagName + i;
        while (list.contains(uniqueId)) {
            i++;
            uniqueId = tagName + i;
        }
        return uniqueId;
    }

    /**
     * Get the simple or complex attribute value of the element.
     * 
     * @param element
     * @param attribute
     * @return
     */
    public static String getAttribute(Element element, String attribute) {
        if (attribute == null) {
            return null;
        }

        // Get the simple attribute (if any)
        String value = element.getAttribute(attribute);

        // If it was specified, then we unescape it
        if (value != null && value.length() > 0) {
            try {
                value = TextUtil.fromXMLString(value);
            } catch (AbstractRuntimeException e) {
                if (DesignerLoggerAdapter.XPAGES_LOG.isInfoEnabled()) {
                    DesignerLoggerAdapter.XPAGES_LOG.infop(FormModelUtil.class, "getAttribute(Element element, String attribute)",
                            e, ResourceHandler.getLoggingString("err.FormModelUtil.FailedtoparseXMLattributevaluen0"),
                            new Object[] { value });
                }
            }
            return value;
        }

        // Check for a complex attribute
        Element complexAttr = getAttributeElement(element, attribute);

        // Now check if we got a complex attribute
        if (complexAttr != null) {
            value = DOMUtil.getTextValue(complexAttr);
            if (value != null) {
                try {
                    value = TextUtil.fromXMLString(value);
                } catch (AbstractRuntimeException e) {
                    if (DesignerLoggerAdapter.XPAGES_LOG.isInfoEnabled()) {
                        DesignerLoggerAdapter.XPAGES_LOG.infop(FormModelUtil.class,
                                "getAttribute(Element element, String attribute)", e, ResourceHandler
                                        .getLoggingString("err.XPagesDOMUtil.FailedtoparseXMLattributevaluen0"), new Object[] { value });
                    }
                }
                return value;
            }
        }

        return null;
    }

    /**
     * Get all this.prop attributes
     * 
     * @param element
     * @return
     */
    public static Map<String, String> getAttributeChildren(Element element) {
        Map<String, String> attributeChildren = new LinkedHashMap<String, String>();
        NodeList nodes = element.getChildNodes();
        for (int n = 0; n < nodes.getLength(); ++n) {
            Node node = nodes.item(n);
            if (node instanceof Element) {
                Element elementChild = (Element) node;
                String localname = elementChild.getLocalName();
                if (localname != null && localname.indexOf("this.") == 0) {
                    String name = localname.substring("this.".length());
                    String value = DOMUtil.getTextValue(elementChild);
                    if (value != null) {
                        attributeChildren.put(name, value.trim());
                    }
                }
            }
        }
        return attributeChildren;
    }

    /**
     * returns the <code>this.</code>* child element of the given element or <code>null</code> if no <code>this.</code>* tag
     * for that attribute has been defined.
     * 
     * @param element
     * @param attribute
     *            - this.prop the attribute required
     * @return
     */
    public static Element getAttributeElement(Element element, String attribute) {
        NodeList nodes = element.getElementsByTagNameNS(null, "this." + attribute);
        for (int n = 0; n < nodes.getLength(); ++n) {
            Node node = nodes.item(n);
            if (node.getNodeType() == Node.ELEMENT_NODE && node.getParentNode().equals(element)) {
                return (Element) node;
            }
        }
        return null;
    }

    public static Map<String, String> getAttributes(Element element) {
        Map<String, String> attributes = new LinkedHashMap<String, String>();
        NamedNodeMap namedNodeMap = element.getAttributes();
        for (int n = 0; n < namedNodeMap.getLength(); ++n) {
            Node node = namedNodeMap.item(n);
            attributes.put(node.getNodeName(), node.getNodeValue());
        }

        // Add in the complex attributes
        attributes.putAll(getAttributeChildren(element));

        return attributes;
    }

    /**
     * @return the default prefix to be used for all XPages.
     */
    public static String getDefaultPrefix() {
        return "xp"; //$NON-NLS-1$
    }

    public static FacesDefinition getFacesDefinition(Element element, FacesRegistry registry) {
        return registry.findDef(element.getNamespaceURI(), element.getLocalName());
    }

    /**
     * return the values of the id attributes in the document
     * 
     * @param xmlDocument
     * @return
     */
    public static String[] getIds(Node xmlDocument, Node excludeNode) {
        return getIds(xmlDocument, excludeNode, null, null, null, false);
    }

    /**
     * return the values of the id attributes in the document.
     * If namespaceUri and componentId are specified, then only return ids of tags that are
     * instances of the component, or, when checkParents is true, of components extending it. This method is
     * null safe for the registry and namespaceUri and componentId parameters.
     * 
     * @param xmlDocument
     * @param excludeNode
     * @return id values in an array
     */
    public static String[] getIds(Node xmlDocument, Node excludeNode, FacesRegistry registry, String namespaceUri, String componentId,
            boolean checkParents) {
        return getValuesOfAttr(xmlDocument, excludeNode, registry, namespaceUri, componentId, checkParents, "id");
    }

    /**
     * return the values of the id attributes in the document
     * 
     * @param xmlDocument
     * @return
     */
    public static String[] getIdsExcludeList(Node xmlDocument, List<Node> excludeNodes) {
        return getIdsExcludeList(xmlDocument, excludeNodes, null, null, null, false);
    }

    /**
     * return the values of the id attributes in the document.
     * If namespaceUri and componentId are specified, then only return ids of tags that are
     * instances of the component, or, when checkParents is true, of components extending it. This method is
     * null safe for the registry and namespaceUri and componentId parameters.
     * 
     * @param xmlDocument
     * @param excludeNodes
     * @return id values in an array
     */
    public static String[] getIdsExcludeList(Node xmlDocument, List<Node> excludeNodes, FacesRegistry registry, String namespaceUri,
            String componentId, boolean checkParents) {
        return getValuesOfAttrExcludeList(xmlDocument, excludeNodes, registry, namespaceUri, componentId, checkParents, "id");
    }

    public static int getModeForValue(String value) {
        if (StringUtil.isEmpty(value)) {
            return MODE_ATTRIBUTE;
        }
        if (value.indexOf("]]>") != -1 || value.indexOf("<!CDATA[") != -1) {
            // Invalid CDATA!
            return MODE_INVALID_CDATA;
        }
        char[] chars = value.toCharArray();
        for (int n = 0; n < chars.length; ++n) {
            char c = chars[n];
            // characters that can't be kept in an attribute use a CDATA
            if (!(XMLChar.isContent(c)) || (c == '\"') || (c == '>')) {
                return MODE_COMPLEXCDATA;
            }
        }
        return MODE_ATTRIBUTE;
    }

    /**
     * This method will return the namespace prefix (if any) that has been declared for the given namespace. If there is no
     * namespace
     * declaration for the value then null will be returned.
     * 
     * @param document
     * @param namespaceUri
     * @return the prefix if one is null if not.
     */
    public static String getNamespacePrefix(Document document, String namespaceUri) {
        Node viewNode = getViewNode(document);
        if (viewNode != null) {
            NamedNodeMap attributes = viewNode.getAttributes();
            for (int i = 0; i < attributes.getLength(); i++) {
                Node attrNode = attributes.item(i);
                String attrVal = attrNode.getNodeValue();
                if (attrVal != null && (attrVal.equals(namespaceUri))) {
                    String attrName = attrNode.getNodeName();
                    String[] segs = attrName.split(XML_NAMESPACE_PREFIX_SEP);
                    if (segs.length > 1) {
                        return segs[1];
                    } else if (attrName.equals(XML_NAMESPACE)) {
                        // default namespace declaration
                        return "";
                    }
                }
            }
        }
        return null;
    }

    /**
     * @return The namespaceURI of every XPages tag (ie. the xp namespace)
     */
    public static String getNamespaceUri() {
        return "http://www.ibm.com/xsp/core";
    }

    /**
     * Returns the namespace uri for the given node
     * 
     * @param document
     * @param node
     * @return
     */
    public static String getNamespaceUri(Document document, Node node) {
        String namespaceUri = node.getNamespaceURI();
        if (namespaceUri == null) {
            // check if not provided by the element and look up in the doc
            namespaceUri = getNamespaceUriForPrefix(document, node.getPrefix());
        }
        return namespaceUri;
    }

    /**
     * Returns the namespace uri given the prefix
     * 
     * @param document
     * @param prefix
     * @return namespaceUri or null if no namespace is specified with that prefix
     */
    public static String getNamespaceUriForPrefix(Document document, String prefix) {
        Node viewNode = getViewNode(document);
        if (viewNode == null) {
            return null;
        }
        StringBuffer nsPrefixAttr = new StringBuffer(XML_NAMESPACE);
        nsPrefixAttr.append(XML_NAMESPACE_PREFIX_SEP);
        nsPrefixAttr.append(prefix);
        return ((Element) viewNode).getAttribute(nsPrefixAttr.toString());
    }

    /**
     * Retrieves the previous sibling node. The value of whitespace text nodes (newlines, tabs, spaces) are ignored.
     * 
     * @param parentNode
     * @param currentIndex
     * @return
     */
    public static Node getPreviousChild(Node parentNode, int currentIndex) {
        if (currentIndex == 0) {
            return null;
        }
        if (currentIndex < 0) {
            throw new IllegalArgumentException();
        }
        NodeList nodeList = parentNode.getChildNodes();
        Node node = nodeList.item(--currentIndex);
        while (node != null && isWhitespace(node)) {
            node = nodeList.item(--currentIndex);
            if (currentIndex == 0 && isWhitespace(node)) {
                return null;
            }
        }

        return node;
    }

    /**
     * Returns the next sibling node or null if no siblings are found
     * 
     * @param node
     * @param currentIndex
     * @return
     */
    public static Node getNextChild(Node node, int currentIndex) {
        NodeList nodes = node.getChildNodes();
        int numberOfNodes = nodes.getLength();
        if (currentIndex == numberOfNodes - 1) {
            return null;
        }
        if (currentIndex < 0) {
            throw new IllegalArgumentException();
        }
        Node next = nodes.item(++currentIndex);
        while (next != null && isWhitespace(next)) {
            next = nodes.item(++currentIndex);
            if (currentIndex == numberOfNodes - 1 && isWhitespace(next)) {
                return null;
            }
        }
        return next;
    }

    /**
     * Retrieves the next sibling node. The value of whitespace text node (newlines, tabs, spaces) are ignored.
     * 
     * @param node
     * @return
     */
    public static Node getNextSibling(Node node) {
        Node nextSibling = node.getNextSibling();
        while (nextSibling != null && isWhitespace(nextSibling)) {
            nextSibling = nextSibling.getNextSibling();
        }
        return nextSibling;
    }

    /**
     * Retrieves the previous sibling node. The value of whitespace text node (newlines, tabs, spaces) are ignored.
     * 
     * @param node
     * @return
     */
    public static Node getPreviousSibling(Node node) {
        Node previousSibling = node.getPreviousSibling();
        while (previousSibling != null && isWhitespace(previousSibling)) {
            previousSibling = previousSibling.getPreviousSibling();
        }
        return previousSibling;
    }

    /**
     * This method does the magic of getting the correct prefix for the namespace uri we are dealing with. To make sure we get the
     * prefix correct the namespaceUri of the element needs to be checked as the default context namespace to be used may not be
     * the default for the component in another library.
     */
    public static String getPrefix(Document document, String namespaceUri, FacesRegistry registry, String localName) {
        // we need to get the faces def for this component,
        if (registry != null && registry.findDef(namespaceUri, localName) == null) {
            // we have a non-default def here so we need to search the namespace uris in the registry to find the one defining it
            Collection nsUris = registry.getNamespaceUris();
            if (nsUris != null) {
                for (Iterator it = nsUris.iterator(); it.hasNext();) {
                    String uri = (String) it.next();
                    FacesDefinition fdef = registry.findDef(uri, localName);
                    if (fdef != null) {
                        namespaceUri = uri;
                        break;
                    }
                }
            }
        }
        String prefix = getNamespacePrefix(document, namespaceUri);
        if (prefix == null) {
            FacesDefinition fdef = registry.findDef(namespaceUri, localName);
            if (fdef != null) {
                prefix = RegistryUtil.getDefaultPrefix(fdef);
            }
        }
        return prefix;
    }

    /**
     * @return the root XPages tag name (eg. view)
     */
    public static String getRootTagName() {
        return "view";
    }

    /**
     * Get ALL of the values for an attribute. The attribute is id or var at the moment, hopefully it will never be anything else.
     * 
     * @param xmlDocument
     * @param excludeNode
     * @param registry
     * @param namespaceUri
     * @param componentId
     * @param checkParents
     * @param attrName
     *            The var or id attribute
     * @return
     */
    public static String[] getValuesOfAttr(Node xmlDocument, Node excludeNode, FacesRegistry registry, String namespaceUri,
            String componentId, boolean checkParents, String attrName) {
        List nodes = null;
        if (excludeNode instanceof SelectionElementImpl) {
            nodes = ((SelectionElementImpl) excludeNode).getSelectionChildrenWithParents();
        } else {
            nodes = Collections.singletonList(excludeNode);
        }
        return getValuesOfAttrExcludeList(xmlDocument, nodes, registry, namespaceUri, componentId, checkParents, attrName);
    }

    /**
     * Get ALL of the values for an attribute. The attribute is id or var at the moment, hopefully it will never be anything else.
     * 
     * @param xmlDocument
     * @param excludeNodes
     * @param registry
     * @param namespaceUri
     * @param componentId
     * @param checkParents
     * @param attrName
     *            The var or id attribute
     * @return
     */
    public static String[] getValuesOfAttrExcludeList(Node xmlDocument, List<Node> excludeNodes, FacesRegistry registry,
            String namespaceUri, String componentId, boolean checkParents, String attrName) {
        List attrValues = new ArrayList();
        Node toCheck = xmlDocument;
        if (toCheck != null) {
            NamedNodeMap attrsMap = null;
            Node item = null;
            FacesDefinition def = null;
            List checklist = new ArrayList();
            checklist.add(toCheck);
            while (!checklist.isEmpty()) {
                item = (Node) checklist.remove(0);
                Node child = item.getFirstChild();
                while (child != null) {
                    if (Node.ELEMENT_NODE == child.getNodeType()) {
                        checklist.add(child);
                    }
                    child = child.getNextSibling();
                }
                def = null;
                if (registry != null) {
                    def = registry.findDef(item.getNamespaceURI(), item.getLocalName());
                }
                // maintain the current behavior if we can't evaluate namespace and id
                if ((namespaceUri == null || componentId == null) || (isComponent(def, namespaceUri, componentId))
                        || (checkParents && checkParent(def, namespaceUri, componentId))) {
                    if (Node.ELEMENT_NODE == item.getNodeType() && !excludeNodes.contains(item)) {
                        attrsMap = item.getAttributes();
                        if (attrsMap != null) {
                            Node node = attrsMap.getNamedItem(attrName);
                            if (node != null) {
                                String nodeValue = node.getNodeValue();
                                attrValues.add(nodeValue);
                            }
                        }
                    }
                }
            }
        }
        Collections.sort(attrValues);
        return (String[]) attrValues.toArray(new String[attrValues.size()]);
    }

    /**
     * return the values of the var attributes in the document
     * 
     * @param xmlDocument
     * @param excludeNode
     * @return var values in an array
     */
    public static String[] getVars(Node xmlDocument, Node excludeNode) {
        return getVars(xmlDocument, excludeNode, null, null, null, false);
    }

    /**
     * return the values of the var attributes in the document
     * If namespaceUri and componentId are specified, then only return var values of tags that are
     * instances of the component, or, when checkParents is true, of components extending it. This method is
     * null safe for the registry and namespaceUri and componentId parameters.
     * 
     * @param xmlDocument
     * @param excludeNode
     * @return var values in an array
     */
    public static String[] getVars(Node xmlDocument, Node excludeNode, FacesRegistry registry, String namespaceUri, String componentId,
            boolean checkParents) {
        return getValuesOfAttr(xmlDocument, excludeNode, registry, namespaceUri, componentId, checkParents, "var");
    }

    /**
     * Retrieve the 'view' node for this document.
     * 
     * @param document
     * @return
     */
    public static Element getViewNode(Document document) {
        return XFacesNodeFinder.findElement(document, getRootTagName());

    }

    /**
     * Initialize an element's properties with the designer default values.
     * 
     * @param element
     * @param registry
     */
    public static void initializeDefaultValues(Element element, FacesRegistry registry) {
        FacesDefinition def = getFacesDefinition(element, registry);
        if (def != null) {
            for (String prop : (Collection<String>) (Collection) def.getPropertyNames()) {
                FacesProperty property = def.getProperty(prop);
                PropertyDesignerExtension ext = DesignerExtensionUtil.getPropertyExtension(property);
                if (ext != null) {
                    String defaultValue = ext.getDesignerDefaultValue();
                    if (StringUtil.isNotEmpty(defaultValue)) {
                        element.setAttribute(property.getName(), defaultValue);
                    }
                }
            }
        }

    }

    /**
     * This method checks if the given def is a component
     */
    public static boolean isComponent(FacesDefinition def, String namespaceUri, String componentId) {
        if (def != null && (StringUtil.equals(namespaceUri, def.getNamespaceUri())) && (StringUtil.equals(def.getId(), componentId))) {
            return true;
        }
        return false;
    }

    /**
     * @param node
     * @return True if the node is a whitespace textnode.
     */
    public static boolean isWhitespace(Node node) {
        if (node != null && node.getNodeType() == Node.TEXT_NODE) {
            String value = node.getNodeValue();
            return _whitespacePattern.matcher(value).matches();
        }
        return false;
    }

    /**
     * @param text
     * @return True if the text is whitespace.
     */
    public static boolean isWhitespace(String text) {
        if (text != null) {
            return _whitespacePattern.matcher(text).matches();
        }
        return false;
    }

    /**
     * Set an attribute or complex property.
     * <ul>
     * <li>If the value is empty, then the attribute is removed (if it exists).
     * <li>If the value contains characters that make it invalid as an attribute, then it's
     * added as a complex property.
     * <li>Otherwise, add as a simple attribute.
     * </ul>
     * 
     * @param element
     * @param attribute
     * @param newValue
     * @return true if the attribute or complex property was added or removed, otherwise false.
     */
    public static boolean setAttribute(Element element, String attribute, String newValue) {
        boolean changed = false;
        Attr attr = element.getAttributeNode(attribute);
        Element complexElement = FormModelUtil.getAttributeElement(element, attribute);
        if (StringUtil.isEmpty(newValue)) {
            // remove it if it exists
            if (attr != null) {
                element.removeAttributeNode(attr);
                changed = true;
            } else if (complexElement != null) {
                element.removeChild(complexElement);
                changed = true;
            }
            return changed;
        }
        int mode = getModeForValue(newValue);
        switch (mode) {
        case MODE_ATTRIBUTE:
            if (complexElement != null) {
                element.removeChild(complexElement);
                changed = true;
            }
            if (attr == null) {
                element.setAttribute(attribute, newValue);
                changed = true;
            } else {
                attr.setValue(newValue);
                changed = true;
            }
            break;
        case MODE_INVALID_CDATA:
            if (complexElement != null) {
                element.removeChild(complexElement);
                changed = true;
            }
            newValue = TextUtil.toXMLString(newValue);
            if (attr == null) {
                // set it, changed
                element.setAttribute(attribute, newValue);
                changed = true;
            } else {
                attr.setValue(newValue);
                changed = true;
            }
            break;
        case MODE_COMPLEXTEXT:
            if (attr != null) {
                element.removeAttributeNode(attr);
                changed = true;
            }
            if (complexElement == null) {
                addComplexProperty(element, attribute, newValue);
                changed = true;
            } else {
                DOMUtil.setTextValue(complexElement, newValue, false);
                changed = true;
            }
            break;
        case MODE_COMPLEXCDATA:
            if (attr != null) {
                element.removeAttributeNode(attr);
                changed = true;
            }
            if (complexElement == null) {
                addComplexProperty(element, attribute, newValue);
                changed = true;
            } else {
                DOMUtil.setTextValue(complexElement, newValue, true);
                if (element instanceof NodeContainer) {
                    // notify listeners so the model picks up the new text
                    ((NodeContainer) element).notify(0, null, null, null, 0);
                }
                changed = true;
            }
            break;
        }
        return changed;
    }

    /**
     * Replaces the node given with a new element of the given name in the same namespace,
     * copying the attributes of the replaced node.
     */
    public static Node replaceNode(Node node, String newNodeName) {
        Element unknownTagEl = node.getOwnerDocument().createElementNS(node.getNamespaceURI(),
                createQualifiedTagName(node.getPrefix(), newNodeName));
        NamedNodeMap origAttrList = node.getAttributes();
        for (int j = 0; j < origAttrList.getLength(); j++) {
            Attr origAttr = (Attr) ((origAttrList.item(j)).cloneNode(false));
            if (origAttr != null) {
                unknownTagEl.setAttributeNode(origAttr);
            }
        }
        node.getParentNode().insertBefore(unknownTagEl, node);
        node.getParentNode().removeChild(node);
        return unknownTagEl;
    }

    public static Node getContainer(Node node, String namespaceUri, String localName) {
        Node parent = node.getParentNode();
        while (parent != null) {
            String parentLocalName = parent.getLocalName();
            String parentNamespaceUri = parent.getNamespaceURI();
            if (StringUtil.equals(localName, parentLocalName) && StringUtil.equals(namespaceUri, parentNamespaceUri)) {
                return parent;
            }
            parent = parent.getParentNode();
        }
        return null;
    }
}
