/*
 * Hands out fixed product and vendor display strings through static getters; the class is abstract
 * and keeps only constants, so callers never need an instance.
 */
package com.ibm.designer.domino.product;

/**
 * 
 * Utility class to get product specific info
 *
 */
public abstract class ProductUtil {
	
	/**
	 * The NON-NLS markers exclude these strings from externalization checks, so they stay
	 * untranslated.
	 */
	private static final String PRODUCT_LONG_NAME = "IBM Domino Designer"; //$NON-NLS-1$	
	private static final String PRODUCT_SHORT_NAME = "Domino Designer"; //$NON-NLS-1$
	/**
	 * Same text as the short name, yet returned through its own getter.
	 */
	private static final String PRODUCT_NAME_NO_IBM = "Domino Designer"; //$NON-NLS-1$
	private static final String VENDOR_NAME = "Domino Designer - IBM Corp"; //$NON-NLS-1$
	
	public static String getProductName() {
		return PRODUCT_LONG_NAME;
	}
	
	public static String getProductShortName() {
		return PRODUCT_SHORT_NAME;
	}
	
	public static String getVendorName() {
		return VENDOR_NAME;
	}

	public static String getProductNameWithoutIBM() {
		return PRODUCT_NAME_NO_IBM;
	}
}
