/*
 * Wraps one parsed script object; only functions have members, namely the objects held within
 * them, each wrapped in turn as a JSObjectModel.
 */
package com.ibm.server.jscript.editor.internal.model;

import com.ibm.jscript.JSContext;
import com.ibm.jscript.JavaScriptSourceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JSObjectModel implements IJSElementModel {
	
	private JavaScriptSourceInfo.JSObject jsObject;
	private List membersList;
	
	public JSObjectModel(JavaScriptSourceInfo.JSObject jsObject){
		this.jsObject = jsObject;
	}

	public String getName() {
		return jsObject.getName();
	}

	public List getMembers(JSContext jsContext) {
		if(jsObject instanceof JavaScriptSourceInfo.JSFunction){
			// The list is built once and reused, so hasChildren, which calls getMembers, builds it
			// on its first call.
			if(membersList==null){
				membersList = new ArrayList();
				JavaScriptSourceInfo.JSFunction func = (JavaScriptSourceInfo.JSFunction)jsObject;
				for(int i=0; i<func.getObjectCount();i++){
					JavaScriptSourceInfo.JSObject obj = func.getObject(i);
					membersList.add(new JSObjectModel(obj));
				}
			}
			return membersList;
		}
		// Non-function objects share the immutable empty list, so callers must not add to it.
		return Collections.EMPTY_LIST;
	}

	public boolean hasChildren(JSContext jsContext) {
		if(getMembers(jsContext).size()>0)
			return true;
		else
			return false;
	}

	public String getLabel() {
		return getName();
	}
}
