package com.ibm.xsp.webapp;

import com.ibm.commons.util.StringUtil;
import com.ibm.jscript.InterpretException;
import com.ibm.xsp.application.ApplicationEx;
import com.ibm.xsp.application.UniqueViewIdManager;
import com.ibm.xsp.component.UIViewRootEx;
import com.ibm.xsp.controller.FacesController;
import com.ibm.xsp.http.FileUploadRequestWrapper;
import com.ibm.xsp.http.UploadUtilities;
import com.ibm.xsp.http.fileupload.FileItemFactory;
import com.ibm.xsp.http.fileupload.FileUploadException;
import com.ibm.xsp.http.fileupload.disk.DiskFileItemFactory;
import com.ibm.xsp.javascript.JavaScriptInterpreter;
import com.ibm.xsp.util.AjaxUtilEx;
import com.ibm.xsp.util.SystemUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.faces.context.FacesContext;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class FacesServletEx extends FacesServlet {
	
	protected long _maxUpload = Long.MAX_VALUE;
	protected File _uploadDir = null;
    private FileItemFactory _fileItemFactory;

	public FacesServletEx() {		
	}
	
	@Override
	public void init( ServletConfig config ) throws ServletException {
		super.init(config);
		// Limits are read once at init, so later changes to the application properties need a
		// servlet restart to take effect.
		_maxUpload = getMaxUpload();
		
		_uploadDir = getUploadDirectory();
	}

	/*
	 * Sets the request encoding and wraps POST requests to support file uploads
	 * before delegating to the parent service method.
	 */
	@Override
	public void service(ServletRequest request, ServletResponse response) throws ServletException, IOException {
		// according to the spec, the default is ISO-8859-1
		String prop = ApplicationEx.getInstance().getProperty("xsp.html.page.encoding",null); // $NON-NLS-1$
		if(StringUtil.isEmpty(prop)) {
			prop = "utf-8"; // $NON-NLS-1$
		}
		
		String charSet = request.getCharacterEncoding();
		// The page encoding applies only when the client sent no charset; an explicit request
		// encoding always wins and is still passed to the upload wrapper.
		if(StringUtil.isEmpty(charSet)) {
			charSet = prop;
			request.setCharacterEncoding(prop);
		}
		if(request instanceof HttpServletRequest) {
			HttpServletRequest httpRequest = (HttpServletRequest)request;
            if(httpRequest.getMethod().equalsIgnoreCase("post")) { // $NON-NLS-1$
            	// A null upload directory is passed as a null path to the wrapper rather than
            	// being resolved here.
            	String name = _uploadDir==null?null:_uploadDir.getPath();
                try {
					// Every POST is wrapped, not only multipart ones, so the wrapper carries the
					// resolved charset and upload limits for any form body.
					request = new FileUploadRequestWrapper(httpRequest,name,_maxUpload,getFileItemFactory());
	                ((FileUploadRequestWrapper)request).setXSPCharset(charSet);
				} catch (FileUploadException ex) {
					// A malformed or oversized upload fails the whole request before the faces
					// lifecycle runs.
					throw new ServletException(ex);
				}
            }
		}
		
		super.service(request, response);
		// Cleanup only happens when super.service returns normally; an exception thrown from it
		// skips this call.
		if (request instanceof FileUploadRequestWrapper) {
			((FileUploadRequestWrapper) request).cleanup();
		}
	}

	/*
	 * We have to overwrite the serviceView method to serve the request in sync mode when the process identifier
	 * is present. This will protect the view from concurrent access when the same view is accessed by two requests
	 */
	@Override
	protected void serviceView(FacesContext facesContext, FacesController controller) {
		if( isAjaxPartialMode(facesContext) ) {
			serviceAjaxPartialViewSync(facesContext, controller);
		} else {
			super.serviceView(facesContext,controller);
		}
	}
	
	private void serviceAjaxPartialViewSync(FacesContext facesContext, FacesController controller) {
		String requestUniqueViewId = UniqueViewIdManager.getRequestUniqueViewId(facesContext);
		// Without a unique view id there is nothing to lock on, so the view is serviced
		// unsynchronized.
		if(StringUtil.isEmpty(requestUniqueViewId)) {
			serviceAjaxPartialView(facesContext,controller);			
		} else {
			// need to synchronize last step
			SyncToken token = acquireSyncToken(facesContext,requestUniqueViewId);
			try{
				// put this back in the new lock
				synchronized(token) {
					serviceAjaxPartialView(facesContext,controller);
				}
			}finally{
				// Released in finally so a failing partial request cannot leave the token held and
				// block later requests for the same view.
				releaseSyncToken(facesContext,requestUniqueViewId,token);
			}
		}			
	}
	
	private void serviceAjaxPartialView(FacesContext facesContext, FacesController controller) {
		String viewId = controller.getViewId(facesContext.getExternalContext().getRequest(),facesContext.getExternalContext().getResponse());
		// The view must be restored before the partial check, which inspects the restored view
		// root.
		controller.restoreView(facesContext, viewId);
		// When the Ajax partial lifecycle isn't handled, service the request normally
		if( !renderAjaxPartial(facesContext) ) {
			// Special Refresh Support: for GET requests, simply render the view
			if( "GET".equalsIgnoreCase(((HttpServletRequest)facesContext.getExternalContext().getRequest()).getMethod()) ) {
				controller.render(facesContext, (UIViewRootEx)facesContext.getViewRoot());
				// Marking the response complete stops the default lifecycle from rendering a
				// second time.
				facesContext.responseComplete();
			} else {
				// Simply process the Lifecycle and returns
				super.serviceView(facesContext, controller);
			}
		}
	}
	
	
	/**
	 * Return true to serve an Ajax partial view, false otherwise.
	 * @param facesContext the current faces context
	 * @return true if the current services is an Ajax Partial request
	 */
	protected boolean isAjaxPartialMode(FacesContext facesContext) {
		return AjaxUtilEx.isAjaxPartialMode(facesContext);
	}
	
	/**
	 * Return true to render the Ajax Partial. This method is only called by serviceAjaxPartialView
	 * when the request has been identified as an Ajax Partial Request.
	 * @param facesContext the current faces context
	 * @return true if the Ajax render should be performed
	 */
	protected boolean renderAjaxPartial(FacesContext facesContext) {
		return AjaxUtilEx.renderAjaxPartialLifecycle(facesContext);
	}

	
	/**
	 * Print a throwable expression to the response stream.
	 * <p>
	 * Instances of <code>InterpretException</code> are written as an HTML message.
	 * </p>
	 * 
	 * @param pw
	 *            the output print writer
	 * @param t
	 *            the throwable
	 * @return true if the throwable has been printed
	 */
	@Override
	protected boolean printThrowableExpression(PrintWriter pw, Throwable t){
		
		if( t instanceof InterpretException ){
			InterpretException e = (InterpretException)t;
			JavaScriptInterpreter.encodeHtmlMessage(e,pw);
			return true;
		}
		return super.printThrowableExpression(pw,t);
	}
	
	private long getMaxUpload() {
    	// This is a standard XPages property
    	return UploadUtilities.getFileUploadSizeLimit(getFacesController().getApplication());
	}
	
    protected FileItemFactory getFileItemFactory() {
        // Built lazily and cached; every upload after the first shares this factory and its
        // repository.
        if(_fileItemFactory == null) {
            DiskFileItemFactory diskItemFactory = new DiskFileItemFactory();
            // A null repository leaves the factory to choose its own temporary location.
            diskItemFactory.setRepository(_uploadDir);
            _fileItemFactory = diskItemFactory;
        }
        return _fileItemFactory;
    }

    protected File getUploadDirectory() {
        Object dirName = getFacesController().getApplication()
        		.getApplicationProperty("xsp.upload.directory", null); // $NON-NLS-1$
        if(dirName != null) {
            File dir = new File(dirName.toString());
            try {
            	// Make sure that the directory exist
            	dir.mkdirs();
			} catch( Exception ex ) {
			}
            return dir;
        }
        // Used when the property is absent, so the upload directory is never null from this
        // method.
        return SystemUtil.DEFAULT_UPLOADDIR;
    }	

}
