package com.ibm.commons.iloader.node;

/**
 * A single-valued member.
 */
public interface IAttribute extends IMember {
}
