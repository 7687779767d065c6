/*
 * Decides which nodes in the XPages visual editor are shown in a separate sub-view instead of
 * inline, and builds the link info that tells the viewer what to load there. Nodes are matched in
 * this order: extension-point matches from the superclass, custom control definitions, known
 * components that have markup to render, and include tags. Each kind gets its own link info. A
 * custom control uses its composite file as the URI. A component with markup gets a generated URI
 * and an empty source. An include uses its pageName, or a placeholder page when that name is
 * computed. The generated URIs share one counter held by the contribution.
 */
package com.ibm.designer.domino.xsp.submodel;

import com.ibm.commons.swt.util.ComputedValueUtils;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.designer.domino.xsp.api.visual.AbstractVisualizationFactory;
import com.ibm.designer.domino.xsp.api.visual.MarkupVisualizationRegistry;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.registry.ComponentDesignerExtension;
import com.ibm.designer.domino.xsp.registry.DesignerExtensionUtil;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.etools.xve.viewer.ViewNode;
import com.ibm.etools.xve.viewer.XMLGraphicalViewer;
import com.ibm.etools.xve.viewer.internal.extensions.ExtensibleSubModelContribution;
import com.ibm.etools.xve.viewer.internal.extensions.SubModelContributionRegistry;
import com.ibm.etools.xve.viewer.submodel.AbstractSubModelLinkInfo;
import com.ibm.etools.xve.viewer.submodel.SubModelLinkInfo;
import com.ibm.xsp.registry.FacesComponentDefinition;
import com.ibm.xsp.registry.FacesCompositeComponentDefinition;
import com.ibm.xsp.registry.FacesLibraryFragment;
import com.ibm.xsp.registry.FacesRegistry;
import com.ibm.xsp.registry.FacesSharableRegistry;
import com.ibm.xsp.registry.RegistryUtil;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.GraphicalViewer;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CcSubModelContribution extends ExtensibleSubModelContribution{

	/**
	 * Shared by every ControlSubModelLinkInfo this contribution creates and incremented on each
	 * getRawURI call, never reset, so each call yields a new URI.
	 */
	private int idCount = 0;
	
	/**
	 * XSP page source with one centered italic div. IncludeSubModelLinkInfo.getSource fills {0}
	 * with a localized message when the included page name is computed.
	 */
	private static final String COMPUTED_PAGE_FORMAT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" //$NON-NLS-1$
		 + "<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\">" //$NON-NLS-1$		
		 + "<xp:div style=\"text-align:center;font-style:italic\">{0}</xp:div>" //$NON-NLS-1$
		 + "</xp:view>"; //$NON-NLS-1$
	
	
	/**
	 * Link info for a custom control; the sub-view loads the composite file named by the control's
	 * definition.
	 */
	class CcSubModelLinkInfo extends AbstractSubModelLinkInfo {
	
		private Node _node;
		private FacesCompositeComponentDefinition _def;
		
		CcSubModelLinkInfo(Node node, FacesCompositeComponentDefinition def) {
			// Both values are needed later by getRawURI and getTagName, so a missing one fails
			// here at construction rather than on first use.
			if ((node == null) || (def == null)) {
				throw new NullPointerException();
			}
			_node = node;
			_def = def;
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.etools.xve.viewer.submodel.SubModelLinkInfo#getRawURI()
		 */
		public String getRawURI() {
			return _def.getCompositeFile();
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.etools.xve.viewer.submodel.SubModelLinkInfo#getTagName()
		 */
		public String getTagName() {
			return _node.getLocalName();
		}
	}
	
	/**
	 * This is used to generate a dummy link info for the control model so that it it is put into a subview and not rendered in the main view with markup
	 *
	 */
	class ControlSubModelLinkInfo extends AbstractSubModelLinkInfo {
		
		private Node _node;
		private FacesComponentDefinition _def;
		
		/**
		 * As with CcSubModelLinkInfo, both node and definition are required and checked up front.
		 */
		ControlSubModelLinkInfo(Node node, FacesComponentDefinition def) {
			if ((node == null) || (def == null)) {
				throw new NullPointerException();
			}
			_node = node;
			_def = def;
		}

		/* (non-Javadoc)
		 * @see com.ibm.etools.xve.viewer.submodel.SubModelLinkInfo#getRawURI()
		 */
		public String getRawURI() {
			// The counter rises before the URI is built, so the first call on a node named "box"
			// returns "box1" and a later call returns "box2" or higher.
			idCount++;			
			String at = null;
			String id = _node.getLocalName();
			if(StringUtil.isNotEmpty(id)) {
				at = id + idCount;
			}
			// With a null or empty local name, at is still null here, so only the number is used,
			// for example "3".
			if( StringUtil.isEmpty(at) ) {
				at = "" + idCount; //$NON-NLS-1$
			}
			
			return at;
		}

		/* (non-Javadoc)
		 * @see com.ibm.etools.xve.viewer.submodel.SubModelLinkInfo#getTagName()
		 */
		public String getTagName() {
			return _node.getLocalName();
		}

		
		
		/**
		 * An empty source is returned instead of the inherited one.
		 */
		public String getSource(){
			return ""; //$NON-NLS-1$
		}
	}
	
	
	
	/**
	 * Link info for an include node, using its pageName attribute as the URI.
	 */
	class IncludeSubModelLinkInfo extends AbstractSubModelLinkInfo
	{
			
		private Node ourNode = null;
		
		IncludeSubModelLinkInfo(Node node){
			if((node == null)) {
				throw new NullPointerException();
			}
			ourNode = node;
		}
		
		/**
		 * A node that is not an Element yields null. A computed pageName cannot be resolved at
		 * design time, so every such include gets the same fixed marker URI.
		 */
		public String getRawURI() {	
			String att = null;
			if(ourNode instanceof Element){
				att = FormModelUtil.getAttribute((Element) ourNode, "pageName");
				if(ComputedValueUtils.isStringComputed(att)){
					return "_computed_page"; //$NON-NLS-1$
				}
			}
			
			return att;
			
		}
		
		public String getTagName() {
			return "include"; //$NON-NLS-1$
		}
		
		public String getSource(){
			// Only a computed pageName gets the placeholder page built from COMPUTED_PAGE_FORMAT;
			// all other includes use the inherited source.
			if(ourNode instanceof Element){
				String att = FormModelUtil.getAttribute((Element) ourNode, "pageName");
				if(ComputedValueUtils.isStringComputed(att)){
					final String content = StringUtil.format(COMPUTED_PAGE_FORMAT, new Object[] {ResourceHandler.getString("CcSubModelContribution.ComputedPage")});
					return content;
				}				
			}
			return super.getSource();
		}
	}
	

	public CcSubModelContribution(SubModelContributionRegistry registry,
			String[] args) {
		super(registry, args);
		
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.etools.xve.viewer.internal.extensions.ExtensibleSubModelContribution#canContribute(org.w3c.dom.Node, com.ibm.etools.xve.viewer.ViewNode)
	 */
	public boolean canContribute(Node topNode, ViewNode node) {	
		// the super implements extension point matches
		boolean result = super.canContribute(topNode, node);

		// The fallback checks run only when the superclass did not match and a node is present,
		// and they stop at the first kind that matches.
		if (!result && (topNode != null)) {
			
			result = getCustomControlDef(topNode, node) != null;
			
			if (!result) {
				result = getUnknownControlWithMarkup(topNode, node) != null;
			}
			
			if(!result){
				if(FormModelUtil.isXFacesNodeNamed(topNode, "include")){
					result = true;
				}
			}			
		}
		
		return result;		
	}
	
	/**
	 * Tries the same kinds in the same order as canContribute, creating the link info type that
	 * fits the first match.
	 */
	public SubModelLinkInfo getLinkInfo(Node topNode, ViewNode node) {	
		// the super implements extension point matches
		SubModelLinkInfo result = super.getLinkInfo(topNode, node);

		if (result == null) {
			
			FacesCompositeComponentDefinition ccDef = getCustomControlDef(topNode, node);
			if(ccDef != null){
				
				// Stays -1 when the definition has no file or its registry is not sharable, and
				// that leads to a CcSubModelLinkInfo.
				int registryType = -1;
				FacesLibraryFragment fragment = ccDef.getFile();
				if(fragment != null){
					FacesRegistry ccregistry = RegistryUtil.getRegistry(fragment);
					if(ccregistry instanceof FacesSharableRegistry){
						registryType = ((FacesSharableRegistry) ccregistry).getRegistryType();
					}
				}			
				
				// Only a registry type of 1 gives the generated-URI ControlSubModelLinkInfo; any
				// other value uses the composite file through CcSubModelLinkInfo.
				if(registryType == 1){	
					result = new ControlSubModelLinkInfo(topNode, ccDef);
				}else{
					result = new CcSubModelLinkInfo(topNode, ccDef);				
				}
			}
			
			if(result == null){
				FacesComponentDefinition def = getUnknownControlWithMarkup(topNode, node);
				if(def != null){
					result = new ControlSubModelLinkInfo(topNode, def);
				}
			}
			
			if(result == null){				
				if(FormModelUtil.isXFacesNodeNamed(topNode, "include")){
					result = new IncludeSubModelLinkInfo(topNode);
				}
			}
			
			
		}
		
		return result;	
	}

	/**
	 * Resolves the definition through the viewer that belongs to the view node.
	 */
	protected FacesCompositeComponentDefinition getCustomControlDef(Node node, ViewNode viewNode) {
		XMLGraphicalViewer viewer = viewNode.getXMLGrapicalViewer();
		FacesCompositeComponentDefinition def = FormModelUtil.getCustomControlDef(node, viewer);
		return def;
	}
	
	
	/**
	 * Returns the component definition only when the project's faces registry knows the node's
	 * namespace and local name and that component has non-empty markup to render. Otherwise,
	 * including a null viewer, node or project, it returns null.
	 */
	protected FacesComponentDefinition getUnknownControlWithMarkup(Node node, ViewNode viewNode) {
		
		XMLGraphicalViewer viewer = viewNode.getXMLGrapicalViewer();
		if (viewer != null) {
			IDominoDesignerProject prj = EditorUtils.getDesignerProject(viewer);
			if (node != null && prj != null) {
				
				FacesComponentDefinition compDef = prj.getFacesRegistry().findComponent(
						node.getNamespaceURI(), node.getLocalName());
				if (compDef != null) {
					
					XPagesKey key = new XPagesKey( node );
					AbstractVisualizationFactory factory = MarkupVisualizationRegistry.getInstance().getFactory( key );
					String renderMarkup = null;
					// A registered visualization factory supplies the markup only when custom
					// visuals are allowed. Otherwise the render markup comes from the component's
					// designer extension, if it has one.
					if (!MarkupVisualizationRegistry.isCustomVisualAllowed() || factory == null) {
						ComponentDesignerExtension compDesExt = DesignerExtensionUtil
								.getComponentExtension(compDef);
						if (compDesExt != null) {
							renderMarkup = compDesExt.getRenderMarkup();
						}
					}
					else {
						renderMarkup = factory.getFullXSPMarkupForControl( node, prj.getFacesRegistry() );						
					}					
					
					// only controls that have markup to render are put into a subview
					if(StringUtil.isNotEmpty(renderMarkup)) {
						return compDef;
					}
				}
			}
		}
		
		return null;
	}


	/**
	 * Finds the Designer project through the edit part's viewer, and returns null if the part or
	 * model is null or the viewer is not a GraphicalViewer.
	 */
	private IDominoDesignerProject getProject(final Node model, EditPart part) {
		IDominoDesignerProject prj = null;
		if (part != null && model != null) {
			final EditPartViewer viewer = part.getViewer();
			if (viewer instanceof GraphicalViewer) {
				final GraphicalViewer graphicViewer = (GraphicalViewer) viewer;
				if (graphicViewer != null) {
					prj = EditorUtils.getDesignerProject(graphicViewer);
				}
			}
		}
		return prj;
	}
	
	
	

	
}
