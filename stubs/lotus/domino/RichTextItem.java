/* Stand-in for the mail back end's Java API (lotus.domino), written from its callers: see README. */
package lotus.domino;

import java.util.Vector;

/** A rich-text item: here, the files attached in it. */
public interface RichTextItem extends Item {
    /** Attaches the file of the path (source) under the name (the file's own when null); the type is EmbeddedObject.EMBED_ATTACHMENT. */
    EmbeddedObject embedObject(int type, String className, String source, String name) throws NotesException;
    /** The files attached in the item. */
    Vector getEmbeddedObjects() throws NotesException;
}
