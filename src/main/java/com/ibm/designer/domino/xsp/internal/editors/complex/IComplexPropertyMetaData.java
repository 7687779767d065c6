/*
 * Describes one selectable complex property type: identity, namespace and tag name, display texts,
 * category, a client-action flag and a default prefix. Being Comparable lets lists of types be
 * sorted.
 */
package com.ibm.designer.domino.xsp.internal.editors.complex;

/**
 * Meta data for a complex property type.
 *
 */
public interface IComplexPropertyMetaData extends Comparable<IComplexPropertyMetaData>{
	
	public String getId();
	
	public String getNamespaceUri();

    public String getTagName();
	
    public String getDescription();

    public String getDisplayName();

    public String getCategoryId();
    
    public String getCategoryDisplayName();
    
    public String getPropertyDescription(String propertyName);
    
    public boolean isClientAction();
    
    public String getDefaultPrefix();
}
