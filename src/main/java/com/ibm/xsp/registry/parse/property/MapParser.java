/*
 * Builds map container properties. The declared property class must be assignable to
 * java.util.Map; the item class then comes from property-item-class, loaded through the config
 * class loader, or is Object when that value is absent. Any failure leaves a null result, which
 * stops the shared container parse. Each created property is reported to the problem handler as an
 * unpublished map-property extension.
 */
package com.ibm.xsp.registry.parse.property;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.registry.AbstractContainerProperty;
import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.MapPropertyImpl;
import com.ibm.xsp.registry.parse.ConfigParserImpl;
import com.ibm.xsp.registry.parse.ParseUtil;

import java.util.Map;

public class MapParser extends AbstractContainerParser
{
	public MapParser(ConfigParserImpl parser) 
	{
		super(parser);
	}

	@Override
	protected Class<?> getContentsClass(IPropertyDetails details, String classNameOrVA, Class<?> actualClass)
	{
		// Stays null when loading the item class fails, which makes the final return null.
		Class<?> entryClass = null;
		// map type means ( lookup key, value )
		if (!Map.class.isAssignableFrom(actualClass)) {
		    logContainerNotMap(details, actualClass);
			return null;
		}
		
		if (classNameOrVA == null) 
		{
			entryClass = Object.class;
			if (CoreLogger.get().isTraceDebugEnabled()) {
			    String message = StringUtil.format("The {0} was not specified for the {1} {2} in the definition {3}. Using the default {0} of {4}.", 
			    	new Object[]{"property-item-class", "map-property", details.getPropertyName(), details.getDefinition().getId(), Object.class.getName()});
			    CoreLogger.get().traceDebugp(this, "getContentsClass", message, new Object[0]);
			}
		}
		else
		{
			try
			{
				entryClass = ParseUtil.getClassForName(details.getConfig().getClassLoader(), classNameOrVA);
			}
			catch(ClassNotFoundException cnfex)
			{
			    // There is no return here; control falls through with entryClass still null, which
			    // gives the same null result.
			    logBadItemClass(details, classNameOrVA, cnfex);
			}
		}
		return entryClass;
	}

    protected void logContainerNotMap(IPropertyDetails details, Class<?> containerClass)
    {
        if (CoreLogger.get().isWarnEnabled()) {
            Object[] params = {details.getClassConstant(), "map-property", Map.class.getName(), details.getTypeConstant(), containerClass.getName()};
            CoreLogger.get().warnp(this, "logContainerNotMap", ResourceHandler.getLoggingString("warn.MapParser.The0forthespecified1doesnotresolv"), params );
        }
        getProblemHandler().handle();
    }
	
	@Override
	protected AbstractContainerProperty createInstance(String propertyName, Class<?> containerClass, FacesProperty itemProperty)
	{
		// Unlike ArrayParser, no property name is exempt from this report.
		getProblemHandler().handlePropertyExtensionNotPublished(propertyName, "map-property");
		return new MapPropertyImpl(propertyName, containerClass, itemProperty);
	}
}
