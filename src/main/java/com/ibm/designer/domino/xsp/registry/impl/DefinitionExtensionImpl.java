/*
 * Marker type adding the DefinitionDesignerExtension interface to DesignerExtensionImpl with no
 * extra state or behaviour.
 */
package com.ibm.designer.domino.xsp.registry.impl;

import com.ibm.designer.domino.xsp.registry.DefinitionDesignerExtension;

public class DefinitionExtensionImpl extends DesignerExtensionImpl implements DefinitionDesignerExtension {

}
