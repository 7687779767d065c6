package com.ibm.commons.iloader.node;

/**
 * A multi-valued member: a list of values (IValueCollection) or of objects (IObjectCollection,
 * type TYPE_OBJECT).
 */
public interface ICollection extends IMember {
}
