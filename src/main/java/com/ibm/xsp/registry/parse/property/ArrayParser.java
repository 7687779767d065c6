/*
 * Builds array container properties. The entry class is always the component type of the declared
 * property class, and any property-item-class value is ignored. A declared class that is not an
 * array is logged and reported, which ends the shared container parse with null. Every array
 * property except selectedValues is reported as an unpublished array-property extension before it
 * is created.
 */
package com.ibm.xsp.registry.parse.property;

import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.registry.AbstractContainerProperty;
import com.ibm.xsp.registry.ArrayPropertyImpl;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.parse.ConfigParserImpl;

public class ArrayParser extends AbstractContainerParser 
{
	public ArrayParser(ConfigParserImpl parser)
	{
		super(parser);
	}

	@Override
	protected Class<?> getContentsClass(IPropertyDetails details, String classNameOrVA, Class<?> actualClass)
	{
		// The class name from the extension is dropped here, so a declared String[] always gives
		// String entries whatever property-item-class says.
		return getArrayContentsClass(details, actualClass);
	}
    /**
     * Get the class to use for items in this array container
     */
	private Class<?> getArrayContentsClass(IPropertyDetails details, Class<?> arrayClass)
    {
        // Returning null makes AbstractContainerParser.parse return null, so no property is
        // created.
        if (!arrayClass.isArray()) 
        {
        	logNonArrayClass(details, arrayClass);
            return null;
        }
        // Only one level is removed: a declared int[][] gives entries of type int[].
        return arrayClass.getComponentType();
    }
	
	@Override
	protected AbstractContainerProperty createInstance(String propertyName, Class<?> containerClass, FacesProperty itemProperty)
	{
		// selectedValues is the only array property not reported as unpublished
    	if(!"selectedValues".equals(propertyName))
    	{
    		// This is only a report; the ArrayPropertyImpl is still created afterwards.
    		getProblemHandler().handlePropertyExtensionNotPublished(propertyName, "array-property");
    	}
    	return new ArrayPropertyImpl(propertyName, containerClass, itemProperty);
	}
    
    private void logNonArrayClass(IPropertyDetails details, Class<?> arrayClass)
    {
        if (CoreLogger.get().isWarnEnabled()) {
        	FacesDefinition def = details.getDefinition();
            Object[] params = {details.getClassConstant(), arrayClass.getName(), "array-property", details.getTypeConstant(), details.getPropertyName(),
            		def.getId(), "namespace-uri", def.getNamespaceUri()};
            String message = ResourceHandler.getLoggingString("warn.ArrayParser.The01doesnotresolvetoanarrayforth");
            CoreLogger.get().warnp(this, "logNonArrayClass", message, params);
        }
	    getProblemHandler().handle();
    }
    
}
