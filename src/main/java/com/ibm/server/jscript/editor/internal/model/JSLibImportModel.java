/*
 * Presents a parsed script library as a node whose members are models of the library's top-level
 * objects. The member list is built on first request and cached, so later changes to the library
 * are not picked up; a null source info or library gives an empty list. hasChildren reports false
 * for every instance, even when members exist.
 */
package com.ibm.server.jscript.editor.internal.model;

import com.ibm.jscript.JSContext;
import com.ibm.jscript.JavaScriptSourceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JSLibImportModel implements IJSElementModel {
	
	private JavaScriptSourceInfo jsSourceInfo;
	private List membersList;
	
	public JSLibImportModel(JavaScriptSourceInfo jsSourceInfo){
		this.jsSourceInfo = jsSourceInfo;
	}

	public String getName() {
		return jsSourceInfo.getName();
	}

	public List getMembers(JSContext jsContext) {
		if(jsSourceInfo==null || jsSourceInfo.getLibrary() == null)
			return Collections.EMPTY_LIST;
		
		if(membersList!=null)
			return membersList;
		
		int count = jsSourceInfo.getLibrary().getObjectCount();
		membersList = new ArrayList();
		for(int i=0;i<count;i++){
			com.ibm.jscript.JavaScriptSourceInfo.JSObject member = jsSourceInfo.getLibrary().getObject(i);
			membersList.add(new JSObjectModel(member));
		}
		return membersList;
	}

	public boolean hasChildren(JSContext jsContext) {
		return false;
	}

	public String getLabel() {
		return getName();
	}
}
