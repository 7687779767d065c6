package com.ibm.designer.domino.xsp.internal.editors.complex;

import com.ibm.xsp.registry.FacesComplexDefinition;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesRegistry;
import com.ibm.xsp.registry.RegistryUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Defines categories for complex properties.

 */
public class ComplexPropertiesMetaData implements IComplexPropertiesMetaData {

    // Map between each category and its properties
    private Map<String, List<IComplexPropertyMetaData>> _catToProps = new HashMap<String, List<IComplexPropertyMetaData>>();
    

    // The order of the categories is the order in which they are inserted in
    // the _categories list the first time.
    private List<ComplexPropertyCategory> _categories = new ArrayList<ComplexPropertyCategory>();
    
    /**
     *  Use FacesDefinition to determine the set of categories and the sets of properties within each
     *  category. 
     * @param compDef - the definition whose substitutable definitions are collected
     * @param reg - the registry used to look up the substitutable definitions
     */
    public ComplexPropertiesMetaData(FacesDefinition compDef, FacesRegistry reg) {
        List<? extends FacesDefinition> compDefs = RegistryUtil.getSubstitutableDefinitions(compDef, reg);
        ComplexPropertyMetaData meta = null;
        for (int j = 0; j <compDefs.size(); j++){
            // Every substitutable definition is cast to FacesComplexDefinition; any other kind
            // throws ClassCastException.
            FacesComplexDefinition facesCompDef = (FacesComplexDefinition) compDefs.get(j);
            // A 'tag' is a definition that can appear as a top level element in the XML. This check
            // prevents definitions for sub-elements from being added to the category model 
            // as top level properties
            if (!facesCompDef.isTag()){
                continue;
            }
            meta = new ComplexPropertyMetaData(facesCompDef);
            ComplexPropertyCategory cat = new ComplexPropertyCategory(meta.getCategoryId(),meta.getCategoryDisplayName());
            // skip properties without a category id or label
            if (cat.getId() == null || cat.getLabel() == null){
                continue;
            }
            addToList(meta,cat);
        }
    }
    /**
     * Constructor for the case where only one property is supported, stored under the null category
     * @param propDescriptor
     */
    public ComplexPropertiesMetaData(IComplexPropertyMetaData propDescriptor){
        // The null-keyed single property is not added to _categories, so hasCategories is false
        // and hasProperties is false too because the list has only one entry.
        _catToProps.put(null, Collections.singletonList(propDescriptor));
    }
    
    private void addToList(IComplexPropertyMetaData metaData, ComplexPropertyCategory cat){
        // The map holds a list for a category id exactly when _categories holds that category, so
        // the first property of a new id registers both and later ones only append.
        List<IComplexPropertyMetaData> propsInCat = _catToProps.get(cat.getId());
        if (propsInCat == null){
            propsInCat = new ArrayList<IComplexPropertyMetaData>();
            String catId = cat.getId();
            if (!_catToProps.containsKey(catId)){
                _catToProps.put(catId,propsInCat);
            }
            // contains relies on ComplexPropertyCategory equality; categories keep the order of
            // their first property.
            if (!_categories.contains(cat)){
                _categories.add(cat);
            }
        }
        propsInCat.add(metaData);
    }
    
    public void categoryNotFound(String catId){
    }

    public List<ComplexPropertyCategory> getCategories() {
        return _categories;
    }

    public String getDefaultCategoryId() {
        return null;
    }

    public List<IComplexPropertyMetaData> getProperties(String catId){
        return _catToProps.get(catId);
    }
    
    /**
     * Order follows HashMap key iteration, not category order, and may include the null category
     * of the single-property constructor.
     */
    protected List<IComplexPropertyMetaData> getAllProperties(){
        Iterator<String> iter = _catToProps.keySet().iterator();
        List<IComplexPropertyMetaData> res = new ArrayList<IComplexPropertyMetaData>();
        while (iter.hasNext()){
            String catId = iter.next();
            res.addAll(getProperties(catId));
        }
        return res;
    }
    
    public String[] getPropertyNames(String catId) {
        List<IComplexPropertyMetaData> list = getProperties(catId);
        String[] names = new String[list.size()];
        for (int index = 0; index < list.size(); index++) {
            names[index] = list.get(index).getDisplayName();
        }
        return names;
    }
    
    /**
     * With handleAction, the index counts only client-action properties, e.g. properties [A,
     * B(action), C(action)] with index 1 gives C. A negative index is rejected only when
     * handleAction is false.
     */
    public IComplexPropertyMetaData getMetaDataByIndex(String categoryID, int index, boolean handleAction) {
        List<IComplexPropertyMetaData> list = getProperties(categoryID);
        if (handleAction == true) {
            List<IComplexPropertyMetaData> res = new ArrayList<IComplexPropertyMetaData>();
            // An unknown category gives a null list and throws NullPointerException here.
            for (IComplexPropertyMetaData m : list) {
                if (m.isClientAction() == true) {
                    res.add(m);
                }
            }

            return index < res.size() ? res.get(index) : null;
        } else {
            // Out of range or unknown category gives null rather than an exception.
            return (list == null || index >= list.size() || index<0) ? null : list.get(index);
        }
    }

    public IComplexPropertyMetaData getMetaDataByNamespace(String nsUri, String tagName) {
        Iterator<String> iter = _catToProps.keySet().iterator();
        while (iter.hasNext()) {
            List<IComplexPropertyMetaData> props = _catToProps.get(iter.next());
            for (IComplexPropertyMetaData profData : props) {
                // Calls equals on the property's values, so a property with a null namespace or
                // tag name throws.
                if (profData.getNamespaceUri().equals(nsUri) && profData.getTagName().equals(tagName)) {
                    return profData;
                }
            }
        }
        return null;
    }

    public boolean hasCategories() {
        List<ComplexPropertyCategory> cats = getCategories();
        // With exactly one category it still returns true, since list entries are never null.
        if (cats.size() > 1){
            return true;
        }
        if (cats.size() == 1){
            // need to check whether its the default category that has no label
            ComplexPropertyCategory cat = cats.iterator().next();
            if (cat != null) {
                return true;
            }
        }
        return false;
    }

    public boolean hasProperties() {
        if (hasCategories()){
            return true;
        }
        if (getProperties(null) != null){
            // A lone uncategorised property does not count as having properties.
            if (getProperties(null).size() > 1){
                return true;
            }
        }
        return false;
    }
    /**
     * No-op; the last category is not tracked by this model
     */
    public void setLastCategoryId(String id) {
    }
    /**
     * No default property is defined by this model
     */
    public String getDefaultPropertyId(String categoryId) {
        return null;
    }
    /**
     * Returns the position among client-action properties when handleAction is set, matching
     * getMetaDataByIndex; -1 when not found.
     */
    public int getPropertyNameIndex(String categoryId, String propertyId,boolean handleAction) {
        List<IComplexPropertyMetaData> properties = getProperties(categoryId);
        int index = 0;
        for (IComplexPropertyMetaData property: properties){
            if (handleAction){
                if (!property.isClientAction()){
                    continue;
                }
            }
            if (property.getId().equals(propertyId)){
                return index;
            }
            index ++;
        }
        return -1;
    }
    
    /**
     * Modifies and returns the given list itself, keeping only client actions when handleAction is
     * true and only non-actions otherwise; the list must support removal.
     */
    public List<IComplexPropertyMetaData> getFilteredProperties(List<IComplexPropertyMetaData> list, boolean handleAction){
        // make sure the given list is not using a wrong mode
        Iterator<IComplexPropertyMetaData> it = list.iterator();
        while(it.hasNext()){
            IComplexPropertyMetaData data = it.next();
            if ( (!handleAction) && data.isClientAction()) {
                    it.remove();
            } else if ((handleAction) && (!data.isClientAction())) {
                it.remove();
            }
        }
        return list;
    }

}
