/* Stand-in for the mail back end's Java API (lotus.domino), written from its callers: see README. */
package lotus.domino.local;

import java.io.File;
import java.util.Properties;
import java.util.Vector;

import lotus.domino.Document;
import lotus.domino.Form;

/** A note of a local database: a data document, or a design note such as a form. */
class LocalNote implements Document, Form {

    final LocalDatabase db;
    final String noteId;
    final Properties items;

    LocalNote(LocalDatabase db, String noteId, Properties items) {
        this.db = db;
        this.noteId = noteId;
        this.items = items;
    }

    String get(String item) {
        return items.getProperty(item, "");
    }

    /** The kind of note: "data" for documents, else the design class (form, view, subform, ...). */
    String noteClass() {
        String c = get("$NoteClass");
        return c.length() > 0 ? c : "data";
    }

    /** The name and aliases of a design note, from its $TITLE "name|alias|alias". */
    String[] titles() {
        return get("$TITLE").split("\\|");
    }

    public String getUniversalID() {
        String unid = get("$UNID");
        return unid.length() > 0 ? unid : noteId;
    }

    /** Multi-value items are kept one value a line; the text is the first value. */
    public String getItemValueString(String name) {
        return get(name).split("\n", -1)[0];
    }

    public String getName() {
        return titles()[0];
    }

    public Vector getAliases() {
        Vector<String> v = new Vector<String>();
        String[] t = titles();
        for (int i = 1; i < t.length; i++) {
            v.add(t[i]);
        }
        return v;
    }

    public String getURL() {
        return db.getNotesURL() + "/" + getName() + "?OpenForm";
    }

    public boolean isSubForm() {
        return "subform".equals(noteClass());
    }

    public void recycle() {
    }
}
