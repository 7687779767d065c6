/*
 * Describes one attribute-view panel: its id, title, indent and lazy-creation flags, icon, and
 * help context id. Values come either from an extension configuration element or from arguments
 * for panels built from a faces definition. When no help id is configured, a fixed one is used for
 * a set of known panel ids. Images are created on request from a cached descriptor. That
 * descriptor is the configured bundle icon, or the definition's small icon found on the first
 * call.
 */
package com.ibm.designer.domino.xsp.api.panels;

import com.ibm.commons.swt.util.registry.ExecutableConfigurationElement;
import com.ibm.commons.swt.util.registry.ExtensionMissingAttributeException;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.registry.DefinitionDesignerExtension;
import com.ibm.designer.domino.xsp.registry.DesignerExtensionUtil;
import com.ibm.designer.domino.xsp.registry.Icon;
import com.ibm.xsp.registry.FacesDefinition;

import java.net.URL;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

/**
 * Defines a panel contributed to an xpage
 */
public class XPagesPanelDescriptor extends ExecutableConfigurationElement {

	private static final String ATTR_ID = "id"; //$NON-NLS-1$
    private static final String ATTR_TITLE = "title"; //$NON-NLS-1$
    private static final String ATTR_INDENTED = "indented"; //$NON-NLS-1$
    private static final String ATTR_LAZY_INIT = "lazyInit"; //$NON-NLS-1$
    private static final String ATTR_ICON = "icon"; //$NON-NLS-1$
    private static final String ATTR_CONTEXT_ID = "contextId"; //$NON-NLS-1$
        
    private String _id;
    private String _title;
    private boolean _indented;
    

	private boolean _lazyInit = true;

	//cached image handle
	private ImageDescriptor icon;
	//definition used to look up an icon when none is configured
	private FacesDefinition facesDefinition;

	public XPagesPanelDescriptor(IConfigurationElement newConfigElement) throws ExtensionMissingAttributeException {
        super(newConfigElement);
        
        _id = getAttribute(ATTR_ID);
        _title = getAttribute(ATTR_TITLE);
        // If the attribute is absent, Boolean.valueOf gets null and yields false, so panels are
        // not indented by default.
        _indented = Boolean.valueOf(getAttribute(ATTR_INDENTED, false));

        //if not set, default is true
        String lazyInit = getAttribute(ATTR_LAZY_INIT, false);
        // Only a non-empty value overrides the default of true. Any text other than "true" in any
        // case, such as "yes", turns lazy creation off.
        if( StringUtil.isNotEmpty(lazyInit) ){
        	_lazyInit = Boolean.valueOf(lazyInit);
        }
        
        String iconName = getAttribute(ATTR_ICON, false);
        // The icon path is resolved inside the bundle that declared the extension. If the bundle
        // or the entry is missing, icon stays null and getImage falls through to the definition
        // icon.
        Bundle bundle = Platform.getBundle(getDeclaringBundleName());
        if (bundle != null && iconName != null) {
        	URL url = bundle.getEntry(iconName);
        	if( url != null ){
        		icon = ImageDescriptor.createFromURL(url);
        	}
        }
        _contextId = getAttribute(ATTR_CONTEXT_ID, false);
        
        //fall back to fixed help ids for known panels when none is configured.
        if( StringUtil.isEmpty(_contextId) ){
        	if( StringUtil.equals(_id,"com.ibm.workplace.designer.ide.xfaces.panels.fontPanel") ){
        		_contextId = "com.ibm.designer.domino.ui.doc.panelsStylesFontTab";
        	}
        	if( StringUtil.equals(_id,"com.ibm.workplace.designer.ide.xfaces.panels.stylingPanel") ){
        		_contextId = "com.ibm.designer.domino.ui.doc.panelsStylesBackgroundTab";
        	}
        	if( StringUtil.equals(_id,"com.ibm.workplace.designer.ide.xfaces.panels.marginsPanel") ){
        		_contextId = "com.ibm.designer.domino.ui.doc.panelsStylesMarginsTab";
        	}
        	if( StringUtil.equals(_id,"com.ibm.designer.ide.xsp.components.internal.panels.format.formatPanel") ){
        		_contextId = "com.ibm.designer.domino.ui.doc.panelsStylesStyleTab";
        	}
        	        	
        	if( StringUtil.equals(_id,"com.ibm.workplace.designer.ide.xfaces.panels.dataPanel") ){
        		_contextId = "com.ibm.designer.domino.ui.doc.pagedata";
        	}
        	if( StringUtil.equals(_id,"com.ibm.designer.ide.xsp.components.internal.panels.data.controlDataPanel") ){
        		_contextId = "com.ibm.designer.domino.ui.doc.controldata";
        	}
        	if( StringUtil.equals(_id,"com.ibm.designer.ide.xsp.components.internal.panels.data.controlDataPanelDataSourceOnly") ){
        		_contextId = "com.ibm.designer.domino.ui.doc.controldata";
        	}

        	if( StringUtil.equals(_id,"com.ibm.workplace.designer.ide.xfaces.panels.computedValue") ){
        		_contextId = "com.ibm.designer.domino.ui.doc.valueTab";
        	}

        	if( StringUtil.equals(_id,"com.ibm.workplace.designer.ide.xfaces.panels.editBoxTypeAhead") ){
        		_contextId = "com.ibm.designer.domino.ui.doc.panelsTypeaheadTab";
        	}

        	if( StringUtil.equals(_id,"java.control.dojo.panel") ){
        		_contextId = "com.ibm.designer.domino.ui.doc.dojo";
        	}

        	if( StringUtil.equals(_id,"com.ibm.designer.ide.xsp.components.internal.panels.validation.CommonValidationPanel") ){
        		_contextId = "com.ibm.designer.domino.ui.doc.validation";
        	}
         	
        }
    }
	
	/**
	 * No configuration element is used here, so _contextId stays null and getHelpContextId returns
	 * null. The image comes only from the definition.
	 */
	public XPagesPanelDescriptor(String id, String title, boolean isIndented, FacesDefinition definition){
		super(null);
		
		_id = id;
		_title = title;
		_indented = isIndented;
		_lazyInit = true;
		this.facesDefinition = definition;
	}

	/**
	 * A new SWT Image is made on each call, and the caller must dispose it; XPagesAVPage.dispose
	 * does this for its own image. On the definition path the descriptor is stored in icon, so
	 * later calls take the first branch directly.
	 */
	public Image getImage(){
		//return icon
		if( icon != null ){
			return icon.createImage();
		}
		if( facesDefinition != null ){
			DefinitionDesignerExtension data = DesignerExtensionUtil.getDefinitionExtension(facesDefinition);
			Icon defIcon = data == null ? null : data.getIcon();
			if( defIcon != null ){
				URL url = defIcon.getSmallIconUrl();
				if( url != null ){
					icon = ImageDescriptor.createFromURL( url );
					if( icon != null ){
						return icon.createImage();
					}
				}
			}
		}
		
		return null;
	}
	
    public String getId(){
    	return _id;
    }
    
    public String getTitle(){
    	return _title;
    }
      
    public boolean isIndented(){
    	return _indented;
    }
    
    public boolean isLazyInit(){
    	return _lazyInit;
    }

 
   /**
    * This field is set only by the configuration-element constructor, from the contextId attribute
    * or the fallback table above.
    */
   private String _contextId;

   public String getHelpContextId(){
	   return _contextId;
   }
   
   
}
