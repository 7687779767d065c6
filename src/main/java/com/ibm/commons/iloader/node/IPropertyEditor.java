package com.ibm.commons.iloader.node;

/**
 * An editor a member proposes for its values (the property editors of the data controls).
 */
public interface IPropertyEditor {
}
