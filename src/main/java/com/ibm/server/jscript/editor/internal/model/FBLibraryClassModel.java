/*
 * Represents one registered class and lists its methods as leaf member models.
 */
package com.ibm.server.jscript.editor.internal.model;

import com.ibm.jscript.JSContext;
import com.ibm.jscript.types.Descriptor;
import com.ibm.jscript.types.Registry;

import java.util.ArrayList;
import java.util.List;

public class FBLibraryClassModel implements IJSElementModel {

	private Registry.JSClass jsClass;
	/**
	 * When false, methods flagged as advanced are left out of getMembers; when true every method
	 * is listed.
	 */
	private boolean advancedOn = false;
	public FBLibraryClassModel(Registry.JSClass jsClass, boolean advancedOn) {
		this.jsClass = jsClass;
		this.advancedOn = advancedOn;
	}

	public String getName() {
		return jsClass.getName();
	}

	public List getMembers(JSContext jsContext) {
		// Methods come from the registry for the class's descriptor object and keep the order the
		// registry returns.
		Descriptor.Member[] methods = Registry.getMethods(jsContext, jsClass.getObject());
		ArrayList list = new ArrayList();
		for(int i = 0; i < methods.length; i++) {
			if(advancedOn) {
				list.add(new FBClassMemberModel(methods[i]));
			} else {
				if(!methods[i].isAdvanced()) {
					list.add(new FBClassMemberModel(methods[i]));
				}
			}
		}
		return list;

	}

	public boolean hasChildren(JSContext context) {
		return true;
	}

	public String getLabel() {
		return getName();
	}
}
