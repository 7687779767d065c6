/*
 * Holds the per-project XPages build settings and indexes. Localization options are read lazily,
 * once, from the project's cached design-property map or from AppProperties/xspdesign.properties,
 * and from them the supported, pseudo and extension locale arrays are derived. File names under
 * XPages and CustomControls are parsed into a page name, platform alias and locale. Properties
 * files are then attached to the physical page variant that best matches them, which requires
 * setPageDetails to be called before getPropertiesDetails. The class also walks the XPages
 * folders, converts version levels and deletes application-property markers.
 */
package com.ibm.designer.domino.xsp.internal.builder;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.util.io.StreamUtil;
import com.ibm.designer.domino.constants.log.DesignerLoggerAdapter;
import com.ibm.designer.domino.ide.resources.DominoResourcesPlugin;
import com.ibm.designer.domino.ide.resources.dbproperties.XSPProperties;
import com.ibm.designer.domino.ide.resources.jni.NotesDesignElement;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.xsp.page.PageExtensionUtil;
import com.ibm.xsp.page.compiled.PageMatcher;
import com.ibm.xsp.page.translator.CustomPageList;
import com.ibm.xsp.page.translator.Translator;
import com.ibm.xsp.registry.FacesSharableRegistry;
import com.ibm.xsp.registry.RegistryUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public class XspProjectDetails {
    
    private static final String LOCALIZE_FILES = "xsp.localize"; //$NON-NLS-1$
    private static final String STOP_LOCALIZE_FILES = "xsp.stoplocalize"; //$NON-NLS-1$
    private static final String STOP_EMPTY_LOCALIZE_FILES = "xsp.stopemptylocalizefiles"; //$NON-NLS-1$
    private static final String SUPPORTED_LOCALES = "xsp.supportedLocales"; //$NON-NLS-1$
    private static final String DEFAULT_LOCALE = "xsp.defaultLocale"; //$NON-NLS-1$
    private static final String SOURCE_LOCALE = "xsp.sourceLocale"; //$NON-NLS-1$
    private static final String LOCALIZE_COMPUTED_FIELD = "xsp.localizeComputedFieldInlineText"; //$NON-NLS-1$
    private static final String LOCALIZE_TRANSLATE_HEADER = "xsp.localizeTranslateHeader"; //$NON-NLS-1$
    private static final String ALLOW_NAMESPACED_MARKUP_TAGS = "xsp.allowNamespacedMarkupTags"; //$NON-NLS-1$
    private static final String PROPS_PATH = "AppProperties/xspdesign.properties"; //$NON-NLS-1$
    /**
     * Shared by all instances and built on first use by isAvailableLocale from the JVM's locales,
     * sorted so it can be binary-searched.
     */
    private static String[] sortedAvailableLocales;
    
    private final IDominoDesignerProject _designerProject;
    
    private Map<String,String> _platformAliasToId;
    /**
     * Keyed by page name; each value has one slot per physical page variant, at the same index the
     * page details use, and each slot holds that variant's properties files or null. It stays null
     * until findProperties builds it.
     */
    private Map<String,List<List<XspPropertiesDetails>>> properties;
    
    private Map<String,XspPageDetails> _pageDetails;
    
    /**
     * Set at the start of readXspDesignProperties, so the settings are read at most once even when
     * the file is missing or unreadable; in those cases the fields keep their defaults.
     */
    private boolean designPropsChecked;
    private boolean isLocalizeXsp, isLocalizeXspFreeze;
    private boolean stopEmptyLocalizeFiles;
    /**
     * Sorted once read, because isSupportedLocale and remove look entries up with
     * Arrays.binarySearch.
     */
    private String[] supportedLocales = StringUtil.EMPTY_STRING_ARRAY;
    /**
     * These derived locale arrays are cached on first use and never recomputed, so they reflect
     * the settings as first read.
     */
    private String[] pseudoLocales=null;
    private String[] localeExtensions=null;
	private String[][] defaultPseudoLocales=null;
    private String sourceLocale;
    private boolean localizeComputedField = true;
    private boolean localizeTranslateHeader = false;
    private boolean allowNamespacedMarkupTags = false;

    private CustomPageList _customPages;
    
    private String minVersion = null;
    
    private Translator _translator;

    // available types of (XSP-related) resources parsed by this tool
    public static final int PARSED_XSP = 1;
    /**
     * Stored in ParsedName.type; toString uses it to choose which extension to append.
     */
    public static final int PARSED_PROPERTIES = 2;
    public static final int PARSED_XSP_CONFIG = 3;
    
    public XspProjectDetails(IDominoDesignerProject designerProject) {
        _designerProject = designerProject;
    }

    public String getId() {
        return _designerProject.getId();
    }

    public IDominoDesignerProject getDesignerProject() {
        return _designerProject;
    }
    
    public IProject getProject() {
        return _designerProject.getProject();
    }

    public FacesSharableRegistry getRegistry() {
        return _designerProject.getFacesRegistry();
    }
    
    /**
     * Design properties come from the project's cached map when it has one, otherwise from the
     * parsed file. The file's existence is checked first, so when the file is absent the defaults
     * are kept even if a cached map exists.
     */
    private void readXspDesignProperties() {
        designPropsChecked = true;
        IFile f= getDesignPropsFile();
        if(f==null) {
            return; // Don't bother to cache this
        }
        
        // Check the cache on the D2E project
        Map<String,String> map = _designerProject.getXspDesignProperties();
        
        // If we didn't get it from there, read and parse it
        Properties properties = null;
        if(map == null) {
            properties = readProperties(f);
            if( properties==null ) {
                return;
            }
        }
        
        // Only the exact value "1" enables a flag. The freeze flag is read only when localization
        // is on and otherwise stays false.
        isLocalizeXsp = "1".equals( get(map, properties, LOCALIZE_FILES) ); //$NON-NLS-1$
        if( isLocalizeXsp ) {
        	isLocalizeXspFreeze = "1".equals( get(map, properties, STOP_LOCALIZE_FILES) ); //$NON-NLS-1$
        }
        
        String setting = get(map, properties, STOP_EMPTY_LOCALIZE_FILES);
        stopEmptyLocalizeFiles = setting != null ? "1".equals(setting) : false;  //$NON-NLS-1$
        
        String supLocales = get(map, properties, SUPPORTED_LOCALES);
        if( !StringUtil.isEmpty(supLocales) ) {
        	// Entries are taken exactly as written between commas. An empty or missing setting
        	// leaves the empty default array.
        	supportedLocales = supLocales.split(",");
        	Arrays.sort(supportedLocales);
        }
        
        // The source locale falls back to the default-locale key and stays null when neither key
        // is set.
        setting = get(map, properties, SOURCE_LOCALE);
        if(setting==null) {
        	setting = get(map, properties, DEFAULT_LOCALE);
        }
        sourceLocale = setting;
        
        setting = get(map, properties, LOCALIZE_COMPUTED_FIELD);
        // Unlike the other flags, this one defaults to true when the key is absent.
        localizeComputedField = setting != null ? "1".equals(setting) : true; //$NON-NLS-1$
        
        // A missing key becomes a non-null empty value here, so the flag is false.
        localizeTranslateHeader = "1".equals( StringUtil.getNonNullString(get(map, properties, LOCALIZE_TRANSLATE_HEADER)) ); //$NON-NLS-1$

        setting = get(map, properties, ALLOW_NAMESPACED_MARKUP_TAGS);
        allowNamespacedMarkupTags = setting != null ? "1".equals(setting) : false;  //$NON-NLS-1$
    }

    /**
     * The map takes precedence. When the map is null, the caller has already ensured that the
     * Properties object is non-null.
     */
    private String get(Map<String,String> map, Properties p, String key) {
    	if( map!=null ) {
    		return map.get(key);
    	}
    	return p.getProperty(key);
    }
    
    /**
     * Returns null when the design-properties file does not exist, which tells the caller to keep
     * the defaults.
     */
    private IFile getDesignPropsFile() {
    	IFile f = getProject().getFile(PROPS_PATH);
    	if(f==null||!f.exists()) {
    		return null;
    	}
    	return f;
    	
    }
    /**
     * Returns the loaded properties, or null after logging a warning when the contents cannot be
     * fetched or parsed. The stream is closed in every case.
     */
    private Properties readProperties(IFile propsFile) {
        InputStream input = null;
        Exception failure;
        try {
            input = propsFile.getContents();
            Properties props = new Properties();
            props.load(input);
            return props;
        } catch( CoreException ex ) {
            // We don't know why we failed to get the contents
            failure = ex;
        } catch( IOException ex ) {
            // We don't know why we failed to load
            failure = ex;
        } finally {
            StreamUtil.close(input);
        }
        // There was a failure reading the file
        // report warning
        if(DesignerLoggerAdapter.XPAGES_LOG.isWarnEnabled()) {
			// The warning names the properties path and the project so the unreadable file can be
			// found.
			DesignerLoggerAdapter.XPAGES_LOG.warnp(this, "readProperties", failure, //$NON-NLS-1$
					ResourceHandler.getLoggingString("warn.XspProjectDetails.Problemreadingfile0intheproject1"), //$NON-NLS-1$
					new Object[]{PROPS_PATH, _designerProject.getProject().getName()});
		}
        return null;
    }
    
    
    public boolean isUsePropertiesFiles() {
        if( !designPropsChecked ) {
            readXspDesignProperties();
        }
        return isLocalizeXsp;
    }
    
    public boolean stopEmptyLocalizeFiles(){
    	if( !designPropsChecked ) {
            readXspDesignProperties();
        }
    	return stopEmptyLocalizeFiles;
    }
    
    /**
     * Pseudo-translation is enabled only while localization is on and not frozen.
     */
    public boolean isEnablePseudo() {
    	if( !designPropsChecked ) {
            readXspDesignProperties();
        }
    	if(isLocalizeXsp && !isLocalizeXspFreeze) {
    		return true;
    	}
    	return false;
    }

	public String[] getSupportedLocales() {
		if( !designPropsChecked ) {
			readXspDesignProperties();
		}
		return supportedLocales;
	}
	
	public String getSourceLocale() {
		if( !designPropsChecked ) {
			readXspDesignProperties();
		}
		return sourceLocale;
	}

	public boolean isSupportedLocale(String locale) {
		// Relies on the sorted supported-locale array; with no supported locales this always
		// returns false.
		int idx = Arrays.binarySearch(getSupportedLocales(), locale);
		return idx>=0? true: false; 
	}
	
	public boolean isLocalizeComputedField() {
		if( !designPropsChecked ) {
			readXspDesignProperties();
		}
		return localizeComputedField;
	}
	
	public boolean isLocalizeTranslateHeader() {
		if( !designPropsChecked ) {
			readXspDesignProperties();
		}
		return localizeTranslateHeader;
	}
	
	public boolean isAllowNamespacedMarkupTags() {
		if( !designPropsChecked ) {
			readXspDesignProperties();
		}
		return allowNamespacedMarkupTags;
	}
	
    /**
     * Pairs a properties file with its parsed name; toString rebuilds the file name from that
     * parsed name.
     */
    public static final class XspPropertiesDetails {
        public final IFile propsFile;
        public final ParsedName parsedName;
        public XspPropertiesDetails (ParsedName parsedName, IFile propsFile) {
            this.parsedName = parsedName;
            this.propsFile = propsFile;
        }
        
        
        public String toString()
        {
        	return parsedName.toString();
        }
    }

	//returns association between physical xsp pages and properties file.
	public List<List<XspPropertiesDetails>> getPropertiesDetails(String pageName) {
    	// The whole map is built on the first call, which needs setPageDetails to have run, or
    	// findProperties throws. A page with no matching properties files yields null.
    	if( properties==null ) {
    		findProperties(_pageDetails);
    	}
    	return properties.get(pageName);
	}
    
    /**
	 * Method that adds a new propertyFile to the XspProjectDetails, and assigns it to
	 *    the correct physical page from the XspPageDetails 
	 * @param xspPageDetail
	 * @param index
	 * @param file
	 */
    public void addNewPropsFile(XspPageDetails xspPageDetail, int index, IFile file) {
		// Does nothing until the map has been built by getPropertiesDetails.
		if (properties == null) return;

		ParsedName pname = parsePageName(file,false);
		XspPropertiesDetails xspPropDetails = new XspPropertiesDetails(pname, file);
		
		List<List<XspPropertiesDetails>> listOfLists = properties.get(xspPageDetail.getPageName());
    	if (listOfLists == null) {
			// A new entry gets one null slot per physical page, so set and get by index work. The
			// index must be below that count, or the list's get throws.
			int numPages = xspPageDetail.getNumberOfPages();
			listOfLists = new ArrayList<List<XspPropertiesDetails>>(numPages);
			properties.put(pname.pageName, listOfLists);
			while (numPages-- > 0) listOfLists.add(null);
    	}
    	// please note that the physical page is saved at List<XspPropertiesDetails> [index]
    	List<XspPropertiesDetails> listOfProperties = listOfLists.get(index);
    	if (listOfProperties == null) {
    		listOfProperties = new ArrayList<XspPropertiesDetails>();
    		listOfLists.set(index, listOfProperties);
    	}
    	
    	listOfProperties.add(xspPropDetails);
    }

    public void setPageDetails(Map<String,XspPageDetails> pageDetails) {
    	_pageDetails = pageDetails;
    }
    
    public XspPageDetails getPageDetails(String pageName) {
    	if( _pageDetails==null ) {
    		throw new IllegalArgumentException();
    	}
    	return _pageDetails.get( pageName );
    }
    
    /**
     * Pseudo locales are the supported locales minus the source locale; for example, supported
     * [de, en, fr] with source en gives [de, fr].
     */
    public String[] getPseudoLocales() {
    	if( pseudoLocales==null ) {
    		pseudoLocales = remove(getSupportedLocales(), getSourceLocale());
    	}
    	return pseudoLocales;
    }
    
    /**
     * Returns the input array itself when the value is null, the array is empty or the value is
     * absent; otherwise it copies around the found index. For ["de","en","fr"] and "en", idx is 1:
     * "de" is copied, then the one element after idx lands at position 1, giving ["de","fr"].
     */
    private String[] remove( String[] array, String a ) {
    	if( a==null || array.length==0 )  return array;
    	int idx = Arrays.binarySearch( array, a );
    	if( idx<0 ) {
    		return array;
    	} else {
    		String[] newA = new String[array.length-1];
    		System.arraycopy(array, 0, newA, 0, idx);
    		if(idx+1<array.length) {
    			System.arraycopy(array, idx+1, newA, idx, array.length-idx-1);
        	}
    		return newA;
    	}
    }
    
	/**
	 * Wraps the pseudo locales as a single row, built once.
	 */
	public String[][] getDefaultPseudoLocalesPerPage(){
		if(defaultPseudoLocales==null){
			defaultPseudoLocales= new String[][]{getPseudoLocales()};
		}
		return defaultPseudoLocales;
	}
    
    /**
     * Adds the empty locale, which parsePageName gives to a name without a locale suffix, so
     * base-language properties files pass the locale filter in findProperties.
     */
    public String[] getLocaleExtensions() {
    	if( localeExtensions==null ) {
    		localeExtensions = add(getPseudoLocales(), StringUtil.EMPTY_STRING);
    	}
    	return localeExtensions;
    }
    
    /**
     * The new value is put first and the result is re-sorted so it stays searchable with
     * binarySearch.
     */
    private String[] add(String[] array, String a) {
    	String[] newA = new String[array.length+1];
    	newA[0]=a;
    	System.arraycopy(array, 0, newA, 1, array.length);
    	Arrays.sort(newA);
    	return newA;
    }

    /**
     * Each properties file under XPages and CustomControls is kept only if its parsed locale is
     * among the locale extensions, its page is known, and one of the page's physical variants
     * matches it. Kept files are appended to that variant's slot.
     */
    private void findProperties(Map<String,XspPageDetails> pageDetails) {
    	final String[] allowedExtensionLocales = getLocaleExtensions();
    	
        properties = new HashMap<String,List<List<XspPropertiesDetails>>>();
                
        if( pageDetails==null ) {
        	throw new IllegalArgumentException();
        }
        
        visitXspFolders(new IResourceVisitor() {
            @Override
            public boolean visit(IResource r) throws CoreException {
                if( !(r instanceof IFile )) {
                    return true;
                }
                // A cheap extension check skips other files before the more costly name parsing.
                if(!r.getName().endsWith(".properties")) { //$NON-NLS-1$
                	return true;
                }

                IFile propsFile = (IFile) r;
                
                ParsedName pageName = parsePageName(propsFile, false);
                if( pageName==null ) {
                	return true;
                }
                
                // Because parsing accepts only supported locales, this check mainly drops
                // source-locale files. For example, with source en, home_en.properties parses to
                // locale en, which is not an extension locale, so it is skipped.
                int idx = Arrays.binarySearch(allowedExtensionLocales, pageName.locale);
                if(idx<0) {
                	return true;
                }

                XspPropertiesDetails propsDetails = new XspPropertiesDetails(pageName, propsFile);
                
                XspPageDetails pageDetails_ = pageDetails.get(pageName.pageName);
                if( pageDetails_==null ) {
                	return true;
                }
                // Yields -1 when no variant scores above -1, including when the page has no
                // variants. Such files are ignored.
                int physicalPageIndex = bestPageMatch(pageName.pagePlatformId, pageName.locale, pageDetails_);
                if(-1==physicalPageIndex) {
                	return true;
                }
                
                List<List<XspPropertiesDetails>> listOfLists = properties.get(pageName.pageName);
                if (listOfLists == null) {
                    int numPages = pageDetails_.getNumberOfPages();
                    listOfLists = new ArrayList<List<XspPropertiesDetails>>(numPages);
                    properties.put(pageName.pageName, listOfLists);
                    while (numPages-- > 0) listOfLists.add(null);
                }
                
                //please note that the physical page is saved at List<XspPropertiesDetails> [pageIndex] 
                List<XspPropertiesDetails> listOfProperties = listOfLists.get(physicalPageIndex);
                if (listOfProperties == null) {
                	listOfProperties = new ArrayList<XspPropertiesDetails>();
                	listOfLists.set(physicalPageIndex, listOfProperties);
                }
                
                listOfProperties.add(propsDetails);
                // Returning true lets the visitor continue into the rest of the folder tree.
                return true;
            }
        });
     }
    
    public ParsedName parsePageName(IFile propsFile) {
    	return parsePageName(propsFile, true);
    }

    /**
     * Defaults to accepting only supported locales.
     */
    public ParsedName parsePageName(IFile propsFile, boolean pageOnly) {
    	return parsePageName(propsFile, pageOnly, false);
    }
    
    /**
     * Parse the name of a page or page properties file and return a struct with the pagename, locale, ...
     * 
     * @param file
     *            resource to parse a page name
     * @param pageOnly
     *            true if xsp file only (false for xsp, properties and xsp-config files)
     * @param allowAnyLocale
     *            Any locale or just supported locales
     * @return a {@link ParsedName} class 
     */
    public ParsedName parsePageName(IFile file, boolean pageOnly, boolean allowAnyLocale) {
    	// The order of checks matters: .xsp.properties files and properties files whose path
    	// contains .xsp-config are rejected before the general .properties case. With pageOnly
    	// set, the path is treated as a page whatever it ends with. For example,
    	// XPages/home_mobile_de.properties, with de supported and mobile a render-kit alias, gives
    	// locale de, then alias mobile, then the page /home plus the page extension.
    	String name;
    	int type;
        IPath xspPath = getXspRelativePath(file);
        if( xspPath==null ) {
            return null;
        }
        String path = xspPath.toString();
        //is it a xsp or properties file?
        if (pageOnly || PageExtensionUtil.atEndOf(path)) {
            name = PageExtensionUtil.removeFrom(path);
            type = PARSED_XSP;
        }
        else if (path.endsWith(".xsp.properties")) { //$NON-NLS-1$
            //filter xsp.properties
            return null;
        }
        //filter out non-xsp props files
        else if (path.endsWith(".properties") && -1 != path.indexOf(".xsp-config")){ //$NON-NLS-1$ //$NON-NLS-2$
            return null;
        }
        else if (path.endsWith(".properties")) { //$NON-NLS-1$
        	type = PARSED_PROPERTIES;
        	name = path.substring(0, path.length()-".properties".length()); //$NON-NLS-1$
        }
        //is it an xsp-config file
        else if (path.endsWith(".xsp-config")) { //$NON-NLS-1$
        	type = PARSED_XSP_CONFIG;
        	name = path.substring(0, path.length()-".xsp-config".length()); //$NON-NLS-1$
        }else {
        	//filter other files and directories
        	return null;
        }
        
        // parse name in the form
        //pagename_platform_locale.*
        String locale = StringUtil.EMPTY_STRING;
        // Underscores are tried left to right and the first valid suffix wins, so multi-part
        // locales match whole. For home_pt_BR, "pt_BR" is tested before "BR".
        int p_ = name.indexOf('_');
        if( -1!=p_ ) {
            while( -1!=p_ ) {
                String suffix = name.substring(p_+1);
                boolean validLocale = allowAnyLocale ? isAvailableLocale(suffix) : isSupportedLocale(suffix);
				if (validLocale) {
					locale = suffix;
					name = name.substring(0, p_);
					break;
				}
                p_ = name.indexOf('_', p_+1);
            }
            // The search restarts at the first underscore of the shortened name, so the platform
            // alias is looked for in what remains before the locale.
            p_ = name.indexOf('_');
        }
        
        String platformId = StringUtil.EMPTY_STRING;
        String platformAlias = StringUtil.EMPTY_STRING;
        if( -1!=p_ ) {
        	Map<String,String> map = getPlatformAliasToId();
            while( -1!=p_ ) {
                String suffix = name.substring(p_+1);
                // Only aliases present in the registry's render-kit alias map are stripped; the
                // matched alias is recorded together with its platform id.
                String id = map.get(suffix);
                if(id!=null) {
                	platformAlias = suffix;
                	name = name.substring(0, p_);
                	platformId = id;
                	break;
                }
                p_ = name.indexOf('_', p_+1);
            }
        }
        
        //get pagename by adding back the xsp extension
        if( name.charAt(0)!='/' ) name = '/'+name;
        name = PageExtensionUtil.appendTo(name);

        return new ParsedName(name, platformId, locale, platformAlias, type);
    }
    
    /**
     * The alias-to-id map is fetched from the registry once and cached.
     */
    private Map<String,String> getPlatformAliasToId() {
    	if( _platformAliasToId==null ) {
    		_platformAliasToId = RegistryUtil.getRenderKitAliasToIdMap( getRegistry() );
    	}
    	return _platformAliasToId;
    }
    
    /**
     * Immutable result of parsePageName. A null page name is rejected, and a null platform, locale
     * or alias becomes empty.
     */
    public static class ParsedName {
        public final String pageName, pagePlatformId, pagePlatformAlias, locale;
        public final int type;
        public ParsedName(String pageName, String pagePlatformId, String locale, String pagePlatformAlias, int type) {
            this.pageName = pageName;
            if( pageName==null ) throw new IllegalArgumentException("null pageName");
            this.pagePlatformId = pagePlatformId!=null? pagePlatformId: StringUtil.EMPTY_STRING;
            this.locale = locale!=null? locale: StringUtil.EMPTY_STRING;
            this.pagePlatformAlias = pagePlatformAlias!=null? pagePlatformAlias: StringUtil.EMPTY_STRING; 
            this.type = type;
        }
        
        
        /**
         * Rebuilds the folder-relative file name: the page name without its extension, then _alias
         * and _locale when present, then the extension for the type.
         */
        public String toString() {
        	StringBuilder r = new StringBuilder();
        	r.append(PageExtensionUtil.removeFrom(pageName));
        	if(pagePlatformAlias.length()>0) {
            	r.append('_').append(pagePlatformAlias);
            }
            if(locale.length()>0) {
            	r.append('_').append(locale);
            }
            if (type == PARSED_XSP) {
            	r.append(".xsp"); //$NON-NLS-1$
            }
            else if (type == PARSED_PROPERTIES) {
            	r.append(".properties"); //$NON-NLS-1$
            }
            else if (type == PARSED_XSP_CONFIG) {
            	r.append(".xsp-config"); //$NON-NLS-1$
            }
            return r.toString();
        }
    }
    
    /**
     * The highest match quality wins; because the comparison is strict, ties keep the earlier page
     * index.
     */
    private int bestPageMatch(String platformId, String locale, XspPageDetails details) {
        int bestPageIndex = -1;
        int bestMatch=-1;
    	int num = details.getNumberOfPages();
    	ParsedName p;
    	for( int i=0;i<num;i++ ) {
    		p = details.getPageName(i);
    		int match = PageMatcher.getPageMatchQuality( platformId, locale, p.pagePlatformId, p.locale );
    		if( match>bestMatch ) {
    			bestMatch = match;
    			bestPageIndex = i;
    		}
    	}
		return bestPageIndex;
    }

    /**
     * For example, XPages/sub/a.xsp becomes sub/a.xsp. Files outside the XPages and CustomControls
     * folders give null.
     */
    protected IPath getXspRelativePath(IFile source) {
        IPath projectRelativePath = source.getProjectRelativePath();
        String first = projectRelativePath.segment(0);
        if( !(first.equals("XPages") || first.equals("CustomControls")) ) { //$NON-NLS-1$ //$NON-NLS-2$
            // Ignore non-xsp files
            return null;
        }
        return projectRelativePath.removeFirstSegments(1);
    }
    
    /**
     * Only the top-level folder is checked, so nested folders under CustomControls also count.
     */
    public static boolean isInCustomControlFolder(IFile file) {
    	String first = file.getProjectRelativePath().segment(0);
    	if( !first.equals("CustomControls") ) { //$NON-NLS-1$
    		return false;
    	}
    	return true;
    }
    
    /**
     * Requires WebContent as the top folder and WEB-INF as the immediate parent, so
     * WebContent/WEB-INF/x passes and WebContent/WEB-INF/lib/x does not.
     */
    public static boolean isInWebInfFolder(IFile file) {
    	String second = file.getProjectRelativePath().segment(0);
    	if( !second.equals("WebContent") ) {  //$NON-NLS-1$
    		return false;
    	}
    	IContainer folder = file.getParent();
    	String third = folder.getName();
    	if( !third.equals("WEB-INF") ) { //$NON-NLS-1$
    		return false;
    	}
    	return true;
    }
    
    /**
     * Forwards only files with the page extension. The wrapper always returns true, so the walk
     * continues whatever the inner visitor returns.
     */
    public void visitXsps(final IResourceVisitor visitor) {
        visitXspFolders(new IResourceVisitor() {
            @Override
            public boolean visit(IResource r) throws CoreException {
                if( r instanceof IFile && PageExtensionUtil.atEndOf(r.getName()) ) {
                    IFile f = (IFile) r;
                    visitor.visit(f);
                }
                return true;
            }
        });
    }
    
    /**
     * Forwards every .properties file under the two folders, including xsp-config and
     * .xsp.properties ones that parsePageName would reject.
     */
    public void visitXspProperties(final IResourceVisitor visitor) {
        visitXspFolders(new IResourceVisitor() {
            @Override
            public boolean visit(IResource r) throws CoreException {
                if( r instanceof IFile && "properties".equals(r.getFileExtension()) ) { //$NON-NLS-1$
                    IFile f = (IFile) r;
                    visitor.visit(f);
                }
                return true;
            }
        });
    }
    
    /**
     * XPages is visited before CustomControls. A CoreException from either visit is logged as a
     * warning and ends the remaining walk.
     */
    protected void visitXspFolders(IResourceVisitor visitor) {
        IProject project = getProject();
        
        IFolder xpages = project.getFolder("XPages"); //$NON-NLS-1$
        IFolder ccfolder = project.getFolder("CustomControls"); //$NON-NLS-1$
        if( !xpages.exists() && !ccfolder.exists()) {
            // No XPages folder or CustomControl folder
            return;
        }
        try {
			xpages.accept(visitor);
			ccfolder.accept(visitor);
		} catch (CoreException e) {
			// Could not visit some resources
			if (DesignerLoggerAdapter.XPAGES_LOG.isWarnEnabled()) {
				DesignerLoggerAdapter.XPAGES_LOG.warnp(this, "visitXspFolders", e, e.getLocalizedMessage(), new Object[0]); //$NON-NLS-1$
			}
		}
    }
    

	public Translator getTranslator() {
		return _translator;
	}

	
	public void setTranslator(Translator translator) {
		_translator = translator;
	}
	
	/**
	 * Compares against Locale.toString forms such as en_US, using a sorted array built once per
	 * JVM.
	 */
	private boolean isAvailableLocale(String localeExtension) {
		if (sortedAvailableLocales == null) {
			Locale[] locales = Locale.getAvailableLocales();

			List<String> list = new ArrayList<String>(locales.length);

			for (Locale locale : locales) {
				list.add(locale.toString());
			}
			String[] all = StringUtil.toStringArray(list);
			Arrays.sort(all);
			sortedAvailableLocales = all;
		}

		if (Arrays.binarySearch(sortedAvailableLocales, localeExtension) >= 0) {
			return true;
		}
		return false;
	}
	
	public boolean isIgnoreInitialDelta() {
		return getDesignerProject().isIgnoreInitialDelta();
	}

	/**
	 * The custom-page list is built from the registry on first use and reused.
	 */
	public boolean isCustomControlPage(String pageName) {
		if( _customPages==null ) {
			_customPages = new CustomPageList( getRegistry() );
		}
		return _customPages.isCustomControlPage(pageName);
	}


	/**
	 * The minimum version level is read once from the project's XSP properties and cached.
	 */
	public String getMinVersion() {
	    if (minVersion == null) {
	    	minVersion =new XSPProperties(getDesignerProject()).getMinVersionLevel();
	    }
	    return minVersion;
	}
	
	/**
	 * Only the 8.5 option level is mapped, to 3.0; other values pass through unchanged, and
	 * convertVersionRuntimeToOptions is the inverse.
	 */
	public String convertVersionOptionsToRuntime(String xspLevel) {
		if ("8.5".equals(xspLevel)) { //$NON-NLS-1$
			// Translate the 8.5 version level to 3.0 
			return "3.0"; //$NON-NLS-1$
		}
		return xspLevel;
	}
	
	public String convertVersionRuntimeToOptions(String xspLevel) {
		if ("3.0".equals(xspLevel)) { //$NON-NLS-1$
			// Translate the 3.0 version level to 8.5 
			return "8.5"; //$NON-NLS-1$
		}
		return xspLevel;
	}
	
	/*
	 * @param xsp - details about pages that should be saved
	 * @param xspLevel - new xsp level that should be used for saving the files
	 */
	public void updateDesignElementVersion(XspPageDetails xsp, String xspLevel) {
		// The first physical page stands for the whole page; nothing happens if that file is
		// missing or has no design element.
		IFile file = xsp.getPageFile(0);
		if (file == null || !file.exists()) {
			return;
		}
		NotesDesignElement designElement = DominoResourcesPlugin.getNotesDesignElement(file);
		if (designElement != null) {
			designElement.setTransientProp("Version", xspLevel); //$NON-NLS-1$
		}
	}
	
	/**
	 * The name match ignores case and requires the parent folder to be named WEB-INF, at any
	 * depth.
	 */
	public boolean isXspPropertiesFile(IFile file) {
		if (file != null) {
			IPath projectPath = file.getProjectRelativePath();
			if (projectPath != null && 
					StringUtil.equalsIgnoreCase("xsp.properties", projectPath.lastSegment()) && //$NON-NLS-1$
					StringUtil.equalsIgnoreCase("WEB-INF", projectPath.segment(projectPath.segmentCount() - 2))) { //$NON-NLS-1$
				return true;
			}
		}
		return false;
	}

	//removes all markers of this type (Composite Management/Application Properties)
	public void cleanDbPropMarkers() {
		// Markers of this type are deleted on the project itself and on
		// WebContent/WEB-INF/xsp.properties. A CoreException is logged as an error and skips any
		// deletions not yet done.
		IProject project = getProject();
		if (project != null) {
			try {
				IMarker[] markers = project.findMarkers("com.ibm.designer.domino.dbprops.dbpropsmarker", false, IResource.DEPTH_ZERO); //$NON-NLS-1$
				if (markers != null && markers.length > 0) {
					for (IMarker marker : markers) {
						marker.delete();
					}
				}
				IFile file = project.getFile("WebContent/WEB-INF/xsp.properties"); //$NON-NLS-1$
				if (file != null && file.exists()) {
					markers = file.findMarkers("com.ibm.designer.domino.dbprops.dbpropsmarker", false, IResource.DEPTH_ONE); //$NON-NLS-1$
					if (markers != null && markers.length > 0) {
						for (IMarker marker : markers) {
							marker.delete();
						}
					}
				}
			} catch (CoreException e) {
				//file/project does not exist
				if (DesignerLoggerAdapter.XPAGES_LOG.isErrorEnabled()) {
                	DesignerLoggerAdapter.XPAGES_LOG.errorp(this, "cleanDbPropMarkers", //$NON-NLS-1$
                			ResourceHandler.getLoggingString("err.XspProjectDetails.FailedtoremoveApplicationProperti"), //$NON-NLS-1$
                			new Object[] {project.getName()});
                }
			}
		}
	}

}
