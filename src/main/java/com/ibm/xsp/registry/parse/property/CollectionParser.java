/*
 * Builds collection container properties. The entry class comes from property-item-class, loaded
 * through the config class loader, and is Object when that value is absent. After the shared
 * container parse, parse looks at property-add-method: on definitions that are neither composite
 * component definitions nor property types the method is stored on the property, and on those two
 * kinds it is reported to the problem handler instead. Without an add method, an ordinary
 * definition must declare a class that implements Collection, or the property is dropped.
 */
package com.ibm.xsp.registry.parse.property;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.registry.AbstractContainerProperty;
import com.ibm.xsp.registry.CollectionPropertyImpl;
import com.ibm.xsp.registry.FacesCompositeComponentDefinition;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.FacesPropertyType;
import com.ibm.xsp.registry.parse.ConfigParserImpl;
import com.ibm.xsp.registry.parse.ElementUtil;
import com.ibm.xsp.registry.parse.ParseUtil;

import java.util.Collection;

public class CollectionParser extends AbstractContainerParser
{
	
	public CollectionParser(ConfigParserImpl parser) 
	{
		super(parser);
	}

	@Override
	protected Class<?> getContentsClass(IPropertyDetails details, String collectionEntryClassName, Class<?> collectionClass)
	{
		// A missing item class is not treated as a problem: Object is used and the choice is only
		// traced at debug level.
		if (collectionEntryClassName == null) 
		{
			if (CoreLogger.get().isTraceDebugEnabled()) {
			    String message = StringUtil.format("The {0} was not specified for the {1} {2} in the definition {3}. Using the default {0} of {4}.", 
			    	new Object[]{"property-item-class", "collection-property", details.getPropertyName(), details.getDefinition().getId(), Object.class.getName()});
			    CoreLogger.get().traceDebugp(this, "getContentsClass", message, new Object[0]);
			}
			return Object.class;
		}
		
		try {
			return ParseUtil.getClassForName(details.getConfig().getClassLoader(), collectionEntryClassName);
		} 
		catch (ClassNotFoundException cnfex) 
		{
			// logBadItemClass warns and hands the exception to the problem handler; the null
			// return then makes the shared parse return null.
			logBadItemClass(details, collectionEntryClassName, cnfex);
			return null;
		}
	}
	
    private void logContainerNotCollection(IPropertyDetails details, Class<?> containerClass)
    {
        if (CoreLogger.get().isWarnEnabled()) 
        {
            Object[] params = {details.getClassConstant(), "collection-property", details.getPropertyName(),
            		Collection.class.getName(), "property-add-method", details.getTypeConstant(), containerClass.getName()};
            String message = ResourceHandler.getLoggingString("warn.CollectionParser.The0forthespecified12doesnotresol");
            CoreLogger.get().warnp(this, "logContainerNotCollection", message, params);
        }
        getProblemHandler().handle();
    }

	@Override
	protected AbstractContainerProperty createInstance(String propertyName, Class<?> containerClass, FacesProperty itemProperty)
	{
		return new CollectionPropertyImpl(propertyName, containerClass, itemProperty);
	}

    @Override
    public FacesProperty parse(IPropertyDetails details)
    {
    	// The cast holds because this class's createInstance returns a CollectionPropertyImpl; a
    	// null result from the shared parse skips every later check.
    	CollectionPropertyImpl prop = (CollectionPropertyImpl)super.parse(details);
    	if(prop!=null)
    	{
            // See if we have a method defined for adding items
            String propertyAddMethod = ElementUtil.extractValue(details.getExtension(), "property-add-method");
            FacesDefinition definition = details.getDefinition();
			// True only when the definition is neither a composite component definition nor a
			// property type, for example an ordinary component definition.
			boolean defaultPropertyDef = !(definition instanceof FacesCompositeComponentDefinition) && !(definition instanceof FacesPropertyType); 

            // An absent value and an empty one are treated alike here, so an empty
            // property-add-method counts as no add method.
            if(!StringUtil.isEmpty(propertyAddMethod)) {
        		if(defaultPropertyDef) {
        			prop.setCollectionAddMethod( propertyAddMethod );
        		} else {
        			// The add method is not stored on the property in this case, but the property
        			// is still returned.
        			getProblemHandler().handleCompositeAddMethod( details, propertyAddMethod);
        		}
        		
    		} else {
                // There is no add method defined - the property class must implement Collection
    			if(defaultPropertyDef) {
	    			// The missing add method is reported even when the class turns out to
	    			// implement Collection; the check below decides whether the property is kept.
	    			getProblemHandler().handleCollectionNoPropertyAddMethod(details);
	    			if(!Collection.class.isAssignableFrom(prop.getJavaClass())) {
	    			    logContainerNotCollection(details, prop.getJavaClass());
	    			    // The property built by the shared parse is thrown away here, for example
	    			    // when the declared class is a plain bean with no add method.
	    			    return null;
	    			}
    			}
    		}
    	}
    	return prop;
    }

}
