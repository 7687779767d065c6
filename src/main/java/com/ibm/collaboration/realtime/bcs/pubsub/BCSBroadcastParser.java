/*
 * Extracts publisher, topic, blast, payload, backfire and proxy from a pubsub broadcast XML
 * string. The constructor only keeps the text; parseXML must run before the getters, which return
 * null until then. Each value is the node value of the first child of the first element with that
 * tag, searched in document order. It is an empty string when the tag or child is missing and null
 * when that child is an element. The payload is instead rebuilt as markup when that lookup gives
 * null or blank.
 */
package com.ibm.collaboration.realtime.bcs.pubsub;

import com.ibm.collaboration.realtime.bcs.model.BCSBroadcast;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class BCSBroadcastParser {
	private String	lastError 			= "";
	private String	m_XML				= null;	
	private String 	m_Publisher			= null;
	private String	m_Blast				= null;
	private String	m_Payload			= null;
	private String	m_Backfire			= null;
	private String	m_proxy				= null;
	private String 	m_topic				= null;
	
 	/**
 	 * Builds a BCSBroadcast from a sample message and prints its application queue; it does not
 	 * call this class directly.
 	 */
 	public static void main(String [] args) {
		try {
			BCSBroadcast broadcast = new BCSBroadcast("<pubsub><publisher>broadcaster@pubsub.example</publisher><topic>shotgun/skilltap/everyone</topic><message><shotgun><proxy>user01@mail.example</proxy><blast><![CDATA[Where do I get new drivers for Cisco 340 wireless card?]]></blast><payload><REQ_ID>8809</REQ_ID><REQUESTER>user01@mail.example</REQUESTER></payload><backfire>sash://{dc50be4d-b742-4421-9723-3b44f0611805},{5D8EC9DE-24BC-4B7E-8D5F-87F3AECBCE3C}</backfire></shotgun></message></pubsub>");
			System.out.println(broadcast.getApplicationQueue());
		} catch(Exception e){
			e.printStackTrace();
		}		
	}

	public BCSBroadcastParser(String xml) {
		m_XML = xml; 
	}
	
	/**
	 * @return true if parses the XML ok
	 */
	public boolean parseXML() {
		DocumentBuilderFactory factory;
		DocumentBuilder 	builder;
		Document	 		document;
		
		InputSource source = new InputSource(new StringReader(m_XML));
	    
		try {
		    factory = DocumentBuilderFactory.newInstance();
		    //refuse DTDs so external entities in incoming messages are never resolved
		    try {
		    	factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		    } catch (ParserConfigurationException unsupported) {
		    	// Reached when the factory does not support the DOCTYPE feature; entity references
		    	// are then left unexpanded.
		    	factory.setExpandEntityReferences(false);
		    }
		    builder = factory.newDocumentBuilder();

		} catch (ParserConfigurationException pce) {
			// Factory failures return false without setting lastError, so it keeps its initial
			// empty string.
			return false;
		} catch (FactoryConfigurationError fce) {
			return false;
		}

		try {
		    document = builder.parse(source);
		    Element message = document.getDocumentElement();
		 
			// getElementsByTagName searches the whole tree, so a tag of the same name nested
			// earlier in the document would be matched first.
			m_Publisher = getValueByTagName(message, "publisher");
			m_topic= getValueByTagName(message, "topic");
			m_Blast= getValueByTagName(message, "blast");
			m_Payload= getValueByTagName(message, "payload");
		    
			// getValueByTagName returns the first child's node value; when that child is an
			// element its value is null, and when it is the blank text that indents one it is
			// blank, so the payload is rebuilt as markup. For example,
			// <payload><REQ_ID>8809</REQ_ID></payload> becomes "<REQ_ID>8809</REQ_ID>".
			if (m_Payload == null || m_Payload.trim().length() == 0) {
				//does deep serialization
				Node payloadElement = (Element)message.getElementsByTagName("payload").item(0);
				// Without a payload element, item(0) is null; serializeChildNodes catches the
				// failure and the payload becomes "".
				m_Payload = serializeChildNodes((Element)payloadElement);
			}
			 
			m_Backfire= getValueByTagName(message, "backfire");
			m_proxy= getValueByTagName(message, "proxy");
			 
			
			return true;
		} catch (Exception se) {
			// The message includes the whole input text along with the parser's message.
			lastError = "Error parsing xml: " + m_XML + "\n" + se.getMessage();
			return false;
		}   
	}
	
	/**
	 * Rebuilds an element as start tag, child elements and text, then end tag. Attributes,
	 * comments and CDATA nodes are dropped. Text is appended as decoded, so "&lt;" in the input
	 * comes out as a literal "<".
	 */
	private String serializeNode(Element element) {
		String nValue = null;
		
		try {
			nValue = "<" + element.getNodeName() + ">";
						
			NodeList list = element.getChildNodes();
		    
			for (int index=0;index<list.getLength();index++) {
		        Node node = list.item(index);
		        if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element childElement = (Element)node;
					nValue += serializeNode(childElement);
				} else if (node.getNodeType() == Node.TEXT_NODE) {
					nValue += node.getNodeValue();
				}
			}
			nValue += "</" + element.getNodeName() + ">";
		} catch(Exception e) {}
		
		return nValue;	
	}

	/**
	 * Same walk as serializeNode but without the surrounding tags; an element with no children
	 * gives "".
	 */
	private String serializeChildNodes(Element element) {
		String nValue = "";
		
		try {
			NodeList list = element.getChildNodes();
		    
			for (int index=0;index<list.getLength();index++) {
		        Node node = list.item(index);
		        if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element childElement = (Element)node;
					nValue += serializeNode(childElement);
				} else if (node.getNodeType() == Node.TEXT_NODE) {
					nValue += node.getNodeValue();
				}
			}
		} catch(Exception e) {}
		
		return nValue;	
	}
	
	private String getValueByTagName(Element message, String tagName) {
		String	retVal="";

		try {
			Node publisherElement = (Element)message.getElementsByTagName(tagName).item(0);
		    // Only the first child counts. Mixed content "a<b/>c" gives "a". A CDATA blast, as in
		    // the sample in main, yields its text because a CDATA section's node value is its
		    // content.
		    retVal = publisherElement.getChildNodes().item(0).getNodeValue();
		} catch(Exception e) {}
		
		return retVal;
	}
	
	public String getLastError() {
		return lastError;
	}

	public String getPublisher() {
		return m_Publisher;
	}

	public String getTopic() {
		return m_topic;
	}

	public String getPayload() {
		return m_Payload;
	}
	
	public String getBlast() {
		return m_Blast;
	}	
	public String getBackfire() {
		return m_Backfire;
	}

	public String getProxy() {
		return m_proxy;
	}
}
