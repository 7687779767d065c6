/*
 * Extends the definition factory with two designer-extension children, category and action-type,
 * kept in three extra slots. A category fills both an id slot and a label slot through
 * parseCategoryIdAndLabel, which is public and static and takes the slot indexes as arguments.
 * updateCreated then copies the slots onto the ComplexExtensionImpl that createExtension returns.
 */
package com.ibm.designer.domino.xsp.registry.impl;

import com.ibm.designer.domino.constants.log.DesignerLoggerAdapter;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.registry.DesignerExtensionUtil;
import com.ibm.xsp.registry.parse.ElementUtil;
import com.ibm.xsp.registry.parse.RegistryAnnotaterInfo;

import org.w3c.dom.Element;

public class ComplexExtensionFactory extends DefinitionExtensionFactory {

	private final int _categoryIdIndex;
	private final int _categoryLabelIndex;
	private final int _actionTypeIndex;
	
	public ComplexExtensionFactory(String extensionName) {
		super(extensionName);
		_categoryIdIndex=getNewArrayIndex();
		_categoryLabelIndex=getNewArrayIndex();
		_actionTypeIndex=getNewArrayIndex();
	}

	@Override
	protected DesignerExtensionImpl createExtension() {
		return new ComplexExtensionImpl();
	}

	@Override
	protected boolean parseDesignerExtensionElement(RegistryAnnotaterInfo	info, Object[] values, Element element) {
		// Matches on the local name; any other element goes to the parent factory's handling.
		String localName = element.getLocalName();
        if("category".equals(localName)) { //$NON-NLS-1$
        	// Called with look4Label false, so a plain category value is never looked up and
        	// serves as its own label.
        	parseCategoryIdAndLabel(info, values, element, _categoryIdIndex, _categoryLabelIndex,false);
            return true;
        } else if("action-type".equals(localName)) { //$NON-NLS-1$
        	parseSingleString(values, element, "action-type", _actionTypeIndex); //$NON-NLS-1$
            return true;
        } else {
        	return super.parseDesignerExtensionElement(info, values, element);
        }
	}

	/**
	 * Category has a reference to the label of a category id 
	 */
	public static void parseCategoryIdAndLabel(RegistryAnnotaterInfo	info, Object[] values,final Element element, int idIndex, int labelIndex, boolean look4Label) {
		// Only the first category counts, and a repeat logs a warning naming both values. A value
		// like "%cat.core%" stores the id "cat.core" with the bundle text as label, or the raw
		// "%cat.core%" as label when the bundle has no entry. A plain value such as "Core" is both
		// id and label unless look4Label finds a label for it.
		String value = ElementUtil.getValue(element);
        String previous = (String)values[idIndex];
        if(previous!=null) {
        	// Already specified
	        if(DesignerLoggerAdapter.XPAGES_LOG.isWarnEnabled()) {
	            Object[] args = new Object[] { "category" , "designer-extension", previous, value}; //$NON-NLS-1$ //$NON-NLS-2$
	            String message = ResourceHandler.getLoggingString("warn.ComplexExtensionFactory.The0wasspecifiedmorethanonceinthe"); //$NON-NLS-1$
	            DesignerLoggerAdapter.XPAGES_LOG.warn(message, args);
	        }
        } else {
        	// Compute the label
	        String myCategoryLabel=null;
	        String bundleKey = getBundleKey(value);
	        if(bundleKey!=null) {
	        	myCategoryLabel = getBundleMessage(info,bundleKey);
	        } else if(look4Label){
	        	// No key - Let's try to get the label from the id
	        	final String categoryId = value;
	        	myCategoryLabel = DesignerExtensionUtil.findPropertyCategoryLabelFromId(categoryId);
	        }
	        if(myCategoryLabel==null) {
	        	// The category id is the label
	        	myCategoryLabel=value;
	        }
			values[idIndex]=bundleKey==null?value:bundleKey; // This is the category id
			values[labelIndex]=myCategoryLabel;
        }
	}
	
	@Override
	protected void updateCreated(DesignerExtensionImpl impl, Object[] values) {
		super.updateCreated(impl, values);
		
		ComplexExtensionImpl complexExtImpl = (ComplexExtensionImpl)impl;
        
		// The label is copied only together with the id, since parseCategoryIdAndLabel fills both
		// slots at once.
		String categoryId = (String)values[_categoryIdIndex];
		if(categoryId!=null) {
			complexExtImpl.setCategoryId(categoryId);
			complexExtImpl.setCategoryLabel((String)values[_categoryLabelIndex]);
		}
		String actionType=(String)values[_actionTypeIndex];
		if(actionType!=null) {
			complexExtImpl.setActionType(actionType);
		}
		
	}

}
