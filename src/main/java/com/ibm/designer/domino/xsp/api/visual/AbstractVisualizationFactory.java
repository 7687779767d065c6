package com.ibm.designer.domino.xsp.api.visual;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.util.TextUtil;
import com.ibm.commons.xml.DOMUtil;
import com.ibm.commons.xml.XMLException;
import com.ibm.designer.domino.xsp.api.util.XPagesDOMUtil;
import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.xsp.registry.FacesRegistry;

import java.io.StringWriter;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class AbstractVisualizationFactory  {

    public interface IVisualizationCallback {
        /**
         * Called to ask whether the recursion should go inside this node
         * 
         * @param node
         * @param facesRegistry
         * @return <code>true</code>Then recursion will continue.. <code>false</code> will prevent the recursion
         */
        public boolean shouldRecurseInto(Node node, FacesRegistry facesRegistry);

        /**
         * Called to render something inside this node
         * 
         * @param node
         * @param facesRegistry 
         * @return The string to render inside the node
         */
        public String renderInTag(Node node, FacesRegistry facesRegistry);
    }

    /**
     * This default callback always recurses and lets registered factories render any custom tags
     * found among the children.
     */
    public static class RenderChildrenRecursiveCallback implements IVisualizationCallback {
        /**
         * We will always try to recursively go into our children to find more custom tags to render
         */
        public boolean shouldRecurseInto(Node node, FacesRegistry facesRegistry) {
            return true;
        }

        /**
         * Will render all the element children of this node into the tag.
         * This is used so that we can just render all of our children and then by
         * recursively calling renderInTag it will change all of the children of these
         * nodes that are custom tags to their proper place.
         */
        public String renderInTag(Node node, FacesRegistry facesRegistry) {
            if (node != null) {
                StringBuffer buff = new StringBuffer();

                // Only element children are rendered. Text and comment nodes are dropped from the
                // output.
                NodeList children = node.getChildNodes();
                if (children != null) {
                	//we want to recursively go through non-extension lib tags (those like xp:).
                	String coreNamespace = "http://www.ibm.com/xsp/core";
                	
                    for (int i = 0; i < children.getLength(); i++) {
                        Node child = children.item(i);
                        if (child.getNodeType() == Node.ELEMENT_NODE) {
                        	// Core-namespace children are printed as ordinary markup with this
                        	// callback, so custom tags nested inside them are still reached.
                        	if (StringUtil.equals(coreNamespace,child.getNamespaceURI())) {
                        		buff.append(printNode(child, this, facesRegistry));
                        	}else {
                        		XPagesKey key = new XPagesKey(child);
                        		// Registry lookup depends on XPagesKey equality, meaning the
                        		// namespace URI plus the local name.
                        		AbstractVisualizationFactory factory = MarkupVisualizationRegistry.getInstance().getFactory(key);
                        		if(factory != null) {
                        			//now for the child custom control get the xpages markup without its children
                        			buff.append(factory.getXSPMarkupForControl(child, this, facesRegistry));
                        		}else {
                        			//This tag has no factory so we'll treat it as if it were part of the XPage
                        			buff.append(printNode(child, this, facesRegistry));
                        		}
                        	}
                        }
                    }
                }

                return buff.toString();
            }
            return null;
        }
    }

    /**
     * Shared instance. The class holds no state, so a single copy serves every caller.
     */
    public static final RenderChildrenRecursiveCallback recursiveCallback = new RenderChildrenRecursiveCallback();

    /**
     * Closes the root element opened by generateHeaderWithExtLibDef.
     */
    public static final String XSP_FOOTER = "</xp:view>";
    
	/**
	 * This is only called for nodes with either a prefix present, or an empty prefix and we want to keep recursing up the tree
	 * @param page
	 * @param reg
	 * @return
	 */
	private static String doPrintNode(Node page, IVisualizationCallback reg, FacesRegistry facesRegistry) {
		String ns = page.getPrefix();
		String localName = page.getLocalName();
		StringBuffer buff = new StringBuffer();
		buff.append(StringUtil.format("<{0}:{1}", ns, localName));
		NamedNodeMap attrs = page.getAttributes();
		if (attrs != null) {
			for (int i = 0; i < attrs.getLength(); i++) {
				Node item = attrs.item(i);
				if (item instanceof Attr) {
					Attr attr = (Attr) item;
					String name = attr.getName();
					String value = attr.getValue();

					if (StringUtil.isNotEmpty(value)) {
						buff.append(StringUtil.format(" {0}=\"{1}\"", name, TextUtil.toXMLString(value)));
					}
				}
			}
		}
		buff.append(">");
		if(reg != null) {
		    String sub = reg.renderInTag(page, facesRegistry);
		    if (StringUtil.isNotEmpty(sub)) {
			    buff.append(sub);
		    }
		}
		buff.append(StringUtil.format("</{0}:{1}>", ns, localName));
		return buff.toString();
	}
	
	   /**
	    * Generate the tag header given a custom control node.
	    * Uses the custom control to find the prefixes used for core, coreex and xc.
	    * @param custConTag
	    * @return
	    */
	    public static String generateHeaderWithExtLibDef(Node custConTag) {
	    	//generate xe, xp and xc namespace stuff
			String coreExNsPfx = "xe";
			String coreNsPfx = "xp";
			String extlibNsPfx = "xc";
			// The xe, xp and xc defaults apply only when no node is given. Otherwise each prefix
			// comes from the owner document's namespace declarations.
			if(custConTag != null) {
				coreExNsPfx = XPagesDOMUtil.getNamespacePrefix(custConTag.getOwnerDocument(),"http://www.ibm.com/xsp/coreex");
				coreNsPfx = XPagesDOMUtil.getNamespacePrefix(custConTag.getOwnerDocument(),"http://www.ibm.com/xsp/core");
				extlibNsPfx = XPagesDOMUtil.getNamespacePrefix(custConTag.getOwnerDocument(),"http://www.ibm.com/xsp/custom");
			}
			
			String ns = StringUtil.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
		    		"<xp:view " +
		    		"xmlns:{0}=\"http://www.ibm.com/xsp/core\" " +
		    		"xmlns:{1}=\"http://www.ibm.com/xsp/coreex\" " +
		    		"xmlns:{2}=\"http://www.ibm.com/xsp/custom\"" +
		    		">",
		    		coreNsPfx,
		    		coreExNsPfx,
		    		extlibNsPfx);
			return ns;
	    }
	
	public String printNode(Node node) throws XMLException {
		StringWriter writer = new StringWriter();
		DOMUtil.serialize(writer, node, false, false);
		return writer.toString();
	}
	
	public abstract String getFullXSPMarkupForControl(Node customTag, FacesRegistry facesRegistry );
	public abstract String getXSPMarkupForControl(Node customTag, IVisualizationCallback cbk, FacesRegistry facesRegistry);

	
	/**
	 * cbk must be non-null when the node has no prefix, because it is asked whether to recurse. A
	 * null node returns null.
	 */
	public static String printNode(Node node, IVisualizationCallback cbk, FacesRegistry facesRegistry) {
		if (node != null) {
			StringBuffer buff = new StringBuffer();
			if(StringUtil.isEmpty(node.getPrefix())) {
				//No prefix means we don't want the actual node but we will recurse into its children
				if(cbk.shouldRecurseInto(node, facesRegistry) ) {
					//if true then go to the children nodes and recurse because one of them might be a custom
					//control that needs the visualizer used on that, or a child node of those that might be a custom control
					NodeList children = node.getChildNodes();
					if(children != null) {
						//generate xsp markup for each children
						for(int i = 0;i< children.getLength();i++ ) {
							Node childNode = children.item(i);
							if(Node.ELEMENT_NODE == childNode.getNodeType()) {

								String markupElt = printNode(childNode , cbk, facesRegistry);
								if(StringUtil.isNotEmpty(markupElt)){
									buff.append(markupElt);
								}
							}
						}
					}
				}else {
					//We should not recurse any more. For an empty prefix under the "else" here, this is effectively saying "This is the one"
					String markupElt = doPrintNode(node, cbk , facesRegistry );
					if(StringUtil.isNotEmpty(markupElt)){
						buff.append(markupElt);
					}
				}
			}else {
				//We've got a prefix which is good since we know we want this guy right away!
				String markupElt = doPrintNode(node, cbk , facesRegistry);
				if(StringUtil.isNotEmpty(markupElt)){
					buff.append(markupElt);
				}
			}
			
			return buff.toString();
		}
		return null;

	}


}
