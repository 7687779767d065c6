/*
 * Palette category for Java controls, with one descriptor per child of the palette item given to
 * loadConfiguration. getControlDescriptors reads that item without a null check, so
 * loadConfiguration must come first. While it builds the list, it loads a panels factory from
 * another bundle by reflection and registers a panel configuration under each descriptor's key.
 * The drawer info is made once and falls back to the category id when the item carries no
 * definition.
 */
package com.ibm.designer.domino.xsp.internal.javacontrols;

import com.ibm.designer.domino.xsp.api.panels.IPanelsFactory;
import com.ibm.designer.domino.xsp.internal.XSPControlPaletteControl;
import com.ibm.designer.domino.xsp.internal.XSPControlPaletteItem;
import com.ibm.designer.domino.xsp.internal.XSPPaletteDrawerInfo;
import com.ibm.designer.domino.xsp.internal.api.controls.CategoryDescriptor;
import com.ibm.designer.domino.xsp.internal.api.controls.ControlDescriptor;
import com.ibm.designer.domino.xsp.internal.panels.provider.XFacesPanelRegistry;
import com.ibm.designer.domino.xsp.internal.registry.XFacesPanelsConfiguration;
import com.ibm.designer.domino.xsp.registry.DesignerExtensionUtil;
import com.ibm.etools.xve.palette.PaletteDrawerInfo;
import com.ibm.xsp.registry.FacesDefinition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class JavaControlsCategoryDescriptor extends CategoryDescriptor {

	private String id = null;

	private PaletteDrawerInfo drawerInfo = null;
	private XSPControlPaletteItem paletteItem = null;
	
	/**
	 * Cache of descriptors filled by getControlDescriptors.
	 */
	List<ControlDescriptor> children = null;

	public JavaControlsCategoryDescriptor(String id) {
		this.id = id;
	}

	public String getId() {
		return this.id;
	}

	public List<ControlDescriptor> getControlDescriptors() {
		// The list is rebuilt whenever it is null or empty, so a category with no children rescans
		// its item and loads the factory again on every call.
		if(children == null || children.isEmpty()) {
			List controls = paletteItem.getChildren();
			children = new ArrayList<ControlDescriptor>();
			// If the bundle is missing or the class can't be loaded or created, factory stays null
			// and every configuration gets a null factory.
			Bundle bundle=Platform.getBundle("com.ibm.designer.domino.xsp.components");
			
			IPanelsFactory factory = null;
			if(bundle != null){
				try {
					factory = (IPanelsFactory)bundle.loadClass("com.ibm.designer.ide.xsp.components.internal.panels."+"CorePanelsFactory").newInstance();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				
			}
			// Each child must be an XSPControlPaletteControl, or the cast throws.
			for(Iterator it = controls.iterator(); it.hasNext();) {
				XSPControlPaletteControl control = (XSPControlPaletteControl)it.next();
				
				JavaControlDescriptor descriptor = new JavaControlDescriptor(control);
				
				XFacesPanelsConfiguration _config = new XFacesPanelsConfiguration(control.getDefinition());

				_config.setPanelsFactory(factory);
				// The descriptor's key, namespace URI plus tag name, links the registered
				// configuration to that control.
				XFacesPanelRegistry.getInstance().registerXfacesPanelConfiguration(descriptor.getKey(),_config);
				
				children.add(descriptor);
			}
		}
		return children;
		
	}

	public PaletteDrawerInfo getPaletteDrawerInfo() {
		if (drawerInfo == null) {
			FacesDefinition definition = null;
			// Only an XSPControlPaletteControl item supplies a definition; otherwise the drawer
			// info uses the category id for its label and id.
			if (paletteItem instanceof XSPControlPaletteControl) 
				definition = ((XSPControlPaletteControl) paletteItem)
					.getDefinition();

			drawerInfo = new JavaControlsPaletteDrawerInfo(definition);
		}
		return drawerInfo;
	}

	/**
	 * With no definition, the icon names and the description are null, while the label and id fall
	 * back to the category id.
	 */
	private class JavaControlsPaletteDrawerInfo implements XSPPaletteDrawerInfo {
		private FacesDefinition definition;
		/**
		 * Set by setFor and cleared by restoreForDefault; both getFor and getInitiallyOpenFor
		 * return it.
		 */
		private String _for = null;
		
        public JavaControlsPaletteDrawerInfo(FacesDefinition definition){
        	this.definition = definition;
        }
		
		public boolean isVisible() {
			return true;
		}

		public String getSmallIconName() {
			if (definition != null) 
				return DesignerExtensionUtil.getDefinitionExtension(definition).getIcon().getSmallIcon();
			
			return null;
		}

		public String getLargeIconName() {
			if (definition != null) 
				return DesignerExtensionUtil.getDefinitionExtension(definition).getIcon().getLargeIcon();
			
			return null;		
		}

		public String getLabel() {
			if (definition != null) 
				return DesignerExtensionUtil.getDefinitionExtension(definition).getDisplayName();
					
			return JavaControlsCategoryDescriptor.this.id;		
		}


        public String getId(){
        	if(definition != null)
        		return definition.getId();
        	
        	return JavaControlsCategoryDescriptor.this.id;
        }

		public String getDescription() {
			if (definition != null) 
			    return DesignerExtensionUtil.getDefinitionExtension(definition).getDescription();
			
			return null;
		}

	
		public String  getBundleName(){
			return null;
		}
		
		
		public String getInitiallyOpenFor() {
			return _for;
		}

		public String getFor() {
			return _for;
		}

		public void setFor(String forValue) {
			this._for = forValue;
		}

		public void restoreForDefault() {
			_for = null;
		}
	}

	public void loadConfiguration(XSPControlPaletteItem paletteItem) {
		this.paletteItem = paletteItem;
	}

	/**
	 * Gives an empty string until loadConfiguration has supplied a palette item.
	 */
	public String getNamespaceUri() {
	  if(paletteItem != null) 
		  return paletteItem.getNameSpaceURI();
	
	  return "";
	}
}
