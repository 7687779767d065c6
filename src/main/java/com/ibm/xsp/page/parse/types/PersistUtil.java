/*
 * Static helpers for the value types stored in parse trees. Each is method is an instanceof test,
 * so null gives false. Each getAs method is an unchecked cast that returns null for null and
 * throws ClassCastException for any other wrong type. FacesInstance.getBinding tests the kind
 * before casting, while the other typed getters in this package cast directly.
 */
package com.ibm.xsp.page.parse.types;

public class PersistUtil {

    
    public static FacesItemInstance getAsItem(Object oValue) {
        // Unlike the other getAs methods, nothing in this package pairs this with isItemValue
        // before the cast.
        FacesItemInstance fi = (FacesItemInstance) oValue;
        return fi;
    }

    public static boolean isItemValue(Object oValue) {
        return oValue instanceof FacesItemInstance;
    }

    public static FacesPrimitiveInstance getAsPrimitive(Object oValue) {
        FacesPrimitiveInstance fpi = (FacesPrimitiveInstance) oValue;
        return fpi;
    }

    public static boolean isPrimitiveValue(Object oValue) {
        return oValue instanceof FacesPrimitiveInstance;
    }

    public static FacesInstance getAsInstance(Object oValue) {
        FacesInstance fi = (FacesInstance) oValue;
        return fi;
    }

    public static boolean isInstanceValue(Object oValue) {
        return oValue instanceof FacesInstance;
    }

    public static FacesBindingInstance getAsBinding(Object oValue) {
        FacesBindingInstance fpi = (FacesBindingInstance) oValue;
        return fpi;
    }
    
    public static boolean isBindingValue(Object oValue) { 
        return oValue instanceof FacesBindingInstance;
    }   

    public static boolean isCollectionValue(Object oValue) {
        return oValue instanceof FacesValueCollection;
    }

    public static boolean isMapValue(Object oValue) {
        return oValue instanceof FacesValueMap;
    }
    
    /**
     * A null value comes back as null; a value of any other type throws ClassCastException.
     */
    public static FacesValueCollection getAsCollection(Object oValue) {
        FacesValueCollection fpc = (FacesValueCollection) oValue;
        return fpc;
    }

    /**
     * Get the value as a FacesValueMap
     * @param oValue
     */
    public static FacesValueMap getAsMap(Object oValue) {
        FacesValueMap vm = (FacesValueMap) oValue;
        return vm;
    }
}
