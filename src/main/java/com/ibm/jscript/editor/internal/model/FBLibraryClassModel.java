/*
 * Presents one registered class as a tree node whose children are FBClassMemberModel leaves, built
 * from the methods Registry reports for the class's object. The advancedOn flag is fixed at
 * construction; FBLibraryModel passes its own flag down, so the same filter applies here.
 */
package com.ibm.jscript.editor.internal.model;

import com.ibm.jscript.JSContext;
import com.ibm.jscript.types.Descriptor;
import com.ibm.jscript.types.Registry;

import java.util.ArrayList;
import java.util.List;

public class FBLibraryClassModel implements IJSElementModel {
	
	private Registry.JSClass jsClass;
    private boolean advancedOn = false;

	public FBLibraryClassModel(Registry.JSClass jsclass, boolean advancedOn) {
		this.jsClass = jsclass;
        this.advancedOn = advancedOn;
	}
	 
	/* (non-Javadoc)
	 * @see IJSElementModel#getName()
	 */
	public String getName() {
      return jsClass.getName();
	}
	
	/* (non-Javadoc)
	 * @see IJSElementModel#getMembers()
	 */
	public List getMembers(JSContext jscontext) {
      // The list is rebuilt on every call. With advancedOn false, advanced members are skipped, so
      // three methods with one advanced give two children.
      Descriptor.Member[] members = Registry.getMethods(jscontext, jsClass.getObject());
      List childList = new ArrayList();
      for ( int i = 0; i < members.length; i++) {
          if(advancedOn)
              childList.add(new FBClassMemberModel(members[i]));
          else
              if (!members[i].isAdvanced())
                  childList.add(new FBClassMemberModel(members[i]));
      }
	  return childList;	
	}
	
	/* (non-Javadoc)
	 * @see IJSElementModel#hasChildren()
	 */
	public boolean hasChildren(JSContext jscontext) {
	  // Reports children without looking, so the node may expand to an empty list.
	  return true;
	}
	
	public String getLabel() {
		return getName();
	}

}
