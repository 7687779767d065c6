package com.ibm.commons.iloader.node.lookups.api;

/**
 * Base of the lookups that compute their codes and labels.
 */
public abstract class AbstractLookup implements ILookup {
}
