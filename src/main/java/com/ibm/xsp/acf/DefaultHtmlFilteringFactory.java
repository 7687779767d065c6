/*
 * Maps a processor name to an HTML filter. Three names give shared singletons, and acf gives an
 * ACFProcessor that is built on first request and kept by this factory.
 */
package com.ibm.xsp.acf;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.core.ResourceHandler;

/**
 * Default implementation of the HtmlFilteringFactory interface.
 */
public class DefaultHtmlFilteringFactory implements HtmlFilteringFactory {

    /**
     * Identifiers accepted by getProcessor.
     */
    public static final String PROCESSOR_EMPTY = "empty";
    public static final String PROCESSOR_IDENTITY = "identity";
    public static final String PROCESSOR_STRIPTAGS = "striptags";
    public static final String PROCESSOR_ACF = "acf";
    
    private HtmlFiltering acfProcessor;
    
    /*
     * (non-Javadoc)
     * @see com.ibm.xsp.acf.HtmlFilteringFactory#getProcessor(java.lang.String)
     */
    public HtmlFiltering getProcessor(String processor) {
        // Names are compared case-sensitively; null, empty or unknown names give null.
        if(StringUtil.isNotEmpty(processor)) {
            // Plain modules
            if(processor.equals(PROCESSOR_EMPTY)) {
                return EmptyProcessor.instance;
            }
            if(processor.equals(PROCESSOR_IDENTITY)) {
                return IdentityProcessor.instance;
            }
            if(processor.equals(PROCESSOR_STRIPTAGS)) {
                return StripTagsProcessor.instance;
            }
            
            // ACF
            if(processor.equals(PROCESSOR_ACF)) {
                // Built lazily because loading the ACF configuration reads resources. If
                // construction fails the field stays null, so a later call tries again.
                if(this.acfProcessor==null) {
                    try {
                        this.acfProcessor = new ACFProcessor();
                    } catch(Exception ex) {
                        throw new FacesExceptionEx(ResourceHandler.getString("DefaultHtmlFilteringFactory.CannotloadtheACFfilter"),ex);
                    }
                }
                return this.acfProcessor;
            }
        }
        return null;
    }
}
