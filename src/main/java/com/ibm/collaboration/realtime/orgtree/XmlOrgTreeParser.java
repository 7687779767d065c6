/*
 * Builds an in-memory tree of org nodes from orgtree XML with a SAX handler, and indexes every
 * node by id and by contact id while it reads. Each orgNode element becomes a node built from its
 * attributes. The node is checked against both indexes and then attached to the node that encloses
 * it. parentStack and level hold the chain of open orgNode elements between the startElement and
 * endElement callbacks. Use one instance for one document, then read the root and the two tables
 * through the getters.
 */
package com.ibm.collaboration.realtime.orgtree;

import com.ibm.collaboration.realtime.orgtree.strings.LogMessages;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlOrgTreeParser extends DefaultHandler {

    public static final String ORGNODES = "orgNodes";
    /**
     * Only elements whose qualified name equals this value are handled; every other element, and
     * all text, is ignored.
     */
    public static final String ORGNODE = "orgNode";

    private static final Logger logger = Logger.getLogger(XmlOrgTreeParser.class.getPackage().getName());

    /**
     * Set from the first orgNode met, which is the outermost one; any later top-level orgNode
     * sibling is indexed but never becomes the root.
     */
    private OrgNode rootNode;
    private Hashtable<String, OrgNode> orgNodesById;
    private Hashtable<String, OrgNode> orgNodesByContactId;
    /**
     * Index i holds the open orgNode at depth i, so the parent of a new node sits at index level -
     * 1.
     */
    private ArrayList<OrgNode> parentStack;
    /**
     * Number of orgNode elements open at this point: zero before the first start tag and after its
     * matching end tag.
     */
    private int level;

    public XmlOrgTreeParser() {
        super();
        this.orgNodesById = new Hashtable<String, OrgNode>();
        this.orgNodesByContactId = new Hashtable<String, OrgNode>();
        this.parentStack = new ArrayList<OrgNode>();
        this.level = 0;
    }

    /** Returns the root node of the parsed orgtree. */
    public OrgNode getRootNode() {
        return this.rootNode;
    }

    /** Returns the hash table of {@link OrgNode OrgNodes} by dn. */
    public Hashtable<String, OrgNode> getOrgNodesById() {
        return this.orgNodesById;
    }

    /** Returns the hash table of {@link OrgNode OrgNodes} by contact id. */
    public Hashtable<String, OrgNode> getOrgNodesByContactId() {
        return this.orgNodesByContactId;
    }

    /** Parses the specified <code>InputSource</code>. */
    public void parse(InputSource is) throws Exception {
        parse(is, null);
    }

    /** Parses the specified <code>InputSource</code>. */
    public void parse(InputSource is, String logName) throws Exception {
        logger.log(Level.FINE, "Parsing orgtree XML");
        long start = 0;
        if (logger.isLoggable(Level.FINE)) {
            start = System.currentTimeMillis();
        }

        SAXParserFactory spf = SAXParserFactory.newInstance();
        // Namespace awareness lets getLocalName strip the prefix from the la: attributes copied in
        // getOrgNode.
        spf.setNamespaceAware(true);
        // Do not resolve external entities or DTDs
        spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        SAXParser saxParser = spf.newSAXParser();
        saxParser.parse(is, this);

        // The start time is only taken when FINE is enabled, so the duration is used under the
        // same check. The seconds are truncated: 1500 ms is logged as 1 second.
        if (logger.isLoggable(Level.FINE) && null != logName) {
            long duration = System.currentTimeMillis() - start;
            long seconds = TimeUnit.MILLISECONDS.toSeconds(duration);
            logger.fine(MessageFormat.format(
                    "Parsed orgtree XML [{0}] containing {1} org nodes in {2} seconds", logName,
                    this.orgNodesById.size(), seconds));
        }
    }

    /** SAX method. */
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        if (qName.equals(ORGNODE)) {
            OrgNode orgNode = getOrgNode(attributes);
            cacheById(orgNode);
            cacheByContactId(orgNode);
            if (null == this.rootNode) {
                this.rootNode = orgNode;
            }
            // Adds the node as a child only when an enclosing orgNode is open. For the outermost
            // node both the stack and level are 0, so it gets no parent.
            if (parentStack.size() > 0 && parentStack.size() > (level - 1)) {
                OrgNode parent = parentStack.get(level - 1);
                parent.addChild(orgNode);
            }
            // Push this node as the parent of nested nodes
            if (parentStack.size() == level) {
                // Only pushed when the stack depth equals the current level, which keeps a stack
                // index equal to nesting depth; level then counts this node as open.
                parentStack.add(level, orgNode);
            }
            level++;
        }
    }

    /**
     * Ids must be unique within one document. A repeat throws an unchecked exception that escapes
     * the SAX parse and aborts the whole file. Hashtable also rejects a null id, so every orgNode
     * needs an id attribute.
     */
    private void cacheById(OrgNode orgNode) {
        // Cache by dn
        OrgNode existing = this.orgNodesById.get(orgNode.getId());
        if (null != existing) {
            String msg = MessageFormat.format(LogMessages.err_foundOverlappingOrgNodeDnsInXmlOrgTree,
                    orgNode.getId());
            throw new IllegalStateException(msg);
        }
        this.orgNodesById.put(orgNode.getId(), orgNode);
    }

    private void cacheByContactId(OrgNode orgNode) {
        // Contact id is optional for nodes of type 1
        String orgNodeContactId = orgNode.getContactId();
        // Only type 1 nodes may lack a contact id. For example, a type 1 node with cid="  " is
        // skipped, but a type 2 node with no cid reaches a Hashtable lookup with a null key, which
        // throws.
        if (1 == orgNode.getType()
                && (null == orgNodeContactId || orgNodeContactId.trim().equals(""))) {
            // Don't cache nodes that don't have contact ids
            return;
        }

        // Cache by contact id
        OrgNode existing = this.orgNodesByContactId.get(orgNode.getContactId());
        // As with ids, a contact id shared by two nodes fails the parse; the message names the
        // second node's id.
        if (null != existing) {
            String msg = MessageFormat.format(
                    LogMessages.err_foundOverlappingOrgNodesContactIdsXmlOrgTree, orgNode.getId());
            throw new IllegalStateException(msg);
        }
        this.orgNodesByContactId.put(orgNode.getContactId(), orgNode);
    }

    /** SAX method. */
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (qName.equals(ORGNODE)) {
            level--;
            // The node leaving the stack is the one this end tag closes. Once its children have
            // been read, isParent is forced to true if any were attached, overriding whatever the
            // attribute said.
            OrgNode orgNode = parentStack.remove(level);
            if (orgNode.hasChildren()) {
                orgNode.setAttribute("isParent", Boolean.TRUE.toString());
            }
        }
    }

    /** SAX method. */
    public void characters(char[] ch, int start, int length) throws SAXException {
    }

    private OrgNode getOrgNode(Attributes attribs) {
        String id = attribs.getValue("id");
        String contactId = attribs.getValue("cid");
        // A cid of the literal placeholder ${id} means the contact id is the node id itself.
        if ("${id}".equals(contactId)) {
            contactId = id;
        }

        String name = attribs.getValue("name");

        // The type attribute is required and must be an integer; a missing or non-numeric value
        // throws and aborts the parse.
        int type = Integer.parseInt(attribs.getValue("type"));

        OrgNode node = new OrgNodeImpl(id, type, name);
        node.setContactId(contactId);

        String isParent = attribs.getValue("isParent");
        if (null != isParent && isParent.trim().length() > 0) {
            // Boolean.valueOf turns anything but a case-insensitive "true" into "false". For
            // example, "Yes" or " true" (with a leading space) is stored as "false".
            node.setAttribute("isParent",
                    Boolean.valueOf(isParent).toString());
        }
        String groupType = attribs.getValue("groupType");
        if (null != groupType && groupType.trim().length() > 0) {
            node.setAttribute("groupType", groupType);
        }
        String retChildren = attribs.getValue("retChildren");
        if (null != retChildren && retChildren.trim().length() > 0) {
            node.setAttribute("retChildren", retChildren);
        }
        String cacheTime = attribs.getValue("cacheTime");
        if (null != cacheTime && cacheTime.trim().length() > 0) {
            node.setAttribute("cacheTime", cacheTime);
        }
        String expanded = attribs.getValue("expanded");
        if (null != expanded && expanded.trim().length() > 0) {
            node.setAttribute("expanded",
                    Boolean.valueOf(expanded).toString());
        }

        // Set 'other' attributes
        for (int i = 0; i < attribs.getLength(); i++) {
            String qName = attribs.getQName(i);
            // The prefix is matched on the qualified name as written, not on a namespace URI. An
            // attribute la:title="Lead" is stored as title=Lead.
            if (qName.startsWith("la:")) {
                node.setAttribute(attribs.getLocalName(i), attribs.getValue(i));
            }
        }

        return node;
    }

    /*
     * for quick test
     */
    public static void main(String[] args) {
        // Parses one local file as UTF-8 for a manual check. On failure only a warning naming the
        // path is logged, and the stream is closed in finally.
        String path = "C:/uim/projects/orgtree/xml/uid=000000001,c=us,ou=people,o=corp.example_1311795175617.xml";
        BufferedInputStream bis = null;
        try {
            File file = new File(path);
            FileInputStream fis = new FileInputStream(file);
            bis = new BufferedInputStream(fis);
            InputStreamReader isr = new InputStreamReader(bis, "UTF8");

            InputSource inputSource = new InputSource(isr);

            XmlOrgTreeParser parser = new XmlOrgTreeParser();
            parser.parse(inputSource, path);
        }
        catch (Exception e) {
            if (logger.isLoggable(Level.WARNING)) {
                logger.warning(MessageFormat.format("Exception parsing orgtree XML file {0}", path));
            }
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

    /*
     * Convenience method to get an InputSource for the specified InputStream.
     */
    public static InputSource getInputSource(InputStream is, boolean isXML) {
        // Decodes the stream as UTF-8 through a reader.
        InputSource is2 = null;
        try {
            // Use UTF8.
            InputStreamReader isr = new InputStreamReader(is, "UTF8");
            is2 = new InputSource(isr);
        }
        catch (UnsupportedEncodingException e) {
            // Couldn't find UTF8 for some reason.
            logger.log(Level.WARNING, e.getMessage(), e);
            // Without a UTF-8 reader the raw byte stream is handed over, and the SAX parser picks
            // the encoding from the document itself.
            is2 = new InputSource(is);
        }
        return is2;
    }
}
