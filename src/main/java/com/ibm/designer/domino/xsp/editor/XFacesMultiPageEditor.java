/*
 * Hosts an XPage or custom-control file in a multi-page workbench editor that pairs a graphical
 * design page (XFacesEditor) with a structured source page (XSPStructuredTextEditor). It falls
 * back to a single source page when the file can't be synchronized, when the input doesn't exist,
 * or when the project's location isn't a "jnsf" URI. createPages picks the layout and then the
 * start tab from a preference that setFocus keeps updated. getAdapter routes requests by type to
 * the design editor, source editor, events page or stack-frame viewer, while pageChange keeps the
 * active editor, action enablement and the source-to-design selection in step. The editor also
 * reacts to project closes and workbench selections, and dispose removes these listeners and
 * releases the project's DOM loader and the viewer's edit domain.
 */
package com.ibm.designer.domino.xsp.editor;

import com.ibm.commons.swt.dialog.LWPDMessageDialog;
import com.ibm.commons.swt.util.UIUtils;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.constants.log.DesignerLoggerAdapter;
import com.ibm.designer.domino.debugger.IDebugStackFrameViewer;
import com.ibm.designer.domino.debugger.IDebuggerCharRange;
import com.ibm.designer.domino.ide.resources.DominoResourcesPlugin;
import com.ibm.designer.domino.ide.resources.NsfException;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.preferences.DominoPreferenceManager;
import com.ibm.designer.domino.product.ProductUtil;
import com.ibm.designer.domino.xsp.api.panels.XPagesAVFolder;
import com.ibm.designer.domino.xsp.editor.outlineview.XFElementTreeEditPart;
import com.ibm.designer.domino.xsp.editpart.FormElementEditPart;
import com.ibm.designer.domino.xsp.ide.imagePalette.DesignerDefaultEditDomain;
import com.ibm.designer.domino.xsp.internal.IEventsPage;
import com.ibm.designer.domino.xsp.internal.events.EventsModelSourceListener;
import com.ibm.designer.domino.xsp.internal.events.XSPEventsPage;
import com.ibm.designer.domino.xsp.internal.loaders.XFacesMultiObjDOMLoader;
import com.ibm.designer.domino.xsp.internal.panels.attrview.AVUtils;
import com.ibm.designer.domino.xsp.model.IMultiModelAdapter;
import com.ibm.designer.prj.resources.commons.IDesignElement;
import com.ibm.designer.runtime.Version;
import com.ibm.etools.xve.attrview.XVEAttributesViewTabbedPropertySheetPage;
import com.ibm.etools.xve.editor.XVEMultiPageEditor;
import com.ibm.etools.xve.editor.viewer.XVEGraphicalViewer;
import com.ibm.etools.xve.editor.viewer.XVEGraphicalViewerImpl;
import com.ibm.etools.xve.internal.selection.SelectionSyncUtil;
import com.ibm.etools.xve.internal.selection.SelectionUtil;
import com.ibm.etools.xve.selection.XMLNodeSelectionMediator;
import com.ibm.server.jscript.editor.IServerAnnotationModelProvider;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.search.ui.text.ISearchEditorAccess;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.ide.IDEActionFactory;
import org.eclipse.ui.ide.IGotoMarker;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.IShowInSource;
import org.eclipse.ui.part.MultiPageEditorSite;
import org.eclipse.ui.part.ShowInContext;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.wst.xml.core.internal.provisional.contenttype.ContentTypeIdForXML;
import org.w3c.dom.ranges.Range;

/**
 * The resource-change listener is added in the constructor and the selection listener in init;
 * dispose removes both.
 */
public class XFacesMultiPageEditor
  extends XVEMultiPageEditor
  implements IResourceChangeListener, IShowInSource, ISelectionListener
{
  public static final String EDITOR_ID = "com.ibm.workplace.designer.xfaces.editor.XFacesMultiPageEditor";
  private static final String XSP_SUFFIX = ".xsp";
  /**
   * Localized title for the preview prompt in pageChange, loaded once when the class initializes.
   */
  private static final String WEB_PREVIEW = ResourceHandler.getString("XFacesMultiPageEditor.PreviewWeb");
  private XSPEventsPage _eventsView = null;
  private XPagesAVFolder _attrFolder = null;
  private XSPStructuredTextEditor _structuredTextEditor;
  private XFacesEditor _xveEditor;
  /**
   * Last page editor made active. createDesignPage and pageChange set it, dispose clears it, and
   * getActiveEditorFromMultiPageEditor and the ISelection adapter lookup read it.
   */
  private IEditorPart _currentlyActiveEditor = null;
  /**
   * -1 matches no page index, so the unsaved-changes prompt in pageChange fires only once this
   * holds a real page index.
   */
  private int _iHTMLPreviewEditorIndex = -1;
  private MultiPageEditorSite _site = null;
  /**
   * Created lazily by getStackFrameViewer and reused for the editor's lifetime.
   */
  private IDebugStackFrameViewer _sfviewer = null;
  
  public XFacesMultiPageEditor()
  {
    // Registered for the editor's whole life so resourceChanged can close the editor when its
    // project closes; dispose removes it.
    ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
  }
  
  protected IEditorPart createDesignPage()
  {
    // The design editor is kept in a field so getAdapter, getAction and the page logic can reach
    // it; it also becomes the initial active editor.
    this._xveEditor = new XFacesEditor(this);
    
    // Help is attached to the parent of the active window's shell; loadInfoHelp ignores a null
    // parent.
    loadInfoHelp(Workbench.getInstance().getActiveWorkbenchWindow().getShell().getParent());
    if (this._xveEditor != null) {
      this._currentlyActiveEditor = this._xveEditor;
    }
    return this._xveEditor;
  }
  
  protected void createPages()
  {
    IEditorInput ii = getEditorInput();
    
    // When set, the graphical page is not offered and only one source page is built, at index 0.
    boolean bCreateSourcePage = false;
    if ((ii instanceof IFileEditorInput))
    {
      IFile file = ((IFileEditorInput)getEditorInput()).getFile();
      if (file != null)
      {
        // Depth 0 checks only the file itself. An out-of-sync file gets one local refresh, and if
        // it is still out of sync or the refresh throws, the editor falls back to source only.
        if (!file.isSynchronized(0)) {
          try
          {
            file.refreshLocal(0, new NullProgressMonitor());
            if (!file.isSynchronized(0)) {
              bCreateSourcePage = true;
            }
          }
          catch (CoreException e)
          {
            bCreateSourcePage = true;
          }
        }
        IProject project = file.getProject();
        if (project != null)
        {
          // Only projects whose location URI uses the "jnsf" scheme keep the design page; any
          // other project gets the source-only layout plus a deferred confirmation.
          boolean isExt = StringUtil.equals(project.getLocationURI().getScheme(), "jnsf");
          final Shell aShell = getSite().getShell();
          final XFacesMultiPageEditor part = 
            this;
          if (!isExt)
          {
            // Runs asynchronously so the dialog appears after page creation finishes; if the user
            // declines, the editor closes without saving.
            Display.getCurrent().asyncExec(new Runnable()
            {
              public void run()
              {
                if (!LWPDMessageDialog.openConfirm(aShell, ProductUtil.getProductName(), 
                  ResourceHandler.getString("XFacesMultiPageEditor.Thegraphicaleditorisnotavailablef")))
                {
                  EditorUtils.closeEditor(part, false);
                }
              }
            });
            bCreateSourcePage = true;
          }
        }
      }
    }
    if (!ii.exists()) {
      bCreateSourcePage = true;
    }
    if (bCreateSourcePage)
    {
      IEditorPart sourcePageEditor = createSourcePage();
      if (sourcePageEditor != null) {
        try
        {
          // In the source-only layout the source editor sits at page 0, so doSave, doSaveAs and
          // gotoMarker, which all use page 0, reach it.
          addPage(0, sourcePageEditor, ii);
          setPageText(0, ResourceHandler.getString("XFacesMultiPageEditor.Source"));
          // The part name drops the .xsp suffix, so "Main.xsp" shows as "Main".
          setPartName(fixName(sourcePageEditor.getTitle()));
        }
        catch (PartInitException e)
        {
          e.printStackTrace();
        }
      }
    }
    else
    {
      // In the two-page layout the superclass builds the pages. Page 0 is then labelled as design
      // and page 1 as source, and the source editor is linked to the design editor.
      super.createPages();
      if (this._structuredTextEditor != null) {
        this._structuredTextEditor.setXFacesEditor(getXFacesEditor());
      }
      initVisualXMLEditorPage();
      initSourcePage();
      if (this._structuredTextEditor != null) {
        // The context help on the source text widget depends on whether the element is a custom
        // control or an XPage.
        if (EditorUtils.isEditingCustomControl(this._xveEditor)) {
          UIUtils.setInfoHelp(this._structuredTextEditor.getTextViewer().getTextWidget(), "com.ibm.designer.domino.ui.doc.designerCustomControls");
        } else {
          UIUtils.setInfoHelp(this._structuredTextEditor.getTextViewer().getTextWidget(), "com.ibm.designer.domino.ui.doc.designerWebPages");
        }
      }
    }
    if (ii != null)
    {
      IFile file = ii != null ? (IFile)ii.getAdapter(IFile.class) : null;
      if (file != null) {
        try
        {
          IDesignElement de = DominoResourcesPlugin.getDesignElement(file);
          if (de != null)
          {
            String designerVersion = de.getProperty("DesignerVersion");
            // The element's stored DesignerVersion is compared with the running version as
            // strings, character by character. For example, "9.0.1" against "9.0.0" gives a
            // positive result and the warning shows. An empty or absent property skips the check.
            if ((designerVersion != null) && (designerVersion.length() > 0) && 
              (designerVersion.compareTo(Version.CurrentRuntimeVersion.toString()) > 0))
            {
              // The message's first argument names the kind of element and the second is the
              // stored version.
              boolean isXPage = de.getMetaModelID().equalsIgnoreCase("metamodel.xpages");
              
              String msg = 
                ResourceHandler.getString("XFacesMultiPageEditor.This0waseditedinDominoDesigner1an");
              

              LWPDMessageDialog.openWarning(null, ProductUtil.getProductShortName(), 
                StringUtil.format(msg, new Object[] {isXPage ? ResourceHandler.getString("XFacesMultiPageEditor.XPage.1") : ResourceHandler.getString("XFacesMultiPageEditor.CustomControl.1"), designerVersion }));
            }
          }
        }
        catch (CoreException e)
        {
          // A failed design-element lookup is only logged, and the editor still opens.
          if (DesignerLoggerAdapter.XPAGES_LOG.isErrorEnabled()) {
            DesignerLoggerAdapter.XPAGES_LOG.errorp(this, "createPages", 
              ResourceHandler.getLoggingString("err.XFacesMultiPageEditor.Failedtofinddesignelementforfile0"), new Object[] { file.getName() });
          }
        }
      }
    }
    // A start tab is chosen only when both pages exist: design_tab opens page 0, source_tab opens
    // page 1, and last_used_tab reuses the index that setFocus stored.
    if (getPageCount() > 1)
    {
      DominoPreferenceManager dpm = DominoPreferenceManager.getInstance();
      String propertyKey = "domino.prefs.editor.xsp.editor.open.mode";
      
      String openMode = dpm.getValue(propertyKey, false);
      if (StringUtil.equals(openMode, "design_tab")) {
        setActivePage(0);
      } else if (StringUtil.equals(openMode, "source_tab")) {
        setActivePage(1);
      } else if (StringUtil.equals(openMode, "last_used_tab"))
      {
        propertyKey = "domino.prefs.editor.xsp.editor.last.used.mode";
        long lastUsedMode = dpm.getLongValue(propertyKey, false);
        // Only 0 or 1 is accepted. A stored 1 opens the source page, while a stored 5 leaves
        // active the page the superclass chose.
        if ((lastUsedMode >= 0L) && (lastUsedMode <= 1L)) {
          setActivePage((int)lastUsedMode);
        }
      }
    }
  }
  
  public void setFocus()
  {
    super.setFocus();
    
    DominoPreferenceManager dpm = DominoPreferenceManager.getInstance();
    String propertyKey = "domino.prefs.editor.xsp.editor.last.used.mode";
    // Each focus records the current page index as a string; createPages reads it back as a long
    // for the last_used_tab mode.
    dpm.setValue(propertyKey, Integer.toString(getActivePage()));
  }
  
  protected IEditorSite createSite(IEditorPart editor)
  {
    // Only the source editor gets a custom site, whose id is the XML content-type id with
    // ".source" appended; the other pages use the default site.
    if (editor == this._structuredTextEditor)
    {
      this._site = new MultiPageEditorSite(this, editor)
      {
        public String getId()
        {
          return ContentTypeIdForXML.ContentTypeID_XML + ".source";
        }
      };
      return this._site;
    }
    return super.createSite(editor);
  }
  
  protected IEditorPart createSourcePage()
  {
    // The field is reset first, so when the input neither adapts to IFile nor is a path input, the
    // null return also leaves the field null for the later null checks.
    this._structuredTextEditor = null;
    
    IEditorInput ii = getEditorInput();
    
    IFile file = (IFile)ii.getAdapter(IFile.class);
    if ((file != null) || ((ii instanceof IPathEditorInput))) {
      this._structuredTextEditor = new XSPStructuredTextEditor();
    }
    return this._structuredTextEditor;
  }
  
  /**
   * Adds a fresh design editor at the next page index, then names the part and labels the tab. A
   * PartInitException is shown in an error dialog instead of being thrown.
   */
  void createVisualXMLEditorPage()
  {
    try
    {
      this._xveEditor = new XFacesEditor(this);
      
      int index = addPage(this._xveEditor, getEditorInput());
      setPartName(getEditorPartName());
      setPageText(index, ResourceHandler.getString("XFacesMultiPageEditor.Design"));
    }
    catch (PartInitException e)
    {
      ErrorDialog.openError(getSite().getShell(), ResourceHandler.getString("XFacesMultiPageEditor.Errorcreatingnestedtexteditor"), null, e.getStatus());
    }
  }
  
  public void dispose()
  {
    // Tells the project's shared DOM loader that a page closed before the superclass disposes the
    // pages; an NSF lookup failure is only printed.
    IEditorInput input = getEditorInput();
    if ((input instanceof IFileEditorInput))
    {
      IFile file = ((IFileEditorInput)input).getFile();
      if (file != null)
      {
        IProject project = file.getProject();
        if (project != null) {
          try
          {
            DesignerProject designerProject = (DesignerProject)DominoResourcesPlugin.getDominoDesignerProject(project);
            XFacesMultiObjDOMLoader xPagesMultiObjDOMLoader = 
              AVUtils.getXPagesMultiObjDOMLoader(designerProject);
            if (xPagesMultiObjDOMLoader != null) {
              xPagesMultiObjDOMLoader.pageClosed();
            }
          }
          catch (NsfException e)
          {
            e.printStackTrace();
          }
        }
      }
    }
    super.dispose();
    // The workspace listener is removed only after the superclass has disposed the nested editors.
    ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
    if (this._eventsView != null)
    {
      // The events page built lazily in getAdapter is owned here: its host is cleared, it is
      // disposed, and the field is dropped.
      this._eventsView.setHostWorkbenchPart(null);
      this._eventsView.dispose();
      this._eventsView = null;
    }
    // When the site's selection provider is the graphical viewer, its edit domain is disposed if
    // it is a DesignerDefaultEditDomain and is then detached from the viewer.
    if ((getEditorSite().getSelectionProvider() instanceof XVEGraphicalViewer))
    {
      if ((((XVEGraphicalViewer)getEditorSite().getSelectionProvider()).getEditDomain() instanceof DesignerDefaultEditDomain)) {
        ((DesignerDefaultEditDomain)((XVEGraphicalViewer)getEditorSite().getSelectionProvider()).getEditDomain()).dispose();
      }
      ((XVEGraphicalViewer)getEditorSite().getSelectionProvider()).setEditDomain(null);
    }
    this._structuredTextEditor = null;
    this._xveEditor = null;
    // Removes the page selection listener added in init, in case selectionChanged has not already
    // removed it, and clears the site's selection provider.
    if (getSite() != null)
    {
      getSite().getPage().removeSelectionListener(this);
      getSite().setSelectionProvider(null);
    }
    deactivateSite(true, false);
    
    this._currentlyActiveEditor = null;
    this._attrFolder = null;
    this._site = null;
  }
  
  public void doSave(IProgressMonitor monitor)
  {
    // Saving always goes through page 0, which is the source editor in the source-only layout and
    // the design page otherwise.
    IEditorPart editor = getEditor(0);
    editor.doSave(monitor);
  }
  
  /**
   * isSaveAsAllowed returns false, but when this is called it delegates to page 0, relabels that
   * tab with the editor's title and adopts the editor's new input.
   */
  public void doSaveAs()
  {
    IEditorPart editor = getEditor(0);
    editor.doSaveAs();
    setPageText(0, editor.getTitle());
    setInput(editor.getEditorInput());
  }
  
  private String fixName(String newName)
  {
    String name = newName;
    // Only a trailing .xsp is removed, cut at its last occurrence, so "a.xsp.xsp" becomes "a.xsp";
    // null and other names are returned unchanged.
    if ((newName != null) && (newName.endsWith(".xsp"))) {
      name = newName.substring(0, name.lastIndexOf(".xsp"));
    }
    return name;
  }
  
  public Object getAdapter(Class adapter)
  {
    // The adapter types are checked in order. A branch that finds nothing either returns null or
    // falls through to the stack-frame check and then to the superclass.
    if ((adapter == IDominoDesignerProject.class) || (adapter == IMultiModelAdapter.class))
    {
      if (this._xveEditor != null) {
        return this._xveEditor.getAdapter(adapter);
      }
      return null;
    }
    if (adapter == IDesignElement.class)
    {
      XFacesEditor xfacesEditor = getXFacesEditor();
      if (xfacesEditor != null) {
        return xfacesEditor.getDesignElement();
      }
      return null;
    }
    if (adapter == IEventsPage.class)
    {
      // The events page is created on first request and kept until dispose; the
      // EventsModelSourceListener branch below yields a result only after that.
      if (this._eventsView == null) {
        this._eventsView = new XSPEventsPage(this);
      }
      return this._eventsView;
    }
    if (adapter == EventsModelSourceListener.class)
    {
      if (this._eventsView != null) {
        return this._eventsView.getAdapter(adapter);
      }
      return null;
    }
    // Asking for IGotoMarker switches to page 1, when both pages exist, as a side effect and then
    // falls through to the superclass lookup.
    if (adapter == IGotoMarker.class)
    {
      if (getPageCount() > 1) {
        setActivePage(1);
      }
    }
    else if (adapter == IFile.class)
    {
      // Only file inputs yield a file; other inputs fall through to the superclass.
      if ((getEditorInput() instanceof IFileEditorInput)) {
        return ((IFileEditorInput)getEditorInput()).getFile();
      }
    }
    else if ((adapter == ISearchEditorAccess.class) || (adapter == IAnnotationModel.class))
    {
      // Search access and annotation models come from the source editor; without a source editor
      // the request falls through to the superclass.
      if (this._structuredTextEditor != null) {
        return this._structuredTextEditor.getAdapter(adapter);
      }
    }
    else
    {
      // Like the neighbouring branches, this one guards against a null design editor.
      if (adapter == IServerAnnotationModelProvider.class) {
        if (getXFacesEditor() != null) {
          return getXFacesEditor().getAdapter(adapter);
        }
        return null;
      }
      if (adapter == IEditorSite.class)
      {
        return getEditorSite();
      }
      // The selection mediator is returned only when the design editor's graphical viewer is an
      // XVEGraphicalViewerImpl.
      if ((adapter == XMLNodeSelectionMediator.class) && (getXFacesEditor() != null))
      {
        if (getXFacesEditor() != null)
        {
          GraphicalViewer gv = (GraphicalViewer)getXFacesEditor().getAdapter(GraphicalViewer.class);
          if ((gv instanceof XVEGraphicalViewerImpl)) {
            return ((XVEGraphicalViewerImpl)gv).getSelectionMediator();
          }
        }
      }
      else if (adapter == ISelection.class)
      {
        // An active source page supplies the selection; otherwise the graphical viewer's selection
        // is used, and if neither applies the superclass answers.
        if ((getActiveEditorFromMultiPageEditor() instanceof XSPStructuredTextEditor))
        {
          ISelectionProvider selectionProvider = ((XSPStructuredTextEditor)getActiveEditorFromMultiPageEditor()).getSelectionProvider();
          if (selectionProvider != null) {
            return selectionProvider.getSelection();
          }
        }
        if (getXFacesEditor() != null)
        {
          GraphicalViewer gv = (GraphicalViewer)getXFacesEditor().getAdapter(GraphicalViewer.class);
          if ((gv instanceof XVEGraphicalViewerImpl)) {
            return ((XVEGraphicalViewerImpl)gv).getSelection();
          }
        }
      }
      else
      {
        if (adapter == GraphicalViewer.class)
        {
          if (getXFacesEditor() != null) {
            return getXFacesEditor().getAdapter(GraphicalViewer.class);
          }
          return super.getAdapter(adapter);
        }
        // Returns whatever registerAttrsFolder last stored, which may be null.
        if (adapter == XPagesAVFolder.class) {
          return this._attrFolder;
        }
        if (adapter == IFindReplaceTarget.class)
        {
          // Find and replace is offered only while the source page is active; on the design page
          // the request goes to the superclass.
          if (getActiveEditor() == getXSPTextEditor()) {
            return getXSPTextEditor().getAdapter(adapter);
          }
        }
        else if (adapter == XFElementTreeEditPart.class)
        {
          // Delegated to whichever page is active.
          return getActiveEditor().getAdapter(adapter);
        }
      }
    }
    // Reached only by adapter types that no earlier branch returned a result for.
    if (adapter == IDebugStackFrameViewer.class) {
      return getStackFrameViewer();
    }
    return super.getAdapter(adapter);
  }
  
  private IDebugStackFrameViewer getStackFrameViewer()
  {
    // Built once around a single locator and cached in _sfviewer.
    if (this._sfviewer == null)
    {
      final XSPSourceScriptLocator locator = new XSPSourceScriptLocator();
      this._sfviewer = new IDebugStackFrameViewer()
      {
        public boolean addAnnotation(IStackFrame frame, String source)
        {
          // Brings page 1 forward first when both pages exist.
          if (XFacesMultiPageEditor.this.getPageCount() > 1) {
            XFacesMultiPageEditor.this.setActivePage(1);
          }
          try
          {
            if (XFacesMultiPageEditor.this._xveEditor == null) {
              return false;
            }
            // The location is looked up in the design editor's model document for the given frame
            // and source.
            XSPSourceScriptLocator.Loc loc = locator.getLocation(XFacesMultiPageEditor.this._xveEditor.getModel().getDocument(), frame, source);
            if (loc == null)
            {
              DesignerLoggerAdapter.XPAGES_LOG.info("null location returned from  XSPSourceScriptLocator", 
                new Object[0]);
              return false;
            }
            // A non-negative start is written back to frames that accept a char range, as start to
            // start plus length; start 120 with length 15 gives 120 to 135. Every path, including
            // this one and any exception, returns false.
            if ((loc.start >= 0) && ((frame instanceof IDebuggerCharRange)))
            {
              IDebuggerCharRange cr = (IDebuggerCharRange)frame;
              cr.setCharStartEnd(loc.start, loc.start + loc.length);
              
              return false;
            }
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
          return false;
        }
      };
    }
    return this._sfviewer;
  }
  
  public XFacesEditor getXFacesEditor()
  {
    return this._xveEditor;
  }
  
  public XSPStructuredTextEditor getXSPTextEditor()
  {
    return this._structuredTextEditor;
  }
  
  public void gotoMarker(IMarker marker)
  {
    // Unlike the IGotoMarker adapter lookup, which activates page 1, this activates page 0 and
    // lets the IDE helper position page 0's editor at the marker.
    setActivePage(0);
    IDE.gotoMarker(getEditor(0), marker);
  }
  
  public Image getTitleImage()
  {
    // Uses the custom-control icon only when the design editor exists and edits a custom control;
    // otherwise uses the XPage icon.
    if ((this._xveEditor != null) && (EditorUtils.isEditingCustomControl(this._xveEditor))) {
      return XFacesEditorPlugin.getImage("icons/customControls.png");
    }
    return XFacesEditorPlugin.getImage("icons/xpage.png");
  }
  
  public void init(IEditorSite site, IEditorInput input)
    throws PartInitException
  {
    // Only an IFileEditorInput is accepted; any other input fails initialization. The page
    // selection listener is registered only after a successful super.init.
    if ((input instanceof IFileEditorInput)) {
      super.init(site, input);
    } else {
      throw new PartInitException("Invalid Input: Must be IFileEditorInput");
    }
    site.getPage().addSelectionListener(this);
  }
  
  private void initSourcePage()
  {
    // When no pages were created, logs the input's name and skips labelling.
    if (getPageCount() < 1)
    {
      if (DesignerLoggerAdapter.XPAGES_LOG.isErrorEnabled()) {
        DesignerLoggerAdapter.XPAGES_LOG.error(
          ResourceHandler.getLoggingString("err.XFacesMultiPageEditor.FailedoninitializesourcetabinXPag"), new Object[] { getEditorInput().getName() });
      }
      return;
    }
    setPageText(1, ResourceHandler.getString("XFacesMultiPageEditor.Source"));
  }
  
  private void initVisualXMLEditorPage()
  {
    setPartName(getEditorPartName());
    setPageText(0, ResourceHandler.getString("XFacesMultiPageEditor.Design.1"));
  }
  
  private String getEditorPartName()
  {
    // Requires the design editor and builds "<name> - <kind>". A part named "Main.xsp" gives "Main
    // - " followed by the localized XPage or custom-control label.
    String editorName = fixName(this._xveEditor.getPartName());
    String editedElementName = "";
    if (EditorUtils.isEditingCustomControl(this._xveEditor)) {
      editedElementName = ResourceHandler.getString("XFacesMultiPageEditor.CustomControl");
    } else {
      editedElementName = ResourceHandler.getString("XFacesMultiPageEditor.XPage");
    }
    return StringUtil.format("{0} - {1}", new Object[] { editorName, editedElementName });
  }
  
  public boolean isSaveAsAllowed()
  {
    // Save As is not offered, whatever doSaveAs does.
    return false;
  }
  
  protected void loadInfoHelp(Control c)
  {
    if (c != null) {
      UIUtils.setInfoHelp(c, "com.ibm.designer.domino.ui.doc.designerData");
    }
  }
  
  protected void pageChange(int newPageIndex)
  {
    // Before the preview page opens with unsaved changes, the user may save by running the
    // workbench save command. The page still changes if the user declines or the command fails,
    // since its errors are only printed.
    if ((newPageIndex == this._iHTMLPreviewEditorIndex) && 
      (isDirty()))
    {
      String title = WEB_PREVIEW;
      if (LWPDMessageDialog.openQuestion(getSite().getShell(), title, 
        ResourceHandler.getString("XFacesMultiPageEditor.TheDesignPagehasunsavedchangesDoy")))
      {
        IHandlerService hs = (IHandlerService)getSite().getService(IHandlerService.class);
        if (hs != null) {
          try
          {
            hs.executeCommand("org.eclipse.ui.file.save", null);
          }
          catch (ExecutionException e)
          {
            e.printStackTrace();
          }
          catch (NotDefinedException e)
          {
            e.printStackTrace();
          }
          catch (NotEnabledException e)
          {
            e.printStackTrace();
          }
          catch (NotHandledException e)
          {
            e.printStackTrace();
          }
        }
      }
    }
    super.pageChange(newPageIndex);
    
    // Records the new page's editor so that getActiveEditorFromMultiPageEditor and the ISelection
    // adapter follow the visible page; a null editor leaves the previous value.
    IEditorPart activeEditor = getEditor(newPageIndex);
    if (activeEditor != null) {
      this._currentlyActiveEditor = activeEditor;
    }
    // The source editor's print, find, add-task and bookmark actions are enabled only while the
    // source page is visible; any action that is absent is skipped.
    boolean structuredTextEditorActive = getEditor(newPageIndex) instanceof XSPStructuredTextEditor;
    if (this._structuredTextEditor != null)
    {
      IAction a = this._structuredTextEditor.getAction(ITextEditorActionConstants.PRINT);
      if (a != null) {
        a.setEnabled(structuredTextEditorActive);
      }
      a = this._structuredTextEditor.getAction(ITextEditorActionConstants.FIND);
      if (a != null) {
        a.setEnabled(structuredTextEditorActive);
      }
      a = this._structuredTextEditor.getAction(IDEActionFactory.ADD_TASK.getId());
      if (a != null) {
        a.setEnabled(structuredTextEditorActive);
      }
      a = this._structuredTextEditor.getAction(IDEActionFactory.BOOKMARK.getId());
      if (a != null) {
        a.setEnabled(structuredTextEditorActive);
      }
    }
    // On switching to the design page, only the first form-element edit part under the document
    // edit part is refreshed.
    if ((this._xveEditor != null) && (this._currentlyActiveEditor == this._xveEditor))
    {
      XVEGraphicalViewer gv = (XVEGraphicalViewer)getXFacesEditor().getAdapter(GraphicalViewer.class);
      
      EditPart ep = gv.getActiveDocumentEditPart();
      if (ep != null)
      {
        List children = ep.getChildren();
        if ((children != null) && (!children.isEmpty()))
        {
          Iterator it = children.iterator();
          while (it.hasNext())
          {
            EditPart child = (EditPart)it.next();
            if ((child instanceof FormElementEditPart))
            {
              ((FormElementEditPart)child).refresh();
              
              break;
            }
          }
        }
      }
      // The source editor's text selection is carried over to the design page. A selection at
      // offset 40 with length 10 gives the source range 40 to 50, which is converted to a DOM
      // range on the design model and selected if the conversion succeeds.
      ISelection sel = getTextEditorSelection();
      if (sel != null)
      {
        SelectionUtil.SelectionObjects selObjs = SelectionUtil.getSelectedObjectsFromSelection(sel, true);
        if ((selObjs != null) && (selObjs.length > 0))
        {
          int startIdx = selObjs.startPos;
          int endIdx = selObjs.startPos + selObjs.length;
          Range range = SelectionSyncUtil.convertSourceToDesignSelection(this._xveEditor.getModel(), startIdx, endIdx);
          if (range != null) {
            this._xveEditor.setSelection(range);
          }
        }
      }
    }
  }
  
  public void resourceChanged(final IResourceChangeEvent event)
  {
    // Type 2 is PRE_CLOSE, where the event's resource is the project about to close; other event
    // types are ignored.
    if (event.getType() == 2) {
      // syncExec runs the closing on the UI thread and blocks the notifying thread until it
      // finishes.
      Display.getDefault().syncExec(new Runnable()
      {
        public void run()
        {
          IWorkbenchPage pages[] = XFacesMultiPageEditor.this.getSite().getWorkbenchWindow().getPages();
          for (int i = 0; i < pages.length; i++) {
            // Every page of this window is checked. When the design editor's file belongs to the
            // closing project, the editor for that input is closed with save set to true.
            if ((XFacesMultiPageEditor.this._xveEditor != null) && (XFacesMultiPageEditor.this._xveEditor.getEditorInput() != null) && 
              (((FileEditorInput)XFacesMultiPageEditor.this._xveEditor.getEditorInput()).getFile().getProject().equals(event.getResource())))
            {
              IEditorPart editorPart = 
                pages[i].findEditor(XFacesMultiPageEditor.this._xveEditor.getEditorInput());
              pages[i].closeEditor(editorPart, true);
            }
          }
        }
      });
    }
  }
  
  public IAction getAction(String actionId)
  {
    // Design editor actions take precedence; the source editor's actions are used only when there
    // is no design editor.
    if (this._xveEditor != null) {
      return this._xveEditor.getAction(actionId);
    }
    if (this._structuredTextEditor != null) {
      return this._structuredTextEditor.getAction(actionId);
    }
    return null;
  }
  
  public ShowInContext getShowInContext()
  {
    IFile modelFile = null;
    if ((getEditorInput() instanceof IFileEditorInput)) {
      modelFile = ((IFileEditorInput)getEditorInput()).getFile();
    }
    // The context pairs the input file, null for non-file inputs, with the design editor's current
    // selection; without a design editor there is no context.
    if (this._xveEditor != null) {
      return new ShowInContext(modelFile, 
        this._xveEditor.getEditorSite().getSelectionProvider().getSelection());
    }
    return null;
  }
  
  public ISelection getTextEditorSelection()
  {
    if (this._structuredTextEditor != null)
    {
      ISelectionProvider selectionProvider = this._structuredTextEditor.getSelectionProvider();
      if (selectionProvider != null) {
        return selectionProvider.getSelection();
      }
    }
    return null;
  }
  
  public String getCaretLocation()
  {
    // Returns the cursor position text as the source editor reports it, or null without a source
    // editor.
    if (this._structuredTextEditor != null) {
      return this._structuredTextEditor.getCursorPosition();
    }
    return null;
  }
  
  public IEditorPart getActiveEditorFromMultiPageEditor()
  {
    return this._currentlyActiveEditor;
  }
  
  public void registerAttrsFolder(XPagesAVFolder attrsFolder)
  {
    this._attrFolder = attrsFolder;
  }
  
  Composite getControlToSetHelpOn()
  {
    // Help goes on the source editor's control while that page is active, and on the design
    // editor's control otherwise.
    if (getActiveEditor() == this._structuredTextEditor) {
      return this._structuredTextEditor.getControlToSetHelpOn();
    }
    if (this._xveEditor != null) {
      return this._xveEditor.getControlToSetHelpOn();
    }
    return null;
  }
  
  public void selectionChanged(IWorkbenchPart part, ISelection selection)
  {
    // The property sheet page comes from the superclass adapter lookup. Once it is the attributes
    // page with a created control, the selection is forwarded and this listener unregisters, so
    // only the first such selection is forwarded this way.
    IPropertySheetPage propPage = (IPropertySheetPage)getAdapter(IPropertySheetPage.class);
    if (((propPage instanceof XVEAttributesViewTabbedPropertySheetPage)) && 
      (((XVEAttributesViewTabbedPropertySheetPage)propPage).getControl() != null))
    {
      propPage.selectionChanged(part, selection);
      if (getSite() != null) {
        getSite().getPage().removeSelectionListener(this);
      }
    }
  }
}
