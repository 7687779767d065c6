package com.ibm.xsp.application;

/**
 * Keys and default values for application properties; all values are strings and callers parse
 * them to the type they need.
 */
public interface XspPropertyConstants {
    // ------------------------------
    // Error page options
    // ------------------------------
    // Custom URL for specifying error page
    public String ERROR_PAGE = "xsp.error.page"; //$NON-NLS-1$
    // Boolean for setting default error page
    public String DEFAULT_ERROR_PAGE = "xsp.error.page.default"; //$NON-NLS-1$
    /**
     * Default for DEFAULT_ERROR_PAGE; "false" leaves the default error page off unless the
     * property sets it.
     */
    public String DEFAULT_ERROR_PAGE_DEFVAL = "false";
    // ------------------------------
    // Theme options
    // ------------------------------
    // Default theme
    public String DB_THEME = "xsp.theme"; //$NON-NLS-1$
    /**
     * Per-client theme keys; DB_THEME names the default theme and these two name the Notes and web
     * variants.
     */
    public String DB_THEME_NOTES = "xsp.theme.notes"; //$NON-NLS-1$
    public String DB_THEME_WEB = "xsp.theme.web"; //$NON-NLS-1$
    /**
     * Built-in theme names, the web one for browsers and the notes one for the Notes client.
     */
    public String DB_THEME_WEBSTANDARD_DEFVAL = "webstandard"; //$NON-NLS-1$
    public String DB_THEME_NOTES_DEFVAL = "notes"; //$NON-NLS-1$
    // Default mobile theme
    public String DB_MOBILE_THEME = "xsp.theme.mobile"; //$NON-NLS-1$
    /**
     * Per-platform mobile theme keys, alongside the general DB_MOBILE_THEME.
     */
    public String DB_MOBILE_THEME_IOS = "xsp.theme.mobile.iphone"; //$NON-NLS-1$
    public String DB_MOBILE_THEME_ANDROID = "xsp.theme.mobile.android"; //$NON-NLS-1$
    // Mobile theme debug
    public String DB_MOBILE_DEBUG_USER_AGENT = "xsp.theme.mobile.debug.userAgent"; //$NON-NLS-1$
    // ------------------------------
    // Timeout options
    // ------------------------------
    // the timeout of the application bean
    public String APP_TIMEOUT = "xsp.application.timeout"; //$NON-NLS-1$
    /**
     * Both timeout defaults are the string "30"; the unit is not stated here, and callers must
     * parse the number.
     */
    public String APP_TIMEOUT_DEFVAL = "30"; //$NON-NLS-1$
    // timeout of sessions
    public String SESSION_TIMEOUT = "xsp.session.timeout"; //$NON-NLS-1$
    public String SESSION_TIMEOUT_DEFVAL = "30"; //$NON-NLS-1$
    // ------------------------------
    // File upload options
    // ------------------------------
    // maximum file upload size
    public String FILE_UPLOAD_MAXSIZE = "xsp.upload.maximumsize"; //$NON-NLS-1$
    /**
     * Default maximum upload size as a numeric string, "1024"; the unit is not stated here.
     */
    public String FILE_UPLOAD_MAXSIZE_DEFVAL = "1024"; //$NON-NLS-1$
    // file upload directory
    public String FILE_UPLOAD_DIRECTORY = "xsp.upload.directory"; //$NON-NLS-1$
    // ------------------------------
    // Page encoding options
    // ------------------------------
    // force the client page to be output to a specified encoding
    public String PAGE_ENCODING = "xsp.html.page.encoding"; //$NON-NLS-1$
    /**
     * Encoding used when PAGE_ENCODING is not set.
     */
    public String PAGE_ENCODING_DEFVAL = "utf-8"; //$NON-NLS-1$
    // Gzip compression options
    public String PAGE_COMPRESS = "xsp.compress.mode"; //$NON-NLS-1$
    /**
     * Accepted values of PAGE_COMPRESS; "gzip" is the default and "gzip-nolength" is the gzip
     * variant for responses sent without a declared length.
     */
    public String PAGE_COMPRESS_NONEVAL = "none"; //$NON-NLS-1$
    public String PAGE_COMPRESS_DEFVAL = "gzip"; //$NON-NLS-1$
    public String PAGE_COMPRESS_ZIPNOLENVAL = "gzip-nolength"; //$NON-NLS-1$
    // ------------------------------
    // Client side js form validation option
    // ------------------------------
    public String CLIENT_VALIDATE = "xsp.client.validation"; //$NON-NLS-1$
    /**
     * Client-side validation is on unless the property is set to "false".
     */
    public String CLIENT_VALIDATE_DEFVAL = "true"; //$NON-NLS-1$
    // ------------------------------
    // User timezone options
    // ------------------------------
    // user timezone
    public String USER_TIMEZONE = "xsp.user.timezone"; //$NON-NLS-1$
    /**
     * Per-user timezone handling is off by default.
     */
    public String USER_TIMEZONE_DEFVAL = "false"; //$NON-NLS-1$
    // ------------------------------
    // Cache sizes for scripts
    // ------------------------------
    public String JSCRIPT_CACHESIZE = "ibm.jscript.cachesize"; //$NON-NLS-1$
    /**
     * Both script caches default to "400" entries as a string, parsed by the caller.
     */
    public String JSCRIPT_CACHESIZE_DEFVAL = "400"; //$NON-NLS-1$
    public String XPATH_CACHESIZE = "ibm.xpath.cachesize"; //$NON-NLS-1$
    public String XPATH_CACHESIZE_DEFVAL = "400"; //$NON-NLS-1$
    // ------------------------------
    // Persistence mode
    // ------------------------------
    // The way that XPages stores its viewstate
    public String XSP_PERSISTENCE_MODE = "xsp.persistence.mode"; //$NON-NLS-1$
    /**
     * The basic persistence mode value, "basic", matched by exact comparison.
     */
    public String XSP_PERSISTENCE_BASIC = "basic"; //$NON-NLS-1$
    /**
     * "file" and "fileex" are the file-based persistence modes, distinct from basic.
     */
    public String XSP_PERSISTENCE_FILE = "file"; //$NON-NLS-1$
    public String XSP_PERSISTENCE_FILEEX = "fileex"; //$NON-NLS-1$
    // to compress (gzip) the data in the viewstate
    public String XSP_PERSISTENCE_GZIP = "xsp.persistence.file.gzip"; //$NON-NLS-1$
    // ------------------------------
    // XSP link rendering options
    // ------------------------------
    public String XSP_DEFAULT_LINK_TARGET = "defaultLinkTarget"; //$NON-NLS-1$
    /**
     * Standard HTML target names, used as values for the default link target.
     */
    public String XSP_LINK_TARGET_SAME_VAL = "_self"; //$NON-NLS-1$
    public String XSP_LINK_TARGET_NEW_WINDOW = "_blank"; //$NON-NLS-1$
    public String XSP_LINK_TARGET_PARENT = "_parent"; //$NON-NLS-1$
    public String XSP_LINK_TARGET_TOP = "_top"; //$NON-NLS-1$
    /**
     * Application-level key for the default target; XSP_DEFAULT_LINK_TARGET above is the bare
     * attribute name without the xsp prefix.
     */
    public String XSP_APP_DEFAULT_LINK_TARGET = "xsp.default.link.target"; //$NON-NLS-1$
    // XSP_SAVE_LINKS expects either UseNotes or UseWeb
    public String XSP_SAVE_LINKS = "xsp.save.links"; //$NON-NLS-1$
    /**
     * The only two values XSP_SAVE_LINKS accepts; matching is by these exact strings.
     */
    public String XSP_SAVE_USE_NOTES = "UseNotes";
    public String XSP_SAVE_USE_WEB = "UseWeb";
    
    // Partial update timeout
    public String XSP_PARTIAL_UPDATE_TIMEOUT = "xsp.partial.update.timeout"; //$NON-NLS-1$
    
    // Library dependencies
    public String XSP_LIBRARY_DEPENDENCIES = "xsp.library.depends";
    // ------------------------------
    // Version levels
    // ------------------------------
    // Version-related properties
    public String XSP_MINIMUM_VERSION_LEVEL = "xsp.min.version"; //$NON-NLS-1$
    /**
     * Together with XSP_MINIMUM_VERSION_LEVEL, these control which version level of behaviour the
     * application uses.
     */
    public String XSP_AUTO_UPGRADE_VERSION = "xsp.auto.upgrade.version"; //$NON-NLS-1$
    
    // This should be set to true when a page is to be rendered
    // in its entirety as the response to an AJAX request.
    public String XSP_AJAX_WHOLE_TREE_RENDER = "xsp.ajax.renderwholetree"; //$NON-NLS-1$
    /**
     * Whole-tree rendering of AJAX responses is off unless set.
     */
    public String WHOLE_TREE_RENDER_DEFVAL = "false";
    
    // Aggregate (concatenate) the JS and CSS resources on the
    // client side.
    public String XSP_AGGREGATE_RESOURCES = "xsp.resources.aggregate"; //$NON-NLS-1$
    /**
     * Two defaults exist for aggregation: "false" and the newer "true" in
     * XSP_AGGREGATE_RESOURCE_DEFNEWVAL; which one applies depends on the caller.
     */
    public String XSP_AGGREGATE_RESOURCE_DEFVAL = "false";
    // Newer default value for resource aggregation
    public String XSP_AGGREGATE_RESOURCE_DEFNEWVAL = "true";
    
    // An explicit DOCTYPE
    public String XSP_HTML_DOCTYPE = "xsp.html.doctype"; //$NON-NLS-1$
    
    // Use uncompressed DOJO
    public String XSP_USE_UNCOMPRESSED_DOJO = "xsp.client.resources.uncompressed"; //$NON-NLS-1$
    
    // Prevent layering of dojo
    public String XSP_PREVENT_LAYER = "xsp.client.script.xspClient.preventLayer"; //$NON-NLS-1$
    
    // Search bot ID's
    public String XSP_SEARCH_BOT_ID_LIST = "xsp.search.bot.id.list"; //$NON-NLS-1$
    
    // Domino view navigator
    public String XSP_DOMINO_VIEW_NAVIGATOR = "xsp.domino.view.navigator"; //$NON-NLS-1$
    
    // Domino document encryption
    public String XSP_DOMINO_DOCUMENT_ENCRYPTION = "xsp.domino.document.encryption"; //$NON-NLS-1$
    
    // Dojo configuration
    public String XSP_DOJO_CONFIG = "xsp.client.script.dojo.djConfig"; //$NON-NLS-1$
    
    // Client-side library - dojo
    public String XSP_CLIENT_DOJO_VSN = "xsp.client.script.dojo.version"; //$NON-NLS-1$
    
    // Expiry date (all pages)
    public String XSP_EXPIRES_GLOBAL = "xsp.expires.global"; //$NON-NLS-1$
    
    // HTML Preferred Content Type
    public String XSP_HTML_PREFERRED_CT = "xsp.html.preferredcontenttypexhtml"; //$NON-NLS-1$
    
    // HtmlFilter ACF file
    public String XSP_HTMLFILTER_ACF = "xsp.htmlfilter.acf.config"; //$NON-NLS-1$
    
    // Persistence file locations and names
    public String XSP_PERS_DIR_XSPPERS = "xsp.persistence.dir.xsppers"; //$NON-NLS-1$
    /**
     * Directory keys for persisted state and uploads, alongside xsppers.
     */
    public String XSP_PERS_DIR_XSPSTATE = "xsp.persistence.dir.xspstate"; //$NON-NLS-1$
    /**
     * Keep in step with FILE_UPLOAD_DIRECTORY when changing upload locations.
     */
    public String XSP_PERS_DIR_XSPUPLOAD = "xsp.persistence.dir.xspupload"; //$NON-NLS-1$
    
    // Persistence CSS compression
    public String XSP_PERS_COMPRESS_CSS = "xsp.client.resources.uncompressed"; //$NON-NLS-1$
    
    // Persistence JS discard
    public String XSP_PERS_DISCARDJS = "xsp.persistence.discardjs"; //$NON-NLS-1$
    
    // Persistence file async
    public String XSP_PERS_FILE_ASYNC = "xsp.persistence.file.async"; //$NON-NLS-1$
    
    // Persistence file view max
    public String XSP_PERS_FILE_MAXVIEWS = "xsp.persistence.file.maxviews"; //$NON-NLS-1$
    
    // Persistence tree view max
    public String XSP_PERS_TREE_MAXVIEWS = "xsp.persistence.tree.maxviews"; //$NON-NLS-1$
    
    // Persistence view state mode
    public String XSP_PERS_VIEWSTATE = "xsp.persistence.viewstate"; //$NON-NLS-1$
    
    // Redirect
    public String XSP_REDIRECT = "xsp.redirect"; //$NON-NLS-1$
    
    // Context Repeat Allow Zero Rows per Page
    public String XSP_REPEAT_ALLOWZERO = "xsp.repeat.allowZeroRowsPerPage"; //$NON-NLS-1$
    
    // RichText HTML Filter
    public String XSP_RT_DEF_HTMLFILTER = "xsp.richtext.default.htmlfilter"; //$NON-NLS-1$
    /**
     * The "in" variant sits beside the default rich-text filter key and is kept separate from it.
     */
    public String XSP_RT_DEF_HTMLFILTERIN = "xsp.richtext.default.htmlfilterin"; //$NON-NLS-1$
    
    // HTTP Session transient
    public String XSP_SESSION_TRANSIENT = "xsp.session.transient"; //$NON-NLS-1$
    
    // Prevent Composite Data Styles
    public String XSP_THEME_NOCOMPDS = "xsp.theme.preventCompositeDataStyles"; //$NON-NLS-1$
    
    // User Timezone Round Trip
    public String XSP_USER_TZ_RT = "xsp.user.timezone.roundtrip"; //$NON-NLS-1$
    
    // onchange trigger for radio buttons and checkboxes in IE
    public String XSP_RADIO_ONCHANGE_TRIGGER = "xsp.client.script.radioCheckbox.ie.onchange.trigger"; //$NON-NLS-1$
    /**
     * Accepted values of XSP_RADIO_ONCHANGE_TRIGGER.
     */
    public String XSP_RADIO_ONCHANGE_TRIGGER_LATE_ONBLUR = "late-onblur";
    public String XSP_RADIO_ONCHANGE_TRIGGER_EARLY_ONCLICK = "early-onclick"; //$NON-NLS-1$
    
    // Mobile Theme
    public String XSP_MOBILE_THEME = "xsp.theme.mobile.pagePrefix"; //$NON-NLS-1$
    
    // Meta Content-Type
    public String XSP_HTML_METACONTENT = "xsp.html.meta.contenttype";
    
    //AttachmentMimeFormat
    public String XSP_RICHTEXT_ATTACHMENTS_FORMAT_MIME = "xsp.richtext.attachments.format.mime"; //$NON-NLS-1$
   
    // Revert attachments of MIME rich text documents
    public String XSP_RICHTEXT_DOCUMENT_MIME_REVERT_ATTACHMENTS = "xsp.richtext.document.mime.revert.attachments"; //$NON-NLS-1$
    
    // Progressive enhancement
    // Values: enable, disable, auto
    public String XSP_PROGRESSIVE_ENHANCEMENT = "xsp.progressive.enhancement"; //$NON-NLS-1$
    /**
     * Accepted values of XSP_PROGRESSIVE_ENHANCEMENT, as listed above.
     */
    public String XSP_PROGRESSIVE_ENHANCEMENT_ENABLE = "enable"; //$NON-NLS-1$
    public String XSP_PROGRESSIVE_ENHANCEMENT_DISABLE = "disable"; //$NON-NLS-1$
    public String XSP_PROGRESSIVE_ENHANCEMENT_AUTO = "auto"; //$NON-NLS-1$
}
