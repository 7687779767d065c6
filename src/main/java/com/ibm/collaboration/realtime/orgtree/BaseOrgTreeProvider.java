package com.ibm.collaboration.realtime.orgtree;

import com.ibm.collaboration.realtime.orgtree.strings.LogMessages;
import com.ibm.collaboration.realtime.orgtree.util.LdapUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public abstract class BaseOrgTreeProvider implements OrgTreeProvider, Initializable, Validatable
{
	/**
	 * Shared instance returned for excluded or empty results; it is mutable, so a caller adding to
	 * it would change what later calls return.
	 */
	protected ArrayList<OrgNode> EMPTY_ORG_NODES = new ArrayList<OrgNode>();
	
	// Exposed "protected" so subclasses can use it to determine parent and child relationships.
	//
	protected OrgNodeProvider orgNodeProvider;
	
	// Used to limit the attributes we fetch back from LDAP to only those we need.
	//
	protected String[] ldapReturnAttribs;
	
	// Holds onto a search controls object by scope so we don't create one over and over again.
	//
	private Hashtable<String, SearchControls> searchControlsByScope;
	
	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.orgtree.Initializable#init()
	 */
	@Override
	public void init() throws OrgTreeException
	{
		orgNodeProvider = OrgTreeProviderFactory.getOrgNodeProvider();
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.orgtree.Validatable#validate()
	 */
	@Override
	public List<String> validate()
	{
		List<String> errors = new ArrayList<String>();

		String attr = OrgTreeProps.getProperty("personDisplayNameAttrib");
		if ((null == attr) || (attr.trim().length() == 0)) 
			errors.add(MessageFormat.format(LogMessages.err_missingRequiredPropGeneric, "personDisplayNameAttrib"));
		
		attr = OrgTreeProps.getProperty("personObjectClasses");
		if ((null == attr) || (attr.trim().length() == 0)) 
			errors.add(MessageFormat.format(LogMessages.err_missingRequiredPropGeneric, "personObjectClasses"));

		attr = OrgTreeProps.getProperty("groupObjectClasses");
		if ((null == attr) || (attr.trim().length() == 0)) 
			errors.add(MessageFormat.format(LogMessages.err_missingRequiredPropGeneric, "groupObjectClasses"));

		attr = OrgTreeProps.getProperty("orgTreeProvider");
		if ((null == attr) || (attr.trim().length() == 0)) 
			errors.add(MessageFormat.format(LogMessages.err_missingRequiredPropGeneric, "orgTreeProvider"));

		List<String> rootDns = OrgTreeProps.getRootDns();
		// At least one root DN is required; getRootNode would otherwise return an empty container.
		if (rootDns.size() == 0) 
			errors.add(MessageFormat.format(LogMessages.err_missingRequiredPropGeneric, "rootDn"));

		// Check the org node provider.
		//
		if (orgNodeProvider instanceof Validatable)
		{
			List<String> onpErrors = ((Validatable)orgNodeProvider).validate();
			if ((null != onpErrors) && (onpErrors.size() > 0))
				errors.addAll(onpErrors);
		}
		return errors;
	}

	/**
	 * Returns a {@link List} of {@link String} representing the attributes to return from 
	 * back from directory using these helper methods.
	 * 
	 * @return the list of strings.
	 */
	protected List<String> getLdapSearchReturningAttributesList()
	{
		ArrayList<String> retAttribs = new ArrayList<String>();
		ArrayList<String> listRetAttrs = OrgTreeProps.getLdapSearchReturningAttributesList();
		
		if ((null != listRetAttrs) && (listRetAttrs.size() > 0))
			retAttribs.addAll(listRetAttrs);
		
		// Make sure we have objectClass since many of the operations require use of this.
		//
		if (!retAttribs.contains("objectClass"))
			retAttribs.add("objectClass");
		
		// Make sure we have contactIdAttr, if we're configured to use it.
		//
		if (!OrgTreeProps.useDnForContactId())
		{
			String attr = OrgTreeProps.getProperty("contactIdAttrib");
			// contactIdAttrib is added only when contact ids are not DNs; if it is unset, a null
			// entry ends up in the list.
			if (!retAttribs.contains(attr))
				retAttribs.add(attr);
		}
		
		// Fetch displayName.
		//
		String attr = OrgTreeProps.getProperty("personDisplayNameAttrib");
		// The display-name attributes are appended without a duplicate check, so a name also
		// listed in the configured returning attributes appears twice.
		if ((null != attr) && (attr.trim().length() > 0))
			retAttribs.add(attr);
		
		attr = OrgTreeProps.getProperty("groupDisplayNameAttrib");
		if ((null != attr) && (attr.trim().length() > 0))
			retAttribs.add(attr);
		
		return retAttribs;
	}
	

	/**
	 * @return A initial directory context to perform operations on.
	 * 
	 * @throws NamingException
	 */
	protected DirContext getInitialDirContext() throws NamingException
	{
		return LdapUtil.getInitialDirContext();
	}
	
	/**
	 * @return A {@link Hashtable} of {@link SearchControls} keyed by search scope name, created lazily.
	 * 
	 * @see #getReturningAttributes
	 * @see #getSearchControls
	 */
	private Hashtable<String, SearchControls> getSearchControlsByScope()
	{
		// Lazy creation without synchronization; two threads arriving together may each build a
		// map, which only costs extra SearchControls objects.
		if (null == searchControlsByScope)
		{
			searchControlsByScope = new Hashtable<String, SearchControls>();
		}
		return searchControlsByScope;
	}
	
	/**
	 * Return a search controls for the specified scope. 
	 * 
	 * @param scope The scope.
	 * 
	 * @return A search controls object tailored to the LDAP directory attributes we use.
	 * 
	 * @see #getReturningAttributes
	 */
	protected SearchControls getSearchControls(int scope)
	{
		SearchControls controls = null;
		
		String scopeName = LdapUtil.getSearchScope(scope);
		// Cached by scope name, so every call with the same scope gets the same SearchControls
		// instance; callers must not alter it.
		controls = getSearchControlsByScope().get(scopeName);
		if (null == controls)
		{
			controls = LdapUtil.getSearchControls(scope, getReturningAttributes());
			getSearchControlsByScope().put(scopeName, controls);
		}
		
		return controls;
	}

	/**
	 * @return A {@link String} array of the attributes to return, built once and cached.
	 */
	protected String[] getReturningAttributes()
	{
		// Built once per provider and then cached; property changes after the first call are not
		// seen, and the cached search controls keep this same array.
		if (null == ldapReturnAttribs)
		{
			List<String> retAttrList = getLdapSearchReturningAttributesList();
			ldapReturnAttribs = retAttrList.toArray(new String[retAttrList.size()]);
		}
			
		return ldapReturnAttribs;
	}
	

	/**
	 * Perform a directory search on behalf of the caller for a single filter expression.
	 * (i.e. no filter expression arguments).
	 *  
	 * @param ldapCtx The Ldap context to use. 
	 * @param searchBase The search base to use.
	 * @param filterExpr The filter expression to use when performing the search.
	 * @param searchControls The search controls to use.
	 * 
	 * @return The {@link SearchResult} {@link NamingEnumeration}.
	 * 
	 * @throws NamingException
	 */
	protected NamingEnumeration<SearchResult> search(DirContext ldapCtx, String searchBase, String filterExpr, SearchControls searchControls) throws NamingException
	{
		if (LdapUtil.isSearchLoggingEnabled())
		{
			LdapUtil.logSearch(ldapCtx, searchBase, filterExpr, null, searchControls);
		}
		
		return ldapCtx.search(searchBase, filterExpr, searchControls);
	}
	
	/**
	 * Perform a directory search on behalf of the caller for single filter expression.
	 * 
	 * @param ldapCtx The Ldap context to use. 
	 * @param searchBase The search base to use.
	 * @param filterExpr The filter expression to use when performing the search.
	 * @param filterArgs The arguments for the filter expression.
	 * @param searchControls The search controls to use.
	 * 
	 * @return The {@link SearchResult} {@link NamingEnumeration}.
	 * 
	 * @throws NamingException
	 */	
	protected NamingEnumeration<SearchResult> search(DirContext ldapCtx, String searchBase, String filterExpr, String[] filterArgs, SearchControls searchControls) throws NamingException
	{
		if (LdapUtil.isSearchLoggingEnabled())
			LdapUtil.logSearch(ldapCtx, searchBase, filterExpr, filterArgs, searchControls);
		return ldapCtx.search(searchBase, filterExpr, filterArgs, searchControls);
	}	
}
