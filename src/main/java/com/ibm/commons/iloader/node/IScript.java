package com.ibm.commons.iloader.node;

/**
 * A script language a member may be computed with.
 */
public interface IScript {
}
