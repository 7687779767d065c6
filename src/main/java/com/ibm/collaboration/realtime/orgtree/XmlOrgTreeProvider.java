/*
 * Serves an org tree read from one or more XML files named in a comma-separated property,
 * answering root, children, path-to-contact and tree-walk requests from memory. init parses every
 * file, sequentially or one thread per file, with XmlOrgTreeParser. parsingComplete then merges
 * each parser's id and contact-id tables into this provider's tables and records the root ids in
 * display order. A non-null rootNodeIds marks a successful load; init throws without it. Every
 * query runs the configured orgNodeProvider's exclude check for the viewer. Queries hand out
 * shallow copies, except for the non-shallow getRootNode variant, which adds the parsed nodes
 * themselves.
 */
package com.ibm.collaboration.realtime.orgtree;

import com.ibm.collaboration.realtime.orgtree.strings.LogMessages;
import com.ibm.collaboration.realtime.orgtree.util.OrgTreeSvcUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;

import org.xml.sax.InputSource;

public class XmlOrgTreeProvider extends BaseOrgTreeProvider implements OrgTreeProvider, OrgTreeWalker {

    private static final Logger logger = Logger
            .getLogger(XmlOrgTreeProvider.class.getPackage().getName());

    /**
     * Stays null until parsingComplete runs, so checkOrgTreeParsed reads null here as a failed
     * load. Holds one root id per file, sorted unless sorting is off.
     */
    protected ArrayList<String> rootNodeIds;
    /**
     * Merged across all files; these two tables hold the only references queries use to reach
     * parsed nodes.
     */
    protected Hashtable<String, OrgNode> orgNodesById;
    protected Hashtable<String, OrgNode> orgNodesByContactId;

    /**
     * {@inheritDoc}
     */
    @Override
    public List<String> validate() {
        ArrayList<String> errors = new ArrayList<String>();
        // The same property feeds init, where it is split on commas into file paths.
        String prop = OrgTreeProps.getProperty("xmlOrgTreePath");
        if (null == prop || prop.trim().length() == 0) {
            errors.add(MessageFormat.format(LogMessages.err_missingRequiredPropGeneric,
                    "xmlOrgTreePath"));
        }
        // Errors from the node provider are appended after this provider's own, so the caller gets
        // one combined list.
        if (orgNodeProvider instanceof Validatable) {
            List<String> errs = ((Validatable) orgNodeProvider).validate();
            if (null != errs && errs.size() > 0) {
                errors.addAll(errs);
            }
        }
        return errors;
    }

    @Override
    public void init() throws OrgTreeException {
        super.init();
        /*
         * Parse XML orgtree
         */
        String xmlOrgTreePath = OrgTreeProps.getProperty("xmlOrgTreePath");
        // countTokens is read before any token is consumed. With "a.xml,b.xml" it is 2, which
        // selects the multi-file branch.
        StringTokenizer orgTreePaths = new StringTokenizer(xmlOrgTreePath, ",");
        // Several files are parsed concurrently unless parseMultiOrgTreeXmlsUsingSingleThread is
        // true. Either parse path catches its own exceptions, so only checkOrgTreeParsed reports a
        // failure to the caller.
        if (orgTreePaths.countTokens() > 1) {
            if (OrgTreeProps.getPropertyAsBoolean(
                    "parseMultiOrgTreeXmlsUsingSingleThread", false)) {
                parseXmlslUsingSingleThread(orgTreePaths);
                checkOrgTreeParsed();
                return;
            }
            parseXmlsUsingMultiThreads(orgTreePaths);
            checkOrgTreeParsed();
            return;
        }
        parseXmlslUsingSingleThread(orgTreePaths);
        checkOrgTreeParsed();
    }

    private void checkOrgTreeParsed() throws OrgTreeException {
        // rootNodeIds is assigned only at the end of parsingComplete, so a parse failure anywhere
        // leaves it null and init fails here.
        if (null == this.rootNodeIds) {
            throw new OrgTreeException(LogMessages.err_errorLoadingOrgTreeXmls);
        }
    }

    /** Parses ALL the orgtrees in a single thread. */
    public void parseXmlslUsingSingleThread(StringTokenizer orgTreePaths) {
        // Counted before the loop consumes the tokens, so the count covers all files for sizing
        // and the timing message.
        int orgTreesCount = orgTreePaths.countTokens();
        ArrayList<XmlOrgTreeParser> parsers = new ArrayList<XmlOrgTreeParser>(orgTreesCount);
        String currentOrgTreePath = null;
        try {
            long start = 0;
            if (logger.isLoggable(Level.FINE)) {
                start = System.currentTimeMillis();
            }
            while (orgTreePaths.hasMoreTokens()) {
                currentOrgTreePath = orgTreePaths.nextToken();
                // The first file that fails stops the loop. parsingComplete is then skipped and
                // the failure is logged here; init then throws because the node tables stay
                // unset.
                parsers.add(parse(currentOrgTreePath));
            }

            // Reached only when every file parsed, so the merged tables are never left with part
            // of a set of files.
            parsingComplete(parsers);

            if (logger.isLoggable(Level.FINE)) {
                long duration = System.currentTimeMillis() - start;
                long seconds = TimeUnit.MILLISECONDS.toSeconds(duration);
                logger.fine(MessageFormat
                        .format("Parsed {0} orgtree XML files in {1} seconds ({2} milliseconds)",
                                orgTreesCount, seconds, duration));
            }
        }
        catch (Exception e) {
            logger.log(Level.WARNING,
                    MessageFormat.format(LogMessages.err_errorParsinOrgTreeXml, currentOrgTreePath),
                    e);
        }
    }

    /** Parses ALL the orgtrees in one thread each. */
    public void parseXmlsUsingMultiThreads(StringTokenizer orgTreePaths) {
        // All tasks are created before any runs. The futures come back in task order, so parsers,
        // and root nodes before sorting, follow the order of the paths.
        int orgTreesCount = orgTreePaths.countTokens();
        ArrayList<XmlOrgTreeParserTask> tasks = new ArrayList<XmlOrgTreeParserTask>(orgTreesCount);
        while (orgTreePaths.hasMoreTokens()) {
            XmlOrgTreeParserTask task = new XmlOrgTreeParserTask(orgTreePaths.nextToken());
            tasks.add(task);
        }

        try {
            long start = 0;
            if (logger.isLoggable(Level.FINE)) {
                start = System.currentTimeMillis();
            }

            // Execute these concurrently
            ExecutorService pool = Executors.newFixedThreadPool(tasks.size());
            // invokeAll blocks until every task has finished or failed, so shutdown only releases
            // idle threads.
            List<Future<XmlOrgTreeParserTask>> futures = pool.invokeAll(tasks);
            pool.shutdown();

            ArrayList<XmlOrgTreeParser> parsers = new ArrayList<XmlOrgTreeParser>(orgTreesCount);
            for (Future<XmlOrgTreeParserTask> future : futures) {
                // If a task threw, get raises an ExecutionException here. That skips
                // parsingComplete and goes to the catch, which leaves rootNodeIds null.
                parsers.add(future.get().otp);
            }

            parsingComplete(parsers);

            if (logger.isLoggable(Level.FINE)) {
                long duration = System.currentTimeMillis() - start;
                long seconds = TimeUnit.MILLISECONDS.toSeconds(duration);
                logger.fine(MessageFormat
                        .format("Parsed {0} orgtree XML files in {1} seconds ({2} milliseconds)",
                                orgTreesCount, seconds, duration));
            }
        }
        catch (Exception e) {
            logger.log(Level.WARNING, LogMessages.err_errorLoadingOrgTreeXmls, e);
        }
    }

    /**
     * Carries its path in and its parser out, so the caller reads the result from the task the
     * future returns.
     */
    private class XmlOrgTreeParserTask implements Callable<XmlOrgTreeParserTask> {
        String path;
        XmlOrgTreeParser otp;

        XmlOrgTreeParserTask(String path) {
            this.path = path;
        }

        public XmlOrgTreeParserTask call() throws Exception {
            try {
                this.otp = parse(this.path);
                return this;
            }
            catch (Exception e) {
                logger.log(Level.WARNING, MessageFormat
                        .format(LogMessages.err_errorParsinOrgTreeXml, this.path));
                // Logs which file failed, then rethrows so the failure surfaces through
                // Future.get.
                throw e;
            }
        }
    }

    protected void parsingComplete(ArrayList<XmlOrgTreeParser> parsers) {
        // Collects one root per parser, in parser order, while merging each parser's tables.
        ArrayList<OrgNode> rootNodes = new ArrayList<OrgNode>(parsers.size());
        for (XmlOrgTreeParser parser : parsers) {
            // Get the root node.
            rootNodes.add(parser.getRootNode());
            // Add this parser's orgnodes to our node-caches.
            addOrgNodes(parser);
        }

        // Sort the root nodes
        Comparator<OrgNode> orgNodeComparator = this.orgNodeProvider.getOrgNodeComparator();
        // Root order is kept as parsed when the provider has no comparator or when noSort is true.
        if (null != orgNodeComparator) {
            if (!OrgTreeProps.getPropertyAsBoolean("noSort", false)) {
                // Sort the orgnodes using our comparator
                Collections.sort(rootNodes, orgNodeComparator);
            }
        }

        // Cache the root ids (in the same sorted order).
        this.rootNodeIds = new ArrayList<String>(rootNodes.size());
        // Root ids are stored instead of nodes; getRootNode looks each one up again in
        // orgNodesById.
        for (OrgNode rootNode : rootNodes) {
            this.rootNodeIds.add(rootNode.getId());
        }
    }

    protected void addOrgNodes(XmlOrgTreeParser parser) {
        Hashtable<String, OrgNode> nodesById = parser.getOrgNodesById();
        // The first parser's tables are adopted as they are and later ones are merged into them
        // with putAll. A key repeated across files is not rejected, unlike within one file: the
        // file parsed later wins.
        if (null == this.orgNodesById) {
            this.orgNodesById = nodesById;
        }
        else {
            this.orgNodesById.putAll(nodesById);
        }
        Hashtable<String, OrgNode> nodesByConactId = parser.getOrgNodesByContactId();
        if (null == this.orgNodesByContactId) {
            this.orgNodesByContactId = nodesByConactId;
        }
        else {
            this.orgNodesByContactId.putAll(nodesByConactId);
        }
    }

    protected XmlOrgTreeParser parse(String path) throws Exception {
        File file = new File(path);
        return parse(file);
    }

    protected XmlOrgTreeParser parse(File file) throws Exception {
        BufferedInputStream bis = null;
        try {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine(MessageFormat.format("Parsing orgtree XML file {0}",
                        file.getAbsolutePath()));
            }
            // Parsing finishes inside parser.parse before finally closes the stream; a failure
            // while closing is ignored.
            FileInputStream fis = new FileInputStream(file);
            bis = new BufferedInputStream(fis);
            InputSource is = XmlOrgTreeParser.getInputSource(bis, false);
            XmlOrgTreeParser parser = new XmlOrgTreeParser();
            parser.parse(is, file.getAbsolutePath());
            return parser;
        }
        finally {
            if (null != bis) {
                try {
                    bis.close();
                }
                catch (Exception e) {
                }
            }
        }
    }

    protected Hashtable<String, OrgNode> getOrgNodesById() {
        return this.orgNodesById;
    }

    protected Hashtable<String, OrgNode> getOrgNodesByContactId() {
        return this.orgNodesByContactId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public OrgNode getRootNode(String viewer) throws NamingException {
        // Defaults to shallow copies, so callers get nodes detached from the cached tree.
        return getRootNode(viewer, true);
    }

    public OrgNode getRootNode(String viewer, boolean shallow) throws NamingException {
        // Every root, or the display container holding it, is added under this node, which is what
        // the method returns.
        OrgNode containerGroupNode = OrgTreeSvcUtil.getContainerGroupNode();

        for (String rootNodeId : rootNodeIds) {
            OrgNode rootNode = orgNodesById.get(rootNodeId);
            if (logger.isLoggable(Level.FINE)) {
                logger.fine(MessageFormat.format("Creating root node for rootDn [{0}]",
                        rootNode.getId()));
            }

            // A root with a configured display container is placed inside that container instead
            // of directly under the container group node, and the rest of the loop is skipped for
            // it.
            String rootDnContainerId = OrgTreeProps.getRootDnContainer(rootNode.getId());
            if (null != rootDnContainerId) {
                // Get the pre-existing root dn container node
                OrgNode dispContainer = OrgTreeSvcUtil.getDisplayContainerGroupNode(
                        rootDnContainerId);
                if (shallow) {
                    dispContainer.addChild(rootNode.getShallowCopy());
                }
                else {
                    dispContainer.addChild(rootNode);
                }
                containerGroupNode.addChild(dispContainer);
                continue; // done for this root node
            }

            // Either add orgtree as child on container or add orgtree's children on container
            OrgNode orgNode = null;
            // In the shallow case orgNode keeps the copy so its children can be filled in below;
            // in the deep case it stays null.
            if (shallow) {
                orgNode = rootNode.getShallowCopy();
                containerGroupNode.addChild(orgNode);
            }
            else {
                containerGroupNode.addChild(rootNode);
            }

            // Only a root that is itself a display container group, and only in the shallow case,
            // has its children copied one level down, so its direct children show immediately.
            if (OrgTreeSvcUtil.isDisplayContainerGroupNode(rootNode)) {
                if (null != orgNode) {
                    // orgnode is the shallow copy clone of rootnode
                    OrgNode[] children = rootNode.getChildren();
                    for (int i = 0; i < children.length; i++) {
                        orgNode.addChild(children[i].getShallowCopy());
                    }
                }
            }
        }
        return containerGroupNode;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<OrgNode> getChildren(String viewer, String dn)
            throws NamingException, OrgTreeException {
        // The empty result is only used when dn exists but has no children; an unknown dn throws
        // instead.
        List<OrgNode> orgNodes = EMPTY_ORG_NODES;
        OrgNode orgNode = orgNodesById.get(dn);
        if (null != orgNode) {
            OrgNode[] childNodes = orgNode.getChildrenShallowCopy();
            if (childNodes.length > 0) {
                orgNodes = new ArrayList<OrgNode>(childNodes.length);
                for (int i = 0; i < childNodes.length; i++) {
                    OrgNode childNode = childNodes[i];
                    // Each child is checked separately for this viewer. For example, 3 children
                    // with one excluded return 2.
                    boolean excluded = this.orgNodeProvider.exclude(viewer, childNode.getId(), null);
                    if (!excluded) {
                        orgNodes.add(childNode);
                    }
                    else {
                        if (logger.isLoggable(Level.FINE)) {
                            logger.fine(MessageFormat.format("Skipping excluded child OrgNode {0} ",
                                    childNode.getId()));
                        }
                    }
                }
            }

            // Sorting is skipped for empty results, when noSort is true, or when the provider
            // supplies no comparator.
            if (orgNodes.size() > 0) {
                if (!OrgTreeProps.getPropertyAsBoolean("noSort", false)) {
                    // Get the OrgNodprovider to return its sorter and sort the result
                    Comparator<OrgNode> orgNodeComparator = this.orgNodeProvider
                            .getOrgNodeComparator();
                    if (null != orgNodeComparator) {
                        // Sort the orgnodes using our comparator
                        Collections.sort(orgNodes, orgNodeComparator);
                    }
                }
            }
        }
        else {
            throw new OrgTreeException(MessageFormat
                    .format(LogMessages.err_noOrgNodeFoundForDn, dn));
        }
        return orgNodes;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public OrgNode getPathToContact(String viewer, String contactId)
            throws NamingException, OrgTreeException {
        OrgNode pathToContactNode = null;
        // Only nodes indexed by contact id can be found; a type 1 node parsed without a contact id
        // makes this lookup fail.
        OrgNode contactOrgNode = orgNodesByContactId.get(contactId);
        if (null != contactOrgNode) {
            String contactDn = contactOrgNode.getId();
            boolean excluded = this.orgNodeProvider.exclude(viewer, contactDn, null);
            if (!excluded) {
                // Get the ancestry
                // Traverse the ancestry until we reach the container group node
                // Don't include anything below the container group node
                pathToContactNode = contactOrgNode.getShallowCopy();
                // child always points at the top of the chain built so far, so each new parent
                // copy adopts the whole chain beneath it.
                OrgNode child = pathToContactNode;
                OrgNode shallowParentCopy = null;
                OrgNode parentNode = null;
                OrgNode currentNode = contactOrgNode;
                // Climbs real parents from the cached tree while building detached copies. For
                // example, contact C under B under container group A gives the chain B' to C'; A
                // is not copied. The method returns C', the bottom of that chain.
                while (null != (parentNode = currentNode.getParent())) {
                    String parentDn = parentNode.getId();
                    excluded = this.orgNodeProvider.exclude(viewer, parentDn, null);
                    if (!excluded) {
                        if (OrgTreeSvcUtil.isContainerGroupNode(parentNode)) {
                            // Don't include anything below the container group node
                            break;
                        }
                        else {
                            shallowParentCopy = parentNode.getShallowCopy();
                            shallowParentCopy.addChild(child);
                            child = shallowParentCopy;
                            currentNode = parentNode;
                        }
                    }
                    else {
                        String msg = MessageFormat
                                .format(LogMessages.warn_orgTreePathReqIncludesExcludedName,
                                        parentDn);
                        // An excluded ancestor fails the whole request rather than cutting the
                        // path short.
                        throw new OrgTreeException(msg);
                    }
                }
            }
            else {
                String msg = MessageFormat.format(
                        LogMessages.warn_orgTreePathReqForExcludedNameFailed, contactId, contactDn);
                throw new OrgTreeException(msg);
            }
        }
        else {
            throw new OrgTreeException(MessageFormat
                    .format(LogMessages.err_noOrgNodeFoundForContactId, contactId));
        }

        return pathToContactNode;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void walkOrgTree(String viewer, String dn, OrgTreeWalkerHandler orgTreeWalkerHandler,
            List<SearchResultError> errorSearchResults) throws NamingException, OrgTreeException {
        // dn may name any node, not just a root; the walk covers that node's subtree.
        OrgNode rootNode = orgNodesById.get(dn);
        if (null != rootNode) {
            orgTreeWalkerHandler.handleRootNode(rootNode);
            // The walk helper increments before use, so the starting node is reported at level 1
            // and its children at level 2.
            int level = 0;
            this.walkOrgTree(viewer, rootNode, orgTreeWalkerHandler, level);
            orgTreeWalkerHandler.handleOrgTreeWalkComplete();
        }
        else {
            throw new OrgTreeException(MessageFormat
                    .format(LogMessages.err_noOrgNodeFoundForDn, dn));
        }
    }

    private void walkOrgTree(String viewer, OrgNode orgNode,
            OrgTreeWalkerHandler orgTreeWalkerHandler, int level) {
        level++; // Increase
        OrgNode[] children = orgNode.getChildren();
        ArrayList<OrgNode> orgNodeChildren = new ArrayList<OrgNode>(children.length);
        // An excluded child is dropped together with its whole subtree, since the recursion below
        // only visits kept children.
        for (OrgNode child : children) {
            boolean excluded = this.orgNodeProvider.exclude(viewer, child.getId(), null);
            if (!excluded) {
                orgNodeChildren.add(child);
            }
            else {
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine(MessageFormat.format("Orgtree walk skipping excluded child OrgNode {0} ",
                            child.getId()));
                }
            }
        }
        // Pre-order: a node is reported with its kept children before any of them is walked.
        orgTreeWalkerHandler.handleOrgNode(orgNode, orgNodeChildren, level);
        for (OrgNode child : orgNodeChildren) {
            this.walkOrgTree(viewer, child, orgTreeWalkerHandler, level);
        }
        level--; // Decrease.
    }
}
