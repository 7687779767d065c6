/*
 * Value binding that evaluates a server-side JavaScript script and returns its result, coerced to
 * the binding's expected type when one is set. It is read-only: setValue always throws and
 * isReadOnly always returns true. The parsed script is cached behind a soft reference, and only
 * the script text is saved as state. An instance made with the no-argument constructor refuses
 * evaluation until restoreState has run.
 */
package com.ibm.xsp.binding.javascript;

import com.ibm.jscript.IValue;
import com.ibm.jscript.JSExpression;
import com.ibm.jscript.parser.ParseException;
import com.ibm.xsp.binding.ValueBindingEx;
import com.ibm.xsp.exception.EvaluationExceptionEx;
import com.ibm.xsp.extsn.ResourceHandler;
import com.ibm.xsp.javascript.JavaScriptInterpreter;
import com.ibm.xsp.util.FacesUtil;
import com.ibm.xsp.util.JavaScriptUtil;
import com.ibm.xsp.util.ValueBindingUtil;

import java.lang.ref.SoftReference;

import javax.faces.context.FacesContext;
import javax.faces.el.EvaluationException;
import javax.faces.el.PropertyNotFoundException;

/**
 * Javascript Scoped value binding
 * <p>
 * JavaScript    based value binding used to evaluate a <b>Javascript expression/statements</b> (SSJS) to 
 *               determine a value. Valid for read-only.
 * </p>
 */
public class JavaScriptValueBinding extends ValueBindingEx {
    
    private String    _script;          // Javascript expression
    /**
     * False only for an instance built by the no-argument constructor and not yet restored;
     * getValue checks it first.
     */
    private boolean _validState = true;
    /**
     * Transient parse cache held by a soft reference, unlike the method binding's weak one, so it
     * tends to survive until memory runs short.
     */
    private transient SoftReference<JSExpression> _expression;
    
    public JavaScriptValueBinding(String script) {
        this._script = script!=null?script.intern():null;
    }

    // Special temporary constructor just for serializable purposes
    public JavaScriptValueBinding(){
        // Marks the instance unusable until restoreState supplies the script.
        this._validState = false;
    }
    
    // =======================================================================
    // ValueBinding methods
    // =======================================================================

    public Object getValue(FacesContext context) throws EvaluationException, PropertyNotFoundException {
        validateState();
        try {
            boolean restoredContext = false;
            // When the context has no view root, the owning component's view root is installed for
            // the interpretation and set back to null afterwards.
            if(context.getViewRoot()==null){
                restoredContext = true;
                
                context.setViewRoot(FacesUtil.getViewRoot(this.getComponent()));
            }
            
            JavaScriptInterpreter interpreter = JavaScriptUtil.getInterpreter(context);
            IValue v = interpreter.interpret(getComponent(),getExpression());
            
            if(restoredContext){
                context.setViewRoot(null);
            }
            
            // Known types are read straight from the JavaScript value. String gives null for
            // undefined or null and the string value otherwise; booleans and numbers use the
            // matching accessor.
            Class type = getExpectedType();
            if(type!=null) {
                if(type==String.class) {
                    return (v.isUndefined()||v.isNull())
                            ? null
                            : v.stringValue();
                }
                if(type==Boolean.class||type==boolean.class) {
                    return v.booleanValue();
                }
                // An empty string skips this branch; for char it then enters the primitive block,
                // matches none of the numeric types and ends at convertToExpectedType.
                if(type==Character.class||type==char.class) {
                    String s = v.stringValue();
                    if(s.length()>0) {
                        return new Character(s.charAt(0));
                    }
                }
                if(type.isPrimitive()||java.lang.Number.class.isAssignableFrom(type)) {
                    if(type==Double.class||type==double.class) {
                        return v.doubleValue();
                    }
                    if(type==Integer.class||type==int.class) {
                        return v.intValue();
                    }
                    if(type==Long.class||type==long.class) {
                        return v.longValue();
                    }
                    // Byte is narrowed from the short value, so 300 becomes 44 (300 - 256).
                    if(type==Byte.class||type==byte.class) {
                        return (byte)v.shortValue();
                    }
                    if(type==Short.class||type==short.class) {
                        return v.shortValue();
                    }
                    if(type==Float.class||type==float.class) {
                        return (float)v.doubleValue();
                    }
                }
            }
            // Reached with no expected type, with types such as Date or BigDecimal, and in the
            // empty-char case; the Java form of the result goes through convertToExpectedType.
            return convertToExpectedType(context,v.toJavaObject());
        } catch(Exception ex) {
            // Any failure inside the try is wrapped here, including parse errors from
            // getExpression. The IllegalStateException from validateState is thrown before the try
            // and escapes unwrapped.
            throw new EvaluationExceptionEx(ResourceHandler.getString("JavaScriptValueBinding.ErrorwhileexecutingJavaScriptexpr"),ex,this); // $NLS-JavaScriptValueBinding.ErrorwhileexecutingJavaScriptexpr-1$
        }
    }

    public void setValue(FacesContext context, Object value) throws EvaluationException, PropertyNotFoundException {
        throw new EvaluationExceptionEx(ResourceHandler.getString("JavaScriptValueBinding.Valuebindingexpressiondoesnotsupp"),this); // $NLS-JavaScriptValueBinding.Valuebindingexpressiondoesnotsupp-1$
    }

    public boolean isReadOnly(FacesContext context) throws EvaluationException, PropertyNotFoundException {
        return true;
    }

    public Class getType(FacesContext context) throws EvaluationException, PropertyNotFoundException {
        return getExpectedType();
    }
    
    
    
    // =======================================================================
    // State Holder
    // =======================================================================
    
    public Object saveState(FacesContext context) {
        // Only the parent state and the script are saved; the parse cache is transient and rebuilt
        // on demand.
        Object[] values = new Object[2];
        values[0] = super.saveState(context);
        values[1] = _script;
        return values;
    }
    public void restoreState(FacesContext context, Object state) {
        // Set before the state is read, so an instance from the no-argument constructor becomes
        // usable once restored.
        _validState = true;
        Object[] values = (Object[])state;
        super.restoreState(context, values[0]);
        _script = (String)values[1];
    }
    
    // =======================================================================
    // Internal methods
    // =======================================================================
    
    public String getExpressionString() {
        return ValueBindingUtil.getExpressionString(JavaScriptBindingFactoryImpl.JAVASCRIPT,_script,1);
    }
    
    /**
     * Parses the script on first use or after the soft reference is cleared, tagging the result
     * with the source reference id before caching it.
     */
    protected JSExpression getExpression() throws ParseException {
        if(_expression!=null) {
            JSExpression e = _expression.get();
            if(e!=null) {
                return e;
            }
        }
        // Else we get it from its value
        JSExpression e = JavaScriptUtil.getJSContext().getExpression(_script);
        e.setSourceReferenceID(getSourceReferenceId());
        _expression = new SoftReference<JSExpression>(e);
        return e;
    }
    
    private void validateState() {
        if(!_validState) {
            throw new IllegalStateException(ResourceHandler.getString("JavaScriptValueBinding.InvalidstateIncorrectuseofconstru")); // $NLS-JavaScriptValueBinding.Invalidstate:incorrectuseofconstru-1$
        }
    }
}
