package com.ibm.xsp.page.translator;

/** 
 * Defines constants (int values) used as various Line.type variables.
 */
public class Type {

    /**
     * Values identify a line's section in generated source. They must stay distinct across all
     * groups, since templates locate insertion points by type.
     */
    public static final int COMMENT = 1; // single line comment
    public static final int PACKAGE = 2;
    public static final int IMPORT = 3; // import in package & imports section
    public static final int WHITE = 4;

    public static final int CONTENT = 5;
    public static final int CLOSE_MTD = 6;
    public static final int CLASS_VARIABLES = 7;
    public static final int STATIC_BLOCK = 8;
    public static final int CLOSE_CLASS = 9;

    //Constants used by CompiledDispatcherTemplate
    public static final int M_CREATE_PAGE = 20;
    public static final int DISPATCHER_CONSTRUCTOR = 21;
    public static final int DISPATCHER_DECL = 22;
    public static final int END_DISPATCHER_FIELDS = 23; // marker for class fields in dispatcher.
    public static final int M_IS_CUSTOM_CONTROL = 24;
    public static final int M_GET_LIBRARY_TAG_VERSION = 25;
    public static final int V_LIBRARY_VERSIONS = 26;

    //Constants used by CompiledPageTemplate
    public static final int PAGE_DECL = 30;
    public static final int V_INFOS = 31;
    public static final int V_LOCALE_STRS = 32;
    public static final int PAGE_CONSTRUCTOR = 33;
    public static final int M_ROOT_PROPS = 34;
    public static final int M_SWITCH = 35;
    public static final int M_FOR_ID = 36;
    public static final int M_CREATE = 37;
}
