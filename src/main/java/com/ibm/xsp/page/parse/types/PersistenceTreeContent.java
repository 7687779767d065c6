package com.ibm.xsp.page.parse.types;

/**
 * Interface PersistenceTreeContent. 
 * 
 * Content that may appear in the object tree that results from the parse process.
 * 
 */
public interface PersistenceTreeContent {

}
