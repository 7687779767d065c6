/*
 * Wraps one descriptor member as a leaf node with no members. Its name gets "()" appended for
 * methods and constructors, so "getTime" becomes "getTime()", while its label is the member's own
 * toString text.
 */
package com.ibm.server.jscript.editor.internal.model;

import com.ibm.jscript.JSContext;
import com.ibm.jscript.types.Descriptor;

import java.util.Collections;
import java.util.List;

public class FBClassMemberModel implements IJSElementModel {

	private Descriptor.Member jsMember;

	public FBClassMemberModel(Descriptor.Member jsMember) {
		this.jsMember = jsMember;
	}

	public String getName() {
		if(jsMember instanceof Descriptor.Method){
			return jsMember.getName() + "()";
		}else if( jsMember instanceof Descriptor.Constructor){
			return jsMember.getName() + "()";
		}else{
			return jsMember.getName();
		}
	}

	public List getMembers(JSContext jsContext) {
		return Collections.EMPTY_LIST;
	}

	public boolean hasChildren(JSContext jsContext) {
		return false;
	}

	public String getLabel() {
		return jsMember.toString();
	}
}
