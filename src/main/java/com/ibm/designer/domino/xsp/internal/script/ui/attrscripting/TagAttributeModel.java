/*
 * Keeps one attribute of a DOM tag element in step with script text typed in an editor, adding or
 * stripping the binding wrapper "#{javascript:" or "#{xpath:" plus "}". setAttributeValue takes
 * bare text from an IScriptContent, wraps it according to its language part, and then updates,
 * creates or removes the attribute. getAttributeValue unwraps the stored value according to _type.
 * Only getType updates _type, so call getType first when the attribute may have changed kind.
 */
package com.ibm.designer.domino.xsp.internal.script.ui.attrscripting;

import com.ibm.designer.domino.scripting.IScriptContent;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TagAttributeModel {
	
	/**
	 * Null until the tag has the attribute; it is cached again whenever setAttributeValue creates
	 * or removes the attribute.
	 */
	private Node _attribute = null;
	private Node _tag = null;
	
	public static final int TYPE_JS = 0;
	public static final int TYPE_XPATH = 1;
	public static final int TYPE_EL = 2;
	
	/**
	 * Read by getAttributeValue to pick the unwrap; it stays TYPE_JS until getType finds an XPath
	 * prefix.
	 */
	private int _type = TYPE_JS;
	private String _attrName = "value";
	/**
	 * Last bare text written, kept before wrapping so that an unchanged edit can be skipped.
	 */
	private String _oldValue = null;
	
	public TagAttributeModel(String attrName, Node tag, Node attribute){
		_attribute = attribute;
		_tag = tag;
		_attrName = attrName != null ? attrName : _attrName;
	}
	
	public void setAttributeValue(IScriptContent scriptContent){
		String newValue = null;
		newValue = scriptContent.getPart("text");
		// An empty script counts as null, so clearing the editor removes the attribute.
		newValue = (newValue != null && newValue.length() == 0)? null : newValue;
		
		// The check needs a non-null _oldValue, so a repeated null still reaches the removal
		// branch.
		if(_oldValue != null && _oldValue.equals(newValue)) return;
		
		_oldValue = newValue;
		
		if(newValue != null && newValue.length() > 0){
			// Text in any other language is stored without a wrapper.
			if(scriptContent.getPart("language").equals("com.ibm.designer.domino.scripting.javascript")) {
				newValue =  addJSSymbols(newValue);
			} else if(scriptContent.getPart("language").equals("com.ibm.workplace.designer.ide.xpath.editor")){
				newValue = addXPSymbols(newValue);
			}
		}
		// Three outcomes: overwrite an attribute that exists, create a missing one, or remove it
		// when the value is null.
		if(_attribute != null && newValue != null){
			_attribute.setNodeValue(newValue);
		} else if(newValue != null){
			((Element)_tag).setAttribute(_attrName, newValue);
			// Caches the new node so that later edits go through setNodeValue.
			_attribute = ((Element)_tag).getAttributeNode(_attrName);
		} else if(newValue == null){
			((Element)_tag).removeAttribute(_attrName);
			_attribute = null;
		}
	}
	
	public String getAttributeValue(){
		if(_attribute != null){
			if(_type == TYPE_JS){
				return removeJSSymbols(_attribute.getNodeValue());
			} else if(_type == TYPE_XPATH){
				return removeXPSymbols(_attribute.getNodeValue());
			}
		}
		return null;
	}
	
	public int getType(){
		// If the text has neither prefix, _type keeps its previous value, starting at TYPE_JS; the
		// JavaScript prefix wins when both appear.
		if(_attribute != null){
			String attrText = _attribute.getNodeValue();
			if(attrText != null){
				if(attrText.indexOf(JS_PREFIX) != -1){
					_type = TYPE_JS;
				} else if(attrText.indexOf(XP_PREFIX) != -1){
					_type = TYPE_XPATH;
				}
			}
		}
		return _type;
	}
	
	private static final String JS_PREFIX = "#{javascript:";
	private static final String XP_PREFIX = "#{xpath:";
	private static final String SUFFIX = "}";
	
	private String addJSSymbols(String attrValue){
		String newVal = attrValue;
		if(attrValue != null){
			if( ! attrValue.startsWith(JS_PREFIX)){
				// "a" becomes "#{javascript:a}"; a value that already starts with the prefix is
				// returned as is.
				newVal = JS_PREFIX + attrValue + SUFFIX;
			}
		}
		return newVal;
	}
	
	/**
	 * "#{javascript:if(a){b}}" yields "if(a){b}"; text without both the prefix and a brace is
	 * returned unchanged.
	 */
	private String removeJSSymbols(String attrValue){
		if(attrValue != null){
			if(attrValue.indexOf(JS_PREFIX) != -1 && attrValue.indexOf(SUFFIX) != -1){
				// the closing brace of the binding is the last one; the script itself may contain braces
				attrValue = attrValue.substring(attrValue.indexOf(JS_PREFIX) + JS_PREFIX.length(),attrValue.lastIndexOf(SUFFIX));
			}
		}
		return attrValue;
	}
	
	private String addXPSymbols(String attrValue) {
		String newVal = attrValue;
		if(attrValue != null){
			if( ! attrValue.startsWith(XP_PREFIX)){
				newVal = XP_PREFIX + attrValue + SUFFIX;
			}
		}
		return newVal;
	}
	
	private String removeXPSymbols(String attrValue){
		if(attrValue != null){
			if(attrValue.indexOf(XP_PREFIX) != -1 && attrValue.indexOf(SUFFIX) != -1){
				// Same as the JavaScript case: "#{xpath:/a[b]}" yields "/a[b]".
				attrValue = attrValue.substring(attrValue.indexOf(XP_PREFIX) + XP_PREFIX.length(),attrValue.lastIndexOf(SUFFIX));
			}
		}
		return attrValue;
	}
}
