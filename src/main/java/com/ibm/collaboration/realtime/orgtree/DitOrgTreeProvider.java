/*
 * Answers organization-tree requests by searching the directory's own entry hierarchy, where the
 * children of a node are the entries one level below its DN. Each public method opens its own
 * directory context through getInitialDirContext, runs searches through the inherited search
 * helper and turns the results into nodes with orgNodeProvider. It closes the context in a finally
 * block and only logs close failures. getRootNode hangs the configured root DNs, or their
 * children, under a container node, and getChildren lists one level. getPathToContact finds a
 * contact and climbs DN by DN to a root, while walkOrgTree visits a subtree depth-first and
 * reports each node to a handler.
 */
package com.ibm.collaboration.realtime.orgtree;

import com.ibm.collaboration.realtime.orgtree.strings.LogMessages;
import com.ibm.collaboration.realtime.orgtree.util.LdapUtil;
import com.ibm.collaboration.realtime.orgtree.util.OrgTreeSvcUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * <code>OrgTreeProvider</code> implementation that uses directory information
 * tree style searches to retrieve organization tree nodes.
 */
public class DitOrgTreeProvider extends BaseOrgTreeProvider {

   /**
    * <code>Logger</code> instance named after the package of this class.
    */
   private static final Logger logger = Logger.getLogger(DitOrgTreeProvider.class.getPackage().getName());

   /**
    * {@inheritDoc}
    */
   @Override
   public List<String> validate() {
      // Adds to the list returned by the base validation, so that list must be non-null and
      // mutable.
      List<String> errors = super.validate();

      // additional validation specific to DIT provider
      String name = OrgTreeProps.getProperty("groupDisplayNameAttrib");
      if (null == name || name.trim().length() == 0) {
         errors.add(MessageFormat.format(LogMessages.err_missingRequiredPropGeneric, "groupDisplayNameAttrib"));
      }
      List<String> rootDnList = OrgTreeProps.getRootDns();
      // An explicit ldapSearchBase must be configured when there is more than one root DN; a
      // single root needs none.
      if (rootDnList.size() > 1 && null == OrgTreeProps.getProperty("ldapSearchBase")) {
         errors.add(MessageFormat.format(LogMessages.err_ldapSearchBasedRequiredForMultiDns, "ldapSearchBase"));
      }
      return errors;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public OrgNode getRootNode(String realm) throws NamingException, OrgTreeException {
      OrgNode rootNode = null;
      DirContext ctx = null;
      try {
         // The container node is always returned as the top, with the roots or their children
         // attached to it as children.
         rootNode = OrgTreeSvcUtil.getContainerGroupNode();
         ctx = getInitialDirContext();
         List<String> rootDnList = OrgTreeProps.getRootDns();
         // An empty root DN list takes the else branch, runs no searches and returns the container
         // with no children added.
         if (rootDnList.size() == 1) {
            // single root dn -- just search the DIT for it
            if (logger.isLoggable(Level.FINE)) {
               logger.fine(MessageFormat.format("Single root DN specified {0}", rootDnList));
            }
            // The single-root case uses the global includeRootDn setting and relies on getOrgNodes
            // for ordering.
            rootNode.addChildren(getRootNode(ctx, realm, rootDnList.get(0), OrgTreeProps.includeRootDn()));
         } else {
            if (logger.isLoggable(Level.FINE)) {
               logger.fine(MessageFormat.format("Multiple root DNs specified {0}", rootDnList));
            }
            List<OrgNode> rootNodes = new ArrayList<OrgNode>();
            for (String rootDn : rootDnList) {
               // Each root here uses its own include setting, and the results from all roots are
               // sorted together afterwards, so nodes from different roots interleave by type and
               // name.
               rootNodes.addAll(getRootNode(ctx, realm, rootDn, OrgTreeProps.includeRootDn(rootDn)));
            }
            if (rootNodes.size() > 0 && !OrgTreeProps.getPropertyAsBoolean("noSort", false)) {
               Collections.sort(rootNodes, orgNodeProvider.getOrgNodeComparator());
            }
            rootNode.addChildren(rootNodes);
         }
      } finally {
         // Close failures are only logged, so they cannot replace the result or an exception
         // already in flight.
         try {
            if (null != ctx) {
               ctx.close();
            }
         } catch (Exception e) {
            logger.log(Level.WARNING, LogMessages.err_errorClosingDirCtx, e);
         }
      }
      return rootNode;
   }

   private List<OrgNode> getRootNode(DirContext ctx, String realm, String rootDn, boolean includeRoot) throws NamingException,
         OrgTreeException {
      List<OrgNode> orgNodes = null;
      NamingEnumeration<SearchResult> ne = null;
      SearchControls ctls = null;
      // OBJECT_SCOPE returns only the root entry itself, while ONELEVEL_SCOPE returns its
      // immediate children in its place.
      if (includeRoot) {
         // include root -- search base for it
         ctls = getSearchControls(SearchControls.OBJECT_SCOPE);
      } else {
         // exclude root -- search one level for its children instead
         ctls = getSearchControls(SearchControls.ONELEVEL_SCOPE);
      }
      // ldapSearchFilter does not apply
      String filter = "(objectClass=*)";
      if (logger.isLoggable(Level.FINE)) {
         logger.fine(MessageFormat.format("Getting root node from rootDn [{0}]", rootDn));
      }
      ne = search(ctx, rootDn, filter, ctls);
      // No errors list is passed, so entries that fail to convert are only logged and then
      // dropped.
      orgNodes = orgNodeProvider.getOrgNodes(realm, ne, null);
      // An empty result is an error in both modes, so a root that is hidden must still have at
      // least one convertible child.
      if (orgNodes.size() == 0) {
         String errMsg = MessageFormat.format(LogMessages.err_failedToCreateOrgNodeForDn, rootDn);
         throw new OrgTreeException(errMsg);
      }
      return orgNodes;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public List<OrgNode> getChildren(String realm, String dn) throws NamingException, OrgTreeException {
      List<OrgNode> orgNodes = EMPTY_ORG_NODES;
      NamingEnumeration<SearchResult> ne = null;
      DirContext ctx = null;
      // An excluded DN is rejected with an exception rather than an empty list.
      if (!orgNodeProvider.exclude(realm, dn, null)) {

         try {
            ctx = getInitialDirContext();
            SearchControls ctls = null;
            ctls = getSearchControls(SearchControls.ONELEVEL_SCOPE);
            // The match-all filter returns every entry directly below dn; entries that are neither
            // person nor group are dropped by getOrgNodes.
            ne = search(ctx, dn, "(objectClass=*)", ctls);
            orgNodes = orgNodeProvider.getOrgNodes(realm, ne, null);
            return orgNodes;
         } finally {
            try {
               if (null != ctx) {
                  ctx.close();
               }
            } catch (Exception e) {
               logger.log(Level.WARNING, LogMessages.err_errorClosingDirCtx, e);
            }
         }
      } else {
         throw new OrgTreeException(MessageFormat.format(LogMessages.warn_invalidReqForChildrenOfExcludedName, dn));
      }

   }

   /**
    * {@inheritDoc}
    */
   @Override
   public OrgNode getPathToContact(String realm, String contactId) throws NamingException, OrgTreeException {
      SearchResult sr = null;
      OrgNode previousChild = null;
      OrgNode currentNode = null;
      DirContext ctx = null;
      try {

         ctx = getInitialDirContext();
         SearchControls ctls = getSearchControls(SearchControls.SUBTREE_SCOPE);
         NamingEnumeration<SearchResult> ne = null;
         // With DN contact ids the contact id itself is the search base, searched with subtree
         // scope; otherwise the configured search base is searched for a person whose contact-id
         // attribute equals contactId.
         if (OrgTreeProps.useDnForContactId()) {
            ne = search(ctx, contactId, "(objectClass={0})", OrgTreeProps.getPersonFilterArg(), ctls);
         } else {
            String contactIdAttrName = OrgTreeProps.getProperty("contactIdAttrib");
            String attrName = contactIdAttrName;
            String filter = "(&(objectClass={0})({1}={2}))";
            // The three filterArgs line up with the {0}, {1} and {2} placeholders in filter.
            String[] filterArgs = new String[] { OrgTreeProps.getPersonObjectClass(), attrName, contactId };
            ne = search(ctx, OrgTreeProps.getLdapSearchBase(), filter, filterArgs, ctls);
         }

         // A null from getUniqueResult is treated as contact not found.
         sr = LdapUtil.getUniqueResult(ne);
         if (null != sr) {
            String contactSearchResultDn = sr.getNameInNamespace();
            // A contact whose own DN is excluded cannot be placed in the tree.
            if (!orgNodeProvider.exclude(realm, contactSearchResultDn, null)) {
               // get contactNode to start with
               currentNode = orgNodeProvider.getOrgNodePerson(sr, null);
               OrgNode parentNode = null;
               if (null != currentNode) {
                  // -------------------------------------------
                  // walk from contact up to the root node,
                  // attaching each child to its parent
                  // -------------------------------------------
                  previousChild = currentNode;
                  boolean isRootNode = false;
                  // Each pass fetches the parent of sr, makes previousChild its child and moves sr
                  // up one level. For contact uid=jo,ou=eng,o=example with root o=example, the
                  // passes reach ou=eng,o=example and then o=example. The loop stops at a
                  // configured root DN or when getParent returns null.
                  do {
                     // get the parent node from search result
                     SearchResult parentNodeSearchResult = getParent(ctx, sr);
                     if (null == parentNodeSearchResult) {
                        break;
                     }
                     boolean addParentOrgNode = true;
                     String parentNodeSearchResultDn = parentNodeSearchResult.getNameInNamespace();
                     // An excluded ancestor aborts the whole request rather than being skipped.
                     if (orgNodeProvider.exclude(realm, parentNodeSearchResultDn, null)) {
                        throw new OrgTreeException(MessageFormat.format(
                              LogMessages.warn_orgTreePathReqIncludesExcludedName, contactId, parentNodeSearchResultDn));
                     }
                     // -------------------------------------------
                     // RootDN will never have parent, so will be
                     // last node
                     // -------------------------------------------
                     if (OrgTreeProps.isRootDn(parentNodeSearchResultDn)) {
                        isRootNode = true;
                        // When the root is not shown, no node is made for it; the loop still stops
                        // because isRootNode is set, so the root's child becomes the top of the
                        // path.
                        addParentOrgNode = OrgTreeProps.includeRootDn(parentNodeSearchResultDn);
                     }
                     if (addParentOrgNode) {
                        parentNode = orgNodeProvider.getOrgNode(parentNodeSearchResult, null);
                        if (null == parentNode) {
                           throw new OrgTreeException(MessageFormat.format(LogMessages.err_failedToCreateOrgNodeForDn,
                                 parentNodeSearchResult.getNameInNamespace(), contactId));
                        }
                        parentNode.addChild(previousChild);
                        // the parent becomes the child for the next iteration
                        previousChild = parentNode;
                        // keep moving up the tree
                        sr = parentNodeSearchResult;
                     }
                  } while (!isRootNode);

                  // Returns the contact's own node, not the topmost ancestor; the ancestors are
                  // linked only through their addChild calls.
                  return currentNode;
               } else {
                  String errMsg = MessageFormat.format(LogMessages.err_failedToCreateOrgNodeForDn, contactSearchResultDn);
                  throw new OrgTreeException(errMsg);
               }
            } else {
               throw new OrgTreeException(MessageFormat.format(LogMessages.warn_orgTreePathReqForExcludedNameFailed, contactId,
                     contactSearchResultDn));
            }

         } else {
            // contact not found
            throw new OrgTreeException(MessageFormat.format(LogMessages.warn_dirSearchForContactFailed, contactId));
         }
      } finally {
         try {
            if (null != ctx) {
               ctx.close();
            }
         } catch (Exception e) {
            logger.log(Level.WARNING, LogMessages.err_errorClosingDirCtx, e);
         }
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public synchronized void walkOrgTree(String realm, String rootDn, OrgTreeWalkerHandler handler, List<SearchResultError> errors)
         throws NamingException, OrgTreeException {
      // A null handler returns at once, without opening a context.
      if (null == handler) {
         return;
      }
      DirContext ctx = null;
      try {
         ctx = getInitialDirContext();
         NamingEnumeration<SearchResult> ne = null;
         String filter = "(objectClass=*)";
         SearchControls searchControls = getSearchControls(SearchControls.OBJECT_SCOPE);
         if (logger.isLoggable(Level.FINE)) {
            logger.fine(MessageFormat.format("Walking org tree from root node [{0}]", rootDn));
         }
         ne = search(ctx, rootDn, filter, searchControls);
         List<OrgNode> rootNodeAsList = orgNodeProvider.getOrgNodes(realm, ne, null);
         // The root DN must yield exactly one node, so an excluded root or one that is neither
         // person nor group fails here.
         if (rootNodeAsList.size() != 1) {
            throw new OrgTreeException(MessageFormat.format(LogMessages.err_failedToCreateOrgNodeForDn, rootDn));
         }
         OrgNode rootNode = rootNodeAsList.get(0);
         // The handler gets handleRootNode once, then handleOrgNode for each node with parents
         // before children, then handleOrgTreeWalkComplete; the completion call is skipped if a
         // search throws.
         handler.handleRootNode(rootNode);
         // Starting at level 0 means the root is reported at level 1 and its children at level 2.
         walkOrgTree(ctx, realm, rootNode, handler, errors, 0);
         handler.handleOrgTreeWalkComplete();
      } finally {
         try {
            if (null != ctx) {
               ctx.close();
            }
         } catch (Exception e) {
            logger.log(Level.WARNING, LogMessages.err_errorClosingDirCtx, e);
         }
      }
   }

   private synchronized void walkOrgTree(DirContext ctx, String realm, OrgNode orgNode, OrgTreeWalkerHandler handler,
         List<SearchResultError> errors, int level) throws NamingException {
      level++;
      // An optional pause before each child search, in milliseconds as passed to Thread.sleep; an
      // interrupt is printed and the walk carries on.
      long delay = OrgTreeProps.getPropertyAsLong("orgTreeWalkerGetChildrenDelay", 0L);
      if (delay > 0L) {
         try {
            Thread.sleep(delay);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }
      NamingEnumeration<SearchResult> ne = null;
      String filter = "(objectClass=*)";
      SearchControls searchControls = getSearchControls(SearchControls.ONELEVEL_SCOPE);
      if (logger.isLoggable(Level.FINE)) {
         logger.fine("Checking for children of " + orgNode.getId());
      }
      ne = search(ctx, orgNode.getId(), filter, searchControls);
      // errors is shared by the whole walk and is not cleared here, so it must be non-null; once
      // any failure is recorded, every later node's handleChildrenRetrievalErrors call receives
      // all errors gathered so far.
      List<OrgNode> children = orgNodeProvider.getOrgNodes(realm, ne, errors);
      if (errors.size() > 0) {
         handler.handleChildrenRetrievalErrors(orgNode, errors);
      }
      // The node is reported with its full child list before any child is visited, which gives a
      // pre-order traversal.
      handler.handleOrgNode(orgNode, children, level);
      // Recursion depth follows tree depth, and the same context is used throughout.
      Iterator<OrgNode> itrChildOrgNodes = children.iterator();
      while (itrChildOrgNodes.hasNext()) {
         OrgNode child = itrChildOrgNodes.next();
         // recurse
         walkOrgTree(ctx, realm, child, handler, errors, level);
      }
      level--;
   }

   private SearchResult getParent(DirContext ctx, SearchResult sr) throws NamingException {
      String namespaceName = sr.getNameInNamespace();
      // The parent DN is everything after the first comma; an escaped comma in the RDN would cut
      // it in the wrong place, and a DN with no comma has no parent.
      if (namespaceName.indexOf(',') < 0) {
         return null;
      }
      // For uid=jo,ou=eng,o=example the parent looked up is ou=eng,o=example, read with
      // OBJECT_SCOPE so that only that entry itself comes back; a null from getUniqueResult ends
      // the climb in getPathToContact.
      String parentDn = namespaceName.substring(namespaceName.indexOf(',') + 1);
      NamingEnumeration<SearchResult> ne = search(ctx, parentDn, "(objectClass=*)", getSearchControls(SearchControls.OBJECT_SCOPE));
      return LdapUtil.getUniqueResult(ne);
   }
}
