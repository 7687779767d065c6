/*
 * Checked exception for a component lookup that fails. The numeric constructor keeps the component
 * number as the message, and createInvalidComponentNumberEx wraps this exception as the cause of a
 * localized FacesPageException reporting that number.
 */
package com.ibm.xsp.page.compiled;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.page.FacesPageException;

public class NoSuchComponentException extends Exception {
	
    private static final long serialVersionUID = 1L;

	public NoSuchComponentException(String msg) {
        super(msg);
    }

    public NoSuchComponentException(int componentNumber) {
        super(Integer.toString(componentNumber));
    }

    public FacesPageException createInvalidComponentNumberEx(int componentNumber) {
        String msg = StringUtil.format(ResourceHandler.getString("CompiledComponentBuilder.Invalidcomponentnumber0"), 
                new Object[]{ Integer.toString(componentNumber) });
        return new FacesPageException(msg,this);
    }
    
}
