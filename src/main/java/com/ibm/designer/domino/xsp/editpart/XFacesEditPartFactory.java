/*
 * Chooses which GEF edit part to build for each model object in the visual XPages editor by trying
 * a fixed series of cases and returning at the first one that matches. Callback controls inside an
 * embedded document come first. Next come custom controls that have a designer extension, then any
 * factory registered in XFacesEditPartFactoryRegistry for the element's XPagesKey, then components
 * that yield non-empty render markup, then a `this.resources` element whose visualization is
 * turned off by a preference. Otherwise the chained factory decides, and a plain ElementEditPart
 * it returns is swapped for a FormElementEditPart. The registry-based cases need both a DOM node
 * and a project found through the context's viewer, and are skipped when either is missing.
 */
package com.ibm.designer.domino.xsp.editpart;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.preferences.DominoPreferenceManager;
import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.designer.domino.xsp.api.visual.AbstractVisualizationFactory;
import com.ibm.designer.domino.xsp.api.visual.MarkupVisualizationRegistry;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.registry.ComponentDesignerExtension;
import com.ibm.designer.domino.xsp.registry.DesignerExtensionUtil;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.etools.xve.editpart.ElementEditPart;
import com.ibm.etools.xve.editpart.NodeWrapper;
import com.ibm.etools.xve.editpart.XVENodeEditPart;
import com.ibm.xsp.registry.FacesComponentDefinition;
import com.ibm.xsp.registry.FacesCompositeComponentDefinition;
import com.ibm.xsp.registry.FacesLibraryFragment;
import com.ibm.xsp.registry.FacesRegistry;
import com.ibm.xsp.registry.FacesSharableRegistry;
import com.ibm.xsp.registry.RegistryUtil;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.GraphicalViewer;
import org.w3c.dom.Node;

public class XFacesEditPartFactory implements EditPartFactory {
    /**
     * Factory consulted last; when it is null, models that no earlier case handles get a null edit
     * part.
     */
    private EditPartFactory _chainedFactory = null;
    
    public XFacesEditPartFactory(EditPartFactory factory) {
        _chainedFactory  = factory;
    }

	/**
	 * Earlier checks take priority: a custom control with a designer extension gets a
	 * custom-rendering part even if a factory is registered for its key.
	 */
	public EditPart createEditPart(EditPart context, Object model) {
        if (isEmbeddedCallbackControl(context, model)) {
            EditPart editPart = new CallbackEditPart();
            editPart.setModel(model);
            return editPart;
        }
        
        // The node can be null for models not backed by DOM, and then the key stays null. In that
        // case every later case except the chained factory is skipped.
        Node node = EditorUtils.getNodeForModel(model);
        XPagesKey key = null;
        if (node != null) {
        	key = new XPagesKey(node);
        }
        
		IDominoDesignerProject project = getProject(node, context);
		
		if (node != null && project != null) {
			FacesCompositeComponentDefinition ccdef = FormModelUtil.getCustomControlDef(node, project);
			if (ccdef != null && DesignerExtensionUtil.getComponentExtension(ccdef) != null) {
				EditPart editPart;
				// -1 stands for an unknown registry type, when there is no library file or the
				// registry is not sharable; it selects CCCustomRenderingElementEditPart.
				int ccType = -1;
				FacesLibraryFragment lib = ccdef.getFile();
				if (lib != null) {
					FacesRegistry registry = RegistryUtil.getRegistry(lib);
					if (registry instanceof FacesSharableRegistry) {
						FacesSharableRegistry ccRegistry = (FacesSharableRegistry) registry;
						ccType = ccRegistry.getRegistryType();
					}
				}
				// registry type 1 uses the plain custom rendering edit part
				if (ccType == 1) {
					editPart = new CustomRenderingElementEditPart();
				} else {
					editPart = new CCCustomRenderingElementEditPart();
				}
				editPart.setModel(model);
				return editPart;
			}
		}

		if (key != null) {
        	// A registered factory takes over creation completely; its result, even null, is
        	// returned without trying the later cases.
        	EditPartFactory factory =  XFacesEditPartFactoryRegistry.getInstance().getEditPartFactory(key);
        	if(factory != null) {
        		return factory.createEditPart(context, model);
        	}
        }		
		
		if (node != null && project != null) {
			FacesComponentDefinition cdef = project.getFacesRegistry().findComponent(node.getNamespaceURI(), node.getLocalName());
			if (cdef != null) {
				// The key is non-null here because the node is non-null.
				AbstractVisualizationFactory visualizationFactory = MarkupVisualizationRegistry.getInstance().getFactory(key);
                String xspMarkup = null;
                // Visualization-factory markup is used only when custom visuals are allowed and a
                // factory exists; otherwise the component's designer extension supplies the
                // markup. The markup only decides the choice here and is not handed to the edit
                // part.
                if(MarkupVisualizationRegistry.isCustomVisualAllowed() && visualizationFactory != null) {
            		xspMarkup = visualizationFactory.getFullXSPMarkupForControl(node, project.getFacesRegistry());
            	} else {
    				ComponentDesignerExtension cde = DesignerExtensionUtil.getComponentExtension(cdef);
            		if (cde != null) {
            			xspMarkup = cde.getRenderMarkup();				
            		} 
            	}
            	if (StringUtil.isNotEmpty(xspMarkup)) {
            		EditPart editPart = new CustomRenderingElementEditPart();
    				editPart.setModel(model);
    				return editPart;
            	}
            }
		}
		
		// Only a `this.resources` element directly under a core `view` element is affected, and
		// only when the disable-visualization preference is true (it defaults to false); otherwise
		// control falls through to the chained factory.
		if (node != null && StringUtil.equals(node.getLocalName(),"this.resources")) {
			Node parentNode = node.getParentNode();
			if (parentNode != null && StringUtil.equals(parentNode.getLocalName(),"view") && StringUtil.equals(parentNode.getNamespaceURI(),"http://www.ibm.com/xsp/core")) {
				boolean pref = DominoPreferenceManager.getInstance().getBooleanValue("domino.prefs.editor.xsp.editor.disable.resource.vizualization", false);
				if (pref) {
					EditPart editPart = new IgnoredResourcesElementEditPart();
					editPart.setModel(model);
					return editPart;
				}
			}
		}
		
		EditPart editPart = null;
		if(_chainedFactory != null) {
			editPart = _chainedFactory.createEditPart(context, model);
			// The exact class is compared, so subclasses of ElementEditPart come back unchanged;
			// only a plain ElementEditPart is discarded and replaced.
			if (editPart != null && editPart.getClass().equals(ElementEditPart.class)) {
				editPart = new FormElementEditPart();
				editPart.setModel(model);
				return editPart;
			}
		}
		return editPart;
	}

	/**
	 * True only when the context is an XVENodeEditPart inside an embedded document and the model,
	 * unwrapped from a Node or NodeWrapper, is a callback control.
	 */
	private boolean isEmbeddedCallbackControl(EditPart context, Object model) {
        Node node = null;
        if (model instanceof Node) {
        	node = (Node)model;
        } else if (model instanceof NodeWrapper) {
        	node = ((NodeWrapper)model).getNode();
        }
        if (context instanceof XVENodeEditPart) {
            if (((XVENodeEditPart)context).isEmbeddedDocument() && FormModelUtil.isCallbackControl(node)) {
               return true;
            }
        }
		return false;
	}

	/**
	 * Returns null when the context or node is null, when the viewer is not a GraphicalViewer, or
	 * when EditorUtils finds no project.
	 */
	private IDominoDesignerProject getProject(Node node, EditPart context) {
        if (context != null && node != null) {
	        EditPartViewer viewer = context.getViewer();
	        if (viewer instanceof GraphicalViewer) {
	        	GraphicalViewer graphicalViewer = (GraphicalViewer)viewer;
	        	if (graphicalViewer != null) {
	        		IDominoDesignerProject designerProject = EditorUtils.getDesignerProject(graphicalViewer);
	       			if (designerProject != null) {
	               		return designerProject;
	       			}
	            }
	        }
        }
        return null;
	}

}
