/*
 * Turns the XPages tag and attribute under the cursor into hyperlinks, at most one built by this
 * class itself. The tag is found with XSPHelpLinkParser, and the project comes from the detector's
 * context. A custom control tag links to its design element through XSPHyperlink. For tags in the
 * core XSP namespace, six tag and attribute pairs (script and bundle src, include pageName,
 * styleSheet href, dominoDocument formName, dominoView viewName) each build a link of a matching
 * type from the attribute value. Tags in other namespaces go to the detector registered for the
 * node's namespace; anything else yields null.
 */
package com.ibm.designer.domino.xsp.internal.hyperlink;

import com.ibm.commons.swt.util.ComputedValueUtils;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.xsp.api.editor.IXSPHyperlinkDetector;
import com.ibm.designer.domino.xsp.api.util.XMLHyperlinkDetector;
import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.xsp.registry.FacesCompositeComponentDefinition;
import com.ibm.xsp.registry.FacesRegistry;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.hyperlink.AbstractHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetectorExtension;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetectorExtension2;
import org.w3c.dom.Attr;
import org.w3c.dom.Node;

public class XSPHyperlinkDetector extends AbstractHyperlinkDetector implements IHyperlinkDetectorExtension, IHyperlinkDetectorExtension2 {
    
	@Override
	public IHyperlink[] detectHyperlinks(ITextViewer textViewer, IRegion region, boolean canShowMultipleHyperlinks) {
		IDocument doc = textViewer.getDocument();
		//Figure out what tag we are on
		XPagesKey key = XSPHelpLinkParser.findTag(doc, region.getOffset());
		if(key!=null){
			// getAdapter reads the context set on this detector; if no DesignerProject is there,
			// nothing is detected.
			DesignerProject dp = (DesignerProject) getAdapter(DesignerProject.class);
			if(dp!=null){
				FacesRegistry fregistry = (FacesRegistry)dp.getFacesRegistry();
				// findComposite is used rather than findDef, so only composite component
				// definitions lead to the custom control link; the tag name is passed on for the
				// design element search.
				FacesCompositeComponentDefinition fcdef = fregistry.findComposite(key.getNamespaceUri(), key.getTagName());
				if(fcdef!=null){
					IRegion hLinkRegion = XSPHelpLinkParser.convertRegionToHLinkRegion(doc, region, false);
					IHyperlink link = new XSPHyperlink(hLinkRegion, "label", "label", dp, key.getTagName());
					IHyperlink[] links = new IHyperlink[1];
					links[0] = link;
					return links;
				}else{
					// The node at the offset is looked up before the namespace test because both
					// the core branches and the delegated branch need it.
					Node n = XMLHyperlinkDetector.getCurrentNode(doc, region.getOffset());
					// The key's namespace is compared with the core XSP namespace, which all six
					// known tags belong to.
					if(StringUtil.equals("http://www.ibm.com/xsp/core", key.getNamespaceUri())){
						if(n!=null){
							// The tag checks are not chained: a tag whose attribute is not the
							// expected one falls through the remaining name tests, none of which
							// match, and ends at the final null.
							if(StringUtil.equals("script", key.getTagName())){
								Attr a = XMLHyperlinkDetector.getCurrentAttrNode(n, region.getOffset());
								if(a!=null && StringUtil.equals(a.getName(), "src")){
									String attrVal = a.getValue();
			        				// An empty value returns null at once instead of trying the
			        				// other tags.
			        				if(StringUtil.isNotEmpty(attrVal)){
			        					// A single leading slash is removed; for example,
			        					// "/scripts/util.js" becomes "scripts/util.js".
			        					if(attrVal.indexOf('/')==0){
			        						attrVal=attrVal.substring(1);
			        					}
			        					
			        					//if the path starts with http, don't make a hyperlink region
			        					if(attrVal.toLowerCase().startsWith("http") || attrVal.toLowerCase().startsWith("https")){
				        					return null;
				        				}
			        					IRegion hLinkRegion = XSPHelpLinkParser.convertRegionToHLinkRegion(doc, region, true);
			        					IHyperlink link = new JSHyperlink(hLinkRegion,ResourceHandler
												.getString("XSPHyperlinkDetector.Label"), //$NON-NLS-1$
												ResourceHandler
												.getString("XSPHyperlinkDetector.Label.1"), dp, attrVal);
					        			IHyperlink[] links = new IHyperlink[1];
										links[0] = link;
										return links;
			        				}else{
			        					return null;
			        				}
								}
							}
							// Bundle, include and styleSheet repeat the script steps with their
							// own attribute and link type; bundle and include share the same label
							// keys.
							if(StringUtil.equals("bundle", key.getTagName())){
								Attr a = XMLHyperlinkDetector.getCurrentAttrNode(n, region.getOffset());
								if(a!=null && StringUtil.equals(a.getName(), "src")){
									String attrVal = a.getValue();
			        				if(StringUtil.isNotEmpty(attrVal)){
			        					if(attrVal.indexOf('/')==0){
			        						attrVal=attrVal.substring(1);
			        					}
			        					//if the path starts with http, don't make a hyperlink region
			        					if(attrVal.toLowerCase().startsWith("http") || attrVal.toLowerCase().startsWith("https")){
				        					return null;
				        				}
			        					IRegion hLinkRegion = XSPHelpLinkParser.convertRegionToHLinkRegion(doc, region, true);
			        					IHyperlink link = new BundleHyperlink(hLinkRegion,ResourceHandler
												.getString("XSPHyperlinkDetector.Label.2"), //$NON-NLS-1$
												ResourceHandler
												.getString("XSPHyperlinkDetector.Label.3"), dp, attrVal);
					        			IHyperlink[] links = new IHyperlink[1];
										links[0] = link;
										return links;
			        				}else{
			        					return null;
			        				}
								}
							}
							if(StringUtil.equals("include", key.getTagName())){
								Attr a = XMLHyperlinkDetector.getCurrentAttrNode(n, region.getOffset());
								if(a!=null && StringUtil.equals(a.getName(), "pageName")){
									String attrVal = a.getValue();
			        				if(StringUtil.isNotEmpty(attrVal)){
			        					if(attrVal.indexOf('/')==0){
			        						attrVal=attrVal.substring(1);
			        					}
			        					//if the path starts with http, don't make a hyperlink region
			        					if(attrVal.toLowerCase().startsWith("http") || attrVal.toLowerCase().startsWith("https")){
				        					return null;
				        				}
			        					IRegion hLinkRegion = XSPHelpLinkParser.convertRegionToHLinkRegion(doc, region, true);
			        					IHyperlink link = new IncludePageHyperlink(hLinkRegion,ResourceHandler
												.getString("XSPHyperlinkDetector.Label.2"), //$NON-NLS-1$
												ResourceHandler
												.getString("XSPHyperlinkDetector.Label.3"), dp, attrVal);
					        			IHyperlink[] links = new IHyperlink[1];
										links[0] = link;
										return links;
			        				}else{
			        					return null;
			        				}
								}
							}
							if(StringUtil.equals("styleSheet", key.getTagName())){
								Attr a = XMLHyperlinkDetector.getCurrentAttrNode(n, region.getOffset());
								if(a!=null && StringUtil.equals(a.getName(), "href")){
									String attrVal = a.getValue();
			        				if(StringUtil.isNotEmpty(attrVal)){
			        					if(attrVal.indexOf('/')==0){
			        						attrVal=attrVal.substring(1);
			        					}
			        					//if the path starts with http, don't make a hyperlink region
			        					if(attrVal.toLowerCase().startsWith("http") || attrVal.toLowerCase().startsWith("https")){
				        					return null;
				        				}
			        					IRegion hLinkRegion = XSPHelpLinkParser.convertRegionToHLinkRegion(doc, region, true);
			        					IHyperlink link = new CSSHyperlink(hLinkRegion,ResourceHandler
												.getString("XSPHyperlinkDetector.Label.4"), //$NON-NLS-1$
												ResourceHandler
												.getString("XSPHyperlinkDetector.Label.5"), dp, attrVal);
					        			IHyperlink[] links = new IHyperlink[1];
										links[0] = link;
										return links;
			        				}else{
			        					return null;
			        				}
								}
							}
							// Form and view names are not slash-stripped or checked for a web
							// prefix; instead, a value that ComputedValueUtils reports as computed
							// returns null, as an empty one does.
							if(StringUtil.equals("dominoDocument", key.getTagName())){
								Attr a = XMLHyperlinkDetector.getCurrentAttrNode(n, region.getOffset());
								if(a!=null && StringUtil.equals(a.getName(), "formName")){
									String attrVal = a.getValue();
			        				if(StringUtil.isNotEmpty(attrVal) && !ComputedValueUtils.isStringComputed(attrVal)){
			        					IRegion hLinkRegion = XSPHelpLinkParser.convertRegionToHLinkRegion(doc, region, true);
			        					IHyperlink link = new DominoDocumentHyperlink(dp, hLinkRegion,ResourceHandler
												.getString("XSPHyperlinkDetector.Label"), //$NON-NLS-1$
												ResourceHandler
												.getString("XSPHyperlinkDetector.Label.1"), attrVal);
					        			IHyperlink[] links = new IHyperlink[1];
										links[0] = link;
										return links;
			        				}else{
			        					return null;
			        				}
								}
							}
							if(StringUtil.equals("dominoView", key.getTagName())){
								Attr a = XMLHyperlinkDetector.getCurrentAttrNode(n, region.getOffset());
								if(a!=null && StringUtil.equals(a.getName(), "viewName")){
									String attrVal = a.getValue();
			        				if(StringUtil.isNotEmpty(attrVal) && !ComputedValueUtils.isStringComputed(attrVal)){
			        					IRegion hLinkRegion = XSPHelpLinkParser.convertRegionToHLinkRegion(doc, region, true);
			        					IHyperlink link = new DominoViewHyperlink(dp, hLinkRegion,ResourceHandler
												.getString("XSPHyperlinkDetector.Label"), //$NON-NLS-1$
												ResourceHandler
												.getString("XSPHyperlinkDetector.Label.1"), attrVal);
					        			IHyperlink[] links = new IHyperlink[1];
										links[0] = link;
										return links;
			        				}else{
			        					return null;
			        				}
								}
							}
							
						}
						
					}else{
						// Non-core tags go to the detector registered for the current node's
						// namespace URI, together with the attribute under the offset, which may
						// be null.
						IXSPHyperlinkDetector xspDetector = HyperlinkDetectorRegistry.getInstance().getHyperlinkDetectors(n.getNamespaceURI());
						if(xspDetector!=null){
							Attr a = XMLHyperlinkDetector.getCurrentAttrNode(n, region.getOffset());
							IHyperlink[] links = xspDetector.detectHyperlink(dp, doc, region, n, a);
							// A null or empty result is not returned; control falls through to the
							// final null.
							if(links!=null && links.length > 0){
								//defer to them
								return links;
							}
						}
					}
				}
				
			}
			
		}
		
		return null;
	}

	@Override
	public int getStateMask() {
		return 262176;
	}
	

}
