/* Stand-in for the mail back end's Java API (lotus.domino), written from its callers: see README. */
package lotus.domino;

/** Writes notes as DXL (the XML form of notes). */
public interface DxlExporter extends Base {
    void setForceNoteFormat(boolean force) throws NotesException;
    void setOutputDOCTYPE(boolean output) throws NotesException;
    String exportDxl(NoteCollection notes) throws NotesException;
    String exportDxl(Document doc) throws NotesException;
}
