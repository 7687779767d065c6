package com.ibm.collaboration.realtime.orgtree;

import com.ibm.collaboration.realtime.orgtree.strings.LogMessages;
import com.ibm.collaboration.realtime.orgtree.util.LdapUtil;
import com.ibm.collaboration.realtime.orgtree.util.OrgTreeSvcUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * 
 * The AttributeBasedOrgTreeProvider uses {@link SearchResult} and {@link Attributes} from executed attribute based searches
 */
public class AttributeBasedOrgTreeProvider extends BaseOrgTreeProvider
{
	@SuppressWarnings("unused")
	private static final Logger logger = Logger.getLogger(AttributeBasedOrgTreeProvider.class.getPackage().getName());

	
	@Override
	public List<String> validate()
	{
		List<String> errors = super.validate();
		String attr = OrgTreeProps.getProperty("parentDnAttrib");
		// Empty or whitespace-only values count as missing, matching the checks that decide
		// whether the attribute is requested from LDAP.
		if ((null == attr) || (attr.trim().length() == 0)) 
			errors.add(MessageFormat.format(LogMessages.err_missingParentDnAttrib, "parentDnAttrib"));
		
		attr = OrgTreeProps.getProperty("isParentAttrib");
		if ((null == attr) || (attr.trim().length() == 0)) 
			errors.add(MessageFormat.format(LogMessages.err_missingIsParentAttrib, "isParentAttrib"));
		
		// Unlike the attribute names, an empty search base passes here; only an absent property is
		// reported.
		if (null == OrgTreeProps.getProperty("ldapSearchBase")) 
			errors.add(MessageFormat.format(LogMessages.err_missingLdapSearchBase, "ldapSearchBase"));
		
		return errors;
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.orgtree.BaseOrgTreeProvider#getLdapSearchReturningAttributesList()
	 */
	@Override
	protected List<String> getLdapSearchReturningAttributesList()
	{
		List<String> retAttribs = super.getLdapSearchReturningAttributesList();
		String attr = OrgTreeProps.getProperty("parentDnAttrib");
		if ((null != attr) && (attr.trim().length() > 0)) 
			retAttribs.add(attr);
		
		attr = OrgTreeProps.getProperty("isParentAttrib");
		if ((null != attr) && (attr.trim().length() > 0)) 
			retAttribs.add(attr);
		return retAttribs;
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.orgtree.OrgTreeProvider#getRootNode(java.lang.String)
	 */
	@Override
	public OrgNode getRootNode(String scopeId) throws NamingException, OrgTreeException
	{
		OrgNode root = null;
		DirContext ldapCtx = null;
		try
		{
			ldapCtx = getInitialDirContext();
			OrgNode containerGroupNode = OrgTreeSvcUtil.getContainerGroupNode(); 
			List<OrgNode> rootDns = new ArrayList<OrgNode>();

			// A 'root DN' is actually the top person in our pseudo tree.
			//
			List<String> rootDnsProp = OrgTreeProps.getRootDns();
			for (String rootDn : rootDnsProp)
			{
				if (logger.isLoggable(Level.FINE))
					logger.fine(MessageFormat.format("Creating root node for rootDn [{0}]", rootDn)); //$NON-NLS-1$

				// A root DN that cannot be read makes the whole root request fail instead of being
				// skipped.
				Attributes attrs = ldapCtx.getAttributes(rootDn, getReturningAttributes());
				if (null != attrs)
				{
					OrgNode rootDnNode = orgNodeProvider.getOrgNodePerson(rootDn, attrs, null);
					String rootDnContainer = OrgTreeProps.getRootDnContainer(rootDn);
					
					// If we have a root dn container we put the root dn under it.
					if (null != rootDnContainer)
					{
						OrgNode displayContainer = OrgTreeSvcUtil.getDisplayContainerGroupNode(rootDnContainer);
						displayContainer.addChild(rootDnNode);
						rootDns.add(displayContainer);
					}
					
					// Otherwise we add the root DN person as one of the virtual root nodes.
					//
					else 
						rootDns.add(rootDnNode);
				}
				else
					throw new OrgTreeException(MessageFormat.format(LogMessages.err_failedToCreateOrgNodeForDn, rootDn));
			}
			
			// Sort the DNs for output. This is most useful when there is more than one.
			//
			if (rootDns.size() > 0)
			{
				// Sorting is on by default; noSort=true keeps the order of the configured root
				// DNs.
				if (!OrgTreeProps.getPropertyAsBoolean("noSort", false ))
					Collections.sort(rootDns, orgNodeProvider.getOrgNodeComparator());
			}
			
			// Add our results to the pseudo group.
			//
			containerGroupNode.addChildren(rootDns);
			
			root = containerGroupNode; 
		}
		finally
		{
			try
			{
				if (null != ldapCtx)
					ldapCtx.close();
			}
			catch (Exception e)
			{
				logger.log(Level.WARNING, LogMessages.err_errorClosingDirCtx, e);
			}
		}
		return root;
	}
	
    /* (non-Javadoc)
     * @see com.ibm.collaboration.realtime.orgtree.OrgTreeProvider#getChildren(java.lang.String, java.lang.String)
     */
    @Override
    public List<OrgNode> getChildren(String scopeId, String parentId) throws NamingException, OrgTreeException
    {
    	List<OrgNode> results = EMPTY_ORG_NODES;
    	   
		DirContext ldapCtx = null;
		// Excluded parents are rejected with an exception rather than an empty list, so callers
		// can tell exclusion from a parent with no children.
		if (!orgNodeProvider.exclude(scopeId, parentId, null))
		{
	    	try
	    	{
				ldapCtx = getInitialDirContext();
	
				// Return the children.
				//
				results = getChildren(scopeId, ldapCtx, parentId, null);
			}
	    	finally
	    	{
				try
				{
					if (null != ldapCtx)
						ldapCtx.close();
				}
				catch (Exception e)
				{
					logger.log(Level.WARNING, LogMessages.err_errorClosingDirCtx, e);
				}
	    	}
		}
		else
			throw new OrgTreeException(MessageFormat.format(LogMessages.warn_invalidReqForChildrenOfExcludedName, parentId));
		
		return results;
    }

    /**
     * @param scopeId
     * @param ldapCtx
     * @param parentId
     * @param errors
     * @return
     * @throws NamingException
     */
    private List<OrgNode> getChildren(String scopeId, DirContext ldapCtx, String parentId, List<SearchResultError> errors) throws NamingException
    {
		// Get the user's children.
		//
		String parentDnAttrName = OrgTreeProps.getProperty("parentDnAttrib");
		// Children are people whose parent-DN attribute equals the given parent id, found by a
		// subtree search under the configured search base rather than under the parent entry
		// itself.
		String filter = "(&(objectClass={0})({1}={2}))";
		String[] filterArgs = {OrgTreeProps.getPersonObjectClass(), parentDnAttrName, parentId};
		
		SearchControls controls = getSearchControls(2);
		NamingEnumeration<SearchResult> rs = search(ldapCtx, OrgTreeProps.getLdapSearchBase(), filter, filterArgs, controls);
		
		// Return the children.
		//
		List<OrgNode> results = orgNodeProvider.getOrgNodes(scopeId, rs, new String[]{parentId}, errors );
		return results;
    }

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.orgtree.OrgTreeProvider#getPathToContact(java.lang.String, java.lang.String)
	 */
	@Override
	public OrgNode getPathToContact(String scopeId, String contactId) throws NamingException, OrgTreeException
	{
		DirContext ldapCtx = null;
		OrgNode topNode = null;
		try
		{
			// Make initial call to LDAP for contact info.  
			//
			ldapCtx = getInitialDirContext();
			SearchControls controls = getSearchControls(2);
			NamingEnumeration<SearchResult> rs = null;
			// With DN contact ids the contact id is itself the search base; otherwise it is
			// matched against the contact-id attribute under the search base.
			if (OrgTreeProps.useDnForContactId())
				rs = search(ldapCtx, contactId, "(objectClass={0})", OrgTreeProps.getPersonFilterArg(), controls);
			else
			{
				String contactIdAttrName = OrgTreeProps.getProperty("contactIdAttrib");
				String filter = "(&(objectClass={0})({1}={2}))";
				String[] filterArgs= {OrgTreeProps.getPersonObjectClass(), contactIdAttrName, contactId};
				rs = search(ldapCtx, OrgTreeProps.getLdapSearchBase(), filter, filterArgs, controls);
			}
			
			// Zero matches and more than one match both leave no usable result here, and either
			// ends in the dir-search-failed exception.
			SearchResult searchResult = LdapUtil.getUniqueResult(rs);
			if (null != searchResult)
			{
				// Check to see if we have to exclude this distinguished name.
				//
				String contactDn = searchResult.getNameInNamespace();
				if (!orgNodeProvider.exclude(scopeId, contactDn, null))
				{
					// Now that we know we're searching on a unique record by DN, take a look at the parent.
					//
					topNode = orgNodeProvider.getOrgNodePerson(searchResult, null);
					if (null == topNode)
						throw new OrgTreeException(MessageFormat.format(LogMessages.err_failedToCreateOrgNodeForDn, contactDn));
					
					String parentDn = orgNodeProvider.getParentDistinguishedName(searchResult.getAttributes());
					
					// Continue until we reach the root DN.  We can stop when either:
					//	
					//	o The library tells us to stop by returning null
					// 	o The library tells us to stop by returning a self-parented DN (usually the root)
					//
					OrgNode prevParentNode = topNode;
					// Each pass wraps the node built so far in its parent, so when the loop ends
					// prevParentNode is the topmost ancestor while topNode remains the contact at
					// the bottom.
					while (null != parentDn)
					{
						// If we have to exclude this DN node we will blow up.
						//
						if (orgNodeProvider.exclude(scopeId, parentDn, null))
							throw new OrgTreeException(MessageFormat.format(LogMessages.warn_orgTreePathReqIncludesExcludedName, 
									contactId, parentDn));
	
						// We'll flesh out the parent DN with properties we're configured to return and continue up the tree.
						//
						Attributes attrs = ldapCtx.getAttributes(parentDn, getReturningAttributes());
						OrgNode parentNode = orgNodeProvider.getOrgNodePerson(parentDn, attrs, null);
						if (null == parentNode)
							throw new OrgTreeException(MessageFormat.format(LogMessages.err_failedToCreateOrgNodeForDn, parentDn));
	
						// Add the child node to the parent node.
						//
						parentNode.addChild(prevParentNode);
						prevParentNode = parentNode;
						
						// See if we have to go up another level.
						//
						String nextParentDn = orgNodeProvider.getParentDistinguishedName(attrs);
						// A parent that names itself ends the climb; without this check a
						// self-parented root would loop forever, fetching the same entry each
						// pass.
						if ((null == nextParentDn) || (nextParentDn.equals(parentDn)))
							parentDn = null;
						else
							parentDn = nextParentDn;
					}
				}
				else
					throw new OrgTreeException(MessageFormat.format(LogMessages.warn_orgTreePathReqForExcludedNameFailed, 
							contactId, contactDn));
			}
			else
				throw new OrgTreeException(MessageFormat.format(LogMessages.warn_dirSearchForContactFailed, contactId));
		}
		finally
		{
			try
			{
				if (null != ldapCtx)
					ldapCtx.close();
			}
			catch (Exception e)
			{
				// No one will likely listen, but we'll complain anyway.
				//
				logger.log(Level.WARNING, LogMessages.err_errorClosingDirCtx, e);
			}
		}
		return topNode;
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.orgtree.OrgTreeProvider#walkOrgTree(java.lang.String, java.lang.String, com.ibm.collaboration.realtime.orgtree.OrgTreeWalkerHandler, java.util.List)
	 */
	@Override
	public synchronized void walkOrgTree(String scopeId, String rootDn, OrgTreeWalkerHandler handler, List<SearchResultError> searchErrors) throws NamingException, OrgTreeException
	{
		// Bail if we have no handler
		//
		if (null == handler)
			return;
		
		// First find the root node.
		//
		DirContext ldapCtx = null;
		try
		{
			ldapCtx = getInitialDirContext();
			String filter = "(objectClass=*)";
			SearchControls controls = getSearchControls(0);
			if (logger.isLoggable(Level.FINE))
				logger.fine(MessageFormat.format("Walking org tree from root node [{0}]", rootDn)); //$NON-NLS-1$
			NamingEnumeration<SearchResult> rs = search(ldapCtx, rootDn, filter, controls);
			List<OrgNode> nodes = orgNodeProvider.getOrgNodes(scopeId, rs, null);
			// The base-scope search on the root DN should yield exactly one entry; none, or one
			// the provider excluded, is treated as failure to build the root.
			if (nodes.size() == 1)
			{
				OrgNode rootNode = nodes.get(0);
				handler.handleRootNode(rootNode);

				// The root is passed at depth 0 and the helper increments first, so the root node
				// itself is reported to handleOrgNode at depth 1.
				walkOrgTree(ldapCtx, scopeId, rootNode, handler, searchErrors, 0);
				
				handler.handleOrgTreeWalkComplete();
			}
			else
				throw new OrgTreeException(MessageFormat.format(LogMessages.err_failedToCreateOrgNodeForDn, rootDn));
		}
		finally
		{
			try
			{
				if (null != ldapCtx)
					ldapCtx.close();
			}
			catch (Exception e)
			{
				logger.log(Level.WARNING, LogMessages.err_errorClosingDirCtx, e);
			}
		}
	}




	/**
	 * Helper method used by {@link #walkOrgTree(String, String, OrgTreeWalkerHandler, List)} to recurse the tree.
	 * 
	 * @param ldapCtx The {@link DirContext} directory to use.
	 * @param scopeId The scope identifier to use in conjunction with the {@link OrgNodeProvider} for DN matching.
	 * @param parentNode The current parent we're working on.
	 * @param handler The walker handler
	 * @param searchErrors A List of SearchResultError objects to use.
	 * @param depth The depth in the org tree we're working on (i.e. zero based or nesting level).
	 * @throws NamingException
	 */
	private synchronized void walkOrgTree(DirContext ldapCtx, String scopeId, OrgNode parentNode,
			OrgTreeWalkerHandler handler, List<SearchResultError> searchErrors, int depth) throws NamingException
	{
		// Increment our depth for recursion (to wind this up we decrement on the way out of this method.)
		//
		depth++;
		// Artificially slow down the getting of the children, if needed.
		//
		long walkdelay = OrgTreeProps.getPropertyAsLong("orgTreeWalkerGetChildrenDelay", 0L);
		// The delay is read on every node, so a change to the property affects a walk already in
		// progress.
		if (walkdelay > 0)
		{
			try
			{
				Thread.sleep(walkdelay);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		// Each level costs one directory search on the one context opened by the public walk; deep
		// or wide trees mean many sequential searches.
		List<OrgNode> children = getChildren(scopeId, ldapCtx, parentNode.getId(), searchErrors);
		// The same error list is shared through the whole walk and is never cleared, so once any
		// search adds an error, every later node reports the accumulated list again.
		if (searchErrors.size() > 0)
			handler.handleChildrenRetrievalErrors(parentNode, searchErrors);

		// Pass along to the handler.
		//
		handler.handleOrgNode(parentNode, children, depth);

		// See if we have any children.  If we do, then we need to get them.
		//
		for (OrgNode childNode : children)
			walkOrgTree(ldapCtx, scopeId, childNode, handler, searchErrors, depth);
		
		// Decrement and return. 
		//
		depth--;
	}
}
