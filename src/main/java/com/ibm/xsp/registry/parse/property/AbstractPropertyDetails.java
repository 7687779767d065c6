/*
 * Holds what is read from one property or attribute element, using the element names that
 * subclasses return from getNameConstant, getClassConstant, getExtensionConstant and
 * getTypeConstant. The constructor reads the name and class values at once, and resolves the class
 * through the config's class loader. A missing name, a missing class or a class that cannot be
 * resolved is logged as a warning and reported to the parser's problem handler, and the value is
 * left null so that isValid returns false. Container parsers later call setEntryClass, which
 * switches the object into container mode and changes what getPropertyClass and getContainerClass
 * return.
 */
package com.ibm.xsp.registry.parse.property;

import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.parse.ConfigParser;
import com.ibm.xsp.registry.parse.ConfigParserHandler;
import com.ibm.xsp.registry.parse.ConfigParserImpl;
import com.ibm.xsp.registry.parse.ConfigWrapper;
import com.ibm.xsp.registry.parse.ElementUtil;
import com.ibm.xsp.registry.parse.ParseUtil;
import com.ibm.xsp.util.NullArgumentException;

import org.w3c.dom.Element;

/**
 *         Information about a property extracted and derived from the property
 *         element.
 */

public abstract class AbstractPropertyDetails implements IPropertyDetails
{
    private final ConfigWrapper _config;
    private final FacesDefinition _definition;
    private final Element _propertyElement;
    /**
     * Not final because setupNameAndClass assigns it after the constructor's field assignments; it
     * is null when the name element is missing.
     */
    private String _propertyName;
    /**
     * The class declared on the element. After setEntryClass it is returned only through
     * getContainerClass.
     */
    private Class<?> _propertyClass;
    private final boolean _defaultAllowRunTimeBinding;

    private final ConfigParserImpl _parser;
    
    // Set up by container parsers
    private Class<?> _entryClass;
    /**
     * False until setEntryClass is called; nothing resets it, so a details object stays in
     * container mode once switched.
     */
    private boolean _container;
    
    protected AbstractPropertyDetails(ConfigParserImpl parser, ConfigWrapper config, FacesDefinition definition, Element prop, boolean defaultAllowRunTimeBinding)
    {
        _config = config;
        _definition = definition;
        _propertyElement = prop;
        _parser = parser;

        _defaultAllowRunTimeBinding = defaultAllowRunTimeBinding;
        
        // This check must run before setupNameAndClass, because the failure paths there reach the
        // problem handler through getParser() and would otherwise fail on a null parser.
        if(parser==null) {
        	throw new NullArgumentException(ConfigParser.class);
        }

        // Runs inside the super constructor, so a subclass's overrides of the constant getters run
        // before that subclass's own fields are set; they must return fixed values.
        setupNameAndClass(prop);
    }

    @Override
	public boolean isDefaultAllowRunTimeBinding() {
		return _defaultAllowRunTimeBinding;
	}
    

    /**
     * Sets the name and class for the item.  If the property is a container these are the details for the whole property.
     * @param propertyOrTagAttribute
     */
    protected void setupNameAndClass(Element propertyOrTagAttribute)
    {
    	final String[] nameAndClass = ElementUtil.extractTwoValues(propertyOrTagAttribute, getNameConstant(), getClassConstant(), null);
        // The name is computed first because calculateClass puts getPropertyName() in its warning
        // message.
        _propertyName = calculateName(nameAndClass[0], nameAndClass[1]);
        _propertyClass = calculateClass(getPropertyName(), nameAndClass[1]);
    }

    @Override
	public boolean isValid()
    {
        // False whenever calculateName or calculateClass ran into a problem, since both leave
        // their value null in that case.
        return _propertyName!=null && _propertyClass!=null;
    }

    @Override
	public Class<?> getPropertyClass()
    {
        // For a container declared as String[] with entry class String, this returns String after
        // setEntryClass and String[] before it.
        return isContainer() ? _entryClass : _propertyClass;
    }

    @Override
	public String getPropertyName()
    {
        return _propertyName;
    }

    @Override
	public ElementUtil.ElementIterator getExtension()
    {
        return ElementUtil.getExtension(_propertyElement, getExtensionConstant());
    }

    @Override
	abstract public String getClassConstant();
    @Override
	public abstract String getExtensionConstant();
    @Override
	public abstract String getNameConstant();
    @Override
	public abstract String getTypeConstant();

    @Override
	public Class<?> getContainerClass()
    {
    	// Returns null for a plain property, so it only gives a value once a container parser has
    	// called setEntryClass.
    	return isContainer() ? _propertyClass : null;
    }
    @Override
	public void setEntryClass(Class<?> entryClass)
    {
    	_entryClass = entryClass;
    	// Setting the entry class is what marks the details as a container; there is no separate
    	// setter for the flag.
    	_container=true;
    }
    @Override
	public boolean isContainer()
    {
    	return _container;
    }
    @Override
	public Element getPropertyElement()
    {
    	return _propertyElement;
    }
    @Override
	public ConfigWrapper getConfig()
    {
    	return _config;
    }
    @Override
	public FacesDefinition getDefinition()
    {
    	return _definition;
    }

    protected String calculateName(String name, String className)
    {
    	// A missing name is reported but not replaced, so the null is still returned and isValid
    	// later fails.
    	if (name == null) 
		{
		    if (CoreLogger.get().isWarnEnabled()) {
		        FacesDefinition definition = getDefinition();
		        Object[] params = {getNameConstant(), getTypeConstant(), getClassConstant(), className, 
		        definition.getId(),
		        "namespace-uri", definition.getNamespaceUri()};
		        String message = ResourceHandler.getLoggingString("warn.AbstractPropertyDetails.Therequired0isnotdefinedfora1with");
		        CoreLogger.get().warnp(this, "calculateName", message, params);
		    }
		    
			// The no-argument handle() is used here because there is no exception to pass on.
			getProblemHandler().handle();
		}
    	return name;
    }
    protected Class<?> calculateClass(String name, String className)
    {
		// Without a class name there is nothing to load, so the problem is reported and null is
		// returned at once.
		if (className == null) 
		{
		    if (CoreLogger.get().isWarnEnabled()) {
		        FacesDefinition definition = getDefinition();
		        Object[] params = {getClassConstant(), getTypeConstant(), name, 
		        definition.getId(),
		        "namespace-uri", definition.getNamespaceUri()};
		        String message = ResourceHandler.getLoggingString("warn.AbstractPropertyDetails.Therequired0wasnotdefinedforthe12");
		        CoreLogger.get().warnp(this, "calculateClass", message, params);
		    }
		    
		    getProblemHandler().handle();
		    return null;
		}
		
		try {
		    // Loading uses the config's class loader rather than this class's loader, so classes
		    // from the configuration's own context can be found.
		    return ParseUtil.getClassForName(getConfig().getClassLoader(), className);
		}
		catch (ClassNotFoundException cnfex) 
		{
		    if (CoreLogger.get().isWarnEnabled()) {
		        Object[] params = {getClassConstant(), getTypeConstant(), name, className};
		        String message = ResourceHandler.getLoggingString("warn.AbstractPropertyDetails.Couldnotresolvethe0forthe12Ignori");
		        CoreLogger.get().warnp(this, "calculateClass", message, params);
		    }
		    
		    // After the exception is handed to the problem handler, control falls through to the
		    // final return, so an unresolved class also yields null.
		    getProblemHandler().handle(cnfex);
		}
		return null;
    }
	protected ConfigParserHandler getProblemHandler()
	{
		return getParser().getProblemHandler();
	}
	protected ConfigParserImpl getParser()
	{
		return _parser;
	}
}
