/*
 * Binds a value to an XPath evaluated against a data object, which is found by resolving a
 * variable name. Every operation first resolves that variable through getDataContext.
 * getExpression then picks the first registered XPath factory that accepts the data and builds an
 * expression, which is finally evaluated, written or queried. Nothing is cached, so the lookup and
 * the expression are redone on each call. The saved state adds the expression, variable and path
 * to the state saved by ValueBindingEx.
 */
package com.ibm.xsp.binding.xpath;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xml.XMLException;
import com.ibm.commons.xml.XResult;
import com.ibm.commons.xml.util.XMIConverter;
import com.ibm.commons.xml.xpath.XPathException;
import com.ibm.commons.xml.xpath.XPathExpression;
import com.ibm.commons.xml.xpath.XPathExpressionFactory;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.application.ApplicationEx;
import com.ibm.xsp.binding.ValueBindingEx;
import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.exception.EvaluationExceptionEx;
import com.ibm.xsp.factory.FactoryLookup;
import com.ibm.xsp.util.ValueBindingUtil;

import java.util.Iterator;

import javax.faces.component.StateHolder;
import javax.faces.context.FacesContext;
import javax.faces.el.EvaluationException;
import javax.faces.el.PropertyNotFoundException;

/**
 * Implementation of the value binding based on XPath.
 */
public class XPathValueBinding extends ValueBindingEx implements StateHolder {
    
	// The current expression string
	private String _expression;
    
    // Var and XPath
    private String _var;
    private String _xpath;
    
	// Transient flag
	private boolean _isTransient;
	
	/**
	 * splitFormula must yield at least two parts, the variable name and the path. Both are trimmed
	 * and any further parts are ignored; fewer parts throw FacesExceptionEx when the binding is
	 * created.
	 */
	public XPathValueBinding(String expression) {
		String[] vars = ValueBindingUtil.splitFormula(XPathBindingFactoryImpl.XPATH, expression);
		if(vars.length<2) {
			String msg = StringUtil.format(
					ResourceHandler.getString("XPathValueBinding.Invalidxpathexpressionvariablenam"),  //$NON-NLS-1$
					new Object[]{expression});
			throw new FacesExceptionEx(msg);
		}
		_expression = expression;
		_var   = vars[0].trim();
		_xpath = vars[1].trim();
	}

	/**
	 * Leaves every field null, so getDataContext resolves nothing and the binding only works after
	 * restoreState fills the fields in.
	 */
	public XPathValueBinding() {
	}

	// =======================================================================
	// X Path support
	// =======================================================================
	
    public boolean supportsXPathContext(FacesContext context) {
    	// Returns false rather than throwing when the variable doesn't resolve or the factory
    	// returns no expression. getExpression still throws when no factory accepts the data.
    	Object data = getDataContext(context);
    	if(data==null) {
    		return false;
    	}
    	XPathExpression xPath = getExpression(context,data);
    	if(xPath==null) {
    		return false;
    	}
    	return xPath.supportsXPathContext();
    }
    public void pushXPathContext(FacesContext context) throws XPathException {
    	// Push and pop each resolve the data and build the expression anew, and both skip silently
    	// when either is missing.
    	Object data = getDataContext(context);
    	if(data==null) {
    		return;
    	}
    	XPathExpression xPath = getExpression(context,data);
    	if(xPath==null) {
    		return;
    	}
    	xPath.pushXPathContext(data);
    }
    public void popXPathContext(FacesContext context) throws XPathException {
    	Object data = getDataContext(context);
    	if(data==null) {
    		return;
    	}
    	XPathExpression xPath = getExpression(context,data);
    	if(xPath==null) {
    		return;
    	}
    	xPath.popXPathContext(data);
    }

	// =======================================================================
	// ValueBindingEx implementation
	// =======================================================================

	public Object getValue(FacesContext context) throws EvaluationException, PropertyNotFoundException {
    	// Unlike isReadOnly and getType, reading with no data context is an error rather than a
    	// default.
    	Object data = getDataContext(context);
    	if(data==null) {
    		String msg = StringUtil.format(
    		      ResourceHandler.getString("XPathValueBinding.Unabletogetvalueusingxpathexpress"), //$NON-NLS-1$
    		      new Object[]{_var});
    		throw new EvaluationException(msg);
    	}
    	XPathExpression xPath = getExpression(context,data);
    	if(xPath==null) {
    		String msg = StringUtil.format(
  		      ResourceHandler.getString("XPathValueBinding.Unabletogetvalueusingxpathexpress.1"), //$NON-NLS-1$
  		      new Object[]{getExpressionString()});
    		throw new EvaluationException(msg);
    	}
    	try {
    		// Any exception from here on, including parse failures inside convertToExpectedType,
    		// is wrapped in EvaluationExceptionEx.
    		XResult r = xPath.eval(data,null);
    		
    		// A single value is extracted by its value type and converted to the expected type
    		if(r.isValue()) {
    			Object o = null;
    			// Value types 2, 3, 6 and 1 map to boolean, number, date and string; any other
    			// type is taken as its string form.
    			switch(r.getValueType()) {
    				case 2: {
    					o = r.getBooleanValue();
    				} break;
    				case 3: {
    					// Numbers always come back as Double. With Integer as the expected type, a
    					// result of 3.0 becomes Integer 3 through convertToExpectedType.
    					o = new Double(r.getNumberValue());
    				} break;
    				case 6: {
    					o = r.getDateValue();
    				} break;
    				case 1: {
    					o = r.getStringValue();
    				} break;
    				default: {
    					o = r.getStringValue();
    				} break;
    			}
    			return convertToExpectedType(context, o);
    		}

    		// If it is a multiple (array or list), just return the array or list themselves.
    		if(r.isMultiple()) {
    			// Multiple results skip conversion even when an expected type is set.
    			return r;
    		}

    		// Convert to the expected type, if any
    		if(getExpectedType()!=null) {
    			// Reached for results that are neither a single value nor multiple. With String
    			// expected, for example, the result becomes its toString form.
    			return convertToExpectedType(context, r);
    		}
    		return r;
    	}catch(Exception ex) {
    		throw new EvaluationExceptionEx(ex, this);
    	}
    }

    public void setValue(FacesContext context, Object newValue) throws EvaluationException, PropertyNotFoundException {
    	Object data = getDataContext(context);
    	if(data==null) {
    		String msg = StringUtil.format(
  		      ResourceHandler.getString("XPathValueBinding.Unabletogetvalueusingxpathexpress"), //$NON-NLS-1$
  		      new Object[]{_var});
    		throw new EvaluationExceptionEx(msg,this);
    	}
    	XPathExpression xPath = getExpression(context,data);
    	if(xPath==null) {
    		String msg = StringUtil.format(
  		      ResourceHandler.getString("XPathValueBinding.Unabletosetvalueusingxpathexpress"), //$NON-NLS-1$
  		      new Object[]{getExpressionString()});
    		throw new EvaluationExceptionEx(msg,this);
    	}
    	try {
    		xPath.setValue(data, newValue, null, true);
    	}catch(Exception ex) {
			// The message uses String.valueOf on the new value, so a null value appears as "null".
			String msg = StringUtil.format(
			      ResourceHandler.getString("XPathValueBinding.Errorsettingvalue0usingXPath1"),  //$NON-NLS-1$
			      new Object[] {String.valueOf(newValue), getExpressionString()});
    		throw new EvaluationExceptionEx(msg, ex, this);
    	}
    }

    public boolean isReadOnly(FacesContext context) throws EvaluationException, PropertyNotFoundException {
    	Object data = getDataContext(context);
    	if(data==null) {
    		// An unresolvable data context or expression makes the binding report read-only
    		// instead of throwing.
    		return true;
    	}
    	XPathExpression xPath = getExpression(context,data);
    	if(xPath==null) {
    		return true;
    	}
    	return xPath.isReadOnly(data);
    }

    public Class getType(FacesContext context) throws EvaluationException, PropertyNotFoundException {
    	// XResult, or Void when there is no data context
    	Object data = getDataContext(context);
    	if(data==null) {
    		return Void.class;
    	}
    	// The declared type is XResult whenever the data resolves, even though getValue may return
    	// a converted single value of another class.
    	return XResult.class;
    }

    public boolean isEmptyValue(Object value) {
    	// An XResult counts as empty by its own isEmpty, so an empty result is treated like null.
    	if(value instanceof XResult) {
    		return ((XResult)value).isEmpty();
    	}
    	return super.isEmptyValue(value);
    }
    
	public String getExpressionString() {
		return _expression;
	}
	
    protected Object getDataContext(FacesContext context) {
		// An empty or null variable name skips resolution entirely and leaves the data null.
		String varName = !StringUtil.isEmpty(_var) ? _var : null;
        Object data=null;
        if(!StringUtil.isEmpty(varName)) {
            data = context.getApplication().getVariableResolver().resolveVariable(context,varName);
        }
        // A variable holding a query result is narrowed to its single node. If that fails with
        // XMLException, the data becomes null.
        if(data instanceof XResult) {
            try {
            	XResult r = (XResult)data;
            	data = r.getSingleNode();
            }catch(XMLException ex) {
                data = null;
            }
        }
        // A warning is logged every time the data is missing, including calls from
        // supportsXPathContext and isReadOnly, which otherwise handle it quietly.
        if(data==null) {
            String msg = ResourceHandler.getLoggingString("warn.XPathValueBinding.Unabletoresolvevariable0"); //$NON-NLS-1$
            CoreLogger.get().warnp(this, "getDataContext", msg, new Object[]{_var}); //$NON-NLS-1$
        }
    	return data;
	}


    protected XPathExpression getExpression(FacesContext context,Object data) throws EvaluationException {
        // Get an XPath expression that support the specified parent object
		FactoryLookup fl = ((ApplicationEx)context.getApplication()).getFactoryLookup();
    	XPathExpressionFactory xPathFactory = null;
    	// Factories are tried in the order the lookup returns them, and the first whose
    	// isValidDataContext accepts the data wins.
    	Iterator i = fl.getFactories(XPathExpressionFactory.class);
    	while(i.hasNext()) {
    		XPathExpressionFactory f = (XPathExpressionFactory)i.next();
    		if(!f.isValidDataContext(data)) {
    			continue;
    		}
    		xPathFactory = f;
    		break;
    	}
    	if(xPathFactory==null) {
    		String msg = ResourceHandler.getLoggingString("err.XPathValueBinding.UnabletocreateXPathexpression0bec"); //$NON-NLS-1$
    		msg = StringUtil.format(msg, 
    				new Object[]{_xpath,data});
    		// A missing factory is an error for every caller, including supportsXPathContext and
    		// the push and pop methods.
    		throw new EvaluationException(msg);
    	}
		try {
	    	// Errors in the path surface as EvaluationExceptionEx wrapping the XPathException.
	    	return xPathFactory.createExpression(data, _xpath, true);
        } catch (XPathException ex) {
    		throw new EvaluationExceptionEx(ex, this);
        }
    }
    


    // =======================================================================
	// Transient support
	// =======================================================================
	
	public boolean isTransient() {
        return _isTransient;
    }
	
    public void setTransient(boolean transientValue) {
        _isTransient = transientValue;
    }
    
	// =======================================================================
	// State saving and restoring
	// =======================================================================
	
	public Object saveState(FacesContext context) {
        // Slot 0 nests the ValueBindingEx state, which carries the component's restore id.
        // restoreState reads the same four slots in the same order.
        Object[]	values = new Object[4];
        values[0] = super.saveState(context);
        values[1] = _expression;
        values[2] = _var;
        values[3] = _xpath;
        return values;
    }
    public void restoreState(FacesContext context, Object state) {
        Object[]	values = (Object[])state;
        super.restoreState(context, values[0]);
        _expression = (String)values[1];
        _var = (String)values[2];
        _xpath = (String)values[3];
    }
}
