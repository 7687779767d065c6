/*
 * Builds hover help for XPages source. The tag under the cursor is resolved against the project's
 * faces registry, and the designer extension of that definition supplies a display name and a
 * description. When the cursor also sits on an attribute, or on a node whose local name contains
 * "this.", the matching property's extension adds a second block. The text is wrapped in form, p,
 * b and br markup. getHoverRegion chooses the region that JFace passes back into both hover
 * methods, and an XSPHoverRegion carries the caret offset used to find the attribute.
 */
package com.ibm.designer.domino.xsp.internal.hyperlink;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.constants.log.DesignerLoggerAdapter;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.preferences.DominoPreferenceManager;
import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.registry.DefinitionDesignerExtension;
import com.ibm.designer.domino.xsp.registry.DesignerExtensionUtil;
import com.ibm.designer.domino.xsp.registry.PropertyDesignerExtension;
import com.ibm.xsp.registry.FacesCompositeComponentDefinition;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.FacesRegistry;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextHoverExtension;
import org.eclipse.jface.text.ITextHoverExtension2;
import org.eclipse.jface.text.ITextViewer;
import org.w3c.dom.Node;

public class XSPHoverHelp implements ITextHover, ITextHoverExtension, ITextHoverExtension2 {

    /**
     * Project whose faces registry resolves tags; when it is null, both hover methods return null.
     */
    private IDominoDesignerProject dp;
    public XSPHoverHelp(IDominoDesignerProject dp){
        super();
        this.dp = dp;
    }
    
    /**
     * Returns null unless the tag at the region offset, its faces definition and that definition's
     * designer extension are all found; otherwise it returns the markup string. The tag is found
     * from the region offset, but the attribute is found from the original offset when the region
     * is an XSPHoverRegion.
     */
    public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {
    	IDocument doc = textViewer.getDocument();

    	//Figure out what tag we are on
    	XPagesKey key = XSPHelpLinkParser.findTag(doc, hoverRegion.getOffset());
    	if(key != null && dp!=null){
    		FacesRegistry fregistry = (FacesRegistry)dp.getFacesRegistry();
    		// Lookup is by namespace URI plus tag name, so an unregistered namespace or tag ends
    		// the hover with null.
    		FacesDefinition fdef = fregistry.findDef(key.getNamespaceUri(), key.getTagName());
    		String tagName = key.getTagName();
    		if(fdef!=null){
    			DefinitionDesignerExtension dde = DesignerExtensionUtil.getDefinitionExtension(fdef);
    			if(dde!=null){
    				int editorOffset = hoverRegion.getOffset();
    				// The region offset locates the tag, but the attribute must be found at the
    				// caret position the region was built from, which XSPHoverRegion keeps
    				// separately.
    				if(hoverRegion instanceof XSPHoverRegion){
    					editorOffset = ((XSPHoverRegion)hoverRegion).getOriginalOffset();
    				}
    				
    				//See if we're on an attribute
    				Node n = XSPHelpLinkParser.findCurrentAttribute(doc, editorOffset);
    				String attrName = "";
    				PropertyDesignerExtension pde = null;
        	    	// Attribute case: the node's qualified name is looked up as a property, and a
        	    	// missing property leaves pde null, so only the tag block is shown.
        	    	if(n!=null && n.getNodeType() == Node.ATTRIBUTE_NODE){
                    	attrName = n.getNodeName();
                    	if(StringUtil.isNotEmpty(attrName)){
                    		FacesProperty fprop = fdef.getProperty(attrName);
                    		if(fprop!=null){
                    			pde = DesignerExtensionUtil.getPropertyExtension(fprop);
                    		}
                    	}
                    	
                    }else if(n!=null){
                    	String lName = n.getLocalName();
                    	// Element case: for local name "this.rendered", indexOf gives 0, and
                    	// adding 5 yields "rendered", which is then looked up as a property.
                    	if(StringUtil.isNotEmpty(lName) && lName.indexOf("this.")!=-1){
                    		attrName = lName.substring(lName.indexOf("this.")+"this.".length());
                    		FacesProperty fprop = fdef.getProperty(attrName);
                    		if(fprop!=null){
                    			pde = DesignerExtensionUtil.getPropertyExtension(fprop);
                    		}
                    	}
                    }
    				
    				// Delay in milliseconds read from the editor preference; zero or a negative
    				// value skips the wait. The sleep blocks the calling thread before any text is
    				// built, and an interruption is only logged at info level before building
    				// continues.
    				long delay = DominoPreferenceManager.getInstance().getLongValue("domino.prefs.editor.xsp.editor.props.popup.delay", false);
    				if(delay>0){
	    				try{
	    					Thread.sleep(delay);
	    				}catch(InterruptedException e){
	    					if(DesignerLoggerAdapter.XPAGES_LOG.isInfoEnabled()){
				    			DesignerLoggerAdapter.XPAGES_LOG.infop( this, "getHoverInfo", e, ResourceHandler.getLoggingString("warn.XSPHoverHelp.Threadwasinterruptedwhilewaitingf"), new Object[0]); 
							}
	    				}
    				}
    				StringBuffer sbuf = new StringBuffer();
    				sbuf.append("<form><p>");
    				sbuf.append("<b>");
    				String defName = dde.getDisplayName();
    				// Only composite definitions get the localized fallback name; for any other
    				// definition an empty display name is appended as it is.
    				if(StringUtil.isEmpty(defName) && fdef instanceof FacesCompositeComponentDefinition){
    					defName = ResourceHandler.getString("XSPHoverHelp.CustomControl.1");
    				}
    				sbuf.append(defName);
    				if(StringUtil.isNotEmpty(tagName)){
	    				// Appends U+200F, the right-to-left mark, and then the tag name in
	    				// parentheses after the display name.
	    				sbuf.append(" \u200f(");
	    				sbuf.append(tagName+")");
    				}
    				sbuf.append("</b>");
    				sbuf.append("<br/>");
    				String defDesc = dde.getDescription();
    				if(StringUtil.isEmpty(defDesc)){
    					defDesc = ResourceHandler.getString("XSPHoverHelp.Descriptionnotprovided.1");
    				}
    				sbuf.append(defDesc);
    				
    				// The property block is added only when a property extension was found; its
    				// name is followed by the attribute in parentheses, and an empty description
    				// is replaced by a localized placeholder.
    				if(pde!=null){
	    				sbuf.append("<br/>");
	    				sbuf.append("<br/>");
	    				sbuf.append("<b>");
	    				sbuf.append(pde.getDisplayName());
	    				if(StringUtil.isNotEmpty(attrName)){
		    				sbuf.append(" \u200f(");
		    				sbuf.append(attrName+")");
	    				}
	    				sbuf.append("</b>");
	    				sbuf.append("<br/>");
	    				if(StringUtil.isNotEmpty(pde.getDescription())){
	        				sbuf.append(pde.getDescription());
	    				}else{
	        				sbuf.append(ResourceHandler.getString("XSPHoverHelp.Descriptionnotprovided"));
	        			}
	    			}
    				sbuf.append("</p></form>");
					return sbuf.toString();
    			}
    		}
    	}
    	return null;
    }
   
    @Override
    public IInformationControlCreator getHoverControlCreator() {
		// Each call makes a new creator and passes it a localized status string from the resource
		// bundle.
		return new XSPDocInfoControlCreator(ResourceHandler.getString("XSPHoverHelp.PressF2forfocus"));
    }
    
    
    /**
     * Uses the same lookup, delay and markup as getHoverInfo, apart from the resource keys for the
     * fallback name and the missing description. It returns a two-element array: the markup, then
     * the definition when it is a composite component; the second slot is null for other
     * definitions.
     */
    @Override
	public Object getHoverInfo2(ITextViewer textViewer, IRegion hoverRegion) {
    	IDocument doc = textViewer.getDocument();

    	//Figure out what tag we are on
    	XPagesKey key = XSPHelpLinkParser.findTag(doc, hoverRegion.getOffset());
    	if(key != null && dp!=null){
    		FacesRegistry fregistry = (FacesRegistry)dp.getFacesRegistry();
    		FacesDefinition fdef = fregistry.findDef(key.getNamespaceUri(), key.getTagName());
    		String tagName = key.getTagName();
    		if(fdef!=null){
    			DefinitionDesignerExtension dde = DesignerExtensionUtil.getDefinitionExtension(fdef);
    			if(dde!=null){
    				int editorOffset = hoverRegion.getOffset();
    				if(hoverRegion instanceof XSPHoverRegion){
    					editorOffset = ((XSPHoverRegion)hoverRegion).getOriginalOffset();
    				}
    				
    				//See if we're on an attribute
    				Node n = XSPHelpLinkParser.findCurrentAttribute(doc, editorOffset);
    				String attrName = "";
    				PropertyDesignerExtension pde = null;
        	    	if(n!=null && n.getNodeType() == Node.ATTRIBUTE_NODE){
                    	attrName = n.getNodeName();
                    	if(StringUtil.isNotEmpty(attrName)){
                    		FacesProperty fprop = fdef.getProperty(attrName);
                    		if(fprop!=null){
                    			pde = DesignerExtensionUtil.getPropertyExtension(fprop);
                    		}
                    	}
                    	
                    }else if(n!=null){
                    	String lName = n.getLocalName();
                    	if(StringUtil.isNotEmpty(lName) && lName.indexOf("this.")!=-1){
                    		attrName = lName.substring(lName.indexOf("this.")+"this.".length());
                    		FacesProperty fprop = fdef.getProperty(attrName);
                    		if(fprop!=null){
                    			pde = DesignerExtensionUtil.getPropertyExtension(fprop);
                    		}
                    	}
                    }
    				
    				long delay = DominoPreferenceManager.getInstance().getLongValue("domino.prefs.editor.xsp.editor.props.popup.delay", false);
    				if(delay>0){
	    				try{
	    					Thread.sleep(delay);
	    				}catch(InterruptedException e){
	    					if(DesignerLoggerAdapter.XPAGES_LOG.isInfoEnabled()){
				    			DesignerLoggerAdapter.XPAGES_LOG.infop( this, "getHoverInfo", e, ResourceHandler.getLoggingString("warn.XSPHoverHelp.Threadwasinterruptedwhilewaitingf"), new Object[0]); 
							}
	    				}
    				}
    				StringBuffer sbuf = new StringBuffer();
    				sbuf.append("<form><p>");
    				sbuf.append("<b>");
    				String defName = dde.getDisplayName();
    				if(StringUtil.isEmpty(defName) && fdef instanceof FacesCompositeComponentDefinition){
    					defName = ResourceHandler.getString("XSPHoverHelp.CustomControl");
    				}
    				sbuf.append(defName);
    				if(StringUtil.isNotEmpty(tagName)){
	    				sbuf.append(" \u200f(");
	    				sbuf.append(tagName+")");
    				}
    				sbuf.append("</b>");
    				sbuf.append("<br/>");
    				String defDesc = dde.getDescription();
    				if(StringUtil.isEmpty(defDesc)){
    					defDesc = ResourceHandler.getString("XSPHoverHelp.DescriptionnotprovidedClickonathi");
    				}
    				sbuf.append(defDesc);
    				
    				if(pde!=null){
	    				sbuf.append("<br/>");
	    				sbuf.append("<br/>");
	    				sbuf.append("<b>");
	    				sbuf.append(pde.getDisplayName());
	    				if(StringUtil.isNotEmpty(attrName)){
		    				sbuf.append(" \u200f(");
		    				sbuf.append(attrName+")");
	    				}
	    				sbuf.append("</b>");
	    				sbuf.append("<br/>");
	    				if(StringUtil.isNotEmpty(pde.getDescription())){
	        				sbuf.append(pde.getDescription());
	    				}else{
	        				sbuf.append(ResourceHandler.getString("XSPHoverHelp.Descriptionnotprovided"));
	        			}
	    			}
    				sbuf.append("</p></form>");
    				// the hover text, plus the definition when it is a custom control
    				Object[] objs = new Object[2];
    				objs[0] = sbuf.toString();
    				
    				if(fdef instanceof FacesCompositeComponentDefinition){
    					objs[1] = fdef;
    				}
    				return objs;
    			}
    		}
    	}
    	return null;
	}
   

    /**
     * Delegates to XSPHelpLinkParser; the region it returns is the one JFace hands back to
     * getHoverInfo and getHoverInfo2.
     */
    public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
    	return XSPHelpLinkParser.getCurrentRegion(textViewer.getDocument(), offset);
    }
    
}
