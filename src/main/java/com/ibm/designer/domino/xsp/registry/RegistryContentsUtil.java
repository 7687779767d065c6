/*
 * Collects groups of registry definitions that the designer offers as choices: simple actions,
 * data sources, converters and validators. Simple actions and data sources are the definitions
 * that RegistryUtil reports as substitutable for a base complex definition in the core namespace.
 * Converters and validators are found by scanning every definition for a Java class assignable to
 * the JSF Converter or Validator type. Each list keeps only tag definitions, in the order the
 * registry returned them. The view-panel and document data-source lists narrow the data-source
 * list further by model class.
 */
package com.ibm.designer.domino.xsp.registry;

import com.ibm.designer.domino.xsp.internal.editors.complex.ComplexPropertiesMetaData;
import com.ibm.designer.domino.xsp.internal.editors.complex.ComplexPropertyCategory;
import com.ibm.xsp.model.DocDataSource;
import com.ibm.xsp.model.TabularDataSource;
import com.ibm.xsp.registry.FacesComplexDefinition;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesRegistry;
import com.ibm.xsp.registry.RegistryUtil;

import java.util.ArrayList;
import java.util.List;

import javax.faces.convert.Converter;
import javax.faces.validator.Validator;

public class RegistryContentsUtil {

	/**
	 * Returns a list of the complex property categories for the SimpleActions complex type
	 * @param registry
	 * @return List
	 */
	public static List<ComplexPropertyCategory> getSimpleActionCategories(FacesRegistry registry){
		// The categories come from metadata built over the base simple-action definition, which is
		// passed on exactly as the lookup returned it.
		FacesComplexDefinition baseActionsDef = getSimpleActionsBaseDefinition(registry);
		ComplexPropertiesMetaData metadata = new ComplexPropertiesMetaData(baseActionsDef, registry);
		return metadata.getCategories();
	}

    public static FacesComplexDefinition getSimpleActionsBaseDefinition(FacesRegistry registry){
    	return registry.findComplex("http://www.ibm.com/xsp/core", "simpleActionInterface");
    }

	public static List<FacesDefinition> getSimpleActions(FacesRegistry registry){
		FacesComplexDefinition baseDef = getSimpleActionsBaseDefinition(registry);
		// A null list from RegistryUtil makes this method return null rather than an empty list,
		// so callers must handle both cases.
		List<FacesDefinition> allChildren = RegistryUtil.getSubstitutableDefinitions(baseDef,registry);
		if (allChildren != null){
			List<FacesDefinition> retChildren = new ArrayList<FacesDefinition>(allChildren.size());
			for (FacesDefinition d:allChildren){
				// Definitions that are not tags are dropped; the rest keep their order.
				if (d.isTag())
					retChildren.add(d);
			}
			return retChildren;
		}
		return null;
	}

	public static FacesComplexDefinition getDataSourceBaseDefinition(FacesRegistry registry){
		return registry.findComplex("http://www.ibm.com/xsp/core", "dataInterface");
	}

	public static FacesComplexDefinition getConverterBaseDefinition(FacesRegistry registry){
		return registry.findComplex("http://www.ibm.com/xsp/core", "converterInterface");
	}

	public static FacesComplexDefinition getValidatorBaseDefinition(FacesRegistry registry){
		return registry.findComplex("http://www.ibm.com/xsp/core", "validatorInterface");
	}

	public static List<FacesDefinition> getConverters(FacesRegistry registry){
		// Every definition in the registry is scanned, and one is kept when its Java class is
		// Converter or a subtype of it.
		List<FacesDefinition> allDefs = registry.findDefs();
		List<FacesDefinition> converters = new ArrayList<FacesDefinition>();
		if (allDefs != null){
			for (FacesDefinition def:allDefs){
				if (Converter.class.isAssignableFrom(def.getJavaClass())){
					converters.add(def);
				}
			}
		}
		// A second pass keeps only tag definitions. When the registry returns no definitions the
		// result is an empty list, unlike getSimpleActions and getDataSources, which return null.
		List<FacesDefinition> retConverters = new ArrayList<FacesDefinition>(converters.size());
		for (FacesDefinition d:converters){
			if (d.isTag())
				retConverters.add(d);
		}
		return retConverters;
	}

	public static List<FacesDefinition> getValidators(FacesRegistry registry){
		// Uses the same two-pass filter as getConverters, testing against the JSF Validator type;
		// no definitions gives an empty list.
		List<FacesDefinition> allDefs = registry.findDefs();
		List<FacesDefinition> validators = new ArrayList<FacesDefinition>();
		if (allDefs != null){
			for (FacesDefinition def:allDefs){
				if (Validator.class.isAssignableFrom(def.getJavaClass())){
					validators.add(def);
				}
			}
		}
		List<FacesDefinition> retValidators = new ArrayList<FacesDefinition>(validators.size());
		for (FacesDefinition d:validators){
			if (d.isTag())
				retValidators.add(d);
		}
		return retValidators;
	}
	
    public static List<FacesDefinition> getDataSources(FacesRegistry registry){
		FacesComplexDefinition baseDef = getDataSourceBaseDefinition(registry);
		// Uses the same substitution lookup and tag filter as getSimpleActions, rooted at the core
		// data interface; a null lookup result gives null.
		List<FacesDefinition> allChildren = RegistryUtil.getSubstitutableDefinitions(baseDef,registry);
		if (allChildren != null){
			List<FacesDefinition> retChildren = new ArrayList<FacesDefinition>(allChildren.size());
			for (FacesDefinition d:allChildren){
				if (d.isTag())
					retChildren.add(d);
			}
			return retChildren;
		}
		return null;
	}
    
    public static List<FacesDefinition> getViewPanelDataSources(FacesRegistry registry){
    	// Starts from the tag-filtered data sources, so a null from getDataSources passes through
    	// as null.
    	List<FacesDefinition> all = getDataSources(registry);
    	if (all != null){
        	List<FacesDefinition> viewPanelDsDefs = new ArrayList<FacesDefinition>(all.size());
        	for (FacesDefinition def:all){
    			// A data source is kept only when its model class is assignable to
    			// TabularDataSource.
    			if (TabularDataSource.class.isAssignableFrom(def.getJavaClass()))
    				viewPanelDsDefs.add(def);
        	}
        	return viewPanelDsDefs;
    	}
    	return null;
    }
    
    public static List<FacesDefinition> getDocumentDataSources(FacesRegistry registry){
    	List<FacesDefinition> all = getDataSources(registry);
    	if (all != null){
        	List<FacesDefinition> docDsDefs = new ArrayList<FacesDefinition>(all.size());
        	for (FacesDefinition def:all){
    			// A data source is kept only when its model class is assignable to DocDataSource.
    			// A class that also implements TabularDataSource appears in both this list and the
    			// view-panel list.
    			if (DocDataSource.class.isAssignableFrom(def.getJavaClass()))
    				docDsDefs.add(def);
        	}
        	return docDsDefs;
    	}
    	return null;
    }
	
	
}
