/*
 * Serves org tree lookups from an in-memory cache that is loaded from an XML file at construction
 * and later fed with nodes fetched elsewhere. The read methods (getRootNode, getChildren,
 * getPathToContact) reuse the inherited XML provider lookups. They return null whenever the cached
 * data is missing or older than the configured time to live, so null means the request was not
 * answered from the cache. Each write request becomes a CacheTask scheduled on a one-thread
 * executor after a configurable delay. A task updates the shared maps orgNodesById and
 * orgNodesByContactId and the rootNodeIds list, then optionally rewrites the XML file through a
 * temporary file and renames.
 */
package com.ibm.collaboration.realtime.orgtree;

import com.ibm.collaboration.realtime.orgtree.strings.LogMessages;
import com.ibm.collaboration.realtime.orgtree.util.OrgTreeSvcUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;

/**
 * The inherited fields orgNodesById, orgNodesByContactId, rootNodeIds and orgNodeProvider hold the
 * cached tree; this class fills them from the cache file and from the cache tasks, and the read
 * overrides consult them before delegating to the superclass.
 */
public class XmlOrgTreeCacheProvider extends XmlOrgTreeProvider implements OrgTreeCacheProvider
{
  private static final Logger logger = Logger.getLogger(XmlOrgTreeCacheProvider.class.getName());

  /**
   * Read once by initCache and rewritten by every task whose save flag is set.
   */
  private File cacheFile;
  /**
   * Built lazily by getXmlOrgTreeWriter and reused for every save.
   */
  private XmlOrgTreeWriter xmlOrgTreeWriter;
  
  /**
   * Has a single thread, so queued cache tasks run one after another on it, while the read methods
   * run on the callers' threads.
   */
  private ScheduledExecutorService scheduledExecutor;
  
  // ----------------------------------------------------------------------------------------

  public XmlOrgTreeCacheProvider(File cacheFile) throws OrgTreeException
  {
    // Must be assigned before initCache runs, because initCache reads the file through it.
    this.cacheFile = cacheFile;
    initCache();
  }

  // ----------------------------------------------------------------------------------------
  
  private void initCache() throws OrgTreeException
  {
    // Assigned first because parsingComplete asks this provider for the comparator used to order
    // the root nodes.
    orgNodeProvider = OrgTreeProviderFactory.getOrgNodeProvider();
    
    // Created regardless of whether the file loads, so the cache methods can schedule tasks even
    // after a missing or unreadable cache file.
    scheduledExecutor = Executors.newScheduledThreadPool(1);
    
    // A missing or zero-length file takes the empty-cache branch; a file that fails to parse only
    // logs a warning in the catch below, and the constructor does not throw for it.
    if (cacheFile.exists() && (cacheFile.length() > 0))
    {
      try
      {
        // The start time is only taken when FINE logging is on, because the elapsed time is used
        // only in that log message.
        long start = 0;
        if (logger.isLoggable(Level.FINE))
          start = System.currentTimeMillis();
        
        // The parser's result is handed to parsingComplete, which builds the lookup maps and the
        // ordered root id list.
        XmlOrgTreeParser xotParser = parse(cacheFile);
        parsingComplete(xotParser);
        
        if (logger.isLoggable(Level.FINE))
        {
          long ellapsed = System.currentTimeMillis() - start;
          // toSeconds truncates, so for example 2,500 ms is reported as 2 seconds alongside the
          // exact 2500 milliseconds.
          long ellapsedSecs = TimeUnit.MILLISECONDS.toSeconds(ellapsed);
          logger.fine(MessageFormat.format("Parsed orgtree XML cache file [{0}] in {1} seconds ({2} milliseconds)",
              cacheFile.getAbsolutePath(), ellapsedSecs, ellapsed));
        }
      }
      catch (Exception e)
      {
        logger.log(Level.WARNING, MessageFormat.format(LogMessages.err_errorParsinOrgTreeXml, cacheFile.getAbsolutePath()), e);
      }
    }
    else
    {
      logger.fine("No cache file found, starting with empty cache provider");
      // Empty maps let the lookups and tasks run without null checks; rootNodeIds is not assigned
      // here, so getRootNode answers null until a CacheRootNodeTask stores root ids.
      orgNodesById = new Hashtable<String, OrgNode>();
      orgNodesByContactId = new Hashtable<String, OrgNode>();
    }
  }
  
  // ----------------------------------------------------------------------------------------

  protected void parsingComplete(XmlOrgTreeParser xotParser)
  {
    // set up the data structures used by the org tree provider
    addOrgNodes(xotParser);
    
    // put the root node children into an array list, preparing for optional sort
    OrgNode[] rootChildren = xotParser.getRootNode().getChildren();
    // The children are copied into a mutable list because Collections.sort needs a List rather
    // than the array.
    ArrayList<OrgNode> rootNodes = new ArrayList<OrgNode>(rootChildren.length);
    for (int idx=0; idx<rootChildren.length; idx++)
      rootNodes.add(rootChildren[idx]);
    
    // Sorting is skipped when the provider gives no comparator, when there are fewer than two
    // roots, or when the noSort property is true; otherwise the XML order is kept.
    Comparator<OrgNode> comp = orgNodeProvider.getOrgNodeComparator();
    if ((null != comp) && (rootNodes.size() > 1))
    {
      // unless the user has disabled sorting...
      if (!OrgTreeProps.getPropertyAsBoolean("noSort", false))
        Collections.sort(rootNodes, comp);
    }
    
    // maintain a list of IDs, and preserve sorting
    rootNodeIds = new ArrayList<String>(rootNodes.size());
    // The ids are stored in the sorted order, and saveCache later adds roots to the container in
    // this same order.
    for (OrgNode rootNode : rootNodes)
    {
      rootNodeIds.add(rootNode.getId());
    }
  }

  // ----------------------------------------------------------------------------------------

  @Override
  public OrgNode getRootNode(String requester) throws NamingException
  {
    // Uses a lookup that includes children, which the expiry check in the overload needs.
    return getRootNode(requester, true);
  }
  
  // ----------------------------------------------------------------------------------------

  @Override
  public OrgNode getRootNode(String requester, boolean getChildren) throws NamingException
  {
    // The result stays null unless root ids exist and the superclass returns a root with at least
    // one child, none of which is expired.
    OrgNode rootNode = null;
    if (null != rootNodeIds)
    {
      rootNode = super.getRootNode(requester, getChildren);
      if (null != rootNode)
      {
        // if this was a recursive get, verify that the returned nodes can
        // be trusted, otherwise we'll need to refresh the root node
        //
        OrgNode[] containerChildren = rootNode.getChildren();
        // A root with no children counts as a miss, so an empty cache never answers a root
        // request.
        if ((null != containerChildren) && (containerChildren.length > 0))
        {
          for (OrgNode containerChild : containerChildren)
          {
            // Only the direct children are checked, with checkDepth false, so the cache times of
            // deeper descendants do not affect this answer.
            if (isExpired(containerChild, false))
            {
              logger.fine("Cached root node is expired and will be refreshed");
              rootNode = null;
              break;
            }
          }
        }
        else
          rootNode = null;
      }
    }
    
    // A non-null result here means the request was answered from the cache.
    if ((null != rootNode) && logger.isLoggable(Level.FINE))
      logger.fine(MessageFormat.format("Cache fulfulling getRootNode request from [{0}]", requester));
    
    return rootNode;
  }

  // ----------------------------------------------------------------------------------------

  /**
   * Get the children of the node specified by <code>orgNodeId</code>.
   * If the specified node's <code>retChildren</code> cached attribute
   * was true then this method will check for children in the cache.
   * 
   * @param orgNodeId  The id of the node whose children are to be returned.
   */
  @Override
  public List<OrgNode> getChildren(String requester, String orgNodeId) throws NamingException, OrgTreeException
  {
    List<OrgNode> children = null;
    // An unknown parent id, or a parent whose retChildren attribute is not "true"
    // (case-insensitive), yields null; CacheChildrenTask sets that attribute.
    OrgNode parentNode = orgNodesById.get(orgNodeId);
    if (null != parentNode)
    {
      String flag = (String)parentNode.getAttribute("retChildren");
      if ((null != flag) && Boolean.parseBoolean(flag))
      {
        children = super.getChildren(requester, orgNodeId);
        
        // An empty list is returned as-is, so a parent cached with no children answers with an
        // empty list rather than null.
        if (children.size() > 0)
        {
          // if the children are older than the TTL then don't trust the cache
          // and do a live query instead
          //
          for (OrgNode child : children)
          {
            // A single expired child discards the whole list.
            if (isExpired(child, false))
            {
              if (logger.isLoggable(Level.FINE))
                logger.fine(MessageFormat.format("Cached children of node [{0}] are expired and will be refreshed", orgNodeId));
              children = null;
              break;
            }
          }
        }
      }
    }
    
    if ((null != children) && logger.isLoggable(Level.FINE))
      logger.fine(MessageFormat.format("Cache fulfulling getChildren request from [{0}]", requester));
    
    return children;
  }

  // ----------------------------------------------------------------------------------------

  @Override
  public OrgNode getPathToContact(String requester, String contactId) throws NamingException, OrgTreeException
  {
    OrgNode pathToContact = null;
    // Only contacts indexed at load time or by cacheOrgNode can be served.
    OrgNode contactNode = orgNodesByContactId.get(contactId);
    if (null != contactNode)
    {
      // retrieve the path to contact from cache
      pathToContact = super.getPathToContact(requester, contactId);

      // if any node in this path is older than the TTL then don't trust the
      // cache and do a live query instead
      //
      boolean expired = false;
      // Walks from the returned node up through its parents until a node is expired, the parent
      // chain ends, or the next parent is the container group node; the container node itself is
      // therefore never checked.
      OrgNode pathNode = pathToContact;
      while (!expired && (null != pathNode))
      {
        expired = isExpired(pathNode, false);
        pathNode = pathNode.getParent();
        // in case of multiple root nodes we need to check for null above
        // and also stop if we encounter the container group node
        if (OrgTreeSvcUtil.isDisplayContainerGroupNode(pathNode))
          break;
      }
      
      if (expired)
      {
        if (logger.isLoggable(Level.FINE))
          logger.fine(MessageFormat.format("Path to contact contains expired node [{0}] and will be refreshed", pathToContact.getId()));
        pathToContact = null;
      }
    }
    
    if ((null != pathToContact) && logger.isLoggable(Level.FINE))
      logger.fine(MessageFormat.format("Cache fulfulling getPathToContact request from [{0}]", requester));
    
    return pathToContact;
  }
  
  // ----------------------------------------------------------------------------------------

  private boolean isExpired(OrgNode node, boolean checkDepth)
  {
    boolean expired = false;
    
    // With checkDepth true, descendants are checked depth-first, stopping at the first expired
    // one; every caller in this class passes false, so only the node itself is checked.
    if (checkDepth)
    {
      OrgNode[] children = node.getChildren();
      for (int idx=0; idx<children.length; idx++)
      {
        expired = isExpired(children[idx], checkDepth);
        if (expired)
          break;
      }
    }
    
    if (!expired)
    {
      // A node without a cacheTime attribute never counts as expired.
      String cacheTime = (String)node.getAttribute("cacheTime");
      if (null != cacheTime)
      {
        try
        {
          long ctime = Long.parseLong(cacheTime);
          long currTime = System.currentTimeMillis();
          
          // time to live in cache, in milliseconds
          long ttl = OrgTreeProps.getPropertyAsLong("orgTreeCacheExpirationTime", -1L);
          
          if ((ttl > 0) && (ctime+ttl < currTime))
            expired = true;
        }
        catch (NumberFormatException nfe)
        {
          // if we get an error parsing cache time we'll consider it expired
          expired = true;
        }
      }
    }
    return expired;
  }

  // ----------------------------------------------------------------------------------------

  private XmlOrgTreeWriter getXmlOrgTreeWriter()
  {
    // Configured only on first use, so later changes to the properties below do not affect a
    // writer that already exists.
    if (null == xmlOrgTreeWriter)
    {
      xmlOrgTreeWriter = new XmlOrgTreeWriter();
      // The retChildren attribute is written so that getChildren can still serve a parent's
      // children after the file is reloaded.
      xmlOrgTreeWriter.setIncludeRetChildrenAttrib(true);
      xmlOrgTreeWriter.setIncludeLdapAttributes(true);
      xmlOrgTreeWriter.setIncludeIsParentAttrib(true);

      // objectClass and the configured contact-id and display-name attributes are left out of the
      // XML; each configured name is added only when its property is set.
      List<String> excludedAttrs = new ArrayList<String>();
      
      // don't write the object class attribute to xml
      excludedAttrs.add("objectClass");
      
      String attrName = OrgTreeProps.getProperty("contactIdAttrib");
      if (null != attrName)
        excludedAttrs.add(attrName);
      
      attrName = OrgTreeProps.getProperty("personDisplayNameAttrib");
      if (null != attrName)
        excludedAttrs.add(attrName);
      
      attrName = OrgTreeProps.getProperty("groupDisplayNameAttrib");
      if (null != attrName)
        excludedAttrs.add(attrName);
      
      xmlOrgTreeWriter.setExcludedLdapAttributes(excludedAttrs);
    }
    
    return xmlOrgTreeWriter;
  }

  // ----------------------------------------------------------------------------------------

  // OrgTreeCacheProvider methods
  
  @Override
  public void cacheRootNode(OrgNode containerNode, boolean save)
  {
    // A null node is ignored; otherwise the work is deferred, so the cache is not yet updated when
    // this returns.
    if (null != containerNode)
    {
      CacheTask cacheTask = new CacheRootNodeTask(containerNode, save);
      scheduleCacheTask(cacheTask);
    }
  }
  
  // ----------------------------------------------------------------------------------------

  @Override
  public void cacheChildren(String parentNodeId, List<OrgNode> children, boolean save)
  {
    // Both arguments must be non-null, or the request is dropped.
    if ((null != parentNodeId) && (null != children))
    {
      CacheTask cacheTask = new CacheChildrenTask(parentNodeId, children, save);
      scheduleCacheTask(cacheTask);
    }
  }

  // ----------------------------------------------------------------------------------------

  @Override
  public void cachePathToContact(OrgNode contactNode, boolean save)
  {
    if (null != contactNode)
    {
      CacheTask cacheTask = new CachePathToContactTask(contactNode, save);
      scheduleCacheTask(cacheTask);
    }
  }

  // ----------------------------------------------------------------------------------------

  public void saveCache()
  {
    // Only schedules the write; the file is written by CacheTask.saveCache on the executor thread.
    CacheTask cacheTask = new SaveCacheTask();
    scheduleCacheTask(cacheTask);
  }

  // ----------------------------------------------------------------------------------------

  public void resetCache()
  {
    // The task clears all cached data and then saves, so the file is rewritten without any root
    // nodes.
    CacheTask cacheTask = new ResetCacheTask();
    scheduleCacheTask(cacheTask);
  }

  // ----------------------------------------------------------------------------------------

  public void removeChildrenFromCache(String parentId)
  {
    // Only the descendants of parentId are dropped; the node itself stays cached, and the file is
    // saved afterwards.
    CacheTask cacheTask = new RemoveChildrenFromCacheTask(parentId);
    scheduleCacheTask(cacheTask);
  }

  // ----------------------------------------------------------------------------------------

  private void scheduleCacheTask(CacheTask cacheTask)
  {
    // The delay property is read for each request; the default of 0 runs the task as soon as the
    // executor thread is free, and separate requests are never merged.
    long delay = OrgTreeProps.getPropertyAsLong("orgTreeCacheSaveDelay", 0);
    scheduledExecutor.schedule(cacheTask, delay, TimeUnit.MILLISECONDS);
  }

  // ----------------------------------------------------------------------------------------

  private abstract class CacheTask implements Runnable
  {
    /**
     * Decides whether run writes the file after updateCache; the save-only, reset and remove tasks
     * always pass true.
     */
    private boolean doSave;

    CacheTask(boolean doSave)
    {
      this.doSave = doSave;
    }

    public abstract String getName();

    /**
     * Updates first and saves second, so the written file includes this task's change.
     */
    @Override
    public void run()
    {
      updateCache();
      if (doSave)
        saveCache();
    }
    
    protected abstract void updateCache();

    /**
     * Stamps the node, optionally recurses into its subtree, merges in any different node already
     * cached under the same id, and finally indexes the node by id and contact id.
     */
    protected void cacheOrgNode(OrgNode orgNode, String cacheTime, boolean children)
    {
      // set the cache time
      orgNode.setAttribute("cacheTime", cacheTime);
      
      // recurse into children if requested
      if (children)
      {
        // Children are stamped and indexed before their parent, all with the caller's single
        // cacheTime.
        OrgNode[] orgNodeChildren = orgNode.getChildren();
        if (orgNodeChildren.length > 0)
        {
          for (OrgNode orgNodeChild : orgNodeChildren)
          {
            cacheOrgNode(orgNodeChild, cacheTime, true);
          }
        }
      }

      // re-use (overwrite) existing nodes so other nodes won't be alienated from this one
      OrgNode cachedNode = orgNodesById.get(orgNode.getId());
      // The check compares instances; the same instance is only stamped again and re-indexed.
      if ((null != cachedNode) && !(cachedNode == orgNode))
      {
        // move any cached children from the old node to the new node
        OrgNode[] orgNodeChildren = cachedNode.getChildren();
        // The old node's children move to the new node, so subtrees cached by earlier tasks stay
        // reachable from the replacement.
        for (int idx=0; idx<orgNodeChildren.length; idx++)
        {
          orgNode.addChild(orgNodeChildren[idx]);
        }
        
        // copy the value of the retchildren attribute if present
        String flag = (String)cachedNode.getAttribute("retChildren");
        // A retChildren flag set earlier by CacheChildrenTask is kept, so getChildren can still
        // serve this node.
        if (null != flag)
          orgNode.setAttribute("retChildren", flag);
        
        // replace the cached node in the parent's children list
        OrgNode parent = cachedNode.getParent();
        if (null != parent)
        {
          // The old node is removed by id, which it shares with the new node, and the new node is
          // added in its place.
          parent.removeChild(orgNode.getId());
          parent.addChild(orgNode);
        }
      }

      // update cache data structures
      orgNodesById.put(orgNode.getId(), orgNode);
      // Nodes of every type are put in the contact index only when they carry a contact id.
      if (null != orgNode.getContactId())
        orgNodesByContactId.put(orgNode.getContactId(), orgNode);
    }

    protected void saveCache()
    {
      // write out the XML file
      try
      {
        // The root nodes are attached to the container group node in rootNodeIds order, and the
        // writer serializes that container as the document.
        OrgNode cgn = OrgTreeSvcUtil.getContainerGroupNode();
        
        if ((null != rootNodeIds) && (rootNodeIds.size() > 0))
        {
          for (String rootNodeId : rootNodeIds)
            cgn.addChild(orgNodesById.get(rootNodeId));
        }
        
        // Timing starts before the temporary file is written, so the measured time covers the
        // whole write and swap.
        long start = System.currentTimeMillis();
        if (logger.isLoggable(Level.FINE))
          logger.fine(MessageFormat.format("Updating orgtree cache [{0}] from task [{1}]", cacheFile.getAbsolutePath(), getName()));
        
        // serialize to a temporary file, then move it into place
        File tempFile = new File(cacheFile.getAbsolutePath()+".temp");
        // A temp file left over from an earlier run is deleted before writing.
        if (tempFile.exists())
          tempFile.delete();
        BufferedOutputStream tempFileStream = new BufferedOutputStream(new FileOutputStream(tempFile));
        // The indentation width comes from xmlIndentSpaces and defaults to 1.
        int xmlSpaces = OrgTreeProps.getPropertyAsInt("xmlIndentSpaces", 1);
        getXmlOrgTreeWriter().writeOrgTreeXml(cgn, xmlSpaces, tempFileStream);
        // The complete XML is written to the temp file before the cache path is touched; then the
        // current file moves to .bak, the temp file takes the cache name, and the backup is
        // deleted.
        File oldCacheFile = new File(cacheFile.getAbsolutePath()+".bak");
        cacheFile.renameTo(oldCacheFile);
        tempFile.renameTo(cacheFile);
        oldCacheFile.delete();

        if (logger.isLoggable(Level.FINE))
        {
          long ellapsed = System.currentTimeMillis() - start;
          // Formatted with getDurationString, for example 3,725,000 ms becomes "1 hours, 2 min, 5
          // sec".
          String timeEllapsed = getDurationString(ellapsed);
          logger.info("Finished writing org tree cache");
          logger.info("Time [" + timeEllapsed + "]");
        }
      }
      catch (Exception e)
      {
        // A failure is logged and goes no further than this method, so the task ends normally.
        logger.log(Level.WARNING, "Exception saving org tree xml cache", e);
      }
    }
  }

  // ----------------------------------------------------------------------------------------

  private class CacheRootNodeTask extends CacheTask
  {
    /**
     * A container whose direct children are the root nodes to cache.
     */
    private OrgNode rootNodeContainer;

    private CacheRootNodeTask(OrgNode rootNodeContainer, boolean doSave)
    {
      super(doSave);
      this.rootNodeContainer = rootNodeContainer;
    }

    @Override
    public String getName()
    {
      return "CacheRootNodeTask";
    }

    @Override
    protected void updateCache()
    {
      OrgNode[] rootNodeChildren = rootNodeContainer.getChildren();
      // An empty container leaves the maps and rootNodeIds unchanged.
      if (rootNodeChildren.length > 0)
      {
        ArrayList<String> ids = new ArrayList<String>();
        
        // one cache time for all nodes cached by this task
        String cacheTime = String.valueOf(System.currentTimeMillis());
        
        if (logger.isLoggable(Level.FINEST))
        {
          StringBuilder sb = new StringBuilder();
          for (OrgNode rootNodeChild : rootNodeChildren)
          {
            sb.append(MessageFormat.format("Caching root node [{0}] cacheTime [{1}]", rootNodeChild, cacheTime));
            sb.append(OrgTreeValidator.lineSeparator);
          }
          logger.finest(sb.toString());
        }
        
        // Each root and its whole subtree receive the same cache time.
        for (OrgNode rootNodeChild : rootNodeChildren)
        {
          // set cache time and update the cache data structures for this node and all children
          cacheOrgNode(rootNodeChild, cacheTime, true);
          
          // maintain our own list of root node IDs
          ids.add(rootNodeChild.getId());
        }

        // The list is replaced rather than merged; roots dropped from it stay in orgNodesById but
        // are no longer attached by saveCache.
        XmlOrgTreeCacheProvider.this.rootNodeIds = ids;
      }
    }

    @Override
    public String toString()
    {
      StringBuilder sb = new StringBuilder();
      sb.append("CacheRootNodeTask [");
      sb.append("rootNodeContainer=");
      sb.append(rootNodeContainer);
      sb.append("] [");
      sb.append("childCount=");
      // Reads the container's current child count each time it is called.
      sb.append(rootNodeContainer.getChildren().length);
      sb.append("]");
      return sb.toString();
    }
  }

  // ----------------------------------------------------------------------------------------

  private class CacheChildrenTask extends CacheTask
  {
    private String parentId;
    List<OrgNode> childNodes;

    private CacheChildrenTask(String parentId, List<OrgNode> childNodes, boolean doSave)
    {
      super(doSave);
      this.parentId = parentId;
      this.childNodes = childNodes;
    }

    @Override
    public String getName()
    {
      return "CacheChildrenTask";
    }

    @Override
    protected void updateCache()
    {
      // The parent must already be cached, for example by a root or path task; otherwise the
      // children are dropped without any log message.
      OrgNode parent = orgNodesById.get(parentId);
      if (null != parent)
      {
        // The flag is set even for an empty list, which makes getChildren later return an empty
        // list for this parent.
        parent.setAttribute("retChildren", Boolean.TRUE.toString());
        
        if (childNodes.size() > 0)
        {
          String cacheTime = String.valueOf(System.currentTimeMillis());
          
          if (logger.isLoggable(Level.FINEST))
          {
            StringBuilder sb = new StringBuilder();
            for (OrgNode childNode : childNodes)
            {
              sb.append(MessageFormat.format("Caching child node [{0}] of parent node [{1}] cacheTime [{2}]", childNode, parent, cacheTime));
              sb.append(OrgTreeValidator.lineSeparator);
            }
            logger.finest(sb.toString());
          }
          
          for (OrgNode childNode : childNodes)
          {
            // set the cache time and update the cache data structures for this node
            cacheOrgNode(childNode, cacheTime, false);
          }
          
          // add the cached nodes as children of the target node
          parent.addChildren(childNodes);
        }
      }
    }

    @Override
    public String toString()
    {
      StringBuilder sb = new StringBuilder();
      sb.append("CacheChildrenTask [");
      sb.append("parent=");
      sb.append(parentId);
      sb.append("] [");
      sb.append("childCount=");
      sb.append(childNodes.size());
      sb.append("]");
      return sb.toString();
    }
  }

  // ----------------------------------------------------------------------------------------

  private class CachePathToContactTask extends CacheTask
  {
    private OrgNode contactNode;

    private CachePathToContactTask(OrgNode contactNode, boolean doSave)
    {
      super(doSave);
      this.contactNode = contactNode;
    }

    @Override
    public String getName()
    {
      return "CachePathToContactTask";
    }

    @Override
    protected void updateCache()
    {
      // Every node on the path gets this one cache time.
      String cacheTime = String.valueOf(System.currentTimeMillis());
      
      if (logger.isLoggable(Level.FINEST))
      {
        StringBuilder sb = new StringBuilder();

        // log the contact node itself
        sb.append(MessageFormat.format("Caching path to node [{0}] cacheTime [{1}]", contactNode, cacheTime));
        sb.append(OrgTreeValidator.lineSeparator);
        
        // log any parent nodes
        OrgNode parent = contactNode;
        // Walks the parent chain only to build the FINEST log message; the caching itself is done
        // by the loop below.
        OrgNode child = null;
        while (null != (child = parent.getParent()))
        {
          sb.append(MessageFormat.format("Caching path to parent node [{0}] cacheTime [{1}]", child, cacheTime));
          sb.append(OrgTreeValidator.lineSeparator);
          parent = child;
        }
        
        logger.finest(sb.toString());
      }
      
      // cache the entire path to this contact
      OrgNode pathNode = contactNode;
      // The do-while caches the contact node itself before moving up through each parent until a
      // node has no parent.
      do
      {
        // cache the node only, without its children
        cacheOrgNode(pathNode, cacheTime, false);
        pathNode = pathNode.getParent();
      }
      while (null != pathNode);
    }

    @Override
    public String toString()
    {
      StringBuilder sb = new StringBuilder();
      sb.append("CachePathToContactTask [");
      sb.append("contact=");
      sb.append(contactNode);
      sb.append("]");
      return sb.toString();
    }
  }

  // ----------------------------------------------------------------------------------------

  private class SaveCacheTask extends CacheTask
  {
    SaveCacheTask()
    {
      // Always saves; its empty updateCache means the file is rewritten from whatever is in
      // memory.
      super(true);
    }
  
    @Override
    public String getName()
    {
      return "SaveCacheTask";
    }
  
    @Override
    protected void updateCache()
    {
      // null override -- the writing to disk performed by the base class
      // will write whatever's in memory to disk
    }
  }

  // ----------------------------------------------------------------------------------------

  private class ResetCacheTask extends CacheTask
  {
    ResetCacheTask()
    {
      // Always saves, so the cleared state replaces the file contents.
      super(true);
    }

    @Override
    public String getName()
    {
      return "ResetCacheTask";
    }

    @Override
    protected void updateCache()
    {
      // get rid of the root node IDs
      if (null != rootNodeIds)
        rootNodeIds.clear();
      
      // get rid of all cache data
      orgNodesById.clear();
      orgNodesByContactId.clear();
    }
  }

  // ----------------------------------------------------------------------------------------

  private class RemoveChildrenFromCacheTask extends CacheTask
  {
    String orgNodeId;
    
    RemoveChildrenFromCacheTask(String nodeId)
    {
      // Always saves, so the removal reaches the file.
      super(true);
      orgNodeId = nodeId;
    }
    
    @Override
    public String getName()
    {
      return "RemoveChildrenFromCacheTask";
    }
    
    @Override
    protected void updateCache()
    {
      // Only the node's descendants are removed; the node itself stays in both maps.
      OrgNode node = orgNodesById.get(orgNodeId);
      if (null != node)
      {
        OrgNode[] childNodes = node.getChildren();
        if ((null != childNodes) && (childNodes.length > 0))
        {
          // build a list of node objects to be removed
          //
          ArrayList<OrgNode> nodes = new ArrayList<OrgNode>();
          // The whole subtree is collected before the children are detached, because the detached
          // nodes can no longer be reached through this node.
          for (OrgNode childNode : childNodes)
            collectOrgNodesToRemove(nodes, childNode);

          // remove the children from the node
          //
          node.removeChildren();
          
          // remove all impacted nodes from the ID-indexed map
          //
          synchronized (orgNodesById)
          {
            for (OrgNode orgNode : nodes)
              orgNodesById.remove(orgNode.getId());
          }

          // remove all impacted nodes from the contactId-indexed map
          //
          synchronized (orgNodesByContactId)
          {
            for (OrgNode orgNode : nodes)
              if (null != orgNode.getContactId())
                orgNodesByContactId.remove(orgNode.getContactId());
          }
        }
      }
      else if (logger.isLoggable(Level.FINE))
        logger.fine(MessageFormat.format("Cannot remove OrgNode from cache because no OrgNode found for ID [{0}]", orgNodeId));
    } 
    
    /**
     * Adds the node first, then each descendant depth-first, so the list covers the whole subtree.
     */
    private void collectOrgNodesToRemove(ArrayList<OrgNode> nodes, OrgNode parent)
    {
      nodes.add(parent);
      OrgNode[] childNodes = parent.getChildren();
      for (OrgNode childNode : childNodes)
        collectOrgNodesToRemove(nodes, childNode);
    }
  }
  
  // ----------------------------------------------------------------------------------------

  /**
   * Returns a string representing an elapsed time, given as the specified number of milliseconds.
   * 
   * @param millis the elapsed time, in milliseconds
   */
  private static String getDurationString(long millis)
  {
    // The time is truncated to whole seconds. With 3,725,000 ms: secs 3725, mins 62, hrs 1,
    // remaining minutes 2, remaining seconds 5.
    long secs = TimeUnit.MILLISECONDS.toSeconds(millis);
    long mins = secs/60;
    long hrs  = mins/60;
    
    long remainingMins = mins;
    if (hrs > 0)
      remainingMins = mins - (hrs*60);
    
    long remainingSecs = secs;
    if (mins > 0)
      remainingSecs = secs - (mins*60);
    
    return String.format("%d hours, %d min, %d sec", hrs, remainingMins, remainingSecs);
 }
  
  // ----------------------------------------------------------------------------------------
}
