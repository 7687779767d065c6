package com.ibm.xsp.registry.parse.property;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.parse.ConfigParserHandler;
import com.ibm.xsp.registry.parse.ParseUtil;

/**
 * Helper methods for the various FacesProperty Registerers
 */
public class ConfigRegistererUtil 
{
    public static boolean isPropertyDefined(ConfigParserHandler handler, FacesDefinition definition, String propName)
    {
    	// A null definition counts as having no properties, so nothing is reported as redefined.
    	boolean isDefined = definition!=null && definition.isDefinedProperty( propName );
		if(isDefined)
		{
			warnPropertyRedefined(handler, definition, propName);
		}
		return isDefined;
    }
    /**
     * Writes a message stating that a property has been defined more than once and therefore this definition has been ignored
     * @param handler
     * @param definition
     * @param propName
     */
    private static void warnPropertyRedefined(ConfigParserHandler handler, FacesDefinition definition, String propName)
    {
        if (CoreLogger.get().isWarnEnabled()) {
        	String message = ResourceHandler.getLoggingString(
        			"warn.ConfigRegistererUtil.Ignoringredefinitionoftheproperty");
            CoreLogger.get().warnp(ConfigRegistererUtil.class, "warnPropertyRedefined", message,  //$NON-NLS-1$
            		new Object[] {propName, 
    				definition.getId()});
        }
        // The handler is called even when warn logging is off.
        handler.handle();
    }
    
    public static boolean isNonTagAttribute(IPropertyDetails details, String tagAttrExtVal)
    {
        // Check if the property has tag-attribute set to false and if so then ignore it
        // if 'tag-attribute' is not specified then it is assumed to be true
        final boolean inactive = !ParseUtil.getJsfBoolean(tagAttrExtVal, true);
        
        if(inactive && CoreLogger.get().isTraceDebugEnabled()) {
            FacesDefinition definition = details.getDefinition();
        	String message = StringUtil.format("Ignoring the {0} named {1} on the definition with {2} {3} and id {4} because {5} was specified as {6}.",  //$NON-NLS-1$
        			new Object[]{details.getTypeConstant(), details.getPropertyName(), "namespace-uri", definition.getNamespaceUri(), definition.getId(),
        			"tag-attribute", Boolean.FALSE.toString()});
        	CoreLogger.get().traceDebugp(ConfigRegistererUtil.class, "isNonTagAttribute", message, new Object[0]); //$NON-NLS-1$
        }
        return inactive;
    }    
    
}
