/*
 * Turns an XML scriptlet description into a list of Scriptlet objects. read walks the root's child
 * elements and readScriplet builds one scriptlet from each of them. readPropertiesInScript then
 * adds any [[name]] placeholder in the script that was not declared as a property element. Texts
 * starting with % are looked up in an optional bundle through getString, and readResource loads
 * the XML from a class loader resource.
 */
package com.ibm.designer.domino.scripting.scriplets;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.util.TDiag;
import com.ibm.commons.util.io.ReaderInputStream;
import com.ibm.commons.xml.DOMUtil;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility operations for the scriplets.
 *
 */
public class ScriptletUtil {
	/**
	 * Parse the scriplets inside an input stream.
	 */
	public static List read(InputStream is, Properties bundleProperties) {
		// Any failure while parsing or building a scriptlet drops the whole list: the exception is
		// printed and the shared immutable empty list is returned instead.
		try {
			List scriplets = new ArrayList();

			Document doc = DOMUtil.createDocument(is);
			Element elt = doc.getDocumentElement();
			NodeList nl = elt.getChildNodes();
			for (int i=0; i<nl.getLength(); i++) {
				Node n = nl.item(i);
				// Every child element of the root counts as a scriptlet whatever its tag name,
				// while text and comments between them are skipped.
				if ( n.getNodeType()==Node.ELEMENT_NODE ) {
					Element e = (Element)n;
					
					Scriptlet scriptlet = readScriplet(e,bundleProperties);
					scriplets.add(scriptlet);
				}
			}
			
			return scriplets;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return Collections.EMPTY_LIST;
	}
	private static Scriptlet readScriplet(Element e,Properties bundleProperties) {
		String name = e.getAttribute("name");
		String category = e.getAttribute("category");
		
		Scriptlet scriptlet = new Scriptlet(getString(category,bundleProperties),getString(name,bundleProperties));
		
		// Now read the properties for this scriplet
		ArrayList properties = new ArrayList();
		NodeList nl = e.getChildNodes();
		for (int i=0; i<nl.getLength(); i++) {
			Node n = nl.item(i);
			if ( n.getNodeType()==Node.ELEMENT_NODE ) {
				Element child = (Element)n;

				if ( StringUtil.equals(child.getNodeName(), "description") ) { // NLS
					scriptlet.setDescription(getString(DOMUtil.getText(child),bundleProperties));
				}
				else
				if ( StringUtil.equals(child.getNodeName(), "script") ) { // NLS
					scriptlet.setScript(getString(DOMUtil.getText(child),bundleProperties));
				}
				else
				if ( StringUtil.equals(n.getNodeName(), "property") ) { // NLS
					// Read the property
					String pname = getString(child.getAttribute("name"),bundleProperties);// NLS
					// Declared names are stored after translation, so a [[...]] placeholder
					// matches a declared property only by its translated text; otherwise a second,
					// string-typed property is added.
					int type = getPropertyType(child.getAttribute("type")); // NLS
					String defaultValue = child.getAttribute("default"); //  NLS
					String editor = child.getAttribute("editor"); // NLS
					String editorParameter = child.getAttribute("editorParameter"); // NLS
					
					properties.add( new Scriptlet.Property(pname,type,defaultValue, editor,editorParameter) );
				}
			}
		}
		
		// Now parse the script to detect the properties
		readPropertiesInScript(properties,scriptlet.getScript());
		// The array is set only when at least one property was declared or found, so a scriptlet
		// with none keeps whatever Scriptlet holds by default.
		if ( properties.size()>0 ) {
			Scriptlet.Property[] props = (Scriptlet.Property[])properties.toArray(new Scriptlet.Property[properties.size()]);
			scriptlet.setProperties( props );
		}
		
		return scriptlet;
	}
	private static String getString(String key,Properties bundleProperties) {
        // Example: with a bundle holding desc=Hello, "%desc" becomes "Hello"; if the bundle lacks
        // the key, maps it to an empty string, or is null, "%desc" is returned unchanged.
        if ( bundleProperties!=null && key.startsWith("%") ) { // NLS support
        	String s = bundleProperties.getProperty( key.substring(1) );
        	if ( StringUtil.isNotEmpty(s) ) {
        		return s;
        	}
        }
        return key;
	}
	// Type codes: 0 = string, 1 = integer, 2 = number, 3 = boolean
	private static int getPropertyType(String type) {
		// Matching is case-insensitive; an absent, empty or unknown type falls back to 0, the
		// string code.
		if ( StringUtil.equalsIgnoreCase(type, "boolean") ) { // NLS
			return 3;
		}
		if ( StringUtil.equalsIgnoreCase(type, "integer") ) { // NLS
			return 1;
		}
		if ( StringUtil.equalsIgnoreCase(type, "number") ) { // NLS
			return 2;
		}
		return 0;
	}
	private static void readPropertiesInScript(List properties, String script) {
		int index=0;
		while (true) {
			// Standard format: [[pname]]
			index = script.indexOf("[[",index);  // NLS
			if ( index<0 ) {
				break;
			}
			// Each pass takes the first ]] after the next [[, and a [[ with no closing ]] ends the
			// scan. Example: "Hi [[who]], [[n]] [[who]]" yields who and n, the repeated who being
			// skipped by addProperties.
			int index2 = script.indexOf("]]",index);  // NLS
			if ( index2<0 ) {
				break;
			}
			
			String pname = script.substring(index+2,index2);
			addProperties(properties,pname);
			// Resuming after the closing brackets keeps a placeholder from being read twice;
			// "[[]]" still yields a property with an empty name.
			index=index2+2;
		}
	}
	private static void addProperties(List properties,String name) {
		for (int i=0, size=properties.size(); i<size; i++) {
			if ( StringUtil.equals( ((Scriptlet.Property)properties.get(i)).getName(),name ) ) {
				return; // already exist
			}
		}
		// Properties found only in the script get type 0 (string) and no default, editor or editor
		// parameter.
		properties.add( new Scriptlet.Property(name,0,null, null,null) );
	}
	/**
	 * Read a scriplets file from a resource
	 * @param path resource path
	 * @return a list of {@link Scriptlet}
	 */
	public static List readResource(ClassLoader cl,String path) {
		try {
	        InputStream is = cl.getResourceAsStream(path);
	        // A missing resource gives an empty list; no bundle is passed, so %-prefixed values
	        // stay literal.
	        if ( is!=null ) {
	        	return read(is,null);
	        }
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return Collections.EMPTY_LIST;
	}
	
	/**
	 * Send debug information on the scriptlet to the Eclipse console
	 * @param scriplets the list of {@link Scriptlet} to trace
	 */
	public static void dump(List scriplets) {
		for (Iterator ite=scriplets.iterator(); ite.hasNext(); ) {
			Scriptlet s = (Scriptlet)ite.next();
			TDiag.trace("-> Scriptlet: {0}, {1}", new Object[]{s.getCategory(), s.getName()} ); // NLS
			TDiag.trace("    Context: {0}", new Object[]{s.getContext()}); // NLS
			TDiag.trace("    Description: {0}", new Object[]{s.getDescription()} ); // NLS
			TDiag.trace("    Script: {0}", new Object[]{s.getScript()} ); // NLS
		}
	}

	public static void main(String[] args) {
		// Sample input with two scriptlets, the first in the nested category a/b, parsed and
		// traced as a quick check.
		String s = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+"<scriplets>"
			+"  <scriplet name='sc1' category='a/b' context='c1,c2'>"
			+"    <description>desc1</description>"
			+"    <script>My script 1</script>"
			+"  </scriplet>"
			+"  <scriplet name='sc2' category='c' context='c0'>"
			+"    <description>desc2</description>"
			+"    <script>My script 2</script>"
			+"  </scriplet>"
			+"</scriplets>"
		;
		try {
			InputStream is = new ReaderInputStream( new StringReader(s),"UTF-8"); 
			List scriplets = read(is,null);
			dump(scriplets);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
