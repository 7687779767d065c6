package com.ibm.xsp.registry.types;

import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.registry.FacesPrimitiveObjectsFactory;

/**
 * Faces Simple Types.
 */
public class FacesSimpleTypes{

    // Primitive Types
    public static final int TYPE_UNKNOWN          = 0;
    /**
     * Codes 1 to 9 must stay contiguous: isPrimitive tests the range TYPE_CHAR..TYPE_STRING, so a
     * new primitive code outside it is not counted as primitive.
     */
    public static final int TYPE_CHAR             = 1;
    public static final int TYPE_BYTE             = 2;
    public static final int TYPE_SHORT            = 3;
    public static final int TYPE_INT              = 4;
    public static final int TYPE_LONG             = 5;
    public static final int TYPE_FLOAT            = 6;
    public static final int TYPE_DOUBLE           = 7;
    public static final int TYPE_BOOLEAN          = 8;
    public static final int TYPE_STRING           = 9;
    
    // Primitive Object Types
    public static final int TYPE_PRIMITIVE_OBJECT = 20;
    
    // Objects Types
    public static final int TYPE_OBJECT           = 30; // Any object
    public static final int TYPE_GENERIC          = 40; // Base java.lang.Object type
    
    /**
     * Check whether or not the type is a primitive type.
     * @param type type of the property
     * @return whether or not the type is a primitive type.
     */
    public static boolean isPrimitive(int type) {
        // String counts as primitive here, since TYPE_STRING closes the range.
        return type>=TYPE_CHAR && type<=TYPE_STRING;
    }
    
    /**
     * Check whether or not type is a primitive object.
     * @param type type of the property
     * @return whther or not the type is a primitive object.
     */
    public static boolean isPrimitiveObject(int type) {
        return type == TYPE_PRIMITIVE_OBJECT;
    }
    
    /**
     * Is java.lang.Object?
     * @param type type of the property
     * @return wehter or not the type is java.lang.Ojbect
     */
    public static boolean isGeneric(int type) {
        return type==TYPE_GENERIC;
    }
    
    /**
     * Is any java.lang.Object (excepting primitive objects)?
     * @param type type of the property
     * @return whether or not the type is a java.lang.Object
     */
    public static boolean isSomeObject(int type) {
        return type==TYPE_OBJECT;
    }

    /**
     * Returns a name or description for display, not a loadable class name for every code.
     */
    public static String toString(int type){
        switch(type){
        // Primitive codes give the Java primitive name, e.g. TYPE_INT gives "int", and TYPE_STRING
        // gives "java.lang.String".
        case TYPE_CHAR:             return char.class.getName();
        case TYPE_BYTE:             return byte.class.getName();
        case TYPE_SHORT:            return short.class.getName();
        case TYPE_INT:              return int.class.getName();
        case TYPE_LONG:             return long.class.getName();
        case TYPE_FLOAT:            return float.class.getName(); 
        case TYPE_DOUBLE:           return double.class.getName();
        case TYPE_BOOLEAN:          return boolean.class.getName();
        case TYPE_STRING:           return String.class.getName();

        // The two object categories have no single class, so a localized description is returned
        // instead.
        case TYPE_PRIMITIVE_OBJECT: return ResourceHandler.getString("FacesSimpleTypes.primitiveobjectclass"); //$NON-NLS-1$
        case TYPE_OBJECT:           return ResourceHandler.getString("FacesSimpleTypes.subclassofjavalangObject"); //$NON-NLS-1$
        case TYPE_GENERIC:          return Object.class.getName();
        }
        // Reached for TYPE_UNKNOWN (0) and for any code not listed above.
        return ResourceHandler.getString("FacesSimpleTypes.unknowntype"); //$NON-NLS-1$
    }

    /**
     * Wrapper classes map to the same code as their primitive, so Integer.class and int.class both
     * give TYPE_INT.
     */
    public static int getType(Class<?> clazz){
        // The checks run in order, and the first match wins.
        if(clazz==String.class){
            return TYPE_STRING;
        }
        if(clazz==char.class || clazz==Character.class) {
            return TYPE_CHAR;
        }
        if(clazz==byte.class || clazz==Byte.class) {
            return TYPE_BYTE;
        }
        if(clazz==short.class || clazz==Short.class) {
            return TYPE_SHORT;
        }
        if(clazz==int.class || clazz==Integer.class) {
            return TYPE_INT;
        }
        if(clazz==long.class || clazz==Long.class) {
            return TYPE_LONG;
        }
        if(clazz==float.class || clazz==Float.class) {
            return TYPE_FLOAT;
        }
        if(clazz==double.class || clazz==Double.class) {
            return TYPE_DOUBLE;
        }
        if(clazz==boolean.class || clazz==Boolean.class) {
            return TYPE_BOOLEAN;
        }
        // This check comes after the primitives and wrappers, so those never yield
        // TYPE_PRIMITIVE_OBJECT even if the factory handles them. A null class also reaches this
        // call.
        if(FacesPrimitiveObjectsFactory.isHandled(clazz)) {
            return TYPE_PRIMITIVE_OBJECT;
        }
        // Only exactly Object.class is generic; its subclasses fall through to TYPE_OBJECT.
        if(clazz==Object.class) {
            return TYPE_GENERIC;
        }
        // A null class is the only way to get TYPE_UNKNOWN.
        return clazz!=null ? TYPE_OBJECT : TYPE_UNKNOWN;
    }
}
