/*
 * Builds the Ajax item list that goes back to the client as XML, using the inherited element and
 * text methods. startDocument opens ajax-response and then response. endDocument closes them in
 * reverse order and returns the buffer. Items therefore have to be added between those two calls.
 * Each item is an item element holding name and value children.
 */
package com.ibm.xsp.renderkit.html_basic;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.ajax.AjaxListBuilder;

/**
 * This class implements the AjaxListBuilder for the Ajax components
 * in order to build lists of items for return to the client.
 * <p>This version supports Prototype clients.</p>
 */
public class PrototypeListBuilder extends XmlBuilder implements AjaxListBuilder {
    private static final String ROOT_ELEMENT = "ajax-response";
    private static final String RESPONSE_ELEMENT = "response";
    private static final String ITEM_ELEMENT = "item";
    private static final String NAME_ELEMENT = "name";
    private static final String VALUE_ELEMENT = "value";
    
    @Override
    public void startDocument() {
        super.startDocument();
        // Opened once here and closed by endDocument, so each addItem lands inside response.
        startElement(ROOT_ELEMENT);
        startElement(RESPONSE_ELEMENT);
    }
    @Override
    public String endDocument() {
        endElement(RESPONSE_ELEMENT);
        endElement(ROOT_ELEMENT);
        return super.endDocument();
    }

    @Override
    public void addItem(String displayName) {
        // Passes a null real value to the two-argument form.
        addItem(displayName, null);
    }

    public void addItem(String displayName, String realValue) {
        startElement(ITEM_ELEMENT);
        
        startElement(NAME_ELEMENT);
        addText(displayName);
        endElement(NAME_ELEMENT);
        
        startElement(VALUE_ELEMENT);
        if(StringUtil.isNotEmpty(realValue)) {
            addText(realValue);
        } else {
            addText(realValue);
        }
        endElement(VALUE_ELEMENT);
        
        endElement(ITEM_ELEMENT);
    }

}
