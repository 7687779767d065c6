/*
 * Sink that receives list items one string at a time.
 */
package com.ibm.xsp.ajax;

public interface AjaxListBuilder {

    public void addItem(String item);
    
}
