/*
 * Base type that adds value-binding support to the JSF Converter contract.
 */
package com.ibm.xsp.converter;

import com.ibm.xsp.complex.ValueBindingObjectImpl;

import javax.faces.convert.Converter;

public abstract class AbstractConverter extends ValueBindingObjectImpl implements Converter {

}
