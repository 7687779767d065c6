package com.ibm.xsp.registry.parse.property;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.parse.ConfigParserImpl;
import com.ibm.xsp.registry.parse.ElementUtil;

/**
 * Still abstract property parser intended to be used for the event-property and attribute property.
 */
public abstract class AbstractPropertyElementParser extends AbstractPropertyParser
{
	private final String[] _search;
	/**
	 * Intended to be used when parsing an element - i.e. for the event-property and attribute-property elements.
	 * Doesn't do anything special for container elements (i.e. event-property[] or attribute-property[])
	 * @param configParser
	 * @param tagAttributePath
	 * @throws IllegalArgumentException if the search array is <code>null</code>, empty, or does not start with tag-attribute.
	 */
	public AbstractPropertyElementParser(ConfigParserImpl configParser, String[] tagAttributePath)
	{
		super(configParser);
		// Entry 0 must be tag-attribute because parse reads tagAttrExtension[0] as the
		// tag-attribute flag.
		if(tagAttributePath==null || tagAttributePath.length <1 || ! "tag-attribute".equals(tagAttributePath[0]))
		{
			final Object[] parms = {"tag-attribute"};
			final String exceptionMsg = StringUtil.format(ResourceHandler.getString("AbstractPropertyElementParser.Thesearcharraymustinclude0asitsfi"),parms); //$NON-NLS-1$
			throw new IllegalArgumentException(exceptionMsg);
		}
		// The caller's array is kept as given. Its entries choose which extension values reach
		// createProperty, in the same order.
		_search = tagAttributePath;
	}
	/**
	 * Intended to be used when parsing an element - i.e. for the event-property and attribute-property elements.
	 * Doesn't do anything special for container elements (i.e. event-property[] or attribute-property[])
	 * @param configParser
	 */
	public AbstractPropertyElementParser(ConfigParserImpl configParser)
	{
		this(configParser, new String[]{"tag-attribute"});
	}
	
	/**
	 * Invoked once it has been determined that the attribute should be allowed when used in the tag.
	 * 
	 * @param tagAttrValue the contents of the tag attribute (as derived from the tag attribute elements search array)
	 * @return the created property
	 */
	abstract public FacesProperty createProperty(IPropertyDetails details, String[] tagAttrValue);

	@Override
	public FacesProperty parse(IPropertyDetails propDetails)
	{
        //First check the property isn't already defined
        FacesDefinition definition = propDetails.getDefinition();
        String propName = propDetails.getPropertyName();
        // A name already defined on the definition keeps its first definition. This one is warned
        // about and dropped.
        if(ConfigRegistererUtil.isPropertyDefined(getProblemHandler(), definition, propName )) return null;
        
        // Missing extension values come back as null. A null tag-attribute is treated as true by
        // isNonTagAttribute.
        final String[] tagAttrExtension = ElementUtil.extractValues(propDetails.getExtension(), _search, null);
        
        //Check that we have a valid tag attribute
        if(ConfigRegistererUtil.isNonTagAttribute(propDetails, tagAttrExtension[0])) return null;
            
        // The whole value array is passed, with tag-attribute still at index 0.
        return createProperty(propDetails, tagAttrExtension);
	}
}
