package com.ibm.jscript.editor.internal.model;

import com.ibm.commons.util.QuickSort;
import com.ibm.jscript.JSContext;
import com.ibm.jscript.types.Descriptor;
import com.ibm.jscript.types.FBSObject;
import com.ibm.jscript.types.Registry;

import java.util.ArrayList;
import java.util.List;

/**
 * 	This class represents the @functions model in the js libraries tree
 */
public class FBAtLibraryModel implements IJSElementModel {
	
	private FBSObject atFunctions;
	private String name;

	public FBAtLibraryModel(FBSObject atFunctions, String name) {
	  this.atFunctions = atFunctions;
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
      // The array is sorted in place, so the copy kept in final members is the sorted order used
      // below.
      final Descriptor.Member[] members = atFunctions.getMembers(jscontext);
      new QuickSort.ObjectArray(members) {
			public int compare(Object o1, Object o2) {
				// The result of this method is an integer <0 if o1 is less than
				// o2, 0 if o1 is equal to o2, or an integer >0 if o1 'is
				// greater than' o2. We can do a quick subtraction if the two
				// integers we're comparing are already ascending on entry

				Descriptor.Member m1 = (Descriptor.Member) o1;
				Descriptor.Member m2 = (Descriptor.Member) o2;

				int difference;
				// Ordering: member type ascending, then non-static before static, then name. The
				// subtraction cannot overflow only while member type values stay small.
				if ((difference = m1.getMemberType() - m2.getMemberType()) != 0) {
					return difference;
				}
				if (m1.isStatic() != m2.isStatic()) {
					return m1.isStatic() ? +1 : -1;
				}
				
				return Registry.compareString(m1.getName(), m2.getName());
			}
		}.sort();
      FBClassMemberModel childmodel;
      for ( int i = 0; i < members.length; i++) {
         // Only names starting with "@" are listed, so any other members of the same object are
         // left out.
         if (members[i].getName().startsWith("@")) {
         	childmodel = new FBClassMemberModel(members[i]);
            childList.add(childmodel);
         }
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
	  // Always reports children without building them, so a node may expand to nothing.
	  return true;
	}

}
