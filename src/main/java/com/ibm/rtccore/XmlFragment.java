package com.ibm.rtccore;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Wraps a DOM node with helpers for parsing, reading attributes and serializing.
 */
public class XmlFragment {

	private Node root = null;
	
	/**
	 * Logger
	 */
	protected static final Logger logger = Logger.getLogger(XmlFragment.class.getPackage().getName());
	
	/**
	 * Construction
	 */
	public XmlFragment() {
		super();
	}
	
	public void setRoot(Node node) {
		root = node;
	}
	
	public void parse(InputSource inputSource) {
			
		DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
		try {
			// do not resolve external entities
			domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			domFactory.setExpandEntityReferences(false);
			DocumentBuilder db = domFactory.newDocumentBuilder();
			// The root is cleared when parsing fails. The error is only logged, so
			// getRoot() returns null afterwards.
			Document doc = db.parse(inputSource);
			// This is the first child of the document. A leading comment or processing instruction
			// would become the root instead of the element.
			root = doc.getFirstChild();
		} catch (Exception e) {
			root = null;
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, e.getMessage(), e);
			}
		} 

		
	}
	
	
	/**
	 * get first child node based on node name
	 */
	public Node getFirstNamedChildNode(Node node, String nodeName) {
		// Throws NoSuchElementException when no child has that name.
		return getNamedChildNodes(node, nodeName).next();
	}
	
	/**
	 * get the ChildNodes of the given parent
	 */
	public Iterator<Node> getNamedChildNodes(Node parent, String nodeName) {
		Vector<Node> nodesNamedNodeName = new Vector<Node>();
		NodeList nodes = parent.getChildNodes();
		for(int i=0; i<nodes.getLength(); i++) {
			Node node = nodes.item(i);
			// Only direct children are matched, and the name comparison is exact and
			// case-sensitive.
			if(node.getNodeName().equals(nodeName)) { 
				nodesNamedNodeName.add(node);
			}
		}
		return nodesNamedNodeName.iterator();
	}
	
	/**
	 * get the named ChildNodes of the given parent
	 */
	public Iterator<Node> getNamedChildNodes(Node parent, List<String> op) {
		Vector<Node> nodesNamedNodeName = new Vector<Node>();
		NodeList nodes = parent.getChildNodes();
		for(int i=0; i<nodes.getLength(); i++) {
			Node node = nodes.item(i);
			// Keeps a child if its name is any of the given names, in document order.
			if(op.contains(node.getNodeName())) { 
				nodesNamedNodeName.add(node);
			}
		}
		return nodesNamedNodeName.iterator();
	}

	
	/**
	 * get a boolean attribute of the given node, or the default if absent
	 */
	public boolean getBooleanAttribute(Node node, String attribName, boolean defaultvalue) {
		boolean ret = defaultvalue;
		if (node.getAttributes().getNamedItem(attribName) != null) {
			// Any value other than "true" (ignoring case) gives false, not the default.
			ret = Boolean.valueOf(node.getAttributes().getNamedItem(attribName).getNodeValue());
		}
		return ret;
	}
	
	
	/**
	 * get an int attribute of the given node, or the default if absent
	 */
	public int getIntAttribute(Node node, String attribName, int defaultvalue) {
		int ret = defaultvalue;
		if (node.getAttributes().getNamedItem(attribName) != null) {
			// A value that is not an integer throws NumberFormatException instead of falling back
			// to the default.
			ret = Integer.parseInt(node.getAttributes().getNamedItem(attribName).getNodeValue());
		}
		return ret;
	}
	
	
	
	/**
	 * This method returns the root node of the document.
	 * 
	 * @return  Node object for the document
	 */
	public Node getRoot() {
		return this.root;
	}
	
	
	/**
	 * This method returns the Document that owns the root node.
	 * 
	 * @return  Document object of the root node.
	 */
	public Document getDocument() {
		// For a root set through setRoot, the whole owning document is serialized, not only that
		// node.
		return getRoot().getOwnerDocument();
	}
	
	
	
	/**
	 * This method is used to generate an XML string representation of the Document held by this object.
	 * 
	 * @return The XML string representation of the Document held by this object.
	 */
	public String toXmlString(boolean omitXMLDeclaration) {
		StringWriter writer = new StringWriter();
		
		try {
			serialize(writer, omitXMLDeclaration);
		} catch (IOException ioe) {
			// On failure, whatever was written so far is still returned, plus a newline.
			logger.log(Level.WARNING, ioe.getMessage(), ioe);
		}
		return writer.toString() + "\n";
	}
	
	
	/**
	 * This method is used to serialize an XML document to a stream.
	 * 
	 * @param out - Writer to which the XML document should be serialized.
	 * @throws  IOException
	 */
	public void serialize(Writer out, boolean omitXMLDeclaration) throws IOException {	
		try {
	        // Use the factory to create a transformer
	        TransformerFactory xformFactory = TransformerFactory.newInstance();
	        Transformer serializer = xformFactory.newTransformer();
	        
	        String omitXMLDeclarationString = "no";
	        if(omitXMLDeclaration) {
	        	omitXMLDeclarationString = "yes";
	        }
	        serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, omitXMLDeclarationString);
	        
	        // Serialize the XML Document to the Writer
	        serializer.transform(new DOMSource(this.getDocument()),
	            new StreamResult(out));
		}
		catch (Exception e) {
			// Every failure, including configuration errors, is reported as an IOException that
			// keeps only the message and drops the cause.
			IOException ioe =new IOException(e.getLocalizedMessage());
			throw ioe;
		}
	}
	
}
