package com.ibm.xsp.page.translator;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.core.Version;
import com.ibm.xsp.library.LibraryServiceLoader;
import com.ibm.xsp.library.LibraryWrapper;
import com.ibm.xsp.page.parse.types.FacesInstance;
import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.FacesSharableRegistry;
import com.ibm.xsp.registry.RegistryUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Tracks the maximum tag-runtime-version (core tag registry based) version
 * required by the current logical page, and (in a separate mechanism) the maximum
 * tag-library-version required for each tag library used by the page. Also detects
 * tags and properties that are newer than the minimum version required by the page.
 * Once the versions (runtime and/or library) have been computed,
 * accessor methods enable this data to be retrieved, so that the translator can:
 * <ul>
 * <li>insert the page version into the compiled code,</li>
 * <li>insert the library versions into the compiled code, and</li>
 * <li>output error markers for tags or properties that are too new for the page.</li>
 * </ul>
 * The translator calls the updateVersion() method on every value that it visits. This
 * implementation remembers which runtime and library version numbers it has already checked, so
 * that it only has to parse and compare each version string on its first occurrence.
 */
public class TagVersionTracker {

    /** The maximum version of a core runtime tag. Any core tag with a version
     * greater than this is treated as if it had a library version. */
    private static final Version MAX_TAG_RUNTIME_VERSION = 
        new Version(9,0,1);

    // Instance of translator that is using this class 
    private Translator _translator;

    // The maximum runtime (core tag registry) version encountered.
    // Both the string and the parsed object are kept so the string does not
    // need to be re-parsed for each comparison.
    private String _maxVersion; 
    private Version _maxVersionObj; 

    // The comment corresponding to the maximum runtime version, which describes the
    // tag (and property, if any) that introduced that version into the page.
    private String _maxVersionComment;

    // Properties set during initialization:
    private final Version _minSupportedVersionObj;

    // Summary of results of all calls to updateRuntimeVersion(), indexed by the
    // runtime version string of the tag or property.
    private Map<String, VerInfo> _checkedVersions = new HashMap<String, VerInfo>();

    // Maximum version number encountered for each tag library ID.
    private Map<String, LibraryInfo> _libraryToCheckedVersions; 

    private static class VerInfo { 

        // If true, report a version-greater-than-minimum error for this instance
        private boolean _isGenerateGreaterThanError;  

        // If true, use the runtime version as if it was a library version
        private  boolean _isUseRuntimeTagAsLibraryVersion; 

        public VerInfo(
                boolean isGenerateGreaterThanError,
                boolean isUseRuntimeTagAsLibraryVersion
        ) {
            _isGenerateGreaterThanError = isGenerateGreaterThanError;
            _isUseRuntimeTagAsLibraryVersion = isUseRuntimeTagAsLibraryVersion;
        }
    }

    // Used to store the max version information per library
    private class LibraryInfo {

        /** Version strings already checked by updateLibraryVersion() for this library. */
        private Set<String> _checkedVersions = new HashSet<String>(); 

        private String _maxVersion;  // Maximum library version encountered. 
        private Version _maxVersionObj;
        private String _maxVersionComment; // Comment of the above version (see _maxVersionComment) 
        private boolean _isCompareTagVersionQualifier; // cached from the library
    }

    /**
     * Construct an object to track tag-versions.
     * @param translator
     * @param expectedPageVersion the version string requested for the page, or null.
     */
    public TagVersionTracker(
            Translator translator,
            String expectedPageVersion){

        _translator = translator;

        // Confirm that the requested page version can be parsed
        // before using it as the page version
    	Version pageVersion = null;
        if( StringUtil.isNotEmpty(expectedPageVersion) ){
            try{
            	pageVersion = Version.parseVersion(expectedPageVersion);
        	}catch(  IllegalArgumentException ex){
                logBadPageVersion(expectedPageVersion, ex);
        	}
        }

        // An empty, null or unparsable requested version falls back to the current application
        // version, so the page version always has a value after construction.
        if(pageVersion==null){
        	// Use the current application version instead.
        	pageVersion = Version.CurrentApplicationVersion;
        }
        _maxVersion = pageVersion.toString();
        _maxVersionObj = pageVersion;

        // The minimum is set only when the requested string is exactly the parsed version's string
        // form. Otherwise it stays null and no greater-than-minimum errors are reported for this
        // page.
        if( expectedPageVersion !=null && StringUtil.equals(expectedPageVersion, _maxVersion)){
        	// The expected page version was valid and is used as the minimum.
            _minSupportedVersionObj = pageVersion;
        }else{
        	// Cannot generate an error for tag or tag attribute
        	_minSupportedVersionObj = null;
        }
    }

    /** Log a warning when a page specifies a version
     * that is not parsable by the Version class */
    private void logBadPageVersion(  String expectedPageVersion, IllegalArgumentException ex){
        if( CoreLogger.get().isWarnEnabled()){
            CoreLogger.get().warnp( this, "logBadPageVersion", ex, ResourceHandler.getLoggingString("warn.TagVersionTracker_BadFormatForPageVersion"), new Object[]{ expectedPageVersion });
        }
    }

    /** 
     * Returns a two-element array containing the page version and page version
     * comment. The comment is null if no tag or property raised the version.
     */
    public String[] getPageVersionAndComment(){
        // A new array is built on each call; the comment is null until a tag or property raises
        // the version above the starting page version.
        String[] ret = new String[]{_maxVersion, _maxVersionComment};
        return ret;
    }

    /** Returns the version number of the 
     * most recent runtime version encountered.
     */
    public String getMaxRuntimeVersionEncountered(){
        return _maxVersion;
    }

    /**
     * Update the tag/property version and generate errors if required.
     * <p>
     * Side effect: data members may be updated.
     * 
     * @param value The value corresponding to the tag or property with the required version.
     * @param versionStr The version string of a tag or property as 
     *   specified in the registry. If null, nothing is updated.
     * @param  tag The XSP instance whose version has been specified
     * @param  prop The XSP property whose version has been specified, or null
     */
    public void updateVersion(
            ValueWrapper value,
            String versionStr,
            FacesInstance tag,
            FacesProperty prop){

        // if the version string is not specified, just exit. 
        if(versionStr == null || _maxVersionObj==null){
            return;
        }
        // must not be an "unknown component wrapper", as it may not have fully parsed the
        // element
        if( value!=null && value instanceof UnknownComponentWrapper ){
            return;
        }
        
        // Properties are looked up by their own definition file and tags by the tag's definition
        // file. When prop is null, tag must not be null.
        FacesSharableRegistry root = 
            (FacesSharableRegistry)RegistryUtil.getRegistry(prop!=null?prop.getFile():tag.getDefinitionFile());
        int registryType = root.getRegistryType();
        // Registry types other than 2 and 1 are ignored, so such values never affect any tracked
        // version.
        if(registryType==2) { // core tag registry
            updateRuntimeVersion(root, versionStr, tag, prop);
        }else if(registryType==1) { // library registry
            updateLibraryVersion(root, versionStr, tag, prop);
        }
    }

    /**
     * Check whether the library version is greater than the maximum
     * version seen so far for that library. If so, remember it as the newest
     * version for the library.
     * <p>
     * Side effect: data members may be updated.
     * 
     * @param  root The registry of the library that declares the tag or property.
     * @param  versionStr The library version string of the tag or property.
     *   This parameter must not be null.
     * @param  tag If prop!=null, then the containing tag, else the tag itself
     */
    private void updateLibraryVersion(
            FacesSharableRegistry root,
            String versionStr,
            FacesInstance tag,
            FacesProperty prop){

        String libId = root.getId();
        LibraryInfo info = null;
        if( _libraryToCheckedVersions != null ){
            info = _libraryToCheckedVersions.get(libId);
        }
        
        boolean libVersionExists = false;
        
        // see if we checked the version exists or not
        if( info != null ){
        	libVersionExists = info._checkedVersions.contains(versionStr);
        }

        // Each version string is parsed only once per library. A later tag with the same string is
        // skipped, so the comment keeps describing the first tag that raised that library's
        // maximum.
        if(libVersionExists != true ){

        	if( _libraryToCheckedVersions==null){
                _libraryToCheckedVersions = new HashMap<String, LibraryInfo>();
            }

        	if( info== null){
        		info = new LibraryInfo();
                _libraryToCheckedVersions.put(libId, info);

                LibraryWrapper library = LibraryServiceLoader.getLibrary(libId);
                if(library == null) {
                	// An unknown library ID falls back to the plain comparison that ignores
                	// qualifiers.
                	info._isCompareTagVersionQualifier = false;
                }else{
                	info._isCompareTagVersionQualifier = library.isCompareTagVersionQualifier();
                }
        	}
            // Set this here so that if there is an exception parsing the version, we
            // don't log the warning again
            info._checkedVersions.add(versionStr);
            Version libVer = null;
            try{
                libVer = Version.parseVersion(versionStr);
            }catch(IllegalArgumentException  ex){
                logBadLibrarySinceVersion(versionStr, libId, ex);
            }

            if( libVer != null ){
                // parsed the version string ok.

                boolean compareVer = false;
                // The first parsed version for a library becomes its maximum unconditionally.
                // After that only a strictly greater version replaces it, so ties keep the earlier
                // comment.
                if( info._maxVersion != null ){ // we have check the version for this lib before
                	if( info._isCompareTagVersionQualifier ){
                		compareVer = libVer.compareToWithQualifier( info._maxVersionObj ) > 0;
                	}else{
                		compareVer = libVer.compareTo(info._maxVersionObj) > 0;
                	}
                }
                // if the libVer is newer, then replace the old one.
                if(info._maxVersion == null || compareVer){

                    info._maxVersion = versionStr;
                    info._maxVersionObj = libVer;
                    info._maxVersionComment = computeVersionComment(tag, prop, 'L');

                }	
            }
        }
    }

    /** Log a warning when a tag or attribute with an invalid library version
     * is parsed. */
    private void logBadLibrarySinceVersion(String versionStr,String libId,IllegalArgumentException ex){

        if(CoreLogger.get().isWarnEnabled()){
            CoreLogger.get().warnp( this, "logBadLibrarySinceVersion",ex, ResourceHandler.getLoggingString("warn.TagVersionTracker_BadFormatForLibrarySinceVersion"), new Object[]{versionStr,libId});
        }
    }

    /**
     * Check whether the runtime version is greater than the maximum version
     * seen so far. If so, remember it as the newest version. Generate an error
     * for each entity whose version is greater than the minimum version
     * specified in the constructor, remembering all versions that have already
     * been checked.
     * <p>
     * Side effect: data members may be updated.
     * 
     * @param  instance the xspinstance to check
     */
    private void updateRuntimeVersion(
            FacesSharableRegistry root,
            String versionStr,
            FacesInstance instance,
            FacesProperty prop){

    	// The cache is keyed by the registry string, not the converted version. The maximum and
    	// its comment are updated only on a string's first occurrence, but the error below is
    	// reported on every occurrence.
    	VerInfo verInfo = _checkedVersions.get(versionStr);
    	if( verInfo == null ){
    		Version xpVer = null;
    		try{
    			xpVer = Version.parseVersion(versionStr);
            }catch( IllegalArgumentException ex ){
                // Failed to parse the version, do not throw the error.
                logBadRuntimeSinceVersion(versionStr, ex);
            }

            // An unparsable version gives false here, so it is never forwarded as a library
            // version.
            boolean isLibVer = isRuntimeTagAsLibraryVersion(xpVer);

            Version newXpVer = null;
            String newXpVerStr = null;

            if( xpVer == null ){
                // unparsable version, nothing to compare
            }else if( isLibVer ){
                // convert this tag to look like a library tag, because it is newer than the
                //   max version of any core runtime tag
                newXpVer = getRuntimeVersionForXpLibraryVersion(xpVer);
                // The converted string can differ from versionStr; for example 9.0.3 becomes
                // 9.0.300. That converted form is what the page version records.
                newXpVerStr = newXpVer.toString();
            }else{
                newXpVer = xpVer;
                newXpVerStr = versionStr;
            }

            boolean isGenerateGreaterThanError = false;
            // With no valid minimum, or an unparsable version, no error is ever flagged for this
            // string.
            if( _minSupportedVersionObj != null && newXpVer != null ){
                isGenerateGreaterThanError = (newXpVer.compareTo(_minSupportedVersionObj) > 0);
            }


            // Save in the verInfo hash table
            verInfo = new VerInfo(isGenerateGreaterThanError, isLibVer );
            _checkedVersions.put( versionStr, verInfo );

            // The comparison is strict and starts from the page version. Tags at or below the
            // requested page version therefore never set the comment.
            if( newXpVer != null && newXpVer.compareTo(_maxVersionObj) > 0  ){
                _maxVersion = newXpVerStr;
                _maxVersionObj = newXpVer;

                // The version comment that describes the XML entity that is newer
                // than any seen before.

                char prefix =  isLibVer ? 'X' : 'S';
                _maxVersionComment = 
                    computeVersionComment(instance, prop, prefix);
            }
    	}

        // Generate any required error messages, needed for every XML entity that
        // has a version that is newer than the minimum version specified for this page.
        // The minimum version check was done above when the VerInfo was first created.
        if( verInfo._isGenerateGreaterThanError ){
            // The error flag is only true when _minSupportedVersionObj is non-null, so the
            // toString() calls below cannot see a null minimum.
            if( prop == null ){
            	_translator.getErrorHandler().handleTagVersionGreaterThanMinimum(
                        _translator.getCurrentLogical(), 
                        _translator.getCurrentPhysical(), 
                        _minSupportedVersionObj.toString(),
                        instance );
            }else{
            	_translator.getErrorHandler().handlePropertyVersionGreaterThanMinimum(
                        _translator.getCurrentLogical(), 
                        _translator.getCurrentPhysical(), 
                        _minSupportedVersionObj.toString(), 
                        instance, 
                        prop.getName() );
            }
        }
        
        // The library entry is keyed by the core registry's ID and records the original,
        // unconverted version string.
        if( verInfo._isUseRuntimeTagAsLibraryVersion ){
            updateLibraryVersion(root, versionStr, instance, prop);
        }
    }

    /** @return true if the given runtime version is newer than the maximum
     * core runtime tag version, and so should be treated as a library version */
    private boolean isRuntimeTagAsLibraryVersion(Version xpVer){
        if( xpVer == null ){
            return false;
        }else if( xpVer.compareToWithQualifier(MAX_TAG_RUNTIME_VERSION) > 0 ){
            return true; 
        }
        return false;
    }

    /** Convert a runtime version that is too new for a core tag into
     * the corresponding runtime version used for comparison and for the page version */
    private Version getRuntimeVersionForXpLibraryVersion( Version xpVer ){
        Version ret = xpVer;

        // Anything at or below MAX_TAG_RUNTIME_VERSION, or null, is returned as given.
        if( !isRuntimeTagAsLibraryVersion(xpVer) ){
            // leave it alone
        }else{
            // For 9.0.x versions the micro number is multiplied by 100,
            // for example 9.0.2 becomes 9.0.200.
            int major = xpVer.getMajor();
            int minor = xpVer.getMinor();
            int micro = xpVer.getMicro();
            // Only 9.0.x versions are scaled. Others keep their micro number, for example 10.0.1
            // stays 10.0.1.
            if( 9 == major && 0 == minor ){
                micro *= 100;
            }
            String qualifier = xpVer.getQualifier();
            // The qualifier is trimmed only when it starts with 'v' and contains '_'. Other
            // qualifiers are kept unchanged.
            if( qualifier != null && qualifier.length()>0 &&  'v' == qualifier.charAt(0) && -1!=qualifier.indexOf('_') ){
                // strip subqualifier, for example, "v1234" out of "v1234_5678";
                qualifier = qualifier.substring(0, qualifier.indexOf('_'));
            }

            ret = new Version( major, minor, micro, qualifier);
        }
        return ret;
    }

    /** Log a warning when a tag or attribute with an invalid runtime version
     * is parsed. */
    private void logBadRuntimeSinceVersion(String versionStr,IllegalArgumentException ex){

        if(CoreLogger.get().isWarnEnabled()){
            CoreLogger.get().warnp( this, "logBadRuntimeSinceVersion",ex, ResourceHandler.getLoggingString("warn.TagVersionTracker_updateRuntimeVersion"), new Object[]{versionStr});
        }
    }

    /**
     * Construct the version comment that describes the XML entity that is newer
     * than any seen before. Comments are only computed when a new maximum
     * version is found, not for each tag or attribute.
     * @param  prefix What kind of comment to return; 
     *    'X' to indicate it is a runtime version treated as a library version
     *    'L' to indicate it is a library version
     *    otherwise a runtime version
     */
    private String computeVersionComment( FacesInstance instance, FacesProperty prop, char prefix ){
        // With a null instance the comment reads "version of null" or "version for null". With a
        // property, the tag reference and property name are separated by a space.
        String prid = 
            (instance==null)
                ?null
                :((prop==null)
                        ? instance.getTagRef()
                        : instance.getTagRef() +" "+prop.getName());

        // Only library comments quote the entity as a Java string literal. Runtime comments embed
        // it as is.
        String versionComment = 
            'X' == prefix
                ? "version for "+prid
                : ('L' == prefix
                    ? "version of "+JavaUtil.toJavaString(prid)
                    : "version of "+prid );
        return versionComment;
    }

    /** Generate the block of code required to set the maximum version number 
     * encountered for any of the libraries found on the page, so that it can be
     * retrieved at runtime.
     * 
     * @param template
     */
    public void insertLibraryVersions( CompiledDispatcherTemplate template ){
        if( _libraryToCheckedVersions== null ){
            return;
        }

        boolean atLeastOneTagLibVersionFound = false;
        // Libraries whose every version string failed to parse have a null maximum. If all are
        // like that, no method or field is generated.
        for (LibraryInfo info : _libraryToCheckedVersions.values()){
            if( info._maxVersion != null ){
                atLeastOneTagLibVersionFound = true;
                break;
            }
        }
        if(!atLeastOneTagLibVersionFound) {
            return; // no need to insert anything if all versions are null
        }

        //
        // MethodCreationInfo is used to construct the code to override 
        //  protected  String[][] getLibraryTagVersions()
        //
        MethodCreationInfo mci = template.createGetLibraryTagVersionsCacher();
        String stringTypeName = mci.addImport(String.class);
        mci.a( "protected "  ).a(stringTypeName).a("[][] getLibraryTagVersions() {");

        mci.insert(25, mci.get());
        mci.indent();
        mci.a("return ").a("s_libraryVersions").end(";");  
        mci.outdent();
        mci.insert(6,"}"); 
        mci.whitespace();
        mci.finished();

        // Insert the static data declaration.
        mci = template.createVariableLibraryVersionsCacher();
        mci.whitespace();
        mci.a("private static final ").a(stringTypeName).a("[][] "); 
        mci.a("s_libraryVersions").a(" = new ").a(stringTypeName).a("[][]{");

        mci.insert(26, mci.get() ); 
        mci.indent();

        // HashMap iteration order is unspecified, so the row order of the generated array can
        // vary. Entries with a null maximum are left out.
        Iterator<String> iter = _libraryToCheckedVersions.keySet().iterator();
        for(; iter.hasNext();){
            String libId = iter.next();
            LibraryInfo info = _libraryToCheckedVersions.get(libId);
            if( info._maxVersion == null ){
                continue;
            }
            // Each row is {libraryId, maxVersion}. The trailing comma after the last row is legal
            // in a Java array initializer.
            mci.a("{").a(JavaUtil.toJavaString(libId)).a(", ").a(JavaUtil.toJavaString(info._maxVersion));
            mci.a("},")
                    .a("  // ").a(info._maxVersionComment);

            mci.end();
        }
        mci.outdent();
        mci.insert(26,"};");
        mci.finished();
    }

    /** Insert the maximum page version into the super() call of the
     * page class, followed by its comment if there is one.
     */
    public void insertPageVersion( CompiledDispatcherTemplate template ){

        if( _maxVersion==null){
            return; // no page version to insert
        }
        MethodCreationInfo mci = template.createPageVersionInserter();
        // The page version string is placed directly inside the generated string literal.
        mci.a("super(\"").a(_maxVersion).a("\");");
        if(_maxVersionComment!=null){
            mci.a(" // ").a(_maxVersionComment); 
        }
        mci.end();
        mci.finished();
    }
}
