/*
 * Marker type for designer metadata attached to definitions; it adds no methods.
 */
package com.ibm.designer.domino.xsp.registry;

public interface DefinitionDesignerExtension extends DesignerExtension {
}
