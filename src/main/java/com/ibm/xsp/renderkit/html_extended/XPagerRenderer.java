/*
 * Renders a pager as an HTML div that holds one span per pager-control child, and turns a click on
 * one of its links back into a PagerEvent. While encoding, the renderer computes a window of
 * zero-based page indexes [start, end) from the PagerState and sends each child, by its type
 * string, to the action, group, status or separator writer. Each enabled anchor gets an onclick
 * script, added through setupSubmitOnClick, that submits the form or runs a partial refresh. On
 * the way back, decode reads the submitted hidden field, maps the text after its last underscore
 * to an action or page number, and queues the event on the component. encodeChildrenBegin and
 * encodeChildrenEnd must run as a pair so the opened divs are closed.
 */
package com.ibm.xsp.renderkit.html_extended;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.complex.Attr;
import com.ibm.xsp.component.UIPager;
import com.ibm.xsp.component.UIPager.PagerState;
import com.ibm.xsp.component.xp.XspPager;
import com.ibm.xsp.component.xp.XspPagerControl;
import com.ibm.xsp.context.FacesContextEx;
import com.ibm.xsp.event.PagerEvent;
import com.ibm.xsp.extsn.ResourceHandler;
import com.ibm.xsp.renderkit.html_basic.AttrsUtil;
import com.ibm.xsp.util.AjaxUtilEx;
import com.ibm.xsp.util.DirLangUtil;
import com.ibm.xsp.util.FacesUtil;
import com.ibm.xsp.util.JavaScriptUtil;
import com.ibm.xsp.util.ResourceUtil;
import com.ibm.xsp.util.TypedUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.faces.application.ViewHandler;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.Renderer;

/**
 * Renders the pager component.
 */
public class XPagerRenderer extends Renderer {
    // ///////////////////////////////////////////////////////////////////////////////////////
    // Renderer
    // ///////////////////////////////////////////////////////////////////////////////////////

    /**
     * The pager renders its children.
     * 
     * @see javax.faces.render.Renderer#getRendersChildren()
     */
    @Override
    public boolean getRendersChildren() {
        // Returning true makes JSF call encodeChildren here instead of rendering each child
        // itself, so pager controls only output what this renderer writes for them.
        return true;
    }

    /**
     * Renders the children of a component.
     * 
     * @see javax.faces.render.Renderer#encodeChildren(javax.faces.context.FacesContext,
     *      javax.faces.component.UIComponent)
     */
    @Override
    public void encodeChildren(FacesContext context, UIComponent component) throws IOException {
        // Argument checks
        if (context == null || component == null) {
            throw new IOException();
        }
        // A pager with no children returns before the pager state is requested, so it writes no
        // markup and raises no "no data" error.
        List<UIComponent> children = component.getChildren();
        if (children.isEmpty()) {
            return;
        }
        // The component is expected to be both an XspPager (for styling and options) and a UIPager
        // (for state and events); any other component type throws ClassCastException here.
        XspPager pagerComponent = (XspPager) component;
        UIPager pager = (UIPager) component;

        // The state is built on each encode, so the page numbers reflect the data as it is at
        // render time; a null state means the pager has no data to page through, which is treated
        // as a configuration error.
        PagerState pagerState = pager.createPagerState();
        if (pagerState == null) {
            throw new FacesExceptionEx(ResourceHandler
                    .getString("PagerRenderer.Pagerisnotassociatedwithanydataco")); //$NON-NLS-1$
        }

        ResponseWriter writer = context.getResponseWriter();

        String clientId = component.getClientId(context);
        // Page count is the window size, i.e. how many numbered pages the group control shows at
        // once; getStart and getEnd turn it into the visible range.
        int maxPages = pagerState.getPageCount();
        int start = getStart(pagerState, maxPages);
        int end = getEnd(pagerState, maxPages, start);
        // Passed on to encodeAction, where it picks between the left-to-right and mirrored arrow
        // texts and images.
        boolean bidi = false;

        // Rendering the begining of the pager
        encodeChildrenBegin(context, writer, pagerComponent, clientId);

        // Rendering the children
        for (UIComponent child : children) {
            // Children that are not pager controls are skipped and write nothing.
            if (child instanceof XspPagerControl) {
                XspPagerControl control = (XspPagerControl) child;
                String type = control.getType();
                // A null or empty type skips every branch and falls through to the unknown-type
                // exception below.
                if (StringUtil.isNotEmpty(type)) {
                    if (isFirst(type) || isNext(type) || isPrevious(type)
                            || (isLast(type) && pagerComponent.isAlwaysCalculateLast())) {
                        encodeAction(context, pagerComponent, pagerState, writer, control, type, start,
                                end, bidi);
                        continue;
                    }
                    if (isLast(type) && !pagerComponent.isAlwaysCalculateLast()) {
                        // Otherwise the last page is only certain once the state reports no more
                        // rows; while more rows may exist, an ellipsis is written in place of the
                        // control.
                        if (!pagerState.hasMoreRows()) { // last is available
                            encodeAction(context, pagerComponent, pagerState, writer, control,
                                    type, start, end, bidi);
                        } else {
                            writer.writeText(getMayBeMorePages(), null);
                        }
                        continue;
                    }
                    if (type.equalsIgnoreCase("group")) { //$NON-NLS-1$
                        encodeGroup(context, pagerComponent, pagerState, writer, control, start, end);
                        continue;
                    }
                    if (type.equalsIgnoreCase("status")) { //$NON-NLS-1$
                        encodeStatus(context, pagerState, writer, pagerComponent, control, start, end);
                        continue;
                    }
                    if (isSeparator(type)) {
                        encodeSeparator(context, writer, control, type);
                        continue;
                    }
                    if (type.equalsIgnoreCase("goto")) { //$NON-NLS-1$
                        encodeGoto();
                        continue;
                    }
                }
                // Unknown control type
                String message = StringUtil.format(
                        ResourceHandler.getString("PagerRenderer.Unknowncontroltype0"), type); //$NON-NLS-1$
                // Reached for any type that matched no branch, including a null or empty type, so
                // a misspelled type stops rendering with a visible error.
                throw new FacesExceptionEx(message);
            }
        }
        // Closes the same divs that encodeChildrenBegin opened, including the optional outer one.
        encodeChildrenEnd(writer, pagerComponent);
    }
    
    @Override
    public void decode(FacesContext context, UIComponent component) {
        // Runs the base decode first; the pager-specific handling below only acts when this pager
        // caused the submit.
        super.decode(context, component);
        
        // Decode the input value
        if(decodeCausedSubmit(context, component)) {
            // The event is built before the command is parsed so that each recognised command only
            // has to set its action and optional page.
            PagerEvent pagerEvent = new PagerEvent(component);
            
            // Retrieve the submitted hidden field value
            String clientSelectedColumn = FacesUtil.getHiddenFieldValue(context);
            if(StringUtil.isNotEmpty(clientSelectedColumn)) {
                // Only the text after the last underscore is read as the command; for example a
                // value ending in "__next" yields "next", and one ending in "__3" yields "3".
                int pos = clientSelectedColumn.lastIndexOf('_');
                if(pos>-1) {
                    String command = clientSelectedColumn.substring(pos+1);
                    // ok, decode the command
                    if(isFirst(command)) {
                        // The command maps to an action code: first is 1, previous 2, next 3, last
                        // 4, and a numeric page 5 with the page number set on the event.
                        pagerEvent.setAction(1);
                    } else if(isLast(command)) {
                        pagerEvent.setAction(4);
                    } else if(isNext(command)) {
                        pagerEvent.setAction(3);
                    } else if(isPrevious(command)) {
                        pagerEvent.setAction(2);
                    } else {
                        try {
                            // A value that is neither a known command nor an integer ends decoding
                            // without queuing an event.
                            int page = Integer.parseInt(command);
                            pagerEvent.setAction(5);
                            pagerEvent.setPage(page);
                        } catch(NumberFormatException ex) {
                            return;
                        }
                    }
                } else {
                    // A value with no underscore also queues nothing.
                    return;
                }
            }
            // Queue the event
            UIPager tabbedPanel = (UIPager) component;
            // The event is queued on the component, so it is handled later in the request
            // lifecycle, not during decode.
            tabbedPanel.queueEvent(pagerEvent);
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////////////
    // Encoding
    // ///////////////////////////////////////////////////////////////////////////////////////

    private void encodeChildrenBegin(FacesContext context, ResponseWriter writer, XspPager pager,
            String clientId) throws IOException {
        // The outer div is written only when an outer style class is set; it carries dir, lang and
        // title but no id, and encodeChildrenEnd closes it only under the same condition.
        String outerClass = pager.getOuterStyleClass();
        if (StringUtil.isNotEmpty(outerClass)) {
            encodeStartDiv(context, writer, outerClass, null, null, pager.getDir(), pager.getLang(),
                    pager.getTitle(), null, null);
        }
        String cssClass = pager.getStyleClass();
        // Only the exact class "xspPager" (case-insensitive) gets a "Left" or "Right" suffix; any
        // other class is used as written.
        if (StringUtil.isNotEmpty(cssClass) && "xspPager".compareToIgnoreCase(cssClass) == 0) { //$NON-NLS-1$
            String panelPosition = pager.getPanelPosition();
            // Since && binds tighter than ||, the suffix is "Left" when the panel position is
            // "left", or when no position is set and the pager is right-to-left; every other case
            // gives "Right".
            if (StringUtil.isNotEmpty(panelPosition)
                    && "left".compareToIgnoreCase(panelPosition) == 0 || //$NON-NLS-1$
                    StringUtil.isEmpty(panelPosition) && DirLangUtil.isRTL(pager)) {
                cssClass = cssClass + "Left"; //$NON-NLS-1$
            } else {
                cssClass = cssClass + "Right"; //$NON-NLS-1$
            }
        }
        encodeStartDiv(context, writer, cssClass, pager.getStyle(), clientId, pager.getDir(),
                pager.getLang(), pager.getTitle(), null, pager.getAttrs());
        // The role attribute is written after the div's other attributes but before any content,
        // which the ResponseWriter still accepts on the open element.
        String role = pager.getRole();
        if (StringUtil.isNotEmpty(role)) {
            writer.writeAttribute("role", role, null); //$NON-NLS-1$
        } else {
            // Put a default value
            writer.writeAttribute("role", "navigation", null); //$NON-NLS-1$ //$NON-NLS-2$
        }
        String ariaLabel = pager.getAriaLabel();
        if (StringUtil.isNotEmpty(ariaLabel)) {
            writer.writeAttribute("aria-label", ariaLabel, null); //$NON-NLS-1$
        }
    }

    /**
     * Closes in reverse order of encodeChildrenBegin: the inner pager div first, then the optional
     * outer div.
     */
    private void encodeChildrenEnd(ResponseWriter writer, XspPager pager) throws IOException {
        if (StringUtil.isNotEmpty(pager.getOuterStyleClass())) {
            encodeEndDiv(writer);
        }
        encodeEndDiv(writer);
    }

    private void encodeAction(FacesContext context, XspPager pager, PagerState pagerState,
            ResponseWriter writer, XspPagerControl control, String type, int start, int end,
            boolean bidi) throws IOException {
        String clientId = pager.getClientId(context);
        // The span id is the pager client id joined to the control type, e.g. "view:pager1__next",
        // and the anchors inside it add "__img" or "__lnk" so each has its own id.
        String id = clientId + "__" + type; //$NON-NLS-1$
        String title = control.getAlt();
        String text = null;
        String img = null;
        String cssClass = control.getStyleClass();
        // Each type branch below replaces this; it only stays true for a type none of them
        // matches.
        boolean enabled = true;

        // Compute stuff from the type
        String valueText = ""; //$NON-NLS-1$
        String altText = ""; //$NON-NLS-1$
        String imageText = ""; //$NON-NLS-1$
        String imageAlt = ""; //$NON-NLS-1$
        String imageDisabled = ""; //$NON-NLS-1$
        if (isFirst(type)) {
            // First
            enabled = pagerState.getCurrentPage() > start;
            title = ResourceHandler.getString("PagerRenderer.Gotofirstpage"); //$NON-NLS-1$
            valueText = ResourceHandler.getString("PagerRenderer.First"); //$NON-NLS-1$
            if (!bidi) {
                altText = ResourceHandler.getString("PagerRenderer.FirstArrow"); //$NON-NLS-1$
                imageText = "/.ibmxspres/global/theme/common/images/PagerArrowhead2-L.png"; //$NON-NLS-1$
                imageDisabled = "/.ibmxspres/global/theme/common/images/PagerArrowhead2-L_d.png"; //$NON-NLS-1$
            } else {
                altText = ResourceHandler.getString("PagerRenderer.FirstArrow.bidi"); //$NON-NLS-1$
                imageText = "/.ibmxspres/global/theme/common/images/PagerArrowhead2.png"; //$NON-NLS-1$
                imageDisabled = "/.ibmxspres/global/theme/common/images/PagerArrowhead2_d.png"; //$NON-NLS-1$
            }
        } else if (isPrevious(type)) {
            // Previous
            enabled = pagerState.getCurrentPage() > start;
            title = ResourceHandler.getString("PagerRenderer.Gotopreviouspage"); //$NON-NLS-1$
            valueText = ResourceHandler.getString("PagerRenderer.Previous"); //$NON-NLS-1$
            if (!bidi) {
                altText = ResourceHandler.getString("PagerRenderer.PreviousArrow"); //$NON-NLS-1$
                imageText = "/.ibmxspres/global/theme/common/images/PagerArrowhead-L.png"; //$NON-NLS-1$
                imageDisabled = "/.ibmxspres/global/theme/common/images/PagerArrowhead-L_d.png"; //$NON-NLS-1$
            } else {
                altText = ResourceHandler.getString("PagerRenderer.PreviousArrow.bidi"); //$NON-NLS-1$
                imageText = "/.ibmxspres/global/theme/common/images/PagerArrowhead.png"; //$NON-NLS-1$
                imageDisabled = "/.ibmxspres/global/theme/common/images/PagerArrowhead_d.png"; //$NON-NLS-1$
            }
        } else if (isNext(type)) {
            // Next
            enabled = pagerState.getCurrentPage() < end - 1;
            title = ResourceHandler.getString("PagerRenderer.Gotonextpage"); //$NON-NLS-1$
            valueText = ResourceHandler.getString("PagerRenderer.Next"); //$NON-NLS-1$
            if (!bidi) {
                altText = ResourceHandler.getString("PagerRenderer.NextArrow"); //$NON-NLS-1$
                imageText = "/.ibmxspres/global/theme/common/images/PagerArrowhead.png"; //$NON-NLS-1$
                imageDisabled = "/.ibmxspres/global/theme/common/images/PagerArrowhead_d.png"; //$NON-NLS-1$
            } else {
                altText = ResourceHandler.getString("PagerRenderer.NextArrow.bidi"); //$NON-NLS-1$
                imageText = "/.ibmxspres/global/theme/common/images/PagerArrowhead-L.png"; //$NON-NLS-1$
                imageDisabled = "/.ibmxspres/global/theme/common/images/PagerArrowhead-L_d.png"; //$NON-NLS-1$
            }
        } else if (isLast(type)) {
            // Last
            enabled = pagerState.getCurrentPage() < end - 1;
            title = ResourceHandler.getString("PagerRenderer.Gotolastpage"); //$NON-NLS-1$
            valueText = ResourceHandler.getString("PagerRenderer.Last"); //$NON-NLS-1$
            if (!bidi) {
                altText = ResourceHandler.getString("PagerRenderer.LastArrow"); //$NON-NLS-1$
                imageText = "/.ibmxspres/global/theme/common/images/PagerArrowhead2.png"; //$NON-NLS-1$
                imageDisabled = "/.ibmxspres/global/theme/common/images/PagerArrowhead2_d.png"; //$NON-NLS-1$
            } else {
                altText = ResourceHandler.getString("PagerRenderer.LastArrow.bidi"); //$NON-NLS-1$
                imageText = "/.ibmxspres/global/theme/common/images/PagerArrowhead2-L.png"; //$NON-NLS-1$
                imageDisabled = "/.ibmxspres/global/theme/common/images/PagerArrowhead2-L_d.png"; //$NON-NLS-1$
            }
        }

        // The default text
        if (isText(type)) {
            text = valueText;
        } else if (isArrow(type)) {
            text = altText;
        } else if (isImage(type)) {
            if (enabled) {
                img = imageText;
            } else {
                img = imageDisabled;
            }
        }

        // Write the content
        String value = (String) control.getValue();
        String cfgImage = control.getImage();
        String cfgAlt = control.getAlt();
        if (StringUtil.isNotEmpty(cfgAlt)) {
            title = cfgAlt;
        }
        // The current style class is added only to enabled controls, so disabled
        // first/previous/next/last buttons keep only the base class.
        cssClass = enabled ? concatStyle(cssClass, control.getCurrentStyleClass()) : cssClass;
        encodeStartSpan(context, writer, cssClass, control.getStyle(), id, control.getDir(),
                control.getLang(), control.getTitle(), control.getRole(), control.getAttrs());
        // When an image is shown, the default text is not used; the value is still written after
        // the image if the control has its own value, giving an image link and a text link side by
        // side.
        if (StringUtil.isNotEmpty(cfgImage) || img != null) {
            if (enabled) {
                // Disabled controls write the image or text without an anchor and without a click
                // script, so they cannot be clicked.
                encodeStartLink(writer, id + "__img", control, title); //$NON-NLS-1$
            }
            if (StringUtil.isNotEmpty(cfgImage)) {
                encodeDbaseImage(context, writer, cfgImage, title);
            } else if (img != null) {
                encodeResourceImage(context, writer, img, title);
            }
            if (enabled) {
                encodeEndLink(writer);
                // The script is registered after the anchor is closed, with the span id as source
                // and the anchor id as target.
                setupSubmitOnClick(context, pager, pagerState, id, id + "__img"); //$NON-NLS-1$
            }
        } else {
            if (StringUtil.isEmpty(value)) {
                value = text;
            }
        }
        if (StringUtil.isNotEmpty(value)) {
            if (enabled) {
                encodeStartLink(writer, id + "__lnk", control, title); //$NON-NLS-1$
            }
            writer.writeText(value, null);
            if (enabled) {
                encodeEndLink(writer);
                setupSubmitOnClick(context, pager, pagerState, id, id + "__lnk"); //$NON-NLS-1$
            }
        }
        encodeEndSpan(writer);
    }

    private void encodeGroup(FacesContext context, XspPager pager, PagerState pagerState,
            ResponseWriter writer, XspPagerControl control, int start, int end) throws IOException {
        // Save the 'page' variable in order to restore it later
        // This allows to correctly write the page numbers
        Map<String, Object> requestMap = TypedUtil.getRequestMap(context.getExternalContext());
        // The current request value of "page" is kept so it can be put back once the group is
        // done, because each loop step overwrites it.
        Object savedPageValue = requestMap.get(VAR_PAGE);

        String clientId = pager.getClientId(context);
        String id = clientId + "__" + control.getType(); //$NON-NLS-1$
        // Two spans are opened, the styled outer one and a bare inner one, and both are closed
        // after the loop.
        encodeStartSpan(context, writer, control.getStyleClass(), control.getStyle(), id,
                control.getDir(), control.getLang(), control.getTitle(), control.getRole(), control.getAttrs());
        writer.startElement("span", control); //$NON-NLS-1$
        for (int i = start; i < end; i++) {
            // Expose the page number as a request variable
            requestMap.put(VAR_PAGE, (i + 1));

            // Compute the alt text
            String alt = control.getAlt();
            if (StringUtil.isEmpty(alt)) {
                alt = ResourceHandler.getString("PagerRenderer.Gotopage0"); //$NON-NLS-1$
            }
            // Format arguments are {0} one-based page, {1} last page, {2} window start and {3}
            // window end; e.g. an alt of "Page {0} of {1}" for index 4 with last page 9 gives
            // "Page 5 of 9".
            String altResolved = StringUtil.format(alt, (i + 1), pagerState.getLastPage(), start,
                    end);

            // Compute the style classes
            String groupPageCssClass = null;
            // First style goes on the first page of the window; last style goes on the final page
            // only if it differs from the first, so a one-page window gets only the first style.
            if (i == start) {
                groupPageCssClass = concatStyle(groupPageCssClass, control.getFirstStyleClass());
            }
            if (i > start && i == end - 1) {
                groupPageCssClass = concatStyle(groupPageCssClass, control.getLastStyleClass());
            }
            if (i == pagerState.getCurrentPage()) {
                groupPageCssClass = concatStyle(groupPageCssClass, control.getCurrentStyleClass());
            }

            // Encode
            writer.startElement("span", null); //$NON-NLS-1$
            if (groupPageCssClass != null) {
                writer.writeAttribute("class", groupPageCssClass, null); //$NON-NLS-1$
            }
            // The value is re-read on each step because it may depend on the "page" variable set
            // above.
            String value = (String) control.getValue();
            String cfgImage = control.getImage();
            // The current page is written without a link, so it cannot be clicked.
            boolean hasLink = i != pagerState.getCurrentPage();
            if (StringUtil.isNotEmpty(cfgImage)) {
                if (hasLink) {
                    encodeStartLink(writer, id + "__img__" + i, control, altResolved); //$NON-NLS-1$
                }
                encodeDbaseImage(context, writer, cfgImage, altResolved);
                if (hasLink) {
                    encodeEndLink(writer);
                    // The image anchor id is both source and target, and ends with the zero-based
                    // index, e.g. "view:pager1__group__img__4".
                    setupSubmitOnClick(context, pager, pagerState, id + "__img__" + i, id + "__img__" + i); //$NON-NLS-1$
                }
            } else {
                if (StringUtil.isEmpty(value)) {
                    // With no configured value or image, the link text is the one-based page
                    // number.
                    value = Integer.toString(i + 1);
                }
            }
            if (StringUtil.isNotEmpty(value)) {
                if (hasLink) {
                    encodeStartLink(writer, id + "__lnk__" + i, control, altResolved); //$NON-NLS-1$
                }
                writer.writeText(value, null);
                if (hasLink) {
                    encodeEndLink(writer);
                    setupSubmitOnClick(context, pager, pagerState, id + "__lnk__" + i, id + "__lnk__" + i); //$NON-NLS-1$
                }
            }
            writer.endElement("span"); //$NON-NLS-1$
        }

        // We are not showing the last page, get an "..." ?
        if (!pager.isAlwaysCalculateLast()) {
            // The ellipsis appears when the window stops before the last page or the state says
            // more rows may follow; it is skipped when the last page is always calculated.
            if (end < pagerState.getLastPage() || pagerState.hasMoreRows()) {
                writer.writeText(getMayBeMorePages(), null);
            }
        }
        // Restore the 'page' variable
        if (savedPageValue != null) {
            requestMap.put(VAR_PAGE, savedPageValue);
        } else {
            requestMap.remove(VAR_PAGE);
        }
        writer.endElement("span"); //$NON-NLS-1$
        encodeEndSpan(writer);
    }

    /**
     * Joins class lists with one space and ignores empty parts; e.g. ("a", "b") gives "a b",
     * (null, "b") gives "b", and ("a", "") gives "a".
     */
    private String concatStyle(String styles, String style) {
        if (StringUtil.isEmpty(style)) {
            return styles;
        }
        if (StringUtil.isEmpty(styles)) {
            return style;
        }
        return styles + ' ' + style;
    }

    /**
     * Opens an anchor with href "#"; clicking is handled by the script that setupSubmitOnClick
     * attaches to this id, so callers must register it after the anchor is written.
     */
    private void encodeStartLink(ResponseWriter writer, String id, XspPagerControl control,
            String alt) throws IOException {
        writer.startElement("a", null); //$NON-NLS-1$
        writer.writeAttribute("id", id, null); //$NON-NLS-1$
        // The "#" href makes the anchor focusable and clickable without a real target.
        writer.writeAttribute("href", "#", null); //$NON-NLS-1$ //$NON-NLS-2$
        if (alt != null) {
            writer.writeAttribute("title", alt, null); //$NON-NLS-1$
        }
        String tabIndex = control.getTabindex();
        if (tabIndex != null) {
            writer.writeAttribute("tabindex", tabIndex, "tabindex"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        String accessKey = control.getTabindex();
        if (accessKey != null) {
            writer.writeAttribute("accesskey", accessKey, "accesskey"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    private void encodeEndLink(ResponseWriter writer) throws IOException {
        writer.endElement("a"); //$NON-NLS-1$
    }

    /**
     * Used for images configured on the control: the path goes through the ViewHandler resource
     * URL and then the external context's resource URL encoding.
     */
    private void encodeDbaseImage(FacesContext context, ResponseWriter writer, String src,
            String alt) throws IOException {
        if (src != null) {
            ViewHandler vh = context.getApplication().getViewHandler();
            String href = vh.getResourceURL(context, src);
            encodeImage(context, writer, context.getExternalContext().encodeResourceURL(href), alt);
        }
    }

    /**
     * Used for the built-in theme images: ResourceUtil resolves the theme path to an href before
     * the same URL encoding as configured images.
     */
    private void encodeResourceImage(FacesContext context, ResponseWriter writer, String src,
            String alt) throws IOException {
        if (src != null) {
            String href = ResourceUtil.getHref(src);
            encodeImage(context, writer, context.getExternalContext().encodeResourceURL(href), alt);
        }
    }

    private void encodeImage(FacesContext context, ResponseWriter writer, String src, String alt)
            throws IOException {
        if (src != null) {
            writer.startElement("img", null); //$NON-NLS-1$
            writer.writeAttribute("src", src, null); //$NON-NLS-1$
            // An alt attribute is always written, empty when no text is given.
            if (alt == null) {
                alt = ""; //$NON-NLS-1$
            }
            writer.writeAttribute("alt", alt, null); //$NON-NLS-1$
            writer.endElement("img"); //$NON-NLS-1$
        }
    }

    /**
     * Writes only the attributes that are non-null, then the control's extra attrs; the element
     * stays open, so the caller can add more attributes and must close it with encodeEndSpan.
     */
    private void encodeStartSpan(FacesContext context, ResponseWriter writer, String cssClass,
            String style, String id, String dir, String lang, String title, String role, List<Attr> attrs)
            throws IOException {
        writer.startElement("span", null); //$NON-NLS-1$
        if (cssClass != null) {
            writer.writeAttribute("class", cssClass, null); //$NON-NLS-1$
        }
        if (style != null) {
            writer.writeAttribute("style", style, null); //$NON-NLS-1$
        }
        if (id != null) {
            writer.writeAttribute("id", id, null); //$NON-NLS-1$
        }
        if (dir != null) {
            writer.writeAttribute("dir", dir, null); //$NON-NLS-1$
        }
        if (lang != null) {
            writer.writeAttribute("lang", lang, null); //$NON-NLS-1$
        }
        if (title != null) {
            writer.writeAttribute("title", title, null); //$NON-NLS-1$
        }
        if (role != null) {
            writer.writeAttribute("role", role, null); //$NON-NLS-1$
        }
        AttrsUtil.encodeAttrs(context, writer, attrs);
    }

    private void encodeEndSpan(ResponseWriter writer) throws IOException {
        writer.endElement("span"); //$NON-NLS-1$
    }

    /**
     * Same attribute rules as encodeStartSpan but opens a div; encodeChildrenBegin relies on the
     * element still being open to add role and aria-label.
     */
    private void encodeStartDiv(FacesContext context, ResponseWriter writer, String cssClass,
            String style, String id, String dir, String lang, String title, String role, List<Attr> attrs)
            throws IOException {
        writer.startElement("div", null); //$NON-NLS-1$
        if (cssClass != null) {
            writer.writeAttribute("class", cssClass, null); //$NON-NLS-1$
        }
        if (style != null) {
            writer.writeAttribute("style", style, null); //$NON-NLS-1$
        }
        if (id != null) {
            writer.writeAttribute("id", id, null); //$NON-NLS-1$
        }
        if (dir != null) {
            writer.writeAttribute("dir", dir, null); //$NON-NLS-1$
        }
        if (lang != null) {
            writer.writeAttribute("lang", lang, null); //$NON-NLS-1$
        }
        if (title != null) {
            writer.writeAttribute("title", title, null); //$NON-NLS-1$
        }
        if (role != null) {
            writer.writeAttribute("role", role, null); //$NON-NLS-1$
        }
        AttrsUtil.encodeAttrs(context, writer, attrs);
    }

    private void encodeEndDiv(ResponseWriter writer) throws IOException {
        writer.endElement("div"); //$NON-NLS-1$
    }

    
    
    /**
     * Builds the onclick script for one anchor and registers it to run on page load, so it must be
     * called once for each rendered link.
     */
    private void setupSubmitOnClick(FacesContext context, XspPager pager, PagerState state,
            String sourceId, String targetId) {
        
        // 0 when an execute id is set, 2 otherwise
        int linkType = 2;
        
        // Determine the execute
        // If a sub tree component is active, force the execution to be that component. 
        UIComponent subTreeComponent = ((FacesContextEx) context).getSubTreeComponent();
        boolean execute = pager.isPartialExecute();
        String executeId = null; 
        // Partial execute on the pager limits processing to the pager itself; when it is off, an
        // active sub-tree component is used as the execute target instead.
        if(execute) {
            executeId = pager.getClientId(context);
            linkType = 0;
        } else if(subTreeComponent!=null) {
            execute = true;
            executeId = subTreeComponent.getClientId(context);
            linkType = 0;
        }
        
        // Determine the refresh
        // If a sub tree component is active, force the refresh to be that component. 
        boolean refresh = pager.isPartialRefresh();
        String refreshId = null; 
        if(refresh) {
            // A refresh target shared with other pagers is preferred; otherwise the data iterator
            // from the state is the component whose refresh id is used.
            UIComponent sharedParent = pager.findSharedDataPagerParent();
            if (sharedParent == null) {
            	sharedParent = (UIComponent)state.getDataIterator();
            }
            refreshId = AjaxUtilEx.getRefreshId(context, sharedParent);
        } else if(subTreeComponent!=null) {
            refresh = true;
            refreshId = subTreeComponent.getClientId(context);
        }
        
        StringBuilder b = new StringBuilder();
        // A refresh target selects the partial-refresh script, which also carries the onStart,
        // onComplete and onError handlers; otherwise the script does a full submit.
        if (refresh) {
            JavaScriptUtil.appendAttachPartialRefreshEvent(b, sourceId, targetId, executeId, "onclick", null, linkType, refreshId, getOnStart(pager), getOnComplete(pager), getOnError(pager)); //$NON-NLS-1$
        } else {
            JavaScriptUtil.appendAttachEvent(b, sourceId, targetId, executeId, "onclick", null, true, linkType); //$NON-NLS-1$
        }
        JavaScriptUtil.addScriptOnLoad(b.toString());
    }

	protected String getOnStart(XspPager pager) {
		// Read from the component's attribute map, so it is null unless set there.
		return (String) pager.getAttributes().get("onStart");
	}

	/**
	 * Read from the component's attribute map, so it is null unless set there.
	 */
	protected String getOnComplete(XspPager pager) {
		return (String) pager.getAttributes().get("onComplete");
	}

	/**
	 * Read from the component's attribute map, so it is null unless set there.
	 */
	protected String getOnError(XspPager pager) {
		return (String) pager.getAttributes().get("onError");
	}
    // ///////////////////////////////////////////////////////////////////////////////////////
    // Status
    // ///////////////////////////////////////////////////////////////////////////////////////

    private void encodeStatus(FacesContext context, PagerState state, ResponseWriter writer,
            XspPager pager, XspPagerControl control, int start, int end) throws IOException {
        // Without a configured value the status text defaults to "{0}", i.e. just the one-based
        // current page.
        String value = (String) control.getValue();
        String cfgImage = control.getImage();
        String cfgAlt = control.getAlt();
        // The image alt falls back to the raw value when no alt is configured.
        String altResolved = StringUtil.isNotEmpty(cfgAlt) ? cfgAlt : value;
        encodeStartSpan(context, writer, control.getStyleClass(), control.getStyle(), null,
                control.getDir(), control.getLang(), control.getTitle(), control.getRole(), control.getAttrs());
        if (StringUtil.isNotEmpty(cfgImage)) {
            encodeDbaseImage(context, writer, cfgImage, altResolved);
        } else if (StringUtil.isEmpty(value)) {
            value = "{0}"; //$NON-NLS-1$
        }
        // Nothing is written while the last page is zero; e.g. a value of "Page {0} of {1}" with
        // current page 2 and last page 9 gives "Page 3 of 9".
        if (StringUtil.isNotEmpty(value) && state.getLastPage() > 0) {
            // Uses the same arguments as the group alt: {0} current page one-based, {1} last page,
            // {2} start, {3} end.
            String content = StringUtil.format(value, state.getCurrentPage() + 1,
                    state.getLastPage(), start, end);
            writer.writeText(content, null);
        }
        encodeEndSpan(writer);
    }

    /**
     * Status and separator controls are never links and get no id or click script.
     */
    private void encodeSeparator(FacesContext context, ResponseWriter writer,
            XspPagerControl control, String type) throws IOException {
        String value = (String) control.getValue();
        String cfgImage = control.getImage();
        String cfgAlt = control.getAlt();
        String altResolved = StringUtil.isNotEmpty(cfgAlt) ? cfgAlt : value;
        encodeStartSpan(context, writer, control.getStyleClass(), control.getStyle(), null,
                control.getDir(), control.getLang(), control.getTitle(), control.getRole(), control.getAttrs());
        if (StringUtil.isNotEmpty(cfgImage)) {
            encodeDbaseImage(context, writer, cfgImage, altResolved);
        } else if (StringUtil.isEmpty(value)) {
            // The default separator is "|", while a "separatorpage" type shows the localized word
            // for page.
            String separator = "|"; //$NON-NLS-1$
            if (type.equalsIgnoreCase("separatorpage")) { //$NON-NLS-1$
                separator = ResourceHandler.getString("PagerRenderer.Page"); //$NON-NLS-1$
            }
            value = separator;
        }
        if (StringUtil.isNotEmpty(value)) {
            writer.writeText(value, null);
        }
        encodeEndSpan(writer);
    }

    // ///////////////////////////////////////////////////////////////////////////////////////
    // GOTO
    // ///////////////////////////////////////////////////////////////////////////////////////

    // Goto controls render nothing
    private void encodeGoto() {
    }

    // ///////////////////////////////////////////////////////////////////////////////////////
    // Utilities
    // ///////////////////////////////////////////////////////////////////////////////////////
    
    private boolean decodeCausedSubmit(FacesContext context, UIComponent component) {
        // A case-insensitive substring search: any occurrence of this client id in the hidden
        // field value counts as a submit caused by the pager.
        String clientId = component.getClientId(context);
        String clientSubmittedIds = FacesUtil.getHiddenFieldValue(context);
        // A null id or missing hidden field means this request was not submitted by the pager.
        if (clientId == null || clientSubmittedIds == null) {
            return false;
        }
        int j = StringUtil.indexOfIgnoreCase(clientSubmittedIds, clientId);
        if (j > -1)
            return true;
        return false;
    }

    /**
     * Centres the window on the current page and then limits it so the window never begins past
     * lastPage minus window size; e.g. window 5, first row 40, 10 rows a page gives current page
     * 4, start 4 - 2 = 2, and with last page 20 the limit 15 keeps 2.
     */
    private int getStart(PagerState state, int maxPages) {
        int topPages = maxPages / 2;
        // Current page is derived from the first row index; rows must be non-zero, since integer
        // division by zero throws ArithmeticException.
        int currentPage = (state.getFirst() / state.getRows());
        int start = currentPage - topPages;
        // Near the end the limit wins: window 5, last page 6, current page 5 gives start 3, but
        // the limit 6 - 5 = 1 lowers it to 1, so pages 1 to 5 stay visible.
        return Math.min(Math.max(0, state.getLastPage() - maxPages), Math.max(0, start));
    }

    private int getEnd(PagerState state, int maxPages, int start) {
        // The end is the start plus the window size, capped at the last page; e.g. start 2, window
        // 5, last page 20 gives 7, while start 1, window 5, last page 6 gives 6.
        int end = start + maxPages;
        end = Math.min(end, state.getLastPage());
        return start + (end-start);
    }

    /**
     * Matching is case-insensitive and covers the text, arrow and image forms of each control;
     * isFirst, isNext, isLast and isPrevious work the same way for their names.
     */
    private boolean isFirst(String type) {
        if (type.equalsIgnoreCase("first") || //$NON-NLS-1$
                type.equalsIgnoreCase("firstarrow") || //$NON-NLS-1$
                type.equalsIgnoreCase("firstimage")) { //$NON-NLS-1$
            return true;
        }
        return false;
    }

    private boolean isNext(String type) {
        if (type.equalsIgnoreCase("next") || //$NON-NLS-1$
                type.equalsIgnoreCase("nextarrow") || //$NON-NLS-1$
                type.equalsIgnoreCase("nextimage")) { //$NON-NLS-1$
            return true;
        }
        return false;
    }

    private boolean isLast(String type) {
        if (type.equalsIgnoreCase("last") || //$NON-NLS-1$
                type.equalsIgnoreCase("lastarrow") || //$NON-NLS-1$
                type.equalsIgnoreCase("lastimage")) { //$NON-NLS-1$
            return true;
        }
        return false;
    }

    private boolean isPrevious(String type) {
        if (type.equalsIgnoreCase("previous") || //$NON-NLS-1$
                type.equalsIgnoreCase("previousarrow") || //$NON-NLS-1$
                type.equalsIgnoreCase("previousimage")) { //$NON-NLS-1$
            return true;
        }
        return false;
    }

    /**
     * Only the plain names count as text types; the arrow and image forms are caught by isArrow
     * and isImage.
     */
    private boolean isText(String type) {
        if (type.equalsIgnoreCase("first") || //$NON-NLS-1$
                type.equalsIgnoreCase("next") || //$NON-NLS-1$
                type.equalsIgnoreCase("previous") || //$NON-NLS-1$
                type.equalsIgnoreCase("last")) { //$NON-NLS-1$
            return true;
        }
        return false;
    }

    private boolean isImage(String type) {
        if (type.equalsIgnoreCase("firstimage") || //$NON-NLS-1$
                type.equalsIgnoreCase("nextimage") || //$NON-NLS-1$
                type.equalsIgnoreCase("previousimage") || //$NON-NLS-1$
                type.equalsIgnoreCase("lastimage")) { //$NON-NLS-1$
            return true;
        }
        return false;
    }

    private boolean isArrow(String type) {
        if (type.equalsIgnoreCase("firstarrow") || //$NON-NLS-1$
                type.equalsIgnoreCase("nextarrow") || //$NON-NLS-1$
                type.equalsIgnoreCase("previousarrow") || //$NON-NLS-1$
                type.equalsIgnoreCase("lastarrow")) { //$NON-NLS-1$
            return true;
        }
        return false;
    }

    private boolean isSeparator(String type) {
        if (type.equalsIgnoreCase("separator") || //$NON-NLS-1$
                type.equalsIgnoreCase("separatorpage")) { //$NON-NLS-1$
            return true;
        }
        return false;
    }

    /**
     * Written in place of page links, or of the last control, when the last page is not yet known.
     */
    private String getMayBeMorePages() {
        return "..."; //$NON-NLS-1$
    }

    /**
     * Request-scope key under which encodeGroup exposes the one-based page number to the control's
     * value expressions while it renders each page.
     */
    private static final String VAR_PAGE = "page"; //$NON-NLS-1$
}
