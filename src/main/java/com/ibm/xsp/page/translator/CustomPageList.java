/*
 * Builds a set, at construction, of the composite file of each composite component definition in
 * the registry's local projects. It then answers exact-match membership queries and lists the
 * names.
 */
package com.ibm.xsp.page.translator;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.registry.FacesCompositeComponentDefinition;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesLibraryFragment;
import com.ibm.xsp.registry.FacesProject;
import com.ibm.xsp.registry.FacesSharableRegistry;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class CustomPageList {

	private Set<String> customPageNames;

	public CustomPageList(FacesSharableRegistry registry) {
		customPageNames = new HashSet<String>();
		findCustomPages(registry);
	}

	private void findCustomPages(FacesSharableRegistry registry) {

		for (FacesProject project : registry.getLocalProjectList()) {
			Iterator fragments = project.getFiles().iterator();
			while (fragments.hasNext()) {
				FacesLibraryFragment fragment = (FacesLibraryFragment) fragments.next();
				for (FacesDefinition def : fragment.getDefs()) {
					if (def instanceof FacesCompositeComponentDefinition) {
						FacesCompositeComponentDefinition compDef = (FacesCompositeComponentDefinition) def;
						// The set drops duplicates, so two definitions naming the same composite
						// file give one entry.
						customPageNames.add(compDef.getCompositeFile());
					}
				}
			}
		}	
	}
	
	public boolean isCustomControlPage(String pageName) {
		return customPageNames.contains(pageName);
	}
	
	/**
	 * The array follows HashSet iteration, so its order is not defined.
	 */
	public String[] getCustomPageNames() {		
		return StringUtil.toStringArray(customPageNames);
	}
}
