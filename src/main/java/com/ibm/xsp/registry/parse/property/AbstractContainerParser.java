package com.ibm.xsp.registry.parse.property;

import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.registry.AbstractContainerProperty;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.parse.ConfigParserHandler;
import com.ibm.xsp.registry.parse.ConfigParserImpl;
import com.ibm.xsp.registry.parse.ElementUtil;
import com.ibm.xsp.registry.parse.ParseUtil;

public abstract class AbstractContainerParser extends AbstractPropertyParser
{
    /**
     * These indexes must match the order of the names in getDetails, because extractValues returns
     * its results in that order.
     */
    private static final int PROPERTY_COLLECTION = 0;
    private static final int PROPERTY_ARRAY = 1;
    private static final int PROPERTY_MAP = 2;

    public AbstractContainerParser(ConfigParserImpl parser)
    {
        super(parser);
    }

    // Note that null is returned if none are defined
    public static String getContainerType(ElementUtil.ElementIterator extension)
    {
        String[] extensionValues = getDetails(extension);
        // The array flag is checked first, then collection, then map, so when more than one flag
        // is true the first match in that order wins.
        if(ParseUtil.getBoolean(extensionValues[PROPERTY_ARRAY], false))
        	return "array-property";
        if(ParseUtil.getBoolean(extensionValues[PROPERTY_COLLECTION], false))
        	return "collection-property";
        if(ParseUtil.getBoolean(extensionValues[PROPERTY_MAP], false))
        	return "map-property";
        return null;
    }

    private static String[] getDetails(ElementUtil.ElementIterator containerElementIterator)
    {
        // The order here is collection, array, map, which matches the PROPERTY_* indexes above.
        final String[] containerAttributes = {"collection-property", "array-property", "map-property"};
        return ElementUtil.extractValues(containerElementIterator, containerAttributes, null);
    }
    
    @Override
    public FacesProperty parse(IPropertyDetails details)
    {
    	final String[] extensionInfo = ElementUtil.extractTwoValues(details.getExtension(),
    		"property-item-class", "since", null);
        final String classNameOrVA = extensionInfo[0];
        final String since = extensionInfo[1];

    	// Determine the class of the container entries
        Class<?> entryClass = getContentsClass(details, classNameOrVA, details.getPropertyClass());
        if(entryClass == null)
        	return null;
        // This must run before getItemProperty and getContainerClass. It marks the details as a
        // container, so getPropertyClass then reports the entry class and getContainerClass
        // reports the declared class.
        details.setEntryClass(entryClass);
        
        // Get the property describing a single item of the container
        FacesProperty itemProperty = getItemProperty(details);
        if(itemProperty == null) 
        	return null;
        
        // A null container class ends parsing with no property.
        final Class<?> containerClass = getContainerClass(details);
        if(containerClass == null) return null;
        AbstractContainerProperty container = createInstance(details.getPropertyName(), containerClass, itemProperty);
        
        container.setAttribute(details.isAttribute());
        // The since value is only applied when the extension gives one.
        if(since!=null) container.setSince(since);
        return container;
    }
    
    protected FacesProperty getItemProperty(IPropertyDetails details)
    {    	
    	// The item is parsed from the same details, which now report the entry class as the
    	// property class.
    	return getConfigParser().createProperty(details, "non-container-property");
    }
    
    /**
     * Subclasses should override to change the container type used by this element.
     * 
     * @return The type to be used for the container property
     */
    protected Class<?> getContainerClass(IPropertyDetails details)
    {
        return details.getContainerClass();
    }

    /**
     * Determines the class of the items held in the container property.
     * 
     * @param details
     *            property details
     * @param classNameOrVA
     *            class name given in the property-item-class extension, may be null
     * @param actualClass
     *            the declared class of the property
     * @return the entry class to use for this container, or null if it could not be determined
     */
    abstract protected Class<?> getContentsClass(IPropertyDetails details, String classNameOrVA, Class<?> actualClass);

    abstract protected AbstractContainerProperty createInstance(String propertyName, Class<?> containerClass, FacesProperty itemProperty);

    /**
     * The problem handler is called even when warn logging is off, so the failure is always
     * reported.
     */
    protected void logBadItemClass(IPropertyDetails details, String classNameOrVA, ClassNotFoundException e)
    {
        if (CoreLogger.get().isWarnEnabled()) {
            FacesDefinition def = details.getDefinition();
            Object[] params = {"property-item-class", classNameOrVA, details.getTypeConstant(), details.getPropertyName(),
            def.getId(), "namespace-uri", def.getNamespaceUri()};
            String message = ResourceHandler.getLoggingString("warn.AbstractContainerParser.Couldnotresolvethe01forthe23Ignor");
            CoreLogger.get().warnp(this, "logBadItemClass", message, params);
        }
        getProblemHandler().handle(e);
    }

	@Override
	protected ConfigParserHandler getProblemHandler() {
		return getConfigParser().getProblemHandler();
	}
}
