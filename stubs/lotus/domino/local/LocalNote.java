/* Stand-in for the mail back end's Java API (lotus.domino), written from its callers: see README. */
package lotus.domino.local;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Instant;
import java.util.Collection;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import lotus.domino.Document;
import lotus.domino.EmbeddedObject;
import lotus.domino.Form;
import lotus.domino.Item;
import lotus.domino.NotesException;
import lotus.domino.RichTextItem;

/** A note of a local database: a data document, or a design note such as a form. */
class LocalNote implements Document, Form {

    final LocalDatabase db;
    final String noteId;
    final Properties items;
    boolean newNote;

    /** Keeps the values of a list apart in an item (the record separator, "\u001E" in the file): a text keeps its line breaks. */
    static final String LIST = "\u001E";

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

    /**
     * A note without $UNID gives its note id in this stub; in Domino every note has a universal id
     * of 32 hex digits.
     */
    public String getUniversalID() {
        String unid = get("$UNID");
        return unid.length() > 0 ? unid : noteId;
    }

    public String getNotesURL() {
        return db.url() + "/0/" + getUniversalID() + "?OpenDocument";
    }

    /** The text is the first value of a list. */
    public String getItemValueString(String name) {
        return get(name).split(LIST, -1)[0];
    }

    /** A date is kept as its ISO instant, a number as its text, their type in the item "$Type.NAME". */
    public Vector getItemValue(String name) {
        Vector<Object> v = new Vector<Object>();
        String type = get("$Type." + name);
        for (String s : items.containsKey(name) ? get(name).split(LIST, -1) : new String[0]) {
            v.add("date".equals(type) ? Date.from(Instant.parse(s)) : "number".equals(type) ? (Object) Double.valueOf(s) : s);
        }
        return v;
    }

    public boolean hasItem(String name) {
        return items.containsKey(name);
    }

    public void removeItem(String name) {
        items.remove(name);
        items.remove("$Type." + name);
    }

    public String getNoteID() {
        return noteId;
    }

    public void replaceItemValue(String name, Object value) {
        StringBuilder b = new StringBuilder();
        String type = null;
        String separator = ""; // an empty first value keeps its place
        for (Object v : value instanceof Collection ? (Collection<?>) value : java.util.Collections.singletonList(value)) {
            type = v instanceof Date ? "date" : v instanceof Number ? "number" : null;
            b.append(separator).append(v instanceof Date ? ((Date) v).toInstant() : v != null ? v : "");
            separator = LIST;
        }
        items.setProperty(name, b.toString());
        if (type != null) {
            items.setProperty("$Type." + name, type);
        } else {
            items.remove("$Type." + name);
        }
    }

    private File file() {
        return new File(new File(db.dir, "notes"), noteId + ".properties");
    }

    /** Writes the note; a rich-text item's files no longer listed in it are deleted. */
    public boolean save() throws NotesException {
        File[] kept = new File(new File(db.dir, "notes"), noteId).listFiles();
        for (File item : kept != null ? kept : new File[0]) {
            for (File k : "richtext".equals(get("$Type." + item.getName())) ? item.listFiles() : new File[0]) {
                if (!java.util.Arrays.asList(get(item.getName()).split(LIST)).contains(k.getName())) {
                    k.delete();
                }
            }
        }
        File f = file();
        f.getParentFile().mkdirs();
        try {
            OutputStream os = new FileOutputStream(f);
            try {
                items.store(os, null);
            } finally {
                os.close();
            }
        } catch (IOException e) {
            throw new NotesException(4005, "Cannot write " + f, e);
        }
        newNote = false;
        return true;
    }

    /** Deletes the note and the files kept beside it (its rich-text items' attachments, "notes/NOTEID/ITEM/FILE"). */
    public boolean remove(boolean force) {
        // force is ignored and the files are deleted at once; in Domino false leaves a document
        // that another user changed after it was opened.
        File kept = new File(new File(db.dir, "notes"), noteId);
        for (File item : kept.isDirectory() ? kept.listFiles() : new File[0]) {
            for (File f : item.isDirectory() ? item.listFiles() : new File[0]) {
                f.delete();
            }
            item.delete();
        }
        kept.delete();
        return file().delete();
    }

    public boolean isNewNote() {
        return newNote;
    }

    public void makeResponse(Document parent) throws NotesException {
        items.setProperty("$REF", parent.getUniversalID());
    }

    /** A rich-text item (its type "richtext") holds its text, then lists its attached files' names; the files are kept in the folder "notes/NOTEID/ITEM". */
    public RichTextItem createRichTextItem(final String name) {
        items.setProperty("$Type." + name, "richtext");
        items.setProperty(name, get(name));
        final File dir = new File(new File(new File(db.dir, "notes"), noteId), name);
        return new RichTextItem() {
            public EmbeddedObject embedObject(int type, String className, String source, String file) throws NotesException {
                File f = new File(dir, file != null ? file : new File(source).getName());
                try {
                    dir.mkdirs();
                    java.nio.file.Files.copy(new File(source).toPath(), f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    throw new NotesException(4005, "Cannot attach " + source, e);
                }
                if (!java.util.Arrays.asList(get(name).split(LIST)).contains(f.getName())) {
                    items.setProperty(name, get(name) + LIST + f.getName()); // after the text, an empty one too
                }
                return attachment(f);
            }

            public Vector getEmbeddedObjects() {
                Vector<Object> v = new Vector<Object>();
                for (String file : get(name).length() > 0 ? get(name).split(LIST) : new String[0]) {
                    if (new File(dir, file).isFile()) { // not its text
                        v.add(attachment(new File(dir, file)));
                    }
                }
                return v;
            }

            public void recycle() {
            }
        };
    }

    public Item getFirstItem(String name) {
        // Items other than rich text give null in this stub; Domino returns an Item for every item
        // the document has.
        return "richtext".equals(get("$Type." + name)) ? createRichTextItem(name) : null;
    }

    public EmbeddedObject getAttachment(String fileName) throws NotesException {
        for (String key : items.stringPropertyNames()) {
            for (Object o : key.startsWith("$Type.") && "richtext".equals(get(key)) ? createRichTextItem(key.substring(6)).getEmbeddedObjects() : new Vector<Object>()) {
                if (((EmbeddedObject) o).getName().equals(fileName)) {
                    return (EmbeddedObject) o;
                }
            }
        }
        return null;
    }

    private EmbeddedObject attachment(final File f) {
        return new EmbeddedObject() {
            public String getName() {
                return f.getName();
            }

            public int getFileSize() {
                return (int) f.length();
            }

            public long getFileCreated() {
                return f.lastModified();
            }

            /** Drops the file's name from its item (the folder's name); the save deletes the file. */
            public void remove() {
                String item = f.getParentFile().getName();
                java.util.List<String> names = new java.util.ArrayList<String>(java.util.Arrays.asList(get(item).split(LIST)));
                names.remove(f.getName());
                items.setProperty(item, String.join(LIST, names));
            }

            public void recycle() {
            }
        };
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
        return db.url() + "/" + getName() + "?OpenForm";
    }

    public boolean isSubForm() {
        return "subform".equals(noteClass());
    }

    /**
     * Frees nothing here, and the note stays usable after it; in Domino a recycled object can no
     * longer be used.
     */
    public void recycle() {
    }
}
