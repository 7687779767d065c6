package com.ibm.designer.domino.xsp.internal.builder;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.xsp.page.PageExtensionUtil;
import com.ibm.xsp.page.compiled.PageMatcher;
import com.ibm.xsp.page.translator.JavaUtil;
import com.ibm.xsp.page.translator.generate.AssembleLocalizedItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Builder step that writes pseudo-translated locale .properties files next to each page's source
 * .properties file.
 */
public class XSPPseudoHandler implements IXSPBuilderHandler {

	private static String NL = System.getProperty("line.separator"); //$NON-NLS-1$

	private static String defaultComments = "# NLS_ENCODING=UNICODE\n"+ //$NON-NLS-1$
											"# NLS_MARKUP=IBMNJDK2\n"+ //$NON-NLS-1$
											"# NLS_MESSAGEFORMAT_NONE\n"+ //$NON-NLS-1$
											"## G11N GA UI"; //$NON-NLS-1$
	// the number of tasks for a page for each locale
	private static final int TASKS_PER_PAGE_PER_LOCALE = 2; // one for computing the properties, one for writing them


	/**
	 * Creates the pseudo language files for the page
	 * @param projectDetails
	 * @param pageDetails
	 * @param monitor
	 */
	@Override
	public void doBuild(XspProjectDetails projectDetails,
			XspPageDetails pageDetails, IProgressMonitor monitor) {

		// Without properties files there is nothing to generate, but the 20 units this handler
		// owns on the parent monitor are still reported.
		if( !projectDetails.isUsePropertiesFiles() ){
			monitor.worked(20);
			return;
		}

		String[] missingLocales = null;
		// With pseudo disabled, only locales that have no properties file yet are generated, using
		// the existing source values; null means none are missing.
		if( !projectDetails.isEnablePseudo() ){
			missingLocales = getMissingLocaleFiles(projectDetails, pageDetails);
			if( missingLocales == null ){
				monitor.worked(20);
				return;
			}
		}
		String [] localsExtensionsChosen = projectDetails.getPseudoLocales();

		int pageCount = pageDetails.getNumberOfPages();
		IProgressMonitor subProgressMonitor = new SubProgressMonitor( monitor, 20);

		// Each page and locale costs two units, one to compute and one to write. For example, 3
		// locales and 2 pages give 3*2*2 = 12 units.
		int tasks = (missingLocales!=null) ? missingLocales.length : localsExtensionsChosen.length;
		tasks *= TASKS_PER_PAGE_PER_LOCALE;

		subProgressMonitor.beginTask(ResourceHandler.getString("XSPPseudoHandler.Generatingpropertyfiles"), tasks*pageCount); //$NON-NLS-1$

		// Build the pseudo files
		String[][] compiledLocalesPerPage = getPseudoLocalesPerPhysicalPage(projectDetails, localsExtensionsChosen,
				pageDetails);
		boolean checkRemovedKeys = true;
		for(int i=0; i<pageCount; i++){
			// Row i holds only the extra locales that page i must serve; it does not hold the
			// page's own locale.
			String[] locales = compiledLocalesPerPage[i];
			// Pseudo mode merges with the existing pseudo files. Missing mode only fills gaps from
			// the source file.
			if( missingLocales == null ){
				// pseudo the enabled pseudo languages
				buildSinglePage(projectDetails, pageDetails, subProgressMonitor, i, locales, tasks, checkRemovedKeys);
			}else{
				// pseudo the missing locales from the existing source properties
				buildMissingPageLocales(projectDetails, pageDetails, subProgressMonitor, i, locales, missingLocales, tasks);
			}
		}

		subProgressMonitor.done();
	}

	private void buildMissingPageLocales(XspProjectDetails projectDetails,
			XspPageDetails pageDetails, IProgressMonitor monitor, int pageIndex,
			String[] locales, String[] missingLocales, int tasks) {

		IFile sourcePropertyFile = getSourcePropertyFile(projectDetails, pageDetails, pageIndex);
		Properties sourceProperties = null;
		// A missing or unreadable source file counts as empty, so the stop-empty check below can
		// skip the page.
		if( sourcePropertyFile.exists() ){
			sourceProperties = XSPLocalizationHandler.readProperties(sourcePropertyFile, null);
		}
		if( sourceProperties == null ){
			sourceProperties = new Properties();
		}

		// do not generate .properties[_locale] files if calculated properties is empty,
		// ie there are no constants in the page.
		if( projectDetails.stopEmptyLocalizeFiles() && sourceProperties.size() == 0 ){
			return;
		}

		String comments = projectDetails.isLocalizeTranslateHeader() ? defaultComments : null;

		// if the page's own locale is missing, rewrite the source properties file
		if( isMissingLocale(missingLocales, pageDetails.getPageName(pageIndex).locale) ){
			if( XSPLocalizationHandler.writeProperties(sourcePropertyFile, comments, sourceProperties, monitor ) ){
				projectDetails.addNewPropsFile(pageDetails, pageIndex, sourcePropertyFile);
			}
		}

		String folderPart = getFileNameBase(pageDetails, pageIndex);

		// Only locales in both the page's list and the missing list get a file here.
		for (String localeString : locales) {
			if( isMissingLocale(missingLocales, localeString) ){
				String newLocaleName = folderPart+localeString+".properties"; //$NON-NLS-1$
				IFile newLocaleFile = projectDetails.getProject().getFile(newLocaleName);

				Properties pseudoProperties = new Properties();
				computePseudoOfOldProps( sourceProperties, localeString, pseudoProperties );

				// Two units per locale, matching TASKS_PER_PAGE_PER_LOCALE; skipped locales report
				// nothing.
				monitor.worked(1);

				// write nls properties
				if( XSPLocalizationHandler.writeProperties( newLocaleFile, comments, pseudoProperties, monitor ) ){
					projectDetails.addNewPropsFile(pageDetails, pageIndex, newLocaleFile);
				}
				monitor.worked(1);
			}
		}
	}

	/**
	 * pseudo the values of the Properties
	 * @param oldSourceProperties
	 * @param pseudoLang
	 * @param newDestProperties
	 */
	private void computePseudoOfOldProps(Properties oldSourceProperties, String pseudoLang, Properties newDestProperties) {
		// pseudo
		Iterator it = oldSourceProperties.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			String sourceValue = oldSourceProperties.getProperty( key );
			sourceValue = pseudo(pseudoLang, sourceValue);

			newDestProperties.put( key, sourceValue );
		}

	}

	/**
	 * do we need to fix this locale's property file
	 * @param locales
	 * @param pageName
	 * @return
	 */
	private boolean isMissingLocale(String[] locales, String pageName) {
		if( Arrays.binarySearch(locales, pageName) >= 0 ){
			return true;
		}
		return false;
	}

	/**
	 * compare the existing properties files of the page against the locales
	 * specified in the prefs.
	 * @param projectDetails
	 * @param pageDetails
	 * @return array of missing locales to create, or null if none are missing
	 */
	private String[] getMissingLocaleFiles(XspProjectDetails projectDetails,
			XspPageDetails pageDetails) {

		// Starts from every enabled locale and removes each one that has an existing properties
		// file for any physical page of this XPage.
		String[] enabledLanguages = projectDetails.getLocaleExtensions();

		List<List<XspProjectDetails.XspPropertiesDetails>> propDetailsPages = projectDetails.getPropertiesDetails( pageDetails.getPageName() );
		// With no properties files recorded, every enabled locale counts as missing.
		if( propDetailsPages == null ){
			return enabledLanguages;
		}

		List<String> missingLangs = new ArrayList<String>( Arrays.asList(enabledLanguages) );
		for (List<XspProjectDetails.XspPropertiesDetails> propDetails : propDetailsPages) {
			for (XspProjectDetails.XspPropertiesDetails details : propDetails) {
				missingLangs.remove( details.parsedName.locale );
			}
		}

		if( missingLangs.isEmpty() ){
			return null;
		}

		return StringUtil.toStringArray(missingLangs);
	}

	private String[][] getPseudoLocalesPerPhysicalPage( XspProjectDetails projectDetails, String[] selectedLocales, XspPageDetails pageDetails){

		// Handles the case where we have variants

		// Special case for one physical page with default locale. Best match doesn't work well in this case,
		// so use common case where no extra pseudoes are needed.
		if( 1 == pageDetails.getNumberOfPages() && pageDetails.getPageName(0).locale.length() == 0 ){
			return projectDetails.getDefaultPseudoLocalesPerPage();
		}

		int numPages = pageDetails.getNumberOfPages();
		Set<String> supportedLocales = new HashSet<String>(selectedLocales.length);
		supportedLocales.addAll( Arrays.asList( selectedLocales ));
		
		// A locale that already has its own physical page is served by that page, not by a pseudo
		// file on another page.
		for(int pageIndex=0; pageIndex < numPages; pageIndex++){
			XspProjectDetails.ParsedName pageName = pageDetails.getPageName( pageIndex );
			String locale = pageName.locale;
			supportedLocales.remove(locale);	// remove all locales that are pages
		}
		
		// group the page indexes by platform
		HashMap<String, List<Integer>> platformPageIndexes = createMap();
		for(int pageIndex=0; pageIndex < numPages; pageIndex++){
			XspProjectDetails.ParsedName pageName = pageDetails.getPageName( pageIndex );
			List<Integer> indexList = platformPageIndexes.get(pageName.pagePlatformId);
			if( indexList == null ){
				indexList = new ArrayList(numPages);
				platformPageIndexes.put(pageName.pagePlatformId, indexList);
			}
			indexList.add( pageIndex );
		}

		List<String>[] compiledPseudoes = createListArray(numPages);
		

		// Each requested locale goes to the page with the best match within each platform, so a
		// locale can appear once per platform.
		for (String platformId : platformPageIndexes.keySet()) {
			List<Integer> pageIndexList = platformPageIndexes.get(platformId);
			String[] pageMatches = new String[ pageIndexList.size() ];
			for(int i=0; i < pageIndexList.size(); i++){
				XspProjectDetails.ParsedName pageName = pageDetails.getPageName( pageIndexList.get(i) );
				pageMatches[i] = pageName.locale;
			}

			Iterator<String> it = supportedLocales.iterator();
			while (it.hasNext()) {
				String requestedLocale = it.next();
				int bestPageMatchIndex = bestPageMatch( requestedLocale, pageMatches);
				// -1 means no page of this platform can serve the locale.
				if( -1 == bestPageMatchIndex ){
					continue;
				}
				// the match index is within this platform's pages
				int pageIndex = pageIndexList.get(bestPageMatchIndex);

				List<String> pseudoList = compiledPseudoes[pageIndex];
				if( pseudoList == null ){
					pseudoList = new ArrayList<String>();
					compiledPseudoes[pageIndex] = pseudoList;
				}

				pseudoList.add(requestedLocale);
			}
		}

		// Pages that got no locale leave a null list; the result row is then whatever
		// StringUtil.toStringArray returns for null.
		String[][] result = new String[numPages][];
		for(int i=0; i< numPages; i++){
			result[i] = StringUtil.toStringArray(compiledPseudoes[i]);
		}
		return result;
	}
	
	private List<String>[] createListArray(int size) {
		return (List<String>[]) new List[size];
	}

	private HashMap<String, List<Integer>> createMap() {
		return  new HashMap<String, List<Integer>>();
	}

	/**
	 * find the best match for pageLocale in the given array of page locales<BR>
	 * using the rules provided by {@link PageMatcher}
	 *
	 * @param pageLocale
	 * @param pageLocales
	 * @return the best match, or -1 if there are no pages that can match pageLocale
	 */
	public static int bestPageMatch(String pageLocale, String[] pageLocales){
		// Quality is a metric of how well the two files match.
		// If equal, the one earlier in the array wins.
		int bestQuality = -1;
		int bestMatch = -1;
		for(int i=0, count=pageLocales.length; i<count; i++){
			String pageMatch = pageLocales[i];
			int quality = PageMatcher.getPageMatchQuality("", pageLocale, "",pageMatch); //$NON-NLS-1$ //$NON-NLS-2$
			if( quality > bestQuality ){
				bestQuality = quality;
				bestMatch = i;
			}
		}
		return bestMatch;
	}



	/**
	 * Generate and write out the pseudo language files for this page and enabled locale
	 * @param projectDetails
	 * @param pageDetails
	 * @param monitor
	 * @param pageIndex which page
	 * @param totalIncrements - maximum number of steps used by this page/locale combination
	 * @param checkRemovedKeys - placeholder for making this a global pref
	 * @param locales - pseudo language names
	 */
	private void buildSinglePage(XspProjectDetails projectDetails, XspPageDetails pageDetails,
			IProgressMonitor monitor, int pageIndex, String[] locales, int totalIncrements, boolean checkRemovedKeys) {
		Properties pageProperties = pageDetails.getPropertiesFromSource(pageIndex);
		// If the page has errors or no computed properties, nothing is written; the whole per-page
		// budget is still reported so progress stays consistent.
		if (pageProperties == null || pageDetails.getTotalErrorCount() > 0) {
			monitor.worked( totalIncrements );
			return;
		}

		Properties oldPageProperties = null;
		// Which file do we use as the "base" for the pseudo values? We
		// want, say, page_fr_FR.properties to diff against page_fr_FR.properties
		// rather than against page.properties

		IFile sourcePropertyFile = getSourcePropertyFile(projectDetails, pageDetails, pageIndex);
		// The source file is rewritten unless empty files are suppressed and there is neither an
		// old file nor any value.
		if( !projectDetails.stopEmptyLocalizeFiles() || sourcePropertyFile.exists() || pageProperties.size() > 0 ){
			// read the old source
			oldPageProperties = readOldPropsAndSaveNew(projectDetails, monitor, pageDetails, pageIndex,
					sourcePropertyFile, pageProperties);
		}

		String folderPart = getFileNameBase(pageDetails, pageIndex);
		for (String localeString : locales) {
			// write the properties to the correct file
			String newLocaleName = folderPart+localeString+".properties"; //$NON-NLS-1$
			IFile newLocaleFile = projectDetails.getProject().getFile(newLocaleName);
			String manualComments = null;

			Properties oldPseudoProperties = null;
			// Existing pseudo values and hand-written header comments are kept so manual edits
			// survive a rebuild.
			if( newLocaleFile.exists() ){
				byte[] buffer = XSPLocalizationHandler.readPropertiesContents(newLocaleFile);
				oldPseudoProperties = XSPLocalizationHandler.readProperties(newLocaleFile, buffer);
				// if they have modified the comments to the properties file can we save them off?
				manualComments = XSPLocalizationHandler.getOldComments( buffer );
			}else if( projectDetails.stopEmptyLocalizeFiles() && pageProperties.size() == 0 ){
				// do not generate .properties[_locale] files if calculated properties is empty,
				// ie there are no constants in the page.
				monitor.worked(TASKS_PER_PAGE_PER_LOCALE);
				// The locale is skipped, but its two units are still reported.
				continue;
			}

			StringBuffer comments = new StringBuffer();
			if( manualComments != null ){
				comments.append(manualComments);
			}

			Properties newPseudoProperties = new Properties();
			computeNewPseudoPropsAndComments(checkRemovedKeys, oldPageProperties, pageProperties, localeString,
					oldPseudoProperties, newPseudoProperties, comments);
			monitor.worked(1);

			// Got the right key info -- does it differ at all from what was already there?
			if( !newPseudoProperties.equals(oldPseudoProperties) ){
				// default comments or old comments?
				String defaultCommentsToUse = projectDetails.isLocalizeTranslateHeader() ? defaultComments : null;
				// Manual or removed-key comments win over the default header.
				if( XSPLocalizationHandler.writeProperties( newLocaleFile, comments.length()==0 ? defaultCommentsToUse : comments.toString(), newPseudoProperties, monitor ) ){
					projectDetails.addNewPropsFile(pageDetails, pageIndex, newLocaleFile);
				}
			}
			monitor.worked(1);
		}

	}


	/**
	 * Generate new translations for the properties, and append comments <br>
	 * describing lines in the localized properties files that have
	 * disappeared from the source file. <br>
	 *
	 * @param checkRemovedKeys
	 * @param previousSource
	 * @param currentSource
	 * @param pseudoLocaleName
	 * @param currentPseudoProps
	 * @param newPseudoProps
	 * @param comments
	 */
	private void computeNewPseudoPropsAndComments(boolean checkRemovedKeys, Properties previousSource,
			Properties currentSource, String pseudoLocaleName, Properties currentPseudoProps, Properties newPseudoProps,
			StringBuffer comments) {
		// No previous source means every value is treated as new. No existing pseudo file means
		// every value is generated fresh.
		boolean firstTime = previousSource == null || previousSource.isEmpty();
		boolean makePseudo = currentPseudoProps == null || currentPseudoProps.isEmpty();
		Map sourceToTranslation = null;
		boolean removedKeys = checkRemovedKeys && !makePseudo;
		Set removedKeysSet = null;
		if( removedKeys ){
			// The removed-key candidates start as keys in the old pseudo file that are gone from
			// the current source.
			removedKeysSet = new HashSet(currentPseudoProps.keySet());
			removedKeysSet.removeAll(currentSource.keySet());
		}

		// get rid of extra entries
		for (Object key1 : currentSource.keySet()) {
			String key = (String)key1;

			String pseudoLine = null;
			String currentSourceValue = currentSource.getProperty(key);
			String oldSource = firstTime ? null : previousSource.getProperty(key);
			String oldPseudoLine = makePseudo ? null : currentPseudoProps.getProperty(key);

			// An unchanged source value keeps its existing pseudo value, which may have been
			// edited by hand.
			if( oldSource != null && oldSource.equals( currentSourceValue ) ){	// no change in source value
				// but if pseudo line is missing please add it
				if( oldPseudoLine != null ){
					pseudoLine =  oldPseudoLine;
				}
			}

			if( pseudoLine == null ){
				// see if we can match up the new string and old string for
				// this language, and keep the old translation
				sourceToTranslation = getSourceToTranslation(sourceToTranslation, previousSource, currentPseudoProps);
				// A reworded key or new key whose text matches an old source value reuses that
				// value's old translation.
				pseudoLine = (String) sourceToTranslation.get( currentSourceValue );
				if( pseudoLine == null ){
					// no old translation, pseudo the current source value
					pseudoLine = pseudo( pseudoLocaleName, currentSourceValue );
				}

				// remember keys whose old pseudo value was not generated from the old source
				if( removedKeys && oldPseudoLine != null && (oldSource==null || !oldPseudoLine.equals( pseudo(pseudoLocaleName,oldSource) )) ){
					removedKeysSet.add(key);	// an overridden value
				}
			}

			newPseudoProps.put(key, pseudoLine);
		}

		if( removedKeys ){
			// generate the comments for the removed keys
			Iterator removedIt = removedKeysSet.iterator();
			while (removedIt.hasNext()) {
				String key = (String) removedIt.next();
				String oldPseudoLine = currentPseudoProps.getProperty(key);
				String oldSource = previousSource==null ? null : previousSource.getProperty(key);
				// A value is dropped from the comments if it equals the regenerated pseudo or is
				// still in use under some key. This is not null-safe when oldSource is null but
				// previousSource is not.
				if( (previousSource!=null && oldPseudoLine.equals( pseudo(pseudoLocaleName,oldSource) )) || newPseudoProps.containsValue(oldPseudoLine) ){
					 // This line isn't interesting -- we didn't edit it!
					continue;
				}
				saveOldPseudoValueToComment(comments, key, oldSource, oldPseudoLine);
			}
		}
	}

	/**
	 * build a mapping of previous source values to current pseudo values
	 * @param sourceToTranslation
	 * @param previousSource
	 * @param existingTranslation
	 * @return
	 */
	private Map<String, String> getSourceToTranslation(Map<String, String> sourceToTranslation, Properties previousSource,
			Properties existingTranslation) {
		// The map is built lazily once per locale; the caller passes back the previous result.
		if( sourceToTranslation != null ){
			return sourceToTranslation;
		}
		if( previousSource == null || existingTranslation == null ){
			return Collections.emptyMap();
		}
		sourceToTranslation = new HashMap<String, String>(previousSource.size());
		// reverse the properties mapping from key-source to source-nls
		// NOTE: old pseudo translations that are collapsed to a new unique source
		// are "lost" (go into the notes as an uninteresting removed key)
		for (Iterator iterator = previousSource.keySet().iterator(); iterator.hasNext();) {
			String key = (String) iterator.next();
			String nls = existingTranslation.getProperty(key);
			if( nls != null ){
				// When two keys share a source value, the later key's translation wins.
				sourceToTranslation.put(previousSource.getProperty(key), nls);
			}
		}
		if( sourceToTranslation.isEmpty() ){
			sourceToTranslation = Collections.emptyMap();
		}
		return sourceToTranslation;
	}

	/**
	 * Save the old pseudo language value with its source to the comments
	 * @param comments
	 * @param key
	 * @param oldSource
	 * @param oldPseudoLine
	 */
	private void saveOldPseudoValueToComment(StringBuffer comments, String key, String oldSource, String oldPseudoLine) {
		// The first saved entry opens with a separator line, and each entry closes with one.
		if( comments.length() == 0 ){
			comments.append( "#-----").append( NL ); //$NON-NLS-1$
		}
		comments.append( "# key: " ).append( toEscapedKey(key) ).append(NL); //$NON-NLS-1$
		if( oldSource != null ){
			comments.append( "# src: " ).append( toOneLine(oldSource) ).append(NL); //$NON-NLS-1$
		}else{
			comments.append( "# src unknown." ).append(NL); //$NON-NLS-1$
		}
		comments.append( "# nls: " ).append( toOneLine(oldPseudoLine) ).append(NL); //$NON-NLS-1$
		comments.append( "#-----").append( NL ); //$NON-NLS-1$
	}

	/**
	 * Return the key, Java properties-escaped, but with a single newline in
	 * it, rather than a block of newlines.
	 */
	private String toEscapedKey(String key){
		// ':' and '=' are escaped so the key reads as in a properties file.
		return toOneLine(key.toString()).replace(":", "\\:").replace("=", "\\="); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}


	/*
	 * Return the string, Java properties-escaped, but with a single newline in
	 * it, rather than a block of newlines.
	 */
	private static String toOneLine(String s){
		// JavaUtil.toJavaString returns a quoted Java literal; the surrounding quotes are removed,
		// keeping escapes such as \n on one line.
		String esc = JavaUtil.toJavaString(s);
		return esc.substring(1,esc.length()-1);
	}


	/**
	 * our pseudo language translator
	 * @param language
	 * @param text
	 * @return
	 */
	private String pseudo(String language, String text) {
		return AssembleLocalizedItem.pseudoTranslate(language, text);
	}

	/**
	 * Read any old properties that exist and overwrite any existing old property file with new properties.
	 * @param projectDetails
	 * @param monitor
	 * @param pageDetails
	 * @param pageIndex
	 * @param oldPropFile
	 * @param propsToSave
	 * @return
	 */
	private Properties readOldPropsAndSaveNew(XspProjectDetails projectDetails,
			IProgressMonitor monitor, XspPageDetails pageDetails, int pageIndex, IFile oldPropFile,
			Properties propsToSave) {
		Properties oldProperties = null;
		String oldComments = null;

		if (oldPropFile.exists()) {
			// Read the old copy if it's there
			byte[] buffer = XSPLocalizationHandler.readPropertiesContents(oldPropFile);
			oldProperties = XSPLocalizationHandler.readProperties(oldPropFile, buffer);
			oldComments = XSPLocalizationHandler.getOldComments(buffer);
		}

		// A missing old file gives null, which never equals propsToSave, so the file is written.
		if( !propsToSave.equals(oldProperties) ){
			String defaultCommentsToUse = projectDetails.isLocalizeTranslateHeader() ? defaultComments : null;
			// Existing header comments are kept; the default header is used only when there are
			// none.
			if( XSPLocalizationHandler.writeProperties(oldPropFile, oldComments==null || oldComments.length()==0 ? defaultCommentsToUse : oldComments, propsToSave, monitor )){
				projectDetails.addNewPropsFile(pageDetails, pageIndex, oldPropFile);
			}
		}

		// Returns the contents from before this write, which are used as the previous source for
		// diffing.
		return oldProperties;
	}

	/**
	 * returns the source properties file location
	 * @param projectDetails
	 * @param pageDetails
	 * @param pageIndex
	 * @return
	 */
	private IFile getSourcePropertyFile(XspProjectDetails projectDetails, XspPageDetails pageDetails, int pageIndex) {
		// For example, pages/home.xsp maps to pages/home.properties in the project.
		IPath pagePath = pageDetails.getPageFile(pageIndex).getProjectRelativePath().removeFileExtension().addFileExtension("properties"); //$NON-NLS-1$
		return projectDetails.getProject().getFile(pagePath);
	}

	/**
	 * returns the base part of the property file name
	 * @param pageDetails
	 * @param pageIndex
	 * @return
	 */
	private String getFileNameBase(XspPageDetails pageDetails, int pageIndex) {
		// Build the locale file name out of the source file we compiled
		IFile page = pageDetails.getPageFile(pageIndex);
		IPath parentPath = page.getParent().getProjectRelativePath();
		XspProjectDetails.ParsedName parsedName = pageDetails.getPageName(pageIndex);
		String folderName = parentPath.toString();
		// The trailing slash is removed before the page name is appended directly.
		if (folderName.endsWith("/")) { //$NON-NLS-1$
			folderName = folderName.substring(0,folderName.length()-1);
		}
		StringBuilder folderPart = new StringBuilder(folderName);
		folderPart.append(parsedName.pageName);
		// For example, "x/home.xsp" becomes "x/home", then "x/home_alias_" if there is a platform
		// alias, or "x/home_" otherwise.
		if (PageExtensionUtil.atEndOf(folderPart.toString())) {
			folderPart.delete(folderPart.length() - ".xsp".length(), folderPart.length()); //$NON-NLS-1$
		}
		if( !StringUtil.isEmpty(parsedName.pagePlatformAlias) ){
			folderPart.append( '_' ).append( parsedName.pagePlatformAlias );
		}
		folderPart.append( '_' );
		return folderPart.toString();
	}

	@Override
	public void clean(IProject project, IProgressMonitor monitor) {
	}
}
