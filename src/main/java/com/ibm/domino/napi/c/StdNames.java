package com.ibm.domino.napi.c;

/**
 * A collection of standard NSF item names.
 * 
 */
public interface StdNames {

	/**
	 * Prefix, not a full item name.
	 */
	public final static String INFOBOX_CLASSNAME     	= "ibw:";

	public final static String FIELD_TITLE             	= "$TITLE";             /* Document title */
	public final static String FIELD_FORM              	= "Form";               /* Name of document form */
	public final static String FIELD_TYPE_TYPE         	= "Type";               /* Document or View or TemporaryForm or WorkspacePage or IsTemplate or TemporaryPreformedView */
	public final static String FIELD_LINK              	= "$REF";               /* Link to document, view, etc. */
	public final static String FIELD_UPDATED_BY        	= "$UpdatedBy";         /* LIst of users who edited the document + ID of servers IDs for new replicas */
	public final static String FIELD_NAMELIST          	= "$NameList";          /* Names for DocWF */
	/**
	 * A view uses this or FIELD_UNAME for its alternate name.
	 */
	public final static String FIELD_NAMED             	= "$Name";              /* Views can have either a name or an alias */
	public final static String FIELD_URL               	= "URL";                /* URL for bookmarks items */
	public final static String FIELD_UNAME             	= "$UName";             /* Alternate view/folder name */
	public final static String FIELD_CREATED           	= "$Created";           /* Document creation date */
	public final static String FIELD_NAVIGATE_URL      	= "$NavigateToURL";	/* Frameset URL to database */
	public final static String FIELD_RELOAD_REFRESH    	= "$ReloadRefresh";	/* Reload frameset on refresh */
	public final static String DESIGN_CLASS            	= "$Class";             /* Type of design document */
	/**
	 * Same text as DBDIR_MODIFIED_ITEM; the two names refer to the same item.
	 */
	public final static String DESIGN_MODIFIED         	= "$Modified";          /* Date of last modification */
	public final static String DESIGN_COMMENT          	= "$Comment";           /* Comment associated with design document */
	public final static String DESIGN_READERS          	= "$Readers";           /* Reader names */
	public final static String FIELD_ANONYMOUS         	= "$Anonymous";         /* Flag for anonymous fields */
	public final static String DESIGN_UPDATERS         	= "$Updaters";          /* Updater names */
	public final static String FIELD_NOPURGE           	= "$NoPurge";           /* Flag to not purge a note */
	public final static String DESIGN_RETAIN_FIELDS    	= "$RetainFields";      /* Flag for fields to retain by name */
	/**
	 * Holds the file size before compression, which can differ from the stored size.
	 */
	public final static String FIELD_ORIG_SIZE         	= "$OrigSize";          /* Original (uncompressed) file size */
	public final static String FIELD_LANGUAGE           = "$LANGUAGE";          /* Support for user defined collation */
	public final static String FIELD_VIEWLOCALE         = "$VIEWCOLLATION";     /* Support for user defined collation */
	/**
	 * The three $TemplateBuild items belong together: version, name and date.
	 */
	public final static String FIELD_BASE_TEMPLATE_VERSION = "$TemplateBuild";
	public final static String FIELD_BASE_TEMPLATE_NAME = "$TemplateBuildName";
	public final static String FIELD_BASE_TEMPLATE_DATE = "$TemplateBuildDate";
	public final static String FIELD_NO_SOFT_DELETE		= "$NoSoftDelete";		/* Prevent document from being soft deleted */
	public final static String FIELD_HIDEINFO			= "$HideInfo";
	public final static String FIELD_MAILSEND			= "$MailSend";
	public final static String XPAGE_ALTERNATE			= "$XPageAlt";
	
	/**
	 * DBDIR_ items describe entries in a directory listing, not fields of a document.
	 */
	public final static String DBDIR_PATH_ITEM          = "$Path";              /* Directory File Path item */
	public final static String DBDIR_TYPE_ITEM          = "$Type";              /* Directory File Type item */
	/**
	 * Possible values of the $Type item.
	 */
	public final static String DBDIR_TYPE_ITEM_DIRECTORY        = "$DIR";       /* Sub-Directory file type */
	public final static String DBDIR_TYPE_ITEM_NOTEFILE         = "$NOTEFILE";  /* NOTES file type */
	public final static String DBDIR_TYPE_ITEM_OLDNOTEFILE      = "$OLDNOTEFILE";       /* OLD NOTES file type, for backward compatibility */
	/**
	 * Newer releases set this whenever $Length is set, so read both together.
	 */
	public final static String DBDIR_INFO_ITEM          = "$Info";              /* Directory File obsolete item, new releases set whenever $Length is set */
	public final static String DBDIR_LENGTH_ITEM        = "$Length";    /* Directory File Length item */
	public final static String DBDIR_MODIFIED_ITEM      = "$Modified";  /* Directory file timestamp  when the file travels away from home and comes back to */
	public final static String DBDIR_PROPERTIES_ITEM    = "$Properties";        /* Directory File Attribute item */
	public final static String DBDIR_LINK_ITEM          = "$LinkInfo";  /* Directory File Link item */
	public final static String DBDIR_DIRECTORY_LINK     = "$DIRLINK";   /* Directory Link */
	public final static String DBDIR_DATABASE_LINK      = "$DBLINK";    /* Database Link (NSF or other recognized filetype) */
	public final static String DBDIR_DBOPTIONS_ITEM     = "$DBOPTIONS"; /* Database Options item */
	public final static String DBDIR_DBVERSIONS_ITEM    = "$DBVERSIONS";        /* Database Version item */
	public final static String DBDIR_DBCREATED_ITEM     = "$DBCREATED"; /* Database create time item */
	public final static String DBDIR_LASTFIXUP_ITEM     = "$LASTFIXUP"; /* Database last fixup time item */
	public final static String DBDIR_QUOTALIMIT_ITEM    = "$QUOTALIMIT";        /* Database quota limit item */
	public final static String DBDIR_QUOTAWARNING_ITEM          = "$QUOTAWARNING";      /* Database quota warning size item */
	public final static String DBDIR_MAXDBSIZE_ITEM             = "$MAXDBSIZE"; /* MAX Database max quote limit */
	public final static String DBDIR_PHYSICALPATH_ITEM          = "$PHYSICALPATH";      /* Physical path to file */
	public final static String DBDIR_ISLOGGED_ITEM              = "$ISLOGGED";  /* Database logging in use */
	/**
	 * When this is set, $Length is 0, so read the size from here first.
	 */
	public final static String DBDIR_LENGTH2_ITEM               = "$Length2";   /* DOUBLE Directory File Length item.  If set, $Length will be 0 and have latest info about item's location */
	/**
	 * Option items numbered 2 to 4 extend $DBOPTIONS.
	 */
	public final static String DBDIR_DBOPTIONS2_ITEM    = "$DBOPTIONS2";        /* Database Options2 item */
	public final static String DBDIR_DBOPTIONS3_ITEM    = "$DBOPTIONS3";        /* Database Options3 item */
	public final static String DBDIR_DBOPTIONS4_ITEM    = "$DBOPTIONS4";        /* Database Options4 item */
	public final static String DBDIR_DATAMODIFIED_ITEM                  = "$DATAMOD";           /* DType inst item - time db last had a data note modified or added */
	public final static String DBDIR_NONDATAMODIFIED_ITEM               = "$NONDATAMOD";        /* DType inst item - time db last had non data note modified or added (e.g. template) */
	public final static String DBDIR_CURRENTUSAGE_ITEM                  = "$CURRENTUSAGE";      /* DType inst item */
	/**
	 * The DAOS items describe externally stored objects for the database.
	 */
	public final static String DBDIR_DAOSSTATE_ITEM                             = "$DAOSSTATE"; 
	public final static String DBDIR_DAOSOBJCOUNT_ITEM                  = "$DAOSOBJCOUNT";
	public final static String DBDIR_DAOSSTOREDBYTES_ITEM               = "$DAOSSTOREDBYTES";
	public final static String DBDIR_DAOSSYNCPOString_ITEM                  = "$DAOSSYNCPOINT";
	public final static String DBDIR_STORAGEPATH_ITEM                   = "$STORAGEPATH";
	public final static String DBDIR_REPLFLAGS_ITEM     = "$ReplFlags";
	/**
	 * Same role as $DBLINK but under a different item name.
	 */
	public final static String DBDIR_DB2_DATABASE_LINK  = "$DB2LINK";   /* Database Link (NSF or other recognized filetype) */
	public final static String DBDIR_LASTCOMPACT_ITEM   = "$LASTCOMPACT";       /* Last database compact time item */

}
