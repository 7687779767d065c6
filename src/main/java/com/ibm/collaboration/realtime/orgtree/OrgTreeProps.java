package com.ibm.collaboration.realtime.orgtree;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class manages the properties of OrgTree. All user-configurable values are accessed through this class.
 * 
 */
public class OrgTreeProps {

	private static final Logger logger = Logger.getLogger(OrgTreeProps.class.getPackage().getName());
	
	// These are the names of the properties required to configure OrgTree
	public static final String PROP_CONTACT_ID_ATTRIB = "contactIdAttrib";
	public static final String PROP_GROUP_CONTACT_ID_ATTRIB = "groupContactIdAttrib";
	public static final String PROP_PARENT_DN_ATTRIB = "parentDnAttrib";
	public static final String PROP_IS_PARENT_ATTRIB = "isParentAttrib";
	public static final String PROP_PERSON_DISPLAY_NAME_ATTRIB = "personDisplayNameAttrib";
	public static final String PROP_GROUP_DISPLAY_NAME_ATTRIB = "groupDisplayNameAttrib";
	public static final String PROP_DISPLAY_SHORT_DN = "displayShortDnWhenApplicable";
	public static final String PROP_GROUP_OBJ_CLASSES = "groupObjectClasses";
	public static final String PROP_PERSON_OBJ_CLASSES = "personObjectClasses";
	public static final String PROP_XML_INDENT_SPACES = "xmlIndentSpaces";
	public static final String PROP_LDAP_SEARCH_RETURN_ATTRIBS = "ldapSearchReturningAttribs";
	public static final String PROP_LDAP_SEARCH_TIME_LIMIT = "ldapSearchTimeLimit";
	public static final String PROP_LDAP_SEARCH_COUNT_LIMIT = "ldapSearchCountLimit";
	public static final String PROP_LDAP_SEARCH_DEREF_LINK_FLAG = "ldapSearchDerefLinkFlag";
	public static final String PROP_LDAP_SEARCH_RET_OBJ_FLAG = "ldapSearchReturningObjFlag";
	public static final String PROP_LDAP_SEARCH_BASE = "ldapSearchBase";
	public static final String PROP_ROOT_DN = "rootDn";
	public static final String PROP_ROOT_DN_CONTAINER = "rootDnContainer";
	public static final String PROP_INCLUDE_ROOT_DN = "includeRootDn";
	public static final String PROP_MAX_ORGTREE_VALIDATION_ERRORS = "maxOrgTreeValidationErrors";
	public static final String PROP_MAX_ORGTREE_VALIDATION_NODES = "maxOrgTreeValidationNodes";
	public static final String PROP_XML_ORGTREE_PATH = "xmlOrgTreePath";
	public static final String PROP_PARSE_MULTI_ORGTREE_XMLS_USING_SINGLE_THREAD = "parseMultiOrgTreeXmlsUsingSingleThread";
	public static final String PROP_WKSPC = "workspace";
	public static final String PROP_VALIDATE_SEQUENTIALLY = "validateSequentially";
	public static final String PROP_XML_INCLUDES_LDAP_ATTS = "xmlIncludesLdapAttribs";
	public static final String PROP_ORGTREE_PROVIDER = "orgTreeProvider";
	public static final String PROP_ORGNODE_PROVIDER = "orgNodeProvider";
	public static final String PROP_CACHE_PROVIDER = "cacheProvider";
	public static final String PROP_LOG_MEM_USAGE = "logMemoryUsage";
	public static final String PROP_MEM_USAGE_LOG_INTERVAL = "memoryUsageLogInterval";
	public static final String PROP_LOGFILE_SIZE = "logFileSize";
	public static final String PROP_LOGFILE_COUNT = "logFileCount";
	public static final String PROP_CHILD_COUNT_RECORDING_THRESHOLD = "childCountRecordingThreshold";
	public static final String PROP_PERSON_OBJ_CLASS = "personObjectClass";
	public static final String PROP_EXCLUDED_DNS = "excludedDns";
	public static final String PROP_NO_SORT = "noSort";
	public static final String PROP_HOST = "host";
	public static final String PROP_DO_NOT_RECONNECT_ERROR_CODES = "doNotReconnectErrorCodes";
	public static final String PROP_AUTO_RECONNECT_ATTEMPT_INTERVAL = "autoReconnectAttemptInterval";
	public static final String PROP_ORGTREE_CACHE_EXPIRATION_TIME = "orgTreeCacheExpirationTime";
	public static final String PROP_ORGTREE_CACHE_DIR_PATH = "orgTreeCacheDirPath";
	public static final String PROP_ORGTREE_CACHE_FILENAME = "orgTreeCacheFileName";
	public static final String PROP_ORGTREE_CACHE_SAVE_DELAY = "orgTreeCacheSaveDelay";
	public static final String PROP_LOCALE_LANGUAGE = "localeLanguage";
	public static final String PROP_LOCALE_COUNTRY = "localeCountry";
	public static final String PROP_LOCALE_VARIANT = "localeVariant";
	public static final String PROP_ORGTREE_WALKER_CONTACT_ID = "orgTreeWalkerContactId";
	public static final String PROP_ORGTREE_WALKER_GET_CHILDREN_DELAY = "orgTreeWalkerGetChildrenDelay";
	
	
	public static final String PERSON = "person";
	
	public static final String OBJ_CLASS = "objectClass";
		
	public static final String VAL_OMITTED = "<value omitted>";
	
	public static final String VAR_ID = "${id}";
	
	
	/**
	 * Each lazily built value below is cached for the life of the class and never rebuilt, so
	 * property changes made later are not seen.
	 */
	private static String[] personFilterArg;
	private static OrgTreePropertyProvider otpp;
	
	/**
	 * The lists below are built without locking; two threads may each build one and the last write
	 * wins, which gives the same contents.
	 */
	private static ArrayList<String> rootDns;
	private static ArrayList<String> personObjectClasses;
	private static ArrayList<String> groupObjectClasses;
	private static ArrayList<String> ldapReturnAttribs;
	private static ArrayList<String> excludedDns;
	private static ArrayList<String> noReconnectErrorCodes;
	
	/**
	 * Gets all the root DNs which are used by OrgTree when querying an LDAP directory.
	 */	
	public static List<String> getRootDns(){
		if(null == rootDns){
			ArrayList<String> dns = new ArrayList<String>();
			String rootProperty = getProperty(PROP_ROOT_DN);
			if(null != rootProperty && rootProperty.trim().length() > 0){
				// Root DNs are split on semicolons because a DN itself contains commas. For
				// example, "o=a;o=b" gives two entries; tokens are not trimmed.
				StringTokenizer st = new StringTokenizer(rootProperty, ";");
				while(st.hasMoreTokens()){
					dns.add(st.nextToken());
				}
			}
			rootDns = dns;
		}
		return rootDns;
	}
	
	/**
	 * Gets a list of DNs which should be excluded from any OrgTree creation processing. 
	 */	
	public static ArrayList<String> getExcludedDns(){
		if(null == excludedDns){
			ArrayList<String> dns = new ArrayList<String>();
			String exProperty = getProperty(PROP_EXCLUDED_DNS);
			if(null != exProperty && exProperty.trim().length() > 0){
				StringTokenizer st = new StringTokenizer(exProperty, ";");
				while(st.hasMoreTokens()){
					dns.add(st.nextToken());
				}
			}
			excludedDns = dns;
		}
		return excludedDns;
	}
	
	/**
	 * Determines whether or not the specified DN should be excluded from any further
	 * OrgTree processing. DNs are specified using the {@link OrgTreeProps#PROP_EXCLUDED_DNS} property.
	 * 
	 * @param dn The DN in question.
	 * @return True if the DN should be excluded.
	 */
	public static boolean isExcludedDn(String dn){
		// Matching is exact and case-sensitive, unlike isRootDn, which ignores case.
		return getExcludedDns().contains(dn);
	}
	
	/**
	 * Determines if the provided DN is one of those specified via the {@link OrgTreeProps#PROP_ROOT_DN} property or not.
	 * @param dn The DN in question.
	 * @return True if the DN is one of the provided root DNs.
	 */
	public static boolean isRootDn(String dn){
		boolean isRoot = false;
		if(null != dn){
			for(String rootDn : getRootDns()){
				if(dn.equalsIgnoreCase(rootDn)){
					isRoot = true;
					break;
				}
			}
		}
		return isRoot;
	}
	
	/**
	 * Gets the container of the specified root DN, specified using the
	 * {@link OrgTreeProps#PROP_ROOT_DN_CONTAINER}{@code .<dn>} property.
	 * 
	 * @return The container of the root DN or null if it has not been specified.
	 */
	public static String getRootDnContainer(String dn) {
		return getProperty(PROP_ROOT_DN_CONTAINER + "." + dn);
	}
	
	/**
	 * Determines whether or not the specific root DN should be included in results. 
	 * @param dn The DN in question.
	 */
	public static boolean includeRootDn(String dn){
		// A per-DN setting such as "includeRootDn.o=a" is read only when more than one root DN is
		// configured; with one root only the plain property applies.
		return (getRootDns().size() > 1) ? getPropertyAsBoolean(PROP_INCLUDE_ROOT_DN + "." + dn, true) : includeRootDn();
	}
	
	/**
	 * Determines whether or not a root dn should be included in results. 
	 */
	public static boolean includeRootDn(){
		return getPropertyAsBoolean(PROP_INCLUDE_ROOT_DN, true);
	}

	/**
	 * Gets the LDAP search base which OrgTree will use, specified via the {@link OrgTreeProps#PROP_LDAP_SEARCH_BASE}
	 * property. If that property is not specified and exactly one root DN is configured, that root DN is used.
	 */
	public static String getLdapSearchBase() {
		String searchBase = getProperty(PROP_LDAP_SEARCH_BASE);
		if (null == searchBase) {
			List<String> roots = getRootDns();
			// With zero or several roots and no explicit base, this returns null.
			if(roots.size() == 1){
				searchBase = roots.get(0);
			}
		}
		return searchBase;
	}

	/**
	 * If the {@link #PROP_PERSON_OBJ_CLASS} property is not specified then {@code person} will be used.
	 */
	public static String getPersonObjectClass() {
		String personClass = PERSON;
		String propPersonClass = getProperty(PROP_PERSON_OBJ_CLASS);
		if (null != propPersonClass && propPersonClass.trim().length() > 0) {
			personClass = propPersonClass;
		}
		return personClass;
	}

	/**
	 * Gets a one-element array whose single element is the value returned by {@link #getPersonObjectClass()}.
	 * 
	 * @return The one-element array
	 */
	public static String[] getPersonFilterArg() {
		if (null == personFilterArg) {
			// Cached on first use, so later changes to the person object class property are not
			// reflected.
			personFilterArg = new String[] {getPersonObjectClass()};
		}
		return personFilterArg;
	}

	/**
	 * By default the contactIdAttrib property is empty or does not exist and the DN of nodes is used as the contact ID.
	 * This method determines whether or not that default is in place.
	 * 
	 * @return True if the DN of nodes is used as their contact ID or false if not.
	 */
	public static boolean useDnForContactId() {
		boolean useDn = false;

		String contactIdAttrib = OrgTreeProps.getProperty(OrgTreeProps.PROP_CONTACT_ID_ATTRIB);

		// An all-whitespace value counts as unset, just as a missing property does.
		if (null == contactIdAttrib) {
			// There is NO property for this attribute so use the DN
			useDn = true;
		} else if (contactIdAttrib.trim().length() == 0) {
			// The property exists but has no value
			useDn = true;
		}

		return useDn;
	}

	/**
	 * Gets the specified property as a boolean if possible or the default value if not.
	 * 
	 * @param key
	 *          The name of the property to fetch.
	 * 
	 * @param defaultVal
	 *          The value to return if the property does not exist or is empty.
	 * 
	 * @return The value of the specified property or the default value if a value could not be obtained.
	 */
	public static boolean getPropertyAsBoolean(String key, boolean defaultVal) {
		boolean result = defaultVal;

		String prop = getProperty(key);
		if (null != prop && prop.length() > 0) {
			// Any text other than a case-insensitive "true" gives false, not the default; only a
			// missing or empty value gives the default.
			result = Boolean.parseBoolean(prop);
		}

		return result;
	}

	/**
	 * Gets the specified property as an int if possible or the default value if not.
	 * 
	 * @param key
	 *          The name of the property to fetch.
	 * @param defaultVal
	 *          The value to return if the property does not exist or is not an int.
	 * 
	 * @return The value of the specified property or the default value if a value could not be obtained.
	 */
	public static int getPropertyAsInt(String key, int defaultVal) {
		int result = defaultVal;

		String prop = getProperty(key);
		if (null != prop && prop.length() > 0) {
			try {
				// Surrounding spaces make parsing fail, so " 5" falls back to the default without
				// any message.
				result = Integer.parseInt(prop);
			} catch (NumberFormatException e) {
			}
		}
		return result;
	}

	/**
	 * Gets the specified property as an long if possible or the default value if not.
	 * 
	 * @param key
	 *          The name of the property to fetch.
	 * @param defaultVal
	 *          The value to return if the property does not exist or is not a long.
	 * 
	 * @return The value of the specified property or the default value if a value could not be obtained.
	 */
	public static long getPropertyAsLong(String key, long defaultVal) {
		long result = defaultVal;

		String prop = getProperty(key);
		if (null != prop && prop.length() > 0) {
			try {
				result = Long.parseLong(prop);
			} catch (NumberFormatException e) {
			}
		}
		return result;
	}

	/**
	 * Gets the value of the specified OrgTree property. Returns null if the property
	 * has not been initialized.
	 */
	public static String getProperty(String key) {
		return getProperty(key, null);
	}
	
	public static void setOrgTreePropertyProvider(OrgTreePropertyProvider otpp){
		if(logger.isLoggable(Level.FINE)){
			logger.fine(MessageFormat.format("OrgTreePropertyProvider set to {0}", otpp));
		}
		OrgTreeProps.otpp = otpp;
	}
	
	private static OrgTreePropertyProvider getOrgTreePropertyProvider(){
		// If no provider was set before the first property lookup, the standalone provider is
		// installed and kept; a later setter call replaces it.
		if(null == otpp){
			logger.fine("OrgTreeProps using StandaloneOrgTreePropertyProvider");
			otpp = new StandaloneOrgTreePropertyProvider();
		} 
		return otpp;
	}

	/**
	 * Gets a list of all attributes specified by the comma-delimited {@link #PROP_LDAP_SEARCH_RETURN_ATTRIBS} property.
	 * If the property has not been specified then the returned List will be empty.
	 * 
	 * @return The list of attributes. This list will always be non-null and may be empty.
	 */
	public static ArrayList<String> getLdapSearchReturningAttributesList(){
		if(null == ldapReturnAttribs){
			ArrayList<String> attsList = new ArrayList<String>();
			String attributesString = getProperty(PROP_LDAP_SEARCH_RETURN_ATTRIBS);
			if (null != attributesString && attributesString.trim().length() > 0){
				//specified
				StringTokenizer st = new StringTokenizer(attributesString, ",");
				while(st.hasMoreTokens()){
					attsList.add(st.nextToken());
				}
			}
			ldapReturnAttribs = attsList;
		}
		return ldapReturnAttribs;
	}
	
	/**
	 * Gets the list of group object classes specified in the "groupObjectClasses" property. The names in the list will all be lower case. If the
	 * property has not been set then this list will be empty.
	 */
	public static ArrayList<String> getGroupObjectClasses(){
		if(null == groupObjectClasses){
			ArrayList<String> list = new ArrayList<String>();
			String groupObjClassesStr = getProperty(PROP_GROUP_OBJ_CLASSES);
			if (null != groupObjClassesStr && groupObjClassesStr.trim().length() > 0){
				//specified
				StringTokenizer st = new StringTokenizer(groupObjClassesStr, ",");
				while(st.hasMoreTokens()){
					// Stored in lower case so callers can compare against lower-cased object class
					// names.
					list.add(st.nextToken().toLowerCase());
				}
			}
			groupObjectClasses = list;
		} 
		return groupObjectClasses;
	}
	
	/**
	 * Gets the list of person object classes specified in the "personObjectClasses" property. The names in the list will all be lower case. If the
	 * property has not been set then this list will be empty.
	 */
	public static ArrayList<String> getPersonObjectClasses(){
		if(null == personObjectClasses){
			ArrayList<String> list = new ArrayList<String>();
			String personObjClassesStr = getProperty(PROP_PERSON_OBJ_CLASSES);
			if (null != personObjClassesStr && personObjClassesStr.trim().length() > 0){
				//specified
				StringTokenizer st = new StringTokenizer(personObjClassesStr, ",");
				while(st.hasMoreTokens()){
					list.add(st.nextToken().toLowerCase());
				}
			}
			personObjectClasses = list;
		} 
		return personObjectClasses;
	}
	
	/**
	 * Gets the list of error codes specified in the "doNotReconnectErrorCodes" property. If the
	 * property has not been set then this list will be empty. This list should be comma-delimited. For example,
	 * "80,91".
	 */
	public static ArrayList<String> getDoNotReconnectErrorCodes(){
		if(null == noReconnectErrorCodes){
			ArrayList<String> list = new ArrayList<String>();
			String codesStr = getProperty(PROP_DO_NOT_RECONNECT_ERROR_CODES);
			if (null != codesStr && codesStr.trim().length() > 0){
				//specified
				StringTokenizer st = new StringTokenizer(codesStr, ",");
				while(st.hasMoreTokens()){
					list.add(st.nextToken().toLowerCase());
				}
			}
			noReconnectErrorCodes = list;
		} 
		return noReconnectErrorCodes;
	}

	/**
	 * This class's helper method used to obtain the value of OrgTree properties.
	 * 
	 * @param key
	 *          The name of the property
	 * @param defaultValue
	 *          The value to return if the requested property does not exist.
	 * 
	 * @return The value corresponding to the specified key or the default value if the key does not exist.
	 */
	public static String getProperty(String key, String defaultValue) {
		String property = getOrgTreePropertyProvider().getProperty(key);
		// Only a null property falls back to the default; an empty string is returned as it is.
		if(null == property){
			property = defaultValue;
		}
		return property;
	}

}// OrgTreeProps
