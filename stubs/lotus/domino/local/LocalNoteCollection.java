/* Stand-in for the mail back end's Java API (lotus.domino), written from its callers: see README. */
package lotus.domino.local;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import lotus.domino.Document;
import lotus.domino.NoteCollection;
import lotus.domino.NotesException;

/** The notes of a database picked by kind; walked in note id order. */
class LocalNoteCollection implements NoteCollection {

    private final LocalDatabase db;
    private boolean data;
    private boolean design;
    private boolean subforms;
    private boolean images;
    private final Set<String> added = new LinkedHashSet<String>();
    private List<String> ids = new ArrayList<String>();

    LocalNoteCollection(LocalDatabase db, boolean selectAll) {
        this.db = db;
        this.data = selectAll;
        this.design = selectAll;
    }

    public void selectAllDataNotes(boolean select) {
        data = select;
    }

    public void selectAllDesignElements(boolean select) {
        design = select;
    }

    public void setSelectSubforms(boolean select) {
        subforms = select;
    }

    public void setSelectImageResources(boolean select) {
        images = select;
    }

    public void buildCollection() throws NotesException {
        List<String> l = new ArrayList<String>();
        for (LocalNote n : db.notes()) {
            String c = n.noteClass();
            if (added.contains(n.noteId) || ("data".equals(c) ? data
                    : design || (subforms && "subform".equals(c)) || (images && "imageresource".equals(c)))) {
                l.add(n.noteId);
            }
        }
        ids = l;
    }

    public void add(Document doc) {
        String id = ((LocalNote) doc).noteId;
        added.add(id);
        if (!ids.contains(id)) {
            ids.add(id);
        }
    }

    List<String> ids() {
        return ids;
    }

    /** The first note id, or "" when the collection is empty. */
    public String getFirstNoteID() {
        return ids.isEmpty() ? "" : ids.get(0);
    }

    /** The note id after this one, or "" after the last. */
    public String getNextNoteID(String noteId) {
        int i = ids.indexOf(noteId);
        return i >= 0 && i + 1 < ids.size() ? ids.get(i + 1) : "";
    }

    LocalDatabase database() {
        return db;
    }

    /**
     * Frees nothing in this stub; the back end's recycle releases the native object behind the
     * collection.
     */
    public void recycle() {
    }
}
