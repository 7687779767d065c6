/*
 * Filters HTML through an active content processor that is loaded once, when the object is built.
 * The constructor picks the configuration. Each public method wraps a private worker in an
 * optional profiler block before handing the markup to that processor. Failures during filtering
 * are rethrown as FacesExceptionEx with a localized message.
 */
package com.ibm.xsp.acf;

import com.ibm.commons.Platform;
import com.ibm.commons.util.PathUtil;
import com.ibm.commons.util.StringUtil;
import com.ibm.commons.util.profiler.Profiler;
import com.ibm.commons.util.profiler.ProfilerAggregator;
import com.ibm.commons.util.profiler.ProfilerType;
import com.ibm.trl.acf.api.ActiveContentProcessor;
import com.ibm.trl.acf.impl.DefaultActiveContentProcessorFactory;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.core.ResourceHandler;

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import javax.faces.FacesException;

/**
 * Active Content Filtering Processor class.
 */
public class ACFProcessor implements HtmlFiltering {
    
    /**
     * Shared by both public methods, so their timings are aggregated under one profiler type.
     */
    private static final ProfilerType profilerACF = new ProfilerType("ACF filtering");

    private ActiveContentProcessor processor;
    
    public ACFProcessor() throws Exception {
        // Load the filter from the configuration files
        DefaultActiveContentProcessorFactory factory = new DefaultActiveContentProcessorFactory();
        // The platform property can name another file; when it is unset or empty the default name
        // is used, so a value of my-acf.xml is read from /properties/my-acf.xml.
        String acfConfig = Platform.getInstance().getProperty("xsp.htmlfilter.acf.config");
        if(StringUtil.isEmpty(acfConfig)) {
            acfConfig = "acf-config.xml";
        }
        
        // The file must be located in the properties directory
        if(StringUtil.isNotEmpty(acfConfig)) {
            InputStream is = Platform.getInstance().getGlobalResource(PathUtil.concatPath("/properties", acfConfig,'/'));
            if(is!=null) {
                try {
                    // The stream is closed in finally even if the factory throws, and such a
                    // failure leaves the constructor as an exception.
                    this.processor = factory.getActiveContentProcessor("text/html",null,"",is);
                } finally {
                    is.close();
                }
            }
        }        

        // If it does not exist, load it from the module configuration file
        if(this.processor==null) {
            // Second choice, used when the first step left no processor: a file of that name next
            // to this class in its package.
            InputStream is = getClass().getResourceAsStream("acf-config.xml");
            if(is!=null) {
                try {
                    this.processor = factory.getActiveContentProcessor("text/html",null,"",is);
                } finally {
                    is.close();
                }
            }
        }
        
        // If still nothing, create a default provider
        if( this.processor==null) {
            // Last resort: the factory's built-in processor for text/html, built without any
            // configuration stream.
            this.processor = factory.getActiveContentProcessor("text/html");
        }
    }
    
    public String processMarkup(String markup) throws FacesException {
        if(Profiler.isEnabled()) {
            ProfilerAggregator agg = Profiler.startProfileBlock(profilerACF, null);
            long s = Profiler.getCurrentTime();
            try {
                return _processMarkup(markup);
            } finally {
                // Ending the block in finally records the time even when filtering throws.
                Profiler.endProfileBlock(agg, s);
            }
        } else {
            return _processMarkup(markup);
        }
    }
    private String _processMarkup(String markup) throws FacesException {
        // Null or empty markup comes back unchanged without touching the processor.
        if(StringUtil.isEmpty(markup)) {
            return markup;
        }
        try {
            StringReader r = new StringReader(markup);
            // The writer starts with the input length as its capacity and grows if the output is
            // longer.
            StringWriter w = new StringWriter(markup.length());
            this.processor.process(r, w);
            return w.toString();
        } catch(Exception ex) {
            throw new FacesExceptionEx(ResourceHandler.getString("ACFProcessor.Errorwhileexecutingactivecontentf"),ex);
        }
    }

    public boolean processContent(String markup, Writer w, String baseURL) {
        if(Profiler.isEnabled()) {
            ProfilerAggregator agg = Profiler.startProfileBlock(profilerACF, null);
            long s = Profiler.getCurrentTime();
            try {
                return _processContent(markup,w,baseURL);
            } finally {
                Profiler.endProfileBlock(agg, s);
            }
        } else {
            return _processContent(markup,w,baseURL);
        }
    }
    private boolean _processContent(String markup, Writer w, String baseURL) {
        // Empty markup writes nothing and returns false. Otherwise the result is the processor's
        // own flag, and the output goes straight to the caller's writer with baseURL passed on.
        if(StringUtil.isEmpty(markup)) {
            return false;
        }
        try {
            StringReader r = new StringReader(markup);
            return this.processor.process(r, w, baseURL);
        } catch(Exception ex) {
            throw new FacesExceptionEx(ResourceHandler.getString("ACFProcessor.Errorwhileexecutingactivecontentf"),ex);
        }
    }
}
