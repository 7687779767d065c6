/*
 * Declares an empty class with no fields or methods.
 */
package com.ibm.xsp.rcp;

public class XspPreloader {

}
