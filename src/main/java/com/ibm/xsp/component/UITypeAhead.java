/*
 * Implements a type-ahead helper that attaches to an input component and answers suggestion
 * requests for it. When it is added to a parent, setParent registers it as the parent's rendering
 * component, may switch the parent to a type-ahead renderer type, and turns on the Dojo theme for
 * the enclosing view root. During encoding, encodeBegin publishes the typed prefix under the var
 * name and checks whether the request is a "typeahead" partial refresh aimed at this component's
 * client id; if so, processAjaxRequest writes the reply and a stored flag makes encodeChildren and
 * encodeEnd skip normal rendering. The reply is either the value list filtered by the "$$value"
 * request parameter, rendered as <ul><li><pre> items, or the value list string written as markup,
 * and renderXML sends it as text/xml. Each property getter returns the local field when it has
 * been set and otherwise evaluates the value binding of the same name.
 */
package com.ibm.xsp.component;

import com.ibm.commons.util.StringUtil;
import com.ibm.jscript.InterpretException;
import com.ibm.jscript.types.FBSValue;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.ajax.AjaxListBuilder;
import com.ibm.xsp.ajax.AjaxUtil;
import com.ibm.xsp.application.ViewHandlerEx;
import com.ibm.xsp.component.xp.XspInputText;
import com.ibm.xsp.component.xp.XspTypeAhead;
import com.ibm.xsp.context.FacesContextEx;
import com.ibm.xsp.dojo.DojoAttribute;
import com.ibm.xsp.dojo.FacesDojoComponent;
import com.ibm.xsp.extsn.ExtsnLogger;
import com.ibm.xsp.extsn.ResourceHandler;
import com.ibm.xsp.renderkit.ContentTypeRendererUtil;
import com.ibm.xsp.renderkit.dojo.DojoUtil;
import com.ibm.xsp.renderkit.html_basic.InputRendererUtil;
import com.ibm.xsp.util.DataPublisher;
import com.ibm.xsp.util.FacesUtil;
import com.ibm.xsp.util.HtmlUtil;
import com.ibm.xsp.util.StateHolderUtil;
import com.ibm.xsp.util.TypedUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.UIComponentBase;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.el.ValueBinding;
import javax.servlet.http.HttpServletResponse;

/**
 * Combines Dojo attribute support, an AJAX entry point and an HTML output filter hook in one
 * component; the AJAX path is driven from encodeBegin, not from handles.
 */
public class UITypeAhead extends UIComponentBase implements FacesDojoComponent, FacesAjaxComponent, FacesOutputFiltering {
    
    public static final String RENDERER_TYPE = "com.ibm.xsp.TypeAhead"; 
    public static final String PARENT_RENDERER_TYPE = "com.ibm.xsp.TypeAheadInput"; 
    public static final String COMPONENT_FAMILY = "com.ibm.xsp.ajax";
    public static final String COMPONENT_TYPE = "com.ibm.xsp.UITypeAhead";   
    
    /**
     * Name of the request parameter that carries the text typed so far; getStartsValue reads it
     * and both filtering and the var use it.
     */
    public static final String VALUE_NAME = "$$value";  
    
    /**
     * Integer.MIN_VALUE means unset; buildValueList turns any value of zero or less into
     * Integer.MAX_VALUE, so unset means no limit.
     */
    private int _maxValues = Integer.MIN_VALUE;
    /**
     * Each *_set flag separates an explicit false or zero from "never set", so the getter consults
     * the value binding only when the setter was never called; the flags are saved with the state.
     */
    private boolean _maxValues_set;
    private boolean _ignoreCase;
    private boolean _ignoreCase_set;
    private boolean _preventFiltering;
    private boolean _preventFiltering_set;
    /**
     * May hold an Object[], a String, a List or an FBSValue; buildValueList produces no items for
     * any other type.
     */
    private Object _valueList;
    private String _valueListSeparator;
    private boolean _valueMarkup;
    private boolean _valueMarkup_set;
    private String _var;
    private String _htmlFilter;
    private String _dojoType;
    private List<DojoAttribute> _dojoAttributes;
    private String _parentRendererType;
    /**
     * Objects shadowed by pushVar during one encode or AJAX pass; transient and not saved, and
     * reset to null after each pop.
     */
    private transient List<DataPublisher.ShadowedObject> _shadowedData;
    
    public UITypeAhead() {
        setRendererType(RENDERER_TYPE);
        setParentRendererType(PARENT_RENDERER_TYPE);
    }
    @Override
	public void setParent(UIComponent parent) {
        // The parent is set first so that getParent, used by isChangeParentRenderer, already
        // returns this parent.
        super.setParent(parent);
        // Set us as the rendering component on the parent if it's an instance of UIInputEx - this traps us when the renderer gets fired
        if(parent instanceof UIInputEx) {
            ((UIInputEx)parent).setRendererComponent(this);
        }
        
        // Do in-place swapping of the parent component's renderer type if allowed, in order
        //   to default to using our low-level rendering hooks
        if(isChangeParentRenderer()) {
            // Uses the renderer type set in the constructor unless setParentRendererType changed
            // it earlier.
            parent.setRendererType(getParentRendererType());
        }
        
        // If the parent is in the context of an XSP-rendered page, set Dojo themes on
        UIComponent c = parent;
        // Walks up the ancestors until a UIViewRootEx is found or the top is passed; if none is
        // found, no theme flag is set.
        while(!(c instanceof UIViewRootEx) && c!=null) {
        	c = c.getParent();
        }
        if(c instanceof UIViewRootEx) {
            ((UIViewRootEx)c).setDojoTheme(true);
        }
    }
    
    protected boolean isChangeParentRenderer() {
    	return InputRendererUtil.isAllowChangeRendererToHelper(getParent());
    }
    
    // List builder from the value list
    private void buildValueList(AjaxListBuilder list, String start, boolean multiple) {
        // The flags and the limit are read once per call; when filtering is prevented, match is
        // skipped and entries are added in order until the limit is reached.
        boolean prevent = isPreventFiltering();
        boolean ignoreCase = isIgnoreCase();
        int maxCount = getMaxValues();
        // Example: with maxValues unset (Integer.MIN_VALUE) or set to 0, maxCount becomes
        // Integer.MAX_VALUE, so every matching entry is returned.
        if(maxCount<=0) {
            maxCount = Integer.MAX_VALUE;
        }
        int count = 0;

        // Actually build the list from the data
        Object valueList = getValueList();
        // Null array entries are skipped; the others are turned into text with toString before
        // matching.
        if(valueList instanceof Object[]) {
            Object[] stuff = (Object[])valueList;
            for(int i=0; i<stuff.length; i++) {
                Object o = stuff[i];
                if(null!=o) {
                    String s = o.toString();
                    // Trimming happens only in multi-value mode and before matching, so " apple"
                    // matches the prefix "ap".
                    if(multiple && s!= null) {
                    	s = s.trim();
                    }
                    // Example: start "ap", ignoreCase true, maxValues 1 and entries "Apple",
                    // "banana", "apricot": "Apple" matches, count reaches 1 and the loop stops
                    // before "apricot".
                    if(prevent || match(s,start,ignoreCase)) {
                        list.addItem(s);
                        count++;
                        if(count>=maxCount)
                            break;
                    }
                }
            }
        } else if(valueList instanceof String) {
            String s = (String)valueList;
            String sep = getValueListSeparator();
            // With no explicit separator, CRLF is used if it appears anywhere in the text and LF
            // otherwise, so "a\r\nb" splits into "a" and "b".
            if(sep==null) {
                if(-1!=s.indexOf("\r\n")) {
                    sep  = "\r\n";
                } else {
                    sep = "\n";
                }
            }
            String[] stuff = StringUtil.splitString(s,sep,false);
            for(int i=0; i<stuff.length; i++) {
                s = stuff[i];
                if(multiple && s!= null) {
                    s = s.trim();
                }
                if(prevent || match(s,start,ignoreCase)) {
                    list.addItem(s);
                    count++;
                    if(count>=maxCount)
                        break;
                }
            }
        } else if(valueList instanceof List) {
            for(Iterator it = ((List)valueList).iterator(); it.hasNext();) {
                Object o = it.next();
                // Only String elements are considered; elements of any other type are skipped
                // without counting toward the limit.
                if(o instanceof String) {
                    String s = (String)o;
                    if(multiple && s!= null) {
                    	s = s.trim();
                    }
                    if(prevent || match(s,start,ignoreCase)) {
                        list.addItem(s);
                        count++;
                        if(count>=maxCount)
                            break;
                    }
                }
            }
        } else if(valueList instanceof FBSValue) {
            // An InterpretException ends the loop; items added before it stay in the list and a
            // warning naming the component id is logged.
            try {
                FBSValue fbs = (FBSValue)valueList;
                int l = fbs.getArrayLength();
                for(int i=0; i<l; i++) {
                    String s = fbs.getArrayValue(i).stringValue();
                    if(multiple && s!= null) {
                    	s = s.trim();
                    }
                    if(prevent || match(s,start,ignoreCase)) {
                        list.addItem(s);
                        count++;
                        if(count>=maxCount)
                            break;
                    }
                }
            } catch(InterpretException ex) {
                // Log for warning...
                if(ExtsnLogger.COMPONENTS.isWarnEnabled()) {
                    ExtsnLogger.COMPONENTS.warnp(this,"buildValueList",ex,ResourceHandler.getLoggingString("warn.UITypeAhead.CouldnotreadtheValueListpropertyi"),new Object[]{getId()});
                }
            }
        }
    }
    
    // Hook for Output filtering 
    public String getDefaultHtmlFilter() {
        return null;
    }
    /**
     * An empty htmlFilter is treated as unset and falls back to getDefaultHtmlFilter; null is
     * returned when neither names a filter.
     */
    public String getHtmlFilterName() {
        String f = getHtmlFilter();
        if(StringUtil.isEmpty(f)) {
            f = getDefaultHtmlFilter();
        }
        if(StringUtil.isNotEmpty(f)) {
            return f;
        }
        return null;        
    }
    
    // Standard UI Component overrides
    public String getFamily() {
        return COMPONENT_FAMILY;
    }
    
    /**
     * The local field wins; a bound value is converted with toString, and a null result gives
     * null.
     */
    public String getVar() {
        if(_var!=null)
            return _var;
        ValueBinding vb = getValueBinding("var");
        if(vb!=null) {
            Object value = vb.getValue(getFacesContext());
            return value==null?null:value.toString();
        }
        return null;
    }
    public void setVar(String var) {
        // Surrounding blanks are removed, so an all-blank var becomes empty and pushVar then
        // publishes nothing.
        this._var = var==null?null:var.trim();
    }
    /**
     * A bound value must evaluate to an Integer; a null result gives Integer.MIN_VALUE, which
     * means no limit.
     */
    public int getMaxValues() {
        if(_maxValues_set)
            return _maxValues;
        ValueBinding vb = getValueBinding("maxValues");
        if(vb!=null) {
            // Value binding are always integer
            Object value = vb.getValue(getFacesContext());
            return value==null?Integer.MIN_VALUE:((Integer)value).intValue();
        }
        return _maxValues;
    }
    /**
     * The binding is evaluated on every call, so it can depend on the var pushed just before
     * buildValueList runs.
     */
    public Object getValueList() {
        if(_valueList!=null)
            return _valueList;
        ValueBinding vb = getValueBinding("valueList");
        if(vb!=null) {
            return vb.getValue(getFacesContext());
        }
        return null;
    }
    public String getValueListSeparator() {
        if(_valueListSeparator!=null)
            return _valueListSeparator;
        ValueBinding vb = getValueBinding("valueListSeparator");
        if(vb!=null) {
            return (String)vb.getValue(getFacesContext());
        }
        return null;
    }
    public boolean isIgnoreCase() {
        if(_ignoreCase_set)
            return _ignoreCase;
        ValueBinding vb = getValueBinding("ignoreCase");
        if(vb!=null) {
            // Value binding are always boolean
            Object value = vb.getValue(getFacesContext());
            // A null binding result counts as false; any non-null result must be a Boolean.
            return value==null?false:((Boolean)value).booleanValue();
        }
        return _ignoreCase;
    }
    public boolean isPreventFiltering() {
        if(_preventFiltering_set)
            return _preventFiltering;
        ValueBinding vb = getValueBinding("preventFiltering");
        if(vb!=null) {
            // Value binding are always boolean
            Object value = vb.getValue(getFacesContext());
            return value==null?false:((Boolean)value).booleanValue();
        }
        return _preventFiltering;
    }
    public boolean isValueMarkup() {
        if(_valueMarkup_set)
            return _valueMarkup;
        ValueBinding vb = getValueBinding("valueMarkup");
        if(vb!=null) {
            // Value binding are always boolean
            Object value = vb.getValue(getFacesContext());
            return value==null?false:((Boolean)value).booleanValue();
        }
        return _valueMarkup;
    }
    
    /**
     * Compares the first start.length() characters of s with start, so it is false whenever s is
     * shorter than start. For example, "a" against "ap" is false and "Apple" against "ap" is true
     * only with ignoreCase. start must not be null; processAjaxRequest calls buildValueList only
     * with a non-empty start.
     */
    protected boolean match(String s, String start, boolean ignoreCase) {
        if(s!=null)
            return s.regionMatches(ignoreCase, 0, start, 0, start.length());
        return false;
    }

    // FacesAjaxComponent implementation
    public boolean handles(FacesContext context) {
        // Always false; type-ahead requests are recognised in encodeBegin and sent straight to
        // processAjaxRequest.
        return false;
    }

    /**
     * Pushes the var before the value list is read so that a binding which refers to the var sees
     * the typed prefix, then pops it and clears _shadowedData. Because of that, the later popVar
     * in encodeEnd finds null and does nothing.
     */
    public void processAjaxRequest(FacesContext context) throws IOException {
        boolean multiple = isMultipleTrim();
        if(ExtsnLogger.COMPONENTS.isTraceDebugEnabled() )
            ExtsnLogger.COMPONENTS.traceDebug("Type-ahead filter text: '"+getStartsValue(context,multiple)+"'");
        
        // Update the var shadow before executing anything
        pushVar(context, multiple);

        // In value markup (i.e. HTML+JS produced by customized value list builder)
        if(!isValueMarkup()) {
            ResponseListBuilder list = new ResponseListBuilder();
            String start = getStartsValue(context,multiple);
            // A missing or empty prefix skips filtering and yields an empty <ul>.
            if(!StringUtil.isEmpty(start)) {
                buildValueList(list,start,multiple);
            }
            if(ExtsnLogger.COMPONENTS.isTraceDebugEnabled() ) {
                String text = list.toString();
                ExtsnLogger.COMPONENTS.traceDebug("Type-ahead result: "+text);
            }
            renderXML(context,null,list);
        } else {
            // In value-markup mode the value list must be a String; it is sent as finished markup
            // and is not filtered by the prefix.
            String textList = (String)getValueList();
            renderXML(context,textList,null);
        }

        // Now, pop the stack
        popVar(context);
        _shadowedData = null;            
    }
    // Lightweight string list builder to render the replies
    private static class ResponseListBuilder implements AjaxListBuilder {
        private List<String> items;
        public ResponseListBuilder() {
        }
        
        public void addItem(String text) {
            if(items==null) {
                items = new ArrayList<String>();
            }
            items.add(text);
        }
        
        public void writeTo(ResponseWriter w) throws IOException {
            w.startElement("ul",null);
            if(items!=null) {
                for(Iterator<String> it  = items.iterator(); it.hasNext();) {
                    String s = it.next();
                    w.startElement("li",null);
                    w.startElement("pre",null);
                    // Goes through writeText, which escapes the item text as the ResponseWriter
                    // contract requires.
                    w.writeText(s, null);
                    w.endElement("pre");
                    w.endElement("li");
                }
            }
            w.endElement("ul");
        }
        /**
         * Builds the same shape as writeTo for trace logging only, with item text appended as it
         * is.
         */
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("<ul>");
            if(items!=null) {
                for(Iterator<String> it  = items.iterator(); it.hasNext();) {
                    String s = it.next();
                    sb.append("<li><pre>");
                    sb.append(s);
                    sb.append("</pre></li>");
                }
            }
            sb.append("</ul>");
            return sb.toString();
        }
    }

    /**
     * Exactly one of value and list is used: a non-null list is written, otherwise value goes
     * through the optional HTML filter and encodeHtml.
     */
    private void renderXML(FacesContext context, String value, ResponseListBuilder list) {
        try {
            HttpServletResponse response = (HttpServletResponse)context.getExternalContext().getResponse();
            response.setContentType("text/xml; charset=UTF-8");
            // Disable caching
            response.setHeader("Cache-Control", "no-cache");
            response.setStatus(HttpServletResponse.SC_OK);

            // Mark the context as rendering while the reply is written
            boolean oldAjaxRendering = AjaxUtil.isRendering(context);
            try {
                AjaxUtil.setRendering(context, true);

                // Force the view handler to render the document
                ViewHandlerEx h = (ViewHandlerEx)(context.getApplication().getViewHandler());
                h.doInitRender(context);

                // Now render the actual data                
                ResponseWriter out = context.getResponseWriter();
                try {
                    if(list!=null) {
                        list.writeTo(out);            
                    } else {
                        // Check if we have any HTML filter to run
                        String filterName = getHtmlFilterName();
                        // The filter runs on the raw markup before encodeHtml, so the encoding
                        // applies to the filtered result.
                        if(filterName!=null) {
                            FacesContextEx contextEx = (FacesContextEx)context;
                            value = contextEx.filterHtml(filterName,value);
                        }
                        // Write the encoded text
                        value = ContentTypeRendererUtil.encodeHtml(value);
                        out.write(value);
                    }
                } finally {
                    // Closing the document and marking the response complete happen even if
                    // writing fails, which stops the JSF lifecycle after this reply.
                    out.endDocument();
                    context.responseComplete();
                }
            } finally {
                AjaxUtil.setRendering(context, oldAjaxRendering);    
            }
        } catch(IOException ex) {
            // IOException is wrapped because the method declares no checked exceptions.
            throw new FacesExceptionEx(ex);
        }
    }
    
    /**
     * Each boolean or int setter also raises its *_set flag, so the value binding is ignored from
     * then on.
     */
    public void setIgnoreCase(boolean ignoreCase) {
        this._ignoreCase = ignoreCase; this._ignoreCase_set = true;
    }
    public void setPreventFiltering(boolean preventFiltering) {
        this._preventFiltering = preventFiltering; this._preventFiltering_set = true;
    }
    public void setMaxValues(int maxValues) {
        this._maxValues = maxValues; this._maxValues_set = true;
    }
    public void setValueList(Object valueList) {
        // There is no set flag here; setting null makes getValueList fall back to the value
        // binding again.
        this._valueList = valueList;
    }
    public void setValueListSeparator(String valueListSeparator) {
        this._valueListSeparator = valueListSeparator;
    }
    public void setValueMarkup(boolean valueMarkup) {
        _valueMarkup = valueMarkup; _valueMarkup_set = true;
    }
    
    public String getHtmlFilter() {
        if(_htmlFilter != null) {
            return _htmlFilter;
        }
        ValueBinding vb = getValueBinding("htmlFilter"); //$NON-NLS-1$
        if(vb != null) {
            return (String)vb.getValue(getFacesContext());
        }
        return null;
    }
    public void setHtmlFilter(String htmlFilter) {
        this._htmlFilter = htmlFilter;
    }    
    
    public String getDojoType() {
        if(_dojoType!=null)
            return _dojoType;
        ValueBinding vb = getValueBinding("dojoType");
        if(vb!=null) {
            return (String)vb.getValue(getFacesContext());
        }
        return null;
    }
    /**
     * Optional additional type to add to the element.
     */
    public void setDojoType(String dojoType) {
        this._dojoType = dojoType;
    }
    
    public List<DojoAttribute> getDojoAttributes() {
        // Returns the stored list itself, which is null until an attribute is added or a list is
        // set.
        return _dojoAttributes;
    }
    
    public void addDojoAttribute(DojoAttribute value) {
        if(_dojoAttributes==null) {
            _dojoAttributes = new ArrayList<DojoAttribute>();
        }
        _dojoAttributes.add(value);
    }
    
    public void setDojoAttributes(List<DojoAttribute> value) {
        _dojoAttributes = value;
    }
    
    private String getStartsValue(FacesContext context, boolean multiple) {
        // Returns null when the request has no "$$value" parameter; in multi-value mode the value
        // is trimmed.
        String start = TypedUtil.getRequestParameterMap(context.getExternalContext()).get(VALUE_NAME);
        if(multiple && start!= null) {
            start = start.trim();
        }
        return start;
    }

    /////////////////////////////////////////////////////
    // Override the encoders   
    @Override
	public void encodeBegin(FacesContext context) throws IOException {
        // In order to minimize dependencies and make things easier with
        // rendered children, handle the processing of AJAX calls direcly here.

        // If that's a type ahead request for us...
        // Push the shadow
        pushVar(context,isMultipleTrim());
        // Both conditions must hold: a partial refresh and an AJAX mode of exactly "typeahead".
        if(AjaxUtil.isAjaxPartialRefresh(context) &&    // This is an AJAX request for Partial Refresh
           StringUtil.equals(AjaxUtil.getAjaxMode(context),"typeahead")) {  // This is a TyeAhead AJAX request
            
            // Check that the request is for us specifically
            String componentId = getClientId(context);
            // Matching on the full client id lets other type-ahead components on the same page
            // render normally during the same request.
            if(StringUtil.equals(AjaxUtil.getAjaxComponentId(context), componentId)) {
                
                // For type ahead AJAX, bypass encodeBegin/encodeEnd and go directly to processAjaxRequest
                processAjaxRequest(context);
                // The stored flag tells encodeChildren and encodeEnd that the reply is already
                // written.
                HtmlUtil.storeEncodeParameter(context, this, "processAjaxRequest", Boolean.TRUE);
                return;
            }
        }
        super.encodeBegin(context);
    }
    @Override
	public void encodeChildren(FacesContext context)throws IOException {
        // A non-null flag means this pass produced the AJAX reply, so the children are not
        // rendered.
        Object flag = HtmlUtil.readEncodeParameter(context, this, "processAjaxRequest", false);
        if(flag==null) {
            super.encodeChildren(context);
        }
    }
    @Override
	public void encodeEnd(FacesContext context) throws IOException {
        Object flag = HtmlUtil.readEncodeParameter(context, this, "processAjaxRequest", true);
        if(flag==null) {
            super.encodeEnd(context);
        }
        // popVar runs on both paths and balances the pushVar made in encodeBegin.
        popVar(context);
        _shadowedData = null;
    }
    
    /**
     * Publishes the typed prefix under the var name, recording the shadowed object so popVar can
     * restore it. The list is created only on first use, with room for one entry.
     */
    private void pushVar(FacesContext context, boolean multiple) {
        // Push the value to a var if needed 
        String var = getVar();
        if(!StringUtil.isEmpty(var)) {
            String start = getStartsValue(context,multiple); 
            if(_shadowedData ==null) {
                _shadowedData = new ArrayList<DataPublisher.ShadowedObject>(1);
            }
            ((FacesContextEx)context).getDataPublisher().pushObject(_shadowedData, var, start);
        }
    }
    private void popVar(FacesContext context) {
        if(_shadowedData!=null) {
            ((FacesContextEx)context).getDataPublisher().popObjects(_shadowedData);
            // The list is cleared, not dropped, so it can be reused; callers set it to null
            // afterwards.
            _shadowedData.clear();
        }
    }

    @Override
	public void restoreState(FacesContext context, Object value) {
        // The indices must match saveState exactly, 16 slots with the superclass state in slot 0;
        // a new field needs the same index in both methods.
        Object[] state = (Object[])value;
        super.restoreState(context, state[0]);
        _maxValues = ((Integer)state[1]).intValue();
        _maxValues_set = ((Boolean)state[2]).booleanValue();
        _ignoreCase = ((Boolean)state[3]).booleanValue();
        _ignoreCase_set = ((Boolean)state[4]).booleanValue();
        _preventFiltering = ((Boolean)state[5]).booleanValue();
        _preventFiltering_set = ((Boolean)state[6]).booleanValue();
        _valueList = state[7];
        _valueListSeparator = (String)state[8];
        _valueMarkup = ((Boolean)state[9]).booleanValue();
        _valueMarkup_set = ((Boolean)state[10]).booleanValue();
        _var = (String)state[11];
        _parentRendererType = (String)state[12];
        _htmlFilter = (String)state[13];
        _dojoType = (String)state[14];
        _dojoAttributes = StateHolderUtil.restoreList(context, this, state[15]);
    }
    
    @Override
	public Object saveState(FacesContext context) {
        // Booleans and the int are boxed so the array holds only state objects; the order here
        // defines the order restoreState reads.
        Object[] state = new Object[16];
        state[0] = super.saveState(context);
        state[1] = Integer.valueOf(_maxValues);
        state[2] = _maxValues_set?Boolean.TRUE:Boolean.FALSE;
        state[3] = _ignoreCase?Boolean.TRUE:Boolean.FALSE;
        state[4] = _ignoreCase_set?Boolean.TRUE:Boolean.FALSE;
        state[5] = _preventFiltering?Boolean.TRUE:Boolean.FALSE;
        state[6] = _preventFiltering_set?Boolean.TRUE:Boolean.FALSE;
        state[7] = _valueList;
        state[8] = _valueListSeparator;
        state[9] = _valueMarkup?Boolean.TRUE:Boolean.FALSE;
        state[10] = _valueMarkup_set?Boolean.TRUE:Boolean.FALSE;
        state[11] = _var;
        state[12] = _parentRendererType;
        state[13] = _htmlFilter;
        state[14] = _dojoType;
        state[15] = StateHolderUtil.saveList(context, _dojoAttributes);
        return state;
    }
    
    public String getParentRendererType() {
        return _parentRendererType;
    }
    public void setParentRendererType(String parentRendererType) {
        this._parentRendererType = parentRendererType;
    }

    /**
     * Checks to see if TA is enabled on the parent.  Subclasses can override
     * to determine if other circumstances make TA not applicable or if disabled
     * status can be determined in some other way.
     */
    public boolean isTypeAheadEnabled(FacesContext facesContext) {
        // The checks run in order: the parent must be a UIInput, this component must be rendered,
        // the parent must not be disabled, and Dojo must be enabled for the request.
        UIComponent parent = getParent();
        if (!(parent instanceof UIInput)) {
            return false;
        }
        if (!isRendered()) {
            return false;
        }
        boolean disabled = false;
        if (parent instanceof XspInputText) {
            disabled = ((XspInputText)parent).isDisabled();
        } else {
            Object disabledAttr = TypedUtil.getAttributes(parent).get("disabled");
            if (disabledAttr instanceof Boolean) {
                disabled = ((Boolean)disabledAttr).booleanValue();
            } else if (disabledAttr instanceof String) {
                // Only the strings "true" and "disabled" count as disabled; "false" or any other
                // text leaves the parent enabled.
                disabled = "true".equals(disabledAttr) || "disabled".equals(disabledAttr);
            }
        }
        if (disabled) {
            return false;
        }
        if (!DojoUtil.isDojoEnabled(facesContext)) {
            return false;
        }
        return true;
    }

    public boolean isReadonly() {
        UIComponent parent = getParent();
        if (parent != null) {
	        return FacesUtil.isComponentReadOnly(getFacesContext(), parent);
        }
        return false;
    }
    
	/**
	 * Returns true only when the input is multi-valued, meaning tokens are set on this component
	 * or the parent has a multipleSeparator, and trimming is on. Example: tokens null and a
	 * UIInputEx parent with separator "," and isMultipleTrim true gives true. The result controls
	 * whether the prefix and the value-list entries are trimmed.
	 */
	private boolean isMultipleTrim() {
		String tokens;
		if(this instanceof XspTypeAhead) {
			tokens = ((XspTypeAhead)this).getTokens();
		} else {
			tokens = (String)TypedUtil.getAttributes(this).get("tokens");
		}
		boolean isMultivalu = tokens!=null;
		if( !isMultivalu ) {
			String multipleSeparator;
			UIComponent parent = getParent();
			if( parent instanceof UIInputEx ) {
				multipleSeparator = ((UIInputEx)parent).getMultipleSeparator();
			} else if( parent == null ) {
				multipleSeparator = null;
			} else {
				multipleSeparator = (String)TypedUtil.getAttributes(parent).get("multipleSeparator");
			}
			isMultivalu = multipleSeparator!=null;
		}
		if(isMultivalu) {
			// Trimming defaults to on; a non-UIInputEx parent keeps the default unless it has a
			// Boolean multipleTrim attribute.
			boolean trim = true;
			UIComponent parent = getParent();
			if( parent instanceof UIInputEx ) {
				trim = ((UIInputEx)parent).isMultipleTrim();
			} else if( parent != null ) {
				// Keep the default when the attribute is not set
				Object trimAttr = TypedUtil.getAttributes(parent).get("multipleTrim");
				if( trimAttr instanceof Boolean ) {
					trim = (Boolean)trimAttr;
				}
			}
			return trim;
		}
		return false;
		
	}
}
