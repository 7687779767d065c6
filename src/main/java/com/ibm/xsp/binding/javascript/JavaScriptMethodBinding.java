/*
 * Method binding that runs a server-side JavaScript script when invoked, exposing the caller's
 * arguments to the script under the names from getParamNames. The script is parsed lazily and
 * cached behind a weak reference. Only the script text and argument types go into saved state, so
 * the parsed form is rebuilt after restore. Conversion and validation exceptions pass through
 * unchanged, while any other failure is wrapped in an EvaluationExceptionEx.
 */
package com.ibm.xsp.binding.javascript;

import com.ibm.jscript.IValue;
import com.ibm.jscript.InterpretException;
import com.ibm.jscript.JSContext;
import com.ibm.jscript.JSExpression;
import com.ibm.jscript.parser.ParseException;
import com.ibm.jscript.types.FBSDefaultObject;
import com.ibm.jscript.types.FBSObject;
import com.ibm.jscript.types.FBSUtility;
import com.ibm.xsp.binding.MethodBindingEx;
import com.ibm.xsp.exception.EvaluationExceptionEx;
import com.ibm.xsp.extsn.ResourceHandler;
import com.ibm.xsp.javascript.JavaScriptInterpreter;
import com.ibm.xsp.util.JavaScriptUtil;
import com.ibm.xsp.util.StateHolderUtil;
import com.ibm.xsp.util.ValueBindingUtil;

import java.lang.ref.WeakReference;

import javax.faces.context.FacesContext;
import javax.faces.convert.ConverterException;
import javax.faces.el.EvaluationException;
import javax.faces.el.MethodNotFoundException;
import javax.faces.validator.ValidatorException;

/**
 * Javascript scoped method binding
 * <p>
 * JavaScript   method binding to execute a <b>Javascript expression/statements</b> (SSJS) when the
 *              binding is given argument and evaluated, to return the evaluation result.
 * </p>
 */
public class JavaScriptMethodBinding extends MethodBindingEx {
    
    private String    _script;          // Javascript expression
    private Class<?>[] _types;           // Argument types if any
    /**
     * Cache of the parsed script; transient and weakly held, so it may be gone at any call and is
     * then rebuilt by getExpression.
     */
    private transient WeakReference<JSExpression> _expression;

    /**
     * Leaves script and types null until restoreState fills them.
     */
    public JavaScriptMethodBinding() {
        this(null,null);
    }

    public JavaScriptMethodBinding(String formula, Class[] types) {
        // Interning lets bindings with the same script text share one String instance.
        this._script = formula!=null?formula.intern():null;
        this._types = types;
    }

    // =======================================================================
    // State Holder
    // =======================================================================
    
    public Object saveState(FacesContext context) {
        Object[] values = new Object[3];
        values[0] = super.saveState(context);
        values[1] = _script;
        // The argument types are saved through StateHolderUtil at index 2; restoreState reads
        // indexes 0 to 2 in the same order.
        values[2] = StateHolderUtil.saveArray(context, _types, false);
        return values;
    }
    public void restoreState(FacesContext context, Object state) {
        Object[] values = (Object[])state;
        super.restoreState(context, values[0]);
        _script = (String)values[1];
        _types = (Class[])StateHolderUtil.restoreArray(context, null, values[2]);
    }
    
    // =======================================================================
    // MethodBinding methods
    // =======================================================================
    
    public String getExpressionString() {
        return ValueBindingUtil.getExpressionString(JavaScriptBindingFactoryImpl.JAVASCRIPT,_script,1);
    }
    
    /**
     * Evaluates with the owning component as context and the wrapped arguments as a parameter
     * object, then converts the script result to a Java object.
     */
    public Object invoke(FacesContext context, Object[] params) throws EvaluationException, MethodNotFoundException {
        try {
            JavaScriptInterpreter interpreter = JavaScriptUtil.getInterpreter(context);
            IValue value = interpreter.interpret(getComponent(),getExpression(),getParamObject(interpreter,params));
            return value.toJavaObject();
        } catch(ConverterException ex) {
            throw ex;
        } catch(ValidatorException ex) {
            throw ex;
        } catch(Exception ex) {
            throw new EvaluationExceptionEx(ResourceHandler.getString("JavaScriptMethodBinding.ErrorwhileexecutingJavaScriptexpr"),ex,this); // $NLS-JavaScriptMethodBinding.ErrorwhileexecutingJavaScriptexpr-1$
        }
    }

    public Class getType(FacesContext context) throws MethodNotFoundException {
        return Object.class;
    }
    
    /**
     * Shows the script followed by the argument types when present; script a+b with types String
     * and int gives "a+b(class java.lang.String,int)".
     */
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append(_script);
        if(_types!=null) {
            b.append("("); // $NON-NLS-1$
            for(int i=0; i<_types.length; i++) {
                b.append(_types[i]);
                if(i+1<_types.length) {
                    b.append(","); // $NON-NLS-1$
                }
            }
            b.append(")"); // $NON-NLS-1$
        }
        return b.toString();
    }

    // =======================================================================
    // Internal methods
    // =======================================================================
    
    protected JSExpression getExpression() throws ParseException {
        // Reuses the parsed expression while the weak reference still holds it. After collection
        // or a state restore, the script is parsed again and tagged with the source reference id.
        if(_expression!=null) {
            JSExpression e = _expression.get();
            if(e!=null) {
                return e;
            }
        }
        // Else we get it from its value
        JSExpression e = JavaScriptUtil.getJSContext().getExpression(_script);
        e.setSourceReferenceID(getSourceReferenceId());
        _expression = new WeakReference<JSExpression>(e);
        return e;
    }
    
    /**
     * Pairs each parameter name with the argument at the same index, up to the shorter of the two
     * arrays, so three names and two arguments give two entries. Returns null when either array is
     * null or the shorter length is zero.
     */
    private FBSObject getParamObject(JavaScriptInterpreter interpreter, Object[] params) throws InterpretException {
        String[] pnames = getParamNames();
        if(pnames!=null && params!=null) {
            int l = Math.min(pnames.length, params.length);
            if(l>0) {
                JSContext jsContext = interpreter.getJSContext();
                FBSParams p = new FBSParams(jsContext);
                for(int i=0; i<l; i++) {
                    p.put(pnames[i], FBSUtility.wrap(jsContext, params[i]));
                }
                return p;
            }
        }
        return null;
    }
    
    /**
     * Default JavaScript object that serves only as the holder for named arguments.
     */
    private static class FBSParams extends FBSDefaultObject {
        FBSParams(JSContext jsContext) {
            super(jsContext);
        }
    }
}
