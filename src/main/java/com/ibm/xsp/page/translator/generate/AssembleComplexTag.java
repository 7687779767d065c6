package com.ibm.xsp.page.translator.generate;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.page.parse.types.FacesBindingInstance;
import com.ibm.xsp.page.parse.types.FacesInstance;
import com.ibm.xsp.page.translator.ComplexComputeLoadedValueWrapper;
import com.ibm.xsp.page.translator.ComplexNotLoadedValueWrapper;
import com.ibm.xsp.page.translator.JavaUtil;
import com.ibm.xsp.page.translator.MethodCreationInfo;
import com.ibm.xsp.page.translator.Translator;
import com.ibm.xsp.page.translator.ValueWrapper;
import com.ibm.xsp.page.translator.Variables;
import com.ibm.xsp.registry.FacesProperty;

import javax.faces.component.UIComponent;

/**
 * Class encapsulating the actual generation of the instruction used to assemble
 * a complex tag.
 * <p>
 * Note that complex tags can be components, but also events (onClick or onXxxx),
 * xsp:attributes, list elements, or simple builders.
 * 
 */
public class AssembleComplexTag {
        
    public static final String LOADED = "loaded";

    /**
     * Generate the code to assemble the class for a regular tag.
     * <p>
     * A component, or a object that belongs to a component, typically
     * are expressed in the XSP using xml tags.
     */
    public static ValueWrapper generate(Translator translator, MethodCreationInfo info, ValueWrapper parent, String pname, FacesInstance instance) {
        // Before anything, let's keep track of the since version, if any
        String since = instance.getSinceVersion();
        // Version tracking runs before the loaded check so that elements that are never loaded
        // still count toward the required version.
        if(since != null) {
            // Do the version tracking, and detect improper choices between tagged elements.
            // We can't do validation here, because we likely don't have an associated file 
            // name, since the element is responsible for creating the current fileinfo object
            translator.getCurrentVersionTracker().updateVersion(parent, since, instance,null);
        }
        ValueWrapper loaded = handleLoadedProperty(translator, info, parent, pname, instance);
        // When loaded is constant false, nothing is created and the caller receives the not-loaded
        // marker instead.
        if(loaded instanceof ComplexNotLoadedValueWrapper) {
            // The loaded property was defined, but its value is false
            return loaded;
        }
        ValueWrapper target = null;
        // For a computed loaded value, the instance is created into the holder variable declared
        // by handleLoadedProperty, inside the opened if block.
        if(loaded instanceof ComplexComputeLoadedValueWrapper) {
            target = loaded;
        }
        
        // The basic step around, we must create a new instance 
        ValueWrapper facesObject = CreateFacesInstance.generateCreateFacesInstance(translator,instance,info,pname,parent,target);
        // Components are rejected here because this path only builds non-component objects; a
        // component class makes translation fail.
        if(UIComponent.class.isAssignableFrom(facesObject.getJavaClass())) {
            // A component is a different type of object, not currently expected in that context.
            Object[] params = {instance};
            String msg = StringUtil.format(ResourceHandler.getString("AssembleComplexTag.Didnotexpectacomponenttobecreated"), params);
            throw new IllegalArgumentException(msg);
        }
        
        SetObjectProperties.generate(translator, info, instance, facesObject, parent);
        
        return facesObject;
    }
    
    //
    // Respect the 'loaded' property, which can be:
    //   1) A runtime expression
    //   2) A constant value (true or false)
    //

    /**
     * @returns null if loaded is true, a WrapperValue for the target if loaded is a formula,
     *          or a ComplexNotLoadedValueWrapper if loaded is a const property set to false
     */
    private static ValueWrapper handleLoadedProperty(Translator translator, MethodCreationInfo info, ValueWrapper parent, String pname, FacesInstance instance) {
        if( !instance.isSet(LOADED) ) {
            return null;
        }
        FacesProperty prop = instance.getFacesProperty(LOADED);
        String since = prop.getSince();
        if(since != null) {
            translator.getCurrentVersionTracker().updateVersion(parent,since,instance,prop);
        }
        if( instance.isPrimitive(LOADED) ) {
            // A constant loaded is put in comment in the source file, as a variable is not giving much value
            String value = instance.getPrimitive(LOADED).getValue(); // Note that this is ensured by the parser to be a boolean const
            // An empty constant counts as true, so only an explicit false stops creation.
            boolean isLoaded = StringUtil.isEmpty(value) || Boolean.parseBoolean(value);
            if(isLoaded) {
                // Loaded is set to true, create everything normally.
               return null;
            } else {
                // The component should never be loaded. Not created
                info.a("// ").a(pname).a(" ").a(instance.getTagRef()).end(" loaded=\"false\"");
                Class<?> facesClass = instance.getFacesJavaClassToCreate();
                return new ComplexNotLoadedValueWrapper(facesClass);
            }
        } else
        if( instance.isBinding(LOADED) ) {
            // The loaded property is calculated at runtime
            
            FacesBindingInstance pi = instance.getBinding(LOADED);
            String jsf = pi.getRuntimeExpression();
            String bnd = pi.getSourceReferenceId();

            // Create a variable that will hold the loaded state of this component
            ValueWrapper resultLoaded = info.addVariable(new ValueWrapper("null",instance.getFacesJavaClassToCreate()), pname);
            
            // Create or refer to a loaded property object
            ValueWrapper computedComponentWrapper = new ComplexComputeLoadedValueWrapper(resultLoaded);
            
            // Create a binding variable
            String srcbind = jsf;
            srcbind = JavaUtil.toJavaString(srcbind);
            // Long expression strings are moved into their own variable; short ones, 13 characters
            // or fewer after quoting, stay inline in the evaluate call.
            if(srcbind.length()>13) {
                ValueWrapper sb = info.addVariable(new ValueWrapper(srcbind,String.class),pname + "LoadedBnd");
                srcbind = sb.getValueRef();
            }
            // Create a reference for this javascript identifier
            ValueWrapper refId = info.addVariable(new ValueWrapper(JavaUtil.toJavaString(bnd),String.class),pname + "LoadedRefId");

            // Create the evaluation for this value
            // Reference a local variable that implements the loaded state of this component
            ValueWrapper evaluator = info.getVariable(Variables.VAR_EVALUATOR);
            String pb = info.addImport(Boolean.TYPE);
            info.a(evaluator.getValueRef()).a(".evaluateAsString(").a(parent.getValueRef()).a(", ").a(srcbind).a(", ").a(refId.getValueRef()).a(", ").a(pb).a(".class)");

            // Test and return the possible spawing
            ValueWrapper loaded = info.addVariable(new ValueWrapper(info.get(),String.class),pname + "Loaded");
            // The generated condition treats a null or empty evaluation result as loaded, so only
            // a value parsing as false skips creation.
            info.a("if ( null == ").a(loaded.getValueRef()).a(" || ");
            info.a(loaded.getValueRef()).a(".length() == 0");
            // The block is opened here and left open; the caller must emit the creation code and
            // close it.
            info.openBlock(info.get());
            pb = info.addImport(Boolean.class);
            info.a("    ").a("|| ").a(pb).a(".parseBoolean(").a(loaded.getValueRef()).end(") ){");
            
            return computedComponentWrapper;
        } else {
            return null;
        }
    }
}
