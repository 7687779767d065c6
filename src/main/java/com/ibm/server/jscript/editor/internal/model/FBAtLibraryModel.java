/*
 * Exposes the members of an object whose names begin with "@" as leaf nodes under a given name.
 * getMembers sorts all of the object's members first, then keeps only the "@" names, wrapping each
 * in an FBClassMemberModel; every instance reports children, and its label is its name.
 */
package com.ibm.server.jscript.editor.internal.model;

import com.ibm.commons.util.QuickSort;
import com.ibm.jscript.JSContext;
import com.ibm.jscript.types.Descriptor;
import com.ibm.jscript.types.FBSObject;
import com.ibm.jscript.types.Registry;

import java.util.ArrayList;
import java.util.List;

public class FBAtLibraryModel implements IJSElementModel {
	
	private String name;
	private FBSObject atFunctions;
	
	public FBAtLibraryModel(FBSObject atFunctions, String name) {
		this.atFunctions = atFunctions;
		this.name = name; 
	}

	public String getLabel() {
		return getName();
	}

	public List getMembers(JSContext jsContext) {
		List members = new ArrayList(); 
		Descriptor.Member[] atMembers = atFunctions.getMembers(jsContext);
		// Order is member type code ascending, then non-static before static, then name by
		// Registry.compareString; for two members of the same type, a non-static "@Right" comes
		// before a static "@Left".
		QuickSort sorter = new QuickSort.ObjectArray(atMembers) {
			public int compare(Object obj1, Object obj2) {
				Descriptor.Member m1 = (Descriptor.Member) obj1;
				Descriptor.Member m2 = (Descriptor.Member) obj2;
				int difference = m1.getMemberType() - m2.getMemberType();
				if (difference != 0) return difference;
				if (m1.isStatic() != m2.isStatic()) return m1.isStatic() ? 1 : -1;
				return Registry.compareString(m1.getName(), m2.getName());
			}
		};
		sorter.sort();
		for (int i = 0; i < atMembers.length; i++) {			
			if(atMembers[i].getName().startsWith("@")) {
				Descriptor.Member member = atMembers[i];				
				members.add(new FBClassMemberModel(member));
			}
		}
		return members;
	}

	public String getName() {
		return name;
	}

	public boolean hasChildren(JSContext context) {
		return true;
	}

}
