/*
 * Property details for attribute elements: it names the attribute-name, attribute-class,
 * attribute-extension and attribute elements that AbstractPropertyDetails reads, always reports
 * itself as an attribute, and turns run-time binding off by default. The getters return constants
 * because they run inside the super constructor.
 */
package com.ibm.xsp.registry.parse.property;

import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.parse.ConfigParserImpl;
import com.ibm.xsp.registry.parse.ConfigWrapper;

import org.w3c.dom.Element;

public class AttributeDetails extends AbstractPropertyDetails
{
	protected AttributeDetails(ConfigParserImpl parser, ConfigWrapper config, FacesDefinition definition, Element prop)
	{
		// Attributes default to not allowing run-time binding
		super(parser, config, definition, prop, false);
	}
	
	@Override
	public String getClassConstant()
	{
		return "attribute-class";
	}

	@Override
	public String getExtensionConstant() 
    {
		return "attribute-extension";
	}

	@Override
	public String getNameConstant()
	{
		return "attribute-name";
	}

	@Override
	public String getTypeConstant() 
    {
		return "attribute";
	}
	//This is an attribute
	@Override
	public boolean isAttribute()
	{
		return true;
	}	
}
