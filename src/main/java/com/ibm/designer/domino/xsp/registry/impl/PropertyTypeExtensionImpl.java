/*
 * Marker type adding PropertyTypeDesignerExtension to PropertyExtensionImpl without extra state or
 * behaviour.
 */
package com.ibm.designer.domino.xsp.registry.impl;

import com.ibm.designer.domino.xsp.registry.PropertyTypeDesignerExtension;

public class PropertyTypeExtensionImpl extends PropertyExtensionImpl
		implements PropertyTypeDesignerExtension {

}
