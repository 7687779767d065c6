/*
 * Reads a parsed XML document as Tag objects, each wrapping one DOM element, and TextContent
 * values that pair text with the source reference id of its node. Reading starts at getRootTag and
 * goes on through a tag's child iterator, which skips comments and merges neighbouring text and
 * CDATA into one TextContent, or through the attribute and text accessors. A Tag holds nothing but
 * its element and is created anew on every call, so equality and hashing follow the element.
 * xsi:type values are resolved through the element's namespace prefixes and looked up in a
 * FacesRegistry.
 */
package com.ibm.xsp.page.parse;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xml.DOMUtil;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesRegistry;
import com.ibm.xsp.util.DomUtil;
import com.ibm.xsp.util.NullArgumentException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class FacesReader {	
	
	private Document _document;
	
	/**
	 * Parses the stream with DomUtil.parse and delegates; parser and I/O failures propagate as the
	 * declared exceptions.
	 */
	public FacesReader(InputStream input) throws ParserConfigurationException, SAXException, IOException {
	 this( DomUtil.parse(input) );
	}
	/**
	 * A null document is rejected with NullArgumentException, so the other methods use _document
	 * unchecked.
	 */
	public FacesReader(Document doc) {
		_document = doc;		
		if(doc==null){
		 throw new NullArgumentException(Document.class);
		}
	}
	
	/**
	 * Wraps the document element in a new Tag on each call; a document without an element fails in
	 * the Tag constructor.
	 */
	public Tag getRootTag() {
		return new Tag(_document.getDocumentElement());
	}
	
	/**
	 * A child item is either a Tag or a TextContent, and getType lets callers switch on TYPE_TAG
	 * or TYPE_TEXT.
	 */
	public static interface ReaderContent {
	 public static final int TYPE_TAG = 1;
	 public static final int TYPE_TEXT = 2;
	 
	 public abstract int getType();
	 public abstract String getSourceReferenceId();
	}

	/**
	 * Text as the reader assembled it, already trimmed or merged, with the source id of the node
	 * where it starts; either may be null.
	 */
	public static class TextContent implements ReaderContent {
		private String _text;
		private String _sourceReferenceId;
		
		public TextContent(String text,String srcId) {
		  _text = text;
		  _sourceReferenceId = srcId;
		}
		
		public String getSourceReferenceId() {
			return _sourceReferenceId;
		}

		public int getType() {
			return TYPE_TEXT;
		}

		public String getText() {
			return _text;
		}
		
		public String toString() {
		 return _text;
	    }
	}

	/**
	 * The field is package-private, so other classes in this package can reach the DOM node
	 * directly.
	 */
	public static class Tag implements ReaderContent {
		Element _element;
		
		public Tag(Element element) {
			_element = element;
			if(element==null){
			 throw new NullArgumentException(Element.class);
			}
		}
		
		public int getType() {
			return TYPE_TAG;
		}
		
		public String getSourceReferenceId() {
			return DOMUtil.getSourceReferenceId(_element);
		}
		
		/**
		 * Returns null when the named attribute is absent.
		 */
		public String getSourceReferenceId(String attributeName) {
		    Attr attr = _element.getAttributeNode(attributeName);
		    return attr==null? null:DOMUtil.getSourceReferenceId(attr);
		}
				
		public String getNamespacePrefix() {
		 return _element.getPrefix();
		}
		
		public String getNamespaceURI() {
			return _element.getNamespaceURI();
		}
		
		/**
		 * DOM gives null here for elements created without namespace awareness.
		 */
		public String getName() {
			return _element.getLocalName();
		}
		
		public int getAttributeCount() {
			return _element.getAttributes().getLength();
		}
		
		/**
		 * Attributes created without namespace awareness have no local name, so the qualified name
		 * is used instead.
		 */
		public String getAttributeName(int index) {
			Attr attr = (Attr)_element.getAttributes().item(index);
			String name = attr.getLocalName();
			return name!=null? name: attr.getName();
		}
		
		public String getAttributeNamespaceUri(int index) {
		 return ((Attr)_element.getAttributes().item(index)).getNamespaceURI();
		}		
		
		public String getAttributeNamespacePrefix(int index) {
		 return ((Attr)_element.getAttributes().item(index)).getPrefix();
		}
		
		public TextContent getAttribute(int index) {
			Attr attribute = (Attr)_element.getAttributes().item(index);
			String sourceReferenceId = DOMUtil.getSourceReferenceId(attribute);
			String value = attribute.getValue();
			
			return new TextContent(value,sourceReferenceId);
		}
		
		public String getAttributeValue(int index) {
			return ((Attr)_element.getAttributes().item(index)).getValue();
		}
		
		/**
		 * DOM returns an empty string, not null, for an absent attribute, unlike
		 * getAttribute(uri,name) below.
		 */
		public String getAttributeValue(String name) {
			return _element.getAttribute(name);
		}
		
		public String getAttributeValue(String uri,String name) {
		 return _element.getAttributeNS(uri,name);
		}
		
		/**
		 * Get an attribute's value and source reference ID, or null if the attribute is absent
		 * param uri	The attribute's namespace<br>
		 * param name	The attribute's name<br>
		 */
	    public TextContent getAttribute(String uri,String name) {
		    Attr attr = _element.getAttributeNodeNS(uri,name);
			if(attr==null) {
				return null;
			}
			String sourceReferenceId = DOMUtil.getSourceReferenceId(attr);
			String value = attr.getValue();
			return new TextContent(value,sourceReferenceId);
	    }
		
		/**
		 * Any other child, including whitespace text or a comment, gives null: <a> <b/> </a> has
		 * three child nodes, so it yields null.
		 */
		public Tag getUniqueElement() {
			// A single child that is an element is taken as the unique element.
			if(_element.getChildNodes().getLength()==1 && _element.getChildNodes().item(0) instanceof Element) {
				return new Tag((Element)_element.getChildNodes().item(0));
			}
			return null;
		}		
		
		/**
		 * An empty gathered text becomes null, so callers see null both for no text and for empty
		 * text.
		 */
		public TextContent getText() {
			TextContent textValue = getTextValue(_element);
			if(textValue!=null && textValue.getText().length()==0) {
				return null;
			}
			return textValue;
		}
		
		/**
		 * For an element, a single text child is trimmed, a single CDATA child is kept verbatim,
		 * and any other single child or no child gives null. A text, CDATA or attribute node
		 * passed directly is returned alone, trimmed only if it is text.
		 */
		private static TextContent getTextValue(Node node) {
			String srcId = null;
					
			if(node.getNodeType() == Node.ELEMENT_NODE) {
				if (node.hasChildNodes()){
					
					NodeList nl = node.getChildNodes();
					int len = nl.getLength();

					if (len == 1) {  // optimize for a common case: this element has one child
						Node child = nl.item(0);
						srcId = DOMUtil.getSourceReferenceId(child);
						if (child.getNodeType() == Node.TEXT_NODE) {
							return new TextContent(StringUtil.trim(child.getNodeValue()),srcId);
						}
						if (child.getNodeType() == Node.CDATA_SECTION_NODE ) {
							return new TextContent(child.getNodeValue(),srcId);
						}
						return null;
						
					} else {
						// With several children, trimmed text and verbatim CDATA are joined while
						// elements and comments are skipped, so <p>x <b/> y</p> yields "xy".
						StringBuffer buf = new StringBuffer(128);
						srcId = DOMUtil.getSourceReferenceId(nl.item(0));
						String srcIdCd = null;	
						
						for (int i=0; i<len; ++i) {
							Node child = nl.item(i);
							if (child.getNodeType() == Node.TEXT_NODE) {
								String ts = StringUtil.trim(child.getNodeValue());
								if (ts != null) {
									buf.append(ts);
									if(srcIdCd==null){
									    srcIdCd = DOMUtil.getSourceReferenceId(child);
									}								}
							}
							if (child.getNodeType() == Node.CDATA_SECTION_NODE ) {
								String cd = child.getNodeValue();
								if (cd != null) {
									buf.append(cd);
								}								
								if(srcIdCd==null){
								    srcIdCd = DOMUtil.getSourceReferenceId(child);
								}
							}
						}
						// The id of the first text or CDATA child that contributed wins; otherwise
						// the first child's id is kept, even if that child is an element.
						srcId = srcIdCd!=null? srcIdCd:srcId;
						return new TextContent(buf.toString(),srcId);
					}					
				}				
								
			} else if(node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE|| node.getNodeType() == Node.ATTRIBUTE_NODE) {
				 srcId = DOMUtil.getSourceReferenceId(node);
				String value = node.getNodeType()==Node.TEXT_NODE? StringUtil.trim( node.getNodeValue() ) : node.getNodeValue(); 
				return new TextContent(value,srcId);
			}
			return null;
		}
		
		/**
		 * Also true for an element with no children; comments are ignored, while any element,
		 * processing instruction or other node makes it false.
		 */
		public boolean containsJustText(){
			NodeList children = _element.getChildNodes();
			for (int i=0;i<children.getLength();i++){
				switch (children.item(i).getNodeType()) {
				case Node.TEXT_NODE:
				case Node.CDATA_SECTION_NODE:
				case Node.COMMENT_NODE:
					break;
				default:
					return false;
				}
			}
			return true;
		}

		/**
		 * An absent xsi:type reads as an empty string, which has no colon and so gives null, as
		 * does an unprefixed value. The split is at the last colon, and the prefix is resolved in
		 * this element's scope before the registry lookup by namespace and local name.
		 */
		public FacesDefinition getXsiTypeDefinition(FacesRegistry registry) {
	        String typeAttr = _element.getAttributeNS(FacesReader.XSI_NAMESPACE,FacesReader.TYPE);
			int colonPos = typeAttr.lastIndexOf(FacesReader.COLON);
			
			if(colonPos==-1){
			 return null;
			}
			
			String prefix = typeAttr.substring(0,colonPos);			
			String localName = typeAttr.substring(colonPos+1);
			
			String xsiNamespace = DomUtil.getNamespaceForPrefix(_element, prefix);
					
	        return registry.findDef(xsiNamespace, localName);
		}
		
		/**
		 * Parses as above but returns "namespace:localName" without a registry:
		 * xsi:type="xp:button" with xp bound to U gives "U:button", and a null namespace becomes
		 * the text "null" through String.valueOf.
		 */
		public static String getXsiTypeWithNamespace(Element element) {			
			String typeAttr = element.getAttributeNS(FacesReader.XSI_NAMESPACE,FacesReader.TYPE);
			if(typeAttr==null) {
				return null;
			}
			
			int colonPos = typeAttr.lastIndexOf(FacesReader.COLON);
			
			if(colonPos==-1){
			 return null;
			}			
			String prefix = typeAttr.substring(0,colonPos);			
			String typeType = typeAttr.substring(colonPos+1);
			
			String xsiNamespace = DomUtil.getNamespaceForPrefix(element,prefix);
			
			return new StringBuilder(String.valueOf(xsiNamespace)).append(FacesReader.COLON).append(typeType).toString();
		}
		
		/**
		 * Each iterator() call creates a fresh cursor, so one Iterable can serve several for-each
		 * loops.
		 */
		public Iterable<ReaderContent> getChildIterable() {
			return new Iterable<ReaderContent>() {
				public Iterator<ReaderContent> iterator() {
				 return getChildren();
				}
			};
		}
		
		/**
		 * The cursor i indexes the element's live child list, so changing the children during
		 * iteration shifts what is returned.
		 */
		public Iterator<ReaderContent> getChildren() {
			return new Iterator<ReaderContent>() {
				private int i=0;
				
				// Skips every node that is not text, CDATA or an element, such as comments and
				// processing instructions.
				private void toNextNonComment() {
					NodeList nodeList = _element.getChildNodes();
					while(i< nodeList.getLength()) {
						short nodeType = nodeList.item(i).getNodeType();
						if(nodeType == Node.TEXT_NODE || nodeType == Node.CDATA_SECTION_NODE || nodeType == Node.ELEMENT_NODE ) {
						 break;
						}
						i++;
					}
				}
				
				public boolean hasNext() {
					toNextNonComment();					
					 if(i < _element.getChildNodes().getLength()){
					  return true;
					}
					else{
					 return false;
					}
				}
				
				// When exhausted, this throws UnsupportedOperationException rather than
				// NoSuchElementException.
				public ReaderContent next() {
				    if(!hasNext()){
					 throw new UnsupportedOperationException();
					}
				    
				    String text;
				    String srcId = null;				    
					NodeList nodeList = _element.getChildNodes();
					
					Node currentNode = nodeList.item(i++);
					if(currentNode.getNodeType()== Node.ELEMENT_NODE ) {
						return new Tag((Element)currentNode);
					}
					
					// A text run starts here: its id comes from this first node, and its first
					// piece is trimmed if it is text and kept verbatim if it is CDATA.
					srcId = DOMUtil.getSourceReferenceId(currentNode);
					text =  currentNode.getNodeType() == Node.TEXT_NODE? StringUtil.trim(((Text)currentNode).getData()) : ((CDATASection)currentNode).getData();					
					
					StringBuffer sb = new StringBuffer();					
   				    boolean foundElement = false;
				    // Absorbs following text, CDATA and comments into the same item until an
				    // element or other node ends the run, so text "a", a comment, then CDATA "b"
				    // yield one TextContent "ab".
				    while(!foundElement && i < nodeList.getLength()) {
				       	currentNode = nodeList.item(i);
				       	switch(currentNode.getNodeType()) {
						case Node.TEXT_NODE:
						    String text2 =  StringUtil.trim(((Text)currentNode).getData());
							if(text2!=null){
 						        sb.append(text2);
							}
							i++;
							break;
							
						case Node.CDATA_SECTION_NODE:
							String text3 =  ((CDATASection)currentNode).getData();
							if(text3!=null){
 						        sb.append(text3);
							}
							i++;
							break;
							
						case Node.COMMENT_NODE:
							i++;
							break;
							
						default:
							foundElement=true;
							break;
				       	}
				    }
					// If nothing followed, the first piece is returned alone; a blank text node
					// between elements still yields a TextContent, so callers must skip empty text
					// themselves.
					if(sb.length()!=0) {
						sb.insert(0,text);						
					} else {
					 sb = null;
					}
										
				    return new TextContent(sb!=null? sb.toString():text, srcId);
				}
				
				// Does nothing; the DOM is never changed through this iterator.
				public void remove() {
				}				
			};
		}
		
		public String toString() {
			return _element.getLocalName();
		}
		
		/**
		 * Climbs past non-element ancestors; the root element's parent is the Document node, so
		 * the root gets null.
		 */
		public Tag getParentTag() {
			Node parentNode = _element.getParentNode();
			
			while(parentNode!=null){				
				if(parentNode instanceof Element) {
				  return new Tag((Element)parentNode);
				}
				
				parentNode = parentNode.getParentNode();
			}
						
			return null;
		}
		
		/**
		 * Two Tag wrappers of the same DOM node are equal, which matters because every accessor
		 * returns a new Tag.
		 */
		public boolean equals(Object obj) {
			if(obj instanceof Tag) {
			 return ((Tag)obj)._element.equals(_element);
			}
			
			return false;
		}
		
		public int hashCode() {
			return _element.hashCode();
		}
		
		/**
		 * Gives the child's position in the sequence that getChildren produces, or -1 if it is not
		 * a direct child.
		 */
		public int indexOf(Tag c) {
			return indexOfNodeChild(c._element);
		}
		
		public int indexOf(CharacterData t) {
			return indexOfNodeChild(t);
		}
		
		/**
		 * Counts each node with a local name as one item and each run of text and CDATA as one.
		 * Comments leave wasText unchanged, so they neither count nor break a run, matching the
		 * iterator: for children <a/>, text, comment, <b/>, indexOf(b) is 2.
		 */
		private int indexOfNodeChild(Node node) {
			if(node.getParentNode()!=_element) {
				return -1;
			} else {
			 int index=0;
			 boolean wasText=false;
			 
			 for(Node current = _element.getFirstChild();current!=null;current=current.getNextSibling()) {
			 	 if(current==node){
				  return index;				  
				 }
			 	
			 	//index in children items
				if(current.getLocalName()!=null) {
					index++;
					wasText=false;
				}
				//consecutive text and CDATA nodes count as one item
				else if(Node.CDATA_SECTION_NODE==current.getNodeType()) {
					if(!wasText) {
					 index++;
					 wasText=true;
					}
				} else if(Node.TEXT_NODE==current.getNodeType()) { 					
					if(!wasText) {
					  index++;
					  wasText=true;
					}
				} 	
			 }				
			}
			return-1;
		}					
	}
	
	/**
	 * Namespace and attribute name used to read xsi:type; COLON separates its prefix from the
	 * local type name.
	 */
	private static final String XSI_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance";
	private static final String TYPE = "type";
	private static final String COLON = ":";
		
	
	
}
