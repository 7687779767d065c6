package com.ibm.commons.xml;

/**
 * How a document is written: indented or compact, with or without the XML declaration.
 */
public class Format {

    /** Indented, with the XML declaration. */
    public static final Format defaultFormat = new Format(false, true);
    /** Compact, without the XML declaration: the text as it is kept. */
    public static final Format serializationFormat = new Format(true, false);

    /**
     * Final, so the shared instances above never change once handed out.
     */
    private final boolean compact;
    private final boolean xmlDecl;

    /**
     * Argument order is compact first, then xmlDecl: defaultFormat passes (false, true).
     */
    public Format(boolean compact, boolean xmlDecl) {
        this.compact = compact;
        this.xmlDecl = xmlDecl;
    }

    public boolean isCompact() {
        return compact;
    }

    public boolean isXmlDecl() {
        return xmlDecl;
    }
}
