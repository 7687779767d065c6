package com.ibm.xsp.rcp.preferences;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.rcp.ResourceHandler;

import java.io.UnsupportedEncodingException;

import lotus.domino.Base;
import lotus.domino.Database;
import lotus.domino.NotesException;
import lotus.domino.Session;

public class NotesDatabaseData extends NotesData {

    /**
     * Error code used for every NotesException this class creates.
     */
    private static final int ERR_EXCEPTION = 4000;

    private static final String OPEN_ERR = ResourceHandler.getString("NotesDatabaseData.Couldnotopendatabasewithgivensess"); 
    private static final String REPLICA_ERR = ResourceHandler.getString("NotesDatabaseData.0isnotavalidreplicaid"), 
                PATH_REPLICA_ERR = ResourceHandler.getString("NotesDatabaseData.Thefilepathandreplicaidcannotboth"), 
                ENCODE_ERR = ResourceHandler.getString("NotesDatabaseData.CouldnotencodeURLfromparameters"), 
                NULL_ERR = ResourceHandler.getString("NotesDatabaseData.CouldnotconstructtheNotesdataobje"); 

    /**
     * The title is not part of the URL; only server and one locator are.
     */
    private String server, filePath, replicaId, title;
    
    /**
     * Construct a NotesData representing a database
     * based on a notes:// URL
     * 
     * @param url - notes:// url representing a database
     * @throws NotesException
     */
    public NotesDatabaseData(String url) throws NotesException {
        super(url);
        
        // This is the same parser that super built from url, because getParser only creates a
        // parser when none exists.
        NotesUrlParser parser = (NotesUrlParser)getParser();
        server = parser.getServer();
        replicaId = parser.getReplicaId();
        filePath = parser.getFilePath(); // may be null but will check for that later
        
        try{
            // The base URL is rebuilt from the parsed fields instead of copying url, which drops
            // any command or parameters and re-encodes the values.
            setBaseUrl();
        } catch(UnsupportedEncodingException e) {
            throw new NotesException(ERR_EXCEPTION, ENCODE_ERR,e);
        }
    }
    
    /**
     * Construct a NotesDatabaseData from a Notes Database object
     * @param db
     * @throws NotesException
     */
    public NotesDatabaseData(Database db) throws NotesException{
        // Keeps the database's own URL with only the command and parameters cut off, instead of
        // building one with setBaseUrl.
        this.baseUrl = removeCommandAndParams(db.getNotesURL());
        this.server = db.getServer();
        this.filePath = db.getFilePath();
        this.replicaId = db.getReplicaID();
        this.title = db.getTitle();
    }
    
    /**
     * Construct a new NotesDatabaseData
     * 
     * @param server
     * @param replicaId - a replica id, otherwise taken as the file path
     * @throws NotesException
     */
    public NotesDatabaseData(String server, String replicaId) throws NotesException{
        if(server == null || replicaId == null)
            throw new NotesException(ERR_EXCEPTION, NULL_ERR);
        
        this.server = server;
        // The second argument is taken as a replica id only if it passes isReplicaId; any other
        // value, such as "apps/x.nsf", becomes the file path.
        if(NotesUrlParser.isReplicaId(replicaId))
            this.replicaId = replicaId;
        else
            this.filePath = replicaId;
        
        try{
            setBaseUrl();
        } catch(UnsupportedEncodingException e) {
            throw new NotesException(ERR_EXCEPTION, ENCODE_ERR,e);
        }
    }
    
    /**
     * Construct a new NotesDatabaseData.  
     * 
     * @param server
     * @param replicaId
     * @param title
     * @throws NotesException
     */
    public NotesDatabaseData(String server, String replicaId, String title) throws NotesException{
        // The title can be set after the URL is built because it does not affect the URL.
        this(server, replicaId);
        this.title = title;
    }
    
    /**
     * Construct a NotesDatabaseData
     * 
     * @param server
     * @param filePath
     * @param replicaId - should be a valid (16 digit) replica id or null
     * @param title
     * @throws NotesException
     */
    public NotesDatabaseData(String server, String filePath, String replicaId, String title) throws NotesException{
        if(server == null)
            throw new NotesException(ERR_EXCEPTION, NULL_ERR);
        // At least one locator is required, since setBaseUrl encodes one of them.
        if(filePath == null && replicaId == null)
            throw new NotesException(ERR_EXCEPTION, NULL_ERR);
        
        // A replica id given here must be valid; it is not reinterpreted as a path as in the
        // two-argument constructor.
        if(replicaId != null && !NotesUrlParser.isReplicaId(replicaId))
            throw new NotesException(ERR_EXCEPTION, replicaId+REPLICA_ERR);
        
        this.server = server;
        this.filePath = filePath;
        this.replicaId = replicaId;
        this.title = title;
        
        try{
            setBaseUrl();
        } catch(UnsupportedEncodingException e) {
            throw new NotesException(ERR_EXCEPTION, ENCODE_ERR,e);
        }
    }
    

    /**
     * Sets the base URL (construct from internal property values)
     * @see com.ibm.xsp.rcp.preferences.NotesData#setBaseUrl()
     */
    @Override
    protected void setBaseUrl() throws UnsupportedEncodingException {
        String encodedServer = encode(server);
        String encodedLocator = (replicaId == null) ? encode(filePath) : encode(replicaId);    
        this.baseUrl = NOTES_PROTOCOL+encodedServer+NOTES_PATH_SEPARATOR+encodedLocator;    
    }

    public String getServer() {
        return server;
    }
   
    public String getFilePath() {
        return filePath;
    }

    /**
     * Sets the file path and base URL 
     * 
     * @param filePath
     * @throws NotesException
     */
    public void setFilePath(String filePath) throws NotesException {
        // The path may be cleared only while a replica id remains to locate the database.
        if (filePath == null && replicaId == null)
            throw new NotesException(ERR_EXCEPTION, PATH_REPLICA_ERR);
        
        this.filePath = filePath;
        
        try{
            // When a replica id is set, the rebuilt URL is unchanged, because setBaseUrl prefers
            // the replica id.
            setBaseUrl();
        } catch(UnsupportedEncodingException e) {
            throw new NotesException(ERR_EXCEPTION, ENCODE_ERR,e);
        }
    }

    public String getReplicaId() {
        return replicaId;
    }

    /**
     * Sets the replica id and base URL
     * 
     * @param replicaId
     * @throws NotesException
     */
    public void setReplicaId(String replicaId) throws NotesException {
        // The replica id may be cleared only while a file path remains.
        if (replicaId == null && filePath == null)
            throw new NotesException(ERR_EXCEPTION, PATH_REPLICA_ERR);
        
        if (replicaId != null && !NotesUrlParser.isReplicaId(replicaId))
            throw new NotesException(ERR_EXCEPTION, StringUtil.format(REPLICA_ERR, replicaId));
        
        this.replicaId = replicaId;
        
        try{
            setBaseUrl();
        } catch(UnsupportedEncodingException e) {
            throw new NotesException(ERR_EXCEPTION, ENCODE_ERR,e);
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object object) {
        // Servers must match exactly. The objects are then equal if the file paths are equal, or
        // otherwise if the replica ids are equal; when the other object has no path, only the
        // replica ids are compared.
        if(object instanceof NotesDatabaseData){
            NotesDatabaseData compare = (NotesDatabaseData)object;
            if(compare.getServer().equals(server)){
                if(compare.getFilePath() != null){
                    if(compare.getFilePath().equals(filePath))
                        return true;
                    else{
                        if(compare.getReplicaId() != null)
                            return compare.getReplicaId().equals(replicaId);
                    }
                }
                else
                    return compare.getReplicaId().equals(replicaId);
            }
        }
        return false;
    }

    /**
     * @see com.ibm.xsp.rcp.preferences.NotesData#getOpenUrl()
     */
    @Override
    public String getOpenUrl() {
        return getBaseUrl()+NOTES_COMMAND_SEPARATOR+"opendatabase";
    }
    
    /**
     * @param session
     * @return the database represented by the <code>notesUrl</code> in this
     *         session.
     * @throws NotesException
     *             if the database cannot be created or is invalid
     */
    public Database open(Session session) throws NotesException {
        Database db = null;
        NotesException ne = null;
        // A direct lookup by path comes first, and its failure is saved in ne so that URL
        // resolution is still tried.
        if(filePath != null) {
            try{
                db = session.getDatabase(server, filePath);
            } catch(NotesException e) {
                db = null;
                ne = e;
            }
        }
        if(db==null) {
            // Fallback that resolves the open URL; this is the only route when no file path is
            // known.
            Base base = session.resolve(getOpenUrl());
            if (base instanceof Database)
                db = (Database)base;
            else {
                // A resolved object that is not a database is recycled so its back-end handle is
                // released.
                if (base != null)
                    base.recycle();
                // The earlier getDatabase exception is rethrown in preference to the generic
                // message because it carries the specific cause.
                if (ne != null)
                    throw ne;
                throw new NotesException(ERR_EXCEPTION, OPEN_ERR);
            }
        }
        // getDatabase can return a Database that is not yet open, so it is opened before its
        // properties are read below.
        if(db != null && !db.isOpen())
            db.open();
        
        // Fills in this object's missing fields from the opened database, so later calls to the
        // getters and equals see them.
        if(filePath==null)
            filePath = db.getFilePath();
        if(title==null)
            title = db.getTitle();
        if(replicaId==null)
            replicaId = db.getReplicaID();
        
        return db;
    }
}
