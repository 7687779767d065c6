/*
 * Holds the log message texts as public static String fields, filled once from the logmessages
 * resource bundle when the class is first initialized. ResourceBundleUtil looks up each public
 * field using the field's own name as the bundle key, so a field name and its key must match
 * exactly. A key missing from the bundle leaves a placeholder text in the field instead of null.
 */
package com.ibm.collaboration.realtime.orgtree.strings;

import com.ibm.collaboration.realtime.orgtree.util.ResourceBundleUtil;

public class LogMessages 
{
	/**
	 * Base name passed to ResourceBundle.getBundle, so lookup follows the default locale's bundle
	 * chain.
	 */
	private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.orgtree.strings.logmessages";
	
	// Startup
	public static String checkingForOrgTreePropsUserHome;
	public static String checkingForOrgTreePropsUserDir;
	public static String err_orgTreeValidationFailed;
	public static String err_couldNotLocateOrgTreeProps;
	public static String err_loadingOrgTreeProps;
	// Properties
	public static String err_missingParentDnAttrib;
	public static String err_missingIsParentAttrib;
	public static String err_missingLdapSearchBase;
	public static String err_missingRequiredPropGeneric;
	public static String err_ldapSearchBasedRequiredForMultiDns;
	// Node creation
	public static String err_failedToCreateOrgNodeForDn;
	public static String err_orgNodePersonFailedContactIdNotFound;
	public static String err_orgNodePersonFailedWrongObjectClass;
	public static String err_orgNodeGroupFailedWrongObjectClass;
	public static String err_errorClosingDirCtx;
	public static String err_errorLoadingClass;
	public static String err_errorInitingObject;
	
	// Warnings
	public static String warn_orgTreePathReqIncludesExcludedName;
	public static String warn_orgTreePathReqForExcludedNameFailed;
	public static String warn_dirSearchForContactFailed;
	public static String warn_invalidReqForChildrenOfExcludedName;
	public static String warn_notCreatingOrgNodeUnknownObjClass;
	// XML Org Trees
	public static String err_foundOverlappingOrgNodeDnsInXmlOrgTree;
	public static String err_foundOverlappingOrgNodesContactIdsXmlOrgTree; 
	public static String err_errorParsinOrgTreeXml; 
	public static String err_errorLoadingOrgTreeXmls; 
	public static String err_noOrgNodeFoundForContactId; 
	public static String err_noOrgNodeFoundForDn; 
	// XML Org Tree generation
	public static String warn_exGeneratringOrgTreeXml; 
	
	/**
	 * The static initializer overwrites every public field in this class. Adding a message
	 * therefore needs both a field here and a bundle key with the identical name, and renaming a
	 * field silently breaks its lookup.
	 */
	public static String err_orgTreeServerAppQueryFailure; 
	public static String err_orgTreeServerAppQueryNoticeFailure; 
	public static String err_orgTreeServerAppValidationFailed; 
	public static String err_orgTreeServerAppLoggedOut; 
	
	static {
		// initialize resource bundle
		ResourceBundleUtil.initializeMessages(BUNDLE_NAME, LogMessages.class);
	}
}
