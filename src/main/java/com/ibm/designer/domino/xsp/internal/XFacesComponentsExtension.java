package com.ibm.designer.domino.xsp.internal;

import com.ibm.commons.swt.util.registry.RegistryUtil;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.api.panels.IPanelsFactory;
import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.designer.domino.xsp.editor.properties.api.ControlProperties;
import com.ibm.designer.domino.xsp.internal.api.controls.CategoryDescriptor;
import com.ibm.designer.domino.xsp.internal.api.controls.ControlDescriptor;
import com.ibm.designer.domino.xsp.palette.IXFacesActionContributor;
import com.ibm.designer.domino.xsp.palette.XFacesPaletteActionRegistry;
import com.ibm.designer.domino.xsp.style.factory.XFacesStyleRegistry;
import com.ibm.etools.xve.palette.PaletteDrawerInfo;
import com.ibm.etools.xve.renderer.figures.FigureFactory;
import com.ibm.etools.xve.renderer.layout.LayoutManagerFactory;
import com.ibm.etools.xve.renderer.painter.PainterFactory;
import com.ibm.etools.xve.renderer.style.StyleClassProvider;
import com.ibm.etools.xve.selection.handlers.SelectionHandlerFactory;
import com.ibm.etools.xve.viewer.EditPolicyFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.gef.EditPartFactory;

/**
 * Model of a components extension, built from its configuration element.
 *
 */
public class XFacesComponentsExtension extends CategoryDescriptor implements IComponentsConstants {

    private ControlProperties _controlProperties;               // The control properties factory
    private EditPartFactory _editPartFactory;                   // The edit part factory
    private PaletteDrawerInfo _drawerInfo;                   // Information about the palette drawer
    private String _id;                                         // The extension unique identifier
    private EditPolicyFactory _editPolicyFactory;				// The edit policy factory
    private FigureFactory _figureFactory;                       // The figure factory
    private LayoutManagerFactory _layoutManagerFactory;         // The layout manager factory.
    private String _namespaceUri = null;                        // The namespace URI of the components
    private PainterFactory _painterFactory;                     // The painter factory
    private String _paletteCategoryId = null;					// The category ID of the palette
    private IPanelsFactory _panelsFactory;						// The panels factory
    private SelectionHandlerFactory _selectionHandler;           // The selection handler factory

    // The list of components
    private List<ControlDescriptor> _xfacesComponentsList = new ArrayList<ControlDescriptor>();

    private boolean _neverShowInPalette;
    
    private static final String XP_CORE_CONTROLS_DRAWER 
                                    = "com.ibm.workplace.designer.xfaces.core";
    private static final String XP_CONTAINER_CONTROLS_DRAWER 
                                    = "com.ibm.workplace.designer.xfaces.containers";

    /**
     * Constructor.
     *
     * @param id  The identifier of the extension
     */
    public XFacesComponentsExtension(String id) {
        // Only the id is set here. All other state stays null or false until
        // loadConfigurationElement runs.
        _id = id;
    }

    /**
     * Get the identifier of the components extension.
     *
     * @return  The identifier of the components extension.
     */
    public String getCategoryId() {
        return _id;
    }

    /**
     * Get the control properties factory.
     *
     * @return  The control properties factory.
     */
    public ControlProperties getControlProperties() {
        return _controlProperties;
    }

	/**
	 * Get the edit policy factory.
	 *
	 * @return The edit policy factory.
	 */
	public EditPolicyFactory getEditPolicyFactory() {
		return _editPolicyFactory;
	}

    /**
     * Get the edit part factory.
     *
     * @return  The edit part factory.
     */
    public EditPartFactory getEditPartFactory() {
        return _editPartFactory;
    }

    /**
     * Get the figure factory.
     *
     * @return  The figure factory.
     */
    public FigureFactory getFigureFactory() {
        return _figureFactory;
    }
    
    /**
     * Get the layout manager factory.
     *
     * @return  The layout manager factory.
     */
    public LayoutManagerFactory getLayoutManagerFactory() {
        return _layoutManagerFactory;
    }

    /**
     * Get the namespace URI of the components.
     *
     * @return  The namespace URI of the components.
     */
    public String getNamespaceUri() {
        return _namespaceUri;
    }

    /**
     * Get the painter factory.
     *
     * @return  The painter factory.
     */
    public PainterFactory getPainterFactory() {
        return _painterFactory;
    }

    /**
     * Get the panels factory.
     *
     * @return  The panels factory.
     */
    public IPanelsFactory getPanelsFactory() {
        return _panelsFactory;
    }

    /**
     * Get the selection handler factory.
     *
     * @return  The selection handler factory.
     */
    public SelectionHandlerFactory getSelectionHandlerFactory() {
        return _selectionHandler;
    }

    public boolean neverShowInPalette() {
        return _neverShowInPalette;
    }
    
    /**
     * Load the modeler from the specified configuration element.
     *
     * @param   element  The configuration element.
     */
    protected void loadConfigurationElement(IConfigurationElement element, List<XPagesKey> xpagesComponentKeys) {

        // Get the namespace URI of the components
        _namespaceUri = element.getAttribute("schemaUri");

        // Get the panels factory
        _panelsFactory = XFacesComponentsExtensionUtil.readPanelFactory(element);
        
        // Get the style class provider
        StyleClassProvider styleClassProvider = readStyleClassProvider(element);
        
        // Get the painter factory
        _painterFactory = XFacesComponentsExtensionUtil.readPainterFactory(element);

        // Get the figure factory
        _figureFactory = XFacesComponentsExtensionUtil.readFigureFactory(element);

        // Get the layout manager factory
        _layoutManagerFactory = XFacesComponentsExtensionUtil.readLayoutManagerFactory(element);

        // Get the control properties factory
        _controlProperties = XFacesComponentsExtensionUtil.readControlProperties(element);
        
        // Each factory read here can be null. Components fall back to these values only for the
        // factories they do not declare themselves.
        _editPolicyFactory = XFacesComponentsExtensionUtil.readEditPolicyFactory(element);
        // Get the selection handler factory
        _selectionHandler = XFacesComponentsExtensionUtil.readSelectionHandlerFactory(element);
        // Get the edit part factory
        _editPartFactory = XFacesComponentsExtensionUtil.readEditPartFactory(element);
        // The extension-wide flag. A component reads it only when it has no neverShowInPalette
        // attribute of its own.
        _neverShowInPalette = RegistryUtil.getBooleanAttribute(element, "neverShowInPalette");

        // Null until a paletteInfo child is seen. Components listed before paletteInfo are
        // registered with a null contributor, so paletteInfo should come first.
        IXFacesActionContributor actionContributor = null; 
        XFacesPaletteActionRegistry actionContributorRegistry = 
                    XFacesPaletteActionRegistry.getInstance();

        // Load the content of the document
        IConfigurationElement[] children = element.getChildren();

        // Children are processed in document order, and components capture _paletteCategoryId and
        // actionContributor as they stand at that point.
        for (int i=0; i<children.length; i++) {
            if ("paletteInfo".equalsIgnoreCase(children[i].getName())) {
                //Get the contributor associated with the drawer.
                actionContributor = readActionContributor(children[i]);

                //Add whole drawer descriptor.
                loadPaletteDrawerInfo(children[i]);
            }
            else if ("component".equalsIgnoreCase(children[i].getName())) {
                // Add it to the list
                XFacesComponentInfo componentDescriptor = 
                    new XFacesComponentInfo(this, _paletteCategoryId, children[i]);

                _xfacesComponentsList.add(componentDescriptor);
                // The caller may pass null to skip key collection. Components without a key are
                // not collected.
                if (xpagesComponentKeys != null && componentDescriptor.getKey() != null) {
                    xpagesComponentKeys.add(componentDescriptor.getKey());
                }
                
                //Add contributor for this component.
                //Get the palette item info.

                if (componentDescriptor.getPaletteItemInfo() != null) {                
                    // The contributor is shared by every component of this extension and is keyed
                    // by each component's palette action id.
                    actionContributorRegistry.registerActionContributor(componentDescriptor.getPaletteItemInfo().getActionId(),
                                                                    actionContributor);
                }
                
                //Add styleClassProvider to StyleClassProviderRegistry.
                XFacesStyleRegistry.getInstance().registerStyleClassProvider(
                            componentDescriptor.getKey(),
                            styleClassProvider);
            }
        }

    }
    
    private void loadPaletteDrawerInfo(IConfigurationElement element) {
        // Only a nested category element creates drawer info. Without one, getPaletteDrawerInfo
        // returns null.
        IConfigurationElement categoryElement = RegistryUtil.findChildElement(element, "category");
        if (categoryElement != null) {
            _drawerInfo = new ComponentsExtensionPaletteDrawerInfo(categoryElement);
        }
    }

    /**
     * Inner class, so getId and restoreForDefault read the owning extension's id rather than a
     * value of their own.
     */
    public class ComponentsExtensionPaletteDrawerInfo implements XSPPaletteDrawerInfo {
        
        private IConfigurationElement categoryElement = null;
        private String _for;
        
        public ComponentsExtensionPaletteDrawerInfo(IConfigurationElement element) {
            super();
            categoryElement = element;
            // Sets the initial "for" value from the extension id, which is already set because the
            // constructor assigns it first.
            restoreForDefault();
        }

        public String getBundleName() {
            return RegistryUtil.getDeclaringBundleName(categoryElement);
        }
        
        public String getDescription() {
            return categoryElement.getAttribute("description");
        }
        
        /**
         * @return the _for
         */
        public String getFor() {
            return _for;
        }

        /**
         * @param _for the _for to set
         */
        public void setFor(String _for) {
            this._for = _for;
        }
        
        public String getId() {
            return XFacesComponentsExtension.this._id;
        }
        
        /**
         * Returns the same value as getFor, so setFor also changes which context the drawer opens
         * for.
         */
        public String getInitiallyOpenFor() {
            return _for;
        }
        
        public String getLabel() {
            return categoryElement.getAttribute("label");
        }
        
        public String getLargeIconName() {
            return categoryElement.getAttribute("iconLarge");
        }
        
        public String getSmallIconName() {
            return categoryElement.getAttribute("iconSmall");
        }
        
        /**
         * Visibility comes from the category element's "visible" attribute.
         */
        public boolean isVisible() {
            return RegistryUtil.getBooleanAttribute(categoryElement, "visible");
        }
        
        public void restoreForDefault() {
			// Only the core and container drawers default to opening for "xsp". Every other drawer
			// defaults to null.
			if (StringUtil.equals(XFacesComponentsExtension.this._id , XP_CORE_CONTROLS_DRAWER) 
					|| StringUtil.equals(XFacesComponentsExtension.this._id , XP_CONTAINER_CONTROLS_DRAWER) ) {
				_for = "xsp";
			} else {
				_for = null;
			}
        }
    }
    
    /**
     * read action contributor for this drawer.
     * @param element
     * @return action contributor used to deal with palette items in this drawer.
     */
    private IXFacesActionContributor readActionContributor(IConfigurationElement element) {
        // Returns null when there is no contributor child, the class cannot be created, or it is
        // not an IXFacesActionContributor. Errors are only printed.
        IConfigurationElement actionContributorElement = RegistryUtil.findChildElement(element, "contributor");
        if (actionContributorElement != null) {
            try {
                return (IXFacesActionContributor)actionContributorElement.createExecutableExtension("class");
            } catch (CoreException e) {
                //Log the error.
                e.printStackTrace();
            } catch( ClassCastException e ) {
				//Log the error.
				e.printStackTrace();
            }
        }
        return null;
    }
    
    /**
     * Read the style class provider of the extension
     * @param element
     * @return style class provider of the extension; <code>null</code> if not found
     */
    protected StyleClassProvider readStyleClassProvider(IConfigurationElement element) {
        // Null is returned both when the attribute is absent and when creating or casting the
        // provider fails.
        if (element.getAttribute("styleClassProvider") != null) {
            try {
                //Return the style class provider specified in the configuration
                return (StyleClassProvider)
                    element.createExecutableExtension("styleClassProvider");
            } catch (CoreException e) {
                // Log the error
                e.printStackTrace();
            } catch( ClassCastException e ) {
				// Log the error
				e.printStackTrace();
            }
        }
        // None was found or an error occurred
        return null;
    }

    
    public String getId() {
        return _id;
    }
    
    /**
     * Returns the live internal list, not a copy.
     */
    public List<ControlDescriptor> getControlDescriptors() {
        return _xfacesComponentsList;
    }

    public PaletteDrawerInfo getPaletteDrawerInfo() {
        return _drawerInfo;
    }
    
}
