package com.ibm.designer.domino.xsp.published;

import com.ibm.commons.xsd.xml.XmlDefinition;
import com.ibm.designer.domino.scripting.api.published.DesignerPublishedObject;

/**
 * Published variable for a dataTable that carries its schema definition and the binding language
 * it inherits from the enclosing data source.
 */
public class DataTablePublishedObject extends DesignerPublishedObject {

	
	private XmlDefinition _xmlDef=null;
	private String _binding=null;
	public DataTablePublishedObject(String varName, XmlDefinition xmlDef, String binding) {
		
		super(varName);
		_xmlDef= xmlDef;
		_binding=binding;
	}


	/**
	 * get an XmlDefinition that contains schema info for this data variable
	 * @return the definition, or null if none was given
	 */
	public XmlDefinition getXmlDefinition() {
		return _xmlDef;
	}

	@Override
	public Object getProperty(String name) {
		// "binding" answers the stored binding language, which may be null, and every other name
		// is handled by the superclass.
		if ("binding".equals(name)) {
			return _binding;
		}
		return super.getProperty(name);
	}


}
