/*
 * Represents a registry package and lists its registered classes as class models, passing its
 * advanced flag down so the same filter applies to their methods.
 */
package com.ibm.server.jscript.editor.internal.model;

import com.ibm.designer.runtime.DesignerRuntime;
import com.ibm.jscript.JSContext;
import com.ibm.jscript.types.Registry;

import java.util.ArrayList;
import java.util.List;

public class FBLibraryModel implements IJSElementModel {

	private Registry.Package regPackage;
	/**
	 * Together with ignoreList, a class named "WorkplaceBase" is skipped only inside the package
	 * named "Workplace"; the same class name in other packages is still listed.
	 */
	private final String workplacePkg = "Workplace";
	private final String ignoreList = "WorkplaceBase";
	private boolean advancedOn = false;
	
	public FBLibraryModel(Registry.Package regPackage, boolean advancedOn) {
		this.regPackage = regPackage;
		this.advancedOn = advancedOn;
	}

	public String getName() {
		return regPackage.getName();
	}


	public List getMembers(JSContext jsContext) {
		List list = new ArrayList();
		// Classes are looked up through the designer runtime's shared context, not through the
		// jsContext argument.
		Registry.JSClass[] jsClasses = DesignerRuntime.getJSContext().getRegistry().getRegisteredClasses(regPackage);

		boolean isWorkplacePkg = regPackage.getName().equals(workplacePkg) ? true:false;

		for(int i = 0; i < jsClasses.length; i++) {
			if(isWorkplacePkg && jsClasses[i].getName().equals(ignoreList)) {
				continue;
			}
			
			if(advancedOn) {
				list.add(new FBLibraryClassModel(jsClasses[i], advancedOn));
			} else {
				if(!jsClasses[i].getObject().isAdvanced()) {
					list.add(new FBLibraryClassModel(jsClasses[i], advancedOn));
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
