package com.ibm.xsp.rcp.preferences;

import com.ibm.xsp.rcp.ResourceHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.StringTokenizer;

import lotus.domino.NotesException;

class NotesUrlParser {
    /**
     * Radix for Character.digit, also used below to compute the digit values of the letters 'a',
     * 'A', 'f' and 'F'.
     */
    private static final int HEX = 16;
    private static final int PATHS_LIMIT = 2;
    private static final int REPLICA_ID_LENGTH = 16;
    /**
     * An 18-character value is checked from HEX_BEGIN_INDEX on, so only its last 17 characters
     * must be hex.
     */
    private static final int REPLICA_ID_LENGTH_2 = 18;
    private static final int HEX_BEGIN_INDEX = 1;
    private static final int UNIVERSAL_ID_LENGTH = 32;
    
    /**
     * Character.digit maps both 'a' and 'A' to 10 and both 'f' and 'F' to 15, so the lower- and
     * upper-case ranges tested in isCharHex are both 10 to 15.
     */
    private static final int SMALL_A = Character.digit('a',HEX);
    private static final int SMALL_F = Character.digit('f',HEX);
    private static final int BIG_A = Character.digit('A',HEX);
    private static final int BIG_F = Character.digit('F',HEX);
    
    private static final String PROTOCOL_SLASHES = "://";
    private static final String EQUALS = "=";
    private static final String VIEW = "view";
    
    /**
     * The messages are looked up from the resource bundle once, when the class is loaded.
     */
    private static final String ERR_URL_CONSTRUCTION = ResourceHandler.getString("NotesUrlParser.InvalidNotesURLconstructionmustha");
    private static final String ERR_NOTES_PROTOCOL = ResourceHandler.getString("NotesUrlParser.InvalidNotesprotocolNotesURLsmust"); 
    private static final String ERR_DECODE = ResourceHandler.getString("NotesUrlParser.CannotdecodeportionoftheNotesURL"); 
    
    //Supported URL Commands.
    public static final String OPEN_PAGE = "openpage";
    public static final String OPEN_FORM = "openform";
    public static final String OPEN_AGENT = "openagent";
    public static final String OPEN_VIEW = "openview";
    public static final String SEARCH_VIEW = "searchview";
    public static final String OPEN_DOCUMENT = "opendocument";
    public static final String OPEN_DATABASE = "opendatabase";
    public static final String OPEN_DOCUMENT_BY_KEY = "opendocumentbykey";
    public static final String EDIT_DOCUMENT = "editdocument";

    public static final String OPEN_FRAMESET = "openframeset";
    public static final String OPEN_PREVIEW = "openpreview";
    public static final String OPEN_SERVER = "openserver";
    
    public static final String OPEN_XPAGE = "openxpage";

    // Protocol and path separators.
    public static final String NOTES_PROTOCOL = "notes://";
    public static final String NOTES_PATH_SEPARATOR = "/";
    public static final String COMMAND_SEPARATOR = "?";
    public static final String PARAMETER_SEPARATOR = "&";
    public static final String ENCODING = "UTF-8";
    
    private String url;

    private String server;
    private String filePath;
    private String replicaId;
    private String viewName;
    private String viewUnid;

    private String document;
    private String dbItem;
    private String command;
    private String [] params;

    /**
     * The commands are stored in lower case, and parse lower-cases the query's first token before
     * matching, so 'OpenDocument' matches 'opendocument'.
     */
    private static final String[] validCommands = new String[] {   
        OPEN_AGENT, 
        OPEN_DATABASE, 
        OPEN_DOCUMENT, 
        OPEN_DOCUMENT_BY_KEY, 
        OPEN_FORM,
        OPEN_FRAMESET, 
        OPEN_PAGE, 
        OPEN_VIEW,         
        SEARCH_VIEW, 
        EDIT_DOCUMENT, 
        OPEN_PREVIEW, 
        OPEN_SERVER , 
        OPEN_XPAGE , 
    };
   
    /**
     * Constructor accepts a URL, and parses it into its pieces.
     * @param url
     * @throws NotesException
     */
    public NotesUrlParser(String url) throws NotesException {
        // url must be non-null, because parse calls url.length() first. Parsing happens here, so a
        // malformed URL makes construction fail with a NotesException.
        this.url = url;
        parse();
    }   
    
    /**
     * Parse the URL into its pieces
     * @throws NotesException
     */
    private void parse() throws NotesException {
        // If the URL doesn't start with notes:// then we throw an exception
        if (url.length() < NOTES_PROTOCOL.length()) 
            throw new NotesException(4000, ERR_NOTES_PROTOCOL);
        if (!url.substring(0, NOTES_PROTOCOL.length()).toLowerCase().equals(NOTES_PROTOCOL))
            throw new NotesException(4000, ERR_NOTES_PROTOCOL);
        
        // Only the first '?' splits the path from the query; any later '?' characters stay in the
        // query text.
        int params = url.indexOf(COMMAND_SEPARATOR);
        int pos = url.indexOf(PROTOCOL_SLASHES);
        
        if (pos < 0)
            pos = 0;
        else
            pos += PROTOCOL_SLASHES.length();
        
        String foo;
        if (params>=0)
            foo = url.substring(pos, params);
        else
            foo = url.substring(pos);
        
        // Split the data into the path items
        String[] paths = foo.split(NOTES_PATH_SEPARATOR);
        if (paths.length < PATHS_LIMIT) throw new NotesException(4000, ERR_URL_CONSTRUCTION);
        
        // Extract parts from the path items: the server, then the replica id or file path,
        // then the view or database item, then the document.
        for (int i=0; i<paths.length; i++) {
            String temp;
            try {
                // URLDecoder turns '+' into a space and %XX sequences into UTF-8 characters. A
                // malformed % escape makes it throw IllegalArgumentException, which propagates out
                // of the constructor.
                temp = this.decode(paths[i]);
            } catch (UnsupportedEncodingException e) {
                throw new NotesException(4000, ERR_DECODE, e);
            }
            
            // Segments after the fourth have no case here and are ignored.
            switch (i) {
            
            //The first item is server.
            case 0:
                server = temp;
               break;
            case 1:
                // Exactly one of replicaId and filePath is set from this segment, chosen by
                // isReplicaId.
                if (isReplicaId(temp))
                    replicaId = temp;
                else
                    filePath = temp;
                break;
                
            //The third item could be a view name, a Universal ID or, if only three paths
            // are specified, it is a database item name (i.e., action, form, view, folder, frameset, etc.)
            // so we pull it out once, then discriminate.
            case 2:
                // With four or more segments the third is a view: a 32-hex-character value goes to
                // viewUnid and anything else to viewName. With exactly three segments it is stored
                // as dbItem, which the command-specific getters interpret later.
                if ( paths.length > 3) {
                    if (!isUniversalId(temp))
                        viewName = temp;
                    else
                        viewUnid = temp;
                } else {
                    dbItem = temp;
                }
               break;
               
            case 3:
                if ( paths.length > 3)
                    document = temp;
                break;
            }
        }
        
        // determine and store the command and parameters (if present)
        if ( params >=0 ) {
            // Everything after the first '?', e.g. 'OpenDocument&Start=5' for
            // '...?OpenDocument&Start=5'.
            foo = url.substring(params+1, url.length());
            
            pos = foo.indexOf(PARAMETER_SEPARATOR);

            try {
                String cmdTemp;
                if (pos>=0)
                    cmdTemp = this.decode(foo.substring(0, pos).toLowerCase());
                else
                    cmdTemp = this.decode(foo).toLowerCase();
            
                // An unrecognised first token is treated as a parameter rather than a command, so
                // every '&'-separated part becomes a param and command stays null.
                if ( !isValidCommand(cmdTemp) ) {
                    command = null;
                    this.params = foo.split(PARAMETER_SEPARATOR);
                } else {
                    command = cmdTemp;
                    if ( pos>=0 ){
                        // Example: 'OpenDocument&Start=5' gives command 'opendocument' and params
                        // ['Start=5'], and a bare command gives an empty array. When the URL has
                        // no '?', params stays null.
                        this.params = foo.substring(pos+1).split(PARAMETER_SEPARATOR);
                    } else {
                        this.params = new String[0];
                    }
                }
                
                // Parameters are decoded only after the split, so an encoded '&' inside a value
                // cannot split it.
                for (int i=0; i<this.params.length; i++)
                    this.params[i] = this.decode(this.params[i]);
            } catch (UnsupportedEncodingException e1) {
                throw new NotesException(4000, ERR_DECODE, e1);
            }
        }
    }
    
    /**
     * These utility APIs are used to determine key kinds of information.
     */
    public static boolean isReplicaId(String value) {
        // An 18-character value needs its last 17 characters to be hex, and its first character is
        // not checked. Any other value needs exactly 16 hex characters. Null is never a replica
        // ID.
        if (value != null) {
            if ( value.length() == REPLICA_ID_LENGTH_2 )
                return isAllHex(value.substring(HEX_BEGIN_INDEX));
            else
                if (isAllHex(value) && value.length() == REPLICA_ID_LENGTH)
                    return true;
                else
                    return false;
        } else
            return false;
    }

    public static boolean isUniversalId(String value) {
        if (value != null) {
            // Requires exactly 32 hex characters in any letter case.
            if (isAllHex(value) && value.length() == UNIVERSAL_ID_LENGTH )
                return true;
            else
                return false;
        } else
            return false;
    }
    
    private static boolean isAllHex(String value) {
        boolean result = true;
        
        // An empty string yields true because no character fails; the callers' length checks keep
        // an empty string from matching an ID.
        char[] chars = value.toCharArray();
        for ( int i=0; i<chars.length; i++) {
            result &= isCharHex(chars[i]);
        }
        
        return result;
    }
    
    private static boolean isCharHex(char c) {
        // Character.digit returns -1 for a character that is not a radix-16 digit and 0 to 15
        // otherwise, so this accepts exactly the characters it recognises in radix 16.
        int digit=Character.digit(c,HEX);
        return
            (digit>=0 && digit<=9) ||
            (digit>=SMALL_A && digit<=SMALL_F) ||
            (digit>=BIG_A && digit<=BIG_F)
        ;
    }
    
    /**
     * Builds the result from the raw url rather than from the parsed fields. The scheme is copied
     * unchanged, each path segment and each query value is URL-encoded as UTF-8, and the
     * separators are kept.
     */
    public String getEncodedForBookmark() {
        StringBuffer sb = new StringBuffer(url.length()*2);
        int params = url.indexOf('?');
        int pos = url.indexOf(PROTOCOL_SLASHES);
        
        if (pos < 0)
            pos = 0;
        else
            pos += PROTOCOL_SLASHES.length();
        
        String foo;
        if (params>=0)
            foo = url.substring(pos, params);
        else
            foo = url.substring(pos);
        
        //Copy notes://.
        if (pos>0)
            sb.append( url.substring(0, pos) );
       
        // The tokenizer returns the separators as well, so they are copied as they are
        // while the path portions between them are encoded.
        
        StringTokenizer pathst = new StringTokenizer(foo, "/", true);
        while (pathst.hasMoreTokens()) {
            String fragment = pathst.nextToken();
            // Because returnDelims is true, each token is either a lone '/' or a segment without
            // one, so this test picks out the separators.
            if ( fragment.indexOf("/")>=0 ) {
                sb.append(fragment);
            } else {
                String temp = fragment;
                try {
                    // URLEncoder encodes a space as '+' and encodes already-escaped text again, so
                    // '%20' becomes '%2520'.
                    temp = URLEncoder.encode(fragment, ENCODING );
                } catch (UnsupportedEncodingException e) {
                    // keep the raw value
                }
                sb.append(temp);
            }
        }
        
        if ( params >=0 ) {
            sb.append("?");
            foo = url.substring(params+1);
            StringTokenizer requestst = new StringTokenizer(foo, "&", true);
            
            while (requestst.hasMoreTokens()) {
                String fragment = requestst.nextToken();
                if ( fragment.indexOf("&")>=0 ) {
                    // copy the separator and keep parsing
                    sb.append(fragment);
                } else {
                    
                    // Encode the value part
                    int equal = fragment.indexOf("=");
                    String data;
                    // With no '=', or with '=' at the start, the whole fragment is encoded, e.g. a
                    // command such as 'OpenDocument'. Otherwise the key and '=' are copied raw and
                    // only the value is encoded, e.g. 'q=a b' becomes 'q=a+b'.
                    if ( equal <= 0 )
                        data = fragment;
                    else {
                        data = fragment.substring(equal+1);
                        sb.append(fragment.substring(0, equal+1));
                    }
                    
                    try {
                        fragment = URLEncoder.encode(data,ENCODING);
                        data = fragment;
                    } catch (UnsupportedEncodingException e) {
                        // bummer, but try the raw value
                    }
                    sb.append(data);
                }
            }
        }
        
        return sb.toString();
    }
    
    // Various pieces of the commands
    public String getServer() {
        return server;
    }
    
    public String getFilePath() {
        return filePath;
    }
    
    public String getViewName() {
        
        // A viewName from a URL with four or more segments wins unless it is empty. Otherwise a
        // three-segment URL's dbItem counts as a view name when it is not a UNID and the command
        // is absent, openview or searchview.
        if (viewName != null) {
            if (viewName.equals(""))
                return null;
            else
                return viewName;
        } else {
            if(!isUniversalId(dbItem)) {
                if ( command == null )
                    return dbItem;
                else
                    if (command.equals(OPEN_VIEW) || command.equals(SEARCH_VIEW))
                        return dbItem;
                    else
                        return null;
            } else
                return null;
        }
    }
    
    public String getViewUnid() {
        // Mirrors getViewName for 32-hex-character values: viewUnid comes first, otherwise a
        // UNID-shaped dbItem is returned when the command is absent, openview or searchview.
        if (viewUnid != null) {
            if (viewUnid.equals(""))
                return null;
            else
                return viewUnid;
        } else {
            if(isUniversalId(dbItem))
                if ( command == null )
                    return dbItem;
                else
                    if (command.equals(OPEN_VIEW) || command.equals(SEARCH_VIEW))
                        return dbItem;
                    else
                        return null;
            else 
                return null;
        }
    }
    
    public String getDocument() {
        // For opendocumentbykey the fourth segment is a lookup key, which getDocumentKey exposes
        // instead.
        return ( command!=null && command.equals(OPEN_DOCUMENT_BY_KEY) ) ? null : document;
    }

    public String getCommand() {
        return command;
    }
    
    public String [] getParams() {
        return params;
    }
    
    public String getParameterValue(String key) {
        String[] parameters = getParams();
        if (parameters == null || key == null)
            return null;
        else {
            // Matches the prefix 'key=' ignoring case, so for params ['Start=5'] the key 'start'
            // gives '5'. A parameter with an empty value such as 'start=' is not longer than the
            // prefix and is skipped, and the first match wins.
            String foo = key.toLowerCase() + EQUALS;
            String rslt = null;
            for ( int i=0; i<parameters.length; i++ ) {
                if ( parameters[i].length() > foo.length() &&
                     parameters[i].substring(0, foo.length()).toLowerCase().equals(foo)) {
                    rslt = parameters[i].substring(foo.length());
                    break;
                }
            }
            return rslt;
        }
    }
    
    public String getViewUnidParameterValue() {
        String rslt = getParameterValue(VIEW);
        // Returns the 'view' parameter only when it has the shape of a 32-hex-character universal
        // ID.
        if ( isUniversalId(rslt) )
            return rslt;
        else
            return null;
    }
    
    public String getReplicaId() {
        return replicaId;
    }

    // Utility calls for extracting more details on the command and its parameters.
    public String getPageName() {
        // These getters read dbItem, which parse sets only for URLs with exactly three path
        // segments. The UNID check splits the name and UNID variants for pages, forms and
        // framesets.
        return (command != null && command.equals(OPEN_PAGE) && !isUniversalId(dbItem)) ?  dbItem : null;
    }
    
    public String getPageUnid() {
        return (command != null && command.equals(OPEN_PAGE) && isUniversalId(dbItem)) ?  dbItem : null;
    }
    
    public String getAgent() {
        // Agents have no UNID variant, so dbItem is returned whatever its shape.
        return (command != null && command.equals(OPEN_AGENT) ) ?  dbItem : null;
    }

    public String getFormName() {
        return (command != null && command.equals(OPEN_FORM) && !isUniversalId(dbItem)) ?  dbItem : null;
    }

    public String getFormUnid() {
        return (command != null && command.equals(OPEN_FORM) && isUniversalId(dbItem)) ?  dbItem : null;
    }

    public String getFramesetName() {
        return (command != null && command.equals(OPEN_FRAMESET) && !isUniversalId(dbItem)) ?  dbItem : null;
    }

    public String getFramesetUnid() {
        return (command != null && command.equals(OPEN_FRAMESET) && isUniversalId(dbItem)) ?  dbItem : null;
    }

    public String getDocumentKey() {
        // Reuses the fourth path segment, for which getDocument returns null under this command.
        return (command != null && command.equals(OPEN_DOCUMENT_BY_KEY)) ?  document : null;
    }
    
    private String decode(String value) throws UnsupportedEncodingException {
        // UTF-8 is a charset every Java platform must support, so the declared
        // UnsupportedEncodingException is not expected in practice.
        return URLDecoder.decode(value, ENCODING);
    }
    
    public String getUrl() {
        return url;
    }
    
    private boolean isValidCommand( String value ) {
        if (value == null)
            return false;
        
        boolean result = false;
        // This is an exact, case-sensitive match, and parse passes in values that are already
        // lower-cased.
        for (int i=0; i<validCommands.length; i++) {
            if (value.equals(validCommands[i])) {
                result = true;
                break;
            }
        }
        
        return result;
    }
}
