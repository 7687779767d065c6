/* Stand-in for the mail back end's Java API (lotus.domino), written from its callers: see README. */
package lotus.domino.local;

import java.util.Map;
import java.util.TreeMap;

import lotus.domino.Document;
import lotus.domino.DxlExporter;
import lotus.domino.NoteCollection;
import lotus.domino.NotesException;

/**
 * Writes notes as DXL: a database element holding one element per note (document, form, view,
 * ...) with an item element per item.
 */
class LocalDxlExporter implements DxlExporter {

    private boolean forceNoteFormat;
    private boolean outputDoctype = true;

    public void setForceNoteFormat(boolean force) {
        forceNoteFormat = force;
    }

    public void setOutputDOCTYPE(boolean output) {
        outputDoctype = output;
    }

    public String exportDxl(NoteCollection notes) throws NotesException {
        LocalNoteCollection c = (LocalNoteCollection) notes;
        StringBuilder b = start(c.database());
        for (String id : c.ids()) {
            note(b, (LocalNote) c.database().getDocumentByID(id));
        }
        return b.append("</database>\n").toString();
    }

    public String exportDxl(Document doc) throws NotesException {
        LocalNote n = (LocalNote) doc;
        StringBuilder b = start(n.db);
        note(b, n);
        return b.append("</database>\n").toString();
    }

    private StringBuilder start(LocalDatabase db) throws NotesException {
        StringBuilder b = new StringBuilder("<?xml version='1.0' encoding='utf-8'?>\n");
        if (outputDoctype) {
            b.append("<!DOCTYPE database>\n");
        }
        b.append("<database xmlns='http://www.lotus.com/dxl' path='").append(esc(db.getFilePath())).append("' title='")
                .append(esc(db.getTitle())).append("' replicaid='").append(esc(db.getReplicaID())).append("'>\n");
        return b;
    }

    /** In note format every note is a "note" element with its class; else it is named by its class. */
    private void note(StringBuilder b, LocalNote n) {
        String c = n.noteClass();
        String tag = forceNoteFormat ? "note" : ("data".equals(c) ? "document" : c);
        b.append('<').append(tag);
        if (forceNoteFormat) {
            b.append(" class='").append("data".equals(c) ? "document" : c).append('\'');
        }
        b.append(" noteid='").append(esc(n.noteId)).append("' unid='").append(esc(n.getUniversalID())).append("'>\n");
        Map<Object, Object> items = new TreeMap<Object, Object>(n.items);
        for (Map.Entry<Object, Object> e : items.entrySet()) {
            b.append("<item name='").append(esc(e.getKey().toString())).append("'>");
            // Every item, the "$Type." bookkeeping items of this store included, is written as
            // text or a textlist of texts, split on the list separator; the back end's DXL gives
            // numbers, dates and rich text their own typed elements instead.
            String[] values = e.getValue().toString().split(LocalNote.LIST, -1);
            if (values.length > 1) {
                b.append("<textlist>");
            }
            for (String v : values) {
                b.append("<text>").append(esc(v)).append("</text>");
            }
            if (values.length > 1) {
                b.append("</textlist>");
            }
            b.append("</item>\n");
        }
        b.append("</").append(tag).append(">\n");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;");
    }

    public void recycle() {
    }
}
