package com.ibm.xsp.page.translator;

import com.ibm.xsp.page.parse.types.FacesInstance;

/**
 * Error handler called from the translator or parser.
 * <p>
 * These callbacks are issued using the logical and physical page interfaces.
 * The default implementations all report through handleWarning().
 * <p>
 * Resource related callbacks:
 * <ul>
 * <li>handleMissingResource</li>
 * <li>handleMissingChangedResource</li>
 * <li>handleMissingNewResource</li>
 * <li>handleTranslationOfWrongText</li>
 * </ul>
 * The key is given if possible.
 */
public abstract class TranslateErrorHandler {

    /**
     * Subclasses decide how warnings are reported. The key is null for the version callbacks, and
     * text is the name of the callback rather than a message.
     */
    protected abstract void handleWarning(LogicalPage page, PhysicalPage physicalPage, String key, String text);
    
    public void handleMissingResource(LogicalPage page, PhysicalPage physicalPage, String key, String text) {
        // The supplied text is not forwarded; only the callback name reaches handleWarning.
        handleWarning(page,physicalPage,key,"handleMissingResource");
    }
    public void handleMissingNewResource(LogicalPage page, PhysicalPage physicalPage, String key, String text) {
        handleWarning(page,physicalPage,key,"handleMissingNewResource");
    }
    public void handleMissingChangedResource(LogicalPage page, PhysicalPage physicalPage, String key, String changedText) {
        handleWarning(page,physicalPage,key,"handleMissingChangedResource");
    }
    public void handleTranslationOfWrongText(LogicalPage page, PhysicalPage physicalPage, String key, String text) {
        handleWarning(page,physicalPage,key,"handleTranslationOfWrongText");
    }
    
    // these 2 methods are error regarding version checking.
    public void handleTagVersionGreaterThanMinimum(LogicalPage page, PhysicalPage physicalPage, String minVersion, 
    		FacesInstance tag) {
        // The minimum version and the tag are not passed on, so subclasses that need them must
        // override this method.
        handleWarning(page,physicalPage,null,"handleTagVersionGreaterThanMinimum");
    }

    public void handlePropertyVersionGreaterThanMinimum(LogicalPage page, PhysicalPage physicalPage, String minVersion, 
            FacesInstance tag, String propertyName) {
        // The minimum version, tag and property name are dropped here, so subclasses that need
        // them must override this method.
        handleWarning(page,physicalPage,null,"handlePropertyVersionGreaterThanMinimum");
    }
    
    /**
     * Handle version errors, which occur when a tag is used that is newer than the
     * minimum version requested for the page. Delegates to the variant without a tag name.
     * @param page
     * @param physicalPage The page that is being translated
     * @param minVersion   The minimum version requested for the page
     * @param tagName      The name of the tag
     * @param tag          The tag which is newer than the minimum version
     */
    public void handleTagVersionGreaterThanMinimum(LogicalPage page, PhysicalPage physicalPage, String minVersion, 
            String tagName, FacesInstance tag){
    	// The tag name is discarded. Overriding the four-argument variant therefore also covers
    	// calls made through this one.
    	handleTagVersionGreaterThanMinimum(page,physicalPage,minVersion,tag);
    }
    
    
    /**
     * Handle version errors, which occur when a property is used that is newer than the
     * minimum version requested for the page. Delegates to the variant without a tag name.
     * @param page
     * @param physicalPage The page that is being translated
     * @param minVersion   The minimum version requested for the page
     * @param tagName      The name of the tag
     * @param tag          The tag containing the property
     * @param propName     The property which is newer than the minimum version
     */
    public void handlePropertyVersionGreaterThanMinimum(LogicalPage page, PhysicalPage physicalPage, String minVersion, 
    		String tagName, FacesInstance tag, String propName ){
        // The tag name is discarded. Overriding the five-argument variant also covers calls made
        // through this one.
        handlePropertyVersionGreaterThanMinimum(page,physicalPage,minVersion, tag,propName);
    }    
}
