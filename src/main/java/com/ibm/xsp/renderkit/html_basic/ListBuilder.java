/*
 * Builds the markup for an AJAX list result as an HTML unordered list with no XML header.
 * startDocument opens the ul, each addItem adds an li holding escaped text, and endDocument closes
 * the ul before returning the parent builder's result.
 */
package com.ibm.xsp.renderkit.html_basic;

import com.ibm.xsp.ajax.AjaxListBuilder;

public class ListBuilder extends XmlBuilder implements AjaxListBuilder {
    private static final String ROOT_ELEMENT = "ul";
    private static final String ITEM_ELEMENT = "li";

    public ListBuilder() {
    }

    @Override
    public boolean isXmlHeader() {
        return false;
    }

    //////////////////////////////////////////////////////////////////
    // Document
    //////////////////////////////////////////////////////////////////

    @Override
    public void startDocument() {
        super.startDocument();
        startElement(ROOT_ELEMENT);
    }

    @Override
    public String endDocument() {
        // The root is closed before super.endDocument() so the ul is balanced in what the parent
        // returns.
        endElement(ROOT_ELEMENT);
        return super.endDocument();
    }

    //////////////////////////////////////////////////////////////////
    // AjaxListBuilder
    //////////////////////////////////////////////////////////////////

    public void addItem(String value) {
        startElement(ITEM_ELEMENT);
        addEscapedText(value);
        endElement(ITEM_ELEMENT);
    }
}
