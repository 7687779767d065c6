package com.ibm.xsp.page.translator.generate;

import com.ibm.xsp.page.parse.types.FacesInstance;
import com.ibm.xsp.page.parse.types.FacesItemInstance;
import com.ibm.xsp.page.parse.types.FacesValueCollection;
import com.ibm.xsp.page.translator.MethodCreationInfo;
import com.ibm.xsp.page.translator.Translator;
import com.ibm.xsp.page.translator.ValueWrapper;
import com.ibm.xsp.registry.FacesContainerProperty;
import com.ibm.xsp.registry.FacesProperty;

/**
 * Class encapsulating the actual generation of the instruction used to assemble
 * an array of objects from a list definition (property as a list
 * element)
 */
public class AssembleArray {

    /**
     * Generate the code to assemble the array of objects. a FacesValueCollection which holds all
     * the array items is contained in the FacesInstance object
     */
    public static ValueWrapper assemble(Translator translator, MethodCreationInfo info, ValueWrapper parent, FacesInstance facesInstance, ValueWrapper component,
            FacesContainerProperty containerProperty) {
        FacesValueCollection collection = facesInstance.getCollection(containerProperty.getName());

        //
        // Create the array of objects from its definition
        FacesProperty itemProperty = containerProperty.getItemProperty();
        Class<?> itemJavaClass = itemProperty.getJavaClass();
        String itemClassName = info.addImport(itemJavaClass);

        StringBuffer buffer = new StringBuffer();
        buffer.append("new ").append(itemClassName).append('[').append(collection.size()).append(']');
        // The array is sized from the collection, so an empty collection yields a zero-length
        // array and no element assignments.
        ValueWrapper arArray = info.addVariable(new ValueWrapper(buffer.toString(), containerProperty.getJavaClass()), containerProperty.getName());

        //
        // Create all the array items
        int index = 0;
        for (FacesItemInstance itemInstance : collection) {
            // Create a new java object
            ValueWrapper createdItem = AssembleItem.generateItem(translator, info, parent, facesInstance, itemProperty, itemInstance);
            StringBuffer itemCreate = new StringBuffer(arArray.getValueRef());
            itemCreate.append('[').append(index).append("] = ");
            // A cast is added only when the created item's class is not already assignable to the
            // item type, so the generated assignment compiles.
            if (!itemJavaClass.isAssignableFrom(createdItem.getJavaClass())) {
                itemCreate.append('(').append(itemClassName).append(')');
            }
            itemCreate.append(createdItem.getValueRef()).append(';');
            info.content(itemCreate.toString());
            // The index must advance in step with the iteration order so each item fills the next
            // slot, matching the size declared above.
            index++;
        }
        
        return arArray;
    }

}
