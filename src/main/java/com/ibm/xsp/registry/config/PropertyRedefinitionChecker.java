/*
 * When a definition's properties are first accessed after a refresh, each property name it defines
 * is checked against the property of the same name seen through its parent. For each redefinition,
 * the nearest ancestor that declares the name is found, and checkSameSyntax compares the attribute
 * flag, Java class, container kind with item properties, method-binding kind and simple kind. Each
 * failed check logs a warning when warn logging is on and then calls handler.handle().
 * Redefinitions that pass are traced at debug level with their changed flags. A single checker is
 * cached statically and reused while the same handler is passed in.
 */
package com.ibm.xsp.registry.config;

import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.registry.FacesContainerProperty;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesMethodBindingProperty;
import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.FacesSimpleProperty;
import com.ibm.xsp.registry.FirstPropertyAccessListener;
import com.ibm.xsp.registry.parse.ConfigParserHandler;

/**
 * Checks the validity when redefining inherited properties.
 */ 
public class PropertyRedefinitionChecker implements FirstPropertyAccessListener {
    
    /**
     * Returns the checker for the given handler.
     * <p>
     * The last created checker is cached and reused as long as it was
     * created for the same handler.
     * @param handler the handler notified of invalid redefinitions
     * @return the checker for the handler
     */
    public static PropertyRedefinitionChecker getChecker(ConfigParserHandler handler) {
        // The handlers are compared by identity, so alternating between two handlers creates a new
        // checker on every switch.
        if(s_lastCreated==null || s_lastCreated.handler!=handler) {
            s_lastCreated = new PropertyRedefinitionChecker(handler);
        }
        return s_lastCreated;
    }
    
    /**
     * Caches only the most recently created checker and is shared by every caller of getChecker;
     * it is not a per-handler map.
     */
    private static PropertyRedefinitionChecker s_lastCreated;
    
    /**
     * Receives one handle() call for each failed check, whether or not the warning is actually
     * logged.
     */
    private ConfigParserHandler handler;
    
    private PropertyRedefinitionChecker(ConfigParserHandler handler) {
        this.handler = handler;
    }
    
    /**
     * A definition without a parent has nothing it could redefine, so it returns without any
     * check.
     */
    public void firstPropertyAccessAfterRefresh(FacesDefinition def) {
        FacesDefinition parent = def.getParent();
        if(parent==null) {
            return;
        }
        for(String name: def.getDefinedPropertyNames()) {
             // A null result means the name is new in this definition, so there is nothing to
             // compare against.
             FacesProperty oldProp = parent.getProperty(name);
             if(oldProp==null) {
                // no old definition - no check needed
                continue;
             }
             FacesProperty prop = def.getProperty(name);
             // Used only to name the definition in warnings, so a message points at the ancestor
             // that declared the property and not simply at the parent.
             FacesDefinition originalDef = getOriginalDefiner(parent,oldProp);
             // A false result has already been logged and reported to the handler inside
             // checkSameSyntax, so only passing redefinitions reach the trace.
             if(checkSameSyntax(def,prop,originalDef,oldProp)) {
                traceRedefine(def,oldProp,prop);
             }
        }
    }
    
    /**
     * Walks up from def, which is itself checked first, and returns the nearest definition that
     * declares propName. For example, in a chain C, B, A where both A and B declare the name and C
     * redefines it, calling with B returns B. If no definition in the chain declares the name, def
     * is returned.
     */
    private FacesDefinition getOriginalDefiner(FacesDefinition def, FacesProperty prop) {
        String propName = prop.getName();
        for(FacesDefinition d=def; d!=null; d=d.getParent()) {
            if(d.isDefinedProperty(propName)) {
                return d;
            }
        }
        return def;
    }

    /**
     * Check that an inherited property is similar to the redefinition.
     * @param def redefining definition
     * @param prop redefined property
     * @param originalDef original definition
     * @param originalProp original property
     */
    private boolean checkSameSyntax(FacesDefinition def, FacesProperty prop, 
                                    FacesDefinition originalDef, FacesProperty originalProp) {
        
        // Only a mismatch in the attribute flag matters. Turning an inherited property into an
        // attribute is rejected. Turning an inherited attribute into a property is only traced,
        // and the remaining checks still run.
        if(prop.isAttribute()!=originalProp.isAttribute()) {
            if(!originalProp.isAttribute()) {
                logChangePropertyToAttribute(prop,def,originalDef);
                return false;
            } else {
                if(CoreLogger.get().isTraceDebugEnabled()) {
                    CoreLogger.get().traceDebugp(this,"checkSameSyntax",
                        "An inherited attribute ("+prop.getName()+") is being redefined "+
                        "as a property in the definition "+def.getId()+" in the namespace "+def.getNamespaceUri()+".");
                }
            }
        }
        
        // compare java classes
        Class<?> clazz = prop.getJavaClass();
        Class<?> originalClazz = originalProp.getJavaClass();
        // The redefinition may narrow the class but may not widen or change it. With an original
        // Object and a new String the check passes; with an original String and a new Object it
        // fails.
        if(!originalClazz.isAssignableFrom(clazz)) {
            logChangePropertyClass(def,prop,originalDef,originalProp);
            return false;
        }
        
        // compare the container properties
        if(originalProp instanceof FacesContainerProperty) {
            FacesContainerProperty fprop = (FacesContainerProperty)originalProp;
            if(!(prop instanceof FacesContainerProperty)) {
                logChangeIsContainer(def,prop,originalDef,fprop);
                return false;
            }
            FacesContainerProperty cprop = (FacesContainerProperty)prop;
            // All three flags must match. For example, an inherited map redefined as an array
            // fails here even if the item classes are compatible.
            if(!(fprop.isMap()==cprop.isMap() && 
                fprop.isArray()==cprop.isArray() && 
                fprop.isCollection()==cprop.isCollection())) {
                logChangeContainerType(prop,def,cprop,originalDef,fprop);
                return false;
            }
            // continue by comparing the item properties
            prop = cprop.getItemProperty();
            originalProp = fprop.getItemProperty();
        }

        // compare method binding properties
        if(originalProp instanceof FacesMethodBindingProperty) {
            FacesMethodBindingProperty mprop = (FacesMethodBindingProperty)originalProp;
            if(!(prop instanceof FacesMethodBindingProperty)) {
                logChangeIsMethodBinding(def,prop,originalDef,mprop);
                return false;
            }
        }
            
        // compare simple properties
        if(originalProp instanceof FacesSimpleProperty) {
            if(!(prop instanceof FacesSimpleProperty)) {
                logChangeIsSimple(def,prop,originalDef);
                return false;
            }
        }
        // Returns true when every check passes, so the caller traces only the valid redefinitions
        // that override an existing property.
        return true;
    }

    /**
     * Log that the property is not simple.
     * @param def
     * @param prop
     * @param originalDef
     */
    private void logChangeIsSimple(FacesDefinition def, FacesProperty prop, FacesDefinition originalDef) {
        // The message parameters are built only when warn logging is enabled, but handler.handle()
        // runs in every case.
        if(CoreLogger.get().isWarnEnabled()) {
            String msg = ResourceHandler.getLoggingString("warn.PropertyRedefinitionChecker.Cannotredefinethe01tospecify2Thec");
            // The order of the values must match the placeholders of the logging string: element
            // kind, name, type found, then the redefining and original definitions.
            Object[] params = new Object[]{
                prop.isAttribute() ? "attribute" : "property",
                prop.getName(),
                getNonSimplePropType(prop),
                def.getId(),def.getNamespaceUri(),
                originalDef.getId(),originalDef.getNamespaceUri()
            }; 
            CoreLogger.get().warnp(this,"logChangeIsSimple",msg,params);
        }
        handler.handle();
    }



    /**
     * Return the type of non-simple property
     * @param prop
     * @return
     */
    private String getNonSimplePropType(FacesProperty prop) {
        if (prop instanceof FacesMethodBindingProperty) {
            return "method-binding-property";
        } else if (prop instanceof FacesContainerProperty) {
            FacesContainerProperty cp = (FacesContainerProperty)prop;
            if (cp.isArray()) {
                return "array-property";
            } else if (cp.isMap()) {
                return "map-property";
            } else {
                return "collection-property";
            }
        }
        // Returned for any property that is neither a method binding nor a container.
        return "<unknown>";
    }


    /**
     * Log that the property is the wrong container type.
     * @param prop
     * @param def
     * @param cprop
     * @param originalDef
     * @param fprop
     */
    private void logChangeContainerType(FacesProperty prop, FacesDefinition def, 
                                        FacesContainerProperty cprop, 
                                        FacesDefinition originalDef, 
                                        FacesContainerProperty fprop) {
        if(CoreLogger.get().isWarnEnabled()) {
            String msg = ResourceHandler.getLoggingString("warn.PropertyRedefinitionChecker.Cannotredefinethe01tospecify2asit");
            // cprop, the redefinition's type, comes before fprop, the inherited type, in the
            // parameters.
            Object[] params = new Object[]{
                prop.isAttribute() ? "attribute" : "property",
                prop.getName(),
                getContainerType(cprop),
                getContainerType(fprop),
                def.getId(),def.getNamespaceUri(),
                originalDef.getId(),originalDef.getNamespaceUri()
            }; 
            CoreLogger.get().warnp(this,"logChangeContainerType",msg,params);
        }
        handler.handle();
    }

    /**
     * Log that the property is the contaner type.
     * @param def
     * @param prop
     * @param originalDef
     * @param fprop
     */
    private void logChangeIsContainer(FacesDefinition def, FacesProperty prop, 
                                      FacesDefinition originalDef, 
                                      FacesContainerProperty fprop) {
        if(CoreLogger.get().isWarnEnabled()) {
            // Names the container kind of the inherited property, which the redefinition left out.
            String type = getContainerType(fprop);
            String msg = ResourceHandler.getLoggingString("warn.PropertyRedefinitionChecker.Cannotredefinethe01withoutspecifi"); // NLS: Message
            Object[] params = new Object[]{
                prop.isAttribute() ? "attribute" : "property",
                prop.getName(),
                type,
                def.getId(),def.getNamespaceUri(),
                originalDef.getId(),originalDef.getNamespaceUri()
            }; 
            CoreLogger.get().warnp(this,"logChangeIsContainer",msg,params);
        }
        handler.handle();
    }

    /**
     * Log that the property is a method binding.
     * @param def
     * @param prop
     * @param originalDef
     * @param mprop
     */
    private void logChangeIsMethodBinding(FacesDefinition def, FacesProperty prop, 
                                          FacesDefinition originalDef, 
                                          FacesMethodBindingProperty mprop) {
        if(CoreLogger.get().isWarnEnabled()) {
            String msg = ResourceHandler.getLoggingString("warn.PropertyRedefinitionChecker.Cannotredefinethe01withoutspecifi.1"); // NLS: Message
            Object[] params = new Object[]{
                prop.isAttribute() ? "attribute" : "property",
                prop.getName(),
                "method-binding-property",
                def.getId(),def.getNamespaceUri(),
                originalDef.getId(),originalDef.getNamespaceUri()
            }; 
            CoreLogger.get().warnp(this,"logChangeIsMethodBinding",msg,params);
        }
        handler.handle();
    }
    

    /**
     * Log the the property class has changed.
     * @param def
     * @param prop
     * @param originalDef
     * @param originalProp
     */
    private void logChangePropertyClass(FacesDefinition def, FacesProperty prop, 
                                        FacesDefinition originalDef, 
                                        FacesProperty originalProp) {
        if(CoreLogger.get().isWarnEnabled()) {
            String msg = ResourceHandler.getLoggingString("warn.PropertyRedefinitionChecker.Attemptingtochangethe0to1fromthei");
            // The element kind in the message follows the redefinition's attribute flag, not the
            // inherited one.
            boolean isAtt = prop.isAttribute();
            Object[] params = new Object[]{
                isAtt?"attribute-class":"property-class",
                prop.getJavaClass().getName(),
                originalProp.getJavaClass().getName(),
                isAtt ? "attribute" : "property",
                prop.getName(),
                def.getId(),def.getNamespaceUri(),
                originalDef.getId(),originalDef.getNamespaceUri()
            }; 
            CoreLogger.get().warnp(this,"logChangePropertyClass",msg,params);
        }
        handler.handle();
    }
    
    /**
     * Log the the property syntax has changed.
     * @param prop
     * @param def
     * @param originalDef
     */
    private void logChangePropertyToAttribute(FacesProperty prop, FacesDefinition def, 
                                              FacesDefinition originalDef) {
        if(CoreLogger.get().isWarnEnabled()) {
            String msg = ResourceHandler.getLoggingString("warn.PropertyRedefinitionChecker.Attemptedtochangethesyntaxofthe01"); // NLS: Message
            // Unlike the other messages, the original definition comes before the redefining one
            // here.
            Object[] params = new Object[]{
                "property",
                prop.getName(),
                "attribute",
                originalDef.getId(),originalDef.getNamespaceUri(),
                def.getId(),def.getNamespaceUri()
            }; 
            CoreLogger.get().warnp(this,"logChangePropertyToAttribute",msg,params);
        }
        handler.handle();
    }
    
    /**
     * Map is tested before array, so a property that reports both is named a map property.
     */
    private String getContainerType(FacesContainerProperty cprop) {
        if(cprop.isMap()) {
            return "map-property";
        } else if(cprop.isArray()) {
            return "array-property";
        } else {
            return "collection-property";
        }
    }
    
    /**
     * Returns early unless debug tracing is on, so none of the string building below runs
     * otherwise. Collects each changed flag into a comma-separated list.
     */
    private void traceRedefine(FacesDefinition def, FacesProperty oldProp, FacesProperty prop) {
        if (!CoreLogger.get().isTraceDebugEnabled()) {
            return;
        }
        String modifiers = "";
        // The required flag is compared on the outer properties, before any unwrapping of
        // containers.
        if (oldProp.isRequired() != prop.isRequired()) {
            if (prop.isRequired()) {
                modifiers += "to required";
            } else {
                modifiers += "to not required";
            }
        }
        // inspect the individual properties too
        if (prop instanceof FacesContainerProperty) {
            prop = ((FacesContainerProperty) prop).getItemProperty();
            oldProp = ((FacesContainerProperty) oldProp).getItemProperty();
        }

        // Example: a property that becomes localizable and stops allowing run-time binding yields
        // "to localizable, to not allow-run-time-binding".
        if(prop instanceof FacesSimpleProperty) {
            FacesSimpleProperty sprop = (FacesSimpleProperty)prop;
            FacesSimpleProperty soldProp = (FacesSimpleProperty)oldProp;
            if (sprop.isLocalizable()!=soldProp.isLocalizable()) {
                modifiers = comma(modifiers);
                if (sprop.isLocalizable()) {
                    modifiers += "to localizable";
                } else {
                    modifiers += "to not localizable";
                }
            }
            if (sprop.isAllowNonBinding()!=soldProp.isAllowNonBinding()) {
                modifiers = comma(modifiers);
                if (sprop.isAllowNonBinding()) {
                    modifiers += "to allow-non-binding";
                } else {
                    modifiers += "to not allow-non-binding";
                }
            }
            if (sprop.isAllowLoadTimeBinding()!=soldProp.isAllowLoadTimeBinding()) {
                modifiers = comma(modifiers);
                if (sprop.isAllowLoadTimeBinding()) {
                    modifiers += "to allow-load-time-binding";
                } else {
                    modifiers += "to not allow-load-time-binding";
                }
            }
            if (sprop.isAllowRunTimeBinding()!=soldProp.isAllowRunTimeBinding()) {
                modifiers = comma(modifiers);
                if (sprop.isAllowRunTimeBinding()) {
                    modifiers += "to allow-run-time-binding";
                } else {
                    modifiers += "to not allow-run-time-binding";
                }
            }
        }
        // When no compared flag differs, the message reads "none".
        if (modifiers.length() == 0) {
            modifiers = "none";
        }
        String msg = "Redefining inherited property " + oldProp.getName() + ", with the changes; " + modifiers + ", in the " +
                "definition with id " + def.getId() + " in the namespace " + def.getNamespaceUri() +
                " in the file " + def.getFile().getFilePath() + "."; 
        CoreLogger.get().traceDebugp(getClass(), "traceRedefine", msg);
    }

    /**
     * Adds the separator only after an existing entry, so the first entry has no leading comma.
     */
    private String comma(String modifiers) {
        if (modifiers.length() > 0) {
            modifiers += ", ";
        }
        return modifiers;
    }

}
