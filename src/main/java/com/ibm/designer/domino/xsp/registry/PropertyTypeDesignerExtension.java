/*
 * Designer metadata for property types, combining the definition and property extension contracts;
 * it adds no methods.
 */
package com.ibm.designer.domino.xsp.registry;

public interface PropertyTypeDesignerExtension extends 
                                                   DefinitionDesignerExtension, 
                                                   PropertyDesignerExtension{
}
