/*
 * Turns a node chosen in a schema tree into an EL value binding such as #{doc.name}. parseItemNode
 * walks from the chosen item up to the root and prepends each item name. A name that is a Java
 * identifier joins with a dot, while any other name becomes a ['quoted'] segment. getValue then
 * prefixes the var given to the constructor and wraps the result in #{ }.
 */
package com.ibm.designer.domino.xsp.api.published;

import com.ibm.commons.swt.controls.CTreeCombo;
import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xsd.SchemaTreeContent;

public class ELPathSerializer implements CTreeCombo.IPathSerializer {

	private String _var = null;
	/**
	 * When true, an item name holding parentheses is cut down to the text between its last "(" and
	 * last ")".
	 */
	private boolean _viewDs = false;
	
	public ELPathSerializer(String var) {
		_var = var;
	}

	public ELPathSerializer(String var, boolean viewDs) {
		this(var);
		_viewDs = viewDs;
	}

	public String getValue(Object obj) {
		if (obj instanceof SchemaTreeContent.ItemNode) {
			SchemaTreeContent.ItemNode itemNode = (SchemaTreeContent.ItemNode) obj;
			String el = parseItemNode(itemNode);
			
			// A var without a dot gets a "." before the path, unless the path starts with "[". A
			// var that contains a dot has the path appended directly. For example, var "doc" with
			// path "name" gives #{doc.name}, and with path "['first name']" it gives #{doc['first
			// name']}.
			if(_var != null && _var.length() > 0) {
				if (_var.indexOf(".") == -1) {
					if(StringUtil.isNotEmpty(el)) {
						if ('[' != el.charAt(0)) {
							el = _var + "." + el;
						}
						else {
							el = _var + el;
						}
					} 
					else {
						el = _var + "." + el;
					}
				}
				else {
					el = _var + el;
				}
			}
			
			el = "#{"+el+"}";
			
			return el;
		}
		// Any object that is not an ItemNode serializes to an empty string.
		return "";
	}

	/**
	 * The path is built right to left because the walk goes from leaf to root. For example, with
	 * leaf "city" under "home address", the first pass gives "city". The second pass, seeing a
	 * name that is not an identifier, gives ".city", then "'].city", then "home address'].city",
	 * and finally "['home address'].city". Items with an empty name add nothing.
	 */
	private String parseItemNode(SchemaTreeContent.ItemNode itemNode) {
		SchemaTreeContent.Node node = itemNode;
		StringBuffer ret = new StringBuffer();

		while (node != null) {
			if (node instanceof SchemaTreeContent.ItemNode) {
				String itemName = ((SchemaTreeContent.ItemNode) node).getItemName();
				if (!StringUtil.isEmpty(itemName)) {
					//clean up the itemName from the right-to-left mark
					itemName = itemName.replaceAll("\u200f","");
					if (_viewDs && itemName.lastIndexOf("(")>-1 && itemName.lastIndexOf(")")>-1) {
						itemName = itemName.substring(itemName.lastIndexOf("(")+1, itemName.lastIndexOf(")"));
					}
					
					boolean isJavaVaraible = isJavaIdentifier(itemName);
					
					if (isJavaVaraible) {
						if (ret.length() > 0)
							ret.insert(0, '.');
					} else {
						if (ret.length() > 0 && ret.charAt(0) != '[')
							ret.insert(0, '.');
						ret.insert(0, ']');
						ret.insert(0, '\'');
					}
					
					ret.insert(0, itemName);
					if(!isJavaVaraible){
						ret.insert(0, '\'');
						ret.insert(0, '[');
					}
				}
			}
			node = node.getParent();
		}
		return ret.toString();
	}
	
	/**
	 * The first character must be an identifier start and every later character an identifier
	 * part, so "my-field" fails at the hyphen.
	 */
	private boolean isJavaIdentifier(String itemName) {
		if (StringUtil.isNotEmpty(itemName)) {
			int length = itemName.length();
			if (!Character.isJavaIdentifierStart(itemName.charAt(0))) return false;
			for (int i = 1; i < length; i++) {
				if (!Character.isJavaIdentifierPart(itemName.charAt(i)))
					return false;
			}
			return true;
		}
		return true;
	}


}
