/*
 * Presents a JSVariable as a debug value: type name, value string and whether it has children all
 * come straight from that variable, while its child variables are cached here until refresh()
 * marks them stale.
 */
package com.ibm.jscript.debugger.internal.model;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;

public class JSValue extends JSDebugElement implements IValue
{
  private IVariable[] fVariables = null;
  private JSVariable fVariable = null;
  
  /**
   * Starts true so the first getVariables call fetches from the variable.
   */
  private boolean fRefresh = true;
  
  public JSValue( JSThread thread, JSVariable jsVariable)
  {
    super( thread.getJSDebugTarget());
    fVariable = jsVariable;
  }

  public void refresh() {
    fRefresh = true;
  }
  public String getReferenceTypeName() throws DebugException
  { return fVariable.getReferenceTypeName(); }

  public String getValueString() throws DebugException
  { return fVariable.getValueString(); }

 	public boolean hasVariables() throws DebugException
 	{ return fVariable.hasVariables();}
	public IVariable[] getVariables() throws DebugException
	{
	  // A null result from the variable leaves the cache null, so the next call fetches again.
	  if( fVariables == null || fRefresh) {
	    fVariables = fVariable.getVariables();
	    fRefresh = false;
	  }
	  return fVariables;
	}

  /**
   * @see IValue
   */
  public boolean isAllocated() throws DebugException
  {
    // never allocated
    return false;
  }

  /**
   * @see IAdaptable
   */
  public Object getAdapter( Class adapter)
  {
    if( adapter == IValue.class) {
      return this;
    }
    return super.getAdapter( adapter);
  }
}
