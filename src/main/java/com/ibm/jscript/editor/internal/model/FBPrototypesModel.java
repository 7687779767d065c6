package com.ibm.jscript.editor.internal.model;

import com.ibm.jscript.JSContext;
import com.ibm.jscript.types.Descriptor;
import com.ibm.jscript.types.FBSObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 	This class represents the "* from @functions" associated with an object. ie this is the traditional "prototypes" node in the js libraries tree
 */
public class FBPrototypesModel implements IJSElementModel {
	
	private FBSObject functions;
	private String name;
	
	public FBPrototypesModel(FBSObject functions, String name) {
	  this.functions = functions;
	  this.name = name;
	}
	
	/* (non-Javadoc)
	 * @see IJSElementModel#getLabel()
	 */
	public String getLabel() {
      return getName();
	}
	
	/* (non-Javadoc)
	 * @see IJSElementModel#getMembers()
	 */
	public List getMembers(JSContext jscontext) {
      List childList = new ArrayList();
      // Unlike the @functions model, every member is listed, unsorted and with no name filter.
      Descriptor.Member[] members = functions.getMembers(jscontext);
      FBClassMemberModel childmodel;
      for ( int i = 0; i < members.length; i++) {
          childmodel = new FBClassMemberModel(members[i]);
          childList.add(childmodel);
      }
      return childList;
	}
	
	/* (non-Javadoc)
	 * @see IJSElementModel#getName()
	 */
	public String getName() {
	   return name;
	}
	
	/* (non-Javadoc)
	 * @see IJSElementModel#hasChildren()
	 */
	public boolean hasChildren(JSContext jscontext) {
	  // Always true, even when functions has no members.
	  return true;
	}
}
