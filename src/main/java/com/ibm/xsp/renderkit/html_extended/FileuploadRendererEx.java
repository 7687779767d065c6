/*
 * Renders a file-upload component as an HTML file input and reads the uploaded file back on
 * postback. encodeBegin writes nothing, encodeChildren renders the children, and encodeEnd writes
 * the input element. encodeEnd then adds a script that switches the enclosing form to multipart
 * encoding, followed by validation and dirty-state markup. The input's name is the component's
 * client id, and decode reads the request parameter under that same key, so the two must stay in
 * step. decode stores only an IUploadedFile that has a server file as the submitted value, and
 * getConvertedValue passes that value through unchanged.
 */
package com.ibm.xsp.renderkit.html_extended;

import com.ibm.xsp.component.FacesAttrsObject;
import com.ibm.xsp.component.UIFileuploadEx;
import com.ibm.xsp.component.xp.XspFileUpload;
import com.ibm.xsp.http.IUploadedFile;
import com.ibm.xsp.renderkit.ReadOnlyAdapterRenderer;
import com.ibm.xsp.renderkit.html_basic.AttrsUtil;
import com.ibm.xsp.renderkit.html_basic.InputRendererUtil;
import com.ibm.xsp.util.JavaScriptUtil;

import java.io.IOException;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.UIForm;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.convert.ConverterException;
import javax.faces.render.Renderer;
import javax.servlet.http.HttpServletRequest;

public class FileuploadRendererEx extends Renderer {
    public FileuploadRendererEx() {
    }

    /**
     * Only checks its arguments; all markup for this component is written in encodeEnd, after any
     * child output.
     */
    public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
        if (context == null || component == null) {
            throw new NullPointerException();
        }
    }

    /**
     * Each rendered component's children get encodeBegin, then encodeChildren only if that child
     * renders its own children, then encodeEnd. Nothing is written when this component is not
     * rendered.
     */
    public void encodeChildren(FacesContext context, UIComponent component) throws IOException {
        if (context == null || component == null) {
            throw new NullPointerException();
        }
        if (component.isRendered()) {
            if (component.getChildCount() > 0) {
                // The double cast turns the raw children list into a typed one so the for-each
                // loop compiles.
                for (UIComponent child : (List<UIComponent>) (List) component.getChildren()) {
                    child.encodeBegin(context);
                    if (child.getRendersChildren()) {
                        child.encodeChildren(context);
                    }
                    child.encodeEnd(context);
                }
            }
        }
    }

    public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
        if (context == null || component == null) {
            throw new NullPointerException();
        }
        if (component.isRendered()) {
            ResponseWriter rw = context.getResponseWriter();
            rw.startElement("input", component);
            rw.writeAttribute("type", "file", null);
            // Both name and id are the client id; decode looks up the uploaded file by exactly
            // this name, so changing it breaks the postback.
            rw.writeAttribute("name", component.getClientId(context), null);
            rw.writeAttribute("id", component.getClientId(context), null);
            // When the component is an XspFileUpload its typed getters are used. Any other
            // component supplies the same attributes by name from its attribute map, which is the
            // else branch further down.
            XspFileUpload fileupload = null;
            if (component instanceof XspFileUpload) {
                fileupload = (XspFileUpload)component;
            }
            String styleClass;
            if (fileupload != null) {
                styleClass = fileupload.getStyleClass();
            } else { 
                styleClass = (String)component.getAttributes().get("styleClass");
            }
            String textDir = null;
            if (fileupload != null)
                textDir = fileupload.getDir();
            else
                textDir = (String)component.getAttributes().get("dir");
            // dir and class are skipped only when null; an empty string is still written as an
            // empty attribute.
            if (textDir != null)
                rw.writeAttribute("dir", textDir, "dir");
            if (styleClass != null)
                rw.writeAttribute("class", styleClass, "styleClass");
            if (fileupload != null) {
                if (fileupload.getRole() != null)
                    rw.writeAttribute("role", fileupload.getRole(), null);
                if (fileupload.isRequired())
                    rw.writeAttribute("aria-required", "true", null);
                if (!fileupload.isValid())
                    rw.writeAttribute("aria-invalid", "true", null);
                if (fileupload.getAccesskey() != null)
                    rw.writeAttribute("accesskey", fileupload.getAccesskey(), null);
                if (fileupload.getOnblur() != null)
                    rw.writeAttribute("onblur", fileupload.getOnblur(), null);
                if (fileupload.getOnchange() != null)
                    rw.writeAttribute("onchange", fileupload.getOnchange(), null);
                if (fileupload.getOnclick() != null)
                    rw.writeAttribute("onclick", fileupload.getOnclick(), null);
                if (fileupload.getOndblclick() != null)
                    rw.writeAttribute("ondblclick", fileupload.getOndblclick(), null);
                if (fileupload.getOnfocus() != null)
                    rw.writeAttribute("onfocus", fileupload.getOnfocus(), null);
                if (fileupload.getOnkeydown() != null)
                    rw.writeAttribute("onkeydown", fileupload.getOnkeydown(), null);
                if (fileupload.getOnkeypress() != null)
                    rw.writeAttribute("onkeypress", fileupload.getOnkeypress(), null);
                if (fileupload.getOnkeyup() != null)
                    rw.writeAttribute("onkeyup", fileupload.getOnkeyup(), null);
                if (fileupload.getOnmousedown() != null)
                    rw.writeAttribute("onmousedown", fileupload.getOnmousedown(), null);
                if (fileupload.getOnmousemove() != null)
                    rw.writeAttribute("onmousemove", fileupload.getOnmousemove(), null);
                if (fileupload.getOnmouseout() != null)
                    rw.writeAttribute("onmouseout", fileupload.getOnmouseout(), null);
                if (fileupload.getOnmouseover() != null)
                    rw.writeAttribute("onmouseover", fileupload.getOnmouseover(), null);
                if (fileupload.getOnmouseup() != null)
                    rw.writeAttribute("onmouseup", fileupload.getOnmouseup(), null);
                if (fileupload.getOnselect() != null)
                    rw.writeAttribute("onselect", fileupload.getOnselect(), null);
                // A read-only component gets both readonly and disabled, so the browser does not
                // let the user pick a file even though readonly alone would not stop it.
                boolean readonly = ReadOnlyAdapterRenderer.isReadOnly(context, component);
                if (readonly)
                    rw.writeAttribute("readonly", "readonly", null);
                if (fileupload.isDisabled() || readonly)
                    rw.writeAttribute("disabled", "disabled", null);
                if (fileupload.getStyle() != null)
                    rw.writeAttribute("style", fileupload.getStyle(), null);
                if (fileupload.getTabindex() != null)
                    rw.writeAttribute("tabindex", fileupload.getTabindex(), null);
                if (fileupload.getTitle() != null)
                    rw.writeAttribute("title", fileupload.getTitle(), null);
                // The size attribute is written for zero or more; a size of -1 or below means no
                // size attribute.
                if (fileupload.getSize() > -1)
                    rw.writeAttribute("size", Integer.valueOf(fileupload.getSize()), null);
            } else { 
                String textRole = (String)component.getAttributes().get("role");
                if (textRole != null)
                    rw.writeAttribute("role", textRole, "role");
                String textAccesskey = (String)component.getAttributes().get("accesskey");
                if (textAccesskey != null)
                    rw.writeAttribute("accesskey", textAccesskey, "accesskey");
                String textOnblur = (String)component.getAttributes().get("onblur");
                if (textOnblur != null)
                    rw.writeAttribute("onblur", textOnblur, "onblur");
                String textOnchange = (String)component.getAttributes().get("onchange");
                if (textOnchange != null)
                    rw.writeAttribute("onchange", textOnchange, "onchange");
                String textOnclick = (String)component.getAttributes().get("onclick");
                if (textOnclick != null)
                    rw.writeAttribute("onclick", textOnclick, "onclick");
                String textOndblclick = (String)component.getAttributes().get("ondblclick");
                if (textOndblclick != null)
                    rw.writeAttribute("ondblclick", textOndblclick, "ondblclick");
                String textOnfocus = (String)component.getAttributes().get("onfocus");
                if (textOnfocus != null)
                    rw.writeAttribute("onfocus", textOnfocus, "onfocus");
                String textOnkeydown = (String)component.getAttributes().get("onkeydown");
                if (textOnkeydown != null)
                    rw.writeAttribute("onkeydown", textOnkeydown, "onkeydown");
                String textOnkeypress = (String)component.getAttributes().get("onkeypress");
                if (textOnkeypress != null)
                    rw.writeAttribute("onkeypress", textOnkeypress, "onkeypress");
                String textOnkeyup = (String)component.getAttributes().get("onkeyup");
                if (textOnkeyup != null)
                    rw.writeAttribute("onkeyup", textOnkeyup, "onkeyup");
                String textOnmousedown = (String)component.getAttributes().get("onmousedown");
                if (textOnmousedown != null)
                    rw.writeAttribute("onmousedown", textOnmousedown, "onmousedown");
                String textOnmousemove = (String)component.getAttributes().get("onmousemove");
                if (textOnmousemove != null)
                    rw.writeAttribute("onmousemove", textOnmousemove, "onmousemove");
                String textOnmouseout = (String)component.getAttributes().get("onmouseout");
                if (textOnmouseout != null)
                    rw.writeAttribute("onmouseout", textOnmouseout, "onmouseout");
                String textOnmouseover = (String)component.getAttributes().get("onmouseover");
                if (textOnmouseover != null)
                    rw.writeAttribute("onmouseover", textOnmouseover, "onmouseover");
                String textOnmouseup = (String)component.getAttributes().get("onmouseup");
                if (textOnmouseup != null)
                    rw.writeAttribute("onmouseup", textOnmouseup, "onmouseup");
                String textOnselect = (String)component.getAttributes().get("onselect");
                if (textOnselect != null)
                    rw.writeAttribute("onselect", textOnselect, "onselect");
                String textStyle = (String)component.getAttributes().get("style");
                if (textStyle != null)
                    rw.writeAttribute("style", textStyle, "style");
                String textTabindex = (String)component.getAttributes().get("tabindex");
                if (textTabindex != null)
                    rw.writeAttribute("tabindex", textTabindex, "tabindex");
                String textTitle = (String)component.getAttributes().get("title");
                if (textTitle != null)
                    rw.writeAttribute("title", textTitle, "title");
                // The size value may be a String or a Number. "20" parses to 20 and gives
                // size="20", while "" or any other type leaves -1 and writes nothing. A
                // non-numeric string such as "abc" makes parseInt throw NumberFormatException.
                Object textSize = component.getAttributes().get("size");
                if (textSize != null) {
                    int size = -1;
                    if (textSize instanceof String && ((String)textSize).length() > 0)
                        size = Integer.parseInt((String)textSize);
                    if (textSize instanceof Number)
                        size = ((Number)textSize).intValue();
                    if (size > -1)
                        rw.writeAttribute("size", Integer.valueOf(size), "size");
                }
                // The disabled value counts as true for Boolean.TRUE or a string equal to "true"
                // ignoring case, such as "TRUE". Any other value, such as "yes" or "1", leaves it
                // false.
                Object textDisabledd = component.getAttributes().get("disabled");
                Boolean disabled = Boolean.FALSE;
                if (textDisabledd != null) {
                    if (textDisabledd instanceof String && ((String)textDisabledd).equalsIgnoreCase("true"))
                        disabled = Boolean.TRUE;
                    if (textDisabledd instanceof Boolean && ((Boolean)textDisabledd).booleanValue())
                        disabled = Boolean.TRUE;
                }
                boolean readonly = ReadOnlyAdapterRenderer.isReadOnly(context, component);
                if (readonly)
                    rw.writeAttribute("readonly", "readonly", "readonly");
                if (disabled || readonly)
                    rw.writeAttribute("disabled", "disabled", "disabled");
            }
            // Extra attributes from a FacesAttrsObject are added last, while the start tag is
            // still open, so they follow the fixed attributes.
            if (component instanceof FacesAttrsObject)
                AttrsUtil.encodeAttrs(context, rw, (FacesAttrsObject)component);
            rw.endElement("input");
            // The form is found by walking up the parent chain, and its client id is what the
            // script below targets.
            UIForm form = this.getForm(component);
            String formId = form.getClientId(context);
            // Builds if(XSP.getElementById(formId)!=null)
            // XSP.getElementById(formId).encoding="multipart/form-data";, with formId written as a
            // JavaScript string by addString. Without multipart encoding the browser would not
            // send the file's content, and decode would find no upload.
            StringBuilder b = new StringBuilder();
            b.append("if(XSP.getElementById(");
            JavaScriptUtil.addString(b, formId);
            b.append(")!=null) ");
            b.append("XSP.getElementById(");
            JavaScriptUtil.addString(b, formId);
            b.append(").encoding=\"multipart/form-data\";\n");
            JavaScriptUtil.addScriptOnce(b.toString());
            // Both helpers take the component as a UIInput, so this cast requires every component
            // rendered here to be a UIInput.
            InputRendererUtil.encodeValidation(context, context.getResponseWriter(), (UIInput)component);
            InputRendererUtil.encodeDirtyState(context, context.getResponseWriter(), (UIInput)component);
        }
    }

    /**
     * Components that are not UIFileuploadEx are ignored and keep whatever submitted value they
     * had.
     */
    public void decode(FacesContext context, UIComponent component) {
        if (context == null || component == null) {
            throw new NullPointerException();
        }
        if (!(component instanceof UIFileuploadEx)) {
            return;
        }
        UIFileuploadEx fileupload = null;
        if (component instanceof UIFileuploadEx) {
            fileupload = (UIFileuploadEx)component;
        }
        IUploadedFile value = null;
        // Only an IUploadedFile stored under the client id is accepted. An entry of any other
        // type, such as a plain String array, leaves value null.
        Object request = context.getExternalContext().getRequest();
        if (request != null && request instanceof HttpServletRequest) {
            String id = component.getClientId(context);
            Object obj = ((HttpServletRequest)request).getParameterMap().get(id);
            if (obj instanceof IUploadedFile)
                value = (IUploadedFile)obj;
        }
        // With no upload, or an upload without a server file, the submitted value is set to null,
        // replacing any earlier one.
        if (value != null && value.getServerFile() != null)
            fileupload.setSubmittedValue(value);
        else
            fileupload.setSubmittedValue(null);
    }

    /**
     * Recurses through parents, returning the component itself if it is a UIForm, or null once the
     * root's null parent is reached.
     */
    private UIForm getForm(UIComponent component) {
        if (component == null)
            return null;
        if (component instanceof UIForm)
            return (UIForm)component;
        return this.getForm(component.getParent());
    }

    /**
     * No converter runs, so the submitted IUploadedFile, or null, is passed on as the converted
     * value.
     */
    public Object getConvertedValue(FacesContext context, UIComponent component, Object submittedValue) throws ConverterException {
        return submittedValue;
    }
}
