package com.ibm.xsp.page.translator.generate;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.binding.MethodBindingEx;
import com.ibm.xsp.binding.PropertyMap;
import com.ibm.xsp.complex.ValueBindingObject;
import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.page.FacesPageException;
import com.ibm.xsp.page.translator.ComplexComputeLoadedValueWrapper;
import com.ibm.xsp.page.translator.ComplexNotLoadedValueWrapper;
import com.ibm.xsp.page.translator.JavaUtil;
import com.ibm.xsp.page.translator.MethodCreationInfo;
import com.ibm.xsp.page.translator.PrimitiveValueWrapper;
import com.ibm.xsp.page.translator.ReflectUtil;
import com.ibm.xsp.page.translator.Translator;
import com.ibm.xsp.page.translator.UnknownComponentWrapper;
import com.ibm.xsp.page.translator.UnknownValueWrapper;
import com.ibm.xsp.page.translator.ValueWrapper;
import com.ibm.xsp.page.translator.Variables;
import com.ibm.xsp.registry.FacesContainerProperty;
import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.RegistryUtil;
import com.ibm.xsp.registry.types.FacesSimpleTypes;
import com.ibm.xsp.util.NullArgumentException;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.el.ValueBinding;

/**
 * Class to generate code to set a value onto an object.
 * 
 * Most of the methods have a ValueWrapper param, which holds the object to set the value on, and 
 * a MethodCreationInfo param, which will be sent the generated code.
 * 
 * After the generated code is sent to the MethodCreationInfo's writer, 
 * if a new object has been created that should be stored in a variable that will be referenced
 * later, or the current object has been re-cast, a ValueWrapper to that new object will be returned.
 * At other times, the ValueWrapper return value will be null.
 * Usually, the caller only cares about the return value when the ValueWrapper is for a RuntimeCollection.
 * 
 * Do not assume that if a null ValueWrapper is returned, then that the original ValueWrapper 
 * was not replaced.  For example for private properties, we will generate an object to hold
 * the property's value, so the original ValueWrapper will no longer be valid.
 * 
 * Complex properties are saved as a function to call to recreate the value.  These are not 
 * primitive values and are not cherry-picked to replace the stored value, so the 
 * ValueWrapper will not be returned.
 */
public class SetProperty {

    /**
     * Break up the facesProperty into components we can try to deal with.
     */
    public static void setFacesPropertyValue(
            Translator translator, 
            MethodCreationInfo methodCreationInfo,
            ValueWrapper obj,
            FacesProperty facesProperty,
            ValueWrapper value,
            ValueWrapper optBinding
        ) {
        if( null == facesProperty ){
            throw new NullArgumentException(FacesProperty.class);
        }
        setObject(
            translator, 
            methodCreationInfo, 
            obj, 
            facesProperty.getName(), 
            facesProperty.getJavaClass(),
            value,
            facesProperty.isAttribute()
        );
    }


    /**
     * @param translator
     * @param methodCreationInfo
     * @param obj
     * @param propertyName - name of property that could contain the 'value'
     * @param propertyClass - the Java class of the propertyName
     * @param isAttribute
     */
    public static void setObject(
                Translator translator,
                MethodCreationInfo methodCreationInfo, 
                ValueWrapper obj,    // object to get the 'value'
                String propertyName,
                Class<?> propertyClass,
                ValueWrapper value,
                boolean isAttribute
            ) {
        // handle the case where we do not know what to do 
        if( value instanceof UnknownValueWrapper ){
            setUnknownValue(translator, methodCreationInfo, obj, propertyName, propertyClass, (UnknownValueWrapper)value, isAttribute);
            return;
        }
        
        // first check for a special case, where we have a complex property
        // that we have not recursed down on, its storing itself as it is
        // and we only want the class and recreation function for our use
        if( value instanceof ComplexNotLoadedValueWrapper ){
            return;
        }
        
        // get facet of the value
        boolean hasValueRef = !StringUtil.isEmpty(value.getValueRef()) && !"null".equals(value.getValueRef()); //$NON-NLS-1$
        Class valueClass = value.getJavaClass();

        // a null value cannot be set on a primitive property, so skip it
        if( !hasValueRef && !String.class.equals(valueClass)
                && FacesSimpleTypes.isPrimitive(FacesSimpleTypes.getType(valueClass)) ){
            return;
        }

        // second, check for property maps. 
        if( isPropertyMap(obj) ){
            callMapPut(methodCreationInfo, obj, propertyName, value, false);
            return;
        }
        
        // a ValueBinding on a component or a ValueBindingObject is set with setValueBinding
        boolean isValueBinding = ValueBinding.class.isAssignableFrom(valueClass);
        boolean isUIComponent  = UIComponent.class.isAssignableFrom(obj.getJavaClass());
        // ValueBinding values on components or ValueBindingObjects go through setValueBinding
        // instead of a setter; primitives are boxed first because the call takes an object.
        if( isValueBinding && (isUIComponent || ValueBindingObject.class.isAssignableFrom(obj.getJavaClass())) ){
            // REVIEW: documentation is unclear on whether setValueBinding allows null value binding.
            ValueWrapper valueObject = toObject(methodCreationInfo, value);
            callSetValueBinding(methodCreationInfo, obj, propertyName, valueObject);
            return;
        }
        // generate a setId call for the id of a component
        if( isUIComponent && "id".equals(propertyName) ) { //$NON-NLS-1$
            // The generated setId call passes the component reference as its first argument, not
            // as a receiver, so it depends on a setId helper in the generated class.
            methodCreationInfo.a( "setId(" ).a(obj.getValueRef()).a(", "); //$NON-NLS-1$
            methodCreationInfo.a( value.getValueRef() ).end( ");" ); //$NON-NLS-1$
            return;
        }

        // check first to see if there is a set method for the property name
        // and the parameter class on the object.
        Class paramClass = propertyClass;
        // A ValueBinding value aimed at a property whose class is not itself a ValueBinding is
        // looked up as a setter taking ValueBinding, so the reflection search matches
        // setXxx(ValueBinding) rather than setXxx(propertyClass).
        if(isValueBinding && !ValueBinding.class.isAssignableFrom(propertyClass)){
            paramClass = ValueBinding.class;            
        }
        Method[] methods = ReflectUtil.getSetMethods(obj.getJavaClass(), propertyName, paramClass);
        if( methods.length>0 ){
            // first, make sure they added something here for us.
            boolean isC1 = value instanceof ComplexComputeLoadedValueWrapper;
            if( isC1 ){    
                openIfNotNullBlock(methodCreationInfo,value);
            }
            callSetOrAddMethod(methodCreationInfo, obj, methods[0], value, propertyName);
            if( isC1 ){
                methodCreationInfo.closeBlock();
            }
            return;   
        }else 
        // the method could also be on an alias of the class.
        // TODO: consider adding more onto the ValueWrapper to make setting easier.
        if( (obj instanceof UnknownComponentWrapper) 
        ){
            // check each alias, in the order that they are in.
            UnknownComponentWrapper uc = (UnknownComponentWrapper)obj;
            // get the method for the generated type
            int foundIdx = -1;
            // The update clause resets foundIdx to -1 after every miss, so foundIdx only holds an
            // index when the loop left through the break; reaching the end of the aliases leaves
            // it at -1.
            for( int ii=0; ii<uc.getAliasCount(); ii++,foundIdx=-1 ){
                methods = ReflectUtil.getSetMethods(uc.getAliasClass(ii), propertyName, paramClass);
                if( methods.length>0 ){
                    foundIdx = ii;
                    break;
                }
            }
            if( -1 != foundIdx ){
                // wrapper needed for the alias, find it then make the set call.
                // returns an AliasForComponentWrapper
                ValueWrapper valueWrapper = uc.getAlias(methodCreationInfo, foundIdx);
                // The alias lookup may yield null at runtime, so the setter call is wrapped in a
                // null check on the alias; the block opened here is closed after the inner value
                // block.
                openIfNotNullBlock(methodCreationInfo,valueWrapper);
                boolean isC1 = value instanceof ComplexComputeLoadedValueWrapper;
                if( isC1 ){    
                    openIfNotNullBlock(methodCreationInfo,value);
                }
                callSetOrAddMethod(methodCreationInfo, valueWrapper, methods[0], value, propertyName);
                if( isC1 ){
                    methodCreationInfo.closeBlock();
                }
                methodCreationInfo.closeBlock();
                return;
            }
        }
        
        // if we have a UIComponent, store the object as an extended property on that class
        if( isUIComponent ){
            // see if we can set the value as an attribute.
            ValueWrapper attributesMap = Variables.getAttributesRef(methodCreationInfo, obj);
            // handledProperty stays true for every branch except the non-serializable one on a
            // known class, which is the only attributes case that reaches the thrown error.
            boolean handledProperty = true;
            String propertyNameStr = JavaUtil.toJavaString(propertyName);
            // A null attribute value removes the key from the attributes map rather than putting
            // null into it.
            if( !hasValueRef && isAttribute ){
                // destroy the attribute.
                StringBuffer sb = new StringBuffer(attributesMap.getValueRef() );
                sb.append(".remove(").append(propertyNameStr); //$NON-NLS-1$
                sb.append(");");                        //$NON-NLS-1$
                methodCreationInfo.content( sb.toString() );
            }else
            // a non-serializable object is not put in the map.
            // if we did, this might break state saving
            if( hasValueRef && !isAttribute
                && Object.class.isAssignableFrom(value.getJavaClass())
                && !Serializable.class.isAssignableFrom(value.getJavaClass())
            ){
                if( obj instanceof UnknownComponentWrapper ){
                    // the class is not something we know about in the java libs.
                    // TODO: print a warn for statically compiled, print debug for dynamic
                    methodCreationInfo.content( "// do nothing" );
                } else {
                    handledProperty = false;
                }
            }else{
                boolean isC1 = value instanceof ComplexComputeLoadedValueWrapper;
                if( isC1 ){
                    openIfNotNullBlock(methodCreationInfo,value);
                }
                callMapPut(
                        methodCreationInfo, 
                        attributesMap, 
                        propertyName, 
                        value,
                        true);
                if( isC1 ){
                    methodCreationInfo.closeBlock();
                }
            }
            if( handledProperty ){
                return;
            }
        }
        // Reached when no map, ValueBinding, setter, alias setter or attribute path could take the
        // value; translation stops here with a FacesPageException.
        throwCouldNotGenSetProperty(obj, propertyName, value);
    }

    /**
     * The message arguments are, in order: property name, object class, object reference, value
     * class and value reference.
     */
    private static void throwCouldNotGenSetProperty(ValueWrapper obj, String propertyName, ValueWrapper value) {
        final Object[] args = {
            propertyName,
            obj.getJavaClass().getName(),
            obj.getValueRef(),
            value.getJavaClass().getName(),
            value.getValueRef(),
        };
        String message = StringUtil.format(
            ResourceHandler.getString("SetProperty.Couldnotgeneratethecodetosetthepr"), //$NON-NLS-1$
            args);
        throw new FacesPageException(message);
    }


    /**
     * @param methodCreationInfo
     * @param obj
     * @param propertyName
     * @param valueObject
     */
    private static void callSetValueBinding(MethodCreationInfo methodCreationInfo, ValueWrapper obj, String propertyName, ValueWrapper valueObject) {
        // value object may be rather long.
        if( valueObject.getValueRef().length()>35 ){
            valueObject = methodCreationInfo.addVariable( valueObject, propertyName );
        }
        // call the method to set the value binding
        methodCreationInfo.content( obj.getValueRef()+".setValueBinding("  //$NON-NLS-1$
                             +JavaUtil.toJavaString(propertyName)+", " //$NON-NLS-1$
                             +valueObject.getValueRef()+");" ); //$NON-NLS-1$
    }
    

    /**
     * @param methodCreationInfo
     * @param obj
     * @param method
     * @param value
     * @param propertyName
     */
    private static void callSetOrAddMethod(
        MethodCreationInfo methodCreationInfo, 
        ValueWrapper obj, 
        Method method,
        ValueWrapper value,
        String propertyName
        ) {
        callSetOrAddMethod(methodCreationInfo, obj, method.getName(), value, propertyName);
    }

    /**
     * @param methodCreationInfo
     * @param obj
     * @param setAddMethod
     * @param value
     * @param propertyName
     */
    private static void callSetOrAddMethod(
        MethodCreationInfo methodCreationInfo, 
        ValueWrapper obj, 
        String setAddMethod,
        ValueWrapper value,
        String propertyName
        ) {
        // convert the value to an object or a primitive, depending on its class
        ValueWrapper valueObject;
        // Object-typed values are boxed and primitive-typed values unboxed, so the argument
        // matches the parameter kind of the chosen method.
        if( JavaUtil.isObjectClass(value.getJavaClass()) ) {
            valueObject = toObject(methodCreationInfo, value);
        }else{
            valueObject = toPrimitive(methodCreationInfo, value);
        }
        // FEATURE: revisit, we may want to toss the value.
        // each line is limited to 75 chr or less.  Up to here, there is a full indent.
        // so, if we are more than 75
        if( valueObject.getValueRef().length()>
              75 
              -methodCreationInfo.getIndent().length() // indent
              -obj.getValueRef().length()                // obj length
              -setAddMethod.length()                               // getXXX(,
              && 
              // is not already defined. 
              (null == methodCreationInfo.getVariable( valueObject.getValueRef() ) )){
            valueObject = methodCreationInfo.addVariable( valueObject, propertyName );
        }
        // call the property method with the value
        callSetMethod( methodCreationInfo, obj, setAddMethod, valueObject );
    }



    /**
     * Method in a box, calls 'setValue' on the evaluator with the element details
     * If 'obj' is a component, then we call 'setValue' on element and include the currentComponent
     * If not a component, then we use the class info we have to convert it into an object,
     * and then when we use it, we'll cast.
     * 
     */
    private static void setUnknownValue(
        Translator translator,
        MethodCreationInfo methodCreationInfo, 
        ValueWrapper obj, 
        String propertyName,
        Class<?> propertyClass,
        UnknownValueWrapper javaFuture,
        boolean isAttribute
        ) {
        ValueWrapper expression = javaFuture;
        // For components the evaluator gets the attribute flag and a cast flag; for other objects
        // it gets the property class literal instead.
        if( UIComponent.class.isAssignableFrom(obj.getJavaClass()) ){
            // a long expression is stored in a variable first
            if( expression.getValueRef().length()>25 ) {
                expression = methodCreationInfo.addVariable( expression, propertyName );
            }
            // The cast flag is true only for primitive property classes, since every reference
            // class is assignable to Object.
            boolean cast = !Object.class.isAssignableFrom(propertyClass);
            ValueWrapper evaluator = methodCreationInfo.getVariable("evaluator"); //$NON-NLS-1$
            // FEATURE: replace all c-style string concatenations with a getMethodCallStr(...)
            // FEATURE: can we use ValueWrapper to do some work?
            
            // FEATURE: remove the class unless needed
            // FEATURE: when 'name' == "value", use if(has_value)v.ps(x); calls
            
            // now create the call
            StringBuffer sb = new StringBuffer(evaluator.getValueRef());
            sb.append(".setValue(");
            sb.append(obj.getValueRef()).append(", ");
            sb.append(JavaUtil.toJavaString(propertyName)).append(", ");
            sb.append(expression.getValueRef()).append(", ").append(isAttribute);
            sb.append(", ").append(cast).append(");");
            methodCreationInfo.content(sb.toString());
        }else{
            // For non-components the expression is always held in a variable, unless its reference
            // already names one.
            if( null == methodCreationInfo.getVariable( expression.getValueRef() ) ) {
                expression = methodCreationInfo.addVariable( expression, propertyName );
            }
            String className = methodCreationInfo.addImport(propertyClass); 
            ValueWrapper evaluator = methodCreationInfo.getVariable("evaluator"); //$NON-NLS-1$
            StringBuffer sb = new StringBuffer(evaluator.getValueRef());
            sb.append(".setValue(");
            sb.append(obj.getValueRef()).append(", ");
            sb.append(JavaUtil.toJavaString(propertyName)).append(", ");
            sb.append(expression.getValueRef()).append(", ");
            sb.append(className).append(".class);");
            methodCreationInfo.content(sb.toString());
        }
    }
    
    /**
     * constructs an object value out of the ValueWrapper, if it is a primitive.
     * @param methodCreationInfo
     * @param value
     * @return
     */
    public static ValueWrapper toObject( MethodCreationInfo methodCreationInfo, ValueWrapper value ){
        if( value instanceof PrimitiveValueWrapper ){
            value = ((PrimitiveValueWrapper)value).toPrimitiveObject(methodCreationInfo);
        }
        return value;
    }

    public static ValueWrapper toPrimitive( MethodCreationInfo methodCreationInfo, ValueWrapper value ){
        if( value instanceof PrimitiveValueWrapper ){
            value = ((PrimitiveValueWrapper)value).toPrimitive(methodCreationInfo);
        }
        return value;
    }




    /**
     * Returns the variable holding the runtime collection so later items can reuse it; null is
     * returned when an add method was called directly, and the given extraObject when the value is
     * not loaded.
     */
    public static ValueWrapper addObject(
            Translator translator,
            MethodCreationInfo methodCreationInfo, 
            ValueWrapper obj, 
            ValueWrapper objRuntimeCollection,
            FacesContainerProperty facesCP,
            ValueWrapper value,
            ValueWrapper extraObject
        ) {
        
        // if the value is not loaded, don't add him.
        if( value instanceof ComplexNotLoadedValueWrapper ){
            return extraObject;
        }

        // second, check for property maps. 
        if( isPropertyMap(objRuntimeCollection) ){
            return addPropertyMapCollectionItem(
                translator, 
                methodCreationInfo, 
                obj, 
                objRuntimeCollection, 
                facesCP, value, 
                extraObject);
        }
        
        
        // we gamely go forward and try to do what the developer asked us to do
        // TODO: cases where the container, does not have the data-type.
        String propertyName = facesCP.getItemProperty().getName();

        // method binding's need to be declared first.
        if(  MethodBindingEx.class.isAssignableFrom(value.getJavaClass()) 
             && !(value instanceof ComplexComputeLoadedValueWrapper) // don't declare complex, they will have been already.
             && null == methodCreationInfo.getVariable( value.getValueRef() ) 
        ){
            value = methodCreationInfo.addVariable( value, propertyName );
        }
        
        // REFACTOR: skip if null == collectionClassName
        boolean hasVariable = false;
        ValueWrapper variable_holding_runtime_list = null;
        
        // use the item class of the facesCP
        Class itemClass = facesCP.getItemProperty().getJavaClass();
        
        // REVIEW: warning: use facesCP or itemProperty?
        
        // if we're adding a ValueBinding, we look for a method taking a ValueBinding.
        if( ValueBinding.class.isAssignableFrom(value.getJavaClass()) ){
            itemClass = ValueBinding.class;
        }
        
        
        // check for add method first, if it exists.
        String addMethodName = facesCP.getCollectionAddMethod();
        // A named add method on the container is preferred; when neither it nor an alias add
        // method is found, a warning is logged and the generic collection path is used.
        if( null != addMethodName) {
            boolean foundMethod = isAddMethodExists(objRuntimeCollection.getJavaClass(),addMethodName,itemClass);
            if( foundMethod  ) {
                boolean ifCheck = value instanceof ComplexComputeLoadedValueWrapper;
                if(ifCheck) {
                    openIfNotNullBlock(methodCreationInfo,value);
                }
                callSetOrAddMethod(methodCreationInfo, objRuntimeCollection, addMethodName, value, propertyName);
                if(ifCheck) {
                    methodCreationInfo.closeBlock();
                }
                return null;
            }else
            // the method could also be on an alias of the class.
            // TODO: consider adding more onto the ValueWrapper to make setting easier.
            if( (objRuntimeCollection instanceof UnknownComponentWrapper) ) {
                // check each alias, in the order that they are in.
                UnknownComponentWrapper uc = (UnknownComponentWrapper)objRuntimeCollection;
                // get the method for the generated type
                int foundIdx = findAliasForAddMethod(uc, addMethodName, itemClass);
                
                if( -1 != foundIdx ){
                    // wrapper needed for the alias, find it then make the add call.
                    // returns an AliasForComponentWrapper
                    ValueWrapper valueWrapper = uc.getAlias(methodCreationInfo, foundIdx);
                    openIfNotNullBlock(methodCreationInfo,valueWrapper);
                    boolean ifCheck = value instanceof ComplexComputeLoadedValueWrapper;
                    if( ifCheck ){    
                        openIfNotNullBlock(methodCreationInfo,value);
                    }
                    callSetOrAddMethod(methodCreationInfo, valueWrapper, addMethodName, value, propertyName);
                    if( ifCheck ){
                        methodCreationInfo.closeBlock();
                    }
                    methodCreationInfo.closeBlock();
                    return null;
                }
            }
            if( !foundMethod
                && CoreLogger.get().isWarnEnabled()
            ){
                warnAddMethodNotFound(objRuntimeCollection, itemClass, addMethodName);
            }
        }
        
        // else, set the runtime collection variable
        if( null != extraObject ){
            variable_holding_runtime_list = extraObject;
        } else {
            variable_holding_runtime_list = genFindRuntimeCollection(
                methodCreationInfo,
                objRuntimeCollection,
                facesCP,
                value,
                hasVariable,
                variable_holding_runtime_list
            );
        }
        
        
        
        // generate the call to add to the collection list var.
        // generate shared stuff.
        boolean isIf1 = objRuntimeCollection instanceof UnknownComponentWrapper;
        // For unknown component wrappers the collection may be null at runtime, so the add is
        // guarded by a null check.
        if( isIf1 ){
            openIfNotNullBlock(methodCreationInfo, variable_holding_runtime_list);
        }          
        boolean isIf2 = value instanceof ComplexComputeLoadedValueWrapper;
        if( isIf2 ){    
            openIfNotNullBlock(methodCreationInfo,value);
        }               
        callSetMethod( methodCreationInfo, variable_holding_runtime_list, "add", toObject(methodCreationInfo, value) );
        if( isIf2 ){
            methodCreationInfo.closeBlock();
        }
        if( isIf1 ){
            methodCreationInfo.closeBlock();
        }
        // hasVariable is always false here, so this extra close never runs; blocks opened above
        // are closed in reverse order.
        if( hasVariable ) {
            methodCreationInfo.closeBlock();
        }
        return variable_holding_runtime_list;
    }

    /**
     * @param methodCreationInfo
     * @param obj
     * @param facesCP
     * @param value
     * @param hasVariable
     * @param variable_with_previous_value
     * @return
     */
    private static ValueWrapper genFindRuntimeCollection(
            MethodCreationInfo methodCreationInfo, 
            ValueWrapper obj,
            FacesContainerProperty facesCP, 
            ValueWrapper value,
            boolean hasVariable, 
            ValueWrapper variable_with_previous_value
        ) {
        Class<?> javaClass = facesCP.getJavaClass();            // the java class used to generate this
        String propertyName = facesCP.getName();                // The name used to access it, if we're to read it from an attribute
        int openedCnt = 0;                               // number of times we openBlock-ed the code     
        ValueWrapper compVariable_with_previous_value = null;   // a variable for the previous property attribute value
        ValueWrapper vattributes = null;                        // the attribute map, if it is opened.
        boolean objIsComp = UIComponent.class.isAssignableFrom(obj.getJavaClass());

        // first, if the object is a UIComponent, get the props from the attributes list.
        if( objIsComp ){                                        // If it's a UIComponent, we use the map
            vattributes = Variables.getAttributesRef(methodCreationInfo, obj);
            // start with a null value, unless we were given a variable.
            if( null == variable_with_previous_value ) {
                variable_with_previous_value = 
                    assignToVariable(methodCreationInfo, 
                                            variable_with_previous_value, 
                                            facesCP.getName(), 
                                            nullWrapper(facesCP.getJavaClass()));
            }
            // read from the attributes map
            compVariable_with_previous_value = 
                getAttributeAsVar(methodCreationInfo, vattributes, propertyName, propertyName+"Obj");
            // then assign our variable to it.
            variable_with_previous_value = openIfInstanceCastBlock(methodCreationInfo, 
                    compVariable_with_previous_value, javaClass, variable_with_previous_value);
            methodCreationInfo.elseBlock();
            openedCnt++;
        }
        
        
        // second, check the getter for the property, and use the object's method to get the value.
        // again there may be a problem in that we rely on the renderkit to put the value onto the
        // attributes list rather than relying on the getter and the setter working.
        if( isGetterExists(obj.getJavaClass(),propertyName,facesCP.getJavaClass()) ) {
            // The getter runs in the else branch of the attribute check; the following null check
            // opens the branch where a new collection may be created.
            variable_with_previous_value = callGetter(methodCreationInfo, obj, propertyName, javaClass, variable_with_previous_value );
            openIfNullBlock(methodCreationInfo, variable_with_previous_value);
            openedCnt ++;
        }
       
        // third, if necessary, assign a value to the object 
        boolean assigned = false;
        // final check, can we create that POJO?
        Class<?> objClass = getCreatableContainerClass(facesCP,ArrayList.class);
        // A setter is only searched when a creatable container class is known.
        boolean setMethodExists = null != objClass && isSetMethodExists(obj, propertyName, objClass);
        if( null != objClass 
            && (objIsComp || setMethodExists)
        ){
            if( setMethodExists ){
                // construct a collection, and set it to 'value'
                ValueWrapper vmap = constructor(methodCreationInfo, objClass);
                variable_with_previous_value = 
                    assignToVariable(methodCreationInfo, 
                                            variable_with_previous_value, 
                                            propertyName, vmap);
                // generate obj.setXxx( variableWithNewlyCreatedCollection );
                callSetMethod(methodCreationInfo, obj, ReflectUtil.getSetterName(propertyName), variable_with_previous_value);
                assigned = true;
            }else
            if( objIsComp && Serializable.class.isAssignableFrom(objClass)
                && ( 
                       !Object.class.isAssignableFrom(value.getJavaClass()) 
                     || Serializable.class.isAssignableFrom(value.getJavaClass())
                     )
            ){
                // only serializable values are stored in the attributes map.
                openIfNullBlock(methodCreationInfo,compVariable_with_previous_value);
                ValueWrapper vmap = constructor(methodCreationInfo, objClass);
                // if that was null, construct a new object, and add define it as vvar
                variable_with_previous_value = 
                assignToVariable(methodCreationInfo, 
                                        variable_with_previous_value, 
                                        propertyName, vmap);
                // generate attributes.put(prop, object); - so we can get that variable later.
                callMapPut(methodCreationInfo, vattributes, propertyName, variable_with_previous_value, true);
                methodCreationInfo.elseBlock();
                openedCnt++;
            }
        }
        
        // if we tried all that, and found no way to get the collection, we're gonna throw 
        // a big, fat old error.
        if( 0==openedCnt && !hasVariable && !assigned ) {
            throwCouldNotAddItem(obj, facesCP, value);
        }
        
        // if we didn't error, but there is no function to put the item, place warning.
        if( !assigned || hasVariable && 0==openedCnt ) {
            // for now, leave out if statically compiled, print debug for dynamic
            if( obj instanceof UnknownComponentWrapper ){
                methodCreationInfo.content( "// do nothing " );
            }else{
                genThrowCannotAddItem(methodCreationInfo, obj, facesCP, value);
            }
        }
        
        // Closes every else and null-check branch opened above, innermost first, so the generated
        // braces balance.
        while( openedCnt>0 ) {
            methodCreationInfo.closeBlock();
            openedCnt--;
        }

        // return the variable for our use
        return variable_with_previous_value;
    }

    /**
     * @param methodCreationInfo
     * @param javaClass
     * @return
     */
    private static ValueWrapper constructor( MethodCreationInfo methodCreationInfo, Class<?> javaClass ) {
        // FEATURE: use MWVW after method completes, store variable, it's a map
        ValueWrapper vmap;
        // import the needed args.
        String classNameStr = methodCreationInfo.addImport( javaClass ); 
        StringBuffer sbf = new StringBuffer("new ").append(classNameStr).append("()"); 
        vmap = new ValueWrapper(sbf.toString(), javaClass);
        return vmap;
    }




    /**
     * @param obj
     * @param facesCP
     * @param value
     */
    private static void throwCouldNotAddItem(ValueWrapper obj, FacesContainerProperty facesCP, ValueWrapper value) {
        final Object[] args = {
            facesCP.getName(),
            obj.getValueRef(),
            value.getValueRef(),
        };
        String message = StringUtil.format(
            ResourceHandler.getString("SetProperty.Couldnotfindamethodforthecollecti"), //$NON-NLS-1$
            args);
        throw new FacesPageException(message);
    }

    /**
     * @param methodCreationInfo
     * @param obj
     * @param facesCP
     * @param value
     */
    private static void genThrowCannotAddItem(
                MethodCreationInfo methodCreationInfo,
                ValueWrapper obj,
                FacesContainerProperty facesCP,
                ValueWrapper value
        ){       
        // The generated call is split across three lines: receiver and name, then value and
        // container class, then item class.
        methodCreationInfo.a(Variables.getErrorHandler(methodCreationInfo).getValueRef())
            .a(".handleCollectionProperty(" ) //$NON-NLS-1$
            .a(obj.getValueRef()).a(", ") //$NON-NLS-1$
            .a(JavaUtil.toJavaString(facesCP.getName())).end(",") //$NON-NLS-1$
            ;
        // simple error handler
        String componentClassNameStr = methodCreationInfo.addImport(facesCP.getJavaClass());        
        methodCreationInfo.a("        ")  //$NON-NLS-1$
            .a(value.getValueRef()).a(", ") //$NON-NLS-1$
            .a(componentClassNameStr).end(".class,") //$NON-NLS-1$
            ;  
        String objectTypeStr = methodCreationInfo.addImport(facesCP.getItemProperty().getJavaClass());        
        methodCreationInfo.a("        ")  //$NON-NLS-1$
            .a(objectTypeStr).end(".class);") //$NON-NLS-1$
            ;
    }


    /**
     * @param obj
     * @param propertyName
     * @param assignClass
     * @return
     */
    private static boolean isSetMethodExists(ValueWrapper obj, String propertyName, Class<?> assignClass) {
        // Null and empty results both count as no setter.
        Method[] methods = ReflectUtil.getSetMethods(obj.getJavaClass(), propertyName, assignClass);
        return null != methods && methods.length>0;
    }
    
    
    
    
    /**
     * Generate a put call of the value on the map.
     * @param methodCreationInfo
     * @param obj
     * @param propertyName
     * @param value
     * @param compVar
     */
    private static void callMapPut(
        MethodCreationInfo methodCreationInfo, 
        ValueWrapper obj, 
        String propertyName, 
        ValueWrapper value,
        boolean compVar
        ) 
    {
        // get object version of our primitives
        String valStr = toObject(methodCreationInfo, value).getValueRef();  
        methodCreationInfo.a(obj.getValueRef())
            .a(".put(")        //$NON-NLS-1$
            .a(JavaUtil.toJavaString(propertyName)).a(", ")            //$NON-NLS-1$
            .a(valStr).end(");")   //$NON-NLS-1$
        ;        
    }

    /**
     * @param methodCreationInfo
     * @param obj
     * @param propertyName
     * @param returnedClass
     * @param variable_with_previous_value
     * @return
     */
    private static ValueWrapper callGetter(MethodCreationInfo methodCreationInfo, ValueWrapper obj, String propertyName, Class<?> returnedClass, ValueWrapper variable_with_previous_value ) {
        // The getter call is assigned into the given variable, or into a new variable named after
        // the property when none is given.
        String methodName = ReflectUtil.getGetterName(propertyName);
        // FEATURE: use MWVW to generate this;
        StringBuffer sbMap = new StringBuffer(obj.getValueRef() );
        sbMap.append('.').append(methodName).append("()");  //$NON-NLS-1$
        ValueWrapper tvw = new ValueWrapper(sbMap.toString(), returnedClass);
        // pass out the assigned variable
        return assignToVariable(methodCreationInfo, variable_with_previous_value, propertyName, tvw);
    }

    /**
     * Returns true if obj as a method that returns a java class for the property
     * @param objClass
     * @param propertyName
     * @param assignClass
     * @return
     */
    private static boolean isGetterExists(Class<?> objClass, String propertyName, Class<?> assignClass) {
        // A getter counts only when ReflectUtil finds a collection getter returning the given
        // class.
        return null != ReflectUtil.getGetCollectionMethod(objClass,propertyName,assignClass);
    }


    /**
     * @param methodCreationInfo
     * @param vattributes
     * @param paramNameStr
     * @param variableName
     * @return
     */
    private static ValueWrapper getAttributeAsVar(MethodCreationInfo methodCreationInfo, ValueWrapper vattributes, String paramNameStr, String variableName ) {
        // read the attribute as an Object.
        StringBuffer sbAttribute = new StringBuffer( vattributes.getValueRef() );   // save
        sbAttribute.append(".get(") .append(JavaUtil.toJavaString(paramNameStr)); //$NON-NLS-1$
        sbAttribute.append(")");                      //$NON-NLS-1$
        // The attribute is declared as an Object variable so the following instanceof check can
        // test its type.
        ValueWrapper vaVal = new ValueWrapper(sbAttribute.toString(),Object.class);                      // value
        vaVal = methodCreationInfo.addVariable( vaVal, variableName );
        return vaVal;
    }
    /**
     * @param obj
     * @param itemClass
     * @param addMethodName
     */
    private static void warnAddMethodNotFound(
            ValueWrapper obj,
            Class<?> itemClass,
            String addMethodName
        ) {
        final Object[] args = {
            addMethodName,
            obj.getJavaClass(),
            itemClass.getName()
        };
        // CONSIDER: replace this with something better?
        String message = ResourceHandler.getLoggingString("warn.SetProperty.Couldnotgeneratecodetocalltheaddm"); //$NON-NLS-1$
        CoreLogger.get().warnp(SetProperty.class, "warnAddMethodNotFound", message, args); //$NON-NLS-1$
    }


    /**
     * @param uc
     * @param addMethodName
     * @param itemClass
     * @return
     */
    private static int findAliasForAddMethod(
            UnknownComponentWrapper uc,
            String addMethodName,
            Class<?> itemClass
        ) {
        int foundIdx;
        foundIdx = -1;
        // The update clause resets foundIdx after every miss, so -1 is returned when no alias
        // class has the add method.
        for( int ii=0; ii<uc.getAliasCount(); ii++,foundIdx=-1 ){
            if( isAddMethodExists(uc.getAliasClass(ii), addMethodName, itemClass) ){
                foundIdx = ii;
                break;
            }
        }
        return foundIdx;
    }


    /**
     * @param objectClass
     * @param addMethodName
     * @param itemClass
     * @return
     */
    private static boolean isAddMethodExists(Class<?> objectClass, String addMethodName, Class<?> itemClass) {
        // Null and empty results both count as no add method.
        Method[] methods = ReflectUtil.getCollectionAddMethod(objectClass, addMethodName, itemClass);
        return null != methods && 1 <= methods.length;
    }
    
    /**
     * The existing collection is grabbed and assigned to a local variable
     * Then the code generated will add the value to it.
     * @param translator
     * @param methodCreationInfo
     * @param obj
     * @param varPropertyMap
     * @param facesCP
     * @param value
     * @param varExistingCollection
     * @return
     */
    private static ValueWrapper addPropertyMapCollectionItem (
        Translator translator, 
        MethodCreationInfo methodCreationInfo, 
        ValueWrapper obj, 
        ValueWrapper varPropertyMap,
        FacesContainerProperty facesCP, 
        ValueWrapper value,
        ValueWrapper varExistingCollection 
    ) {
        // Lookup code is only generated for the first item; later items reuse the given collection
        // variable and only the add call is written.
        if( null == varExistingCollection ) {
            // if no collection is yet defined, that is what we are to define.
            String quotedPropertyName = JavaUtil.toJavaString(facesCP.getName());
            Class<?> assignClass = facesCP.getJavaClass();
            ValueWrapper vdef = nullWrapper(assignClass);
            // declare vdef null at the top of the method
            vdef = methodCreationInfo.addVariable(vdef, facesCP.getName() );
            
            // get the value, store as vobj
            StringBuffer sbVnmo = new StringBuffer(varPropertyMap.getValueRef() );
            sbVnmo.append(".get(").append(quotedPropertyName).append(")"); //$NON-NLS-1$ //$NON-NLS-2$
            Class<?> valClass = Object.class;
            ValueWrapper variable_with_previous_value = new ValueWrapper(sbVnmo.toString(), valClass);
            variable_with_previous_value = 
                methodCreationInfo.addVariable(variable_with_previous_value, facesCP.getName()+"Obj");
            
            // assign varExistingCollection from the cast.  
            // this will also open a block with closing...
            varExistingCollection  = 
                openIfInstanceCastBlock(methodCreationInfo, 
                                               variable_with_previous_value, 
                                               facesCP.getJavaClass(), 
                                               vdef);
            // now, we outdent and open a new block 
            methodCreationInfo.outdent();
            StringBuffer elseIfBlockSB = new StringBuffer();
            // A non-null value of the wrong type goes to the error handler; only a null value is
            // replaced by a new collection.
            elseIfBlockSB.append("} else if( null != ").append(variable_with_previous_value.getValueRef()).append(" ){");
            String openStr = elseIfBlockSB.toString();
            methodCreationInfo.openBlock(openStr);
                methodCreationInfo.content("// if the value is non-collection, it's a problem.");
                methodCreationInfo.a(Variables.getErrorHandler(methodCreationInfo).getValueRef())
                    .a(".handleContainerUnexpected(") //$NON-NLS-1$
                    .a(varPropertyMap.getValueRef()).a(", ") //$NON-NLS-1$
                    .a(quotedPropertyName).a(", ") //$NON-NLS-1$
                    .a(variable_with_previous_value.getValueRef()).end(",") //$NON-NLS-1$
                    ;
                // simple error handler
                String classNameStr = methodCreationInfo.addImport(assignClass);        
                methodCreationInfo.a("        ")  //$NON-NLS-1$
                    .a(classNameStr).end(".class);") //$NON-NLS-1$
                    ;  

                
                // now we have two situations, 1. we can create a collection type, 2 we can't
                methodCreationInfo.outdent();
                methodCreationInfo.openBlock("}else{ // null == existing");
                Class<?> classForValue = getCreatableContainerClass(facesCP, ArrayList.class);
                if( null != classForValue ){
                    ValueWrapper vex = constructor(methodCreationInfo,classForValue);
                    varExistingCollection = assignToVariable(methodCreationInfo, varExistingCollection, 
                            facesCP.getName(), vex );
                    callMapPut(methodCreationInfo, varPropertyMap, facesCP.getName(), varExistingCollection,false);
                }else{
                    classNameStr = methodCreationInfo.addImport(assignClass);        
                    methodCreationInfo.a(Variables.getErrorHandler(methodCreationInfo).getValueRef())
                        .a(".handleContainerUncreatable(") //$NON-NLS-1$
                        .a(varPropertyMap.getValueRef()).a(", ") //$NON-NLS-1$
                        .a(quotedPropertyName).a(", ") //$NON-NLS-1$
                        .a(classNameStr).end(".class);") //$NON-NLS-1$
                        ;  
                }
                // Closes the final else; the opening if and else-if blocks were closed implicitly
                // by their "}" prefixes.
                methodCreationInfo.closeBlock();
        }
        // actual add stuff
        callSetMethod(methodCreationInfo, varExistingCollection, "add", toObject(methodCreationInfo, value));
        return varExistingCollection;
    }




    /**
     * @param translator 
     * @param methodCreationInfo
     * @param obj
     * @param facesCP
     * @param propertyName
     * @param value
     * @param varRuntimeMap is null if we don't have a variable 
     * @return
     */
    public static ValueWrapper putObject(
            Translator translator,
            MethodCreationInfo methodCreationInfo, 
            ValueWrapper obj, 
            FacesContainerProperty facesCP, 
            String propertyName, 
            ValueWrapper value,
            ValueWrapper varRuntimeMap) {
        
        // if the value is not loaded, don't add him.
        if( value instanceof ComplexNotLoadedValueWrapper ){
            // Not-loaded values are skipped and the given map variable is passed on unchanged.
            return varRuntimeMap;
        }
        
        // specific case, obj is map.
        if( isPropertyMap(obj) ){
            return putPropertyMapMapItem(translator, methodCreationInfo, obj, facesCP, propertyName, value,
                                                varRuntimeMap);
        }
        
        // REVIEW:
        // TODO: method maps, converters, and validators have different properties. come up with a solution for this.
        // TODO: cases where the container, does not have the data-type.

        // set our container variable
        ValueWrapper variable_holding_runtime_map = null;
        // we're passed a map -  use it.
        if( null != varRuntimeMap ) { 
            variable_holding_runtime_map = varRuntimeMap;
        } else {
            variable_holding_runtime_map = genFindRuntimeMap(methodCreationInfo, obj, facesCP, propertyName, value);
        }
        
        // generate the call to put into the map var.
        // generate shared stuff.
        boolean isIf1 = obj instanceof UnknownComponentWrapper;
        // For unknown component wrappers the map may be null at runtime, so the put is guarded by
        // a null check.
        if( isIf1 ){
            openIfNotNullBlock(methodCreationInfo,variable_holding_runtime_map);
        }  
        boolean isIf2 = value instanceof ComplexComputeLoadedValueWrapper;
        if( isIf2 ){    
            openIfNotNullBlock(methodCreationInfo,value);
        }               
        callMapPut(methodCreationInfo, variable_holding_runtime_map, propertyName, value,false);
        if( isIf2 ){
            methodCreationInfo.closeBlock();
        }
        if( isIf1 ){
            methodCreationInfo.closeBlock();
        }
        return variable_holding_runtime_map;
    }


    /** 
     * code to dynamically retrieve the map that holds the stuff.
     * - GET a stored value.
     * - IF attrib IS NULL use the get METHOD that returns a map
     * - IF no method exists and IF is a component put a new attribute in that location.
     * - FALLTHRU, Throw exception.
     * REVIEW: we cannot set using an EL value expression if its returning map.  period.
     * so, we can only set the pojo on ourself.
     * TODO: generate 'erroneous' code if we have a hook, throw an error.
     */
    private static ValueWrapper genFindRuntimeMap(
            MethodCreationInfo methodCreationInfo, 
            ValueWrapper obj, 
            FacesContainerProperty facesCP,
            String propertyName, 
            ValueWrapper value
        ) {
        // some local members, used to control what we do.
        ValueWrapper evp = null;            // pass back, the object we're using as a map.
        Class<?> objClass = facesCP.getJavaClass();    // the java class for the input object
        int openedCnt = 0;                  // number of times a block was opened in the previous generated code
        ValueWrapper vatr = null;           // a pointer to the map if containing an attribute
        
        boolean objIsComp = UIComponent.class.isAssignableFrom(obj.getJavaClass());
        
        // first, if the object is a UIComponent, get the props from the attributes list.
        if( objIsComp ){
            // start with a null value
            evp = assignToVariable(methodCreationInfo, evp, facesCP.getName(), nullWrapper(objClass));
            // get the attributes map
            ValueWrapper vatrs = Variables.getAttributesRef(methodCreationInfo, obj);
            // get the attribute as 'var'
            String myName = facesCP.getName();
            // The attribute local is named "obj" plus the name with its first letter upper-cased;
            // for "params" this gives "objParams". An empty name would fail at charAt(0).
            vatr = getAttributeAsVar(methodCreationInfo, vatrs, myName, 
                    "obj" + Character.toUpperCase(myName.charAt(0)) + (myName.length()>1? myName.substring(1): ""));
            // if the attribute is an instance of this class, assign it to the variable.
            evp = openIfInstanceCastBlock(methodCreationInfo, vatr, objClass, evp);
            // switch to a block called if the result is not an instanceof
            methodCreationInfo.elseBlock();
            openedCnt++;
        }
        
        // second, check the getter for the property name, and use the object's method to get the value.
        // again there may be a problem in that we rely on the renderkit to put the value onto the
        // attributes list rather than relying on the getter and the setter working.
        boolean methodExists = isGetterExists(obj.getJavaClass(),facesCP.getName(),objClass);
        if( methodExists ) {
            evp = callGetter(methodCreationInfo, obj, facesCP.getName(), objClass,evp);
            openIfNullBlock(methodCreationInfo,evp);
            openedCnt ++;
            // at this point, we have a major problem, which is we don't know if the object/value is 
            // or can be writeable.
        }else
        if( CoreLogger.get().isTraceDebugEnabled()) {
            StringBuilder sb = new StringBuilder();
            sb.append("Could not find a get method that returns a map for the property <") //$NON-NLS-1$
              .append(facesCP.getName())
              .append("> on the object <") //$NON-NLS-1$
              .append(obj.getValueRef())
              .append(">. ")                                               //$NON-NLS-1$
              ;
            CoreLogger.get().traceDebugp(SetProperty.class,"putObject",sb.toString(),new Object[0]);
        }
        
        // third, if necessary, assign a map to the object 
        // we have several cases, create a map object and add it to the variable from the
        // call above.  this only makes changes to 'evp'.
        boolean assigned = false;
        // REVIEW: do we support embedded components?
        Class<?> containerClass = getCreatableContainerClass(facesCP,HashMap.class);
        // Unlike the getter check, the setter must take the registry property class, not the
        // created container class.
        methodExists =  (null != containerClass) &&  isSetMethodExists(obj,facesCP.getName(),objClass);
        if( null != containerClass 
            && ( objIsComp || methodExists) ) 
        {
            if( methodExists ){ 
                // construct a map, and set it to 'value'
                ValueWrapper vmap = constructor(methodCreationInfo, containerClass );
                evp = assignToVariable( methodCreationInfo, evp, facesCP.getName(), vmap );
                // generate obj.setXxx( newly created map );
                callSetMethod(methodCreationInfo, obj, ReflectUtil.getSetterName(facesCP.getName()), evp);
                assigned = true;
            }else
            if( objIsComp // i.e. if( objIsComp && methodExists==false )
                && Serializable.class.isAssignableFrom(containerClass)
                && ( 
                        !Object.class.isAssignableFrom(value.getJavaClass()) 
                        || Serializable.class.isAssignableFrom(value.getJavaClass())
                     )
            ){
                // only serializable values are stored in the attributes map.
                ValueWrapper vatrs = Variables.getAttributesRef(methodCreationInfo, obj);
                // The new map is created only when the attribute was null; otherwise the else
                // branch reports the failure.
                openIfNullBlock(methodCreationInfo,vatr);
                // if that was null, construct a new object, and add define it as vvar
                evp = assignToVariable(methodCreationInfo, evp, facesCP.getName(), constructor(methodCreationInfo, containerClass));
                // now put the map in the attribute list.
                callMapPut(methodCreationInfo, vatrs, facesCP.getName(), evp, true);
                methodCreationInfo.elseBlock();
                openedCnt++;
            }
        }

        // if we still have nothing, throw an error.
        if( 0==openedCnt  && !assigned ) {
            throwCouldNotPutItem(obj, facesCP, propertyName, value);
        }

        // if we didn't error, but there is no function to put the item, place warning.
        if( !assigned && 0<openedCnt ){
            if( obj instanceof UnknownComponentWrapper ){
                methodCreationInfo.content( "// do nothing " );
            }else{
                genThrowCannotPutItem(methodCreationInfo, obj, facesCP, propertyName, value);
            }
        }
        // complete the 'then', 'else', 'else' endIfs
        while( openedCnt>0 ) {
            methodCreationInfo.closeBlock();
            openedCnt--;
        }
        // return the map variable
        return evp;
    }


    /**
     * @param obj
     * @param facesCP
     * @param propertyName
     * @param value
     */
    private static void throwCouldNotPutItem(
            ValueWrapper obj,
            FacesContainerProperty facesCP, 
            String propertyName, 
            ValueWrapper value) 
        {
        final Object[] args = {
            facesCP.getName(),
            obj.getValueRef(),
            propertyName,
            value.getValueRef()
        };
        String message = StringUtil.format(
            ResourceHandler.getString("SetProperty.Couldnotaddamapentrytothemapprope"), //$NON-NLS-1$
            args);
        throw new FacesPageException(message);
    }

    /**
     * Generate code that produces an error.
     * @param methodCreationInfo
     * @param obj
     * @param facesCP
     * @param propertyName
     * @param value
     */
    private static void genThrowCannotPutItem(
                MethodCreationInfo methodCreationInfo,
                ValueWrapper obj,
                FacesContainerProperty facesCP,
                String propertyName,
                ValueWrapper value
            ) {
        String valueNameStr = JavaUtil.toJavaString(propertyName);
        String componentNameStr = JavaUtil.toJavaString(facesCP.getName());

        methodCreationInfo.a(Variables.getErrorHandler(methodCreationInfo).getValueRef())
            .a(".handleMapProperty(") //$NON-NLS-1$
            .a( obj.getValueRef() ).a(", ") //$NON-NLS-1$
            .a( componentNameStr ).a(", ") //$NON-NLS-1$
            .a( valueNameStr ).end(",") //$NON-NLS-1$
            ;
        // simple error handler
        String collectionStr = methodCreationInfo.addImport(facesCP.getJavaClass());        
        String mapClassStr = methodCreationInfo.addImport(facesCP.getItemProperty().getJavaClass());        
        methodCreationInfo.a("        ")  //$NON-NLS-1$
            .a( value.getValueRef() ).a(", ") //$NON-NLS-1$
            .a( collectionStr ).a(".class,") //$NON-NLS-1$
            ;
        // This continues the line started above, so the map item class literal follows the
        // container class on the same generated line.
        methodCreationInfo
            .a(mapClassStr).end(".class);") //$NON-NLS-1$
            ;
    }

    /**
     * @param facesCP
     * @param fallback the class to use if it can be assigned to the property class
     * @return
     */
    private static Class<?> getCreatableContainerClass(FacesContainerProperty facesCP, Class<?> fallback) {
        // here, we don't check for the setValueMethod
        // because we 'could' use reflection.
        Class<?> objClass = facesCP.getJavaClass();
        // Arrays of non-primitive items use the property class itself; maps and collections use it
        // only when it is instantiable and of the matching kind.
        if( facesCP.isArray() && !RegistryUtil.isItemPrimitive(facesCP) ){
            return objClass;
        }
        if( facesCP.isMap() && ReflectUtil.isClassInstantiable(objClass) && Map.class.isAssignableFrom(objClass) ){
            return objClass;
        }
        if( facesCP.isCollection() && ReflectUtil.isClassInstantiable(objClass)
                && Collection.class.isAssignableFrom(objClass) ){
            return objClass;
        }
        // The fallback is used only when it can be assigned to the property class; otherwise null
        // means no container can be created.
        if( objClass.isAssignableFrom(fallback) ){
            return fallback;
        }
        return null;    
    }

    /**
     * @param translator
     * @param methodCreationInfo
     * @param obj
     * @param facesCP
     * @param propertyName
     * @param value
     * @param extraCompObj
     * @return
     */
    private static ValueWrapper putPropertyMapMapItem(
            Translator translator,
            MethodCreationInfo methodCreationInfo, 
            ValueWrapper obj, 
            FacesContainerProperty facesCP,
            String propertyName, 
            ValueWrapper value,
            ValueWrapper extraCompObj
        ) {
        // init a new map var
        if( extraCompObj == null ) {
            Class<?> objClass = facesCP.getJavaClass();
            extraCompObj = methodCreationInfo.addVariable( nullWrapper(objClass), facesCP.getName() );
            String quotedPropertyName = JavaUtil.toJavaString(facesCP.getName());
        
            StringBuffer sbVnmo = new StringBuffer(obj.getValueRef() );
            sbVnmo.append(".get(").append(quotedPropertyName).append(")"); //$NON-NLS-1$ //$NON-NLS-2$
            Class<?> valClass = Object.class;
            ValueWrapper variable_with_previous_value = new ValueWrapper(sbVnmo.toString(), valClass);
            variable_with_previous_value = methodCreationInfo.addVariable(variable_with_previous_value, facesCP.getName()+"Obj");
            
            // assign extraCompObj from the cast.  this will also open a block with closing...
            extraCompObj  = 
                openIfInstanceCastBlock( methodCreationInfo, variable_with_previous_value, objClass, extraCompObj );
            // now, we outdent and open a new block 
            methodCreationInfo.outdent();
            StringBuffer elseIfBlockSB = new StringBuffer();
            // A non-null value that is not a map goes to the error handler; only null is replaced
            // by a new map.
            elseIfBlockSB.append("} else if( null != ").append(variable_with_previous_value.getValueRef()).append(" ){");
            String openStr = elseIfBlockSB.toString();
            methodCreationInfo.openBlock(openStr);
                methodCreationInfo.content("// if the value is non-map, it's a problem.");
                methodCreationInfo.a(Variables.getErrorHandler(methodCreationInfo).getValueRef())
                    .a(".handleContainerUnexpected(") //$NON-NLS-1$
                    .a(obj.getValueRef()).a(", ") //$NON-NLS-1$
                    .a(quotedPropertyName).a(", ") //$NON-NLS-1$
                    .a(variable_with_previous_value.getValueRef()).end(",") //$NON-NLS-1$
                    ;
                // simple error handler
                String classNameStr = methodCreationInfo.addImport(objClass);        
                methodCreationInfo.a("        ")  //$NON-NLS-1$
                    .a(classNameStr).end(".class);") //$NON-NLS-1$
                    ;  

                methodCreationInfo.outdent();
                methodCreationInfo.openBlock("}else{ // null == existing");
                // now we have two situations, 1. we can create a map type, 2 we can't
                Class<?> classForValue = getCreatableContainerClass(facesCP, HashMap.class );
                if( null != classForValue ){
                    ValueWrapper vex = constructor(methodCreationInfo,classForValue);
                    extraCompObj = assignToVariable(methodCreationInfo, extraCompObj, facesCP.getName(), vex );
                    // assign to extraCompObj here.
                    callMapPut(methodCreationInfo, obj, facesCP.getName(), extraCompObj,false);
                }else{  
                    // we can't, so report the error
                    classNameStr = methodCreationInfo.addImport(objClass);        
                    methodCreationInfo.a(Variables.getErrorHandler(methodCreationInfo).getValueRef())
                        .a(".handleContainerUncreatable(") //$NON-NLS-1$
                        .a(obj.getValueRef()).a(", ") //$NON-NLS-1$
                        .a(quotedPropertyName).a(", ") //$NON-NLS-1$
                        .a(classNameStr).end(".class);") //$NON-NLS-1$
                        ;  
                }
                // Closes the final else; the if and else-if blocks were closed by their "}"
                // prefixes.
                methodCreationInfo.closeBlock();
        }
        // actual add stuff
        callMapPut(methodCreationInfo, extraCompObj, propertyName, value, false);
        // pass the map object around
        return extraCompObj;
    }



    private static ValueWrapper assignToVariable(
            MethodCreationInfo methodCreationInfo,
            ValueWrapper variable, 
            String id, 
            ValueWrapper value
    ) {
        ValueWrapper vdef = variable;
        // A null variable is declared with the value as its initializer; otherwise a plain
        // assignment is generated, after getImportedName so the value's class is imported.
        if( null == vdef ) {
            // declare vdef at the top of the method
            vdef = methodCreationInfo.addVariable(value, id );
        }else{
            // else assign the value to the declared variable.
            value.getImportedName(methodCreationInfo);
            methodCreationInfo.content( vdef.getValueRef()+" = "+value.getValueRef()+";"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return vdef;
    }



    /**
     * Opens an instanceof block and assigns the cast value to the variable.
     * @param methodCreationInfo
     * @param vatr
     * @param objClass
     * @param variable_for_memoization
     * @return
     */
    private static ValueWrapper openIfInstanceCastBlock(MethodCreationInfo methodCreationInfo, ValueWrapper vatr, Class<?> objClass, ValueWrapper variable_for_memoization)
    {
        String instanceof_class_name = methodCreationInfo.addImport(objClass);
        StringBuffer sbIfCast = new StringBuffer();
        sbIfCast.append("if (").append(vatr.getValueRef());
        sbIfCast.append(" instanceof ").append(instanceof_class_name);
        sbIfCast.append(") {");

        methodCreationInfo.openBlock( sbIfCast.toString() );
        // cast to the final class
        StringBuffer sbCast = new StringBuffer("(");
        sbCast.append(instanceof_class_name).append(')');
        // cast the value
        sbCast.append(vatr.getValueRef());
        // the final finished cast
        ValueWrapper compCasted_value_ref = new ValueWrapper(sbCast.toString(), objClass);
        
        // Passing null as the id means a new variable, if one is needed, gets its name from the
        // cast value alone.
        return assignToVariable(methodCreationInfo, variable_for_memoization, null, compCasted_value_ref);
    }


    /**
     * @param vw
     * @return
     */
    private static boolean isPropertyMap(ValueWrapper vw) {
        // True for PropertyMap and any subclass.
        return PropertyMap.class.isAssignableFrom(vw.getJavaClass());
    }

    /**
     * @param methodCreationInfo
     * @param vvar
     */
    private static void openIfNotNullBlock(MethodCreationInfo methodCreationInfo, ValueWrapper vvar) {
        StringBuffer sb = new StringBuffer("if( null != ") ; //$NON-NLS-1$
        sb.append(vvar.getValueRef()).append(" ){"); //$NON-NLS-1$
        methodCreationInfo.openBlock(sb.toString());        
    }

    /**
     * @param methodCreationInfo
     * @param vvar
     */
    private static void openIfNullBlock(MethodCreationInfo methodCreationInfo, ValueWrapper vvar ) {
        StringBuffer sb = new StringBuffer("if( null == ") ; //$NON-NLS-1$
        sb.append(vvar.getValueRef()).append(" ){"); //$NON-NLS-1$
        methodCreationInfo.openBlock(sb.toString());        
    }

    /**
     * @param methodCreationInfo
     * @param vvar
     * @param setterName
     * @param value
     */
    private static void callSetMethod(
        MethodCreationInfo methodCreationInfo, 
        ValueWrapper vvar, 
        String setterName,
        ValueWrapper value
        ) {
        StringBuffer sb = new StringBuffer(vvar.getValueRef());
        sb.append('.').append(setterName).append('(');
        sb.append(value.getValueRef()).append(");");
        methodCreationInfo.content( sb.toString());
    }


    private static ValueWrapper nullWrapper(Class<?> type) {
        // The literal "null" is the reference that the hasValueRef check treats as no value.
        return new ValueWrapper("null",type);
    }
    
}
