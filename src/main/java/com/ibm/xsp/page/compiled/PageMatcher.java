package com.ibm.xsp.page.compiled;

public class PageMatcher {

    /**
     * An exact page name scores 21 to 25. The default page "" scores 11 to 15, so any exact page
     * match outranks it. -1 means no match.
     */
    public static int getPageMatchQuality(String requestedPage, String requestedLocale, String pageName, String locale) {
        if (requestedPage.equals(pageName)) {
        	int lq = getLocaleMatchQuality(requestedLocale, locale);
        	if(-1!=lq) {
        		return 20+lq;
        	}
        } else if ("".equals(pageName)) {
        	int lq = getLocaleMatchQuality(requestedLocale, locale);
        	if(-1!=lq) {
        		return 10+lq;
        	}
        } 
        return -1;
    }
    
    // This method returns a quality for the locale match.
    // The matching is as followed:
    // - exact match as the highest quality
    // - then the "base" match. For example if you requested fr_CA but you can serve fr as well.
    // - then a special case for norwegian: nb and nn can also be served by no.
    // - then the page that supports no locale.
    public static int getLocaleMatchQuality(String requestedLocale, String locale) {
    	// Scores run 5 down to 1, with -1 for no match.
    	if(requestedLocale.equals(locale)) {
    		return 5; // Exact match
    	}
    	// This must stay before localesMatch: "" is a prefix of every locale, so it would
    	// otherwise score 4.
    	if("".equals(locale)) {
    		return 1; // No locale support
    	}
		if(localesMatch(requestedLocale, locale)) {
    		return 4; // base match
		}
    	// "nb_NO" is retried as "no_NO": an exact match scores 3, a prefix match scores 2.
    	if(requestedLocale.startsWith("nb") || requestedLocale.startsWith("nn")) {
        	String no = "no"+requestedLocale.substring(2);
        	if(no.equals(locale)) {
        		return 3; // base match 
        	}
    		if(localesMatch(no,locale)) {
        		return 2; // base match 
    		}
    		return -1;
    	}
		return -1;
    }
    
	private static boolean localesMatch(String a, String b) {
		// Locales are matching if it's the same string or a different 
		// variant of the same locale
		if(a.startsWith(b)||b.startsWith(a)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Strict ">" keeps the earliest index on ties. Returns -1 if nothing matches or startIndex is
	 * past the end.
	 */
	public static int getBestLocaleMatchIndex(String locale, String[] locales, int startIndex) {
		int idx = -1;
		int bestQ = -1;
		for(int i=startIndex; i<locales.length; i++) {
			int Q = getLocaleMatchQuality(locale, locales[i]);
			if(Q>bestQ) {
				bestQ = Q;
				idx = i;
			}
		}
		return idx;		
	}
}
