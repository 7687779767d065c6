/*
 * Evaluates a watch expression in a JS stack frame and reports it to the listener as a debug
 * variable. The frame is either the context itself or the top frame of a context thread. The
 * trimmed expression is evaluated to a server-side object, and five of its fields are read through
 * JDI into a list in the same order as getVariables' info entries. JSVariable.getJSVariable then
 * builds the variable from that list. Each call hands the listener exactly one result, either
 * wrapping that variable or carrying an error message.
 */
package com.ibm.jscript.debugger.internal.model;

import com.ibm.commons.util.StringUtil;
import com.ibm.jscript.debugger.JSDebuggerPlugin;
import com.sun.jdi.Field;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.StringReference;
import com.sun.jdi.Value;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IWatchExpressionDelegate;
import org.eclipse.debug.core.model.IWatchExpressionListener;
import org.eclipse.debug.core.model.IWatchExpressionResult;
import org.eclipse.jdt.internal.debug.ui.actions.ActionMessages;

public class JSWatchExpressionDelegate implements IWatchExpressionDelegate  {
    static Logger logger = JSDebuggerPlugin.getLogger(JSWatchExpressionDelegate.class);

	/**
	 * 
	 * @see org.eclipse.debug.core.model.IWatchExpressionDelegate#evaluateExpression(java.lang.String, org.eclipse.debug.core.model.IDebugElement, org.eclipse.debug.core.model.IWatchExpressionListener)
	 */
	@Override
	public void evaluateExpression(String expression, IDebugElement context, IWatchExpressionListener listener) {
        IStackFrame frame = null;
        String expr = expression.trim();
        IWatchExpressionResult result = null;
        // Other contexts leave frame null, and a thread's top frame that is not a JSStackFrame is
        // also passed over; both reach the error result.
        if( context instanceof JSStackFrame )
            frame = (IStackFrame)context;
        else if( context instanceof IThread )
        {
            try
            {
                frame = (((IThread)context).getTopStackFrame());
            }
            catch(DebugException ex)
            {
                // The exception text becomes the error reason, and frame stays null.
                result = getErrorResult(expr,ex.toString());
            }
        }
        if( frame instanceof JSStackFrame ) {
            JSStackFrame jsFrame = (JSStackFrame)frame;
            JSThread thread = null;
            if( jsFrame.getThread() instanceof JSThread )
                thread = (JSThread)jsFrame.getThread();
            ObjectReference objRef = jsFrame.evaluate(expr);
            if( thread != null )
            {
                List<String>list = mimicGetVariableInfo(objRef);
                // Any of the five fields missing from the object's type gives a shorter list, and
                // no variable is built.
                if( list != null && list.size() == 5 ) {
                    String type = list.get(0);
                    String name = list.get(1);
                    String typeStr = list.get(2);
                    String value = list.get(3);
                    String uniqueID = list.get(4);
                    // getJSVariable parses the ID with Integer.parseInt, so an empty ID (from a
                    // null field) is replaced with "0" instead of throwing.
                    if( uniqueID.length() == 0 )
                        uniqueID = "0";
                    // The evaluated object itself is passed as the parent reference.
                    AbstractJSVariable newVar = JSVariable.getJSVariable( thread, objRef, type, name, typeStr, value, uniqueID);
                    if( newVar  != null )
                        result = getResult(newVar);
                } else {
                    logger.warning("unable to get all required fields from Expression object");
                }
            } else {
                logger.warning("unable to get thread");
            }
        }
        // A non-JS frame, missing thread, incomplete field list or null variable reaches this with
        // no result and gets the generic failure message.
        if (result==null) {
            result =  getErrorResult(expr,null);
        }
        // The listener is called once on every path.
        listener.watchEvaluationFinished(result);
	}

    /**
     * Wraps a built variable: value and expression text are read from it, and an exception is
     * printed and becomes null. hasErrors is always false.
     */
    private static IWatchExpressionResult getResult(final AbstractJSVariable v) {
        return new IWatchExpressionResult() {
            @Override
            public IValue getValue() {
                try {
                    return v.getValue();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            
            @Override
            public boolean hasErrors() {
                return false;
            }
            
            @Override
            public String[] getErrorMessages() {
                // Even a successful result reports one empty message.
                return new String[]{""};
            }
            
            @Override
            public String getExpressionText() {
                try {
                    return v.getName();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            
            @Override
            public DebugException getException() {
                return null;
            }
        };
    }
    /**
     * With a reason, the failure text is formatted around it; with null, the fixed generic message
     * is used. The original expression text is kept for display.
     */
    private static IWatchExpressionResult getErrorResult( final String expr, String errorMsg ) {
        final String msg;
        if( errorMsg != null )
        {
            msg = StringUtil.format(ActionMessages.EvaluateAction__evaluation_failed__Reason,
                new Object[] { errorMsg });
        }
        else
        {
            msg = ActionMessages.EvaluateAction__evaluation_failed__1;
        }
        return new IWatchExpressionResult() {
            @Override
            public IValue getValue() {
                return null;
            }
            
            @Override
            public boolean hasErrors() {
                return true;
            }
            
            @Override
            public String[] getErrorMessages() {
                return new String[] { msg };
            }
            
            @Override
            public String getExpressionText() {
                return expr;
            }
            
            @Override
            public DebugException getException() {
                return null;
            }
        };

    }
    /**
     * Reads the fields in info-list order: type, name, type string, value, unique ID. A null
     * reference gives an empty list.
     */
    public static List<String> mimicGetVariableInfo( ObjectReference objRef )
    {
        List<String> result = new ArrayList<String>();
        if( objRef == null )
            return result;
        try
        {
            ReferenceType refType = objRef.referenceType();
            // Fields absent from the type are skipped rather than filled, which shortens the list.
            String[] fields = { "fType", "fName", "fTypeString", "fValueString", "fVariablesInfo" }; 
            for( String fieldName: fields ) {
                Field f = refType.fieldByName(fieldName);
                if( f != null ) {
            		Value mirrorValue = null;
            		// Static fields are read from their declaring type, instance fields from the
            		// object.
            		if (f.isStatic()) {
            			mirrorValue = f.declaringType().getValue(f);
            		} else {
            			mirrorValue = objRef.getValue(f);
            		}
                    // A string mirror gives its contents, another non-null mirror its toString,
                    // and null gives "". For example, a null fVariablesInfo yields "", which
                    // evaluateExpression turns into ID "0".
                    String v = mirrorValue instanceof StringReference ? ((StringReference) mirrorValue).value() : mirrorValue != null ? mirrorValue.toString() : "";
                    result.add(v);
                }
            }
        }
            catch( Exception ex )
        {
                // Any failure empties the list, so the caller's five-entry check fails instead of
                // using partial values.
                result.clear();
                logger.log(Level.WARNING,"unable to evaluate ServerVariable object",ex);
        }
        return result;
    }
}
