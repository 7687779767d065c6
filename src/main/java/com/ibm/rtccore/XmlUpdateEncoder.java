/*
 * Writes updates as XML text and reads an XML scratch pad back into a DefaultUpdate. encode emits
 * an update element stamped with the update's timestamp. Inside it goes one container element for
 * each container that has operations, and one element per operation, named after the operation and
 * carrying its key and escaped value. decode parses with XmlFragment and takes the session id from
 * the root's sid attribute. It then has buildOperationsForContainer turn each container's
 * supported operation children into OperationMementos. decode also reads type and time attributes
 * from each container.
 */
package com.ibm.rtccore;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class XmlUpdateEncoder implements UpdateEncoder {

	private static final String SESSION_ID_ELEMENT_NAME = "sid";
	private static final String UPDATE_ELEMENT_NAME = "update";
	private static final String CONTAINER_ELEMENT_NAME = "container";
	private static final String CONTAINER_NAME_ATTRIBUTE = "name";
	private static final String CONTAINER_TYPE_ATTRIBUTE = "type";
	private static final String UPDATE_TIMESTAMP_ATTRIBUTE_NAME  = "timestamp";
	private static final String OPERATION_KEY_ATTRIBUTE  = "key";
	private static final String TIMESTAMP_ATTRIBUTE = "time";

	
	public XmlUpdateEncoder() {
		super();
	}


	/**
	 * Encode an update in xml format
	 * {@inheritDoc}
	 */
	@Override
	public String encode(Update update) throws IOException {
		StringBuffer sb = new StringBuffer();
		// Example: a timestamp of 1500 opens the output with <update timestamp="1500"> followed by
		// a newline; 0 is still written as "0".
		String ts = update.getTimestamp()+"";
		encodeElementStart(UPDATE_ELEMENT_NAME, UPDATE_TIMESTAMP_ATTRIBUTE_NAME, ts, sb);
		sb.append("\n");
		List<String> containerNames = update.getContainerNameList();
		Iterator<String> containers = containerNames.iterator();
		while (containers.hasNext()) {
			String containerName = containers.next();
			List<OperationMemento> operations = update.getOperationsForContainer(containerName);
			encodeContainer(containerName, operations, sb);
		}
		encodeElementEnd(UPDATE_ELEMENT_NAME, sb);
		return sb.toString();
	}


	/**
	 * Decode a scratch pad into an update.
	 */
	@Override
	public List<DefaultUpdate> decode(String scratchPad) throws IOException {
		XmlFragment xml = new XmlFragment();
		xml.parse(new InputSource(new StringReader(scratchPad)));
		
		Node rootNode = xml.getRoot();
		// The scratch pad must parse, and its root must carry a sid attribute. The returned list
		// always holds exactly one update.
		Node scNode = rootNode.getAttributes().getNamedItem(SESSION_ID_ELEMENT_NAME);
		String sid = scNode.getNodeValue();
		
		DefaultUpdate update = new DefaultUpdate(sid);
		
		Iterator<Node> containers = xml.getNamedChildNodes(rootNode, CONTAINER_ELEMENT_NAME);
		while (containers.hasNext()) {
			Node containerRootNode = containers.next();
			buildOperationsForContainer(xml, containerRootNode, update);
		}
		List<DefaultUpdate> mementos = new ArrayList<DefaultUpdate>();
		mementos.add(update);
		return mementos;
	}
	
	/**
	 * Build an update
	 * @param xml
	 * @param containerRootNode
	 * @param update
	 */
	public void buildOperationsForContainer(XmlFragment xml, Node containerRootNode, DefaultUpdate update) {
		if (containerRootNode == null) return;
		// Only children whose element names appear in the update's supported operation list become
		// operations; all other children are skipped.
		Iterator<Node> operations = xml.getNamedChildNodes(containerRootNode, update.getSupportedOperationList());
		while (operations.hasNext()) {
			Node operationNode = operations.next();
			// Container name and type are read again for each operation. Both attributes are
			// required, as is the time attribute parsed below.
			String containerName = containerRootNode.getAttributes().getNamedItem(CONTAINER_NAME_ATTRIBUTE).getNodeValue();
			String containerType = containerRootNode.getAttributes().getNamedItem(CONTAINER_TYPE_ATTRIBUTE).getNodeValue();
			String operation = operationNode.getNodeName();
			String key = "";
			// the key attribute is optional
			if (operationNode.getAttributes().getNamedItem(OPERATION_KEY_ATTRIBUTE) != null) {
				key = operationNode.getAttributes().getNamedItem(OPERATION_KEY_ATTRIBUTE).getNodeValue();
			}
			String value = null;
			// The value is the first child's node value, which is the text of an element holding
			// only text; an empty element gives null.
			if (operationNode.getFirstChild() !=null) {
				value = operationNode.getFirstChild().getNodeValue();
			}
			// A non-numeric time attribute makes Long.parseLong throw NumberFormatException.
			long timestamp = Long.parseLong(containerRootNode.getAttributes().getNamedItem(TIMESTAMP_ATTRIBUTE).getNodeValue());
			update.addOperation(new OperationMemento(containerName, containerType, operation, key, value, timestamp));			
		}
	}
	
	protected void encodeContainer(String containerName, List<OperationMemento> operations, StringBuffer xml) {
			
		// A container with no operations writes nothing, not even an empty container element.
		if (operations.size()>0) {
			encodeElementStart(CONTAINER_ELEMENT_NAME, CONTAINER_NAME_ATTRIBUTE, containerName, xml);
			xml.append("\n");
			
			Iterator<OperationMemento> mementos = operations.iterator();
			while (mementos.hasNext()) {
				OperationMemento memento = mementos.next();
				encodeOperation(memento, xml) ;
			}
			encodeElementEnd(CONTAINER_ELEMENT_NAME, xml);
		}
	}
	
	protected void encodeOperation(OperationMemento memento, StringBuffer xml ) {
		// Example: operation "add" with key "k1" and value "a<b" is written as <add
		// key="k1">a&lt;b</add> plus a newline. An empty key omits the attribute, and decode reads
		// that back as the empty key.
		encodeElementStart(memento.getOperationName(), OPERATION_KEY_ATTRIBUTE, memento.getKey(), xml);
		// The value is appended with markup characters escaped. A null value is written as the text "null".
		xml.append(escapeText(memento.getValue()));
		encodeElementEnd(memento.getOperationName(), xml);
	}

	private static String escapeText(String text) {
		if (text == null) return null;
		// The ampersand is replaced first. Done later, it would turn the &lt; and &gt; just
		// produced into &amp;lt; and &amp;gt;.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	
	protected  void encodeElementStart(String elementName, String attributeName, String attributeValue, StringBuffer xml) {
		xml.append("<");
		xml.append(elementName);
		// The attribute is left out when its value is null or empty, so the element is written
		// bare, for example <remove>.
		if (attributeValue != null && !attributeValue.equals("")) {
			xml.append(" ");
			xml.append(attributeName);
			xml.append("=\""+attributeValue+"\"");
		}
		xml.append(">");
	}

	protected  void encodeElementEnd(String elementName, StringBuffer xml) {
		xml.append("</");
		xml.append(elementName);
		// The trailing newline puts each closing tag, and so each operation element, on its own
		// line.
		xml.append(">\n");
	}
}
