/*
 * Contract for designer metadata on complex definitions: a category id and label, and an action
 * type.
 */
package com.ibm.designer.domino.xsp.registry;

public interface ComplexDesignerExtension extends DefinitionDesignerExtension {
	public static final int DEFAULT_PRIORITY = 100;
    public String getCategoryId();
    public String getCategoryLabel();
    public String getActionType();
}
