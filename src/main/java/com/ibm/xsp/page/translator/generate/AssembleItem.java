/*
 * Dispatches one property value of a persisted page item to the generator for its kind and returns
 * the wrapper of the generated value. A method-binding property always goes to
 * AssembleMethodBinding, whatever the item holds. Otherwise the item's kind picks the generator,
 * tested in order as primitive, nested instance and value binding. A null item yields null, and
 * any other kind raises IllegalArgumentException with a localized message.
 */
package com.ibm.xsp.page.translator.generate;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.page.parse.types.FacesBindingInstance;
import com.ibm.xsp.page.parse.types.FacesInstance;
import com.ibm.xsp.page.parse.types.FacesItemInstance;
import com.ibm.xsp.page.parse.types.PersistUtil;
import com.ibm.xsp.page.translator.ComplexComputeLoadedValueWrapper;
import com.ibm.xsp.page.translator.MethodCreationInfo;
import com.ibm.xsp.page.translator.Translator;
import com.ibm.xsp.page.translator.ValueWrapper;
import com.ibm.xsp.registry.FacesMethodBindingProperty;
import com.ibm.xsp.registry.FacesProperty;

public class AssembleItem {
    
    public static com.ibm.xsp.page.translator.ValueWrapper generateItem( Translator trans, MethodCreationInfo method, ValueWrapper parent, FacesInstance ownerInstance, FacesProperty property, FacesItemInstance item ) {
        
        // Checked first, so a method-binding property is never handled as a primitive or a value
        // binding.
        if( property instanceof FacesMethodBindingProperty ) {
            return AssembleMethodBinding.assemble( trans, method, parent, ownerInstance, (FacesMethodBindingProperty)property, item );
            
        } else if( PersistUtil.isPrimitiveValue( item ) ) {
            ValueWrapper value = AssemblePrimitiveObject.generatePrimitiveObject( trans, method, ownerInstance, property, PersistUtil.getAsPrimitive(item) );    
            return value; 
            
        } else if( PersistUtil.isInstanceValue( item ) ) { 
            FacesInstance faces = PersistUtil.getAsInstance(item);
            ValueWrapper value = AssembleComplexTag.generate( trans, method, parent, property.getName(), faces );
            // close the initialization block left open for a computed loaded value
            if( value instanceof ComplexComputeLoadedValueWrapper ) {
            	((ComplexComputeLoadedValueWrapper)value).closeInitializationIf(method);
            }      
            return value;
        } else if( PersistUtil.isBindingValue( item ) ) {
            FacesBindingInstance bindingItem = PersistUtil.getAsBinding(item);
            ValueWrapper value = AssembleValueBinding.generateValueBinding( trans, method, parent, ownerInstance, property, bindingItem );
            return value;
            
        } else if( item == null ) {
            return null;
            
        } else {
            Object[] params = { item };
            String msg = StringUtil.format( ResourceHandler.getString( "AssembleItem.Unknownpersisteditemtypefor0" ), params );
            throw new IllegalArgumentException(msg);
        }
    }

}
