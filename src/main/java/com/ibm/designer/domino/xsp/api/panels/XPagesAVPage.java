package com.ibm.designer.domino.xsp.api.panels;

import com.ibm.commons.iloader.node.DataNode;
import com.ibm.commons.iloader.node.views.DataNodeBinding;
import com.ibm.commons.swt.SWTACCUtils;
import com.ibm.commons.swt.SWTLayoutUtils;
import com.ibm.commons.swt.SWTUtils;
import com.ibm.commons.swt.data.layouts.PropLayout;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.xsp.internal.panels.attrview.AVUtils;
import com.ibm.etools.attrview.sdk.AVFolder;
import com.ibm.etools.xve.attrview.XVEAVPage;
import com.ibm.xsp.registry.FacesRegistry;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.w3c.dom.Node;

/**
 *  Base class for drawing controls in the attributesView for a specific component.
 *  This is the FacesAVPage extension used throughout XPages to draw panels for 
 *  various Faces objects.
 */
public abstract class XPagesAVPage extends XVEAVPage {

	private Node node;
	/**
	 * Pages are lazily created by default; the folder disposes them when their tab is left.
	 */
	private boolean lazyCreated = true;
	private boolean indented = false;
	private String helpId = null;
	
	 private Control contents;	 	
	  
	public XPagesAVPage(AVFolder folder){
		this(folder, "");
	}
	
	public XPagesAVPage(AVFolder folder, String text){
		this(folder, text, null);
	}
	
	public XPagesAVPage(AVFolder folder, String text, Image image){
		super(text);
		setFolder(folder);
		setImage(image);
	}
	
	/**
	 * The node in the model represented by the panel 
	 * @param newNode
	 */
	public void setNode( Node newNode ){
		node = newNode;
	}
	
	@Override
	public void dispose(){

		Image image = getImage();
		// Disposing the page also disposes its image, so an image passed in must not be shared
		// with other widgets.
		if( image != null && !image.isDisposed() ){
			image.dispose();
			setImage(null);
		}
		
		if (contents != null   && !contents.isDisposed()) {
			contents.dispose();
			contents = null;
		}
		
		super.dispose();
	}
	
	/**
	 * Dispose this page if it is lazyRendered
	 */
	public void lazyDispose(){
		// The page is fully disposed; it is re-created when its tab is shown again.
		if( lazyCreated ){
			dispose();
		}
	}

	/**
	 * @return the designer project for the active page being edited.  
	 */
	protected DesignerProject getDesignerProject(){
        return (DesignerProject)(getFolder() == null ? null :  AVUtils.getDesignerProject( getFolder().getAttributesView() ));
	}
	
	/**
	 * @return the facesRegistry for the designerProject for the active page being edited.
	 */
	protected FacesRegistry getFacesRegistry(){
		return AVUtils.getFacesRegistry( getFolder() );
	}
	
	//TODO Consider changing this from final to a can't override / do your work in create contents.
    protected final void create() {
        // Contents go into a fresh child composite, and the parent layout is reset to a single
        // column with no margin.
        Composite actualParent = new Composite(getPageContainer(), SWT.NONE);
        actualParent.setLayout(SWTLayoutUtils.createLayoutNoMarginNoSpacing(1));
        actualParent.setLayoutData(SWTLayoutUtils.createGDFill());
        actualParent.getParent().setLayout(SWTLayoutUtils.createLayoutNoMarginNoSpacing(1));
         
    	// When the folder has shared a data node, the page gets a binding to it so its controls
    	// edit the selected node.
    	DataNode rootNode = (DataNode)getFolder().getAttributesView().getData("com.ibm.commons.ui.datanode");
    	if( rootNode != null ){
    		DataNodeBinding binding = new DataNodeBinding(rootNode);
    		actualParent.setData("com.ibm.commons.ui.datanode", binding);
    	}
                
        contents = createPanelContents(actualParent);
        // Fill layout data is only applied when the returned control is a Composite; other
        // controls keep their own.
        if (contents instanceof Composite) {
        	contents.setLayoutData(SWTLayoutUtils.createGDFill());
        }
        
        if(contents != null){
        	SWTUtils.setBackgroundColor(contents);
        	if( (Object)contents instanceof PropLayout )
        		((PropLayout)(Object)contents).panelCreated(); //apply layout adjustments after test.
        }
        // Stores the project on the page container so child controls can find it.
        getPageContainer().setData("com.ibm.workplace.designer.attributes.designer.project", getDesignerProject());
        SWTACCUtils.installKeyboardMover(actualParent);
    }
	
	/**
	 * Child of FacesAVPage must implement this method
	 * @param parent - the parent composite.
	 * @return
	 */
	protected abstract Control createPanelContents(Composite parent);
	
	/**
	 * The node in the model represented by the panel
	 * @return
	 */
	protected Node getFacesNode(){
		return node;
	}
	
	public boolean isIndented() {
		return indented;
	}

	public void setIndented(boolean indented) {
		this.indented = indented;
	}

	public boolean isLazyCreated() {
		return lazyCreated;
	}

	public void setLazyCreated(boolean lazyCreated) {
		this.lazyCreated = lazyCreated;
	}
		
	/**
	 * Set the helpId for this page.  If set, the helpId defined here must be used
	 * rather than the helpId that is defined in the XPagesPanelDescriptor class.
	 * 
	 * @param newHelpId
	 */	
	public void setHelpId( String newHelpId ){
		helpId = newHelpId;
	}
	
	@Override
	public String getHelpId(){
		// A non-empty helpId set here wins; an empty string falls back to the superclass help ID.
		if ( StringUtil.isNotEmpty(helpId)) { 
			return helpId;
		}
		return super.getHelpId();
	}

}
