/*
 * Extends the SSE-backed model with two extras. It registers in XSPCustomModelManager under its
 * model id, and it can load a second model from a configuration file whose changes refresh a given
 * edit part. dispose undoes both, so a disposed model leaves the registry and stops refreshing.
 */
package com.ibm.designer.domino.xsp.utils;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.constants.log.DesignerLoggerAdapter;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.etools.xve.provisional.model.XVEModelForSSE;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

import org.eclipse.core.resources.IFile;
import org.eclipse.gef.EditPart;
import org.eclipse.wst.sse.core.internal.provisional.IModelStateListener;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;

public class XVEModelForDDE extends XVEModelForSSE {

	/**
	 * These four fields are set together only by the three-argument constructor. With the
	 * one-argument constructor they stay null and dispose skips them.
	 */
	private XVEModelForSSE configModel = null;
	private EditPart targetEditPart = null;
	private IStructuredModel sseModel = null;
	private IModelStateListener sseModelStateListener = null;
	
	/**
	 * Constructs an empty model using the indicated DOM implementation.
	 * 
	 * @param onXML
	 *            true for XML and false for HTML
	 */
	public XVEModelForDDE(boolean onXML) {
		super(onXML);
	}
	
	public XVEModelForDDE(boolean onXML, IFile configurationFile, EditPart editPart){
		super(onXML);
		// Unless all three conditions hold, this behaves like the one-argument constructor. The
		// config model is parsed as XML whatever onXML says.
		if(configurationFile!=null&&configurationFile.exists()&&editPart!=null){
			configModel = new XVEModelForSSE(true);
			if(configModel!=null){
				configModel.setFile(configurationFile);
			}
			targetEditPart = editPart;
			sseModelStateListener = new IModelStateListener(){
				public void modelAboutToBeChanged(IStructuredModel model) {}
				public void modelAboutToBeReinitialized(IStructuredModel model) {}
				public void modelChanged(IStructuredModel model) {
					if(targetEditPart!=null){
						try{
							// If the refresh throws, the whole model is disposed, which detaches
							// this listener so later changes no longer reach the edit part.
							targetEditPart.refresh();
						}catch(Exception e){
							dispose();
						}
					}
				}
				public void modelDirtyStateChanged(IStructuredModel model,boolean isDirty) {}
				public void modelReinitialized(IStructuredModel model) {}
				public void modelResourceDeleted(IStructuredModel model) {}
				public void modelResourceMoved(IStructuredModel oldModel,IStructuredModel newModel) {}
			};
			sseModel = configModel.getSSEModel();
			sseModel.addModelStateListener(sseModelStateListener);
		}
	}
	
	public void dispose(){
		// Deregisters first, then detaches the listener before disposing the config model, so the
		// edit part is no longer refreshed from it. Clearing the fields lets a repeated call skip
		// those steps.
		XSPCustomModelManager.removeModelFromRegistry(getSSEModel());
		if(sseModel!=null){
			if(sseModelStateListener!=null){
				sseModel.removeModelStateListener(sseModelStateListener);
			}
		}
		if(configModel!=null){
			configModel.dispose();
		}
		configModel = null;
		targetEditPart = null;
		sseModel = null;
		sseModelStateListener = null;
		super.dispose();
	}
	
	/**
	 * Sets the source and registers this model under the model id.
	 * 
	 * @param modelId
	 *            the model id
	 * @param is
	 *            the source
	 */
	public void setSource(String modelId, String is){
		super.setSource(modelId, is);
		// Registration follows loading and always happens with this overload.
		XSPCustomModelManager.addModelToRegsitry(modelId, this);
	}
	
	/**
	 * Loads the DOM from the given string using the indicated encoding and sets the
	 * model id.
	 * 
	 * @param encoding
	 *            The encoding string, UTF-8 when empty
	 * @param is
	 *            the source string
	 */
	public void setSource(String modelId, String is, String encoding, boolean registerWithXSPCustomModelManager){
		try {
			// An empty encoding becomes UTF-8. An unknown one throws UnsupportedEncodingException,
			// which is logged, and the model is then neither loaded nor registered.
			if (StringUtil.isEmpty(encoding))
				encoding = "UTF-8"; //$NON-NLS-1$
			byte[] bytes = is.getBytes(encoding);
			setSource(modelId, new ByteArrayInputStream(bytes));
			if(registerWithXSPCustomModelManager)
				XSPCustomModelManager.addModelToRegsitry(modelId, this);
		} catch (UnsupportedEncodingException e) {
			if(DesignerLoggerAdapter.XPAGES_LOG.isErrorEnabled()) {
				DesignerLoggerAdapter.XPAGES_LOG.errorp(this, "setSource", e, ResourceHandler.getLoggingString("err.XVEModelForDDE.Failedtogetthebytesforstringusing"), new Object[]{encoding});   
			}
		}
	}
}
