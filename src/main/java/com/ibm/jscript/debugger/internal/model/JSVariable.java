/*
 * Models one script variable in the debugged VM: its name, type string and value string, plus
 * child variables fetched from the server through the thread's connection. getVariables asks the
 * connection for a flat info list with five strings per child. It reinitializes existing children
 * that match by name and type, and builds new ones through getJSVariable, which wraps Java-object
 * children in a JSJavaVariable over a JDI field variable. The server-side object is resolved from
 * the parent reference and unique ID and cached until initialize clears it. setValue and
 * verifyValue pass the edit text to the connection as a ProxyValue.
 */
package com.ibm.jscript.debugger.internal.model;

import com.ibm.jscript.debugger.JSDebuggerPlugin;
import com.sun.jdi.Field;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.ReferenceType;

import java.util.ArrayList;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.jdt.internal.debug.core.model.JDIDebugTarget;
import org.eclipse.jdt.internal.debug.core.model.JDIFieldVariable;

public class JSVariable extends AbstractJSVariable
{
    /**
     * Type strings that accept edits; supportsValueModification compares them case-insensitively,
     * so "STRING" matches "string".
     */
    final static String []modifiableTypes = { "Number", "string", "date", "boolean", "null", "undefined" };

    public static final int	TYPE_SIMPLE = 0;
    public static final int	TYPE_JSOBJECT= 1;
    public static final int	TYPE_JAVAOBJECT= 2;
    
    /**
     * String forms of the type codes as they appear in the server's info list; getTypeAsint maps
     * "1" and "2" to their ints and any other string to TYPE_SIMPLE.
     */
    public static final String	TYPE_SIMPLE_STR = "0";
    public static final String	TYPE_JSOBJECT_STR = "1";
    public static final String	TYPE_JAVAOBJECT_STR = "2";

	protected String fName = null;
	protected int fType = TYPE_SIMPLE;
	protected String fTypeString = null;
	protected String fValue = null;

	protected int fUniqueID = 0;
	/**
	 * Starts as an empty array so getVariables has something to return before any fetch succeeds.
	 */
	protected IVariable[] fVariables = new IVariable[0];
	protected JSValue fValueObject = null;
	protected JSThread fThread = null;
	protected ObjectReference fParent = null;

	protected ObjectReference fServerVariable = null;
	/**
	 * True until a child fetch succeeds; initialize sets it again so the next getVariables
	 * refetches.
	 */
	private boolean fRefreshValue = true;
	private boolean fValueChanged = false;

	public JSVariable(JSThread thread, ObjectReference parent, String name, String typeString, String valueString, int uniqueID, int type)
	{
		super(thread.getJSDebugTarget());
		fParent = parent;
		fThread = thread;
		fName = name;
		fTypeString = typeString;
		fValue = valueString;
		fValueObject = new JSValue(thread,this);
		fType = type;
		fUniqueID = uniqueID;
	}

	/**
	 * Reuses this object for a refreshed child: the new parent and ID apply, and value must be
	 * non-null because equals is called on it. For example, "3" then "4" sets fValueChanged, while
	 * "4" again clears it.
	 */
	public void initialize(ObjectReference parent, int uniqueID, String value)
	{
		fParent = parent;
		// Dropping the cached reference makes getServerVariable resolve again with the new parent
		// and ID.
		fServerVariable = null;
		fUniqueID = uniqueID;
		fRefreshValue = true;
		fValueObject.refresh();
		if( !value.equals(fValue) )
		{
			// don't reset all the variables yet
			fValue = value;
			fValueChanged = true;
		}
		else
		{
			fValueChanged = false;
		}
	}
	public String getValueString()
	{
		return fValue;
	}
	public IValue getValue()
	{
		return fValueObject;
	}

	public boolean hasVariables()
	{
        // Only JS-object and Java-object types report children.
        if (getType()!= TYPE_SIMPLE) 
        {
            return true;
        }
        return false;
	}
	
    public int getType()
    {
         return fType;
    }
    	
    public IVariable[] getVariables()
	{
		synchronized( fVariables )
		{
			if( fThread == null || !this.hasVariables() )
				return fVariables;
			// Without the flag set, the array from the last fetch is returned as is.
			if( fRefreshValue == true )
			{
				//call threads call down
				if( getServerVariable() == null )
					return fVariables;

				// A null server object or an empty list returns early with fRefreshValue still
				// true, so a later call retries.
				ArrayList<String> list = fThread.getConnection().getVariablesInfo(getServerVariable(), fThread.getUnderlyingThread());
				if( list == null || list.isEmpty() )
					return fVariables;

				//could add in order or use hashmap
				ArrayList<IVariable> newVars = new ArrayList<IVariable>(list.size() / 5);//guess at size needed
				AbstractJSVariable newVar=null;
				int index=0;
				// Only children reported by the server are kept, so removed children drop out of
				// the list.

				// the info list holds five entries per variable
				while( index < list.size())
				{
					// Each pass reads five entries: type code, name, type string, value and unique
					// ID; a ten-entry list gives two children. The loop expects the length to be a
					// multiple of five.
					String type = list.get(index++);
					String name = list.get(index++);
					String typeStr = list.get(index++);
					String value = list.get(index++);
					String uniqueID = list.get(index++);

					// A child matching by name and type is reinitialized in place and added to
					// newVars rather than recreated; this keeps one object per child across
					// refreshes.
					newVar = findVariable(name,typeStr);
					if( newVar != null )
					{
					    // this JSVariable was just found
					    newVar.initialize(getServerVariable(),Integer.parseInt(uniqueID),value);
					    newVars.add( newVar );
					}
					else
					{
					    // create new variable, could be any of type
	                    newVar = getJSVariable( fThread, getServerVariable(), type, name, typeStr, value, uniqueID);
                        // A null from getJSVariable (a Java object that could not be resolved) is
                        // logged and the child is skipped.
                        if( newVar != null )
                            newVars.add( newVar );
                        else
                            JSDebuggerPlugin.logError("Unable to add variable for "+name+"(type = "+type+",typeString = "+typeStr +")" );
					}
				}
				// The new array holds only children in this list, in the server's order.
				fVariables = newVars.toArray( new IVariable[newVars.size()] );
				// Later calls return the cached array until initialize sets the flag again.
				fRefreshValue = false;
			}
			return fVariables;
		}
	}
	/**
	 * Type "2" builds a Java-object wrapper; any other code builds a JSVariable whose int kind
	 * comes from getTypeAsint, so "1" gives TYPE_JSOBJECT. uniqueID goes through Integer.parseInt,
	 * so a non-numeric ID throws NumberFormatException.
	 */
	public static AbstractJSVariable getJSVariable( JSThread thread, ObjectReference parent, String type, String name, String typeStr, String value, String uniqueID )
	{
	    AbstractJSVariable newVar = null;
	    if( type.equals( TYPE_JAVAOBJECT_STR ) ) 
	    {
	        newVar = handleJavaVariable( thread, parent, name, typeStr, Integer.parseInt(uniqueID));
	    }
	    else
	    {
	        newVar = new JSVariable(thread, parent, name, typeStr, value, Integer.parseInt(uniqueID), JSVariable.getTypeAsint(type));
	    }
        return( newVar );
	}
	private static AbstractJSVariable handleJavaVariable( JSThread thread, ObjectReference parent, String name, String typeStr, int uniqueID  )
	{
	    // Resolves the server object by parent and ID; a null result makes this method return
	    // null.
	    ObjectReference objRef = thread.getConnection().getVariable(parent, uniqueID, thread.getUnderlyingThread());
	    if( objRef == null )
	        return null;
	    // create new javaVariable for this object
	    AbstractJSVariable newVar = null;
	    synchronized(objRef)
		{
	        Field jField = null;
	        ReferenceType refType = objRef.referenceType();
	        // Reads the object's fJavaObject field, then exposes it through a JDT field variable
	        // so the Java object can be browsed.
	        jField = refType.fieldByName("fJavaObject");
	        JDIDebugTarget javaTarget = (JDIDebugTarget)thread.getJavaDebugTarget();
	        JDIFieldVariable newJavaVariable = new JDIFieldVariable(javaTarget, jField, objRef, null);
	        newVar = new JSJavaVariable( thread, name, typeStr, newJavaVariable );
		}
	    return newVar;
    }
	/**
	 * A child matches on equal names when its type equals typeName, or when its stored type is
	 * "undefined", so a child that was undefined is reused once it gets a real type. A null
	 * typeName never matches, and any exception gives null.
	 */
	public AbstractJSVariable findVariable(String name, String typeName)
	{
		try
		{
			if( fVariables != null )
			{
				for( int i = 0; i < fVariables.length; i++ )
				{
					if( fVariables[i].getName().equals( name ) )
					{
						String vTypeName = fVariables[i].getReferenceTypeName();
						if( typeName != null
						    &&(vTypeName != null && (vTypeName.equals(typeName)||vTypeName.equals("undefined") )))
						       return (AbstractJSVariable)fVariables[i];
					}
				}
			}
			
		}catch(Exception e)
		{
		}
		return null;
	}
	private ObjectReference getServerVariable()
	{
		// Only a non-null lookup is cached; a null result is looked up again on the next call.
		if( fServerVariable == null )
			fServerVariable = fThread.getConnection().getVariable(fParent, fUniqueID, fThread.getUnderlyingThread());
		return fServerVariable;
	}
	public String getName()
	{
		return fName;
	}
	public String getReferenceTypeName()
	{
		return fTypeString;
	}

	public boolean hasValueChanged()
		throws DebugException
	{
		return fValueChanged;
	}
	public Object getAdapter(Class c)
	{
		if (c == IVariable.class )
			return this;
		return super.getAdapter(c);
	}


    public void setValue(String expression) throws DebugException {
        // The edit text is wrapped with this variable's name as the model identifier and its own
        // type string as the type.
        setValue(new ProxyValue(this,fName,fTypeString,expression));
    }
    public void setValue(IValue value) throws DebugException {
        // Only a true status from the connection updates fValue, rebuilds the value object and
        // fires a CONTENT change event; a false status leaves everything unchanged.
        boolean status = fThread.getConnection().setVariableValue(
            fThread.getUnderlyingThread(), 
            getServerVariable(),
            value.getModelIdentifier(),
            value.getReferenceTypeName(),
            value.getValueString());
        if (status) {
            fValue = value.getValueString(); // this is not always correct.  some values cannot be modified
            fValueObject = new JSValue(fThread, this);
            fireChangeEvent(DebugEvent.CONTENT);
        }
    }
    public boolean supportsValueModification() {
        // A null type string means the variable cannot be edited.
        if (fTypeString != null) {
            for (String t : modifiableTypes) {
                if (fTypeString.equalsIgnoreCase(t))
                    return true;
            }
        }
        return false;
    }
    public boolean verifyValue(String expression) throws DebugException {
        return verifyValue(new ProxyValue(this,fName,fTypeString,expression));
    }
    
    public boolean verifyValue(IValue value) throws DebugException {
        // Only asks the connection to check the value; no field of this variable changes.
        return fThread.getConnection().verifyVariableValue(
            fThread.getUnderlyingThread(), 
            getServerVariable(),
            value.getModelIdentifier(),
            value.getReferenceTypeName(),
            value.getValueString());
    }
    public static int getTypeAsint( String typeStr )
    {
        // tests must be in order from most specific, to least (since TYPE_SIMPLE returns everything
        if( typeStr.equals(JSVariable.TYPE_JAVAOBJECT_STR))
            return JSVariable.TYPE_JAVAOBJECT;
        else if(typeStr.equals(JSVariable.TYPE_JSOBJECT_STR))
            return JSVariable.TYPE_JSOBJECT;
        return JSVariable.TYPE_SIMPLE;
    }

    /**
     * Carries an edit to the connection. It has no children, reports not allocated, and adapts
     * only to IValue.
     */
    static class ProxyValue implements IValue {
        final String id;
        final String value;
        final String type;
        final IVariable var;
        public ProxyValue(IVariable var,String id, String typeStr, String valueStr) {
            this.id = id;
            this.value = valueStr;
            this.type = typeStr;
            this.var = var;
        }
        public String getModelIdentifier() {
            // Returns the variable name given to the constructor, not a plugin identifier.
            return id;
        }

        public IDebugTarget getDebugTarget() {
            return var.getDebugTarget();
        }
        
        public ILaunch getLaunch() {
            return var.getLaunch();
        }

        public Object getAdapter(Class adapter) {
            if (adapter == IValue.class) {
                return this;
            }
            return null;
        }
        public String getReferenceTypeName() throws DebugException {
            return type;
        }
        public String getValueString() throws DebugException {
            return value;
        }

        public boolean isAllocated() throws DebugException {
            return false;
        }
        public IVariable[] getVariables() throws DebugException {
            return new IVariable[0];
        }

        public boolean hasVariables() throws DebugException {
            return false;
        }
    }

}
