/*
 * Generates the code that fills a container property of an object from a parsed instance. Arrays
 * are assembled whole and set with one assignment. Collections and maps are filled one entry at a
 * time, and the wrapper returned by each add or put call is passed into the next.
 */
package com.ibm.xsp.page.translator.generate;

import com.ibm.xsp.page.parse.types.FacesInstance;
import com.ibm.xsp.page.parse.types.FacesItemInstance;
import com.ibm.xsp.page.parse.types.FacesValueCollection;
import com.ibm.xsp.page.parse.types.FacesValueMap;
import com.ibm.xsp.page.translator.MethodCreationInfo;
import com.ibm.xsp.page.translator.Translator;
import com.ibm.xsp.page.translator.ValueWrapper;
import com.ibm.xsp.registry.FacesContainerProperty;
import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.RegistryUtil;

public class SetContainer {
    
    /**
     * Generate the assignment of a container (collection, map or array).
     * 
     * @param translator
     * @param codeInfo
     * @param src
     * @param component
     * @param property
     * @param parent
     */
    public static void generateContainer(Translator translator, MethodCreationInfo codeInfo, FacesInstance src, ValueWrapper component, FacesContainerProperty property, ValueWrapper parent) {
        // Arrays are assigned
        if(property.isArray()){
            // Here parent is passed as setArray's component argument, which the assemblers use as
            // context, and component as the object that receives the array.
            setArray(translator, codeInfo, parent, src, component, property);
            return;
        }
        if( property.isCollection() ) {
            setContainerCollection(translator, codeInfo, parent, src, component, property);
        } else {
            setContainerMap(translator, codeInfo, parent, src, component, property);
        }
    }

    /**
     * Generate the assignment of an array.
     */
    private static void setArray(Translator translator, MethodCreationInfo codeInfo, ValueWrapper component, FacesInstance src, ValueWrapper object, FacesContainerProperty p) {
        ValueWrapper v;
		if( RegistryUtil.isItemPrimitive(p) ) {
		    v = AssemblePrimitiveArray.create(translator, codeInfo, component, src, object, p);
		} else {
		    v = AssembleArray.assemble(translator, codeInfo, component, src, object, p);
		}
        // The whole array goes through one setObject call, typed with the property's Java class
        // and flagged as an attribute when the property is one.
        SetProperty.setObject(translator, codeInfo, object, p.getName(), p.getJavaClass(), v, p.isAttribute());
    }
    
    /**
     * Create the assignments for the items in an actual collection.
     */
    private static void setContainerCollection( Translator translator, MethodCreationInfo codeInfo, ValueWrapper component, FacesInstance src, ValueWrapper object, FacesContainerProperty property ) {
        FacesValueCollection fvc = src.getCollection(property.getName());
        // added is null for the first item and then holds what the previous addObject call
        // returned.
        ValueWrapper added = null;
        for( FacesItemInstance i : fvc ) {
            FacesItemInstance item = i;
            // Every item is assembled with the container's item property, not the container
            // property itself.
            ValueWrapper v = AssembleItem.generateItem(translator, codeInfo, component, src, property.getItemProperty(), item);
            added = SetProperty.addObject(translator, codeInfo, component, object, property, v, added);
        }
    }

    /**
     * Create the assignment of a Map. Nothing is generated when no map is set.
     */
    private static void setContainerMap(Translator translator, MethodCreationInfo codeInfo, ValueWrapper component, FacesInstance src, ValueWrapper object, FacesContainerProperty property) {
        FacesValueMap fvm = src.getMap(property.getName());
        if( null==fvm ) {
            return;
        }
        FacesProperty p = property.getItemProperty();
        
        ValueWrapper added = null;
        // Entries are put in the order getKeys returns them, and each key is passed as the put key
        // alongside its assembled value.
        for( String k: fvm.getKeys() ) {
            ValueWrapper v = AssembleItem.generateItem(translator, codeInfo, component, src, p, fvm.get(k));
            added = SetProperty.putObject(translator, codeInfo, object, property, k, v, added);
        }
    }

}
