/*
 * Parses multi-line link text into a title, a URL and a link type, and holds those three values.
 * parseNotesLink splits the text into lines, takes the first line as the title, then reads
 * replica, view, note and hint values from tagged lines at fixed character offsets. It returns
 * null when the input is null or empty, when no replica line is found, or when any parse step
 * throws. The getters and setters only read and write the public fields.
 */
package com.ibm.collaboration.realtime.util;

import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NotesLink {
    
    private static final Logger logger = Logger.getLogger( NotesLink.class.getPackage().getName() );

    /**
     * Type codes are 0 for database, 1 for view and 2 for document, so a higher code means a more
     * specific target.
     */
    public static int NOTES_LINK_DATABASE = 0;
    public static int NOTES_LINK_VIEW     = NOTES_LINK_DATABASE+1;
    public static int NOTES_LINK_DOCUMENT = NOTES_LINK_DATABASE+2;

    public String m_link;
    public int    m_type;
    public String m_title;

    public NotesLink( String title, String link, int type ) {

        m_title = title;
        m_link = link;
        m_type = type;
    }

    public static NotesLink parseNotesLink( String notesLinkString ) {
        String notesTitle = null;
        String notesReplicaID = null;
        String notesViewID = null;
        String notesDocumentID = null;
        String notesHintID = null;

        NotesLink notesLink = null;

        int notesLinkType = 0;
        String notesLinkUrl = null;

        if( notesLinkString != null && notesLinkString.length() != 0 ) {
            try {
                // Both CR and LF are delimiters, and StringTokenizer skips empty tokens, so CRLF
                // line ends and blank lines produce no empty lines.
                StringTokenizer st = new StringTokenizer( notesLinkString, "\r\n" );
                if( st.hasMoreTokens() ) {
                    //first token is title
                    notesTitle = st.nextToken();
                }

                while (st.hasMoreTokens()) {
                    String token = st.nextToken();
                    if (token.indexOf( "<REPLICA" ) == 0) {
                        // Reads from index 9 up to the first '>' and strips colons; a line without
                        // '>' makes substring throw, and the catch then returns null.
                        notesReplicaID = token.substring( 9, token.indexOf( ">" ) );
                        notesReplicaID = notesReplicaID.replaceAll( ":","" );
                    }
                    else if (token.indexOf( "<VIEW" ) == 0) {
                        // Joins four 8-character runs starting at offsets 8, 17, 28 and 37 into 32
                        // characters, dropping the characters between them; a line shorter than 45
                        // characters throws and yields null.
                        notesViewID = token.substring( 8, 16 ) + token.substring( 17, 25 )
                        + token.substring( 28, 36 ) + token.substring( 37, 45 );
                    }
                    else if (token.indexOf( "<NOTE" ) == 0) {
                        notesDocumentID = token.substring( 8, 16 ) + token.substring( 17, 25 )
                        + token.substring( 28, 36 )
                        + token.substring( 37, 45 );
                    }
                    else if (token.indexOf( "<HINT" ) == 0) {
                        // Takes the characters from index 9 up to the first '/'.
                        notesHintID = token.substring( 9, token.indexOf( "/" ) );
                    }
                }

                //require at least the replicaID
                if (notesReplicaID == null) {
                    return null;
                }

                // try to get the best type available
                if (notesDocumentID != null) {
                    // Document outranks view, which outranks database, so a link with both a view
                    // and a note becomes a document link.
                    notesLinkType = NOTES_LINK_DOCUMENT;
                }
                else if (notesViewID != null) {
                    notesLinkType = NOTES_LINK_VIEW;
                }
                else {
                    notesLinkType = NOTES_LINK_DATABASE;
                }

                if (notesHintID != null) {
                    // The hint becomes the host part of the URL; without a hint the empty host
                    // leaves three slashes.
                    notesLinkUrl = "Notes://" + notesHintID + "/" + notesReplicaID
                    + "/";
                }
                else {
                    notesLinkUrl = "Notes:///" + notesReplicaID + "/";
                }

                if( notesViewID != null ) {
                    notesLinkUrl += notesViewID;
                }
                else if( notesLinkType != NOTES_LINK_DATABASE ) {
                    notesLinkUrl += "0";
                }

                if( notesDocumentID != null ) {
                    notesLinkUrl += "/";
                    notesLinkUrl += notesDocumentID;
                }

                notesLink = new NotesLink( notesTitle, notesLinkUrl, notesLinkType );
            }
            catch (Exception e) {
                // Failures are logged only at FINE level and reach the caller only as a null
                // result.
                if( logger.isLoggable( Level.FINE ) )
                    logger.log( Level.FINE, e.getMessage(), e );
                return null;
            }
        }
        else {
            return null;
        }

        return notesLink;
    }

    /**
     * @return Returns the link.
     */
    public String getLink() {
        return m_link;
    }
    /**
     * @return Returns the type.
     */
    public int getType() {
        return m_type;
    }
    /**
     * @return Returns the title.
     */
    public String getTitle() {
        return m_title;
    }
    /**
     * @param link The link to set.
     */
    public void setLink(String link) {
        this.m_link = link;
    }
    /**
     * @param type The type to set.
     */
    public void setType(int type) {
        this.m_type = type;
    }
    /**
     * @param title The title to set.
     */
    public void setTitle(String title) {
        this.m_title = title;
    }
}
