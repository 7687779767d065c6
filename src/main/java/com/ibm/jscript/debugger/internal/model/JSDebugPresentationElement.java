package com.ibm.jscript.debugger.internal.model;

import org.eclipse.core.runtime.IAdaptable;

/*
* Wraps an element together with the identifier of its debug model
*/

public class JSDebugPresentationElement implements IAdaptable
{
	private Object	fSubElement;
	private String	fModelIdentifier;

	/**
	 * Wraps an element together with the identifier of its debug model.
	 */
	public JSDebugPresentationElement(Object subElement, String identifier)
	{
		fSubElement = subElement;
		fModelIdentifier = identifier;
	}
	
	public Object getSubElement()
	{
		return fSubElement;
	}
	
	public String getModelIdentifier()
	{
		return fModelIdentifier;
	}

	/**
	 * Delegates to the sub element when it is adaptable
	 * 
	 */
	@SuppressWarnings("unchecked")
	public Object getAdapter(Class key)
	{
		// Adaptation is delegated only when the wrapped element is adaptable; otherwise no adapter
		// is returned.
		if (fSubElement instanceof IAdaptable)
		{
			return ((IAdaptable) fSubElement).getAdapter(key);
		}
		return null;
	}

}
