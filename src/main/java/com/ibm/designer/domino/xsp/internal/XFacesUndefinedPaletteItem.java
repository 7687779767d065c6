/*
 * Palette item for a faces definition that has no explicit palette entry. The constructor chooses
 * where icons come from: if the designer extension's icon has a non-empty small icon, the bundle
 * name is null and icon names are resolved against the editor's designer project. Otherwise, the
 * bundle is the editor plugin and fixed generic or custom-control images are used. The label and
 * description prefer the extension's values and fall back to the tag name and the definition id.
 */
package com.ibm.designer.domino.xsp.internal;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.editor.XFacesEditorPlugin;
import com.ibm.designer.domino.xsp.registry.DesignerExtension;
import com.ibm.designer.domino.xsp.registry.DesignerExtensionUtil;
import com.ibm.designer.domino.xsp.registry.Icon;
import com.ibm.designer.domino.xsp.resolver.DesignIconPathResolver;
import com.ibm.etools.xve.palette.PaletteItemInfo;
import com.ibm.xsp.registry.FacesDefinition;

import org.eclipse.ui.IEditorPart;

public class XFacesUndefinedPaletteItem extends AbstractXSPPaletteActionProvider implements PaletteItemInfo {
	
	private FacesDefinition _component; 
	private DesignerExtension _designerExtension;
	private String _bundleName;
	private IEditorPart _editor;
	
	private static final String DEF_LARGE_ICON = "icons/genericControl_24.gif"; //$NON-NLS-1$	 
	private static final String DEF_SMALL_ICON = "icons/genericControl_16.gif"; //$NON-NLS-1$
	
	private static final String DEF_CC_LARGE_ICON = "icons/customControl_24.gif"; //$NON-NLS-1$
	private static final String DEF_CC_SMALL_ICON = "icons/customControl_16.gif"; //$NON-NLS-1$
	
	private boolean _isCustomControl;

	/**
	 * The editor is kept so that icon paths can later be resolved against its designer project.
	 */
	public XFacesUndefinedPaletteItem(FacesDefinition component, IEditorPart editor, boolean isCustomControl) {
		_component = component;
		_isCustomControl = isCustomControl;
		
		_designerExtension = DesignerExtensionUtil.getExtension(_component);
		_editor = editor;
		Icon icon = null;
		if( null != _designerExtension ) {
			icon = _designerExtension.getIcon();
		}
		// Only the small icon decides. For example, a control with just a large icon uses the
		// default images for both sizes, and a control with only a small icon gets null from
		// getLargeIconName.
		if( null == icon || StringUtil.isEmpty(icon.getSmallIcon()) ) {
			_bundleName = XFacesEditorPlugin.getDefault().getBundle().getSymbolicName();
		} else {
		 // The control defines its own icon; no bundle name, the icon names are resolved from the design
			_bundleName = null;
		}
	}
	
	public String getTagName() {
		return _component.getTagName();
	}
	
	public String getBundleName() {
		return _bundleName;
	}

	public String getDescription() {
		if( null != _designerExtension ) {
			String desc = _designerExtension.getDescription();
			if( StringUtil.isNotEmpty(desc) ) {
				return desc;
			}
		}
		// The definition id stands in when no non-empty description is available.
		return _component.getId();
	}

	public String getLabel() {
		if( null != _designerExtension ) {
			String label = _designerExtension.getDisplayName();
			if( StringUtil.isNotEmpty(label) ) {
				return label;
			}
		}
		
		return _component.getTagName();
	}
	
	public String getNamespaceUri() {
		return _component.getNamespaceUri();
	}

	public String getLargeIconName() {
		// A null bundle name means the control's own icons are used. The resolved path gets a
		// leading '/', and null is returned when no large icon name is defined.
		if( _bundleName == null ) {
			String path = null;
			
			if( null != _designerExtension ) {
				Icon icon = _designerExtension.getIcon();
				if( null != icon  && StringUtil.isNotEmpty(icon.getLargeIcon()) ) {
					path = '/' + DesignIconPathResolver.resolvePath(EditorUtils.getDesignerProject(_editor), _component, icon.getLargeIcon());
					if( path != null ) {
						return path;
					}
				}
			}
			
			return null;
		}
		
		// Custom controls get the custom-control image, and every other definition gets the
		// generic one.
		if( _isCustomControl ) {
			return DEF_CC_LARGE_ICON; 
		}
		return DEF_LARGE_ICON;
	}

	public String getSmallIconName() {
		// Mirrors getLargeIconName, using the small icon name.
		if( _bundleName == null ) {
			String path = null;
			
			if( null != _designerExtension ) {
				Icon icon = _designerExtension.getIcon();
				if( null != icon  && StringUtil.isNotEmpty(icon.getSmallIcon()) ) {
					path = '/' + DesignIconPathResolver.resolvePath(EditorUtils.getDesignerProject(_editor), _component, icon.getSmallIcon());
					if( path != null ) {
						return path;
					}
				}
			}
			
			return null;
		}
		
		if( _isCustomControl ) {
			return DEF_CC_SMALL_ICON; 
		}
		return DEF_SMALL_ICON;
	}

	public boolean isVisible() {
		return true;
	}
}
