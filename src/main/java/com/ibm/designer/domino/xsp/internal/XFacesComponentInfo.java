/*
 * Turns one component configuration element of a components extension into a control descriptor
 * and registers its rendering and editing support in the global registries. The constructor reads
 * the tag name and builds the key from the parent extension's namespace URI. It reads each factory
 * from the element, falling back to the extension's factory when one is absent, and then walks the
 * paletteItem, panels and alternateTags children. Once all children are read, the same resolved
 * factories are registered under the main key and under every alternate-tag key, so an alternate
 * tag renders and edits like the main one.
 */
package com.ibm.designer.domino.xsp.internal;

import com.ibm.commons.swt.util.UIUtils;
import com.ibm.commons.swt.util.registry.ExtensionMissingAttributeException;
import com.ibm.designer.domino.xsp.api.palette.XPagesPaletteDropActionDelegate;
import com.ibm.designer.domino.xsp.api.panels.IPanelsFactory;
import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.designer.domino.xsp.api.visual.AbstractVisualizationFactory;
import com.ibm.designer.domino.xsp.api.visual.MarkupVisualizationRegistry;
import com.ibm.designer.domino.xsp.editPolicy.XFacesEditPolicyFactoryRegistry;
import com.ibm.designer.domino.xsp.editor.properties.api.ControlProperties;
import com.ibm.designer.domino.xsp.editpart.XFacesEditPartFactoryRegistry;
import com.ibm.designer.domino.xsp.figure.XFacesFigureFactoryRegistry;
import com.ibm.designer.domino.xsp.internal.api.controls.ControlDescriptor;
import com.ibm.designer.domino.xsp.internal.panels.provider.XFacesPanelRegistry;
import com.ibm.designer.domino.xsp.internal.registry.XFacesPanelsConfiguration;
import com.ibm.designer.domino.xsp.layout.XFacesLayoutManagerFactoryRegistry;
import com.ibm.designer.domino.xsp.painter.XFacesPainterFactoryRegistry;
import com.ibm.designer.domino.xsp.palette.XFacesPaletteActionRegistry;
import com.ibm.designer.domino.xsp.properties.DefaultControlProperties;
import com.ibm.designer.domino.xsp.properties.XFacesControlPropertiesRegistry;
import com.ibm.designer.domino.xsp.selection.handlers.XFacesSelectionHandlerRegistry;
import com.ibm.designer.domino.xsp.style.factory.XFacesStyleRegistry;
import com.ibm.designer.domino.xsp.util.XSPIconRegistry;
import com.ibm.etools.xve.palette.PaletteItemInfo;
import com.ibm.etools.xve.renderer.figures.FigureFactory;
import com.ibm.etools.xve.renderer.layout.LayoutManagerFactory;
import com.ibm.etools.xve.renderer.painter.PainterFactory;
import com.ibm.etools.xve.selection.handlers.SelectionHandlerFactory;
import com.ibm.etools.xve.viewer.EditPolicyFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.gef.EditPartFactory;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Control descriptor that applies the component to the correct category
 * and holds an XPagesKey used to register icons and factories.
 *
 */
public class XFacesComponentInfo extends ControlDescriptor implements IComponentsConstants {

    /**
     * Factory read from this component's own element; when it is null, the panels configuration
     * uses the extension's factory instead.
     */
    private IPanelsFactory _panelsFactory = null;
    private String _tagName = null;
    private XPagesKey _key = null;
    private PaletteItemInfo _paletteItemInfo = null;
    /**
     * Starts as the drawer category passed in by the extension and is replaced by a paletteItem
     * child's category attribute when one is given.
     */
    private String _categoryId = null;
    
    private XFacesComponentsExtension _compExtension;

    /**
     * Created empty in the constructor, so registration and getAlternateTagKeys never see null
     * even when there is no alternateTags child.
     */
    private List<XPagesKey> _alternateTagXFacesKeys = null;
    private boolean _neverShowInPalette = false;
    /**
     * Constructor.
     *
     * @param extension  The parent extension
     * @param categoryId  The identifier of the drawer category
     * @param element  The configuration element of the component
     */
    public XFacesComponentInfo(XFacesComponentsExtension extension, String categoryId, IConfigurationElement element) {

    	_alternateTagXFacesKeys = new ArrayList<XPagesKey>();
    	
        _categoryId = categoryId;

        // Set the key
        _tagName = element.getAttribute("tagName");

        _compExtension = extension;
        
        // The key pairs the extension's schemaUri with the tag name, so the extension must have
        // read its namespace before creating components, as loadConfigurationElement does.
        _key = new XPagesKey(_compExtension.getNamespaceUri(), _tagName);

        // The style class and visualization factory have no extension-level fallback and stay null
        // when the element does not declare them; the other factories are defaulted below.
        Class styleClass = readStyleClass(element);
        PainterFactory painterFactory = XFacesComponentsExtensionUtil.readPainterFactory(element);
        FigureFactory figureFactory = XFacesComponentsExtensionUtil.readFigureFactory(element);
        LayoutManagerFactory layoutManagerFactory = XFacesComponentsExtensionUtil.readLayoutManagerFactory(element);
        ControlProperties controlProperties = XFacesComponentsExtensionUtil.readControlProperties(element);
        EditPolicyFactory editPolicyFactory = XFacesComponentsExtensionUtil.readEditPolicyFactory(element);
        SelectionHandlerFactory selectionHandlerFactory = XFacesComponentsExtensionUtil.readSelectionHandlerFactory(element);
        EditPartFactory editPartFactory = XFacesComponentsExtensionUtil.readEditPartFactory(element);
        AbstractVisualizationFactory visualizationFactory = XFacesComponentsExtensionUtil.readVisualizationFactory(element);

        // A missing attribute inherits the extension's setting; any present value other than a
        // case-insensitive "true" yields false, so "yes" gives false.
        String neverShowInPaletteAsStr = element.getAttribute("neverShowInPalette");
        if( neverShowInPaletteAsStr == null ) {
        	_neverShowInPalette = extension.neverShowInPalette();
        } else {
        	_neverShowInPalette = Boolean.valueOf(neverShowInPaletteAsStr).booleanValue();
        }
        
        // Get the panels describer
        XFacesPanelsConfiguration panelsConfiguration = null;

        if( painterFactory == null ) {
        	painterFactory = extension.getPainterFactory();
        }
        if( figureFactory == null ) {
        	figureFactory = extension.getFigureFactory();
        }
        if( layoutManagerFactory == null ) {
        	layoutManagerFactory = extension.getLayoutManagerFactory();
        }
        // Control properties is the only factory guaranteed non-null: the component's value is
        // used first, then the extension's, then a new DefaultControlProperties.
        if( controlProperties == null ) {
        	controlProperties = extension.getControlProperties();
        	if( controlProperties == null ) {
        		controlProperties = new DefaultControlProperties();
        	}
        }
        if( selectionHandlerFactory == null ) {
        	selectionHandlerFactory = extension.getSelectionHandlerFactory();
        }
        if( editPolicyFactory == null ) {
        	editPolicyFactory = extension.getEditPolicyFactory();
        }
        if( editPartFactory == null ) {
        	editPartFactory = extension.getEditPartFactory();
        }

        _panelsFactory = XFacesComponentsExtensionUtil.readPanelFactory(element);
        
        // Iterate over all sub-elements
        IConfigurationElement[] children = element.getChildren();

        // Iterate over all nested 
        // elements 
        for (int i=0; i<children.length; i++) {
            // Child names are compared ignoring case, so "PaletteItem" also matches.
            if ("paletteItem".equalsIgnoreCase(children[i].getName())) {

                // register basic palette settings
                _paletteItemInfo = new XFacesPaletteItem(
                                            children[i], 
                                            element.getContributor().getName(),
                                            _compExtension.getNamespaceUri(),
                                            _tagName);
                
                // Register icons
                XSPIconRegistry iconRegistry = XSPIconRegistry.getInstance();
                ImageDescriptor iconSmall = UIUtils.getImageDescriptor(children[i], "iconSmall");
                ImageDescriptor iconLarge = UIUtils.getImageDescriptor(children[i], "iconLarge");
                // Icons are registered under the main key only; alternate-tag keys receive no
                // icons here.
                iconRegistry.registerIcons(_key, iconSmall, iconLarge);

                // if specified, register an action class that will have first shot
                // at handling a control from the palette
                loadActionClass(children[i]);
				
				//Add category
				String itemCategoryId = children[i].getAttribute("category");
				// Only a non-null category attribute overrides the drawer category; with several
				// paletteItem children, the last one sets both the category and _paletteItemInfo.
				if (itemCategoryId != null) {
					this._categoryId = itemCategoryId;
				}

            }
            else if ("panels".equalsIgnoreCase(children[i].getName())) {

                try {
                    // Read the panels definition
                    panelsConfiguration = new XFacesPanelsConfiguration(children[i], _key);
                    // The component's own panels factory takes precedence over the extension's,
                    // which may itself be null.
                    if( _panelsFactory != null ) {
                    	panelsConfiguration.setPanelsFactory(_panelsFactory);
                    } else {
                    	panelsConfiguration.setPanelsFactory(_compExtension.getPanelsFactory());
                    }

                    // if no icon was declared for this control, 
                    // use the same one used by the panel
                    if (XSPIconRegistry.getInstance().getSmallIcon(_key, false, null) == null) {
                        // This fallback runs only when no small icon is registered yet, so its
                        // effect depends on child order. When it runs, the first panel child that
                        // declares an icon supplies the small icon, with no large icon.
                        IConfigurationElement[] panelChildren = children[i].getChildren();
                        for(IConfigurationElement panelChild : panelChildren) {
                            ImageDescriptor icon = UIUtils.getImageDescriptor(panelChild, "icon");
                            if (icon != null) {
                                XSPIconRegistry.getInstance().registerIcons(_key, icon, null);
                                break;
                            }
                        }
                    }

                } catch (ExtensionMissingAttributeException emae) {
                    // Errors are only printed and construction continues; if the configuration
                    // constructor throws, panelsConfiguration keeps its earlier value, which is
                    // null unless an earlier panels child succeeded.
                    emae.printStackTrace();
                } catch (CoreException e) {
                    e.printStackTrace();
                }
            }
			else if ("alternateTags".equalsIgnoreCase(children[i].getName())) {
				 IConfigurationElement[] alternateTags = children[i].getChildren();
				 // Each alternateTags child replaces the list, so only the tags of the last such
				 // child are kept.
				 _alternateTagXFacesKeys = new ArrayList<XPagesKey>(alternateTags.length);
				 for(int k = 0; k < alternateTags.length; k++) {
					 
					 String altTagName = alternateTags[k].getAttribute("tagName");
					 // Alternate tags share the component's namespace, and the tagName attribute
					 // is used as read, null included.
					 XPagesKey key = new XPagesKey(_compExtension.getNamespaceUri(), altTagName);
					 
					 _alternateTagXFacesKeys.add(key);
				 }
				 
      }
            
        }
		
		// Registration waits until all children are read, so the panels configuration and resolved
		// factories are final. The main key and each alternate key receive the same instances.
		registerFactories( getKey(), styleClass, painterFactory, figureFactory, layoutManagerFactory, controlProperties, editPolicyFactory, editPartFactory, selectionHandlerFactory, panelsConfiguration, visualizationFactory);

		for( XPagesKey altKey : _alternateTagXFacesKeys ) {
			registerFactories( altKey, styleClass,  painterFactory, figureFactory, layoutManagerFactory, controlProperties, editPolicyFactory, editPartFactory, selectionHandlerFactory, panelsConfiguration,visualizationFactory);
		}
    }
    
    /**
     * Pushes one component's resolved factories into each global registry under a single key. Null
     * values, such as a missing style class or panels configuration, are passed through as they
     * are. The visualization factory is the exception: it is registered only when present.
     */
    private void registerFactories(
    		XPagesKey key,
    		Class styleClass,
    		PainterFactory painterFactory, 
    		FigureFactory figureFactory, 
    		LayoutManagerFactory layoutManagerFactory, 
    		ControlProperties controlProperties, 
    		EditPolicyFactory editPolicyFactory, 
    		EditPartFactory editPartFactory, 
    		SelectionHandlerFactory selectionHandlerFactory, 
    		XFacesPanelsConfiguration panelsConfiguration,
    		AbstractVisualizationFactory visualizationFactory ) {

    	// register the style class
    	XFacesStyleRegistry.getInstance().registerStyleClass(key, styleClass);

    	// register the painter
    	XFacesPainterFactoryRegistry.getInstance().registerPainterFactory(key, painterFactory);
    	
    	// register the figure
    	XFacesFigureFactoryRegistry.getInstance().registerFigureFactory(key, figureFactory);
    	
    	// register the layout manager factory
    	XFacesLayoutManagerFactoryRegistry.getInstance().registerLayoutManagerFactory(key, layoutManagerFactory);
    	
    	// register the control properties
    	XFacesControlPropertiesRegistry.getInstance().registerControlProperties(key, controlProperties);
    	
    	// register the selection handler
    	XFacesSelectionHandlerRegistry.getInstance().registerSelectionHandlerFactory(key, selectionHandlerFactory);

    	// register the edit policy
    	XFacesEditPolicyFactoryRegistry.getInstance().registerEditPolicyFactory(key, editPolicyFactory);

    	// register the panels configuration
    	XFacesPanelRegistry.getInstance().registerXfacesPanelConfiguration(key, panelsConfiguration);

    	// register the edit part
    	XFacesEditPartFactoryRegistry.getInstance().registerEditPartFactory(key, editPartFactory);
    	
    	if( visualizationFactory != null ) {
        	MarkupVisualizationRegistry.getInstance().registerVisualizationFactory( key, visualizationFactory );
    	}
    }
    /**
     * Load an action class if configured in the element
     *
     * @param element
     */
    protected void loadActionClass(IConfigurationElement element) {
        // Expects a paletteItem element. The created delegate is registered under the current
        // _paletteItemInfo action id, so the caller must assign _paletteItemInfo first. If
        // creation fails or the class is of the wrong type, the error is printed and nothing is
        // registered.
        String actionClassName = element.getAttribute("action");
        if (actionClassName != null) {
            try {
                XPagesPaletteDropActionDelegate instance = 
                    (XPagesPaletteDropActionDelegate)element.createExecutableExtension("action");
                XFacesPaletteActionRegistry.getInstance().registerAction(_paletteItemInfo.getActionId(), instance);
            } catch (CoreException e) {
				e.printStackTrace();
            } catch( ClassCastException e ) {
				e.printStackTrace();
            }
        }
    }

    /**
     * Get the tag name.
     *
     * @return  The tag name.
     */
    public String getTagName() {
        return _tagName;
    }
    
    public PaletteItemInfo getPaletteItemInfo() {
    	return _paletteItemInfo;
    }
    
    public boolean neverShowInPalette() {
    	return _neverShowInPalette;
    }
    

    /**
     * Get the identifier of the drawer category the component belongs to.
     *
     * @return  The identifier of the drawer category the component belongs to.
     */
    public String getPaletteCategoryId() {
        return _categoryId;
    }

    /**
     * Read the style class of the extension from the configuration
     *
     * @param  element  The configuration element
     *
     * @return The style class of the extension; <code>null</code> if not found
     */
    private Class readStyleClass(IConfigurationElement element) {
        // Instantiates the configured class only to obtain its Class object; the instance itself
        // is discarded.
        if (element.getAttribute("styleClass") != null) {
            try {
                Object instance = 
                    element.createExecutableExtension("styleClass");

                if (instance != null) {
                    return instance.getClass();
                }

            } catch (CoreException e) {
                // Log the error
                e.printStackTrace();
            } catch( ClassCastException e ) {
				e.printStackTrace();
            }
        }
        // None was found or an error occurred
        return null;
    }

    public boolean showInPaletteByDefault() {
		// Without palette item info, the control is not shown by default. An XFacesPaletteItem
		// decides for itself, and any other PaletteItemInfo type counts as shown.
		PaletteItemInfo itemInfo = getPaletteItemInfo();
		if( itemInfo != null ) {
			if( itemInfo instanceof XFacesPaletteItem ) {
				return ((XFacesPaletteItem) itemInfo).isInDefaultPalette();
			}
			return true;
		}
		return false;
	}

	public AbstractVisualizationFactory getVisualizationFactory() {
		return null;
	}

	@Override
	public XPagesKey getKey() {
		return _key;
	}

	@Override
	public List getAlternateTagKeys() {
		// Returns the live list rather than a copy; it is empty when the element had no
		// alternateTags child.
		return _alternateTagXFacesKeys;
	}
}
