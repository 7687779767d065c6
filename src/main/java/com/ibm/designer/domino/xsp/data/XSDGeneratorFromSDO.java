/*
 * Declares a public class with no fields or methods.
 */
package com.ibm.designer.domino.xsp.data;

public class XSDGeneratorFromSDO {
	
}
