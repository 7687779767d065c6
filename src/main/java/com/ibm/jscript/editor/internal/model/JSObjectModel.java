package com.ibm.jscript.editor.internal.model;

import com.ibm.jscript.JSContext;
import com.ibm.jscript.JavaScriptSourceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class is the presentation model for a js library element (function, variable, etc)
 *
 */
public class JSObjectModel implements IJSElementModel {
	
	private JavaScriptSourceInfo.JSObject jsObject;
	private List membersList;
	
	
	public JSObjectModel(JavaScriptSourceInfo.JSObject jsobject) {
		this.jsObject = jsobject;
	}

	/* (non-Javadoc)
	 * @see IJSElementModel#getName()
	 */
	public String getName() {
        return jsObject.getName();
	}
	
	/* (non-Javadoc)
	 * @see IJSElementModel#getMembers()
	 */
	public List getMembers(JSContext jscontext) {
		// function members are collected once but are not shown in the tree
		if (this.jsObject instanceof JavaScriptSourceInfo.JSFunction && this.membersList == null) {
			JavaScriptSourceInfo.JSFunction jsFunction = (JavaScriptSourceInfo.JSFunction)this.jsObject;
			membersList = new ArrayList();
			for (int i=0; i< jsFunction.getObjectCount(); i++) {
				JavaScriptSourceInfo.JSObject jsObject = jsFunction.getObject(i);
				JSObjectModel jsObjectModel = new JSObjectModel(jsObject);
				membersList.add(jsObjectModel);
			}
		}
	  // Always empty, so hasChildren is always false and no element of a library has children in
	  // the tree.
	  return Collections.EMPTY_LIST;
	}
	
	/* (non-Javadoc)
	 * @see IJSElementModel#hasChildren()
	 */
	public boolean hasChildren(JSContext jscontext) {
		if (getMembers(jscontext).size() > 0) return true;
		else return false;
	}
	
	public String getLabel() {
		return getName();
	}

}
