/*
 * Carries an expression-evaluation failure together with where it came from in the page. Each
 * constructor passes its message and/or cause to EvaluationException, then asks XSPExceptionUtil
 * for three values: the binding's expression string, the id of the owning control and the name of
 * the bound property. These values are read back through the XSPExceptionInfo getters, and
 * printExtraInformation writes the control id and property as extra diagnostic lines.
 */
package com.ibm.xsp.exception;

import com.ibm.commons.util.IExceptionEx;
import com.ibm.commons.util.StringUtil;

import java.io.PrintWriter;

import javax.faces.el.EvaluationException;
import javax.faces.el.MethodBinding;
import javax.faces.el.ValueBinding;

/**
 * EvaluationException with source information.
 */
public class EvaluationExceptionEx extends EvaluationException implements XSPExceptionInfo, IExceptionEx {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Expression string of the binding; null when the argument is neither a ValueBinding nor a
	 * MethodBinding, for example a null binding.
	 */
	private String sourceText;
	/**
	 * Id of the control owning the binding, or an empty string when the binding carries no
	 * component; for an event handler's method binding this is the id of the handler's parent
	 * control.
	 */
	private String sourceComponentId;
	/**
	 * Property name taken from the binding's source reference id, or the event name for an event
	 * handler; null for bindings that are not ValueBindingEx or MethodBindingEx.
	 */
	private String sourceProperty;

	public EvaluationExceptionEx(Throwable cause, ValueBinding valueBinding) {
		super(cause);
		sourceText = XSPExceptionUtil.getErrorText(valueBinding);
		sourceComponentId = XSPExceptionUtil.getErrorComponentId(valueBinding);
		sourceProperty = XSPExceptionUtil.getErrorPropertyId(valueBinding);
	}
    public EvaluationExceptionEx(Throwable cause, MethodBinding methodBinding) {
		super(cause);
		sourceText = XSPExceptionUtil.getErrorText(methodBinding);
		sourceComponentId = XSPExceptionUtil.getErrorComponentId(methodBinding);
		sourceProperty = XSPExceptionUtil.getErrorPropertyId(methodBinding);
	}
    public EvaluationExceptionEx(String message, ValueBinding valueBinding) {
		super(message);
		sourceText = XSPExceptionUtil.getErrorText(valueBinding);
		sourceComponentId = XSPExceptionUtil.getErrorComponentId(valueBinding);
		sourceProperty = XSPExceptionUtil.getErrorPropertyId(valueBinding);
	}
    public EvaluationExceptionEx(String message, MethodBinding methodBinding) {
		super(message);
		sourceText = XSPExceptionUtil.getErrorText(methodBinding);
		sourceComponentId = XSPExceptionUtil.getErrorComponentId(methodBinding);
		sourceProperty = XSPExceptionUtil.getErrorPropertyId(methodBinding);
	}
    public EvaluationExceptionEx(String message, Throwable cause, ValueBinding valueBinding) {
		super(message,cause);
		sourceText = XSPExceptionUtil.getErrorText(valueBinding);
		sourceComponentId = XSPExceptionUtil.getErrorComponentId(valueBinding);
		sourceProperty = XSPExceptionUtil.getErrorPropertyId(valueBinding);
	}
    public EvaluationExceptionEx(String message, Throwable cause, MethodBinding methodBinding) {
		super(message,cause);
		sourceText = XSPExceptionUtil.getErrorText(methodBinding);
		sourceComponentId = XSPExceptionUtil.getErrorComponentId(methodBinding);
		sourceProperty = XSPExceptionUtil.getErrorPropertyId(methodBinding);
	}
    
    /**
     * The parameters are substituted into the format before the superclass is called, so the
     * stored message is already the formatted text.
     */
    public EvaluationExceptionEx(String format, Object[] parameters, Throwable cause, ValueBinding valueBinding) {
		super(StringUtil.format(format,parameters),cause);
		sourceText = XSPExceptionUtil.getErrorText(valueBinding);
		sourceComponentId = XSPExceptionUtil.getErrorComponentId(valueBinding);
		sourceProperty = XSPExceptionUtil.getErrorPropertyId(valueBinding);
	}
    public EvaluationExceptionEx(String format, Object[] parameters, Throwable cause, MethodBinding methodBinding) {
		super(StringUtil.format(format,parameters),cause);
		sourceText = XSPExceptionUtil.getErrorText(methodBinding);
		sourceComponentId = XSPExceptionUtil.getErrorComponentId(methodBinding);
		sourceProperty = XSPExceptionUtil.getErrorPropertyId(methodBinding);
	}

    public String getErrorText() {
    	return sourceText;
    }
    public String getErrorComponentId() {
    	return sourceComponentId;
    }
    public String getErrorPropertyId() {
    	return sourceProperty;
    }

	/**
	 * Each line is written only when its value is non-null; because the property is null for
	 * bindings without source reference data, those exceptions print only the control id line.
	 */
	public void printExtraInformation(PrintWriter writer) {
		if(sourceComponentId!=null) {
			writer.println(StringUtil.format("Control id: {0}",sourceComponentId));
		}
		if(sourceProperty!=null) {
			writer.println(StringUtil.format("Property: {0}",sourceProperty));
		}
	}
}
