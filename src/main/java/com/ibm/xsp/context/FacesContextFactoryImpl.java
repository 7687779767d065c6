/*
 * Wraps another FacesContextFactory. Before delegating, it turns a request or response that is not
 * already a servlet HTTP object into one, using the adapter manager stored under the servlet
 * context attribute "adapter". Every FacesContext the delegate builds is returned wrapped in a
 * FacesContextExImpl.
 */
package com.ibm.xsp.context;

import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.adapter.IAdapterManager;
import com.ibm.xsp.util.Delegation;

import javax.faces.FacesException;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextFactory;
import javax.faces.lifecycle.Lifecycle;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FacesContextFactoryImpl extends FacesContextFactory {
	
	private FacesContextFactory _delegate;

	public FacesContextFactoryImpl() {
		try {
			// The no-argument form looks up the wrapped factory by the key
			// "faces-context-factory". Any lookup or cast failure is rethrown as FacesExceptionEx,
			// so construction fails instead of leaving a null delegate.
			_delegate = (FacesContextFactory) Delegation.getImplementation("faces-context-factory");
		} catch(Exception e) {
			throw new FacesExceptionEx(e);
		}
	}

	public FacesContextFactoryImpl( FacesContextFactory delegate ) {
		_delegate = delegate;
	}
	
	public FacesContextFactory getDelegate() {
		return _delegate;
	}
	
	public FacesContext getFacesContext(Object context, Object request, Object response,	Lifecycle lifecycle) throws FacesException {
		
		// See that the response has been correctly resolved
		if( !(response instanceof HttpServletResponse) ) {
			// The context object is cast to ServletContext here. If no adapter manager is
			// registered, or it returns null, the original response object goes to the delegate
			// unchanged.
			IAdapterManager adapterManager = (IAdapterManager)(((ServletContext)context).getAttribute("adapter")); 
			if( adapterManager != null ) {
				HttpServletResponse httpResponse = (HttpServletResponse)adapterManager.loadAdapter(response, HttpServletResponse.class.getName());
				if( httpResponse != null ) {
					response = httpResponse;
				}
			}
		}
		
		// Same for the request if necessary
		if( !(request instanceof HttpServletRequest) ) {
			IAdapterManager adapterManager = (IAdapterManager)(((ServletContext)context).getAttribute("adapter")); 
			if( adapterManager != null ) {
				HttpServletRequest httpRequest = (HttpServletRequest)adapterManager.loadAdapter(request, HttpServletRequest.class.getName());
				if( httpRequest != null ) {
					request = httpRequest;
				}
			}
		}
		
		// The delegate receives the adapted objects where adaptation succeeded, and the original
		// objects otherwise.
		FacesContext fc = _delegate.getFacesContext(context, request, response, lifecycle);
		return new FacesContextExImpl( fc );
	}
}
