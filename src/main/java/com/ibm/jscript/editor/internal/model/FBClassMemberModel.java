/*
 * Wraps one Descriptor member as a leaf of the libraries tree that never has children. Its tree
 * text comes from getLabel, the member's own toString, so the "()" that getName adds does not
 * appear there.
 */
package com.ibm.jscript.editor.internal.model;

import com.ibm.jscript.JSContext;
import com.ibm.jscript.types.Descriptor;

import java.util.Collections;
import java.util.List;

public class FBClassMemberModel implements IJSElementModel {
	
	private Descriptor.Member jsMember;

	public FBClassMemberModel(Descriptor.Member jsMember) {
		this.jsMember = jsMember;
	}
	
	/* (non-Javadoc)
	 * @see IJSElementModel#getName()
	 */
	public String getName() {
      // For example, a method foo gives "foo()" and a field foo gives "foo".
      if (jsMember instanceof Descriptor.Method) {
         return jsMember.getName()+"()";
      } else 
         return jsMember.getName();
	}
	
	/* (non-Javadoc)
	 * @see IJSElementModel#getMembers()
	 */
	public List getMembers(JSContext jscontext) {
	  return Collections.EMPTY_LIST;	
	}
	
	/* (non-Javadoc)
	 * @see IJSElementModel#hasChildren()
	 */
	public boolean hasChildren(JSContext jscontext) {
	  return false;
	}
	
	public String getLabel() {
		return jsMember.toString();
	}

}
