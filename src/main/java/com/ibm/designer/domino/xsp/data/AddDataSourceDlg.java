package com.ibm.designer.domino.xsp.data;

import com.ibm.commons.iloader.node.DataNode;
import com.ibm.commons.swt.SWTLayoutUtils;
import com.ibm.commons.swt.SWTUtils;
import com.ibm.commons.swt.data.controls.DCPanel;
import com.ibm.commons.swt.data.dialog.LWPDCommonDialog;
import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xml.DOMUtil;
import com.ibm.designer.domino.constants.log.DesignerLoggerAdapter;
import com.ibm.designer.domino.ide.resources.dbproperties.XSPProperties;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.api.panels.IPanelExtraData;
import com.ibm.designer.domino.xsp.api.panels.PanelExtraData;
import com.ibm.designer.domino.xsp.api.util.XPagesDOMUtil;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.utils.DataNodeUtils;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.RegistryUtil;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AddDataSourceDlg extends LWPDCommonDialog
{
    private IPanelExtraData         _data        = null;
    private DCPanel                 _mainPanel   = null;
    private String                  _newDSVar        = null;
    private Node                    _originalThisDataContextsNode = null;
    private Node                    _originalThisDataNode = null;
    private Node                    _originalViewNode     = null;
    private Node                    _viewElement = null;
    private AddDataSourcePanelComposite _comp = null;


    /**
     * Builds a working copy of the page's view for the panel to edit, so the real page DOM changes
     * only in performDialogOperation.
     */
    public AddDataSourceDlg( Shell shell, IPanelExtraData data ) {
        super( shell );
        setShellStyle( getShellStyle());
        _data = data;
        // Deal with the existing this.data and this.dataContexts if it exists
        Node docNode = _data.getNode();
        if( docNode != null ) {
            Document doc = null;
            if( docNode instanceof Document ) {
                doc = (Document)docNode;
            } else {
                doc = docNode.getOwnerDocument();
            }
            _originalViewNode = FormModelUtil.getViewNode( doc );
        }
        if( _originalViewNode != null ) {
            boolean viewFound = false;
            // Only the first this.data child is used; any later ones are never shown or replaced.
            NodeList thisDataList = DOMUtil.getChildElementsByTagNameNS((Element)_originalViewNode, "http://www.ibm.com/xsp/core", "this.data");
            if( thisDataList != null && thisDataList.getLength() > 0 ) {
                viewFound = true;
                _originalThisDataNode = thisDataList.item(0);
                // We always display the parent view node
                _viewElement = DataNodeUtils.getClonedNode( _originalThisDataNode );
                // Walks up from the cloned this.data to the nearest "view" element, stopping early
                // if it reaches a non-Element ancestor.
                while( _viewElement instanceof Element && !"view".equals(_viewElement.getLocalName()) ) {
                    _viewElement = _viewElement.getParentNode();
                }
            }
            NodeList thisDataContextList = DOMUtil.getChildElementsByTagNameNS((Element)_originalViewNode, "http://www.ibm.com/xsp/core", "this.dataContexts");
            if( thisDataContextList != null && thisDataContextList.getLength() > 0 ) {
                // Cloned node for the display
                viewFound = true;
                _originalThisDataContextsNode = thisDataContextList.item(0);
                // When this.data was cloned first, its view is reused and a deep copy of the
                // original this.dataContexts is appended to it, so the panel shows both members on
                // one view.
                if( _viewElement == null ) {
                    _viewElement = DataNodeUtils.getClonedNode( _originalThisDataContextsNode );
                    while( _viewElement instanceof Element && ! "view".equals(_viewElement.getLocalName()) ) {
                        _viewElement = _viewElement.getParentNode();
                    }
                } else {
                    Node clonedNode = _originalThisDataContextsNode.cloneNode(true);
                    _viewElement.appendChild(clonedNode);
                }                
            }
            // Neither member exists, so the panel starts from a cloned bare view.
            if( !viewFound ) {
                // Now we have no this.data and no this.dataContexts, so we'll add the new this.data
                _viewElement = DataNodeUtils.getClonedView(_originalViewNode.getOwnerDocument());
            }

        } 
        // We have a pretty empty view for here, so forget about the current properties
        _data = new PanelExtraData();
        ((PanelExtraData)_data).setDesignerProject( data.getDesignerProject() );
        ((PanelExtraData)_data).setNode( _viewElement );
        ((PanelExtraData)_data).setDocument(_viewElement.getOwnerDocument() );
        ((PanelExtraData)_data).setHostWorkbenchPart( data.getHostWorkbenchPart() );
        ((PanelExtraData)_data).setWorkbenchPart( data.getWorkbenchPart() );
        
        
    }


    protected void fillClientArea(Composite parent) {
        _mainPanel = new DCPanel(parent, SWT.NONE);
        GridLayout layout = SWTLayoutUtils.createLayoutNoMarginNoSpacing(2);
        layout.horizontalSpacing = convertHorizontalDLUsToPixels( 4 );
        layout.marginLeft = convertHorizontalDLUsToPixels( 7 );
        layout.marginRight = convertHorizontalDLUsToPixels( 7 );
        _mainPanel.setLayout(layout);
        GridData gd = SWTLayoutUtils.createGDFill(); 
        gd.horizontalSpan = 2;
        _mainPanel.setLayoutData(gd);
        _comp = new AddDataSourcePanelComposite( _mainPanel, _data );
        // Choosing a data source is what marks the dialog dirty, which lets validateDialog run and
        // OK become enabled.
        _comp.addDataSourcePickerSelectionListener( new SelectionAdapter( ) {
            public void widgetSelected(SelectionEvent e) {
                setDirty(true);
            }
        });

        setMessage(ResourceHandler.getString("AddDataSourceDlg.Selectadatasourceanddefineitsprop")); //$NON-NLS-1$
        // Applied recursively so child controls match the dialog background.
        SWTUtils.setBackgroundColor(parent, parent.getBackground(), true);

        _mainPanel.layout(true,true);
        _mainPanel.pack();
    }


    protected String getDialogTitle() {
        return ResourceHandler.getString("AddDataSourceDlg.DefineDataSource"); //$NON-NLS-1$
    }


    /**
     * Height for a number of text lines in the control's font, e.g. a 16 px font and 5 lines give
     * 80. Zero or negative lines give 0. The GC is disposed in finally because it holds a native
     * handle.
     */
    protected int getHeightHint(int linesToDisplay, Composite comp) {
        int heightHint = 0;
        if( linesToDisplay > 0 ) {
            GC gc = new GC( comp );
            try {
                heightHint = gc.getFontMetrics().getHeight() * linesToDisplay;
            } finally {
                gc.dispose();
            }
        }
        return heightHint;
    }


    public String getNewDsVar() {
        return _newDSVar;
    }


    /**
     * Moves the panel's new this.data or this.dataContexts into the original view and returns
     * true. Returns false and leaves the page unchanged when the member type is neither, or when
     * the panel's view has no such child.
     */
    protected boolean performDialogOperation(IProgressMonitor mon) {
        // get the DSPanel
        _viewElement = _comp.getViewElement();
        // "data" or "dataContexts" decides which member is copied back and which attribute
        // supplies the fallback variable name.
        String memberType = _comp.getOldMember();
        DataNode dsDataNode = _comp.getDSDataNode();

        String addedURI = _comp.getAddedURI();
        String addedLib = _comp.getAddedLib();
        
        ArrayList<String> libsAdded = _comp.getLibsAdded();
        ArrayList<String> urisAdded = _comp.getUrisAdded();
        
        if( _viewElement != null ) {
            // We need to see if the dsPanel had a this.data or this.dataContexts
            if(StringUtil.equals( "data", memberType )) {
                Element newThisDataNode = null;
                // Copy the dsPanel this.data into the current view
                NodeList thisDataList = DOMUtil.getChildElementsByTagNameNS((Element)_viewElement, "http://www.ibm.com/xsp/core", "this.data");
                if( thisDataList != null && thisDataList.getLength() > 0 ) {
                    newThisDataNode = (Element)thisDataList.item(0);
                }
                if( newThisDataNode != null && _originalViewNode != null ) {
                    // Set the DSVar to the new datasource var name
                    if( dsDataNode.getDataProvider().getParentObject() instanceof Element ) {
                        _newDSVar = DOMUtil.getAttributeValue( (Element)dsDataNode.getDataProvider().getParentObject(), "var" );
                    }
                    // A data source with no "var" falls back to its "responseVar".
                    if( StringUtil.isEmpty(_newDSVar) ) {
                        _newDSVar = DOMUtil.getAttributeValue( (Element)dsDataNode.getDataProvider().getParentObject(), "responseVar" );
                    }

                    if( _originalThisDataNode != null ) {
                        // The new node takes the old one's place, so its position among the view's
                        // children is kept.
                        _originalThisDataNode.getParentNode().replaceChild( newThisDataNode,  _originalThisDataNode );
                        if( newThisDataNode.getParentNode() != null ) {
                            FormModelUtil.formatNode(newThisDataNode.getParentNode(), null );
                        }
                        // Now we deal with the fact that we may have added a namespace or jar file.  If we did not add these
                        // before since they were already provided and in they are now not referenced, then remove them.
                        // If we aren't displaying these, then our binding must be different (e.g. no DC DS)
                        fixUrisAndLibs(_originalViewNode, _data.getDesignerProject(), addedURI, addedLib, urisAdded, libsAdded);
                        return true;
                    } else {
                        // With no existing this.data, the new one becomes the first child of the
                        // view, or its only child if the view is empty.
                        NodeList nl = _originalViewNode.getChildNodes();
                        if( nl != null && nl.getLength() > 0 ) {
                            _originalViewNode.insertBefore( newThisDataNode, nl.item(0) );
                        } else {
                            _originalViewNode.appendChild( newThisDataNode );
                        }
                        FormModelUtil.formatNode(_originalViewNode, null );
                        // Now we deal with the fact that we may have added a namespace or jar file.  If we did not add these
                        // before since they were already provided and in they are now not referenced, then remove them.
                        // If we aren't displaying these, then our binding must be different (e.g. no DC DS)
                        fixUrisAndLibs(_originalViewNode, _data.getDesignerProject(), addedURI, addedLib, urisAdded, libsAdded);
                        return true;
                    }
                }
            } else if(StringUtil.equals( "dataContexts", memberType )) {
                
                // Copy the dsPanel this.dataContexts into the current view
                Element newThisDataContextsNode = null;
                NodeList thisDataContextsList = DOMUtil.getChildElementsByTagNameNS((Element)_viewElement, "http://www.ibm.com/xsp/core", "this.dataContexts");
                if( thisDataContextsList != null && thisDataContextsList.getLength() > 0 ) {
                    newThisDataContextsNode = (Element)thisDataContextsList.item(0);
                }
                if( newThisDataContextsNode != null && _originalViewNode != null ) {
                    // Set the DSVar to the new datasource var name
                    if( dsDataNode.getDataProvider().getParentObject() instanceof Element ) {
                        _newDSVar = DOMUtil.getAttributeValue( (Element)dsDataNode.getDataProvider().getParentObject(), "var" );
                        // A data context with no "var" falls back to its "requestVar".
                        if ( StringUtil.isEmpty(_newDSVar) ) {
                            _newDSVar = DOMUtil.getAttributeValue( (Element)dsDataNode.getDataProvider().getParentObject(), "requestVar" );
                        }
                    }
                    if( _originalThisDataContextsNode != null ) {
                        // The new node takes the old one's place, so its position among the view's
                        // children is kept.
                        _originalThisDataContextsNode.getParentNode().replaceChild( newThisDataContextsNode,  _originalThisDataContextsNode );
                        if( newThisDataContextsNode.getParentNode() != null ) {
                            FormModelUtil.formatNode(newThisDataContextsNode.getParentNode(), null );
                        }
                        // Now we deal with the fact that we may have added a namespace or jar file.  If we did not add these
                        // before since they were already provided and in they are now not referenced, then remove them.
                        // If we aren't displaying these, then our binding must be different (e.g. no DC DS)
                        fixUrisAndLibs(_originalViewNode, _data.getDesignerProject(), addedURI, addedLib, urisAdded, libsAdded);
                        return true;
                    } else {
                        // With no existing this.dataContexts, the new one becomes the first child
                        // of the view, or its only child if the view is empty.
                        NodeList nl = _originalViewNode.getChildNodes();
                        if( nl != null && nl.getLength() > 0 ) {
                            _originalViewNode.insertBefore( newThisDataContextsNode, nl.item(0) );
                        } else {
                            _originalViewNode.appendChild( newThisDataContextsNode );
                        }
                        FormModelUtil.formatNode(_originalViewNode, null );
                        // Now we deal with the fact that we may have added a namespace or jar file.  If we did not add these
                        // before since they were already provided and in they are now not referenced, then remove them.
                        // If we aren't displaying these, then our binding must be different (e.g. no DC DS)
                        fixUrisAndLibs(_originalViewNode, _data.getDesignerProject(), addedURI, addedLib, urisAdded, libsAdded);
                        return true;
                    }
                }
            }
        }
        // Something went wrong, so don't do anything
        return false;
    }


    /**
     * Keeps the namespace and library used by the chosen data source. Any other libraries the
     * panel added are removed from xsp.properties.
     */
    private void fixUrisAndLibs(Node currentViewElement, DesignerProject designerProject, String addedURI, String addedLib, ArrayList<String> urisAdded, ArrayList<String> libsAdded) {
        // We have a new lib we imported, need to make sure dependency is compatible with the usage
        if( addedURI != null ) {
            // No longer using this URI, if was added, then remove it
            if( urisAdded != null ) {
                // The URI in use is taken out of the added list. Its namespace is then declared on
                // the page with the library's first default prefix.
                urisAdded.remove(addedURI);
            }
            FacesDefinition fd = _comp.getFacesDef();
            
            if( fd != null ) {
                final String facesLib = RegistryUtil.getLibrary(fd).getFirstDefaultPrefix();
                XPagesDOMUtil.ensureNamespaceDeclaration( currentViewElement.getOwnerDocument(), addedURI, facesLib );
            }
        }
        // Nothing is written to xsp.properties unless the panel added at least one library.
        if( libsAdded != null && !libsAdded.isEmpty() ) {
            // No longer using this lib, if was added, then remove it
            if( addedLib != null ) {
                // The library the new data source uses stays a dependency. Only the remaining
                // added ones are removed.
                libsAdded.remove(addedLib);
            }
            // Now remove them from the xsp.properties (probably a better way to do this, but ok for now
            // first see if someone else is holding open the XSP properties editor page and grab that
            // to avoid possible file sync problems
            IWorkbench workbench = PlatformUI.getWorkbench();
            IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
            IWorkbenchPage page = null;
            if( window != null ) {
                page = window.getActivePage();
                if( page != null ) {
                    IEditorReference[] editors = page.getEditorReferences();
                    if( editors != null ) {
                        for( IEditorReference ref : editors ) {
                            // An open xsp.properties editor for the same project holds its own
                            // copy of the data. Writing the file here could go out of sync with
                            // it, so the method returns without saving.
                            if( StringUtil.equals(ref.getId(),"com.ibm.xsp.extlib.designer.xspprops.editor") && ref.getEditor(false) != null ) {
                                IFile dupe;
                                try {
                                    dupe = (IFile)ref.getEditorInput().getAdapter(IFile.class);
                                    if( dupe != null && dupe.getProject() != null && dupe.getProject().equals( _data.getDesignerProject().getProject() ))  {
                                        // Data from the XSPProperties editor will be used instead of the xsp.prperties file and that will have any changes found here 
                                        return;
                                    }
                                } catch (PartInitException e) {
                                    // A failed editor input is logged, and the search goes on to
                                    // the next editor.
                                    if(DesignerLoggerAdapter.XPAGES_LOG.isErrorEnabled()) {
                                        DesignerLoggerAdapter.XPAGES_LOG.errorp("XPagesDOMUtil", "findGlobalDefAndAddDependency", e, //$NON-NLS-1$ //$NON-NLS-2$
                                                ResourceHandler.getLoggingString("err.XPagesDOMUtil.Failedtogetinputfromxspproperties"), new Object[0]); //$NON-NLS-1$
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reads the project's xsp.properties from disk, then saves it after removing each
            // leftover library.
            XSPProperties props = new XSPProperties((IDominoDesignerProject)_data.getDesignerProject());
            for( String jar : libsAdded) {
                props.removeDependencies(jar);
            }
            props.save();
        }
    }
    
    @Override
    protected Point getInitialSize()
    {
        Point size = super.getInitialSize();
        // The height is fixed at 240 pixels, and the default width is kept.
        size.y = 240;
        return size;
    }
    
    protected boolean useScrollableContents() {
        return false;
    }


    protected boolean needsProgressMonitor() {
        return false;
    }


    @Override
    protected Control createButtonBar(Composite parent) {
        Control ctrl = super.createButtonBar(parent);
        // OK starts disabled and stays so until a data source is picked.
        Button btn = getButton(IDialogConstants.OK_ID);
        btn.setEnabled(false);
        return ctrl;
    }


    @Override
    protected void validateDialog()
    {
        // Validation runs only once the dialog is dirty, so the initial validation pass cannot
        // enable OK before a selection.
        if (isDirty())
            super.validateDialog();
    }
}
