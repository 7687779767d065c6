/*
 * Empty marker interface that declares no methods for its implementers.
 */
package com.ibm.xsp.model;

public interface TabularDataSource {
}
