package com.ibm.xsp.acf;

/**
 * Factory for the various implementations of Active Content Processors.
 * <p>
 * This factory is used by the runtime to create the classes
 * that are responsible for protecting Html markup.
 * </p>
 */
public interface HtmlFilteringFactory {

    /**
     * Equals this interface's fully qualified name. Interface fields are implicitly public, static
     * and final.
     */
    static final String SERVICE = "com.ibm.xsp.acf.HtmlFilteringFactory";

    /**
     * Returns the HTML filter for a specific identifier.
     *  
     * @param processor the processor identifier
     */
    public HtmlFiltering getProcessor(String processor);
}
