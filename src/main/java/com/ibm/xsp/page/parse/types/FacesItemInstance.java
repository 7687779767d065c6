/*
 * Parse-tree content that also carries the reference id of its source.
 */
package com.ibm.xsp.page.parse.types;

public interface FacesItemInstance extends PersistenceTreeContent {
    String getSourceReferenceId();
}
