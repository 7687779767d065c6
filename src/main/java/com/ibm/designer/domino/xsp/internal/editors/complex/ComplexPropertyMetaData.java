/*
 * Describes one complex type for the dialog by pairing its FacesComplexDefinition with the
 * designer extension found for it. The id, namespace and tag name come from the definition. The
 * display name, description and category come from the extension. Per-property names, descriptions
 * and required flags come from the definition's properties and their own extensions. Instances are
 * equal when namespace and tag name match, and they are ordered by display name.
 */
package com.ibm.designer.domino.xsp.internal.editors.complex;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.registry.ComplexDesignerExtension;
import com.ibm.designer.domino.xsp.registry.DesignerExtensionUtil;
import com.ibm.designer.domino.xsp.registry.PropertyDesignerExtension;
import com.ibm.xsp.registry.FacesComplexDefinition;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesProperty;

/**
 * Meta data for a complex property type.
 *
 */
public class ComplexPropertyMetaData  implements IComplexPropertyMetaData {

	private FacesComplexDefinition _complexDef;
	private ComplexDesignerExtension _extsn;
	/**
	 * This is true only when the extension's action type equals "client" exactly. It stays false
	 * when there is no extension, and it is set once in the constructor.
	 */
	private boolean isClientAction = false;
	
	public ComplexPropertyMetaData(FacesComplexDefinition complexDef) {
	    _complexDef = complexDef; 
		_extsn = DesignerExtensionUtil.getComplexExtension(complexDef);
		if (_extsn!=null && "client".equals(_extsn.getActionType())) {
			isClientAction=true;
		}
	}

	public String getId() {
	    return _complexDef.getId();
	}

	/**
	 * This getter, like getDescription, getDisplayName and getCategoryId, reads the extension
	 * directly. It therefore needs an extension to have been found for the definition.
	 */
	public String getCategoryDisplayName() {
	    return _extsn.getCategoryLabel();
	}
	
	/* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(IComplexPropertyMetaData objMeta) {
        // A null argument compares as 0, the same as an equal display name.
        if (objMeta != null) {
            return StringUtil.compareTo(getDisplayName(), objMeta.getDisplayName());
        }
        return 0;
    }

    /**
     * Equality uses only the namespace URI and tag name, the same two parts hashCode uses, so
     * equal instances hash alike.
     */
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof ComplexPropertyMetaData)) {
            return false;
        }
        ComplexPropertyMetaData meta = (ComplexPropertyMetaData)obj;
        return (StringUtil.equals(meta.getNamespaceUri(), getNamespaceUri()) && StringUtil.equals(meta.getTagName(), getTagName()));
    }

    public int hashCode() {
        // A null part contributes 0, so an instance with a null namespace and a null tag name
        // hashes to 0.
        return  (getNamespaceUri() != null ? getNamespaceUri().hashCode() : 0) ^ (getTagName() != null? getTagName().hashCode() : 0);
    }

	/**
	 * Falls back in three steps. It uses the property extension's display name, then the
	 * property's own name, then the given name when the definition has no such property.
	 */
	public String getPropertyDisplayName(String propertyName) {
	    FacesProperty property = _complexDef.getProperty(propertyName);
	    if (property != null) {
	        PropertyDesignerExtension extsn = DesignerExtensionUtil.getPropertyExtension(property);
	        if (extsn != null) {
	            return extsn.getDisplayName();
	        } else {
	            return property.getName();
	        }
	    }
	    return propertyName;
	}

	/* (non-Javadoc)
     * @see com.ibm.designer.domino.xsp.internal.editors.complex.IComplexPropertyMetaData#getPropertyDescription(java.lang.String)
     */
    public String getPropertyDescription(String propertyName) {
        // Returns null when the property or its extension is missing. Unlike
        // getPropertyDisplayName, it has no fallback to the name.
        FacesProperty property = _complexDef.getProperty(propertyName);
        if (property != null) {
            PropertyDesignerExtension extsn = DesignerExtensionUtil.getPropertyExtension(property);
            if (extsn != null) {
                return extsn.getDescription();
            }
        }
        return null;
    }

	public String getDescription() {
	    return _extsn.getDescription();
	}

	public String getDisplayName() {
	    return _extsn.getDisplayName();
	}
	
	public String getNamespaceUri() {
	    return _complexDef.getNamespaceUri();
	}
	
	public String getTagName() {
	    return _complexDef.getTagName();
	}

    /* (non-Javadoc)
     * @see com.ibm.designer.domino.xsp.internal.editors.complex.IComplexPropertyMetaData#getCategoryId()
     */
    public String getCategoryId() {
        return _extsn.getCategoryId();
    }
	
	public boolean isPropertyRequired(String propertyName) {
	    FacesProperty property = _complexDef.getProperty(propertyName);
	    // An unknown property name counts as not required.
	    return property != null && property.isRequired();
	}
	
	
	/* (non-Javadoc)
	 * @see com.ibm.designer.domino.xsp.internal.editors.complex.IComplexPropertyMetaData#isClientAction()
	 */
	public boolean isClientAction(){
		return isClientAction;
	}

    @Override
    public String getDefaultPrefix() {
        // Takes the default prefix from the file of the definition's parent. With no definition or
        // no parent, it returns "ns".
        if(_complexDef!=null) {
            FacesDefinition parent = _complexDef.getParent();
            if(parent!=null) {
                return parent.getFile().getDefaultPrefix();
            }
        }       
        return "ns";   // $NON-NLS-1$
    }
}
