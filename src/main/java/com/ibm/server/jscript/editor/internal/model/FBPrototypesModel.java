/*
 * Shows every member of a given object, unfiltered and in the order the object returns them, as
 * leaf member models under a given name. A fresh list is built on each getMembers call, and every
 * instance reports children.
 */
package com.ibm.server.jscript.editor.internal.model;

import com.ibm.jscript.JSContext;
import com.ibm.jscript.types.Descriptor;
import com.ibm.jscript.types.FBSObject;

import java.util.ArrayList;
import java.util.List;

public class FBPrototypesModel implements IJSElementModel {
	
	private String name;
	private FBSObject functions;
	
	public FBPrototypesModel(FBSObject functions, String name) {
		this.functions = functions;
		this.name = name; 
	}

	public String getLabel() {
		return getName();
	}

	public List getMembers(JSContext jsContext) {
		List list = new ArrayList();
		Descriptor.Member[] children = functions.getMembers(jsContext);
		for(int i = 0; i < children.length; i++) {
			list.add(new FBClassMemberModel(children[i]));			
		}
		return list;

	}

	public String getName() {
		return name;
	}

	public boolean hasChildren(JSContext context) {
		return true;
	}

}
