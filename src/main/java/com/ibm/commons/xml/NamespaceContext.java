package com.ibm.commons.xml;

import java.util.Iterator;

/**
 * The prefixes that XPath expressions use and the namespaces they stand for.
 */
public interface NamespaceContext extends javax.xml.namespace.NamespaceContext {

    /** All the prefixes known to this context. */
    Iterator getPrefixes();
}
