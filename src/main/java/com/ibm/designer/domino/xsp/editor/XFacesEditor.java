/*
 * Hosts the design-view page of an XPages multi-page editor: a visual XML editor over an
 * SSE-backed document, built and owned by the parent XFacesMultiPageEditor.
 * configureGraphicalViewer installs factories, key handlers, the context menu and selection
 * listeners, and it must run before initializeGraphicalViewer, which replaces the edit domain with
 * a DesignerDefaultEditDomain that uses the selection tool created earlier. Palette content comes
 * from a lazily built PalettePopulator and is refreshed when project registry data or preferences
 * change. createActions swaps the stock delete, cut, copy and paste actions for XSP versions, and
 * doSave writes the main document and then every extra model in _extraModels. dispose unhooks all
 * listeners, adapters and actions and nulls the fields, so the instance is unusable afterwards.
 */
package com.ibm.designer.domino.xsp.editor;

import com.ibm.commons.swt.util.UIUtils;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.constants.log.DesignerLoggerAdapter;
import com.ibm.designer.domino.debugger.IDebugSourcePartEditorInput;
import com.ibm.designer.domino.debugger.IServerDebugSourcePartEditorInput;
import com.ibm.designer.domino.ide.resources.DominoResourcesPlugin;
import com.ibm.designer.domino.ide.resources.NsfException;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.preferences.DominoPreferenceChangeEvent;
import com.ibm.designer.domino.preferences.DominoPreferenceManager;
import com.ibm.designer.domino.preferences.IDominoPreferenceListener;
import com.ibm.designer.domino.product.ProductUtil;
import com.ibm.designer.domino.xsp.actions.SelectAllAction;
import com.ibm.designer.domino.xsp.actions.SelectParentAction;
import com.ibm.designer.domino.xsp.actions.XSPCopyAction;
import com.ibm.designer.domino.xsp.actions.XSPCutAction;
import com.ibm.designer.domino.xsp.actions.XSPDeleteAction;
import com.ibm.designer.domino.xsp.actions.XSPPasteAction;
import com.ibm.designer.domino.xsp.api.panels.XPagesAVFolder;
import com.ibm.designer.domino.xsp.editPolicy.XFacesDropEditPolicyFactory;
import com.ibm.designer.domino.xsp.editPolicy.XFacesEditPolicyFactory;
import com.ibm.designer.domino.xsp.editPolicy.XSPDirectEditPolicyFactory;
import com.ibm.designer.domino.xsp.editor.outlineview.XFOutlineEditPartFactory;
import com.ibm.designer.domino.xsp.editpart.XFacesEditPartFactory;
import com.ibm.designer.domino.xsp.event.handlers.XFacesKeyHandler;
import com.ibm.designer.domino.xsp.event.handlers.XSPKeyTypeHandler;
import com.ibm.designer.domino.xsp.figure.XFacesFigureFactory;
import com.ibm.designer.domino.xsp.ide.imagePalette.DesignerDefaultEditDomain;
import com.ibm.designer.domino.xsp.internal.XFacesComponentsRegistry;
import com.ibm.designer.domino.xsp.internal.XFacesUndefinedPaletteItem;
import com.ibm.designer.domino.xsp.internal.api.controls.CategoryDescriptor;
import com.ibm.designer.domino.xsp.internal.api.controls.ControlsRegistry;
import com.ibm.designer.domino.xsp.internal.api.controls.StartupReader;
import com.ibm.designer.domino.xsp.internal.events.EventsModelSourceListener;
import com.ibm.designer.domino.xsp.layout.XFacesLayoutManagerFactory;
import com.ibm.designer.domino.xsp.model.IMultiModelAdapter;
import com.ibm.designer.domino.xsp.model.ISaveableModel;
import com.ibm.designer.domino.xsp.model.MultiModelAdapter;
import com.ibm.designer.domino.xsp.model.XSPAnnotationModel;
import com.ibm.designer.domino.xsp.model.XSPDebugSourcePart;
import com.ibm.designer.domino.xsp.model.XspConfigModel;
import com.ibm.designer.domino.xsp.painter.XFacesPainterFactory;
import com.ibm.designer.domino.xsp.palette.PalettePopulator;
import com.ibm.designer.domino.xsp.resolver.XFPathResolverFactory;
import com.ibm.designer.domino.xsp.resolver.XFacesPathContextFactory;
import com.ibm.designer.domino.xsp.selection.handlers.XFacesSelectionHandlerFactory;
import com.ibm.designer.domino.xsp.style.factory.XFacesStyleFactory;
import com.ibm.designer.domino.xsp.submodel.CcSubModelContribution;
import com.ibm.designer.domino.xsp.tools.XSPDragTrackerFactory;
import com.ibm.designer.domino.xsp.tools.XSPSelectionTool;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.designer.prj.resources.commons.CommonProjectSynchronizer;
import com.ibm.designer.prj.resources.commons.DesignerProjectAdapter;
import com.ibm.designer.prj.resources.commons.ICommonDesignerProject;
import com.ibm.designer.prj.resources.commons.ICommonDesignerProjectChangeListener;
import com.ibm.designer.prj.resources.commons.IDesignElement;
import com.ibm.etools.xve.editor.XMLVisualEditor;
import com.ibm.etools.xve.editor.XVEModel;
import com.ibm.etools.xve.editor.viewer.XVEGraphicalViewer;
import com.ibm.etools.xve.editor.viewer.XVEGraphicalViewerImpl;
import com.ibm.etools.xve.editpart.ModelWrapper;
import com.ibm.etools.xve.internal.dragdrop.EditorDropVisualTargetAdapter;
import com.ibm.etools.xve.internal.dragdrop.XVEDropTargetAdapter;
import com.ibm.etools.xve.outlineview.OutlinePage;
import com.ibm.etools.xve.palette.PaletteAccess;
import com.ibm.etools.xve.palette.PaletteChangeListener;
import com.ibm.etools.xve.palette.PaletteDrawerInfo;
import com.ibm.etools.xve.palette.internal.view.XVEPaletteViewer;
import com.ibm.etools.xve.provisional.model.XVEModelForSSE;
import com.ibm.etools.xve.renderer.style.RenderOption;
import com.ibm.etools.xve.selection.EditPartLocation;
import com.ibm.etools.xve.selection.XMLSelectionMediator;
import com.ibm.etools.xve.viewer.XMLGraphicalViewerImpl;
import com.ibm.etools.xve.viewer.internal.extensions.SubModelContributionRegistry;
import com.ibm.jscript.editor.IAnnotationModelProvider;
import com.ibm.server.jscript.editor.IServerAnnotationModelProvider;
import com.ibm.server.jscript.editor.scripting.model.annotation.ServerXSPAnnotationModel;
import com.ibm.server.jscript.editor.scripting.model.annotation.ServerXSPDebugSourcePart;
import com.ibm.xsp.registry.FacesComponentDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.gef.AccessibleEditPart;
import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.KeyHandler;
import org.eclipse.gef.KeyStroke;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.palette.PaletteContainer;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.DirectEditAction;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.gef.ui.actions.WorkbenchPartAction;
import org.eclipse.gef.ui.palette.PaletteContextMenuProvider;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.gef.ui.parts.SelectionSynchronizer;
import org.eclipse.gef.ui.parts.TreeViewer;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.util.TransferDropTargetListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IKeyBindingService;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.wst.sse.ui.internal.TransferBuilder;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XFacesEditor extends XMLVisualEditor {
	/**
	 * Registers itself on the workbench page of the given part as soon as it is constructed. It
	 * reacts only in partClosed, and only when the closed part is the multi-page editor that owns
	 * this exact editor. It then detaches from the page and sets isClosed, which turns later
	 * refreshPalette calls into no-ops.
	 */
	private class XFacesEditorListener implements IPartListener {
		final IWorkbenchPage page;
		XFacesEditorListener(IWorkbenchPart part) {
			this.page = part.getSite().getPage();
			this.page.addPartListener(this);
		}
		
		public void partBroughtToTop(IWorkbenchPart part) {
		}
		
		public void partClosed(IWorkbenchPart part) {
			// The identity comparison keeps the closing of another XPages editor on the same page
			// from marking this one closed.
			if(part instanceof XFacesMultiPageEditor &&  ((XFacesMultiPageEditor)part).getXFacesEditor() == XFacesEditor.this) {
				this.page.removePartListener(this);
				isClosed = true;
			}
		}
		
		public void partDeactivated(IWorkbenchPart part) {
		}
		
		public void partOpened(IWorkbenchPart part) {
		}
		
		public void partActivated(IWorkbenchPart part) {
		}
	}

	public static final String XSP_CONFIG_EXT = "xsp-config";
	public static final String FOR_KEY = "xsp";

	/**
	 * Static and returned as is by getPaletteKeys, so every editor instance hands out the same
	 * array object.
	 */
	private static String[] PALETTE_KEYS = new String[]{FOR_KEY};
	private PalettePopulator _palettePopulator;
	private ICommonDesignerProjectChangeListener _projectListener;
	private boolean _paletteInitialized = false;
	/**
	 * Extra saveable models keyed by id or file location. They are saved after the main document
	 * in doSave, exposed through the IMultiModelAdapter adapter, and set to null in dispose.
	 */
	private MultiModelAdapter _extraModels = new MultiModelAdapter();
	private XSPDebugSourcePart _debugSourcePart;
	private ServerXSPDebugSourcePart _serverDebugSourcePart;
	private IAnnotationModelProvider _annotationModelProvider;
	private IServerAnnotationModelProvider _serverAnnotationModelProvider;
	private IDominoPreferenceListener _prefListener;
	private IDominoPreferenceListener _palettePrefListener;
	/**
	 * Created on the first setDataPaletteDropActionProxy call, so a DataPaletteDropActionProxy
	 * adapter lookup returns null until then.
	 */
	private DataPaletteDropActionProxy _dataProxy = null;
	private XFacesMultiPageEditor _parentPart;
	/**
	 * Holds only the replacement actions made in createActions, keyed by action id. getAction
	 * reads this map instead of the action registry, and dispose disposes the WorkbenchPartAction
	 * entries.
	 */
	private Map<String, IAction> _actions = new HashMap<String, IAction>();
	private XFOutlineEditPartFactory _outlineFactory = null;
	/**
	 * Stays true from construction until the last step of initializeGraphicalViewer.
	 */
	private boolean _isActivating = true;
	private TransferDropTargetListener _dropTargetListener = null;
	private PaletteChangeListener _paletteChangeListener = null;
	private ISelectionChangedListener _selectionChangedListener = null;
	private ISelectionChangedListener _postSelectionChangedListener = null;
	private ISelectionChangedListener _focusListener = null;
	private Runnable _initCustomControlsRunnable = null;
	private XFacesContextMenuProvider _menuProvider = null;
	private XSPSelectionTool _xspSelectionTool = null;
	/**
	 * Records every drop listener added in initDropTarget so that dispose can remove each one from
	 * the viewer.
	 */
	private ArrayList<TransferDropTargetListener> _transferListeners = new ArrayList<TransferDropTargetListener>();
	/**
	 * The top of the viewer's key handler chain; it carries the F2 binding that dispose removes
	 * again.
	 */
	private KeyHandler _newHandler = null;
	private List<EditorDropVisualTargetAdapter> _dropTargetAdapters = new ArrayList<EditorDropVisualTargetAdapter>();
	private boolean isClosed = false;
	
	/**
	 * The parent part is kept for adapter delegation and for the selection synchronizer; dispose
	 * clears it.
	 */
	public XFacesEditor(XFacesMultiPageEditor part) {
		_parentPart=part;
	}
	
	/**
	 * After the input is set, repairs the SSE model's base location when it has more than one
	 * segment but names no existing workspace file. Example: a base location "/P/XPages/a.xsp"
	 * with three segments that has no matching workspace file is replaced by the full path of the
	 * input's IFile, as long as that file exists. Single-segment locations are left alone, and the
	 * method returns early for models that are not XVEModelForSSE.
	 */
	@Override
	protected void setInput(IEditorInput input) {
		super.setInput(input);
		XVEModel model = getModel();
		if(!(model instanceof XVEModelForSSE)) {
			return;
		}
		XVEModelForSSE modelForSSE = (XVEModelForSSE)model;
		String location = modelForSSE.getBaseLocation();
		IPath p = new Path(location);
		if(p.segmentCount() > 1) {
			boolean isAbsolute = ResourcesPlugin.getWorkspace().getRoot().getFile(p).exists();
			if(!isAbsolute){
				IFile file = (IFile)input.getAdapter(IFile.class);
				if(file!=null && file.exists()) {
					modelForSSE.setBaseLocation(file.getFullPath().toString());					
				}
			}
		}
	}

	public void addPaletteViewer(PaletteViewer viewer) {
		getEditDomain().setPaletteViewer(viewer);
	}

    protected String[] getSupportedSchemas() {
		return new String[0];
	}
	
    public String[] getPaletteKeys(){
    	return PALETTE_KEYS;
    }
    
	/**
	 * Always empty; the same result is passed to the style, painter, layout and sub-model
	 * factories in configureGraphicalViewer.
	 */
	protected String[] getDefaultSchemas() {
		return new String[0];
	}

	protected RenderOption createViewOption() {
		return new XFacesEditorOption();
	}

    /**
     * Swaps the inherited edit domain for a DesignerDefaultEditDomain that keeps the old command
     * stack, so undo history carries over, and makes _xspSelectionTool its active tool. Then it
     * runs the base initialisation, ensures the document has its required nodes, places the caret,
     * wires up palette, registry, preference and selection listeners, and finally clears
     * _isActivating.
     */
    protected void initializeGraphicalViewer() {

		PaletteViewer pal = (PaletteViewer)getAdapter(PaletteViewer.class);
		// The stack is read from the old domain before setEditDomain replaces it.
		CommandStack stack = getEditDomain().getCommandStack();
		DefaultEditDomain domain = new DesignerDefaultEditDomain(this,pal);
		
		domain.setCommandStack(stack);
		domain.setActiveTool(_xspSelectionTool);
		setEditDomain(domain);
		// set the designer project property on the viewer
		EditorUtils.setDesignerProject(getGraphicalViewer(), getDesignerProject());
		super.initializeGraphicalViewer();
		// ensure the document has its required nodes
		FormModelUtil.ensureRequiredNodesExist(((ModelWrapper)getGraphicalViewer().getContents().getModel()).getDocument());
		// Set up the XspConfig model
		new XspConfigModel(this);
		// Places a collapsed selection at the start of the root element's edit part.
		moveBOD();
		
		// set infocenter help on the main part control.
		if(EditorUtils.isEditingCustomControl(this)){
			// The help context depends on whether a custom control is being edited. It is set on
			// the grandparent of the viewer control, the same composite that getControlToSetHelpOn
			// returns.
			UIUtils.setInfoHelp(this.getViewerControl().getParent().getParent(), "com.ibm.designer.domino.ui.doc.designerCustomControls"); // designer help
		}else{
			UIUtils.setInfoHelp(this.getViewerControl().getParent().getParent(), "com.ibm.designer.domino.ui.doc.designerWebPages"); // designer help
		}
		
		PaletteAccess access = (PaletteAccess)getAdapter(PaletteAccess.class);
		if(access!=null){
			// Each time the palette reports its contents ready, this fills the palette and applies
			// the callback control's visibility. The help id is set on the palette control only
			// while _paletteInitialized is still false, so only the first time through.
			_paletteChangeListener = new PaletteChangeListener() {
				public void contentsInitialized() {
					getPalettePopulator().initializePalette();
					setCallbackControlPaletteVisibility();
					if(!isPaletteInitialized() && (PaletteViewer)getAdapter(PaletteViewer.class) != null && 
							((PaletteViewer)getAdapter(PaletteViewer.class)).getControl()!=null){
						UIUtils.setInfoHelp(((PaletteViewer)getAdapter(PaletteViewer.class)).getControl(), "com.ibm.designer.domino.ui.doc.designerControls"); // designer help
					}
					_paletteInitialized = true;
				}
			};
			access.addPaletteChangeListener(_paletteChangeListener);
		}
		
		hookRegistryChanges();
		
		// Created at most once per editor and registered with the preference manager; it refreshes
		// the palette only for events of type 30.
		if(_palettePrefListener == null){
			_palettePrefListener = new IDominoPreferenceListener(){
				public void preferenceChanged(DominoPreferenceChangeEvent event) {
					if(event.getType() == 30){
						getPalettePopulator().refresh();
						setCallbackControlPaletteVisibility();
					}					
				}				
			};
		}
		DominoPreferenceManager.getInstance().addPreferenceListener(_palettePrefListener);	
		
		// Reapplies the enabled state of the global UP handler whenever the site selection
		// changes. It relies on createActions having set that global handler.
		_selectionChangedListener = new ISelectionChangedListener(){
			public void selectionChanged(SelectionChangedEvent event) {
				IAction parentAction = getEditorSite().getActionBars().getGlobalActionHandler(ActionFactory.UP.getId());
				parentAction.setEnabled(parentAction.isEnabled());
			}			
		};
		getEditorSite().getSelectionProvider().addSelectionChangedListener(_selectionChangedListener);	
		
    	// The viewer is pointed at the new domain too, so the viewer and the editor share one
    	// domain and command stack.
    	getGraphicalViewer().setEditDomain(domain);
    	
    	_isActivating = false;
	}

	/**
	 * Looks up the "callback" component in the core namespace and does nothing if the project
	 * registry lacks it. The drawer id comes from the core category's drawer label, or from the
	 * category id when there is no drawer info, and is then mapped through the populator together
	 * with the category namespace. The resulting palette entry is shown only while a custom
	 * control is being edited.
	 */
	private void setCallbackControlPaletteVisibility(){
		 FacesComponentDefinition callbackDef = getDesignerProject().getFacesRegistry().findComponent("http://www.ibm.com/xsp/core", "callback");	
		 if(callbackDef == null){
			 return;
		 }
		 ControlsRegistry cr = ControlsRegistry.getInstance();
		 if(cr != null){
			 CategoryDescriptor xfcd = cr.getCategory("com.ibm.workplace.designer.xfaces.core");
			 if(xfcd != null){
				 String drawerId = null, jsfNs = null;				 
				 PaletteDrawerInfo pdi = xfcd.getPaletteDrawerInfo(); 
				 if(pdi != null){
					 drawerId = pdi.getLabel();
				 }else{
					 drawerId = "com.ibm.workplace.designer.xfaces.core";
				 }
				 jsfNs = xfcd.getNamespaceUri();
				 // _palettePopulator is read directly here, so each caller creates it first
				 // through getPalettePopulator.
				 drawerId = _palettePopulator.getDrawerId(jsfNs, drawerId);
				 XFacesUndefinedPaletteItem pi = new XFacesUndefinedPaletteItem(callbackDef, this, false);
				 PaletteEntry pe = _palettePopulator.getPaletteEntry(pi, drawerId);
				 
				 if(pe != null){
					 // editing a custom control, make this control visible.
					 boolean inCC = EditorUtils.isEditingCustomControl(this);
					 pe.setVisible(inCC);
					 
					 // hiding the control does not remove its empty category
					 // though, so we want to remove the control AND empty cat
					 if(!inCC){
						 PaletteContainer parent = pe.getParent();
						 // Example: if the hidden callback entry is the only child of its drawer,
						 // the drawer is removed from its parent; with two children the drawer
						 // stays.
						 if(parent.getChildren().size()==1){
							 PaletteContainer granny = parent.getParent();
							 if(granny!=null) granny.remove(parent);
						 }
					 }
				 }
				 			 
			 }
		 }
	}
	
	/**
	 * Created once by createPaletteContextMenuProvider and reused; dispose disposes it and clears
	 * the field.
	 */
	private XSPPaletteContextMenuProvider paletteMenuProvider;
	
	protected PaletteContextMenuProvider createPaletteContextMenuProvider() {	
		if(paletteMenuProvider == null){
			paletteMenuProvider =  new XSPPaletteContextMenuProvider((PaletteViewer)getAdapter(PaletteViewer.class),getDesignerProject());
		}
		return paletteMenuProvider;
	}

	/**
	 * Project keys resolve only for file-based inputs; otherwise they fall through to the base
	 * lookup. For PaletteViewer, the viewer already held by the DesignerDefaultEditDomain wins. If
	 * the domain has none, the base adapter's viewer is stored into the domain and returned. Any
	 * other domain type falls through to the base lookup. Events-model and properties-folder
	 * lookups are delegated to the parent multi-page editor.
	 */
	public Object getAdapter(Class key) {
		if ((key == IDominoDesignerProject.class) || (key == DesignerProject.class)){
			if ((getEditorInput() instanceof IFileEditorInput)){
				return getDesignerProject();
			}
		} else if(key == GraphicalViewer.class) {
			return getGraphicalViewer();
		} else if(key == PaletteContextMenuProvider.class) {
			return createPaletteContextMenuProvider();
		} else if(key == PaletteViewer.class) {
			if(getEditDomain() instanceof DesignerDefaultEditDomain) {
				DesignerDefaultEditDomain domain = (DesignerDefaultEditDomain)getEditDomain();
				PaletteViewer pal = null;
				if(domain != null){
					pal = domain.getPaletteViewer();
					if(pal != null){
						return pal;
					}
				}
				Object o = super.getAdapter(PaletteViewer.class);
				if(o instanceof PaletteViewer) {
					pal = (PaletteViewer)o;
					if(domain != null){
						domain.setPaletteViewer(pal);
					}
					return pal;
				}
				return null;
			}
		} else if(key == PaletteRoot.class) {
			// Resolves the palette viewer through this same method; with no viewer the lookup ends
			// in the base implementation.
			PaletteViewer pv = (PaletteViewer)getAdapter(PaletteViewer.class);
			if(pv != null) {
				return pv.getPaletteRoot();
			}
		} else if(key == IMultiModelAdapter.class) {
			return _extraModels;
		} else if(key == IAnnotationModelProvider.class) {
			return getAnnotationModelProvider();
		} else if(key == IServerAnnotationModelProvider.class) {
			return getServerAnnotationModelProvider();
		} else if(key == IDebugSourcePartEditorInput.class) {
			// Always null for the client-side debug source part key, while the server key below
			// returns the lazily created server part.
			return null;
		} else if(key == IServerDebugSourcePartEditorInput.class) {
			return getServerDebugSourcePart();
		} else if(key==DataPaletteDropActionProxy.class) {
			return _dataProxy;
		} else if(key == EventsModelSourceListener.class){
			return _parentPart.getAdapter(key);
		} else if(key == XPagesAVFolder.class){
			return _parentPart.getAdapter(key);
		}

		return super.getAdapter(key);
	}

	/**
	 * Plain cast: it yields null when the domain is null and throws ClassCastException for any
	 * other domain type.
	 */
	public DesignerDefaultEditDomain getDesignerEditDomain() {
		return (DesignerDefaultEditDomain)getEditDomain();
	}
	
	/**
	 * Lazily builds one provider per editor. The provider caches one XSPAnnotationModel per key
	 * object, and every model shares this editor's debug source part. For inputs that are not
	 * IFileEditorInput it returns null and caches nothing, so a later call tries again.
	 */
	private IAnnotationModelProvider getAnnotationModelProvider() {
		if(_annotationModelProvider == null) {
			_annotationModelProvider = 
				new IAnnotationModelProvider() {
					private HashMap<Object,IAnnotationModel> map = new HashMap<Object,IAnnotationModel>();
					
					public IAnnotationModel createAnnotationModel(
							Object object) {
						IAnnotationModel am =  map.get(object);
						if(am == null) {
							if(getEditorInput() instanceof IFileEditorInput) {
								am = new XSPAnnotationModel(getDebugSourcePart(), 
										((IFileEditorInput)getEditorInput()).getFile());
								map.put(object, am);
							}
						}
						return am;
					}
				};
		}
		return _annotationModelProvider; 
	}
	
	/**
	 * Same scheme as getAnnotationModelProvider, but it builds ServerXSPAnnotationModel instances
	 * on the shared server debug source part.
	 */
	private IServerAnnotationModelProvider getServerAnnotationModelProvider() {
		if(_serverAnnotationModelProvider == null) {
			_serverAnnotationModelProvider = 
				new IServerAnnotationModelProvider() {
					private HashMap<Object,IAnnotationModel> map = new HashMap<Object,IAnnotationModel>();
					
					public IAnnotationModel createAnnotationModel(
							Object object) {
						IAnnotationModel am =  map.get(object);
						if(am == null) {
							if(getEditorInput() instanceof IFileEditorInput) {
								am = new ServerXSPAnnotationModel(getServerDebugSourcePart(), 
										((IFileEditorInput)getEditorInput()).getFile());
								map.put(object, am);
							}
						}
						return am;
					}
				};
		}
		return _serverAnnotationModelProvider; 
	}

	/**
	 * Built from the editor input current at first use and kept; a later setInput does not rebuild
	 * it.
	 */
	private XSPDebugSourcePart getDebugSourcePart() {
		if(_debugSourcePart == null) {
			_debugSourcePart = new XSPDebugSourcePart(getEditorInput());
		}
		return _debugSourcePart;
	}
	
	private ServerXSPDebugSourcePart getServerDebugSourcePart() {
		if(_serverDebugSourcePart == null) {
			_serverDebugSourcePart = new ServerXSPDebugSourcePart(getEditorInput());
		}
		return _serverDebugSourcePart;
	}

	/**
	 * Assumes a file editor input; any other input type throws ClassCastException. An NsfException
	 * is printed and the method returns null.
	 */
	public IDominoDesignerProject getDesignerProject(){
		try {
			IProject prj = ((IFileEditorInput)getEditorInput()).getFile().getProject();
			return DominoResourcesPlugin.getDominoDesignerProject(prj);			
		}
		catch (NsfException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same input assumption as getDesignerProject; a CoreException is printed and null is
	 * returned.
	 */
	public IDesignElement getDesignElement(){
		IDesignElement element = null;
		try {
			element = DominoResourcesPlugin.getDesignElement(((IFileEditorInput)getEditorInput()).getFile());
		} catch (CoreException e) {
			e.printStackTrace();
		}
		return element;
	}

	private PalettePopulator getPalettePopulator() {
		if(_palettePopulator == null) {
			_palettePopulator = new PalettePopulator(this);
		}
		return _palettePopulator;
	}

	/**
	 * Runs the base dispose first and then takes the viewer state apart: the context menu, drop
	 * listeners, key handler, F2 binding, direct-edit action, command stack and rulers. It then
	 * unhooks the selection synchronizer, the project and preference listeners, the palette
	 * viewer, the edit domain, the selection listeners, the drop adapters and the actions, and
	 * finally nulls the fields.
	 */
	public void dispose() {
		super.dispose();
		GraphicalViewer viewer = getGraphicalViewer();
		if(viewer!=null){
			if(viewer.getContextMenu() !=null){
				viewer.getContextMenu().dispose();
			}
			for (int i = 0; i < _transferListeners.size(); i++) {
				TransferDropTargetListener listener = _transferListeners.get(i);
				if(listener!=null) viewer.removeDropTargetListener(listener);
		}
		_transferListeners = null;
		 viewer.setKeyHandler(null);
		 if(_newHandler !=null){
			 _newHandler.remove(KeyStroke.getPressed(SWT.F2, 0));
			 // The direct-edit action is removed here, while the registry still exists; the
			 // registry itself is disposed further down.
			 if(getActionRegistry()!=null){
				 IAction action = getActionRegistry().getAction(GEFActionConstants.DIRECT_EDIT);
				 if(action!=null) getActionRegistry().removeAction(action);
			 }
		 }
		 if( viewer.getEditDomain()!=null) viewer.getEditDomain().setCommandStack(null);
		    viewer.setProperty("horizontal ruler", null);
		    viewer.setProperty("vertical ruler", null);
		}
	
		selSync.removeViewer(getGraphicalViewer());
		selSync.initPart(null);
		getGraphicalViewer().removeDropTargetListener(_dropTargetListener);
		if(_projectListener != null) {
			CommonProjectSynchronizer.removeCommonDesignerProjectChangeListener(_projectListener);
		}
		if(_prefListener != null) {
			DominoPreferenceManager.getInstance().removePreferenceListener(_prefListener);
		}
		if(_xspSelectionTool != null){
			_xspSelectionTool.setEditDomain(null);			
			_xspSelectionTool = null;
		}
		
		// This must come before the edit domain is cleared below, because getAdapter finds the
		// palette viewer through the domain.
		Object av = getAdapter(PaletteViewer.class);
		if(av instanceof PaletteViewer){
			PaletteViewer pv = (PaletteViewer)av;
			if((Object)pv instanceof XVEPaletteViewer){
				((XVEPaletteViewer)(Object)pv).setPaletteTarget(null);
			}
			DefaultEditDomain domain = getEditDomain();
			if(domain instanceof DesignerDefaultEditDomain){
				DesignerDefaultEditDomain dded = (DesignerDefaultEditDomain)domain;
				dded.removePaletteViewer(pv);
			}
		}
		
		if(_palettePrefListener!=null){
			DominoPreferenceManager.getInstance().removePreferenceListener(_palettePrefListener);
		}

		DefaultEditDomain domain = getEditDomain();
		if(domain!=null){
			domain.setCommandStack(null);
			if(domain instanceof DesignerDefaultEditDomain){
				((DesignerDefaultEditDomain)domain).dispose();
			}
			setEditDomain(null);		
		}
		
		getEditorSite().getSelectionProvider().removeSelectionChangedListener(_selectionChangedListener);
		((XVEGraphicalViewerImpl)getGraphicalViewer()).removePostSelectionChangedListener(_postSelectionChangedListener);
		
		getGraphicalViewer().removeSelectionChangedListener(_focusListener);
	
		if(_dropTargetAdapters != null && !_dropTargetAdapters.isEmpty()){
			for(EditorDropVisualTargetAdapter adapter: _dropTargetAdapters){
				adapter.setTargetEditor(null);
				adapter.setTargetIDs(null);
			}
			_dropTargetAdapters.clear();
			_dropTargetAdapters = null;
		}
		
		// Only entries that are WorkbenchPartAction instances get disposed; other entries are
		// simply dropped when the map is nulled.
		if(_actions != null && !_actions.isEmpty()){
			for(String key : _actions.keySet()){
				IAction a = _actions.get(key);
				if(a instanceof WorkbenchPartAction){
					((WorkbenchPartAction)a).dispose();
				}
			}
		}
		
		getActionRegistry().dispose();
		setActionRegistry(null);
		
		if(paletteMenuProvider!=null){
			paletteMenuProvider.dispose();
			paletteMenuProvider = null;
		}
		
		if(_menuProvider!=null){
			_menuProvider.setViewer(null);
		}

		_palettePopulator = null;
		_projectListener = null;
		_extraModels = null;
		_debugSourcePart = null;
		_serverDebugSourcePart = null;
		_annotationModelProvider = null;
		_serverAnnotationModelProvider = null;
		_prefListener = null;
		_palettePrefListener = null;
		_dropTargetListener = null;
		_paletteChangeListener = null;
		_selectionChangedListener = null;
		_dataProxy = null;
		_postSelectionChangedListener = null;
		_parentPart = null;
		_focusListener = null;
		_actions = null;
		_outlineFactory = null;
		_initCustomControlsRunnable = null;
		_menuProvider = null;
		_lastRunnable = null;
		selSync = null;
		_actionIds = null;
		_newHandler = null;	
	}
	
	protected ContextMenuProvider createContextMenuProvider() {
		return new XFacesContextMenuProvider(this.getGraphicalViewer(), this.getActionRegistry(),getDesignerProject());
	}
	
	/**
	 * Creates the selection tool that initializeGraphicalViewer later installs in the replacement
	 * domain. It registers the context menu with the site without editor-input contributions,
	 * loads the startup controls and plugs XPages-specific factories into the viewer. It also
	 * builds the key handler chain, adds the selection listeners and activates the design command
	 * context.
	 */
	protected void configureGraphicalViewer()
	{
		super.configureGraphicalViewer();
		_xspSelectionTool = new XSPSelectionTool();
		getEditDomain().setActiveTool(_xspSelectionTool);
		_menuProvider = (XFacesContextMenuProvider)createContextMenuProvider();
		
		if (_menuProvider != null){
			getGraphicalViewer().setContextMenu(_menuProvider);	
			((IEditorSite)this.getSite()).registerContextMenu(_menuProvider, getGraphicalViewer(), false);
		}
		
		// Initialize the controls registry and load the startup controls for the palette.
		ControlsRegistry.getInstance();
		StartupReader.load();
		GraphicalViewer vr = getGraphicalViewer();	
		// The selection handler, figure, edit part and path resolver factories wrap the viewer's
		// existing factory, which is passed to the constructor for delegation.
		if(vr instanceof XVEGraphicalViewer) {
			XVEGraphicalViewer xml = (XVEGraphicalViewer)vr;
			xml.getEditPolicyFactoryRegistry().registerFactory(new XFacesEditPolicyFactory());
			xml.getEditPolicyFactoryRegistry().registerFactory(new XFacesDropEditPolicyFactory());
			xml.getEditPolicyFactoryRegistry().registerFactory(new XSPDirectEditPolicyFactory());
			xml.setSelectionHandlerFactory(new XFacesSelectionHandlerFactory(xml.getSelectionHandlerFactory()));
			xml.setDragTrackerFactory(new XSPDragTrackerFactory());
		}
		
		if(vr instanceof XVEGraphicalViewerImpl) {
			final XVEGraphicalViewerImpl xml = (XVEGraphicalViewerImpl)vr;
			xml.setStyleFactory(new XFacesStyleFactory(getDefaultSchemas(), getDesignerProject().getFacesRegistry()));
			xml.setPainterFactory(new XFacesPainterFactory(getDefaultSchemas()));
			xml.setFigureFactory(new XFacesFigureFactory(xml.getFigureFactory()));
			xml.setEditPartFactory(new XFacesEditPartFactory(xml.getEditPartFactory()));
			xml.setLayoutManagerFactory(new XFacesLayoutManagerFactory(getDefaultSchemas()));
			xml.setSubModelContribution(new CcSubModelContribution(SubModelContributionRegistry.getInstance(), getDefaultSchemas()));
			xml.setPathResolverFactory(new XFPathResolverFactory(xml.getPathResolverFactory(), getDesignerProject()));		
						
			// After each post-selection, the caret is moved to the selection. If the viewer
			// control has focus, an accessible-focus update is also scheduled.
			_postSelectionChangedListener = new ISelectionChangedListener(){
				public void selectionChanged(SelectionChangedEvent event) {
					xml.exposeCaret(true,false); // so that the keyboard caret moves with selections
					if(xml.getControl().isFocusControl()){
						accFocus(xml);
					}
				}			
			};
			
			xml.addPostSelectionChangedListener(_postSelectionChangedListener);
				
			_focusListener = new ISelectionChangedListener(){
				public void selectionChanged(SelectionChangedEvent event) {
					if(xml.getControl().isFocusControl()){
						accFocus(xml);
					}
				}			
			};
			xml.addSelectionChangedListener(_focusListener);
			
			// Resulting chain: _newHandler, then the original text-view handler, then
			// XSPKeyTypeHandler; a key not handled at one level is passed to its parent.
			KeyHandler keyHandler = xml.getKeyHandler(); // text view key handler is the parent here
			_newHandler = new XFacesKeyHandler(xml);
			_newHandler.setParent(keyHandler);	
			// the text viewer key handler gets the xsp key type handler as its parent
			XSPKeyTypeHandler xkth = new XSPKeyTypeHandler(xml);
			keyHandler.setParent(xkth);
			
			// Relies on createActions having already registered the DirectEditAction; if getAction
			// returned null, F2 would map to nothing.
			_newHandler.put(KeyStroke.getPressed(SWT.F2, 0), getActionRegistry().getAction(GEFActionConstants.DIRECT_EDIT));
			xml.setKeyHandler(_newHandler);
			
			// Created once; events of type 24 or 25 make the viewer redraw its view.
			if(_prefListener == null) {
				_prefListener = new IDominoPreferenceListener() {
					public void preferenceChanged(DominoPreferenceChangeEvent event) {
						if(event.getType() == 24 ||
								event.getType() == 25) {							
							xml.updateView();
						}
					}
				};							
			}
			DominoPreferenceManager.getInstance().addPreferenceListener(_prefListener);	
		}
		if(vr instanceof XMLGraphicalViewerImpl){
			XMLGraphicalViewerImpl xmlr = (XMLGraphicalViewerImpl)vr;
			xmlr.setPathContextFactory(new XFacesPathContextFactory(xmlr.getPathContextFactory()));
		}
		
		initCommandContext();
		
	}

	/**
	 * The most recently scheduled accFocus runnable; older pending runnables compare themselves to
	 * it and do nothing.
	 */
	private Runnable _lastRunnable = null;
	private XSPSelectionSynchronizer selSync;

	/**
	 * Lazily created and bound to the parent part and this viewer; dispose removes the viewer and
	 * clears the field.
	 */
	protected SelectionSynchronizer getSelectionSynchronizer() {
		if(selSync == null){
			selSync = new XSPSelectionSynchronizer();
			selSync.initPart(_parentPart);
			selSync.setGraphicalViewer(getGraphicalViewer());
		}
		return selSync;
	}

	/**
	 * Debounces accessible focus by 500 ms on the display timer. Example: three selections within
	 * 500 ms schedule three runnables, but only the third still equals _lastRunnable when it
	 * fires. That one moves accessible focus to the first selected edit part, if that part has an
	 * AccessibleEditPart adapter.
	 */
	private void accFocus(final GraphicalViewer viewer){

		final Runnable runnable = new Runnable(){
			@Override
			public void run(){
				if(_lastRunnable.equals(this)){
					List parts = viewer.getSelectedEditParts();
					if(parts!=null && parts.size()>0){
						Iterator i = parts.iterator();
						EditPart part = (EditPart)i.next();
						if(part!=null){
							AccessibleEditPart aep = (AccessibleEditPart)part.getAdapter(AccessibleEditPart.class);
							if(aep!=null){
								viewer.getControl().getAccessible().setFocus(aep.getAccessibleID());
							}
						}
					}
				}
			}
		};
		_lastRunnable = runnable;
		Display.getDefault().timerExec(500, _lastRunnable);
	}

	
	private void initCommandContext(){
		
		IContextService ics = (IContextService)getEditorSite().getService(IContextService.class);
		if(ics != null){
			ics.activateContext("com.ibm.workplace.designer.ide.xfaces.editor.contexts.xspDesign");
		}
	}
	
	/**
	 * Scans the children of the contents edit part for the one whose DOM node has FormModelUtil's
	 * root tag name and namespace, then sets a collapsed selection range at offset 0 of that part.
	 * If no child matches, the last child is used, or the contents part itself when there are no
	 * children. Every child model is cast to a DOM Node.
	 */
	private void moveBOD() {
		EditPart part= null;
		// Get the root edit part
			GraphicalViewer vr = getGraphicalViewer();
			org.eclipse.gef.RootEditPart root = vr.getRootEditPart();
			EditPart cntPart = root.getContents();
			for(Iterator itr = cntPart.getChildren().iterator();itr.hasNext();)
			{
				cntPart = (EditPart)itr.next();
				Object model = cntPart.getModel();
				Node node = (Node)model;
				String localName = node.getLocalName();
				String namespaceuri = node.getNamespaceURI();
				if (!FormModelUtil.getRootTagName().equals(localName) || !FormModelUtil.getNamespaceUri().equals(namespaceuri)){
					continue;
				}else {
					break;
				}
			}
			part = cntPart;
		
		if (vr instanceof XVEGraphicalViewerImpl)
		{
			XVEGraphicalViewerImpl xml = (XVEGraphicalViewerImpl)vr;
			EditPartLocation location = new EditPartLocation(part, 0);
			XMLSelectionMediator mediator = xml.getSelectionMediator();
			mediator.setEditPartRange(mediator.createEditPartRange(location, location));
		}

	}
	  
    /**
     * Listen to registry change events
     */
    private void hookRegistryChanges() {
        
        // Registry changes and design data updates both lead to updateRegistryDependencies;
        // property changes are ignored.
        _projectListener = new DesignerProjectAdapter() { 
            public void designerProjectRegistryChanged(
                    ICommonDesignerProject designerProject) {                
                updateRegistryDependencies(designerProject);
            }
            
            public void designerDesignDataUpdated(ICommonDesignerProject designerProject) {
                updateRegistryDependencies(designerProject);
            }         
            
            public void designerProjectPropertiesChanged(ICommonDesignerProject designerProject) {                
                // nothing to do here
            }
        };

        CommonProjectSynchronizer.addCommonDesignerProjectChangeListener(_projectListener);

    }
    
    /**
     * Posts the work to the UI thread asynchronously: a palette refresh, which does nothing once
     * the editor is closed, and then a custom-control initialisation for Domino projects. The
     * field holds only the latest runnable, but every posted runnable still runs.
     */
    private void updateRegistryDependencies(final ICommonDesignerProject designerProject) {
    		_initCustomControlsRunnable = new Runnable(){
    			public void run() {
                    refreshPalette();
                    if(designerProject instanceof IDominoDesignerProject){
                    	XFacesComponentsRegistry.initCustomControls((IDominoDesignerProject)designerProject);
                    }
    			}
    		};
    		// run on the ui thread
    		getEditorSite().getShell().getDisplay().asyncExec(_initCustomControlsRunnable);
    }
    
	/**
	 * After the base actions exist, it registers a DirectEditAction. It then removes the stock
	 * delete, cut, copy and paste actions from both the registry and the key binding service
	 * before registering the XSP replacements under the same command ids, so each command is bound
	 * once. SelectParentAction becomes the UP handler and global action handler only when a
	 * handler service is available.
	 */
	protected void createActions(){
		super.createActions();
		
		ActionRegistry registry = getActionRegistry();
				
		IKeyBindingService keyBindingService = getEditorSite().getKeyBindingService();
		IAction gefAction;
		IAction action;

	 	action = new DirectEditAction((IWorkbenchPart) this);
	 	registry.registerAction(action);
	 	// Registered as a selection action, so it is refreshed through updateActions when the
	 	// selection changes.
	 	getSelectionActions().add(action.getId());
	    
	    // replace delete action
	 	gefAction = registry.getAction(ActionFactory.DELETE.getId());
		if (gefAction != null){
	       	registry.removeAction(gefAction);
			keyBindingService.unregisterAction(gefAction);
	    }
		
		action = new XSPDeleteAction(this);
		action.setActionDefinitionId(ActionFactory.DELETE.getCommandId());
		_actions.put(action.getId(), action);
		registry.registerAction(action);
		keyBindingService.registerAction(action);
		
		

		// replace cut action
	 	gefAction = registry.getAction(ActionFactory.CUT.getId());
		if (gefAction != null){
	       	registry.removeAction(gefAction);
			keyBindingService.unregisterAction(gefAction);
	    }
		
		action = new XSPCutAction(this);
		action.setActionDefinitionId(ActionFactory.CUT.getCommandId());
		_actions.put(action.getId(), action);
		registry.registerAction(action);
		keyBindingService.registerAction(action);
		
		// replace copy action
	 	gefAction = registry.getAction(ActionFactory.COPY.getId());
		if (gefAction != null){
	       	registry.removeAction(gefAction);
			keyBindingService.unregisterAction(gefAction);
	    }
		
		action = new XSPCopyAction(this);
		action.setActionDefinitionId(ActionFactory.COPY.getCommandId());
		_actions.put(action.getId(),action);
		registry.registerAction(action);
		keyBindingService.registerAction(action);

		// replace paste action
	 	gefAction = registry.getAction(ActionFactory.PASTE.getId());
		if (gefAction != null){
	       	registry.removeAction(gefAction);
			keyBindingService.unregisterAction(gefAction);
	    }
		
		action = new XSPPasteAction(this);
		action.setActionDefinitionId(ActionFactory.PASTE.getCommandId());
		_actions.put(action.getId(), action);
		registry.registerAction(action);
		keyBindingService.registerAction(action);

		// select all action
		action = new SelectAllAction();
	    registry.registerAction(action);
	    
	    _actions.put(action.getId(),action);

	    IActionBars actionBars = this.getEditorSite().getActionBars();

	    action = new SelectParentAction();
	    action.setActionDefinitionId(ActionFactory.UP.getId());
	    _actions.put(action.getId(), action);
	    registry.registerAction(action);
		
		// services / handlers
		IHandlerService hService = (IHandlerService)getSite().getService(IHandlerService.class);
		if(hService != null) {
			hService.activateHandler(ActionFactory.UP.getId(), new ActionHandler(action));
			actionBars = this.getEditorSite().getActionBars();
			actionBars.setGlobalActionHandler(ActionFactory.UP.getId(), action);
			actionBars.updateActionBars();
			// The select-parent action starts out disabled.
			action.setEnabled(false);
		}


	}
	
	/**
	 * When true, updateActions calls are deferred until postActionExecuting.
	 */
	private boolean _actionExecuting;
	private boolean _queueUpdateActions;
	/**
	 * The deferred action id list; only the most recent one is kept. It is cleared after replay
	 * and in dispose.
	 */
	private List _actionIds;
	public void preActionExecuting(){
		_actionExecuting = true;
	}
	
	/**
	 * Replays a deferred update once the action has finished. Example: two updateActions calls
	 * with lists A and then B during one action leave only B, which is applied here.
	 */
	public void postActionExecuting(){
		_actionExecuting = false;
		if(_queueUpdateActions){
			super.updateActions(_actionIds);
			_queueUpdateActions = false;
			_actionIds = null;
		}
	}
	
	/**
	 * While an action runs, the ids are stored instead of updating the actions at once.
	 */
	protected void updateActions(List actionIds){
		if(_actionExecuting){
			_actionIds = actionIds;
			_queueUpdateActions = true;
		}else{
			super.updateActions(actionIds);
		}
	}

	/**
	 * Does nothing once the owning multi-page editor has closed.
	 */
	public void refreshPalette() {
		if(isClosed){
			return;
		}
		getPalettePopulator().refresh();
		setCallbackControlPaletteVisibility();
	}
	
	/**
	 * Reads the project that initializeGraphicalViewer stored on the viewer through EditorUtils.
	 */
	protected IDominoDesignerProject getDesignerProject(GraphicalViewer viewer){
		return EditorUtils.getDesignerProject(viewer);
	}

    public boolean isPaletteInitialized() {
        return _paletteInitialized;
    }
    
    protected boolean isFlyoutPaletteEnabled() {
    	return false;
    }
    
    /**
     * Saves the palette state through the domain unless the preference is true; the preference
     * defaults to false.
     */
    protected void savePaletteState(){
    	boolean disable = DominoPreferenceManager.getInstance().getBooleanValue("domino.prefs.palette.state.saving", false);
    	if(!disable){
    		DesignerDefaultEditDomain dded = getDesignerEditDomain();
    		if(dded!=null) dded.savePaletteState();
    	}
    }
    
    /**
     * Marks the SSE model dirty and fires PROP_DIRTY so the workbench updates the dirty indicator;
     * for other model types only the event fires.
     */
    public void setDirty(){
    	XVEModel model = getModel();
    	if(model instanceof XVEModelForSSE){
    		((XVEModelForSSE)model).getSSEModel().setDirtyState(true);
    	}
    	firePropertyChange(IEditorPart.PROP_DIRTY);
    }
    
    /**
     * After the main document is saved, each extra model is saved in turn until the monitor is
     * cancelled. Any exception is logged, shown to the user and reported to the caller by
     * cancelling the monitor; it is not rethrown.
     */
    public void doSave(IProgressMonitor monitor) {
    	try{
    		super.doSave(monitor);
    	
    		Iterator iterator = _extraModels.valueIterator();
    		while(iterator.hasNext() && ! monitor.isCanceled()) {
    			ISaveableModel model = (ISaveableModel)iterator.next();
    			model.save(monitor);
    		}
    		
    		// Reached only when the main save and every extra-model save finish without an
    		// exception.
    		checkForAutoBuild();
    	}catch(Exception e){
    		if(DesignerLoggerAdapter.XPAGES_LOG.isErrorEnabled())DesignerLoggerAdapter.XPAGES_LOG.errorp(this, "doSave", e, null, new Object[]{});
    		if(monitor != null) monitor.setCanceled(true);
    		MessageDialog.openError(getSite().getShell(), getPartName(), e.toString());
    	}
	}
    
    /**
     * The warning appears only when the preference is true, with false as its default, and
     * workspace auto-build is off. The value stored afterwards is the negation of the dialog
     * toggle. Example: if the user ticks the toggle, "false" is stored and the warning stays
     * hidden from then on.
     */
    private void checkForAutoBuild() {
    	boolean isAutoBuild = ResourcesPlugin.getWorkspace().getDescription().isAutoBuilding();
    	DominoPreferenceManager prefManager = DominoPreferenceManager.getInstance();
    	boolean showAgain = prefManager.getBooleanValue("domino.prefs.show.BuildAutomaticallyWarning", false);
    	if(showAgain && !isAutoBuild) {
    		//Show warning dialog
    		String title = ResourceHandler.getString("XFacesEditor.BuildAutomaticallyTurnedOff"); //$NON-NLS-1$
    		String message = StringUtil.format(ResourceHandler.getString("XFacesEditor.Buildautomaticallyiscurrentlyturn"), new Object[] { ProductUtil.getProductNameWithoutIBM() }); //$NON-NLS-1$
    		String toggleMsg = ResourceHandler.getString("XFacesEditor.Donotshowthisdialogagain"); //$NON-NLS-1$
    		MessageDialogWithToggle dialog = MessageDialogWithToggle.openWarning(this.getSite().getShell(), title, message, toggleMsg, false, null, null);
    		prefManager.setValue("domino.prefs.show.BuildAutomaticallyWarning", Boolean.toString(!dialog.getToggleState()));	
    	}
    }
    
	/**
	 * Registers two groups of drop listeners. The first covers the generic transfers from an
	 * EditorDropVisualTargetAdapter. The second covers the transfers contributed for the
	 * multi-page editor id, each wrapped in an XSPDropTargetAdapter that also receives the
	 * designer project. Every adapter and listener is tracked so that dispose can undo it.
	 */
	protected void initDropTarget() {
		EditorDropVisualTargetAdapter adapter = new EditorDropVisualTargetAdapter();
		_dropTargetAdapters.add(adapter);
		adapter.setTargetEditor(this);
		Transfer[] transfers = adapter.getTransfers();
		GraphicalViewer viewer = getGraphicalViewer();
		for (int i = 0; i < transfers.length; i++) {
			XVEDropTargetAdapter target = new XVEDropTargetAdapter(viewer, transfers[i],
					adapter);
			viewer.addDropTargetListener(target);
			_transferListeners.add(target);
		}
		
		Transfer[] xspTransfers = new TransferBuilder().getDropTargetTransfers("com.ibm.workplace.designer.xfaces.editor.XFacesMultiPageEditor");
		if(xspTransfers != null) {
			// Resolved through getAdapter, so it is the designer project only for file-based
			// inputs.
			IDominoDesignerProject project = (IDominoDesignerProject)this.getAdapter(IDominoDesignerProject.class);
			EditorDropVisualTargetAdapter xspAdapter = new EditorDropVisualTargetAdapter();
			_dropTargetAdapters.add(xspAdapter);
			xspAdapter.setTargetEditor(this);
			xspAdapter.setTargetIDs(new String[]{"com.ibm.workplace.designer.xfaces.editor.XFacesMultiPageEditor"});
			for (int i = 0; i < xspTransfers.length; i++) {
				XSPDropTargetAdapter xspTarget = new XSPDropTargetAdapter(viewer, xspTransfers[i],
						xspAdapter, project);
				viewer.addDropTargetListener(xspTarget);
				_transferListeners.add(xspTarget);
			}	
		}
	}
	
	/**
	 * Returns null after dispose, which nulls _extraModels.
	 */
	public ISaveableModel getSaveableModel(String modelId) {
		if(_extraModels != null) {
			return _extraModels.getModel(modelId);
		}
		return null;
	}
	
	/**
	 * Only removes an existing model stored under fileLocation, and only when both arguments are
	 * non-null and the project resolves. The element is used just in that null check.
	 */
	public void addViewQueryModel(String fileLocation, Element element) {		
		if(fileLocation!=null && element!=null && getDesignerProject()!=null 
				&& _extraModels.getModel(fileLocation)!=null){
			_extraModels.removeModel(fileLocation);
		}
		
	}

	/**
	 * The edit part factory is cached for the editor's lifetime. The tree viewer shares the
	 * editor's edit domain, so outline commands use the same command stack.
	 */
	protected OutlinePage createOutlinePage() {
    	TreeViewer treeViewer = new TreeViewer();
		treeViewer.setEditDomain(getEditDomain());
		
		if(_outlineFactory==null){
			_outlineFactory = new XFOutlineEditPartFactory(getDesignerProject().getFacesRegistry());
		}
		treeViewer.setEditPartFactory(_outlineFactory);    
        return new XFacesOutlinePage(treeViewer, this);		
	}
    
	/**
	 * Creates the proxy on first use and then updates only its dropping-data flag.
	 */
	public void setDataPaletteDropActionProxy(boolean isDroppingData) {
		if(_dataProxy == null) {
			_dataProxy = new DataPaletteDropActionProxy();
		}
		_dataProxy.setDroppingData(isDroppingData);
	}
	
	/**
	 * Looks up only the replacement actions kept in _actions, not the whole registry. Null ids,
	 * unknown ids and calls after dispose return null.
	 */
	public IAction getAction(String id){
		IAction action = null;
		if(id!=null && _actions!=null){
			 action = _actions.get(id);
		}
		return action;
	}
	
	/**
	 * Passes the flag to the viewer's updateState only when the viewer is an XVEGraphicalViewer.
	 */
	public void updateState(boolean flag)
	{
		getSelectionMediator();
		GraphicalViewer vr = getGraphicalViewer();	
		if(vr instanceof XVEGraphicalViewer) {
			((XVEGraphicalViewer)vr).updateState(flag);		
		}
	}
	
    public boolean isActivating(){
    	return _isActivating;
    }
    
    /**
     * The same composite on which initializeGraphicalViewer sets the help context.
     */
    Composite getControlToSetHelpOn(){
    	return this.getViewerControl().getParent().getParent();
    }
    
    public XFacesMultiPageEditor getParentPart(){
    	return _parentPart;
    }
}
