/*
 * Keeps one process-wide map from model id to custom models and disposes those models when the
 * editor showing them closes. Models register themselves when their source is set. A model's
 * dispose calls removeModelFromRegistry, so disposing a model found here also takes it out of the
 * map. DOM nodes point to their model through a user-data string under a fixed key, which
 * checkForModelToDispose and partClosed read. As a part listener, the class also refreshes the
 * palette when a multi-page editor comes to the front.
 */
package com.ibm.designer.domino.xsp.utils;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xml.DOMUtil;
import com.ibm.designer.domino.preferences.DominoPreferenceManager;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.editor.XFacesEditor;
import com.ibm.designer.domino.xsp.editor.XFacesMultiPageEditor;
import com.ibm.etools.xve.editor.viewer.XVEGraphicalViewerImpl;
import com.ibm.etools.xve.editpart.DocumentEditPart;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.wst.sse.core.internal.provisional.IModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class XSPCustomModelManager implements IPartListener {

	/**
	 * Static, so every listener instance and every model share this one map.
	 */
	private static HashMap<String, XVEModelForDDE> modelRegistry = new HashMap<String, XVEModelForDDE>();
	private static final String USER_DATA_MODELID_KEY = "CcSubModelContribution_Model_ID_For_Node";
	private static boolean debug = false;
	
	public static XVEModelForDDE getDDEModelFromRegistry(String modelID){
		XVEModelForDDE rv = null;
		if(modelRegistry!=null){
			if(modelRegistry.containsKey(modelID)){
				rv = modelRegistry.get(modelID);
			}
		}
		return rv;
	}
	
	/**
	 * Replaces any model already stored under the same id; the replaced model is not disposed
	 * here.
	 */
	public static void addModelToRegsitry(String modelID, XVEModelForDDE model){
		if(modelRegistry!=null)
			modelRegistry.put(modelID, model);
	}
	
	/**
	 * Matches by identity of each model's SSE model and may remove several entries. The iterator's
	 * remove lets the map change during the walk without a ConcurrentModificationException.
	 */
	public static void removeModelFromRegistry(IStructuredModel sseModel){
		if(modelRegistry!=null&&sseModel!=null){
			Iterator<XVEModelForDDE> it = modelRegistry.values().iterator();
			while(it.hasNext()){
				XVEModelForDDE model = it.next();
				if(model!=null&&model.getSSEModel()==sseModel)
					it.remove();
			}
		}
	}
	
	public static void checkForModelToDispose(Node node){
		if(node!=null){
			// The key counts only when it holds a non-empty String; any other value is ignored.
			Object dataobj = node.getUserData(USER_DATA_MODELID_KEY);
			if(dataobj!=null&&dataobj instanceof String){
				String modelID = dataobj.toString();
				if(StringUtil.isNotEmpty(modelID)){
					XVEModelForDDE model = getDDEModelFromRegistry(modelID);
					if(model!=null){
						if(debug){
							printDebug(model, modelID);
						}
						// dispose also calls removeModelFromRegistry with the model's SSE model,
						// which takes it out of the map when that model is set.
						model.dispose();
					}
				}
			}
		}
	}
	
	public void partClosed(IWorkbenchPart part) {
		if(part instanceof XFacesMultiPageEditor){
			// Only editors whose graphical viewer adapter is the XVE implementation are handled;
			// other parts and viewers are ignored.
			Object adapter = ((XFacesMultiPageEditor)part).getAdapter(GraphicalViewer.class);
			if(adapter instanceof XVEGraphicalViewerImpl){
				// get the contents of the editor
				EditPart documentEditPart = ((XVEGraphicalViewerImpl)adapter).getActiveDocumentEditPart();
				if(documentEditPart instanceof DocumentEditPart){
					// get all of the root edit parts
					@SuppressWarnings("unchecked")
					List<Object> docChildren = (List<Object>)((DocumentEditPart)documentEditPart).getChildNodes();
					
					// look through each of the children
					for(int i=0; i<docChildren.size(); i++){
						Object obj = docChildren.get(i);
						if(obj instanceof EditPart){
							Node ourNode = EditorUtils.getNodeForEditPart((EditPart)obj);
							if(ourNode!=null){
								// make sure we're on a view
								if(FormModelUtil.isTag(ourNode, "view", FormModelUtil.getNamespaceUri())){
									// load all it's children up to N levels deep
									NodeList nl = DOMUtil.getChildNodesToNLevels(ourNode);

									// look for the userData
									for(int j=0; j<nl.getLength(); j++){
										Object dataobj = nl.item(j).getUserData(USER_DATA_MODELID_KEY);
										if(dataobj!=null&&dataobj instanceof String){
											String modelID = dataobj.toString();
											if(StringUtil.isNotEmpty(modelID)){
												XVEModelForDDE model = getDDEModelFromRegistry(modelID);
												if(model!=null){
													if(debug){
														printDebug(model, modelID);
													}
													model.dispose();
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	public void partDeactivated(IWorkbenchPart part) {}
	public void partOpened(IWorkbenchPart part) {}
	public void partActivated(IWorkbenchPart part) {}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPartListener#partBroughtToTop(org.eclipse.ui.IWorkbenchPart)
	 */
	public void partBroughtToTop(IWorkbenchPart part) {
		if(part instanceof XFacesMultiPageEditor){
			// check if the user has asked us to auto save the palette drawer states
			boolean paletteStateAutoSave = DominoPreferenceManager.getInstance().getBooleanValue("domino.prefs.palette.state.saving",false);
			if( paletteStateAutoSave){
				XFacesEditor editor = ((XFacesMultiPageEditor)part).getXFacesEditor();
				// before we refresh, make sure that the palette is initialized, or we will spawn another
				// loading task which will not be finished before refresh() is invoked
				if( editor.isPaletteInitialized()){
					editor.refreshPalette();
				}
			}
		}
	}
	
	/**
	 * Prints the ids known to the model's SSE model manager to standard output; it is called only
	 * while the static debug flag is true.
	 */
	private static void printDebug(XVEModelForDDE model, String modelID){
		System.out.println("==============START CUSTOM MODEL DEBUG==============");
		IStructuredModel sseModel = model.getSSEModel();
		if(sseModel!=null){
			IModelManager modelManager = sseModel.getModelManager();
			if(modelManager!=null){
				Enumeration enumModelIds = modelManager.getExistingModelIds();
				System.out.println("\t*************Trying to dispose "+modelID+"*************");
				if(enumModelIds.hasMoreElements()){
					System.out.println("\t\t==============Printing ModelIDs==============");
					while(enumModelIds.hasMoreElements())
						System.out.println("\t\t\t"+enumModelIds.nextElement().toString());
					System.out.println("\t\t==============END Printing ModelIDs==============");
				}else{
					System.out.println("\t\t==============NO ModelIDs To Print==============");
				}
			}
		}
		System.out.println("==============END CUSTOM MODEL DEBUG==============");
	}
}
