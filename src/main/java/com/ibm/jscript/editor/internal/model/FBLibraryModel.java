/*
 * Presents one Registry package as a tree node whose children are FBLibraryClassModel nodes, one
 * for each registered class kept by the filters. Classes are looked up through the runtime's
 * global JSContext, not the context passed in. The advancedOn flag is handed to every child.
 */
package com.ibm.jscript.editor.internal.model;

import com.ibm.designer.runtime.DesignerRuntime;
import com.ibm.jscript.JSContext;
import com.ibm.jscript.types.Registry;

import java.util.ArrayList;
import java.util.List;

public class FBLibraryModel implements IJSElementModel {
	
	private Registry.Package regPackage;
	private final String workplacePkg = "Workplace";
    private final String ignoreList = "WorkplaceBase";
    private boolean advancedOn = false;
	
	public FBLibraryModel(Registry.Package regPackage, boolean advancedOn) {
		this.regPackage = regPackage;
        this.advancedOn = advancedOn;
	}
	
	/* (non-Javadoc)
	 * @see IJSElementModel#getName()
	 */
	public String getName() {
       return regPackage.getName();
	}
	
	/* (non-Javadoc)
	 * @see IJSElementModel#getMembers()
	 */
	public List getMembers(JSContext jscontext) {
	   List list = new ArrayList();
	   Registry.JSClass[] classes = DesignerRuntime.getJSContext().getRegistry().getRegisteredClasses(regPackage);
	   // Only in the package named "Workplace" is the class "WorkplaceBase" left out; a class of
	   // that name in another package is kept.
	   boolean workplace = regPackage.getName().equals(workplacePkg);
       for (int i = 0, ccnt = classes.length; i < ccnt; ++i) {
           if (workplace) {
	           String name = classes[i].getName();
               if (name.equals(ignoreList))	
                   continue;
           }
           // With advancedOn false, a class is dropped when its object is marked advanced.
           if (advancedOn)
        	   list.add(new FBLibraryClassModel(classes[i], advancedOn));
           else if (!classes[i].getObject().isAdvanced())
                   list.add(new FBLibraryClassModel(classes[i], advancedOn));
       }
	   return list;
	}
	
	/* (non-Javadoc)
	 * @see IJSElementModel#hasChildren()
	 */
	public boolean hasChildren(JSContext jscontext) {
	  return true;
	}
	
	public String getLabel() {
		return getName();
	}

}
