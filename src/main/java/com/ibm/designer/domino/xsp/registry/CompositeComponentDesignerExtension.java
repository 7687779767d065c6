/*
 * Marker type for designer metadata on composite components; it adds no methods.
 */
package com.ibm.designer.domino.xsp.registry;

public interface CompositeComponentDesignerExtension extends ComponentDesignerExtension {
}
