/*
 * Parses property and attribute designer metadata into PropertyExtensionImpl objects. Each parsed
 * value is parked in a slot of the shared Object[] params, with slot indexes reserved at
 * construction by getNewArrayIndex. parseChildElement handles tags placed directly under the
 * property, parseDesignerExtensionElement handles tags inside the designer extension, and
 * updateCreated then copies each non-null slot onto the created extension before calling the base
 * update. A default-value tag therefore lands in different slots depending on where it appears:
 * the JSF default when direct, the designer default when inside the extension.
 */
package com.ibm.designer.domino.xsp.registry.impl;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.constants.log.DesignerLoggerAdapter;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.xsp.registry.parse.ElementUtil;
import com.ibm.xsp.registry.parse.RegistryAnnotaterInfo;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class PropertyExtensionFactory extends BaseDesignerExtensionFactory {
    
    /**
     * Each field reserves its own slot in the params array; the parse methods and updateCreated
     * must read and write through the same field, or a value would end up in the wrong setter.
     */
    private final int _editorIdIndex = getNewArrayIndex();
    private final int _editorParameterIndex = getNewArrayIndex();
    private final int _categoryIdIndex = getNewArrayIndex();
    private final int _categoryLabelIndex = getNewArrayIndex();
    private final int _designerDefaultValueIndex = getNewArrayIndex();
    private final int _visibleIndex = getNewArrayIndex();
    private final int _validationFormulaIndex = getNewArrayIndex();
    private final int _jsfDefaultValueIndex = getNewArrayIndex();
    private final int _jsfSuggestedValueIndex = getNewArrayIndex();
    private final int _eventIndex = getNewArrayIndex();
    private final int _subCategoryIndex = getNewArrayIndex();
    private final int _stylesExcludedIndex = getNewArrayIndex();
    private final int _styleClassIndex = getNewArrayIndex();
    private final int _deprecatedIndex = getNewArrayIndex();

    public PropertyExtensionFactory(String name) {
        super(name);
    }

    protected DesignerExtensionImpl createExtension() {
        return new PropertyExtensionImpl();
    }

    /**
     * Handles tags directly under the property: default-value and suggested-value fill the JSF
     * slots and return true to mark the element consumed; every other tag falls through to the
     * base class.
     */
    protected boolean parseChildElement(RegistryAnnotaterInfo builder, Object[] params, Element childElement) {
        if("default-value".equals(childElement.getTagName())) {
            parseSingleString(params, childElement, "default-value", _jsfDefaultValueIndex); //$NON-NLS-1$
            return true;
        }
        if("suggested-value".equals(childElement.getTagName())) {
            parseSingleString(params, childElement, "suggested-value", _jsfSuggestedValueIndex); //$NON-NLS-1$
            return true;
        }
        return super.parseChildElement(builder, params, childElement);
    }
    
    /**
     * Splits a comma-separated list, trimming each entry and dropping empty ones. It returns null
     * for empty input or when no entry survives. Example: " a, ,b," gives pieces " a", " ", "b"
     * and "" after the final comma, so the result is ["a","b"]; " , " yields only empty pieces and
     * returns null.
     */
    private String[] convertToArray(String s) {
    	if(StringUtil.isEmpty(s)) {
    		return null;
    	}
    	
    	ArrayList<String> list = new ArrayList<String>();
    	// The loop has no condition: when no comma remains, nextcomma is set to the length, so the
    	// text after the last comma is still taken before the break.
    	for(int c=0,n=s.length(); ; ) {
    		int nextcomma = s.indexOf(',', c);
    		if(nextcomma==-1) {
    			nextcomma = n;
    		}
    		String res = s.substring(c,nextcomma).trim();
    		if(!StringUtil.isEmpty(res)) {
    			list.add(res);
    		}
    		if(nextcomma>=n) {
    			break;
    		}
    		c=nextcomma+1;
    	}
    	
    	if(list.size()==0) {
    		return null;
    	}
    	return StringUtil.toStringArray(list);
    }

    /**
     * Handles tags inside the designer extension. Most store a single string or boolean in their
     * slot; category is split into separate id and label slots by
     * ComplexExtensionFactory.parseCategoryIdAndLabel. Unknown tags go to the base class.
     */
    protected boolean parseDesignerExtensionElement(RegistryAnnotaterInfo builder, Object[] params, Element childElement) {
        String name = childElement.getTagName();
        if("editor".equals(name)) {
            parseSingleString(params, childElement, "editor", _editorIdIndex); //$NON-NLS-1$
            return true;
        }
        if("editor-parameter".equals(name)) {
            parseSingleString(params, childElement, "editor-parameter", _editorParameterIndex); //$NON-NLS-1$
            return true;
        }
        if("category".equals(name)) {
            ComplexExtensionFactory.parseCategoryIdAndLabel(builder, params, childElement, _categoryIdIndex, _categoryLabelIndex, true);
            return true;
        }
        if("default-value".equals(name)) {
            parseSingleString(params, childElement, "default-value", _designerDefaultValueIndex); //$NON-NLS-1$
            return true;
        }
        if("validation-formula".equals(name)) {
            parseSingleString(params, childElement, "validation-formula", _validationFormulaIndex); //$NON-NLS-1$
            return true;
        }
        if("visible".equals(name)) {
            parseSingleString(params, childElement, "visible", _visibleIndex); //$NON-NLS-1$
            return true;
        }
        if("subcategory".equals(name)) {
        	parseSingleString(params, childElement, "subcategory", _subCategoryIndex); //$NON-NLS-1$
        	return true;
        }
        if("event".equals(name)) {
			parseSingleBoolean(params, childElement, "event", _eventIndex, false); //$NON-NLS-1$
        	return true;
        }
        if("styles-excluded".equals(childElement.getLocalName())) {
            String s = ElementUtil.getValue(childElement);
            // A non-null slot means an earlier styles-excluded element was already accepted; the
            // first list is kept, and the warning names both the kept list and the ignored text.
            String[] arr = (String[])params[_stylesExcludedIndex];
            if(arr!=null) {
                if(DesignerLoggerAdapter.XPAGES_LOG.isWarnEnabled()) {
                    Object[] msgArgs = {
                    		"styles-excluded", //$NON-NLS-1$
                    		StringUtil.toStringArray(arr, -1, Integer.MAX_VALUE),
                    		s
                    	};
                	DesignerLoggerAdapter.XPAGES_LOG.warn(
                		ResourceHandler.getLoggingString("warn.PropertyExtensionFactory.The0wasspecifiedmorethanonceUsing.2"),  //$NON-NLS-1$
                		msgArgs);
                }
            } else {
            	// Text with no usable names, such as only commas and spaces, leaves the slot null
            	// and logs a warning, so a later styles-excluded element can still fill it.
            	String[] sarr = convertToArray(s);
            	if(sarr==null) {
                    if(DesignerLoggerAdapter.XPAGES_LOG.isWarnEnabled()) {
                        Object[] msgArgs = {
                            "styles-excluded", //$NON-NLS-1$
                            "designer-extension"
                        };
                        DesignerLoggerAdapter.XPAGES_LOG.warn(
                                ResourceHandler.getLoggingString("warn.PropertyExtensionFactory.The0inthe1didnotcontainacommasepa"),  //$NON-NLS-1$
                                msgArgs);
                    }
            	} else {
            		params[_stylesExcludedIndex] = sarr;
            	}
            }
        	return true;
        }
        if("is-style-class".equals(name)) {
			parseSingleBoolean(params, childElement, "is-style-class", _styleClassIndex, false); //$NON-NLS-1$
        	return true;
        }
        if("is-deprecated".equals(name)) {
        	parseSingleBoolean(params, childElement, "is-deprecated", _deprecatedIndex, false); //$NON-NLS-1$
        	return true;
        }
        return super.parseDesignerExtensionElement(builder, params, childElement);
    }

    /**
     * Copies each non-null slot onto the extension, so a setter runs only when its tag was parsed
     * and the extension's field defaults survive otherwise. The cast relies on createExtension
     * returning a PropertyExtensionImpl, which holds here and for PropertyTypeExtensionFactory.
     * The base update runs after all property fields are set.
     */
    protected void updateCreated(DesignerExtensionImpl ext, Object[] params) {
        PropertyExtensionImpl impl = (PropertyExtensionImpl)ext;
        String editorId = (String)params[_editorIdIndex];
        if(editorId!=null) {
            impl.setEditorId(editorId);
        }
        String editorParameter = (String)params[_editorParameterIndex];
        if(editorParameter!=null) {
            impl.setEditorParameter(editorParameter);
        }
        String categoryId = (String)params[_categoryIdIndex];
        if(categoryId!=null) {
            impl.setCategoryId(categoryId);
        }
        String categoryLabel = (String)params[_categoryLabelIndex];
        if(categoryLabel!=null) {
            impl.setCategoryLabel(categoryLabel);
        }
        String defaultValue = (String)params[_designerDefaultValueIndex];
        if(defaultValue!=null) {
            impl.setDesignerDefaultValue(defaultValue);
        }
        String jsfDefaultValue = (String)params[_jsfDefaultValueIndex];
        if(jsfDefaultValue!=null) {
            impl.setJsfDefaultValue(jsfDefaultValue);
        }
        String jsfSuggestedValue = (String)params[_jsfSuggestedValueIndex];
        if(jsfSuggestedValue!=null) {
            impl.setJsfSuggestedValue(jsfSuggestedValue);
        }
        String validationFormula = (String)params[_validationFormulaIndex];
        if(validationFormula!=null) {
            impl.setValidationFormula(validationFormula);
        }
        String visible = (String)params[_visibleIndex];
        if(visible!=null) {
            impl.setVisible(visible);
        }
        String subcategory = (String)params[_subCategoryIndex];
        if(subcategory!=null) {
        	impl.setSubCategory(subcategory);
        }
        // The Boolean slots are unboxed into primitive setters; the null check before each call
        // keeps an unparsed flag from throwing a NullPointerException.
        Boolean event = (Boolean)params[_eventIndex];
        if(event!=null) {
        	impl.setEvent(event);
        }
        String[] stylesExcluded = (String[])params[_stylesExcludedIndex];
        if(stylesExcluded!=null) {
        	impl.setStylesExcluded(stylesExcluded);
        }
        Boolean styleClass = (Boolean)params[_styleClassIndex];
        if(styleClass!=null) {
        	impl.setStyleClass(styleClass);
        }
        Boolean deprecated = (Boolean)params[_deprecatedIndex];
        if(deprecated!=null) {
        	impl.setDeprecated(deprecated);
        }
        super.updateCreated(ext, params);
    }
}
