/*
 * Looks up a named element among the direct children of a DOM node or in a node list. One variant
 * also requires the fixed core namespace and the other accepts any namespace or none. Both scan
 * from the end and return null when the input is null or nothing matches.
 */
package com.ibm.designer.domino.xsp.utils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XFacesNodeFinder {

	  public static Element findElement(Node node, String localName){
	    if( node == null )
	     return null;
	    return findElement( node.getChildNodes(), localName );
	  }

	  public static Element findElementIgnoreNamespace(Node node, String localName){
	    if( node == null )
	     return null;
	    return findElementIgnoreNamespace( node.getChildNodes(), localName );
	  }

	  public static Element findElement(NodeList nl, String localName){
	    if( nl == null )
	    	return null;
	    // go backwards, so the last matching element wins
	    int l = nl.getLength();
	    for( int i=l-1;i>=0;i-- ){
	      Node node = nl.item(i);
	      // Nodes built without namespace support have no namespace URI or local name, so they
	      // never match here. A null localName argument throws instead of matching.
	      if("http://www.ibm.com/xsp/core".equals( node.getNamespaceURI() ) &&
	    	localName.equals( node.getLocalName() ) &&
	        node.getNodeType()==Node.ELEMENT_NODE
	    	){
	        return (Element) node;
	      }
	    }
	    return null;
	  }
	  
	  public static Element findElementIgnoreNamespace(NodeList nl, String localName){
	    if( nl == null )
	      return null;

	    // go backwards, so the last matching element wins
	    int l = nl.getLength();
	    for( int i=l-1;i>=0;i-- ){
	      Node node = nl.item(i);
	      if(localName.equals( node.getLocalName() ) &&
	    	node.getNodeType()==Node.ELEMENT_NODE
	    	){
	        return (Element) node;
	      }
	    }
	    return null;
	  }
}
