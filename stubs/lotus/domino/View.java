/* Stand-in for the mail back end's Java API (lotus.domino), written from its callers: see README. */
package lotus.domino;

import java.util.Vector;

/** A view: the documents that its selection picks, shown in columns. */
public interface View extends Base {
    String getName() throws NotesException;
    /** The database the view belongs to. */
    Database getParent() throws NotesException;
    Vector getAliases() throws NotesException;
    String getUniversalID() throws NotesException;
    int getColumnCount() throws NotesException;
    /** The column at a position counted from 1. */
    ViewColumn getColumn(int position) throws NotesException;
    Vector getColumnNames() throws NotesException;
    ViewNavigator createViewNav() throws NotesException;
    boolean isCategorized() throws NotesException;
    boolean isFolder() throws NotesException;
    boolean isHierarchical() throws NotesException;
}
