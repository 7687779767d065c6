package com.ibm.xsp.minifier;

import com.ibm.xsp.util.XspUtil;

/**
 * Include the constants useful for the optimizer.
 * <p>
 * The optimizer contains all the options that will help debugging 
 * some of the problems encountered.
 */
public class Constants {
	
	//=========================================================
	// Constants used to configure the contants from a central place. 
	//=========================================================
	
	
	/**
	 * Enable or disable the debug mode...
	 */
	public static final boolean DEBUG = XspUtil.isDevelopmentMode(); 

	/**
	 * Enable the optimizer within the aggregator resource handler. <br>
	 * This has to be set to false when you need to debug script.
	 */
	public static final boolean ENABLE_OPTIMIZER = true; 
    
	/**
	 * Optimize the dojo.js to emit only the required resources. <br>
	 * This has to be set to false when you need to debug script.
	 */
    public static final boolean OPTIMIZE_DOJO_JS_LAYER = true;

	/**
	 * Optimize the locale dependent packages in dojo.js to 
	 * emit only the required resources. <br>
	 * This has to be set to false when you need to debug script.
	 */
    public static final boolean OPTIMIZE_LOCALE = true;

	/**
	 * Use optimized aliases for the ibm, ibmdojo and lotusui tokens.
	 */
    public static final boolean OPTIMIZED_NAMES = true;
	

	//=========================================================
	// Character constants used in the minified names...
	//=========================================================
	
	// The separator between various resources on the aggregated url
	public static final char URLPARAM_SEPARATOR = '&';
	/**
	 * Marks a name copied verbatim. DojoDependencyList.readUrl tests the literal '-', so the two
	 * must change together.
	 */
	public static final char URLPARAM_STARTNAME = '-';
	/**
	 * Marks an alias key. readUrl tests the literal '@' rather than this constant.
	 */
	public static final char URLPARAM_STARTALIAS = '@';
	public static final char URLPARAM_SLASH = '$';
	
	//=========================================================
	// Constants used in the dojo resource handler
	//=========================================================
   
	// Prefixes the dojo localization urls. 
   	// Note that we can put here prefix like the nls dir.
   	public static final String URL_DOJOLOCALEPREFIX =  ".";
   	// The token indicating that the JS resource is a localization bundle (undocumented)
   	public static final String LOCALIZATION_BUNDLE = "!";
	// The separator between the source and the dest file (undocumented)
	public static final String LOCALIZATION_SEPARATOR = "!";

   	
	// Use built / provide aggregated locale definitions 
    // If this variable is set to true, the locale specific content will use the 
    // built dojo.js and its various -locale aggregated resources.
    // Else it will aggregated the files on the fly, which let us optimize further down the line...
    public static final boolean DOJO_I18N_USE_BUILT_FILES = false; 

   	// Is the .aggregatelocale required
   	// If it is required then we always need to add a build definition (except in debug mode of course).
   	// If it is not required we will use a script tag for the locale. This is more efficiency for caching... 
   	public static final boolean DOJO_I18N_REQUIRE_AGGREGATELOCALE = false;

    // Use the dojo url alias feature.
   	// This has to be set to false when you need to debug script.
   	public static final boolean USE_DOJO_URL_ALIAS = true;
   	// Use the dojo url prefix feature.
   	// This has to be set to false when you need to debug script.
   	public static final boolean USE_DOJO_URL_PREFIX = true;

	//=========================================================
	// Constants used in the css resource handler
	//=========================================================
	
   	// Use the css url alias feature
   	// This has to be set to false when you need to debug script.
   	public static final boolean USE_CSS_URL_ALIAS = true;
   	// Use the css url prefix feature
   	// This has to be set to false when you need to debug script.
   	public static final boolean USE_CSS_URL_PREFIX = true;

}
