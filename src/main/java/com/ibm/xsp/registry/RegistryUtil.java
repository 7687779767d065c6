package com.ibm.xsp.registry;

import com.ibm.xsp.registry.types.FacesSimpleTypes;
import com.ibm.xsp.util.NullArgumentException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utilities functions that do NOT require best practice understanding to use.
 */
public class RegistryUtil {

    public static boolean isPrimitive(FacesSimpleProperty property) {        
        // Check the argument
        if(property==null) {
            throw new NullArgumentException(FacesSimpleProperty.class);
        }
        // Check the type
        return FacesSimpleTypes.isPrimitive(property.getType());
    }

    public static boolean isPrimitiveObject(FacesSimpleProperty property) {        
        // Check the argument
        if(property==null) {
            throw new NullArgumentException(FacesSimpleProperty.class);
        }
        // Check the type
        return FacesSimpleTypes.isPrimitiveObject(property.getType());
    }


    public static boolean isGeneric(FacesSimpleProperty property) {
        // Check the argument
        if(property==null) {
            throw new NullArgumentException(FacesSimpleProperty.class);
        }
        // Check the type
        return FacesSimpleTypes.isGeneric(property.getType()); 
    }

    public static FacesProject getProject(FacesDefinition facesDefinition) {
        // A definition with no file yields a null project; a null definition throws.
        FacesLibraryFragment file = facesDefinition.getFile();
        if(file==null) {
            return null;
        }
        return file.getProject();
    }

    public static FacesRegistry getRegistry(FacesDefinition facesDefinition) {
        FacesLibraryFragment file = facesDefinition.getFile();
        if(file==null) {
            return null;
        }
        FacesProject project = file.getProject();
        if(project==null) {
            return null;
        }
        return project.getRegistry();
    }
    
    
    public static boolean isItemPrimitive(FacesContainerProperty p) {
        FacesProperty item = p.getItemProperty();
        if(item instanceof FacesSimpleProperty) {
            // Check the type
            return FacesSimpleTypes.isPrimitive(((FacesSimpleProperty)item).getType());
        }
        return false;
    }
    
    
    public static FacesComplexDefinition getComplexParent(FacesComplexDefinition def) {
        return (FacesComplexDefinition)def.getParent();
    }

    public static FacesComponentDefinition getComponentParent(FacesComponentDefinition def) {
        return (FacesComponentDefinition)def.getParent();
    }
    
    // returns all known definitions which are derived from the Definition (including the definition)
    // when the Definition is null, returns a new empty list
    public static List<FacesDefinition> getSubstitutableDefinitions(FacesDefinition def, FacesRegistry registry) {
        List<FacesDefinition> list = new ArrayList<FacesDefinition>();
        if(def==null) {
            return list;
        }
        list.add(def);
        
        // Only definitions that have a parent are walked. A definition is added when its parent
        // chain reaches something already in the list, starting from def.
        for(String namespaceUri:registry.getNamespaceUris()) {
            FacesLibrary library = registry.getLibrary(namespaceUri);
            for(FacesDefinition target:library.getDefs()) {
                FacesDefinition parent = target.getParent();
                if(parent!=null) {
                    addSubstitutableDefs(list,target);
                }
            }
        }
        return list;
    }

    // add the definition to the list if not already in it.
    // returns whether its parent or himself was in the list
    private static boolean addSubstitutableDefs(List<FacesDefinition> list, FacesDefinition def) {
        // The list doubles as the visited set; a definition already in it counts as matching for
        // its descendants.
        if(list.contains(def)) {
            return true;
        }
        FacesDefinition parent = def.getParent();
        // Recursing up the parent chain first means ancestors are appended before descendants. A
        // chain that never reaches def adds nothing.
        boolean extendsList = parent!=null && addSubstitutableDefs(list,parent);
        if(extendsList) {
            list.add(def);
        }
        return extendsList;
    }


    
    //
    // Helper methods to access to the registry
    //

    public static FacesRegistry getRegistry(FacesLibraryFragment file) {
        if(file==null) {
            return null;
        }
        FacesProject project = file.getProject();
        if(project==null) {
            return null;
        }
        FacesRegistry registry = project.getRegistry();
        if(registry==null) {
            return null;
        }
        return registry;
    }
    
    public static FacesLibrary getLibrary(FacesDefinition definition) {
        FacesLibraryFragment file = definition.getFile();
        if(file==null) {
            return null;
        }
        // A file whose project or registry is null makes getRegistry return null, and the
        // following call then throws.
        FacesRegistry registry = getRegistry(file); 
        return registry.getLibrary(file.getNamespaceUri());
    }

    
    //
    // Helper methods to access render-kit objects
    //
    
    public static String getRenderKitId(FacesRendererDefinition rendererDef) {
        return rendererDef.getRenderKitFragment().getRenderKitId();
    }
    
    // Similar to the FacesRegistry#getRenderKit() but crossing the render-kit aliases
    public static FacesRenderKitLibrary getRenderKitByAlias(FacesRegistry registry, String renderKitId) {
        for(String id:registry.getRenderKitIds()) {
            FacesRenderKitLibrary renderKitLibrary = registry.getRenderKitLibrary(id);
            // Returns the first library in id order that accepts the id as an alias.
            if(renderKitLibrary.isRenderKitAlias(renderKitId)){
                return renderKitLibrary;
            }
        }
        return null;
    }
    

    //
    // Helper
    //
    
    public static Collection<FacesProperty> getProperties(FacesDefinition def) {
        return getProperties(def, def.getPropertyNames());
    }

    public static Collection<FacesProperty> getDefinedProperties(FacesDefinition def) {
        return getProperties(def, def.getDefinedPropertyNames());
    }

    public static Collection<FacesProperty> getProperties(FacesDefinition def, Collection<String> names) {
        Collection<FacesProperty> props = new ArrayList<FacesProperty>(names.size());
        for(String propName:names) {
            // A name that the definition cannot resolve adds a null element, so the result keeps
            // the same size and order as the names.
            FacesProperty p = def.getProperty(propName);
            props.add(p);
        }
        return props;
    }
    
    // This method returns a representative definition for a Java class, for now, that's the first one (in arbitrary orders).
    public static FacesComplexDefinition getFirstComplexDefinition(FacesRegistry registry,Class<?> aClass) {
        if(aClass==null) {
            return null;
        }
        for(FacesProject project:registry.getProjectList()) {
            for(FacesLibraryFragment file:project.getFiles()) {
                for(FacesDefinition def:file.getDefs()) {
                    // The first match in project, file and definition order wins; this is an exact
                    // class match, not a subclass match.
                    if(def instanceof FacesComplexDefinition && def.getJavaClass().equals(aClass)) {
                        return (FacesComplexDefinition)def;
                    }
                }
            }
        }
        return null;
    }

    public static String getDefaultPrefix(FacesDefinition def) {
        FacesLibrary library = getLibrary(def);
        // Throws if the definition's library cannot be resolved.
        return library.getFirstDefaultPrefix();
    }

    // Get the unique ID of a renderer
    public static String getRendererId(String family, String type) {
        // The arguments are passed in swapped order. The result is therefore type followed by
        // family, for example ("f", "t") gives "t f".
        return getRendererKey(type,family);
    }
    
    public static String getRendererKey(String family, String type) {
        // Family and type are joined by a single space, for example ("f", "t") gives "f t".
        return family+" "+type;
    }
    
    
    // Create a fake property which will not be attached to a parent
    public static FacesProperty createFakeProperty(String name, Class<?> type) {
        if(type==null) {
            type = String.class;
        }
        // The property has no owning file, and a null type falls back to String.
        return new SimplePropertyImpl(null,name,type);
    }
    
    
    public static boolean isHasLocalClassDef(FacesSharableRegistry registry) {
        // We do not consider the aliases yet, those can only be defined in the core.
        for(String namespaceUri:registry.getLocalNamespaceUris()) {
            FacesLibrary l = registry.getLocalLibrary(namespaceUri);
            for(FacesDefinition d:l.getDefs()) {
                // Composite components and groups do not count as local class definitions.
                if((d instanceof FacesCompositeComponentDefinition) || (d instanceof FacesGroupDefinition)){
                    continue;
                }
                // There can only be local definition in the Extension Registry, we can return true;
                return true;
            }
        }
        for(String renderKitId:registry.getLocalRenderKitIds()) {
            FacesRenderKitLibrary renderKitLibrary = registry.getLocalRenderKitLibrary(renderKitId);
            // A local render kit counts only if it defines renderers of its own rather than
            // inheriting them.
            if(!renderKitLibrary.getNonInheritedRendererKeys().isEmpty()) {
                return true;
            }
        }
        return false;
    }
    
    // Build a map used to get the true ID of a render-kit mapping aliases.
    // This method is not O(1) but it's usually accessed in O(1) as it's usually loop on the IDs. 
    public static Map<String,String> getRenderKitAliasToIdMap(FacesRegistry registry) {
        Map<String,String> aliasTable = new HashMap<String,String>();
        for(String id:registry.getRenderKitIds()) {
            FacesRenderKitLibrary renderKitLibrary = registry.getRenderKitLibrary(id);
            // Each id maps to itself, so both real ids and aliases resolve through one lookup. An
            // alias shared by several kits ends up pointing at the last one iterated.
            aliasTable.put(id, id);
            for(String alias:renderKitLibrary.getAliases()) {
                aliasTable.put(alias, id);
            }
        }
        return aliasTable;
    }

    public static String getRegistryTypeName(FacesSharableRegistry registry){
        if(registry!=null){
	       int type = registry.getRegistryType();
	       switch(type)
	       {
	       case 3:
	           return "application";
	       case 4:
	           return "standard";
	       case 1:
	    	   return "library";
	       case 2:
	    	   return "runtime";
		   default:
			   break;
	       } 
        }
        // A null registry or any unlisted registry type code gives "other".
        return "other";
    }
}
