package com.ibm.designer.domino.xsp.internal.editors.complex;

import java.util.List;

/**
 * IComplexPropertiesMetaData is the model for the complex property metadata.
 */
public interface IComplexPropertiesMetaData {
	
    /**
     * Retrieves the complet set of control group categories that are defined for the instance.
     * @return
     */
    List<ComplexPropertyCategory> getCategories();
	
    /**
     * Notifies the instance that it is missing a category id which has one or more extensions.
     * @param categoryId
     */
    void categoryNotFound(String categoryId);

    /**
     * Retrieves the extensions for a given category id.
     * @param categoryId The category id for which to retrieve the extensions.
     * @return
     */
    List<IComplexPropertyMetaData> getProperties(String categoryId);
    
    /**
     * Filters a list of extensions based on context.
     * 
     * @param list
     * @param isAttribute
     * @return
     */
    List<IComplexPropertyMetaData> getFilteredProperties(List<IComplexPropertyMetaData> list, boolean isAttribute);
        
    /**
     * Returns an array of extensions for a given category id.
     * @param categoryId The category id for which to retrieve the extension.
     * @return
     */
    String[] getPropertyNames(String categoryId);
    
    /**
     * Returns the index of a property name for a given category id from the extension array list.
     * @param categoryId The category id that contained the property name
     * @param propertyName The property name to find.
     * @return
     */
    int getPropertyNameIndex(String categoryId, String propertyName, boolean isAttribute);
    
    /**
     * Returns the extension by index for a given category id.
     * @param categotyId The name of the category id 
     * @param index
     * @return
     */
    IComplexPropertyMetaData getMetaDataByIndex(String categotyId, int index, boolean isAttribute);
    
    /** 
     * Returns the extension instance based on the namespace uri and tag name.
     * @param namespaceUri
     * @param tagName
     * @return
     */
    IComplexPropertyMetaData getMetaDataByNamespace(String namespaceUri, String tagName);
    
    /**
     * Indicates whether or not this instance has one or more non-empty categories.
     * @return
     */
    boolean hasCategories();
    
    /**
     * Indicates whether or not this instance has one or more controls within a category.
     * @return
     */
    boolean hasProperties();

    /**
     * Returns the default category id for the instance.
     * @return
     */
    String getDefaultCategoryId();

    /**
     * Returns the default control for a given category id.
     * If the category id does not exist, it will return null.
     * @param categoryId
     * @return
     */
    String getDefaultPropertyId(String categoryId);
    
    /**
     * Records a category id as the last one used. The other methods of this interface take their
     * category id as an argument instead.
     */
    void setLastCategoryId(String id);
}
