package com.ibm.xsp.renderkit.html_basic;

import com.ibm.xsp.application.ViewHandlerEx;
import com.ibm.xsp.util.FacesUtil;

import javax.faces.application.ViewHandler;
import javax.faces.context.FacesContext;

public class HtmlRendererUtil {
    
    /**
     * Converts a JSF absolute/relative URL into an encoded url,
     * based on the Application ViewHandler class.
     */  
    public static String getImageURL(FacesContext context, String sourceURL) {
        // sourceUrl can be a JSF relative url (starting with a slash)
        // or an absolute url
        if (FacesUtil.isAbsoluteUrl(sourceURL)) {
            return sourceURL;
        }
        ViewHandler vh = context.getApplication().getViewHandler();
        // The application's ViewHandler must be a ViewHandlerEx; any other kind fails this cast.
        String url = ((ViewHandlerEx)vh).getResourceURL(context, sourceURL);     
        url = context.getExternalContext().encodeResourceURL(url);
        return url;
    }
}
