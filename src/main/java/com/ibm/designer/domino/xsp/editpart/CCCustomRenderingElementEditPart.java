/*
 * Renders a custom control instance in the visual editor by swapping its wrapped child models for
 * a sub-model built from the control's design-time render markup. refreshChildren either refreshes
 * at once or defers through a UI job that is restarted on each call. internalRefresh runs the
 * markup through a macro processor with the control's node exposed as "this" via the read-only
 * XPagesObject wrappers, checks that the result parses as XML, reloads the shared xveModel with it
 * (or with a red error label), and then reconciles child edit parts. getSubModel detects a control
 * that references itself, substitutes placeholder markup and sets _isRecursiveCC, which makes
 * internalRefresh skip render markup. Model ids are cached on DOM node user data and numbered from
 * a static counter.
 */
package com.ibm.designer.domino.xsp.editpart;

import com.ibm.commons.iloader.node.IAttribute;
import com.ibm.commons.iloader.node.IClassDef;
import com.ibm.commons.iloader.node.ICollection;
import com.ibm.commons.iloader.node.IMember;
import com.ibm.commons.iloader.node.IObjectCollection;
import com.ibm.commons.iloader.node.IValueCollection;
import com.ibm.commons.iloader.node.NodeException;
import com.ibm.commons.swt.dialog.LWPDMessageDialog;
import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xml.DOMUtil;
import com.ibm.commons.xml.XMLException;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.product.ProductUtil;
import com.ibm.designer.domino.ui.commons.extensions.DesignerFileEditorInput;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.editor.XFacesEditor;
import com.ibm.designer.domino.xsp.editor.XSPDropToSourceUtils;
import com.ibm.designer.domino.xsp.ide.imagePalette.DesignerDefaultEditDomain;
import com.ibm.designer.domino.xsp.internal.loaders.XFacesDOMLoader;
import com.ibm.designer.domino.xsp.internal.panels.attrview.AVUtils;
import com.ibm.designer.domino.xsp.registry.ComponentDesignerExtension;
import com.ibm.designer.domino.xsp.registry.DesignerExtensionUtil;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.designer.domino.xsp.utils.XVEModelForDDE;
import com.ibm.etools.xve.editor.XVEModel;
import com.ibm.etools.xve.editpart.ModelWrapper;
import com.ibm.etools.xve.provisional.model.XVEModelForSSE;
import com.ibm.etools.xve.submodel.SubModelAdapter;
import com.ibm.jscript.InterpretException;
import com.ibm.jscript.macro.MacroProcessor;
import com.ibm.jscript.types.FBSCustomObject;
import com.ibm.jscript.types.FBSNumber;
import com.ibm.jscript.types.FBSUtility;
import com.ibm.jscript.types.FBSValue;
import com.ibm.xsp.registry.FacesCompositeComponentDefinition;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CCCustomRenderingElementEditPart extends FormElementEditPart {
	
	/**
	 * Workspace default encoding, used both when handing markup to setSource and when turning it
	 * into bytes for the SSE reload, so the two agree.
	 */
	private final static String encoding = ResourcesPlugin.getEncoding();
	/**
	 * Lazily created in internalRefresh and plugged into the model children in place of each
	 * wrapped child; disposed and cleared in deactivate, so a later refresh builds a new one.
	 */
	private XVEModelForDDE xveModel;
	private static final String FAILED_TO_GENERATE_DOC = ResourceHandler.getString("CCCustomRenderingElementEditPart.CouldnotvalidateXSPmarkupFailedto"); //$NON-NLS-1$
	private static final String ERROR_PROCESSING_MARKUP = ResourceHandler.getString("CCCustomRenderingElementEditPart.ErrorprocessingDesignDefinitionma"); //$NON-NLS-1$
	private static final String ERROR_UPDATING_MODEL = ResourceHandler.getString("CCCustomRenderingElementEditPart.FailedtoupdateCustomControlmodelC"); //$NON-NLS-1$
	private static final String ERROR_RENDERING_RECURSIVE_CC = ResourceHandler.getString("CCCustomRenderingElementEditPart.Failedtorenderrecursivecustomcont"); //$NON-NLS-1$
	private static final String ERROR_VISUALIZATION_MESSAGE = ResourceHandler.getString("CCCustomRenderingElementEditPart.Errorgeneratingcustomvisualizatio"); //$NON-NLS-1$
	/**
	 * User-data key under which getModelId caches a node's model id; the recursion warning also
	 * reads it to tell whether an id was already assigned.
	 */
	private static  final String MODEL_ID_STRING = "CcSubModelContribution_Model_ID_For_Node"; //$NON-NLS-1$
	/**
	 * Stored on the recursive node as user data, keyed by that node's model id, in getSubModel.
	 */
	private static  final String RECURSIVE_CUSTOM_CONTROL_ID = "RECURSIVE_CUSTOM_CONTROL_MODEL_ID"; //$NON-NLS-1$
	
	// Used to track ids for the models that are loaded
	private static int idCount =0;

	/**
	 * Returns if the current node is a custom control that references itself 
	 */
	private boolean _isRecursiveCC = false;
	
	/**
	 * True while this part runs internalRefresh; descendant parts read it through isRefreshing to
	 * refresh synchronously instead of deferring.
	 */
	private boolean refreshing = false;

	/**
	 * Created on the first deferred refresh and reused afterwards, so cancel and schedule restart
	 * one job instead of piling up new ones.
	 */
	private UIJob sourceRefreshJob;
	
	/**
	 * Refreshes synchronously when the source editor is not active or when re-entered during a
	 * refresh; otherwise refreshes now only if an enclosing rendering part is refreshing, and else
	 * defers.
	 */
	protected void refreshChildren() {
		
		// The refreshing check makes a nested call made while internalRefresh runs go straight
		// through rather than scheduling a job that would fire later.
		if(refreshing || !XSPDropToSourceUtils.isSourceEditorActive(this)) {
			try {
				// Set around the call so child parts created during this refresh find an ancestor
				// that is refreshing and refresh immediately themselves.
				refreshing = true;
				internalRefresh();
			} finally {
				refreshing = false;
			}
			return;
		}
		
		if(sourceRefreshJob==null) {
			sourceRefreshJob = new UIJob(Display.getDefault(),ResourceHandler.getString("CCCustomRenderingElementEditPart.Refreshvisualization")) {  //$NON-NLS-1$
				public IStatus runInUIThread(IProgressMonitor monitor) {
			    	try{
			    	 refreshing = true;
			    	 // The part may have been removed from the tree during the delay; a detached
			    	 // part is left alone.
			    	 if (getParent()==null) return Status.OK_STATUS;
			    	   try{
					          internalRefresh();
			    	   }catch (NullPointerException e){}
			    	}
			    	finally {
			    		refreshing = false;
			    	}
			    	return Status.OK_STATUS;
			    }
			    
			 };
		}
	
		//Do not refresh from CustomRendering while we are typing, cancel as soon as we want to refresh.
		//This job will be relaunched if there is a pause longer than the launch delay
		boolean stopRefresh =false;
		// Walks up the ancestors; if any custom-rendering part is mid-refresh, this refresh is
		// part of that pass and must run now instead of waiting for the job.
		EditPart parentPart = getParent();
		while(parentPart!=null){
			if (parentPart instanceof CCCustomRenderingElementEditPart &&
					((CCCustomRenderingElementEditPart)parentPart).isRefreshing()) {
			 stopRefresh=true;
			 break;
			}else if (parentPart instanceof CustomRenderingElementEditPart &&
					((CustomRenderingElementEditPart)parentPart).isRefreshing()){
			 stopRefresh=true;
			 break;
		}
		 parentPart=parentPart.getParent();
		}
		
		if (!stopRefresh){
		  // Cancelling and rescheduling restarts the 1500 ms delay, so calls arriving 500 ms apart
		  // keep pushing it back and one refresh runs 1500 ms after the last call.
		  sourceRefreshJob.cancel();
		  sourceRefreshJob.schedule(1500);
		}else {
			// Any pending deferred run is dropped because the synchronous refresh below supersedes
			// it.
			sourceRefreshJob.cancel();
			try{
			 internalRefresh();
			}catch (NullPointerException e){}
		}
	}

    /**
     * Rebuilds the model children, replacing wrapped children with the rendered sub-model, then
     * matches child edit parts to the new list by position and by underlying node.
     */
    private void internalRefresh(){
    	
    	Object model = null;
		GraphicalEditPart editPart;
		int i;
		// Maps each existing child's node object to its part so a child whose node only moved is
		// reordered instead of recreated.
		Map modelToEditPart = new HashMap();
		List oldChildren = getChildren();
		
		// ensure we have a basic model set up
		if (!haveModel()) {
			// Gives internalRefresh a model to plug in even when no control definition or file is
			// found.
			xveModel = new XVEModelForDDE(true);
		}
		
		for (i = 0; i < oldChildren.size(); i++) {
			EditPart childPart = (EditPart)oldChildren.get(i);
			modelToEditPart.put(getNodeObject(childPart.getModel()), childPart);
		}
		
		final List modelChildren = getModelChildren();	
		Node customControlNode = EditorUtils.getNodeForModel(getModel());
		// Resolved through the parent's viewer; when either it or the node is null, no markup is
		// applied and only the reconciliation below runs.
		IDominoDesignerProject project = getProject( customControlNode, getParent() );
		if( customControlNode != null && project != null ){
		    // Null when the node is not an instance of a known custom control, which also skips
		    // rendering.
		    FacesCompositeComponentDefinition ccdef = FormModelUtil.getCustomControlDef( customControlNode, project );
		    if (ccdef != null ) {
		        
		    	if (!haveModel()) {
					String relPath = ccdef.getFile().getFilePath();
					String projectBase = project.getProject().getLocation().toOSString();
					String absPath = projectBase + File.separatorChar + relPath;
					IWorkspace workspace = ResourcesPlugin.getWorkspace();
					if (workspace != null) {
					    IWorkspaceRoot root = workspace.getRoot();
					    if (root != null) {
					        IFile wsPath = root.getFileForLocation(new Path(absPath));
							if (wsPath.exists()) {
							    xveModel = new XVEModelForDDE(true, wsPath, this);
							}
					    }
					}
				}

				// When getSubModel flagged recursion, its placeholder model is kept and no render
				// markup is applied.
				if (!_isRecursiveCC) {
					ComponentDesignerExtension xde = DesignerExtensionUtil.getComponentExtension(ccdef);
					if(xde != null) {
						// Render markup from the component's designer extension; trimming first
						// means whitespace-only markup counts as none and nothing is replaced.
						String markup = xde.getRenderMarkup();
						// Check for valid markup
						if (StringUtil.isNotEmpty(markup)) {
							markup = markup.trim();
						}
					
						if (StringUtil.isNotEmpty(markup)) {
							
							// Replace each wrapped model child with the rendered markup model
							for (i = 0; i < modelChildren.size(); i++) {
								// Only ModelWrapper children are replaced; any other child is
								// passed to reconciliation unchanged.
								model = modelChildren.get(i);
								if(model != null && model instanceof ModelWrapper){
									ModelWrapper w = (ModelWrapper) model;
									if( w != null ){
										
										// Now check for macros and process it
										boolean throwError = false;
										// Instantiate Macro processor and process markup
										MacroProcessor processor = new MacroProcessor(ExtendedDesignTimeJSContext.getJSContext());
										String processedMarkup = "";	 //$NON-NLS-1$
										try{
											XFacesDOMLoader dl = AVUtils.getXFacesDOMLoader((DesignerProject) project);
											
											// Expose the custom control node as "this" to the macros
											processor.setThis(new XPagesObject(dl, customControlNode));
											
											
											processedMarkup = processor.process(markup);
										}catch(InterpretException e){
											showError(StringUtil.format(ERROR_PROCESSING_MARKUP, new Object[]{e.getMessage()}));
										}catch(SecurityException se){
											// throwError forces the error branch below even if
											// some markup had been produced, so the error label is
											// reloaded there as well.
											throwError = true;
											reloadModel(generateErrorMarkup(ERROR_VISUALIZATION_MESSAGE), ((Element)customControlNode).getTagName(), customControlNode);
										}
										boolean isValidMarkup = false;
										
										if (StringUtil.isNotEmpty(processedMarkup)) {
											// Only markup that DOMUtil can parse into a document
											// is loaded into the model; anything else gets the
											// error label.
											isValidMarkup =isMarkupValid(processedMarkup);
										}
										
										if (isValidMarkup && !throwError) {
											// Markup was processed successfully, reload the model with it
											reloadModel(processedMarkup, ((Element)customControlNode).getTagName(), customControlNode);
										} else {
											// Processing failed or the markup is invalid, show the error label instead
											reloadModel(generateErrorMarkup(ERROR_VISUALIZATION_MESSAGE), ((Element)customControlNode).getTagName(), customControlNode);
										}

										// Make sure that existing models are disposed of
										model = modelChildren.get(i);
											
											// The old wrapped model is disposed before its slot is
											// overwritten; every wrapped child slot ends up
											// holding the same xveModel instance.
											if (model != null) {
												if (model instanceof ModelWrapper) {
													if (model instanceof ModelWrapper) {
														ModelWrapper modelNode = (ModelWrapper) model;
														if( modelNode != null )
															modelNode.dispose();
													}
												}
											}
											// Plug in the model
											modelChildren.set(i, xveModel);
									}
								}
							}
						}
					}
				}
		    }
		}
		
		// A part at the same index is kept when it has a figure and wraps the same node object;
		// otherwise a part for that node elsewhere is moved to index i, or a new part is created
		// and added at i.
		for (i = 0; i < modelChildren.size(); i++) {
			model = modelChildren.get(i);
			Object nodeObject = getNodeObject(model);
			if (i < oldChildren.size()) {
				editPart = (GraphicalEditPart)oldChildren.get(i);
				if (editPart.getFigure() != null && getNodeObject(editPart.getModel()) == nodeObject)
					continue;
			}
			EditPart oldChild = (EditPart)modelToEditPart.get(nodeObject);
			if (oldChild != null) {
				reorderChild(oldChild, i);
			}
			else {
				EditPart child = createChild(model);
				addChild(child, i);
			}
		}
		// After the loop i equals the number of model children, so old parts at or past that index
		// are stale; for 3 models and 5 old parts, parts 3 and 4 are removed. They are collected
		// first so removal does not shift the indexes being read.
		List stale = new ArrayList();
		for (; i < oldChildren.size(); i++)
			stale.add(oldChildren.get(i));
		for (int j = 0; j < stale.size(); j++) {
				removeChild((EditPart)stale.get(j));
		}
	}
    
    // JSLib
    static private class XPagesObject extends FBSCustomObject
    {
    	/**
    	 * The loader resolves class definitions, attribute values and collections for object;
    	 * classDef stays null when object is null or the lookup fails, and every lookup then falls
    	 * back to the superclass.
    	 */
    	XFacesDOMLoader loader;
    	IClassDef       classDef;
    	Object         object;
    	
    	/**
    	 * A NodeException from getClassOf leaves both classDef and object unassigned.
    	 */
    	XPagesObject(XFacesDOMLoader loader, Object object)
    	{
    		super(ExtendedDesignTimeJSContext.getJSContext());
    		
    		this.loader = loader;
    		try {
    		    this.classDef = object != null ? loader.getClassOf(object) : null;
				this.object = object;
			} catch (NodeException e) {
			}
    	}

		/**
		 * Reports attribute and collection members of the node's class as present so for-in and
		 * property reads see them; other keys go to the superclass.
		 */
		public boolean hasProperty(String key)
		{
			if( classDef != null )
	    	{
	    		//hasProperty may be used by "for-in" statement
	    		//or "get" function
	    		IMember m = classDef.getMember(key);
	    		if( m instanceof IAttribute )
	    			return true;
	    		if( m instanceof ICollection )
	    			return true;
	    	}
			return super.hasProperty(key);
		}
    	
		/**
		 * An attribute member becomes its string value; a collection member becomes an
		 * object-collection wrapper for type 4 and a string-value collection otherwise. A
		 * NodeException, or any other key, falls through to the superclass.
		 */
		public FBSValue get(String key) throws InterpretException
    	{
    		try
    		{
    		if( classDef != null )
    		{
    			IMember m = classDef.getMember(key);
    			if( m instanceof IAttribute )
    			{
         			try
					{
    					String value = loader.getValue(object, (IAttribute)m);
						return FBSUtility.wrap(ExtendedDesignTimeJSContext.getJSContext(),value);
					}
					catch(NodeException e1) 
					{
					}
    			}
    			
    			if( m instanceof ICollection )
    			{
    				ICollection c = (ICollection)m;
    				// type 4: object collection
    				if( c.getType() == 4 )
    				{
    					IObjectCollection oc = loader.getObjectCollection(object, c);
    					return new XPagesObjectCollection(loader, object, oc);
    				}
    				else
    				{
    					IValueCollection vc = loader.getValueCollection(object, c);
    					return new XPagesValueCollection(loader, object, vc);
    				}
    			}
    		}
    		}
			catch(NodeException e1) 
			{
			}
			return super.get(key);
		}
    	
		/**
		 * Always false, so macros cannot assign to the node through this wrapper.
		 */
		public boolean canPut(String key)
    	{
    		return false;
    	}
    }
    
    /**
     * Presents a value collection to macros as a read-only array of strings, with length answered
     * from the collection size.
     */
    static private class XPagesValueCollection extends FBSCustomObject
    {
    	XFacesDOMLoader   loader;
    	Object            object;
    	IValueCollection collection;
    	
    	XPagesValueCollection(XFacesDOMLoader loader, Object object, IValueCollection c)
    	{
    		super(ExtendedDesignTimeJSContext.getJSContext());
    		
    		this.loader = loader;
    		this.object = object;
    		this.collection = c;
    	}

    	public boolean hasProperty(String key)
		{
			//"length" : hard coded 
			if (StringUtil.equals(key, "length")) //$NON-NLS-1$
				return true;
			return super.hasProperty(key);
		}
    	
    	/**
    	 * For "length" returns the collection size, so a collection holding 3 values yields 3;
    	 * other keys go to the superclass.
    	 */
    	public FBSValue get(String key) throws InterpretException
    	{
			//"length" : hard coded 
			if (StringUtil.equals(key, "length")) //$NON-NLS-1$
				return FBSNumber.get(getArrayLength());
			return super.get(key);
    	}
    	
    	public boolean canPut(String key)
    	{
    		return false;
    	}
    	
		public boolean isArray()
		{
			return true;
		}
		public int getArrayLength()
		{
			return collection.size();
		}
		public FBSValue getArrayValue(int index) throws InterpretException
		{
			String str = collection.get(index);
			return FBSUtility.wrap(ExtendedDesignTimeJSContext.getJSContext(), str);
		}
		
		/**
		 * Indexes from 0 to size-1 read the collection; anything outside that range goes to the
		 * superclass.
		 */
		public FBSValue get(int index) throws InterpretException
		{
			if (index >= 0 && index < collection.size())
			{
				return getArrayValue(index);
			}
			return super.get(index);
		}
    }

    /**
     * Presents an object collection as a read-only array whose items are wrapped as XPagesObject
     * on each access, so indexing then reading a property resolves against that item's own class
     * definition.
     */
    static private  class XPagesObjectCollection extends FBSCustomObject
    {
    	XFacesDOMLoader   loader;
    	Object            object;
    	IObjectCollection collection;
    	
    	XPagesObjectCollection(XFacesDOMLoader loader, Object object, IObjectCollection c)
    	{
    		super(ExtendedDesignTimeJSContext.getJSContext());
    		
    		this.loader = loader;
    		this.object = object;
    		this.collection = c;
    	}
    	
    	public boolean hasProperty(String key)
		{
			//"length" : hard coded 
			if (StringUtil.equals(key, "length")) //$NON-NLS-1$
				return true;
			return super.hasProperty(key);
		}
    	
    	public FBSValue get(String key) throws InterpretException
    	{
			//"length" : hard coded 
			if (StringUtil.equals(key, "length")) //$NON-NLS-1$
				return FBSNumber.get(getArrayLength());
			return super.get(key);
    	}
    	
    	public boolean canPut(String key)
    	{
    		return false;
    	}
    	
		public boolean isArray()
		{
			return true;
		}
		public int getArrayLength()
		{
			return collection.size();
		}
		public FBSValue getArrayValue(int index) throws InterpretException
		{
			Object item = collection.get(index);
			return new XPagesObject(loader, item);
		}
		
		/**
		 * Declares indexed access, which this object collection supports through get(int).
		 */
		public boolean hasIndexedProperty()
		{
			return true;
		}
		
		public FBSValue get(int index) throws InterpretException
		{
			if (index >= 0 && index < collection.size())
			{
				return getArrayValue(index);
			}
			return super.get(index);
		}
    }
    
    /**
     * This method returns IDominoDesignerProject instance.
     * 
     * @param node
     *            DOM Node instance.
     * @param hostEditPart
     *            Graphical edit part.
     * @return IDominoDesignerProject instance.
     */
    private IDominoDesignerProject getProject( Node node, EditPart hostEditPart ){
        // Returns null when either argument is null, when the host's viewer is not a
        // GraphicalViewer, or when the viewer yields no project.
        if (hostEditPart != null && node != null) {
            EditPartViewer viewer = hostEditPart.getViewer();
            if(viewer instanceof GraphicalViewer) {
                GraphicalViewer gv = (GraphicalViewer)viewer;
                if( gv != null ){
                    IDominoDesignerProject project = EditorUtils.getDesignerProject(gv);
                    if( project != null )
                        return project;
                }
            }
        }
        return null;
    }
    
    /**
     * Returns true only when DOMUtil builds a document; an XMLException whose cause has a
     * non-empty message returns false with no dialog, while one with no cause or an empty cause
     * message also shows the generic dialog.
     */
    private boolean isMarkupValid(String markup) {
    	boolean success = false;    	
    	if (StringUtil.isNotEmpty(markup)) {
    		Document doc = null;
    		try {
    			doc = DOMUtil.createDocument(markup);
				if (doc != null) {
					success = true;
				}
			} catch (XMLException e) {
				Throwable t = e.getCause();
				if (t != null) {
					String message = t.getMessage();
					if (StringUtil.isNotEmpty(message)) {
						success = false;
					} else {
						showError(FAILED_TO_GENERATE_DOC);
						success = false;
					}
				} else {
					showError(FAILED_TO_GENERATE_DOC);
					success = false;
				}
			}
    	}
    	return success;
    }

    /***
     * Reloads the xveModel and nested model with sseModel with fresh content
     * @param markup
     * @param tagname
     * @param customControlNode 
     */
    private void reloadModel(String markup, String tagname, Node customControlNode) {
    	// Empty markup leaves the model unchanged.
    	if ( StringUtil.isNotEmpty(markup)) {
    		String modelId = null;
    		if (customControlNode != null) {
    			// The id cached on the node lets the same control reuse one model id across
    			// refreshes; the counter-based fallback, for example base_tag_7, is only built
    			// when no node is given or no id results.
    			modelId = getModelId(customControlNode);
    		}
    		if (StringUtil.isEmpty(modelId)) {
    			modelId = getBaseLocation() + "_" + tagname + "_" + idCount;  //$NON-NLS-1$//$NON-NLS-2$
        		idCount++;
    		}
    		// Markup is unescaped once here so that setSource and the SSE reload both receive the
    		// same text.
    		markup = CustomRenderingElementEditPart.unescape(markup);
    		// The SSE model is then reloaded from the same markup, encoded in the workspace
    		// encoding; any failure in encoding or reloading shows the update error dialog.
    		xveModel.setSource(modelId, markup, encoding, false);
			if (xveModel != null) {
				IStructuredModel ssemodel = xveModel.getSSEModel();
				if (ssemodel != null) {
					try {
				        byte[] buffer = markup.getBytes(encoding);
				        if (buffer != null) {
				        	ssemodel.reload(new ByteArrayInputStream(buffer));
				        }
					} catch (Exception e) {
						showError(ERROR_UPDATING_MODEL);
					}
				}
			}
        }
	}
    
	/***
	 * Generates a label with a message to be displayed if the CustomControlNode markup is invalid.
	 * @param error
	 */
	private String generateErrorMarkup(String error) {
		// Produces a view with a single red label whose value is the message between asterisks, so
		// a message m renders as *m*.
		StringBuilder sb = new StringBuilder(2048);
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"); //$NON-NLS-1$
        sb.append("<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\">"); //$NON-NLS-1$
        sb.append("<xp:label value=\"*" + error + "*\" id=\"label1\" style=\"color:rgb(255,0,0)\"></xp:label>"); //$NON-NLS-1$//$NON-NLS-2$
        sb.append("</xp:view>"); //$NON-NLS-1$
        return sb.toString();
	}

	/***
	 * For custom controls that reference themselves
	 * @param tagName
	 * @return
	 */
	private String generateRecursiveCustomControlMarkup(String tagName) {
		// Produces a view with a dotted-border, one-row table: an image cell and a cell holding
		// the tag name, standing in for the control's real content.
		StringBuilder sb = new StringBuilder(2048);
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"); //$NON-NLS-1$
        sb.append("<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\">"); //$NON-NLS-1$
        sb.append("<xp:table style=\"border-style:dotted;border-width:1px\">"); //$NON-NLS-1$
        sb.append("<xp:tr>"); //$NON-NLS-1$
        sb.append("<xp:td style=\"border-style:solid\">"); //$NON-NLS-1$
        sb.append("<xp:image url=\"visualization\\customControl_24.gif\" id=\"image1\"></xp:image></xp:td>"); //$NON-NLS-1$
        sb.append("<xp:td style=\"border-style:solid\">" + tagName + "</xp:td>"); //$NON-NLS-1$ //$NON-NLS-2$
        sb.append("</xp:tr>"); //$NON-NLS-1$
        sb.append("</xp:table>"); //$NON-NLS-1$
        sb.append("</xp:view>"); //$NON-NLS-1$
        return sb.toString();					
	}
    
    /***
     * Show error dialogs
     * 
     * @param message
     */
    private void showError( final String message ) {
    	// Display.getCurrent is only non-null on the UI thread, so this must be called there;
    	// asyncExec opens the dialog after the current refresh finishes.
    	Display.getCurrent().asyncExec(new Runnable() {
			
			public void run() {
				LWPDMessageDialog.openError( getViewer().getControl().getShell(), ProductUtil.getProductName(), message );
			}
		});
    }
	
	/***
	 * Caches and returns a unique model id for the subModel 
	 * @param node
	 * @return
	 */
	public String getModelId(Node node) {
		// Returns the id cached on the node if non-empty; otherwise increments the shared counter
		// and builds base location, underscore, local name and counter, for example base "p" with
		// tag "cc" and counter 4 gives "p_cc5", then caches it on the node.
		String id = null;
		// Check if we already have an id set
		Object result = node.getUserData(MODEL_ID_STRING);
		if (result != null) {
			String _result = result.toString();
			if (StringUtil.isNotEmpty(_result)) {
				return _result;
			}
		}
		
		// build a string that is hopefully unique
		idCount++;
		String tagname = node.getLocalName();
		if (StringUtil.isNotEmpty(tagname)) {
			id = getBaseLocation() + "_" + tagname + idCount; //$NON-NLS-1$
		}
		if (StringUtil.isEmpty(id)) {
			id = getBaseLocation() + "_" + idCount; //$NON-NLS-1$
		}
		node.setUserData(MODEL_ID_STRING, id, null);
		return id;
	}

	/**
	 * True once xveModel has been assigned, until deactivate clears it.
	 */
	private boolean haveModel() {
		
		if (xveModel != null && xveModel instanceof XVEModelForDDE) {
			return true;
		}
		return false;
	}
	
	/**
	 * The model is disposed and cleared before the superclass deactivates, so a refresh after
	 * reactivation builds a fresh one.
	 */
	public void deactivate() {
		if (xveModel != null) {
			xveModel.dispose();
			xveModel = null;
		}
		super.deactivate();
	}
	
	/***
	 * Gets the submodel. If the submodel has recursively defined 
	 * itself then the recursion is cleaned up by saving the xveModel
	 * corresponding to the recursive custom control node and a warning 
	 * is also prompted to the user.
	 * @return XVEModel
	 */
	protected XVEModel getSubModel() {
		// A loop reported by the adapter marks this control as referencing itself; _isRecursiveCC
		// is set here and nothing in this class resets it.
		SubModelAdapter adapter = getSubModelAdapter();
		if (adapter != null && adapter.isLoop()) {
			_isRecursiveCC = true;
			// We are dealing with a Custom Control that references itself
			Node customControlNode = getNode();
			XVEModelForDDE model = new XVEModelForDDE(false);
			if (customControlNode != null) {
				// Called before getModelId so the warning can still see that no id was cached yet,
				// which limits it to the first time the node is rendered.
				throwRecursiveCustomControlWarningIfNeeded(customControlNode);
				String markup = generateRecursiveCustomControlMarkup(customControlNode.getLocalName());
				String modelId = getModelId(customControlNode);
				model.setSource( modelId, markup, encoding, false );
				customControlNode.setUserData(modelId, RECURSIVE_CUSTOM_CONTROL_ID, null);
				if (model != null) {
					IStructuredModel ssemodel = model.getSSEModel();
					if (ssemodel != null) {
						byte[] buffer = markup.getBytes();
				        if (buffer != null) {
				            try {
								ssemodel.reload(new ByteArrayInputStream(buffer));
							} catch (Exception e) {
								showError(ERROR_RENDERING_RECURSIVE_CC);
							}
				        }
					}
				}
				return model;
			}
		}
		// Without a loop, the adapter's own model is returned, or null when there is no adapter.
		return adapter!=null?adapter.getModel():null;
	}
	
	/***
	 * This function warn users the first time they establish the recursive Custom Control
	 * @param customControlNode
	 */
	private void throwRecursiveCustomControlWarningIfNeeded(Node customControlNode) {
		// Find out if basesLocation point to the same file 
		// Get the model for the adapter
		XVEModel subModel = getSubModelAdapter().getModel();
		// The warning is skipped when both the sub-model's base location and the active editor's
		// file location are known and differ; it continues when they match or either cannot be
		// determined.
		if (subModel != null && subModel instanceof XVEModelForSSE) {
			XVEModelForSSE xvemodel = (XVEModelForSSE) subModel;
			String subBaseLocation = xvemodel.getBaseLocation();
			IEditorPart part = EditorUtils.getActiveEditor();
			if (part != null) {
				IEditorInput input = part.getEditorInput();
				if (input != null && input instanceof DesignerFileEditorInput) {
					DesignerFileEditorInput dfeInput = (DesignerFileEditorInput) input;

					IFile file = dfeInput.getFile();
					if (file != null) {
						IPath path = file.getLocation();
						if (path != null) {
							String baseLocation = path.toString();
							if (StringUtil.isNotEmpty(subBaseLocation)
									&& StringUtil
											.isNotEmpty(baseLocation)) {
								if (!StringUtil.equals(subBaseLocation, baseLocation))
									return;
							}
						}
					}
				}
			}
		}
		
		// The warning is also skipped while the XFacesEditor is still activating.
		EditDomain domain = getXVEGraphicalViewer().getEditDomain();
		if (domain instanceof DesignerDefaultEditDomain){
			DesignerDefaultEditDomain dedomain = (DesignerDefaultEditDomain) domain;
			IEditorPart part = dedomain.getEditorPart();
			if (part != null && part instanceof XFacesEditor) {
				XFacesEditor xeditor = (XFacesEditor) part;
				if (xeditor.isActivating()) return;
			}
		}
		final String message = ResourceHandler.getString("CCCustomRenderingElementEditPart.Definingacustomcontrolwitharefere"); //$NON-NLS-1$
		// The warning is shown only when the node has no cached model id or an empty one, which is
		// the state before getModelId first runs for it.
		Object result = customControlNode.getUserData(MODEL_ID_STRING);
		if (result != null)  {
			String _result = result.toString();
			if (StringUtil.isEmpty(_result)) {
				Display.getCurrent().asyncExec(new Runnable() {
					public void run() {
						LWPDMessageDialog.openWarning( getViewer().getControl().getShell(), ProductUtil.getProductName(), message );
					}
				});
			}
		}else {
			Display.getCurrent().asyncExec(new Runnable() {
				public void run() {				
					LWPDMessageDialog.openWarning( getViewer().getControl().getShell(), ProductUtil.getProductName(), message );
				}
			});
		}
	}
	
	/**
	 * Read by descendant parts in refreshChildren to decide whether to refresh immediately.
	 */
	public boolean isRefreshing() {
		return refreshing;
	}
	
}
