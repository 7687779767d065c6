/*
 * Builds the list of property panels shown in the attribute view for a control and turns each into
 * a page. Panel descriptors come from the child elements of an extension configuration element
 * when one exists; otherwise they are inferred from the control's FacesDefinition by scanning each
 * property's designer editor id and a few property names. getXFacesAVPages fills the shared panels
 * vector on first use, then asks the panels factory to build one page per descriptor. When no
 * factory is set, or it returns null, an empty XFacesErrorPage is used instead. The factory comes
 * from the extension's panelsFactory attribute or from setPanelsFactory.
 */
package com.ibm.designer.domino.xsp.internal.registry;

import com.ibm.commons.swt.util.registry.ExecutableConfigurationElement;
import com.ibm.commons.swt.util.registry.ExtensionMissingAttributeException;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.api.panels.IPanelsFactory;
import com.ibm.designer.domino.xsp.api.panels.XPagesAVPage;
import com.ibm.designer.domino.xsp.api.panels.XPagesPanelDescriptor;
import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.registry.DesignerExtensionUtil;
import com.ibm.designer.domino.xsp.registry.PropertyDesignerExtension;
import com.ibm.etools.attrview.sdk.AVFolder;
import com.ibm.xsp.library.StandardRegistryMaintainer;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesRegistry;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * This class contains the panels to show in the attrview for a user component
 *
 */
public class XFacesPanelsConfiguration extends ExecutableConfigurationElement {
    
    /**
     * Descriptors in display order; filled by loadPanels and kept, so later calls rebuild pages
     * from the same list.
     */
    private Vector<XPagesPanelDescriptor> panels = new Vector<XPagesPanelDescriptor>();
    /**
     * Used to detect a dojoType property and, with no extension element, to infer the panels;
     * stays null if the key is null, no standard registry exists or findDef finds nothing.
     */
    private FacesDefinition facesDefinition = null;
    /**
     * Builds the page for each descriptor; while null, every page becomes an XFacesErrorPage.
     */
    private IPanelsFactory _panelsFactory;
    
    private static final String ATTR_PANELS_FACTORY = "panelsFactory";
    
    /**
     * Resolves the definition from the standard registry by the key's namespace URI and tag name;
     * the panels themselves still come from the configuration element's children.
     */
    public XFacesPanelsConfiguration(IConfigurationElement element, XPagesKey key) throws ExtensionMissingAttributeException, CoreException {
        super(element);
        if(key != null) {
            FacesRegistry registry = StandardRegistryMaintainer.getStandardRegistry();
            if(registry != null) {
                facesDefinition = registry.findDef(key.getNamespaceUri(), key.getTagName());
            }
        }
    }

    /**
     * Passes no configuration element, so loadPanels takes the branch that infers panels from the
     * given definition.
     */
    public XFacesPanelsConfiguration(FacesDefinition facesDefinition) {
        super(null);
        this.facesDefinition = facesDefinition;
    }

    /**
     * Loads the panels from the extension config and associates the panel to 
     * an AVPage. 
     * @param full_path
     * @return XPagesAVPage[] an array of pages to be added to an AV
     */
    public XPagesAVPage[] getXFacesAVPages(AVFolder full_path) {
        // Loads only while the list is empty; if loading adds nothing, it is tried again on the
        // next call.
        if(panels == null || panels.size() < 1)
            loadPanels();
        // One slot per descriptor; a null descriptor leaves its slot null.
        XPagesAVPage[] pages = new XPagesAVPage[panels.size()];
        for (int x=0; x<panels.size(); x++) {
            XPagesPanelDescriptor desc = panels.get(x);
            if(desc != null) {
                pages[x] = createPage(full_path, desc);
                if (pages[x] != null) {
                    // The page name is the descriptor title, such as the localized Data label or
                    // the control's display name for the basics panel.
                    pages[x].setName(desc.getTitle());
                }
            }
        }
        return pages;
    }
    
    private void loadPanels() {
        // With an extension element the panels are exactly its children, plus a dojo panel at the
        // end when the definition has a dojoType property.
        if (confElement!= null) {
            boolean hasDojo=false;
            // load dojo property based on attribute of the
            // FacesDefinition property called "dojoType" If it has it add dojo panel...
            if (facesDefinition != null) {
                hasDojo = facesDefinition.getProperty("dojoType") != null;
            }
            // If factory set - load it...
            if (confElement.getAttribute(ATTR_PANELS_FACTORY) != null) {
                try {
                    // If creating the factory fails, the exception is only printed and
                    // _panelsFactory keeps its earlier value, so pages fall back to error pages
                    // unless setPanelsFactory supplied one.
                    _panelsFactory = (IPanelsFactory) createExecutableExtension(ATTR_PANELS_FACTORY);
                } catch (CoreException e) {
                    e.printStackTrace();
                }
            }
            
            IConfigurationElement[] children = confElement.getChildren();
            for (int i=0; i<children.length; i++) {
                try {
                    // A child missing a required attribute is skipped, and the remaining children
                    // are still loaded.
                    panels.add( new XPagesPanelDescriptor(children[i]) );
                } catch (ExtensionMissingAttributeException e) {
                    // print the stack for debugging
                    e.printStackTrace();
                }
            }
            if (hasDojo) {
                panels.add( new XPagesPanelDescriptor("java.control.dojo.panel", ResourceHandler.getString("XFacesPanelsConfiguration.Dojo"), false, null));
            }
        } else if(facesDefinition != null) {
            Collection names = facesDefinition.getPropertyNames();
            boolean addBasics = false;
            boolean addStyle = false;
            boolean addFont = false;

            boolean addData = false;
            boolean hasDojo=false;
            // load dojo property based on attribute of the
            // FacesDefinition property called "dojoType" If it has it add dojo panel...
            hasDojo = facesDefinition.getProperty("dojoType") != null;


            //with all the property names retrieve the editor id
            //set boolean values to add the panel appropriate based on 
            //the editor id
            for (Iterator iterator = names.iterator(); iterator.hasNext();) {
                String propertyName = (String) iterator.next();
                // Properties whose designer extension is missing or has an empty editor id add no
                // panel.
                PropertyDesignerExtension pExt = DesignerExtensionUtil.getPropertyExtension(facesDefinition.getProperty(propertyName));
                if(pExt != null){
                    String editorId = pExt.getEditorId();
                    if( StringUtil.isEmpty(editorId)){
                        continue;
                    }
                    
                    
                    // Set only by one of the listed names such as id or rendered, and only when
                    // that property also has an editor id.
                    if( !addBasics && isBasicProperty(propertyName)){
                        addBasics = true;
                    }

                    if( StringUtil.equals( editorId, "com.ibm.workplace.designer.property.editors.StyleClassEditor")){
                        addStyle = true;
                    }else if(	StringUtil.equals(editorId, "com.ibm.workplace.designer.property.editors.StylesEditor")){
                        addFont = true;
                    }else if( StringUtil.equals(editorId, "com.ibm.property.editors.DataEditor")){
                        addData = true;
                    }
                    // Stops scanning once all four flags are set, since further properties cannot
                    // change the result.
                    if( addBasics && addStyle && addFont && addData){
                        break;
                    }
                }
            }
            // Look for a value property as well
            if(!addData){
                // A value property alone turns on the data panel; for example, a value property
                // without an editor id plus a style-class property gives the Data and Style
                // panels.
                addData =  facesDefinition.getProperty("value")!=null;
            }

            // Panels are added in a fixed order: basics, data, style, then font, background and
            // margins together, then dojo.
            if (addBasics) {
            	
            	// Title falls back to the tag name when the display name is empty; this is the
            	// only inferred descriptor that carries the definition.
            	String displayName = DesignerExtensionUtil.getDefinitionExtension(facesDefinition).getDisplayName();
            	if (StringUtil.isEmpty(displayName)) {
                	displayName = facesDefinition.getTagName();
                }
                panels.add( new XPagesPanelDescriptor("java.control.basics.panel",displayName, false, facesDefinition));
            }
            if (addData) {
                panels.add( new XPagesPanelDescriptor("java.control.data.panel", ResourceHandler.getString("XFacesPanelsConfiguration.Data"), false, null));
            }
            if(addStyle){
                panels.add( new XPagesPanelDescriptor("java.control.style.panel", ResourceHandler.getString("XFacesPanelsConfiguration.Style"), false, null));
            }
            if(addFont){
                // One styles editor id brings in three panels, and these are the only ones created
                // with the third argument true.
                panels.add( new XPagesPanelDescriptor("java.control.font.panel", ResourceHandler.getString("XFacesPanelsConfiguration.Font"), true, null));
                panels.add( new XPagesPanelDescriptor("java.control.background.panel", ResourceHandler.getString("XFacesPanelsConfiguration.Background"), true, null));
                panels.add( new XPagesPanelDescriptor("java.control.margins.panel", ResourceHandler.getString("XFacesPanelsConfiguration.Margins"), true, null));
            }
            if (hasDojo) {
                panels.add( new XPagesPanelDescriptor("java.control.dojo.panel", ResourceHandler.getString("XFacesPanelsConfiguration.Dojo"), false, null));
            }
        }
    }
    /*
     * Call this method to determine whether or not to install the basic properties panel or not.
     */
    private boolean isBasicProperty(String propertyName){
        // Returns true only for the seven names below; a null or empty name gives false.
        if (StringUtil.isNotEmpty(propertyName)) {
            if(StringUtil.equals("id", propertyName)) {
                return true;
            }
            if(StringUtil.equals("readonly", propertyName)) {
                return true;
            }
            if(StringUtil.equals("rendered", propertyName)) {
                return true;
            }
            if(StringUtil.equals("accesskey", propertyName)) {
                return true;
            }
            if(StringUtil.equals("tabindex", propertyName)) {
                return true;
            }
            if(StringUtil.equals("disabled", propertyName)) {
                return true;
            }
            if(StringUtil.equals("dir", propertyName)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Every descriptor yields a non-null page: the factory's page when it gives one, otherwise an
     * error page with no contents.
     */
    private XPagesAVPage createPage(AVFolder parent, XPagesPanelDescriptor desc) {
        XPagesAVPage page = null;
        if (_panelsFactory != null)
        	page = _panelsFactory.createPage(parent, desc);
        if (page==null) {
        	page = new XFacesErrorPage(parent);
        }
        return page;
    }    
    
    /**
     * A factory created from the extension's panelsFactory attribute replaces this one when
     * loadPanels runs.
     */
    public void setPanelsFactory(IPanelsFactory factory){
        this._panelsFactory = factory;
    }
}
