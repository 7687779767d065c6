/*
 * Renders a collapsible section as a hidden state input followed by an outer div that holds a
 * heading and a body, and reads that input back on postback to restore the closed flag.
 * encodeBegin writes the hidden input and opens the outer div. It then writes the heading with two
 * alternative header links, one for the expanded state and one for the collapsed state, of which
 * only the matching one is shown. Last it opens the body div and leaves it and the outer div open.
 * Children are rendered into the body, and encodeEnd closes both divs. Element ids are the
 * section's client id plus fixed suffixes, so decode and the markup depend on the same suffix
 * values.
 */
package com.ibm.xsp.renderkit.html_extended;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.component.FacesAttrsObject;
import com.ibm.xsp.component.UISection;
import com.ibm.xsp.component.xp.XspSection;
import com.ibm.xsp.extsn.ResourceHandler;
import com.ibm.xsp.renderkit.html_basic.AttrsUtil;
import com.ibm.xsp.renderkit.html_basic.HtmlRendererUtil;
import com.ibm.xsp.util.DirLangUtil;
import com.ibm.xsp.util.JSUtil;
import com.ibm.xsp.util.JavaScriptUtil;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

public class SectionRenderer extends HtmlBasicRenderer {  

    /**
     * Suffix for the hidden input's id and name. decode looks up the request parameter by the same
     * name, so changing it stops the state from being restored.
     */
    private final String _INITCLOSED = "_closed";
    /**
     * Inserted between the client id and the open or closed suffix to form the two header link
     * ids.
     */
    private final String _SECTIONHEADER = "_lk"; // unique name for search
    private final String _CONTENTS = "_contents";
    private final String _OPENED = "_open";
    private final String _CLOSED = "_close";
    /**
     * Id suffix of the heading div, which is also the target of the outer div's aria-labelledby.
     */
    private final String _TITLE = "_title";
    /**
     * Class suffixes are appended to the user's styleClass. With styleClass "sec" they yield names
     * such as "sec-header", "sec-wide-header", "sec-tab-header-layout" and "sec-body".
     */
    private final String _HEADER = "-header";
    private final String _UNDERLINE = "-underline";
    private final String _WIDE = "-wide";
    private final String _BOX = "-box";
    private final String _TAB = "-tab";
    private final String _LAYOUT = "-layout";
    private final String _BODY = "-body";
    private final String _DISPLAY_NONE = "display: none;";
    private final String _DISPLAY_BLOCK = "display: block;";
    /**
     * Header type names are compared ignoring case, and any other value is rendered like the
     * default type.
     */
    private final String TYPE_WIDE = "wide";
    private final String TYPE_BOX = "box";
    private final String TYPE_TAB = "tab";
    private final String TYPE_DEFAULT = "default";

    /**
     * Fallback icon paths used when the section sets no expanded or collapsed image of its own;
     * only the collapsed icon has a right-to-left variant.
     */
    private static final String SECTION_EXPANDED_IMAGE = "/.ibmxspres/global/theme/common/images/section_expanded.gif";
    private static final String SECTION_COLLAPSED_IMAGE  = "/.ibmxspres/global/theme/common/images/section_collapsed.gif";
    private static final String SECTION_COLLAPSED_IMAGE_RTL = "/.ibmxspres/global/theme/common/images/section_collapsed_rtl.gif";
/*
 * decode the section 
 */
    public void decode(FacesContext context, UIComponent component) {
        if (context == null || component == null) {
            throw new NullPointerException();
        }

        // The parameter name is the same one encodeBegin gave the hidden input, so the value
        // posted back is the closed state the page was left in.
        String clientId = component.getClientId(context);
        
        //--get the hidden state input id that decides whether start the section opened or closed
        String closeInputName = clientId+_INITCLOSED;
        String closeInputValue = 
            (String)context.getExternalContext().getRequestParameterMap().get(
                closeInputName);
        // A missing or empty parameter leaves the closed flag unchanged, and the cast below
        // requires the component to be a UISection.
        if( StringUtil.isNotEmpty(closeInputValue) ){
            // Boolean.valueOf is true only for "true" in any letter case, so "TRUE" closes the
            // section while "false", "yes" or "1" open it.
            if (Boolean.valueOf(closeInputValue)) {
                ((UISection)component).setClosed(true);
            }else{
                ((UISection)component).setClosed(false);
            }
        }
    }
    
/* 
 * render the header/decorator of the section component
 */    
    public void encodeBegin(FacesContext context, UIComponent component)
            throws IOException {
        if (context == null || component == null) {
            throw new NullPointerException();
        }
        
        if(!component.isRendered()){
            return;
        }

        //section
        UISection section = (UISection)component;
        // When the component is an XspSection the typed getters are used; otherwise every value
        // below is read from the attribute map.
        XspSection s = null;
        if (component instanceof XspSection) {
            s = (XspSection) component;
        }
        
        // component id
        String componentId = component.getClientId(context);
        //----get the user specified values for the section
        /* SECTION level attributes */
        boolean closed = ((UISection)component).isClosed();
        String title = (s!=null) 
                ? s.getTitle() 
                : (String) component.getAttributes().get("title");
        String styleClass = (s!=null) 
                ? s.getStyleClass() 
                : (String) component.getAttributes().get("styleClass");
        String tabindex = (s!=null) 
                ? s.getTabindex() 
                : (String) component.getAttributes().get("tabindex");
        String dir = (s!=null) 
                ? s.getDir() 
                : (String) component.getAttributes().get("dir");
        String lang = (s!=null) 
                ? s.getLang() 
                : (String) component.getAttributes().get("lang");
        String accesskey = (s!=null) 
                ? s.getAccesskey() 
                : (String) component.getAttributes().get("accesskey");
        String role = (s!=null) 
                ? s.getRole() 
                : (String) component.getAttributes().get("role");
        // In the attribute-map path the value is unboxed, so the map must hold a Boolean for
        // disabled.
        boolean disabled = (s!=null) 
                ? s.isDisabled() 
                : (Boolean) component.getAttributes().get("disabled");
        String style = (s!=null) 
                ? s.getStyle() 
                : (String) component.getAttributes().get("style");
       /* user-defined information (action, onclick, etc) */
        String headerStyle = (s!=null) 
                ? s.getHeaderStyle() 
                : (String) component.getAttributes().get("headerStyle");      
            
        String headerType = (s!=null) 
                ? s.getType() 
                : (String) component.getAttributes().get("type");      

        String onfocus = (s!=null) 
                ? s.getOnfocus() 
                : (String) component.getAttributes().get("onfocus");
        String onblur = (s!=null) 
                ? s.getOnblur() 
                : (String) component.getAttributes().get("onblur");
        String onclick = (s!=null) 
                ? s.getOnclick() 
                : (String) component.getAttributes().get("onclick");
        String ondblclick = (s!=null) 
                ? s.getOndblclick() 
                : (String) component.getAttributes().get("ondblclick");
        String onkeydown = (s!=null) 
                ? s.getOnkeydown() 
                : (String) component.getAttributes().get("onkeydown");
        String onkeypress = (s!=null) 
                ? s.getOnkeypress() 
                : (String) component.getAttributes().get("onkeypress");
        String onkeyup = (s!=null) 
                ? s.getOnkeyup() 
                : (String) component.getAttributes().get("onkeyup");
        String onmousedown = (s!=null) 
                ? s.getOnmousedown() 
                : (String) component.getAttributes().get("onmousedown");
        String onmousemove = (s!=null) 
                ? s.getOnmousemove() 
                : (String) component.getAttributes().get("onmousemove");
        String onmouseout = (s!=null) 
                ? s.getOnmouseout() 
                : (String) component.getAttributes().get("onmouseout");
        String onmouseover = (s!=null) 
                ? s.getOnmouseover() 
                : (String) component.getAttributes().get("onmouseover");
        String onmouseup = (s!=null) 
                ? s.getOnmouseup() 
                : (String) component.getAttributes().get("onmouseup");
        
        // A null type becomes the default, so headerType is never null past here, which the
        // equalsIgnoreCase calls below and in renderSectionHeader rely on.
        if(headerType==null) headerType = TYPE_DEFAULT;

        // The hidden input is written before and outside the outer div and carries the current
        // closed flag, so a postback returns it to decode. Example: client id "sec1" gives the id
        // and name "sec1_closed".
        ResponseWriter w = context.getResponseWriter();
        /* section start tag */
        // initially close this section or not
        w.startElement("input", component );
        w.writeAttribute("id",componentId + _INITCLOSED,null);
        w.writeAttribute("name",componentId + _INITCLOSED,null);
        w.writeAttribute("type","hidden",null);
        w.writeAttribute("value",Boolean.toString(closed),null);
        w.endElement("input");
        /* contents start tag */
        w.startElement("div",component);
        // The outer div carries the bare client id and stays open until encodeEnd.
        w.writeAttribute("id",componentId,null);
        if(StringUtil.isNotEmpty( styleClass )){
            w.writeAttribute("class",styleClass,null);    
        }
        //section title
        if (StringUtil.isNotEmpty(title)) {
            w.writeAttribute("title", title, null);
        }
        if (StringUtil.isNotEmpty(dir)) {
            w.writeAttribute("dir", dir, null);
        } 
        if (StringUtil.isNotEmpty(lang)) {
            w.writeAttribute("lang", lang, null);
        }        
        // Falls back to the region role when none is given.
        if (StringUtil.isNotEmpty(role)) {
            w.writeAttribute("role", role, null);
        } else {
            w.writeAttribute("role", "region", null);
        }
        // Points at the heading div written below; aria-expanded is the inverse of the closed
        // flag.
        w.writeAttribute("aria-labelledby", componentId + _TITLE, null);
        w.writeAttribute("aria-expanded", Boolean.toString(!closed), null);
        if (disabled) {
            w.writeAttribute("aria-disabled", "true", null);
        }

        if (StringUtil.isNotEmpty(style)) {
            w.writeAttribute("style", style, null);
        }
        // Event handlers are written whenever they are non-null, so an empty string still produces
        // an empty attribute, unlike the text attributes above, which need a non-empty value.
        if(onclick!=null){
            w.writeAttribute("onclick",onclick,"onclick");
        }
        if(ondblclick!=null){
            w.writeAttribute("ondblclick",ondblclick,"ondblclick");
        }
        if(onkeydown!=null){
            w.writeAttribute("onkeydown",onkeydown,"onkeydown");
        }
        if(onkeypress!=null){
            w.writeAttribute("onkeypress",onkeypress,"onkeypress");
        }
        if(onkeyup!=null){
            w.writeAttribute("onkeyup",onkeyup,"onkeyup");
        }
        if(onmousedown!=null){
            w.writeAttribute("onmousedown",onmousedown,"onmousedown");
        }
        if(onmousemove!=null){
            w.writeAttribute("onmousemove",onmousemove,"onmousemove");
        }
        if(onmouseout!=null){
            w.writeAttribute("onmouseout",onmouseout,"onmouseout");
        }
        if(onmouseover!=null){
            w.writeAttribute("onmouseover",onmouseover,"onmouseover");
        }
        if(onmouseup!=null){
            w.writeAttribute("onmouseup",onmouseup,"onmouseup");
        }
        // Extra attributes go last on the outer div, while its start tag is still open.
        if(component instanceof FacesAttrsObject) {
            AttrsUtil.encodeAttrs(context, w , (FacesAttrsObject) component);
        } 
        
        // All types have the heading div
        w.startElement("div",component);
        // The heading id is the client id plus "_title", matching aria-labelledby on the outer
        // div.
        w.writeAttribute("id",componentId + _TITLE, null);
        w.writeAttribute("role", "heading", null);
        
        // The heading class depends on the type. With styleClass "sec", wide gives
        // "sec-wide-header", box gives "sec-box-header", tab gives "sec-tab-header", and the
        // default or any unknown type gives "sec-header". Only wide and box put headerStyle on
        // this div; the default type puts it on the link, and tab puts it on its inner span and
        // underline div.
        if(headerType.equalsIgnoreCase(TYPE_WIDE)){
            if(StringUtil.isNotEmpty( styleClass )){
                w.writeAttribute("class",styleClass+_WIDE+_HEADER,null);
            }
            if (StringUtil.isNotEmpty(headerStyle)) {
                w.writeAttribute("style", headerStyle, null);
            }
        } else if(headerType.equalsIgnoreCase(TYPE_BOX)){
            if(StringUtil.isNotEmpty( styleClass )){
                w.writeAttribute("class",styleClass+_BOX+_HEADER,null);
            }
            if (StringUtil.isNotEmpty(headerStyle)) {
                w.writeAttribute("style", headerStyle, null);
            }
        } else if(headerType.equalsIgnoreCase(TYPE_TAB)){
            if(StringUtil.isNotEmpty( styleClass )){
                w.writeAttribute("class",styleClass+_TAB+_HEADER,null);    
            }
        } else {
            if(StringUtil.isNotEmpty( styleClass )){
                w.writeAttribute("class",styleClass+_HEADER,null);    
            }
        }
        if(StringUtil.isNotEmpty(dir)) {
            w.writeAttribute("dir",dir,null);
        }
        if(StringUtil.isNotEmpty(lang)) {
            w.writeAttribute("lang",lang,null);
        }        
        
        // The header content will be stored in the span with user-defined style/style-class only for default
        
        String headerText = (s!=null) 
                 ? s.getHeader() 
                 : (String) component.getAttributes().get("header");
        
        // Expanded/Open Header
        
        w.startElement("div",component);
        // Container for the expanded-state link. It is visible when the section is open and hidden
        // when closed, and the collapsed container below does the reverse, so exactly one of the
        // two shows.
        w.writeAttribute("id",componentId + _OPENED,null);
        if(StringUtil.isNotEmpty(dir)) {
            w.writeAttribute("dir",dir,null);
        }
        if(StringUtil.isNotEmpty(lang)) {
            w.writeAttribute("lang",lang,null);
        }
        if(closed){
            w.writeAttribute("style",_DISPLAY_NONE,null);
        }else{
            w.writeAttribute("style",_DISPLAY_BLOCK,null);
        }     
        
        // Called once per state with the same values except the open flag, so both links are
        // always in the page and, unless disabled, each one registers its own startup script.
        renderSectionHeader(
            context,
            section,
            w,
            headerType,
            headerText, 
            true/*expanded*/,
            componentId,
            styleClass,
            headerStyle,
            tabindex,
            accesskey,
            onfocus,
            onblur,
            disabled,
            dir,
            lang);
        
        w.endElement("div");

        // Collapsed/Close Header
        
        w.startElement("div",component);
        // Container for the collapsed-state link, with its display style inverted relative to the
        // expanded container.
        w.writeAttribute("id",componentId + _CLOSED,null);
        if(StringUtil.isNotEmpty(dir)) {
            w.writeAttribute("dir",dir,null);
        }
        if(StringUtil.isNotEmpty(lang)) {
            w.writeAttribute("lang",lang,null);
        }
        if(closed){
            w.writeAttribute("style",_DISPLAY_BLOCK,null);
        }else{
            w.writeAttribute("style",_DISPLAY_NONE,null);
        }
        
        renderSectionHeader(
            context,
            section,
            w,
            headerType,
            headerText,
            false/*expanded*/,
            componentId,
            styleClass,
            headerStyle,
            tabindex,
            accesskey,
            onfocus,
            onblur,
            disabled,
            dir,
            lang); 
        
        w.endElement("div");        
        // The first close ends the collapsed container and this one ends the heading div; the
        // outer div stays open.
        w.endElement("div");
        
        // Contents
        w.startElement("div",component);
        // The body div is left open for the children and closed in encodeEnd, and its visibility
        // follows the closed flag just like the expanded container.
        w.writeAttribute("id",componentId + _CONTENTS, null);
        if(StringUtil.isNotEmpty( styleClass )){
            w.writeAttribute("class",styleClass+_BODY,null);    
        }
        if(StringUtil.isNotEmpty(dir)) {
            w.writeAttribute("dir",dir,null);
        }
        if(StringUtil.isNotEmpty(lang)) {
            w.writeAttribute("lang",lang,null);
        }
        if(closed){
            w.writeAttribute("style",_DISPLAY_NONE,null);
        }else{
            w.writeAttribute("style",_DISPLAY_BLOCK,null);
        }
    }
 
/* 
 * render the header/decorator on the TITLE according to the section's open/close state
 */      
    private void renderSectionHeader(
            FacesContext context,
            UISection section,
            ResponseWriter w, 
            String headerType,
            String header,
            boolean open, 
            String componentId,
            String styleClass,
            String headerStyle,
            String tabindex,
            String accesskey,
            String onfocus,
            String onblur,          
            boolean disabled,
            String dir,
            String lang)throws IOException{
      
        // the default type (or an unknown one) gets the header style on the link
        boolean displHeader = false;
        // True for "default" and for any type other than box, wide or tab. In that case
        // headerStyle goes on the link and the underline class goes on the title span.
        if(headerType.equalsIgnoreCase(TYPE_DEFAULT) ||
          (!headerType.equalsIgnoreCase(TYPE_BOX) && !headerType.equalsIgnoreCase(TYPE_WIDE) && !headerType.equalsIgnoreCase(TYPE_TAB)) ) {
            displHeader = true;
        }
        
        // Tab headers get a blank-text write with a count of 2 before the link, while box headers
        // get a single blank inside the link further down.
        if(headerType.equalsIgnoreCase(TYPE_TAB)){
            JSUtil.writeTextBlank(w,2);
        }
        w.startElement("a",section);
        
        w.writeAttribute("role", "button", null);
        
        // id of the open or closed header link
        String buttonId = componentId + _SECTIONHEADER + (open ? _OPENED : _CLOSED);
        // Example: client id "sec1" gives "sec1_lk_open" for the expanded link and "sec1_lk_close"
        // for the collapsed one. The same id is passed to the startup script below.
        w.writeAttribute("id",buttonId,null);
        
        if(displHeader && headerStyle!=null){
             w.writeAttribute("style",headerStyle,null);
         }            
        // tabindex
        if (!open) {
            // set the user specified tabindex to the closed section only
            if (StringUtil.isNotEmpty(tabindex)) {
                w.writeAttribute("tabindex",tabindex,null);
            } else {
                // Declared to allow tabbing to section header links
                w.writeAttribute("tabindex","0",null);
            }
            // accesskey
            if (StringUtil.isNotEmpty(accesskey)) {               
                w.writeAttribute("accesskey",accesskey,null);
            }
        }
        
        // Focus and blur handlers go on both links, unlike tabindex and accesskey, which only the
        // collapsed link gets.
        if (StringUtil.isNotEmpty(onfocus)) {
            w.writeAttribute("onfocus",onfocus,null);
        }
        if (StringUtil.isNotEmpty(onblur)) {
            w.writeAttribute("onblur",onblur,null);
        }
        if (StringUtil.isNotEmpty(dir)) {
            w.writeAttribute("dir", dir, null);
        }
        if (StringUtil.isNotEmpty(lang)) {
            w.writeAttribute("lang", lang, null);
        }
        
        if(headerType.equalsIgnoreCase(TYPE_BOX)){
            JSUtil.writeTextBlank(w);
        }
        
        // <span> for headerType=tab
        if(headerType.equalsIgnoreCase(TYPE_TAB)){
            // This span wraps the icon and the title and is closed after the title, where it is
            // followed by a separate underline div.
            w.startElement("span",section);
            if(StringUtil.isNotEmpty( styleClass )){
                w.writeAttribute("class",styleClass+_TAB+_HEADER+_LAYOUT,null);    
            }
            if(headerStyle!=null) {
                w.writeAttribute("style",headerStyle,null);
            }
        }
        
        /* render icon image of the section */
        w.startElement("img",section);

        String imageId;
        // An image set on the section takes precedence over the default path. The alt text for
        // either state comes from getDefaultAlt.
        if(open) {
            imageId = section.getExpandedImage();
            if(imageId==null) {
                imageId = SECTION_EXPANDED_IMAGE;
            }
            w.writeAttribute("alt",getDefaultAlt(open),null);
        } else {
            imageId = section.getCollapsedImage();
            if(imageId==null) {
                // The right-to-left variant is chosen only for the collapsed default, based on the
                // section's direction.
                if(DirLangUtil.isRTL(section)) {
                    imageId = SECTION_COLLAPSED_IMAGE_RTL;
                } else {
                    imageId = SECTION_COLLAPSED_IMAGE;
                }
            }
            w.writeAttribute("alt",getDefaultAlt(open),null);
        }
        // Both a section-set path and a default path are resolved to a URL by HtmlRendererUtil
        // before being written.
        w.writeURIAttribute("src",HtmlRendererUtil.getImageURL(context, imageId), null);

        w.writeAttribute("border","0",null);    
        w.endElement("img");        
        
        JSUtil.writeTextBlank(w);

        // user defined title text after the icon image
        w.startElement("span",section);
        // The underline class is added only for the default or unknown types, for example
        // "sec-header-underline". A null header leaves the span empty.
        if(displHeader && StringUtil.isNotEmpty( styleClass )){
            w.writeAttribute("class",styleClass+_HEADER+_UNDERLINE,null);    
        }
        if(header!=null) {
            w.writeText(header, null);
        }
        w.endElement("span");  
        
        // The tab type closes its layout span here and adds an underline div with the
        // layout-underline class, for example "sec-tab-header-layout-underline", still inside the
        // link.
        if(headerType.equalsIgnoreCase(TYPE_TAB)){
            w.endElement("span");
            
            w.startElement("div",section);
            if(StringUtil.isNotEmpty( styleClass )){
                w.writeAttribute("class",styleClass+_TAB+_HEADER+_LAYOUT+_UNDERLINE,null);    
            }
            if(headerStyle!=null) {
                w.writeAttribute("style",headerStyle,null);
            }
            JSUtil.writeTextBlank(w);
            w.endElement("div");
        }        
        
        w.endElement("a");
/* 
 * Set the initial state
 */
        if (disabled) {
            // A disabled section keeps its link markup but registers no startup script.
            return;
        }
        
        StringBuilder b = new StringBuilder();
        // The script is built from this link's id, the section id and the closed flag !open, so
        // the expanded link passes false and the collapsed link passes true. The resulting text is
        // then handed to JavaScriptUtil.addScriptOnLoad.
        JavaScriptUtil.appendInitSectionScript(
            context,
            b,
            buttonId,
            componentId,
            !open
        );
        JavaScriptUtil.addScriptOnLoad(b.toString());
    }

    /**
     * Returns the localized alt text for the section icon from ResourceHandler, using one resource
     * key for each state.
     */
    public static String getDefaultAlt(boolean expanded) {
    	String msg = null;
        if(expanded) {
            msg = ResourceHandler.getString("SectionRenderer.expanded");
        } else {
            msg = ResourceHandler.getString("SectionRenderer.collapsed");
        }
        return msg;
    }

    public void encodeEnd(FacesContext context, UIComponent component)
            throws IOException {
        // Skipped for unrendered sections, matching encodeBegin, which opened no divs in that
        // case.
        if(!component.isRendered()){
            return;
        }
        
        // The two closes pair with the body div and outer div that encodeBegin left open. Children
        // rendered in between must leave the element nesting balanced for this to hold.
        ResponseWriter w = context.getResponseWriter();
        
        // close the contents tag
        w.endElement("div");
        
        // close the outer div tag
        w.endElement("div");
    }
}
